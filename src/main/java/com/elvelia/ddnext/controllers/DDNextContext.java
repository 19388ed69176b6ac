package com.elvelia.ddnext.controllers;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NavDrawerListAdapter;
import com.elvelia.ddnext.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Common base of the app's screens: the database they work on and their navigation drawer.
 */
public abstract class DDNextContext extends FragmentActivity {

	protected DrawerLayout drawerLayout;
	protected ListView drawerList;
	protected ActionBarDrawerToggle drawerToggle;

	public abstract SQLiteDatabase getDB();

	public abstract void openDB();

	/**
	 * Fills the drawer of the content view (ids drawer_layout and drawer_list) and ties it to the
	 * action bar's home button.
	 */
	protected void setUpDrawer(ArrayList<NavDrawerItem> items, boolean showIcons, AdapterView.OnItemClickListener onItemClick) {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setAdapter(new NavDrawerListAdapter(this, items, showIcons));
		drawerList.setOnItemClickListener(onItemClick);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
