/*
 * Turns an array of Action objects into list rows that each show an icon, a name and an award
 * line. Recycled rows keep their looked-up child views in a ViewHolder stored as the view's tag.
 * Each row's background depends on its position, so a lone row, the first row, the last row and
 * the striped middle rows look different.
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

import com.ralsavo.android.babyadopter.entities.Action;

public class ActionListAdapter extends BaseAdapter {  

    private LayoutInflater inflater=null;
    private Action[] actionList;
    private Resources res;
    
    /**
     * Resources and the inflater come from the app-wide context rather than the list's context.
     */
    public ActionListAdapter(Action[] alist) { 
    	//get the list of actions
        actionList=alist;  
        res = MyApp.getContext().getResources();
        inflater = (LayoutInflater)MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }  

    @Override
	public int getCount() {
        return actionList.length;
    }

    @Override
	public Object getItem(int position) {
        // Returns the boxed position, not the Action at that position.
        return position;
    } 

    @Override
	public long getItemId(int position) {
        return position;
    }

    public class ViewHolder{  
    	public ImageView imgAction; 
    	public TextView lblActionName; 
    	public TextView lblActionDescription;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;  

        if (convertView==null) { 
        	convertView = inflater.inflate(R.layout.action, parent, false);  

        	viewHolder = new ViewHolder(); 
	        viewHolder.imgAction = (ImageView)convertView.findViewById(R.id.imgAction);
	        viewHolder.lblActionName = (TextView)convertView.findViewById(R.id.lblActionName);
	        viewHolder.lblActionDescription = (TextView)convertView.findViewById(R.id.lblActionDescription);
	        // Storing the holder in the tag lets reused rows skip findViewById.
	        convertView.setTag(viewHolder); 
	    }else{  
	    	viewHolder = (ViewHolder)convertView.getTag();  
	    }  
	    
	    Action action = actionList[position];
	    viewHolder.imgAction.setTag(action.getName());
	    // If loading the drawable throws, the image view is left unchanged.
	    try{
	    	Drawable myDrawable = ContextCompat.getDrawable(MyApp.getContext(), action.getResId());
	    	viewHolder.imgAction.setImageDrawable(myDrawable);
	    }catch(Exception err){
	    	//not found
	    }
	    viewHolder.lblActionName.setText(action.getName());
	    viewHolder.imgAction.setContentDescription(action.getName());
	    // The award fills the placeholder in R.string.plusxpoints.
	    viewHolder.lblActionDescription.setText(String.format(res.getString(R.string.plusxpoints), actionList[position].getAward()));
	    
	    // The background is set on every call because a recycled row carries its old one. With
	    // four rows: 0 gets first_row_bg, 1 gets gradient_bg, 2 gets gradient_bg_alt and 3 gets
	    // last_row_bg.
	    int modVal = position % 2;
	    if(actionList.length==1){
	    	convertView.setBackgroundResource(R.layout.border_radius_bg);
	    }else{
		    if(position==0){
		    	//first row
		    	convertView.setBackgroundResource(R.layout.first_row_bg);
		    }else if(position==(actionList.length-1)){
				//last row
		    	if(modVal==0){
					convertView.setBackgroundResource(R.layout.last_row_bg_alt); 
				}else{
					convertView.setBackgroundResource(R.layout.last_row_bg);
				}
		    }else{
		    	if(modVal==0){
					convertView.setBackgroundResource(R.layout.gradient_bg_alt); 
				}else{ 
					convertView.setBackgroundResource(R.layout.gradient_bg);
				}
		    }
	   }
        
        return convertView;
    }
}
