package com.ralsavo.android.babyadopter.entities;

/**
 * A character that hatches from an egg and becomes a trophy. The id is the character's bit in
 * the trophy status; the egg appears once the scout has the minimum XP.
 */
public class TrophyCharacter {

	private final long id;
	private final String name;
	private final TrophyCharacterContainerType containerType;
	private final int minimumXp;
	private final int award;
	private final int resourceAnimationId;
	private final int resourceNameId;
	private final int resourceTrophyStaticDrawableId;
	private final int resourceEggDescriptionId;
	private final int resourceEggDrawableId;

	public TrophyCharacter(long id, String name, TrophyCharacterContainerType containerType, int minimumXp, int award,
			int animationLayoutResId, int nameStringResId, int trophyDrawableResId,
			int eggDescriptionStringResId, int eggDrawableResId) {
		this.id = id;
		this.name = name;
		this.containerType = containerType;
		this.minimumXp = minimumXp;
		this.award = award;
		this.resourceAnimationId = animationLayoutResId;
		this.resourceNameId = nameStringResId;
		this.resourceTrophyStaticDrawableId = trophyDrawableResId;
		this.resourceEggDescriptionId = eggDescriptionStringResId;
		this.resourceEggDrawableId = eggDrawableResId;
	}

	public long getId() {
		return id;
	}

	public TrophyCharacterContainerType getContainerType() {
		return containerType;
	}

	public int getMinimumXp() {
		return minimumXp;
	}

	public int getAward() {
		return award;
	}

	/**
	 * The hatching animation layout, 0 when the character has none.
	 */
	public int getResourceAnimationId() {
		return resourceAnimationId;
	}

	public int getResourceNameId() {
		return resourceNameId;
	}

	public int getResourceTrophyStaticDrawableId() {
		return resourceTrophyStaticDrawableId;
	}

	public int getResourceEggDescriptionId() {
		return resourceEggDescriptionId;
	}

	public int getResourceEggDrawableId() {
		return resourceEggDrawableId;
	}
}
