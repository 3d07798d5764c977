/*
 * Fills list rows from an Item array, showing each item's image and name plus a status icon. Bit n
 * of a bitmask marks the item at position n. A clear bit shows a cart icon and the item's price; a
 * set bit shows a check mark and no text. Rows are recycled through a ViewHolder kept in each
 * view's tag, and the background is chosen by whether the row is first, last, middle or the only
 * one, and by its parity.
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

import com.ralsavo.android.babyadopter.entities.Item;

public class ItemListAdapter extends BaseAdapter {

    private Item[] itemList = null;
    private Resources res;
    private LayoutInflater inflater=null;
    /**
     * Bit n stands for position n. -1 sets every bit, so every row shows the check mark.
     */
    private int bitWiseVal = -1;
    private int CHECKED_RES_ID = R.drawable.checked;
    private int CART_RES_ID = R.drawable.cart;

    public ItemListAdapter(Item[] mylist, int mybitWiseVal) {
        itemList = mylist;
        res = MyApp.getContext().getResources();
        bitWiseVal = mybitWiseVal;
        inflater = ( LayoutInflater )MyApp.getContext().
                                                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        return itemList.length;
    }

    /**
     * Returns the position index itself, not the Item.
     */
    public Object getItem(int position) {

        return position;
    }

    public long getItemId(int position) {

        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated and its four child views are looked up once. A recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.item, parent, false);
            holder = new ViewHolder();

            holder.imgCheck = (ImageView)vi.findViewById(R.id.imgCheck);
            holder.imgItem = (ImageView)vi.findViewById(R.id.imgItem);
            holder.lblItemName = (TextView)vi.findViewById(R.id.lblItemName);
            holder.lblItemDescription = (TextView)vi.findViewById(R.id.lblItemDescription);
            vi.setTag(holder);
        }
        else
            holder = (ViewHolder)vi.getTag();


        Item item = itemList[position];
        holder.imgItem.setTag(item.getName());
        // If loading the drawable throws, a recycled row keeps the image from the item it showed
        // before.
        try {
            Drawable d = ContextCompat.getDrawable(MyApp.getContext(), item.getResId());
            holder.imgItem.setImageDrawable(d);
        }  catch ( Exception exc ) {
        }
        holder.lblItemName.setText(itemList[position].getName());

        // each bit of bitWiseVal marks an item that is already owned
        int bitValue = (int)Math.pow(2, position);
        // For example, position 3 gives 8. With bitWiseVal 10 (binary 1010), 8 & 10 is 8, so the
        // row shows the check mark. Position 0 gives 1, and 1 & 10 is 0, so that row shows the
        // cart and price.
        if ( (bitValue & bitWiseVal) == 0 ) {
            try {
                Drawable d = ContextCompat.getDrawable(MyApp.getContext(), CART_RES_ID);
                holder.imgCheck.setImageDrawable(d);
            }  catch ( Exception exc ) {
            }

            final String strBuyItem = String.format(res.getString(R.string.minusxpoints),
                                                     itemList[position].getPrice());
            holder.lblItemDescription.setText(strBuyItem);
        }
        else {
            try {
                Drawable d = ContextCompat.getDrawable(MyApp.getContext(), CHECKED_RES_ID);
                holder.imgCheck.setImageDrawable(d);
            }  catch ( Exception exc ) {
            }
            holder.lblItemDescription.setText("");
        }

        // With four items, row 0 gets first_row_bg, row 1 gradient_bg, row 2 gradient_bg_alt, and
        // row 3, being odd, last_row_bg. A single item gets border_radius_bg.
        int rmd = position % 2;

        if ( itemList.length == 1 ) {
            vi.setBackgroundResource(R.layout.border_radius_bg);
        } else {
            if ( position == 0 ) {
                vi.setBackgroundResource(R.layout.first_row_bg);
            }
            else if ( position == itemList.length-1 ) {
                if ( rmd == 0 ) {
                    vi.setBackgroundResource(R.layout.last_row_bg_alt);
                } else {
                    vi.setBackgroundResource(R.layout.last_row_bg);
                }
            }
            else {
                if ( rmd == 0 ) {
                    vi.setBackgroundResource(R.layout.gradient_bg_alt);
                } else {
                    vi.setBackgroundResource(R.layout.gradient_bg);
                }
            }
        }

        return vi;
    }


    public class ViewHolder {
        public ImageView imgCheck;
        public ImageView imgItem;
        public TextView lblItemName;
        public TextView lblItemDescription;
    }
}
