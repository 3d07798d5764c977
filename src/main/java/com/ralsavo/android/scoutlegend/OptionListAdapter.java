/*
 * Binds an array of Option objects to list rows, each showing an image, a name and a description.
 * Rows are recycled through a ViewHolder stored in the view's tag, so every field is reset on each
 * bind. The option whose id equals the selected id gets a bold-italic name and a scale animation.
 * Row backgrounds depend on the row's position and the list length. getItem and getItemId both
 * return the position, so callers index the array themselves.
 */
package com.ralsavo.android.scoutlegend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.scoutlegend.entities.Option;

public class OptionListAdapter extends BaseAdapter
{
    /**
     * The caller's array is stored directly; getCount and the first/last row checks follow its
     * length.
     */
    private final Option[] optionList;
    private Resources res;
    private LayoutInflater inflater = null;
    /**
     * Compared with each Option's getId, not with its row position.
     */
    private int selectedOptionId;

    public OptionListAdapter(Option[] options, int selectedId)
    {
        optionList = options;
        selectedOptionId = selectedId;
        // The inflater comes from MyApp's static context, so the MyApp instance must exist before
        // an adapter is built.
        inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return optionList.length; }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View vi, ViewGroup parent)
    {
        ViewHolder holder;

        // A null view means no row is available to recycle; otherwise the holder saved in the tag
        // avoids repeated findViewById calls.
        if (vi == null)
        {
            // Inflate the row view for the first time.
            vi = inflater.inflate(R.layout.option, parent, false);
            holder = new ViewHolder();
            holder.imgOption = vi.findViewById(R.id.imgOption);
            holder.lblOptionName = vi.findViewById(R.id.lblOptionName);
            holder.lblOptionDescription = vi.findViewById(R.id.lblOptionDescription);
            vi.setTag(holder);
        }
        else
        {
            // View is already created, get its holder.
            holder = (ViewHolder) vi.getTag();
        }

        Option option = optionList[position];
        // The image view is tagged with the option's name.
        holder.imgOption.setTag(option.getName());

        // Set image for current option.
        try
        {
            // If loading throws, the exception is swallowed and a recycled row keeps its previous
            // image.
            Drawable vectorDrawable = ContextCompat.getDrawable(MyApp.getContext(), option.getResId());
            holder.imgOption.setImageDrawable(vectorDrawable);
        }
        catch (Exception exception) { }

        // Set name and description text for current option.
        holder.lblOptionName.setText(option.getName());
        holder.imgOption.setContentDescription(option.getDescription());
        // An empty description sets the text to "" rather than leaving the old value.
        if (option.getDescription().length() > 0)
        {
            holder.lblOptionDescription.setText(option.getDescription());
        }
        else
        {
            // A recycled row must not keep the previous option's description.
            holder.lblOptionDescription.setText("");
        }

        // Animate and bolden the selected option.
        if (selectedOptionId == option.getId())
        {
            // Both branches set the typefaces explicitly; otherwise a recycled row would keep the
            // bold style of an earlier selected row.
            holder.lblOptionName.setTypeface(null, Typeface.BOLD_ITALIC);
            holder.lblOptionDescription.setTypeface(null, Typeface.NORMAL);

            // The animation is loaded and started on every bind of the selected row, so it replays
            // whenever that row is redrawn.
            Animation scaleAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale1);
            holder.imgOption.startAnimation(scaleAnim);
        }
        else
        {
            holder.lblOptionName.setTypeface(null, Typeface.NORMAL);
            holder.lblOptionDescription.setTypeface(null, Typeface.NORMAL);
        }

        // Alternate row backgrounds; single, first and last rows get their own backgrounds.
        int row = (position % 2);
        // Checks run in order: single, first, last, then the rest. With four options, positions 0
        // to 3 get first_row_bg, gradient_bg, gradient_bg_alt and last_row_bg; with three,
        // position 2 is even and gets last_row_bg_alt.
        if (optionList.length == 1)
        {
            // If there is only one option.
            vi.setBackgroundResource(R.layout.border_radius_bg);
        }
        else if (position == 0)
        {
            // First row.
            vi.setBackgroundResource(R.layout.first_row_bg);
        }
        else if (position == optionList.length-1)
        {
            // Last row.

            // Even rows use the alternate background.
            if (row == 0)
            {
                vi.setBackgroundResource(R.layout.last_row_bg_alt);
            }
            else
            {
                vi.setBackgroundResource(R.layout.last_row_bg);
            }
        }
        else
        {
            // Other rows alternate between the two backgrounds.
            if (row == 0)
            {
                vi.setBackgroundResource(R.layout.gradient_bg_alt);
            }
            else
            {
                vi.setBackgroundResource(R.layout.gradient_bg);
            }
        }

        return vi;
    }

    /**
     * Holds the row's child views so they are looked up only once per inflated row.
     */
    public class ViewHolder
    {
        public ImageView imgOption;
        public TextView lblOptionName;
        public TextView lblOptionDescription;
    }
}
