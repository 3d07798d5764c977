/*
 * Builds the trophy list rows from a TrophyCharacter array, the trophy status bitmask and the
 * scout's XP, all fixed at construction, so a new status or XP needs a new adapter. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag, fills the picture, check mark, name
 * and description, then picks the row background from the position.
 */
package com.ralsavo.android.scoutlegend;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.TrophyCharacter;

/**
 * Adapter over a TrophyCharacter array, where a row position is the array index. A hatched
 * character (its id bit in the trophy status) shows its trophy and name; any other shows its egg,
 * and while the XP is below its minimum, that it is locked and the XP it needs.
 */
public class TrophyCharacterListAdapter extends BaseAdapter {

    private final TrophyCharacter[] characterList;
    /**
     * Bitmask of hatched characters, tested against each character's id.
     */
    private final long trophyStatus;
    private final int currentXp;
    private final Resources res;
    private final LayoutInflater inflater;

    public TrophyCharacterListAdapter(TrophyCharacter[] characters, long status, int xp) {
        characterList = characters;
        trophyStatus = status;
        currentXp = xp;
        // Resources and inflater are taken from the application context once and serve every row.
        res = MyApp.getContext().getResources();
        inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return characterList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the character.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only for newly inflated rows.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item, parent, false);
            holder = new ViewHolder();
            holder.imgCheck = (ImageView) vi.findViewById(R.id.imgCheck);
            holder.imgItem = (ImageView) vi.findViewById(R.id.imgItem);
            holder.lblItemName = (TextView) vi.findViewById(R.id.lblItemName);
            holder.lblItemDescription = (TextView) vi.findViewById(R.id.lblItemDescription);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        TrophyCharacter character = characterList[position];
        String name;
        // Id 4 with status 6 gives 4 & 6 = 4, hatched; with status 3 it gives 0, still an egg.
        if ((character.getId() & trophyStatus) > 0) {
            // Hatched: the trophy and its name.
            name = res.getString(character.getResourceNameId());
            holder.imgItem.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), character.getResourceTrophyStaticDrawableId()));
            holder.imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
            holder.lblItemDescription.setText("");
        } else {
            // Not hatched yet: the egg, locked until the scout has the minimum XP.
            name = res.getString(character.getResourceEggDescriptionId());
            holder.imgItem.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), character.getResourceEggDrawableId()));
            // XP 40 against a minimum of 50 shows the lock and the needed 50; at 50 or more the
            // egg shows with no mark.
            if (currentXp < character.getMinimumXp()) {
                holder.imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));
                holder.lblItemDescription.setText(res.getString(R.string.locked) + "\n" + String.format(res.getString(R.string.karmax), character.getMinimumXp()));
            } else {
                // Each branch sets the check image and the description, clearing what a recycled
                // row showed before.
                holder.imgCheck.setImageDrawable(null);
                holder.lblItemDescription.setText("");
            }
        }
        holder.lblItemName.setText(name);
        holder.imgItem.setContentDescription(name);

        // Same row backgrounds as the other lists: first, alternating middle rows, last.
        int rmd = position % 2;
        // Five rows get first_row_bg, gradient_bg, gradient_bg_alt, gradient_bg and
        // last_row_bg_alt; a single row gets the rounded border.
        if (characterList.length == 1) {
            vi.setBackgroundResource(R.layout.border_radius_bg);
        } else if (position == 0) {
            vi.setBackgroundResource(R.layout.first_row_bg);
        } else if (position == characterList.length - 1) {
            vi.setBackgroundResource(rmd == 0 ? R.layout.last_row_bg_alt : R.layout.last_row_bg);
        } else {
            vi.setBackgroundResource(rmd == 0 ? R.layout.gradient_bg_alt : R.layout.gradient_bg);
        }

        return vi;
    }

    /**
     * Keeps the row's views so rebinding skips the lookups.
     */
    public class ViewHolder {
        public ImageView imgCheck;
        public ImageView imgItem;
        public TextView lblItemName;
        public TextView lblItemDescription;
    }
}
