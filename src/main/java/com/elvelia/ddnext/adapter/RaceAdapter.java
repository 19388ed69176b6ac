/*
 * Backs a race spinner that can leave one RaceObject of its list out of view without removing it.
 * The closed spinner and the open list show different text: getView uses getSelectedItemName and
 * getDropDownView uses getListItemName. For every position at or past the index given to
 * setHidingIndex, all position-taking methods read the next entry of values, and getCount is one
 * lower.
 */
package com.elvelia.ddnext.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.RaceObject;

import java.util.List;

public class RaceAdapter  extends ArrayAdapter<RaceObject>
{
	private FragmentActivity context;
	private List<RaceObject> values;
	
	/**
	 * -1 shows every race; otherwise the values index to skip.
	 */
	private int hidingIndex;
	LayoutInflater inflater;
	
	public RaceAdapter(FragmentActivity context, int textViewResourceId, List<RaceObject> objects) 
	{
		super(context, textViewResourceId, objects);
		
		this.context = context;
		this.values = objects;
		this.hidingIndex = -1;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only stores the index; callers refresh the spinner separately.
	 */
	public void setHidingIndex(int index){
		hidingIndex = index;
	}

	@Override
	public int getCount() {
		int superCount = values.size();
		// Two races with hidingIndex 0 leave a single visible row.
		if (hidingIndex > -1){
			superCount--;
		}
			
		return superCount;
	}

	@Override
	public RaceObject getItem(int position) {
		int realPosition = position;
		// With hidingIndex 0, position 0 reads race 1, so the first race never appears.
		if (position >= hidingIndex && hidingIndex != -1){
			realPosition = (position + 1);
		}
		
		return values.get(realPosition);
	}

	@Override
	public long getItemId(int position) {
		int realPosition = position;
		if (position >= hidingIndex && hidingIndex != -1){
			realPosition = (position + 1);
		}
		
		// Id is the race's index in values after the shift.
		return realPosition;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		int realPosition = pos;
		if (pos >= hidingIndex && hidingIndex != -1){
			realPosition = (pos + 1);
		}
		
		 // The collapsed spinner shows the selected-item form of the name in black 18dip text.
		 TextView holder = new TextView(context);
	 	   holder.setTextColor(Color.BLACK);
	        holder.setText(values.get(realPosition).getSelectedItemName());
	        holder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	        return holder;
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		int realPosition = position;
		if (position >= hidingIndex && hidingIndex != -1){
			realPosition = (position + 1);
		}
		
		// Open-list rows carry the list form of the name, which may differ from the collapsed
		// text.
		View rowView = inflater.inflate(R.layout.spinner_row, parent, false);
		TextView label = (TextView)rowView.findViewById(R.id.tvSpinnerLabel);
		label.setText(values.get(realPosition).getListItemName());

		
		return rowView;
	}
}
