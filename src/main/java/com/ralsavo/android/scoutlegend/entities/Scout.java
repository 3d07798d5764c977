package com.ralsavo.android.scoutlegend.entities;

/**
 * 定义了一个侦查员角色。
 * 
 * 角色具有：
 * <ul>
 * <li>Id：角色编号。</li>
 * <li>Name：角色名称。</li>
 * <li>Type：角色种族，取值见ScoutType。</li>
 * <li>Gender：角色性别，取值见ScoutGender。</li>
 * <li>IsSitting：表示是否在坐着。</li>
 * <li>NakedDrawableResourceId：没有衣服时显示的图片资源ID。</li>
 * <li>DescriptionResourceId：角色描述字串的资源ID。</li>
 * <li>AnimationInCharacterListResourceId：角色列表中的动画资源ID。</li>
 * </ul>
 */

public class Scout {

	/**
	 * 角色编号。
	 */
	private int id;
	/**
	 * 角色名称。
	 */
	private String name;
	/**
	 * 角色种族。
	 */
	private int type;
	/**
	 * 角色性别。
	 */
	private ScoutGender gender;
	/**
	 * 是否坐着。
	 */
	private boolean isSitting;
	/**
	 * 没有衣服时显示的图片资源ID。
	 */
	private int nakedDrawableResourceId;
	/**
	 * 角色描述
	 */
	private int descriptionResourceId;
	/**
	 * 角色列表中的动画资源ID。
	 */
	private int animationInCharacterListResourceId;

	/**
	 * 侦查员类的构造函数。
	 */
	public Scout() {
		this.id = 0;
		// Defaults to an empty string so that getName returns non-null until setName is given
		// null.
		this.name = "";
		// The type is a plain int rather than a ScoutType, and defaults to ScoutType.None's value
		// 0. Since the ScoutType values are distinct bits, one int can hold several of them
		// combined, and setType does not check what it receives.
		this.type = ScoutType.None.getValue();
		this.gender = ScoutGender.None;
		this.isSitting = false;
		// 0 is never a valid Android resource ID, so 0 in these three fields means no resource has
		// been assigned.
		this.nakedDrawableResourceId = 0;
		this.descriptionResourceId = 0;
		this.animationInCharacterListResourceId = 0;
	}

	/**
	 * 侦查员类的构造函数。
	 * 
	 * @param id
	 *            侦查员编号。
	 * @param name
	 *            侦查员名称。
	 * @param type
	 *            侦查员种族。
	 * @param gender
	 *            侦查员性别。
	 * @param isSitting
	 *            是否坐着。
	 * @param nakedDrawableResourceId
	 *            没有衣服时的图片资源ID。
	 * @param descriptionResourceId
	 *            描述字串ID。
	 * @param animationInCharacterListResourceId
	 *            角色列表中的动画资源ID。
	 */
	public Scout(int id, String name, int type, ScoutGender gender,
			boolean isSitting, int nakedDrawableResourceId,
			int descriptionResourceId, int animationInCharacterListResourceId) {
		// Every field goes through its setter with no validation, so a null name or gender is
		// stored as given.
		this.setId(id);
		this.setName(name);
		this.setType(type);
		this.setGender(gender);
		this.setIsSitting(isSitting);
		this.setNakedDrawableResourceId(nakedDrawableResourceId);
		this.setDescriptionResourceId(descriptionResourceId);
		this.setAnimationInCharacterListResourceId(animationInCharacterListResourceId);
	}

	/**
	 * 提供侦查员编号。
	 * 
	 * @param id
	 *            侦查员编号。
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获得侦查员编号。
	 * 
	 * @return 侦查员编号。
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * 提供侦查员名称。
	 * 
	 * @param name
	 *            侦查员名称。
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获得侦查员名称。
	 * 
	 * @return 侦查员名称。
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 提供侦查员种族。
	 * 
	 * @param type
	 *            侦查员种族。
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获得侦查员种族。
	 * 
	 * @return 侦查员种族。
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 提供侦查员性别。
	 * 
	 * @param gender
	 *            侦查员性别。
	 */
	public void setGender(ScoutGender gender) {
		// No null check is made. Only the no-argument constructor guarantees ScoutGender.None
		// here.
		this.gender = gender;
	}

	/**
	 * 获得侦查员性别。
	 * 
	 * @return 侦查员性别。
	 */
	public ScoutGender getGender() {
		return this.gender;
	}

	/**
	 * 提供是否坐着。
	 * 
	 * @param isSitting
	 *            是否坐着。
	 */
	public void setIsSitting(boolean isSitting) {
		this.isSitting = isSitting;
	}

	/**
	 * 得到是否坐着。
	 * 
	 * @return 是否坐着。
	 */
	public boolean getIsSitting() {
		return this.isSitting;
	}

	/**
	 * 提供没有衣服时的图片资源ID
	 * 
	 * @param nakedDrawableResourceId
	 *            没有衣服时的图片资源ID。
	 */
	public void setNakedDrawableResourceId(int nakedDrawableResourceId) {
		this.nakedDrawableResourceId = nakedDrawableResourceId;
	}

	/**
	 * 获得没有衣服时的图片资源ID。
	 * 
	 * @return 没有衣服时的图片资源ID。
	 */
	public int getNakedDrawableResourceId() {
		return this.nakedDrawableResourceId;
	}

	/**
	 * 提供描述字串ID
	 * 
	 * @param descriptionResourceId
	 *            描述字串ID。
	 */
	public void setDescriptionResourceId(int descriptionResourceId) {
		this.descriptionResourceId = descriptionResourceId;
	}

	/**
	 * 获得描述字串ID。
	 * 
	 * @return 描述字串ID。
	 */
	public int getDescriptionResourceId() {
		return this.descriptionResourceId;
	}

	/**
	 * 提供角色列表中的动画资源ID
	 * 
	 * @param animationInCharacterListResourceId
	 *            角色列表中的动画资源ID。
	 */
	public void setAnimationInCharacterListResourceId(
			int animationInCharacterListResourceId) {
		this.animationInCharacterListResourceId = animationInCharacterListResourceId;
	}

	/**
	 * 获得角色列表中的动画资源ID。
	 * 
	 * @return 角色列表中的动画资源ID。
	 */
	public int getAnimationInCharacterListResourceId() {
		return this.animationInCharacterListResourceId;
	}
}
