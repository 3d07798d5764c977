package com.ralsavo.android.scoutlegend.entities;

/**
 *	选项类型的枚举类。
 */
public enum OptionType {
	/**
	 * 无
	 */
	None,
	/**
	 * 袜子
	 */
	Socks,
	/**
	 * 衣服
	 */
	Clothes,
	/**
	 * 鞋子
	 */
	Shoes,
	/**
	 * 帽子
	 */
	Hat,
	/**
	 * 饰品
	 */
	Accessory,
}
