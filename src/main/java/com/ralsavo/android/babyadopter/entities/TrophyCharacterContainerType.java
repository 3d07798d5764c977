package com.ralsavo.android.babyadopter.entities;

/**
 * The egg a trophy character hatches from. The value is the number of the egg's pictures,
 * egg<value>_<cracks>.
 */
public enum TrophyCharacterContainerType {
	EggBlueDots(1),
	EggGreenDots(2),
	EggFourBands(3),
	EggRed(4),
	EggGreenYellow(5),
	EggZigzag(6),
	EggFlowers(7);

	private final int value;

	TrophyCharacterContainerType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
