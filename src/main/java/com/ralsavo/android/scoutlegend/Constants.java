/*
 * Gathers the game's tuning numbers, key strings, resource-name patterns and catalogue data into
 * one instance class. The scalar settings are public, non-final instance fields, so every new
 * Constants starts with the values written here, and a change made on one instance is not seen by
 * another. Each getter builds a new array of new entity objects on every call and reads localized
 * names through the Resources captured when the instance was built. Callers can therefore change a
 * returned array without affecting later calls, but each call pays for a fresh set of string
 * lookups. Several catalogues give their entries ids that are distinct powers of two.
 */
package com.ralsavo.android.scoutlegend;

import android.content.res.Resources;

import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.babyadopter.entities.FoodItem;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.babyadopter.entities.TrophyCharacterContainerType;
import com.ralsavo.android.scoutlegend.entities.Option;
import com.ralsavo.android.scoutlegend.entities.OptionType;
import com.ralsavo.android.scoutlegend.entities.Scout;
import com.ralsavo.android.scoutlegend.entities.ScoutGender;
import com.ralsavo.android.scoutlegend.entities.ScoutType;

/**
 * The class has no static members, so every read of a setting or catalogue goes through an
 * instance, and building that instance also captures the application's Resources (see the res
 * field).
 */
public class Constants {
    /**
     * Empty constructor; all setup happens in the field initializers, which run in order before
     * this body, so res is already resolved by the time the constructor returns.
     */
    public Constants(){

    }

    /**
     * Four power thresholds that decrease from 30 to 8, then -138, then -690; keep this order if
     * any of them is retuned, because the later thresholds sit further below zero than the earlier
     * ones.
     */
    public int MAX_POWER_NOT_HUNGRY = 30;
    public int MAX_POWER_HUNGRY = 8;
    public int MAX_POWER_MAD = -138;
    public int MAX_POWER_ABOUT_TO_DIE = -690;
    /**
     * Age value kept as a plain int with no unit in the code; compare it only with ages counted
     * the same way.
     */
    public int GROWN_AGE = 20;
    /**
     * Delay expressed in minutes, unlike EGG_CRACK_DELAY_SECONDS and
     * REWARD_ADS_EARN_DELAY_SECONDS, which are in seconds; convert before mixing them.
     */
    public int CARE_DELAY_MINUTES = 4;
    /**
     * Holds 5, the same number passed as a literal to every Action in getCareActionList; those
     * literals are not linked to this field, so changing it leaves the action list unchanged.
     */
    public int CARE_AWARD_DEFAULT = 5;
    /**
     * Unlike its neighbours, this delay has no unit in its name; confirm the unit at the point of
     * use before comparing it with CARE_DELAY_MINUTES.
     */
    public int FEEDING_DELAY = 45;
    /**
     * Fixed code string paired with RESET_TIMES_COST below; a change to either value affects only
     * code that reads it.
     */
    public String RESET_TIMES_CODE = "$*$258$*$";
    public int RESET_TIMES_COST = 50;
    /**
     * Fixed code string paired with the amount in GIFT_CARD_VALUE.
     */
    public String GIFT_CARD_CODE = "fc097-pnnt-ki";
    public int GIFT_CARD_VALUE = 8500;
    /**
     * Hours on a 0 to 23 clock: 6 and 21 mark a window from 06:00 up to 21:00, which is 15 hours
     * long.
     */
    public int MORNING_HOUR = 6;
    public int EVENING_HOUR = 21;
    public int START_AWARD = 50;
    /**
     * Plain integer limit with no unit stated in the code.
     */
    public int MAX_KARMA_SHOW_HAND = 150;
    /**
     * Worked out as 60 * 60 = 3600 seconds, which is one hour; write the product in the same form
     * to keep the unit readable.
     */
    public int EGG_CRACK_DELAY_SECONDS = 60 * 60;
    public int EGG_CRACK_AWARD = 50;

    /**
     * Also used as the id of the Beach entry in getLocationList, so changing this value renumbers
     * that location instead of picking a different one as the default.
     */
    public int DEFAULT_LOCATION_ID = 102;

    /**
     * Three small counters; each is a maximum or minimum to compare against a stored count or XP
     * total.
     */
    public int NEP_MAX_COUNT_IAP_TRIGGER = 3;
    public int RATE_PROMPT_COUNT_MAX = 3;
    public int RATE_PROMPT_XP_MIN = 350;

    /**
     * Every pattern takes two integer arguments; for example, String.format(CLOTHES_RES_FORMATTER,
     * 2, 1) gives "optn_clothes_2_1". Passing fewer than two arguments makes String.format throw a
     * MissingFormatArgumentException.
     */
    public String CLOTHES_RES_FORMATTER = "optn_clothes_%d_%d";
    public String SHOES_RES_FORMATTER = "optn_shoes_%d_%d";
    public String HATS_RES_FORMATTER = "optn_hats_%d_%d";
    public String ACC_RES_FORMATTER = "optn_acc_%d_%d";

    /**
     * Equals 4, the number of option categories that have both a formatter above and a getter
     * below: clothes, shoes, hats and accessories.
     */
    public int ClothesSectionCount = 4;

    /**
     * Base addresses with no file name ending; the rest of the name has to be appended to complete
     * each address. All four share the same size segment in the path.
     */
    public String PRFX_BACKPACK_BCK = "https://images.publisher.example/apps/scoutlegend/backpack/1131x680/backpack";
    public String PRFX_BEACH_BCK = "https://images.publisher.example/apps/scoutlegend/rooms/beach3/1131x680/beach";
    public String PRFX_CAMP_BCK = "https://images.publisher.example/apps/scoutlegend/rooms/camp2/1131x680/camp";
    public String PRFX_TENT_BCK = "https://images.publisher.example/apps/scoutlegend/tent/1131x680/tent";

    /**
     * Key names for stored values; each string is distinct, so no two settings overwrite each
     * other under one key.
     */
    public String PREFS_NAME = "SCTLGND_DATA";
    public String PREFS_XP = "XP";
    public String PREFS_SCORE = "SCORE";
    public String PREFS_STORED_MEMORY = "STORED_MEMORY";
    public String PREFS_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    public String PREFS_RATE_PROMPT_COUNT = "RATE_PROMPT_COUNT";
    public String PREFS_NEP_COUNT = "NEP_COUNT";
    public String PREFS_TUTORIAL_FULL_PLAYED = "TUTORIAL_FULL_PLAYED";
    public String PREFS_TUTORIAL_EARN_PLAYED = "TUTORIAL_EARN_PLAYED";
    public String PREFS_TUTORIAL_SPEND_PLAYED = "TUTORIAL_SPEND_PLAYED";
    public String PREFS_TUTORIAL_MINI_PLAYED = "TUTORIAL_MINI_PLAYED";
    public String PREFS_TUTORIAL_IAP_PLAYED = "TUTORIAL_IAP_PLAYED";
    /**
     * Time key kept apart from PREFS_LAST_UPDATE_TIME so the two timestamps are tracked
     * independently.
     */
    public String PREFS_LAST_IAP_TIME = "LAST_IAP_TIME";

    /**
     * The product 86400 * 1000 is computed in int arithmetic before being widened to long. It
     * equals 86,400,000 ms, one day, which is below the int limit of about 2.1 billion, so it does
     * not overflow; a factor a few dozen times larger would overflow silently.
     */
    public long ALARM_MILLIS = 86400 * 1000;

    /**
     * Ad unit identifiers read as plain strings; the values written here are what gets passed
     * wherever these fields are used.
     */
    public String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public String ADMOB_INTERST_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public String ADMOB_REWARDED_AD_UNIT_ID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    /**
     * 5 * 60 = 300 seconds, which is five minutes.
     */
    public int REWARD_ADS_EARN_DELAY_SECONDS = 5 * 60;
    /**
     * Counted in days, whereas the delays above are counted in minutes or seconds.
     */
    public int IAP_PURCHASE_NO_ADS_DAYS = 30;
    public String PRIVACY_POLICY_URL = "http://publisher.example/legal/privacy_policy_gplay_sctlgnd.html";

    /**
     * Resolved once per instance during construction. If MyApp.getContext() returns null at that
     * moment, the chained getResources() call throws a NullPointerException, so a Constants must
     * not be created before the application context exists. Every getter below reads strings
     * through this field.
     */
    private final Resources res = MyApp.getContext().getResources();

    /**
     * Two scouts with ids 1 and 2. Their names are literals rather than string resources, so
     * unlike the option lists they are not localized. Both use ScoutType.White.getValue() and
     * false, and they differ in gender and in their drawable, description and list layout.
     */
    public Scout[] getScoutList() {
        return new Scout[] {
                new Scout(1, "Nicole", ScoutType.White.getValue(), ScoutGender.Female, false, R.drawable.char_1_0_0_0_0_a, R.string.char1desc, R.layout.charinlist_1),
                new Scout(2, "Daniel", ScoutType.White.getValue(), ScoutGender.Male, false, R.drawable.char_2_0_0_0_0_a, R.string.char2desc, R.layout.charinlist_2)
        };
    }

    /**
     * Both costume options cost 0 and use OptionType.None, so neither belongs to the four typed
     * categories that ClothesSectionCount counts.
     */
    public Option[] getCostumeList() {
        return new Option[] {
                new Option(1, res.getString(R.string.workCostume), res.getString(R.string.workCostumeDesc), 0, OptionType.None),
                new Option(2, res.getString(R.string.scoutCostume), res.getString(R.string.scoutCostumeDesc), 0, OptionType.None)
        };
    }

    /**
     * Ids start at 1 within each category list, so an Option id is unique only together with its
     * OptionType; for example, id 1 is both the first clothes item and the first shoe item. The
     * description is an empty string, and the scout uniform passes 0 where the working clothes
     * pass 299.
     */
    public Option[] getClothesItemList() {
        return new Option[] {
                new Option(1, res.getString(R.string.workingclothes), "", 299, OptionType.Clothes),
                new Option(2, res.getString(R.string.scoutuniform), "", 0, OptionType.Clothes)
        };
    }

    /**
     * Both shoe options pass the same number, 499.
     */
    public Option[] getShoesItemList() {
        return new Option[] {
                new Option(1, res.getString(R.string.boots), "", 499, OptionType.Shoes),
                new Option(2, res.getString(R.string.sneakers), "", 499, OptionType.Shoes)
        };
    }

    /**
     * Both hats pass 699.
     */
    public Option[] getHatItemList() {
        return new Option[] {
                new Option(1, res.getString(R.string.headlamp), "", 699, OptionType.Hat),
                new Option(2, res.getString(R.string.baseballcap), "", 699, OptionType.Hat)
        };
    }

    /**
     * Both accessories pass 899, the highest of the four typed categories.
     */
    public Option[] getAccItemList() {
        return new Option[] {
                new Option(1, res.getString(R.string.goggles), "", 899, OptionType.Accessory),
                new Option(2, res.getString(R.string.smartwatch), "", 899, OptionType.Accessory)
        };
    }

    /**
     * Builds fifteen foods. Their ids are not in order (259 to 262, then 12 down to 1), and ids 6
     * and 13 through 258 do not appear, so look foods up by id rather than by array index. Water
     * is the only entry whose third argument is 0. Every entry passes 25 as its fourth argument,
     * and each supplies its own a and b drawables and steps layout, while several share a sound,
     * such as eating_generic or eating_orange.
     */
    public FoodItem[] getFoodList() {
        return new FoodItem[]{
                new FoodItem(259, res.getString(R.string.water), 0, 25, R.drawable.food259a, R.raw.eating_bottle, R.layout.eating259_steps, R.drawable.food259b),

                new FoodItem(260, res.getString(R.string.hamburger), 15, 25, R.drawable.food260a, R.raw.eating_generic, R.layout.eating260_steps, R.drawable.food260b),
                new FoodItem(261, res.getString(R.string.hotdog), 15, 25, R.drawable.food261a, R.raw.eating_generic, R.layout.eating261_steps, R.drawable.food261b),
                new FoodItem(262, res.getString(R.string.pizza), 15, 25, R.drawable.food262a, R.raw.eating_generic, R.layout.eating262_steps, R.drawable.food262b),

                new FoodItem(12, res.getString(R.string.salamisandwich), 10, 25, R.drawable.food12a, R.raw.eating_generic, R.layout.eating12_steps, R.drawable.food12b),
                new FoodItem(11, res.getString(R.string.cheesesandwich), 10, 25, R.drawable.food11a, R.raw.eating_generic, R.layout.eating11_steps, R.drawable.food11b),

                new FoodItem(10, res.getString(R.string.applejuice), 2, 25, R.drawable.food10a, R.raw.eating_softdrink, R.layout.eating10_steps, R.drawable.food10b),
                new FoodItem(9, res.getString(R.string.softdrink), 3, 25, R.drawable.food9a, R.raw.eating_softdrink, R.layout.eating9_steps, R.drawable.food9b),
                new FoodItem(8, res.getString(R.string.orange), 5, 25, R.drawable.food8a, R.raw.eating_orange, R.layout.eating8_steps, R.drawable.food8b),

                new FoodItem(7, res.getString(R.string.corn), 8, 25, R.drawable.food7a, R.raw.eating_generic, R.layout.eating7_steps, R.drawable.food7b),
                new FoodItem(5, res.getString(R.string.tea), 4, 25, R.drawable.food5a, R.raw.eating_tea, R.layout.eating5_steps, R.drawable.food5b),
                new FoodItem(4, res.getString(R.string.apple), 6, 25, R.drawable.food4a, R.raw.eating_apple, R.layout.eating4_steps, R.drawable.food4b),
                new FoodItem(3, res.getString(R.string.banana), 6, 25, R.drawable.food3a, R.raw.eating_orange, R.layout.eating3_steps, R.drawable.food3b),
                new FoodItem(2, res.getString(R.string.cannedtuna), 9, 25, R.drawable.food2a, R.raw.eating_tuna, R.layout.eating2_steps, R.drawable.food2b),
                new FoodItem(1, res.getString(R.string.bakedpotato), 9, 25, R.drawable.food1a, R.raw.eating_potato, R.layout.eating1_steps, R.drawable.food1b)
        };
    }

    /**
     * Fifteen backpack items with ids 1, 2, 4 and so on up to 16384 (2 to the 14th). Because each
     * id is a different power of two, any set of them can be combined into one int without
     * collision; for example, 4 | 16 = 20, and all fifteen together make 32767. The first entry
     * passes 0 as its third argument.
     */
    public Item[] getBackpackItemList() {
        return new Item[] {
                new Item(1, res.getString(R.string.blanket), 0, R.drawable.backpackitem1),
                new Item(2, res.getString(R.string.towel), 99, R.drawable.backpackitem2),
                new Item(4, res.getString(R.string.thermos), 199, R.drawable.backpackitem4),
                new Item(8, res.getString(R.string.pillow), 299, R.drawable.backpackitem8),
                new Item(16, res.getString(R.string.firstaidpouch), 399, R.drawable.backpackitem16),
                new Item(32, res.getString(R.string.flashlight), 199, R.drawable.backpackitem32),
                new Item(64, res.getString(R.string.swissarmyknife), 99, R.drawable.backpackitem64),
                new Item(128, res.getString(R.string.binoculars), 299, R.drawable.backpackitem128),
                new Item(256, res.getString(R.string.compass), 199, R.drawable.backpackitem256),
                new Item(512, res.getString(R.string.winterhat), 199, R.drawable.backpackitem512),
                new Item(1024, res.getString(R.string.sunglasses), 399, R.drawable.backpackitem1024),
                new Item(2048, res.getString(R.string.phone), 499, R.drawable.backpackitem2048),
                new Item(4096, res.getString(R.string.tablet), 999, R.drawable.backpackitem4096),
                new Item(8192, res.getString(R.string.camera), 1499, R.drawable.backpackitem8192),
                new Item(16384, res.getString(R.string.laptop), 1999, R.drawable.backpackitem16384)
        };
    }

    /**
     * Uses the same power-of-two id scheme as the backpack list. The two sunbed entries (16 and
     * 32) share drawable beachitem16 and tell themselves apart only by the " 1" and " 2" added to
     * the name. The cooler and dog strings are shared with the camp list.
     */
    public Item[] getBeachItemList() {
        return new Item[] {
                new Item(1, res.getString(R.string.volleyball), 0, R.drawable.beachitem1),
                new Item(2, res.getString(R.string.beachmat), 99, R.drawable.beachitem2),
                new Item(4, res.getString(R.string.bigball), 99, R.drawable.beachitem4),
                new Item(8, res.getString(R.string.beachchair), 299, R.drawable.beachitem8),
                new Item(16, res.getString(R.string.sunbed) + " 1", 399, R.drawable.beachitem16),
                new Item(32, res.getString(R.string.sunbed) + " 2", 399, R.drawable.beachitem16),
                new Item(64, res.getString(R.string.swimring), 99, R.drawable.beachitem64),
                new Item(128, res.getString(R.string.beachumbrella), 399, R.drawable.beachitem128),
                new Item(256, res.getString(R.string.volleyballnet), 399, R.drawable.beachitem256),
                new Item(512, res.getString(R.string.surfboard), 299, R.drawable.beachitem512),
                new Item(1024, res.getString(R.string.cooler), 499, R.drawable.beachitem1024),
                new Item(2048, res.getString(R.string.bag), 499, R.drawable.beachitem2048),
                new Item(4096, res.getString(R.string.swimmingmattress), 299, R.drawable.beachitem4096),
                new Item(8192, res.getString(R.string.boat), 999, R.drawable.beachitem8192),
                new Item(16384, res.getString(R.string.dog), 799, R.drawable.beachitem16384)
        };
    }

    /**
     * Camp items follow the same id pattern, with 0 as the third argument for id 1. The cooler and
     * dog reuse the beach strings but have their own drawables and different numbers (799 and 1499
     * here).
     */
    public Item[] getCampItemList() {
        return new Item[] {
                new Item(1, res.getString(R.string.bench), 0, R.drawable.campitem1),
                new Item(2, res.getString(R.string.saw), 99, R.drawable.campitem2),
                new Item(4, res.getString(R.string.kettle), 99, R.drawable.campitem4),
                new Item(8, res.getString(R.string.bridge), 499, R.drawable.campitem8),
                new Item(16, res.getString(R.string.target), 299, R.drawable.campitem16),
                new Item(32, res.getString(R.string.raft), 499, R.drawable.campitem32),
                new Item(64, res.getString(R.string.rivertube), 199, R.drawable.campitem64),
                new Item(128, res.getString(R.string.ladder), 399, R.drawable.campitem128),
                new Item(256, res.getString(R.string.hammock), 499, R.drawable.campitem256),
                new Item(512, res.getString(R.string.lamp), 199, R.drawable.campitem512),
                new Item(1024, res.getString(R.string.shovel), 299, R.drawable.campitem1024),
                new Item(2048, res.getString(R.string.firstaidpack), 799, R.drawable.campitem2048),
                new Item(4096, res.getString(R.string.can), 199, R.drawable.campitem4096),
                new Item(8192, res.getString(R.string.cooler), 799, R.drawable.campitem8192),
                new Item(16384, res.getString(R.string.dog), 1499, R.drawable.campitem16384)
        };
    }

    /**
     * Ids 16 and 32 share drawable tentitem16, and ids 128 and 256 share tentitem128. The only
     * difference between each pair is the " 1" or " 2" suffix on the name, so the visible label is
     * what tells them apart. The river tube reuses the camp string.
     */
    public Item[] getTentItemList() {
        return new Item[] {
                new Item(1, res.getString(R.string.bed), 0, R.drawable.tentitem1),
                new Item(2, res.getString(R.string.bigball), 99, R.drawable.tentitem2),
                new Item(4, res.getString(R.string.table), 299, R.drawable.tentitem4),
                new Item(8, res.getString(R.string.net), 199, R.drawable.tentitem8),
                new Item(16, res.getString(R.string.foldingchair) + " 1", 299, R.drawable.tentitem16),
                new Item(32, res.getString(R.string.foldingchair) + " 2", 299, R.drawable.tentitem16),
                new Item(64, res.getString(R.string.pan), 199, R.drawable.tentitem64),
                new Item(128, res.getString(R.string.foldingwagon) + " 1", 299, R.drawable.tentitem128),
                new Item(256, res.getString(R.string.foldingwagon) + " 2", 299, R.drawable.tentitem128),
                new Item(512, res.getString(R.string.backpack), 999, R.drawable.tentitem512),
                new Item(1024, res.getString(R.string.guitar), 499, R.drawable.tentitem1024),
                new Item(2048, res.getString(R.string.rivertube), 199, R.drawable.tentitem2048),
                new Item(4096, res.getString(R.string.heater), 399, R.drawable.tentitem4096),
                new Item(8192, res.getString(R.string.cdplayer), 299, R.drawable.tentitem8192),
                new Item(16384, res.getString(R.string.football), 299, R.drawable.tentitem16384)
        };
    }

    /**
     * Fifteen care actions with consecutive ids 1 to 15, each with its own drawable, raw sound and
     * steps layout, named by matching number. Action 3 takes its label from R.string.camera, the
     * same string as the backpack camera item, so editing that string changes both.
     */
    public Action[] getCareActionList() {
        return new Action[] {
                new Action(1, res.getString(R.string.gohiking), 5, R.drawable.action1, R.raw.sound_action1, R.layout.action1_steps),
                new Action(2, res.getString(R.string.cutbranches), 5, R.drawable.action2, R.raw.sound_action2, R.layout.action2_steps),
                new Action(3, res.getString(R.string.camera), 5, R.drawable.action3, R.raw.sound_action3, R.layout.action3_steps),
                new Action(4, res.getString(R.string.butterfly), 5, R.drawable.action4, R.raw.sound_action4, R.layout.action4_steps),
                new Action(5, res.getString(R.string.markbranches), 5, R.drawable.action5, R.raw.sound_action5, R.layout.action5_steps),
                new Action(6, res.getString(R.string.gofishing), 5, R.drawable.action6, R.raw.sound_action6, R.layout.action6_steps),
                new Action(7, res.getString(R.string.trail), 5, R.drawable.action7, R.raw.sound_action7, R.layout.action7_steps),
                new Action(8, res.getString(R.string.kite), 5, R.drawable.action8, R.raw.sound_action8, R.layout.action8_steps),
                new Action(9, res.getString(R.string.bubbles), 5, R.drawable.action9, R.raw.sound_action9, R.layout.action9_steps),
                new Action(10, res.getString(R.string.ridebicycle), 5, R.drawable.action10, R.raw.sound_action10, R.layout.action10_steps),
                new Action(11, res.getString(R.string.playwithdog), 5, R.drawable.action11, R.raw.sound_action11, R.layout.action11_steps),
                new Action(12, res.getString(R.string.singsong), 5, R.drawable.action12, R.raw.sound_action12, R.layout.action12_steps),
                new Action(13, res.getString(R.string.readbook), 5, R.drawable.action13, R.raw.sound_action13, R.layout.action13_steps),
                new Action(14, res.getString(R.string.gotosleep), 5, R.drawable.action14, R.raw.sound_action14, R.layout.action14_steps),
                new Action(15, res.getString(R.string.startafire), 5, R.drawable.action15, R.raw.sound_action15, R.layout.action15_steps)
        };
    }

    /**
     * The ids run 102 to 105, and the first one comes from DEFAULT_LOCATION_ID. The Backpack entry
     * passes 0 in the last position, where the other three pass a raw bckg_ resource.
     */
    public Location[] getLocationList() {
        return new Location[] {
                new Location(DEFAULT_LOCATION_ID, "Beach", R.string.strBeach, R.raw.bckg_beach),
                new Location(103, "Backpack", R.string.strBackpack, 0),
                new Location(104, "Camp", R.string.strCamp, R.raw.bckg_camp),
                new Location(105, "Tent", R.string.strTent, R.raw.bckg_tent)
        };
    }

    /**
     * Twenty-four trophy characters whose ids are every power of two from 1 to 8388608 (2 to the
     * 23rd), so all of them together fit in one int as 16777215. Each container type always comes
     * with the same egg string and drawable; for example, EggGreenYellow goes with egg5, and
     * EggRed goes with egg4. Only ids 128, 512, 1024, 8192, 524288 and 2097152 pass a steps
     * layout; the others pass 0 there. Within an entry, the fourth argument ranges from 0 to 5000
     * and the fifth from 100 to 300.
     */
    public TrophyCharacter[] getTrophyCharacterList() {
        return new TrophyCharacter[] {
                new TrophyCharacter(1, "mister casper",         TrophyCharacterContainerType.EggFourBands, 0, 100, 0, R.string.trophy1name, R.drawable.trophycharacter1_0, R.string.egg3, R.drawable.egg3_0),
                new TrophyCharacter(2, "mister zachary",        TrophyCharacterContainerType.EggGreenDots, 0, 100, 0, R.string.trophy2name, R.drawable.trophycharacter2_0, R.string.egg2, R.drawable.egg2_0),

                new TrophyCharacter(4, "lucretia",              TrophyCharacterContainerType.EggFourBands, 0, 200, 0, R.string.trophy4name, R.drawable.trophycharacter4_0, R.string.egg3, R.drawable.egg3_0),
                new TrophyCharacter(8, "bekky",                 TrophyCharacterContainerType.EggGreenYellow, 500, 200, 0, R.string.trophy8name, R.drawable.trophycharacter8_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(16, "miss anna eleanor",    TrophyCharacterContainerType.EggGreenYellow, 600, 250, 0, R.string.trophy16name, R.drawable.trophycharacter16_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(32, "miss ellen loise",     TrophyCharacterContainerType.EggZigzag, 1000, 100, 0, R.string.trophy32name, R.drawable.trophycharacter32_0, R.string.egg6, R.drawable.egg6_0),
                new TrophyCharacter(64, "millard",              TrophyCharacterContainerType.EggGreenDots, 0, 200, 0, R.string.trophy64name, R.drawable.trophycharacter64_0, R.string.egg2, R.drawable.egg2_0),
                new TrophyCharacter(128, "thelma catherine",    TrophyCharacterContainerType.EggGreenYellow, 700, 100, R.layout.trophycharacter128_steps, R.string.trophy128name, R.drawable.trophycharacter128_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(256, "mister brown",        TrophyCharacterContainerType.EggGreenDots, 0, 100, 0, R.string.trophy256name, R.drawable.trophycharacter256_0, R.string.egg2, R.drawable.egg2_0),

                new TrophyCharacter(512, "chester",             TrophyCharacterContainerType.EggFourBands, 0, 250, R.layout.trophycharacter512_steps, R.string.trophy512name, R.drawable.trophycharacter512_0, R.string.egg3, R.drawable.egg3_0),
                new TrophyCharacter(1024, "kevin",              TrophyCharacterContainerType.EggZigzag, 2600, 300, R.layout.trophycharacter1024_steps, R.string.trophy1024name, R.drawable.trophycharacter1024_0, R.string.egg6, R.drawable.egg6_0),
                new TrophyCharacter(2048, "mamie",              TrophyCharacterContainerType.EggFlowers, 4500, 300, 0, R.string.trophy2048name, R.drawable.trophycharacter2048_0, R.string.egg7, R.drawable.egg7_0),
                new TrophyCharacter(4096, "miss daisy",         TrophyCharacterContainerType.EggFlowers, 5000, 150, 0, R.string.trophy4096name, R.drawable.trophycharacter4096_0, R.string.egg7, R.drawable.egg7_0),

                new TrophyCharacter(8192, "miss caroline lavinia",TrophyCharacterContainerType.EggRed, 400, 150, R.layout.trophycharacter8192_steps, R.string.trophy8192name, R.drawable.trophycharacter8192_0, R.string.egg4, R.drawable.egg4_0),
                new TrophyCharacter(16384, "wilson brothers",   TrophyCharacterContainerType.EggRed, 800, 200, 0, R.string.trophy16384name, R.drawable.trophycharacter16384_0, R.string.egg4, R.drawable.egg4_0),
                new TrophyCharacter(32768, "miss elizabeth ann",TrophyCharacterContainerType.EggGreenYellow, 1200, 200, 0, R.string.trophy32768name, R.drawable.trophycharacter32768_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(65536, "theodore",          TrophyCharacterContainerType.EggGreenYellow, 1400, 150, 0, R.string.trophy65536name, R.drawable.trophycharacter65536_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(131072, "warren",           TrophyCharacterContainerType.EggRed, 900, 100, 0, R.string.trophy131072name, R.drawable.trophycharacter131072_0, R.string.egg4, R.drawable.egg4_0),

                new TrophyCharacter(262144, "doctor grover",    TrophyCharacterContainerType.EggBlueDots, 0, 250, 0, R.string.trophy262144name, R.drawable.trophycharacter262144_0, R.string.egg1, R.drawable.egg1_0),
                new TrophyCharacter(524288, "joe joe",          TrophyCharacterContainerType.EggZigzag, 2300, 100, R.layout.trophycharacter524288_steps, R.string.trophy524288name, R.drawable.trophycharacter524288_0, R.string.egg6, R.drawable.egg6_0),

                new TrophyCharacter(1048576, "claudia",         TrophyCharacterContainerType.EggBlueDots, 0, 100, 0, R.string.trophy1048576name, R.drawable.trophycharacter1048576_0, R.string.egg1, R.drawable.egg1_0),
                new TrophyCharacter(2097152, "miss sarah angelica",   TrophyCharacterContainerType.EggGreenYellow, 1200, 200, R.layout.trophycharacter2097152_steps, R.string.trophy2097152name, R.drawable.trophycharacter2097152_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(4194304, "mister fillmore", TrophyCharacterContainerType.EggGreenYellow, 2000, 200, 0, R.string.trophy4194304name, R.drawable.trophycharacter4194304_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(8388608, "quincy",          TrophyCharacterContainerType.EggGreenYellow, 1800, 200, 0, R.string.trophy8388608name, R.drawable.trophycharacter8388608_0, R.string.egg5, R.drawable.egg5_0)
        };
    }

}
