package com.ralsavo.android.babyadopter.entities;

/**
 * A food the scout can eat: how much it is liked (0 for water), its award, its picture, the sound
 * and the eating steps animation (an animation-list layout), and the picture of it eaten.
 */
public class FoodItem {

	private final int id;
	private final String name;
	private final int yummyFactor;
	private final int award;
	private final int foodResId;
	private final int soundResId;
	private final int stepsResId;
	private final int eatenResId;

	public FoodItem(int id, String name, int yummyFactor, int award, int foodResId, int soundRawResId, int stepsLayoutResId, int eatenResId) {
		this.id = id;
		this.name = name;
		this.yummyFactor = yummyFactor;
		this.award = award;
		this.foodResId = foodResId;
		this.soundResId = soundRawResId;
		this.stepsResId = stepsLayoutResId;
		this.eatenResId = eatenResId;
	}

	public String getName() {
		return name;
	}

	public int getYummyFactor() {
		return yummyFactor;
	}

	public int getAward() {
		return award;
	}

	public int getFoodResId() {
		return foodResId;
	}

	public int getSoundResId() {
		return soundResId;
	}

	public int getStepsResId() {
		return stepsResId;
	}
}
