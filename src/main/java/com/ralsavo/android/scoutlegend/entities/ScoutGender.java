package com.ralsavo.android.scoutlegend.entities;

/**
 *侦查员性别的枚举类。
 */
public enum ScoutGender {
	/**
	 * 无性别。
	 */
	None(0),
	/**
	 * 女性。
	 */
	Female(1),
	/**
	 * 男性。
	 */
	Male(2);
	
	private final int value;

	/**
	 * 性别的枚举类的构造函数。
	 * @param value 枚举值。
	 */
	ScoutGender(int value)  {
		// Each constant carries a fixed number, so reordering the constants leaves getValue
		// unchanged.
		this.value = value;
	}
	
	/**
	 * 得到性别的枚举值。
	 * @return 性别的枚举值。
	 */
	public int getValue(){
		return this.value;
	}
	
}
