/*
 * Fills a navigation drawer list with NavDrawerItem rows, each row holding a divider, an icon and
 * a title. getView reuses a recycled row when one is offered and inflates drawer_list_item only
 * when none is, then sets the divider's visibility, the icon's visibility and image, and the
 * title. The showIcon flag, fixed at construction, hides or shows the icon on every row at once.
 */
package com.elvelia.ddnext.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	
	/**
	 * Applies to all rows; true unless the three-argument constructor says otherwise.
	 */
	private boolean showIcon;
	 
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		
		// The two-argument constructor always shows icons.
		showIcon = true;
	}
	
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems, boolean showIcon){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		this.showIcon = showIcon;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is passed in.
		if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
         
		LinearLayout dividerView = (LinearLayout) convertView.findViewById(R.id.llDivider);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
         
        NavDrawerItem item = navDrawerItems.get(position);
        
        // Every property is set on each call, because a recycled row would otherwise keep the
        // divider, icon visibility or text of the row it last showed.
        dividerView.setVisibility(item.isShowDivider() ? View.VISIBLE : View.GONE);
        imgIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        // The icon resource is set even when the icon is hidden.
        imgIcon.setImageResource(item.getIcon());
        txtTitle.setText(item.getTitle());
        
        return convertView;
	}
}
