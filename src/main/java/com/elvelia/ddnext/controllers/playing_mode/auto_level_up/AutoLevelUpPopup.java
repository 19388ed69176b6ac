/*
 * Hosts the level-up wizard as a dialog fragment whose ViewPager shows the LevelUpPage list that
 * the caller passes to setFragments before showing it. Next and Back move currentPage and the
 * pager together, and swipes reach the same field through the page-change listener. Both paths
 * refresh whether Back is enabled and whether the forward button reads Next or Finish. Finish
 * gathers warning items from every page and asks for confirmation when there are any. It then
 * calls save on each page in list order and dismisses the dialog. A row of indicators under the
 * pager marks the selected page.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.WarningMessagePopup;
import com.elvelia.ddnext.db.tables.classes.OldClassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class AutoLevelUpPopup extends DialogFragment {
	
	/**
	 * Holds the last instance whose view was created, set in onCreateView so other code can reach
	 * it through getCtx.
	 */
	private static AutoLevelUpPopup context;
	
	public static AutoLevelUpPopup getCtx() {
		return context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.ddnext_custom_dialog);
	}
	
	private LevelUp levelUp;
	private List<LevelUpFilter> filters;

	/**
	 * Index of the page on screen, kept equal to the pager's item by the buttons, onPageSelected
	 * and setIndicators.
	 */
	private int currentPage = 0;
	int index = 0;
	int currentLevel = -1;
	private int numAbilities = -1;
	private ViewPager viewPager;
	private Button next;
	private Button back;
	/**
	 * Must be set through setFragments before the view is created, because the adapter and the
	 * indicator count are built from it.
	 */
	private List<LevelUpPage> fragments;
	private LinearLayout tabIndicators;
	private List<LinearLayout> indicators;
	private LayoutInflater inflater;
	private View view;
	private PlayerCharacter playerCharacter;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		context = this;
		
		this.inflater = inflater;
		
		playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
		List<ChosenClassSubclass> oldClasses = OldClassesTable.getOldClasses(PlayingActivity.getContext().getDB());
		levelUp = new LevelUp(oldClasses, playerCharacter.getChosenClassSubclasses(), playerCharacter.getRace());
		filters = levelUp.getFilters();
		
		view = inflater.inflate(R.layout.popup_with_viewpager, container);
		
		//use viewpager
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		
		//previous/next buttons
		Button btnViewCart = (Button) view.findViewById(R.id.btnViewCartCheckout);
		btnViewCart.setVisibility(View.GONE);

		next = (Button) view.findViewById(R.id.btnNext);
		next.setVisibility(View.VISIBLE);
		
		back = (Button) view.findViewById(R.id.btnBack);
		back.setVisibility(View.VISIBLE);
		
		// Runs before the adapter exists, but isLastPage only reads currentPage and fragments, so
		// a single page already gives Finish here.
		updateNextButton();

		next.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				PlayingActivity.getContext().runOnUiThread(new Runnable() {

					@Override
					public void run() {


						// On the last page the forward button acts as Finish and saves instead of
						// advancing.
						if (isLastPage()) {
							save();
						} else {
							currentPage += 1;
							viewPager.setCurrentItem(currentPage);
							updateNextButton();
							back.setEnabled(true);
						}



					}

				});


			}});

		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				PlayingActivity.getContext().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						currentPage -= 1;
						viewPager.setCurrentItem(currentPage);
						// Going back always leaves the last page, so the label can only be Next.
						next.setText("Next");
						back.setEnabled(currentPage > 0);


					}

				});





			}});

		//back button starts disabled on the first page
		back.setEnabled(false);

		// The adapter gets the same list instance, so page order in the pager matches the order in
		// which continueSave saves the pages.
		AutoLevelUpPagerAdapter pagerAdapter = new AutoLevelUpPagerAdapter(getChildFragmentManager());
		pagerAdapter.setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


			}

			@Override
			public void onPageSelected(int position) {

				// Fires for swipes as well as for setCurrentItem, so currentPage, the indicators
				// and both buttons stay in step however the page changes.
				setIndicators(position);
				currentPage = position;
				back.setEnabled(currentPage > 0);
				updateNextButton();


			}

		});

		// Keeps every page alive while off screen, so input entered on earlier pages is still
		// there when Finish reads warnings and saves each page.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

		tabIndicators = (LinearLayout) view.findViewById(R.id.tab_indicators);

		indicators = new ArrayList<LinearLayout>();
		// Creates one indicator per page in page order, so indicator i matches page i.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			addTabIndicator();
		}

		setIndicators(0);
		
		//make the pop-up fill the screen once it is shown
        final DialogInterface.OnShowListener screenListener = new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface shownDialog) {
            	
            	// Applied in the show callback because the dialog window has its final form only
            	// once it is shown.
            	Util.setPopupFullScreen(getDialog());

            }
        };
        getDialog().setOnShowListener(screenListener);
		getDialog().setTitle("Leveling Up");
		
		return view;

	}
	
	private void updateNextButton() {
		String nextLabel;
		
		if (isLastPage()) {
			nextLabel = "Finish";
		} else {
			nextLabel = "Next";
		}
		
		next.setText(nextLabel);
	}
	
	private void save() {
		
		List<String> warningItems = getWarningItems();
		
		// Any unfinished input asks for confirmation first, and saving continues only through the
		// popup's accept listener.
		if (warningItems.size() > 0) {
			
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					continueSave();
					
				}
				
			};
			
			new WarningMessagePopup(null, inflater, "Uncompleted Fields", warningItems, 
					"Are you sure you want to continue?",
					PlayingActivity.getContext(), onClickListener);
			
		} else {
			continueSave();
		}
		
	}
	
	private List<String> getWarningItems() {
		
		ArrayList<String> items = new ArrayList<String>();
		
		// Warnings are joined in page order; for example, pages with 1 and 2 warnings give a list
		// of 3.
		for (int i = 0; i < fragments.size(); i++) {

			List<String> warningItems = fragments.get(i).getWarningItems();

			for (int wi = 0; wi < warningItems.size(); wi++) {
				items.add(warningItems.get(wi));
			}

		}
		
		return items;
		
	}
	
	private void continueSave() {
		
		for (int i = 0; i < fragments.size(); i++) {

			fragments.get(i).save();

		}
		
		dismissDialog();
		
	}
	
	private boolean isLastPage() {
		
		// A null list counts as the last page, so the button reads Finish. With 3 pages, index 2
		// is the last.
		return fragments == null || currentPage == fragments.size() - 1;
		
	}
	
	public void setFragments(List<LevelUpPage> fragments) {
		this.fragments = fragments;
	}

	private void dismissDialog() {

		getDialog().dismiss();

	}
	
	private void setIndicators(int page) {

		// Also moves currentPage, so the first call with 0 and later selections agree with the
		// pager.
		currentPage = page;

		for (int i = 0; i < indicators.size(); i++) {

			if (page == i) {
				// The selected page gets the complete drawable and every other indicator is reset,
				// so only the selected one stays highlighted.
				indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
				continue;
			}

			indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));

		}

	}
	
	private void addTabIndicator() {

		PlayingActivity context = PlayingActivity.getContext();
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		// Makes a 20dp square with 2dp side margins, converted to pixels for the screen's density.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());

		params.setMargins(margin, 0, margin, 0);
		ll.setLayoutParams(params);
		ll.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pager_indicator));

		tabIndicators.addView(ll);

		indicators.add(ll);

	}
	
}
