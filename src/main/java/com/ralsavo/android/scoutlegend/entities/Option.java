/*
 * Describes one costume option bought with points: its id, name, description, price and type are
 * fixed by the constructor, while the picture resource id starts at 0 and can be set afterwards.
 */
package com.ralsavo.android.scoutlegend.entities;

/**
 * 定义了一个服装选项。
 * 
 * 选项具有：
 * <ul>
 * <li>Id：选项编号，也是购买状态中的一位。</li>
 * <li>Name：选项名称。</li>
 * <li>Description：选项描述。</li>
 * <li>Price：价格（点数）。</li>
 * <li>Type：选项类型，取值见OptionType。</li>
 * <li>ResId：显示的图片资源ID，0表示没有。</li>
 * </ul>
 */
public class Option {

	private int id;
	private String name;
	private String description;
	private int price;
	private OptionType type;
	private int resId;

	public Option(int id, String name, String description, int price, OptionType type) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.price = price;
		this.type = type;
		this.resId = 0;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public int getPrice() {
		return this.price;
	}

	public OptionType getType() {
		return this.type;
	}

	public int getResId() {
		return this.resId;
	}

	/**
	 * The only setter, so a picture can be attached after construction; passing 0 returns the
	 * option to having no picture.
	 */
	public void setResId(int resId) {
		this.resId = resId;
	}
}
