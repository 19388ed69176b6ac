/*
 * Generic spinner adapter over ListObject items showing each item's name, with one entry of the
 * list optionally kept out of view. setHidingIndex picks the underlying index to skip; getCount
 * then drops by one, and getItem, getItemId, getView and getDropDownView add one to every position
 * at or past that index before reading values.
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
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<ListObject>
{
	private FragmentActivity context;
	/**
	 * The list given to the super constructor, read directly by the position mapping.
	 */
	private List<ListObject> values;
	
	/**
	 * Index of the skipped item in values; -1 means none is skipped.
	 */
	private int hidingIndex;
	LayoutInflater inflater;
	
	public SpinnerAdapter(FragmentActivity context, int textViewResourceId, List<ListObject> objects) 
	{
		super(context, textViewResourceId, objects);
		
		this.context = context;
		this.values = objects;
		this.hidingIndex = -1;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Stores the index without notifying the spinner.
	 */
	public void setHidingIndex(int index){
		hidingIndex = index;
	}

	@Override
	public int getCount() {
		// Six items with hidingIndex 5 give 5 rows, so the last item is simply cut off.
		int superCount = values.size();
		if (hidingIndex > -1){
			superCount--;
		}
			
		return superCount;
	}

	@Override
	public ListObject getItem(int position) {
		int realPosition = position;
		// With hidingIndex 5 no visible position reaches 5, so positions 0 to 4 read items 0 to 4
		// unchanged.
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
		
		// The id is the mapped index into values.
		return realPosition;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		int realPosition = pos;
		if (pos >= hidingIndex && hidingIndex != -1){
			realPosition = (pos + 1);
		}
		
		 // The closed spinner gets a new TextView showing the item name, black at 18dip.
		 TextView holder = new TextView(context);
	        holder.setTextColor(Color.BLACK);
	        holder.setText(values.get(realPosition).getName());
	        holder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	        return holder;
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		int realPosition = position;
		if (position >= hidingIndex && hidingIndex != -1){
			realPosition = (position + 1);
		}
		
		// Each drop-down row inflates spinner_row and fills its label with the mapped item's name.
		View rowView = inflater.inflate(R.layout.spinner_row, parent, false);
		TextView label = (TextView)rowView.findViewById(R.id.tvSpinnerLabel);
		label.setText(values.get(realPosition).getName());

		
		return rowView;
	}
}
