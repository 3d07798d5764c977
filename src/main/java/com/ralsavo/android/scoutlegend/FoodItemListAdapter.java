/*
 * Feeds a ListView with one row per food item, showing its picture, name and yummy factor, and the
 * points it awards when a meal would count. Rows are recycled through a ViewHolder stored as the
 * row's tag. The award text is blanked while fewer than FEEDING_DELAY minutes have passed since
 * previousFeedTime, a millisecond timestamp. Each row's background depends on its place in the
 * list.
 */
package com.ralsavo.android.scoutlegend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.FoodItem;

import java.util.Date;

public class FoodItemListAdapter extends BaseAdapter {

    /**
     * Array passed in by the caller; rows index it directly by position, and an empty array gives
     * no rows.
     */
    private FoodItem[] foodItemList;
    private Resources res;
    /**
     * Milliseconds since the epoch of the last meal; 0 or less means no meal yet.
     */
    private long previousFeedTime = 0;
    
    private LayoutInflater inflater=null;
    
    public FoodItemListAdapter(FoodItem[] items, long previousFeedTime) {
    	super();
    	this.foodItemList = items;
    	this.res = MyApp.getContext().getResources();
    	this.previousFeedTime = previousFeedTime;
    	this.inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return foodItemList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FoodItem, so callers must index their own array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View row = convertView;
        ViewHolder holder = null;
        
        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            row = inflater.inflate(R.layout.fooditem, parent, false);
            
            holder = new ViewHolder();
            holder.imgFoodItem = (ImageView) row.findViewById(R.id.imgFoodItem);
            holder.lblFoodItemName = (TextView) row.findViewById(R.id.lblFoodItemName);
            holder.lblYummyFactor = (TextView) row.findViewById(R.id.lblYummyFactor);
            holder.lblFoodItemDescription = (TextView) row.findViewById(R.id.lblFoodItemDescription);
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }
        
        FoodItem currentItem = foodItemList[position];
        holder.imgFoodItem.setTag(currentItem.getName());
        try {
        	// ContextCompat.getDrawable throws Resources.NotFoundException for an unknown id,
        	// which the catch below handles.
        	Drawable iconResource = ContextCompat.getDrawable(MyApp.getContext(), currentItem.getFoodResId());
			holder.imgFoodItem.setImageDrawable(iconResource);
        }
        catch (Exception ex) {
        	//Ignore bad resource identifiers, but drop the picture a recycled row still shows
        	holder.imgFoodItem.setImageDrawable(null);
        }
        holder.lblFoodItemName.setText(currentItem.getName());
        holder.lblYummyFactor.setText(res.getString(R.string.yummyfactor) + ": " + this.foodItemList[position].getYummyFactor());
        if (this.previousFeedTime > 0) {
    	    // Example: with FEEDING_DELAY at 30 the window is 1800 seconds; a meal 600 seconds ago
    	    // blanks the text, one 2000 seconds ago shows the award. A clock set back gives a
    	    // negative difference, which also blanks it.
    	    long dif = this.getSecondsByTimeStamp(this.previousFeedTime);
    	    if (dif < MyApp.getConstants().FEEDING_DELAY * 60) {
    	    	holder.lblFoodItemDescription.setText("");
            }
            else {
            	holder.lblFoodItemDescription.setText(String.format(res.getString(R.string.plusxpoints), this.foodItemList[position].getAward()));
            }
        }
        else {
        	//First meal
        	holder.lblFoodItemDescription.setText(String.format(res.getString(R.string.plusxpoints), this.foodItemList[position].getAward()));
        }
        
        // A single row is fully rounded; otherwise row 0 gets the first style, and the last and
        // middle rows alternate by parity. With four items, rows 0 to 3 get first_row_bg,
        // gradient_bg, gradient_bg_alt and last_row_bg.
        int modulo = position % 2;
        if (this.foodItemList.length == 1) {
        	//Only one row
      		row.setBackgroundResource(R.layout.border_radius_bg);
        }
        else if (position == 0) {
        	//First
      		row.setBackgroundResource(R.layout.first_row_bg);
        }
        else if (position == this.foodItemList.length - 1) {
        	//Last
        	if (modulo == 0) {
        		//Alternate list
          		row.setBackgroundResource(R.layout.last_row_bg_alt);
        	}
        	else {
        		//Normal color
        		row.setBackgroundResource(R.layout.last_row_bg);
        	}
        }
        else {
        	if (modulo == 0) {
        		row.setBackgroundResource(R.layout.gradient_bg_alt);
        	}
        	else {
        		row.setBackgroundResource(R.layout.gradient_bg);
        	}
        }
        
        return row;
    }
    
    /**
     * Whole seconds from ts to now, truncated toward zero by integer division; ts must be in
     * milliseconds like Date.getTime.
     */
    private long getSecondsByTimeStamp(long ts) {
 	   Date today = new Date();
 	   long difference = (today.getTime()- ts)/1000;
 	   return difference;
    }
    
    /**
     * Child views of one row, kept with setTag so findViewById runs only when the row is inflated.
     */
    public class ViewHolder {
        public TextView lblFoodItemName;
        public TextView lblYummyFactor;
        public TextView lblFoodItemDescription;
        public ImageView imgFoodItem;
    }
}
