package com.ralsavo.android.scoutlegend.entities;

/**
 *	侦查员种族的枚举类。
 */
public enum ScoutType {
	/**
	 * 无。
	 */
	None(0),
	/**
	 * 白人。
	 */
	White(1),
	/**
	 * 黑人。
	 */
	Black(2),
	/**
	 * 亚洲人。
	 */
	Asian(4),
	/**
	 * 印第安人。
	 */
	Indian(8);
	
	private final int value;

	/**
	 * 侦查员类型的枚举类的构造函数。
	 * @param value 枚举值。
	 */
	ScoutType(int value)  {
		// Values are single bits 1, 2, 4 and 8, with None as 0, so they can be combined with OR.
		this.value = value;
	}
	
	/**
	 * 得到侦查员类型的枚举值。
	 * @return 侦查员类型的枚举值。
	 */
	public int getValue(){
		return this.value;
	}
	
}
