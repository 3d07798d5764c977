package com.ralsavo.android.babyadopter.entities;

/**
 * An item a room can hold. The id is one bit of the room's scene id.
 */
public class Item {

	private final int id;
	private final String name;
	private final int price;
	private final int resId;

	public Item(int id, String name, int price, int resId) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.resId = resId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getResId() {
		return resId;
	}
}
