package com.ralsavo.android.babyadopter.entities;

/**
 * A care action: its award, the picture in the list, the sound it plays and the steps animation
 * (an animation-list layout) shown when it is done.
 */
public class Action {

	private final int id;
	private final String name;
	private final int award;
	private final int resId;
	private final int soundResId;
	private final int stepsResId;

	public Action(int id, String name, int award, int drawableResId, int soundRawResId, int stepsLayoutResId) {
		this.id = id;
		this.name = name;
		this.award = award;
		this.resId = drawableResId;
		this.soundResId = soundRawResId;
		this.stepsResId = stepsLayoutResId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getAward() {
		return award;
	}

	public int getResId() {
		return resId;
	}

	public int getSoundResId() {
		return soundResId;
	}

	public int getStepsResId() {
		return stepsResId;
	}
}
