/*
 * Binds an array of Scout objects to list rows, each showing an animated character image and a
 * name. Rows are recycled through a ViewHolder kept in the view's tag. Each bind sets the image's
 * content description from a string resource and starts the scout's frame animation. The row
 * background is chosen by position: a rounded drawable for a single row, a first-row drawable,
 * then alternating green and white colors. getItem and getItemId return the position.
 */
package com.ralsavo.android.scoutlegend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.scoutlegend.entities.Scout;

public class ScoutListAdapter extends BaseAdapter
{
    private Scout[] scoutList;
    private Resources res;
    private LayoutInflater inflater = null;

    public ScoutListAdapter(Scout[] scouts)
    {
        scoutList = scouts;
        // Resources are fetched once here and reused for every row's content description.
        res = MyApp.getContext().getResources();
        inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return scoutList.length; }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View vi, ViewGroup parent)
    {
        ViewHolder holder;

        if (vi == null)
        {
            // Inflate the row view for the first time.
            vi = inflater.inflate(R.layout.scout, parent, false);
            holder = new ViewHolder();
            holder.imgCharacter = vi.findViewById(R.id.imgCharacter);
            holder.lblName = vi.findViewById(R.id.lblName);
            vi.setTag(holder);
        }
        else
        {
            // View is already created, get its holder.
            holder = (ViewHolder) vi.getTag();
        }

        Scout s = scoutList[position];
        holder.imgCharacter.setTag(s.getName());

        // The content description comes from the scout's description string resource, not from its
        // name.
        holder.imgCharacter.setContentDescription(res.getString(s.getDescriptionResourceId()));
        try
        {
            // The resource set as background must be an AnimationDrawable; if the cast or the
            // lookup throws, the exception is swallowed and the row shows no running animation.
            holder.imgCharacter.setBackgroundResource(s.getAnimationInCharacterListResourceId());
            AnimationDrawable anim =(AnimationDrawable) holder.imgCharacter.getBackground();
            anim.start();
        }
        catch (Exception exception) { }

        holder.lblName.setText(s.getName());

        // Alternate green and white rows; single and first rows get their own backgrounds.
        int row = (position % 2);
        // Every branch sets a background, so recycled rows never keep an old one. With three
        // scouts, position 0 gets first_row_bg, position 1 is odd and white, and position 2 is
        // last and even, so it is green. The last-row and middle branches choose the same colors.
        if (scoutList.length == 1)
        {
            // If there is only one scout.
            vi.setBackgroundResource(R.layout.border_radius_bg);
        }
        else if (position == 0)
        {
            // First row.
            vi.setBackgroundResource(R.layout.first_row_bg);
        }
        else if (position == scoutList.length-1)
        {
            // Last row.

            // Even rows have the green background color, odd rows are white.
            if (row == 0)
            {
                // Alpha 204 of 255 makes the green about 80% opaque.
                vi.setBackgroundColor(Color.argb(204, 178, 204, 138));
            }
            else
            {
                vi.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        }
        else
        {
            // Other rows are white and green alternated.
            if (row == 0)
            {
                vi.setBackgroundColor(Color.argb(204, 178, 204, 138));
            }
            else
            {
                vi.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        }

        return vi;
    }

    /**
     * Holds the image and name views so each inflated row looks them up only once.
     */
    public class ViewHolder
    {
        public ImageView imgCharacter;
        public TextView lblName;
    }
}
