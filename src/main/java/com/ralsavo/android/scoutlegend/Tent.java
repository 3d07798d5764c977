package com.ralsavo.android.scoutlegend;

import com.ralsavo.android.babyadopter.entities.Item;

/**
 * The tent: the camp's room over its own location (105), scene id (TENT_ID), items, picture and
 * sound.
 */
public class Tent extends Camp {

    @Override
    protected int getLocationId() { return 105; }

    @Override
    protected String getScenePrefsKey() { return "TENT_ID"; }

    @Override
    protected Item[] getItemList() { return MyApp.getConstants().getTentItemList(); }

    @Override
    protected String getPicturePrefix() { return MyApp.getConstants().PRFX_TENT_BCK; }

    @Override
    protected int getRoomNameResId() { return R.string.strTent; }

    @Override
    protected int getBackgroundSoundResId() { return R.raw.bckg_tent; }
}
