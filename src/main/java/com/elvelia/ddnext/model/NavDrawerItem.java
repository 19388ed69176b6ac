package com.elvelia.ddnext.model;

/**
 * One drawer entry: its title, the resource id of its icon, and whether a divider is drawn above it.
 */
public class NavDrawerItem {

	private String title;
	private int icon;
	private boolean showDivider;

	public NavDrawerItem(String title, int icon, boolean showDivider) {
		this.title = title;
		this.icon = icon;
		this.showDivider = showDivider;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isShowDivider() {
		return showDivider;
	}
}
