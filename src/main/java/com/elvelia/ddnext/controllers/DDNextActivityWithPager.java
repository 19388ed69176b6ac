package com.elvelia.ddnext.controllers;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of pages in a ViewPager with a dot per page, a drawer listing the pages, and save and
 * delete buttons that stay hidden unless the subclass shows them. Subclasses set
 * firstPageToDisplay (and showIndicators) before super.onCreate.
 */
public abstract class DDNextActivityWithPager extends DDNextContext implements ViewPager.OnPageChangeListener {

	protected ViewPager viewPager;
	protected LinearLayout tabIndicators;
	protected List<LinearLayout> indicators;
	protected boolean showIndicators = true;
	protected int firstPageToDisplay;
	/** When set, pushing past the last page goes to the first, and past the first to the last. */
	protected boolean enableInfiniteScrolling;
	protected Button saveBtn;
	protected Button deleteBtn;
	protected List<String> menuTitles;
	private int scrollState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ddnext_pager);

		FragmentPagerAdapter adapter = getFragmentPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(getOffScreenPageLimit());
		viewPager.addOnPageChangeListener(this);

		tabIndicators = (LinearLayout) findViewById(R.id.tab_indicators);
		tabIndicators.setVisibility(showIndicators ? View.VISIBLE : View.GONE);
		indicators = new ArrayList<LinearLayout>();
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			LinearLayout indicator = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 4, 0, size / 4, 0);
			indicator.setLayoutParams(params);
			indicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
			tabIndicators.addView(indicator);
			indicators.add(indicator);
		}

		menuTitles = getMenuTitles();
		setUpDrawer(getMenuItems(), showIcons(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position, false);
			}
		});

		saveBtn = (Button) findViewById(R.id.btnSave);
		deleteBtn = (Button) findViewById(R.id.btnDelete);

		displayView(firstPageToDisplay, true);
	}

	protected abstract FragmentPagerAdapter getFragmentPagerAdapter();

	protected abstract List<String> getMenuTitles();

	/** Array resource of the drawer icons. */
	protected abstract int getMenuIcons();

	protected abstract int getOffScreenPageLimit();

	protected abstract boolean showIcons();

	/**
	 * Shows the page of a drawer entry; onCreate is true only for the first page shown.
	 */
	protected abstract void displayView(int position, boolean onCreate);

	/**
	 * One entry per title of menuTitles, with its icon from getMenuIcons().
	 */
	protected ArrayList<NavDrawerItem> getMenuItems() {
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		TypedArray icons = getResources().obtainTypedArray(getMenuIcons());
		for (int i = 0; i < menuTitles.size(); i++) {
			navDrawerItems.add(new NavDrawerItem(menuTitles.get(i), icons.getResourceId(i, -1), false));
		}
		icons.recycle();
		return navDrawerItems;
	}

	/**
	 * Closes the keyboard a field of the page left behind may have opened.
	 */
	@Override
	public void onPageSelected(int position) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * A drag that ends without the pager settling anywhere pushed against the first or last page.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		int previousState = scrollState;
		scrollState = state;
		if (enableInfiniteScrolling && state == ViewPager.SCROLL_STATE_IDLE && previousState == ViewPager.SCROLL_STATE_DRAGGING) {
			int last = viewPager.getAdapter().getCount() - 1;
			if (viewPager.getCurrentItem() == last) {
				viewPager.setCurrentItem(0, false);
			} else if (viewPager.getCurrentItem() == 0) {
				viewPager.setCurrentItem(last, false);
			}
		}
	}
}
