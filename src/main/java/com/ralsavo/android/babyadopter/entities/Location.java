package com.ralsavo.android.babyadopter.entities;

/**
 * A room: its id, its name, the string resource naming it to the player and its background
 * sound (0 for none).
 */
public class Location {

	private final int id;
	private final String name;
	private final int resId;
	private final int backgroundResId;

	public Location(int id, String name, int nameStringResId, int backgroundRawResId) {
		this.id = id;
		this.name = name;
		this.resId = nameStringResId;
		this.backgroundResId = backgroundRawResId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The string resource with the room's name.
	 */
	public int getResId() {
		return resId;
	}
}
