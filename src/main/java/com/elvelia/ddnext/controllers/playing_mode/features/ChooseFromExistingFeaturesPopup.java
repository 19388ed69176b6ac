/*
 * Shows a full-screen dialog listing every feature the character does not yet have. The user can
 * narrow the list by name and by a nine-entry filter list, mark rows as selected, and add the
 * selected features to the character. The constructor builds the views and the dialog, then
 * loadItems fetches the missing features and builds one FeatureItemRow per feature on a background
 * thread. Each row is attached on the UI thread and counted by messageHandler, which applies the
 * filters and closes the loading dialog once every row has arrived. features and highlights are
 * parallel lists, and filtering walks both against an id list kept in the same order.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.auto_level_up.AutoLevelUpPopup;
import com.elvelia.ddnext.controllers.playing_mode.auto_level_up.ChooseFeaturePage;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class ChooseFromExistingFeaturesPopup implements ChooseFeaturePage, FeatureManagement {

	/**
	 * Set to the newest instance in the constructor and never cleared, so getContext returns the
	 * most recently built popup; it is also passed to the filter and add-to-cart popups.
	 */
	private static ChooseFromExistingFeaturesPopup context;
	private LayoutInflater inflater;
	private AlertDialog dialog;
	private View view;
	private LinearLayout filterBy;
	private EditText searchByName;
	private TextView noResults;
	private LinearLayout chooseFromLayout;
	/**
	 * Nine entries read by position: 0 category, 1 class, 2 subclass, 3 race, 4 background, 5
	 * level, 6 range type, 7 area-of-effect type, 8 area-of-effect radius; null means no filter at
	 * all.
	 */
	private List<ListObject> filterObjects;
	/**
	 * Positions last applied through applyFeatureFilters, handed to the filter popup when it is
	 * reopened; null until a filter has been applied.
	 */
	private List<Integer> currentFilterPositions;
	private PlayerCharacter playerCharacter;
	/**
	 * Holds one row for each entry of features, at the same index; applyFeatureFilters and Select
	 * All index both lists with a single counter.
	 */
	private List<FeatureItemRow> highlights;
	private List<Feature> features;
	/**
	 * Counts rows attached so far; messageHandler compares it with features.size() to detect that
	 * loading has finished.
	 */
	private int numberLoaded;
	private ProgressDialog progress;
	
	public static ChooseFromExistingFeaturesPopup getContext() {
		return context;
	}
	
	public ChooseFromExistingFeaturesPopup(LinearLayout chooseFeatureButtons, LayoutInflater inflater, PlayerCharacter playerCharacter, List<ListObject> defaultFilterObjects, AutoLevelUpPopup autoLevelUpPopup) {
		context = this;
		this.inflater = inflater;
		this.playerCharacter = playerCharacter;
		
		view = inflater.inflate(R.layout.choose_from_existing_features, chooseFeatureButtons, false);
		
		currentFilterPositions = null;
		filterObjects = defaultFilterObjects;
		filterBy = (LinearLayout) view.findViewById(R.id.llFilterBy);
		filterBy.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FeatureFilterByPopup filterByPopup = new FeatureFilterByPopup(filterBy, inflater, currentFilterPositions, filterObjects, PlayingActivity.getContext(), context);
					}
				});
		
		searchByName = (EditText) view.findViewById(R.id.etSearch);
		// Re-runs the filters with the current filter objects when the search text changes,
		// through DelayedTextWatcher with 250 as its delay argument.
		searchByName.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
			public void run() {
				applyFeatureFilters(currentFilterPositions, filterObjects);
			}
		}, ((Activity)searchByName.getContext())));
		
		noResults = (TextView) view.findViewById(R.id.tvNoResults);
		
		chooseFromLayout = (LinearLayout) view.findViewById(R.id.llChooseFrom);
		
		Button selectAll = (Button) view.findViewById(R.id.btnSelectAll);
		selectAll.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selects only the rows that pass the current filters and name search. The
						// single pass relies on getFilteredIds listing ids in the same order as
						// features: with features 3, 5, 8 and filtered ids 5, 8, rows 1 and 2 are
						// selected. Rows that are already selected simply stay selected.
						List<Integer> filteredIds = getFilteredIds(filterObjects, searchByName.getText().toString());
						
						int filteredIndex = 0;
						for (int i = 0; i < features.size(); i++) {
							if (filteredIndex < filteredIds.size() && features.get(i).getId() == filteredIds.get(filteredIndex)) {
								filteredIndex++;
								addToCart(highlights.get(i));
							}
						}
						
					}
		});
		
		Button addSelectedFeatures = (Button) view.findViewById(R.id.btnAddSelectedFeatures);
		addSelectedFeatures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the selection from every row, hidden ones included, so a feature selected
				// before the filter was narrowed is still added.
				List<Feature> features = getSelectedFeatures();
				if (features.size() == 0) {
					Toast toast = Toast.makeText(PlayingActivity.getContext(), "Please choose at least one feature to add.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					List<Integer> ids = new ArrayList<Integer>();
					for (int i = 0; i < features.size(); i++) {
						ids.add(features.get(i).getId());
					}
					
					PlayingActivity.getContext().getDs();
					SQLiteDatabase db = DS.getDB();
					// All chosen ids are inserted in one call, then the character's features are
					// reloaded from the database and the activity's list is refreshed before the
					// dialog closes.
					CharacterFeaturesTable.insert(db, playerCharacter.getId(), ids);
					playerCharacter.updateFeatures(db);
					PlayingActivity.getContext().updateFeatureList();
					dialog.dismiss();
				}
			}
		});
		
		// Shows the initial filter summary ("All" when no default filters are given) before the
		// dialog is built.
		updateFilters();
		
		dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
		.setTitle("Choose From Existing")
		.setView(view)	
		.create();
		
		dialog.show();
		Util.setPopupFullScreen(dialog);
		
		// Rows are filled in after the dialog is on screen, so the list starts out empty.
		loadItems();
		
	}
	
	/**
	 * Rebuilds the list from the database. It clears the rows, resets the load counter, fetches
	 * the features the character lacks and creates their rows on a background thread. Rows that
	 * were selected before a reload keep their selection, matched by feature id.
	 */
	public void loadItems() {
		showLoading();
		chooseFromLayout.removeAllViews();  //Reset if necessary
		numberLoaded = 0;
		final SQLiteDatabase db = PlayingActivity.getContext().getDB();
		features = CharacterFeaturesTable.getMissingFeaturesByCharacterId(playerCharacter.getId(), db);
		// No rows will be added, so no load messages will arrive to close the loading dialog
		if (features.isEmpty()) {
			highlights = new ArrayList<FeatureItemRow>();
			applyFeatureFilters(null, null);
			dismissLoading();
			return;
		}
		Thread t = new Thread() {
			public void run() {
				// Taken before highlights is replaced, so selections from the previous load carry
				// over.
				List<Feature> selectedFeatures = getSelectedFeatures();
				highlights = new ArrayList<FeatureItemRow>();
				for (int i = 0; i < features.size(); i++) {
					addRow(chooseFromLayout, features.get(i), isPreSelected(features.get(i), selectedFeatures));
				}
			}
		};
		t.start();
	}
	
	/**
	 * Compares by id, so a feature loaded again still counts as selected; a null list means
	 * nothing is preselected.
	 */
	private boolean isPreSelected(Feature f, List<Feature> selectedFeatures) {  
		if (selectedFeatures == null)
			return false;
		
		for (int i = 0; i < selectedFeatures.size(); i++) {
			if (selectedFeatures.get(i).getId() == f.getId())
				return true;
		}
		return false;
	}
	
	private void showLoading() {
		progress = new ProgressDialog(PlayingActivity.getContext(), R.style.ddnext_dialog);
		progress.setCancelable(false);
		progress.setMessage("Loading...");
		progress.show();
	}

	private void dismissLoading() {
		progress.dismiss();
	}
	
	/**
	 * Returns the ids that pass the filters and the name search. With no filters and an empty
	 * name, it lists every loaded feature without querying. Otherwise FeaturesTable does the
	 * filtering and is given the character's existing feature ids to leave out. When filterObjects
	 * is non-null it must hold all nine entries.
	 */
	private List<Integer> getFilteredIds(List<ListObject> filterObjects, String name) {
		List<Integer> filteredIds;
		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		List<ListObject> excludeExisting = CharacterFeaturesTable.getFeatureIds(db, playerCharacter.getId());
		if (filterObjects == null) {
			if (name == null || name.equals("")) {
				filteredIds = new ArrayList<Integer>();
				for (int i = 0; i < features.size(); i++) {
					filteredIds.add(features.get(i).getId());
				}
			} else {
				filteredIds = FeaturesTable.getFilteredIds(db, name, null, null, null, null, null, null, null, null, null, excludeExisting);
			}
		} else {
			ListObject category = filterObjects.get(0);
			ListObject charClass = filterObjects.get(1);
			ListObject subClass = filterObjects.get(2);
			ListObject race = filterObjects.get(3);
			ListObject background = filterObjects.get(4);
			
			ListObject level = filterObjects.get(5);
			ListObject rangeType = filterObjects.get(6);
			ListObject areaOfEffectType = filterObjects.get(7);
			ListObject areaOfEffectRadius = filterObjects.get(8);
			
			// The category entry is passed whole, while the other entries pass only their ids.
			filteredIds = FeaturesTable.getFilteredIds(db, name, category, charClass.getId(), subClass.getId(), 
					race.getId(), background.getId(), level.getId(), rangeType.getId(), areaOfEffectType.getId(), areaOfEffectRadius.getId(), excludeExisting);
		}
		return filteredIds;
	}

	/**
	 * Stores any non-null positions or filter objects (null keeps the current ones), then shows
	 * exactly the rows whose feature id appears in the result, walking features and the ordered id
	 * list together. Finally it refreshes the no-results label and the filter summary.
	 */
	@Override
	public void applyFeatureFilters(List<Integer> positions, List<ListObject> filterObjects) {
		if (positions != null)
			currentFilterPositions = positions;
		
		if (filterObjects != null)
			this.filterObjects = filterObjects;
		
		String name = searchByName.getText().toString();
		List<Integer> filteredIds = getFilteredIds(this.filterObjects, name);
	
		int filteredIndex = 0;
		for (int i = 0; i < features.size(); i++) {
			// Guards the index into filteredIds. For example, with features 3, 5, 8 and the single
			// id 5, row 0 is hidden by the last branch, row 1 is shown, and row 2 is hidden here.
			if (filteredIndex == filteredIds.size()) {
				highlights.get(i).setVisible(false);
			} else if (features.get(i).getId() == filteredIds.get(filteredIndex)) {
				filteredIndex++;
				highlights.get(i).setVisible(true);
			} else {
				highlights.get(i).setVisible(false);
			}
		}
		
		noResults.setVisibility(filteredIds.size() == 0 ? View.VISIBLE : View.GONE);
		
		updateFilters();
	}

	/**
	 * Rebuilds the labels summarising the active filters. The category name picks which of class
	 * (plus subclass when set), race or background is listed. Level is listed only above 0, and
	 * range only when set. Area of effect is added when the range type id is 1 and an area type is
	 * set: the radius for area type 1, the type name otherwise. If nothing is listed, a single
	 * "All" row appears.
	 */
	private void updateFilters() {
		filterBy.removeAllViews();
	
		if (filterObjects == null) {
			addFilterRow("All", "");
		} else {
			boolean categorySet = false;
			ListObject category = filterObjects.get(0);
			ListObject charClass = filterObjects.get(1);
			ListObject subClass = filterObjects.get(2);
			ListObject race = filterObjects.get(3);
			ListObject background = filterObjects.get(4);
			
			switch (category.getName()) {
			case "Feat":
				addFilterRow("Category:", category.getName());
				categorySet =true;
				break;
			case "Class":
				addFilterRow("Class:", charClass.getName());
				if (subClass.getId() != null)
					addFilterRow("Subclass:", subClass.getName());
				categorySet = true;
				break;
			case "Race":
				addFilterRow("Race:", race.getName());
				categorySet = true;
				break;
			case "Background":
				addFilterRow("Background:", background.getName());
				categorySet = true;
				break;
			}
			
			ListObject level = filterObjects.get(5);
			ListObject rangeType = filterObjects.get(6);
			ListObject areaOfEffectType = filterObjects.get(7);
			ListObject areaOfEffectRadius = filterObjects.get(8);
			
			if (level.getId() > 0) {
				addFilterRow("Minimum Level:", level.getName());
				categorySet = true;
			}
			
			if (rangeType.getId() != null) {
				addFilterRow("Range:", rangeType.getName());
				if (rangeType.getId() == 1 && areaOfEffectType.getId() != null) {
					if (areaOfEffectType.getId() == 1)
						addFilterRow("Area of Effect:", areaOfEffectRadius.getName());
					else
						addFilterRow("Area of Effect:", areaOfEffectType.getName());
				}
				categorySet = true;
			}
			
			if (!categorySet) {
				addFilterRow("All", "");
			}
		}
	}
	
	/**
	 * Inflates one label/value pair into filterBy; an empty value hides its text view, as for the
	 * "All" row.
	 */
	private void addFilterRow(String label, String name) {
		View result = inflater.inflate(R.layout.equipment_choose_from_existing_filter_selected, null);
		TextView tvCategory = (TextView) result.findViewById(R.id.tvFilterCategory);
		TextView tvName = (TextView) result.findViewById(R.id.tvFilterValue);
		tvCategory.setText(label);
		tvName.setText(name);
		if (name.equals(""))
			tvName.setVisibility(View.GONE);
		filterBy.addView(result);
	}
	
	/**
	 * Runs on the loading thread: it inflates and fills the row there, then attaches it on the UI
	 * thread and reports it to messageHandler. The row is appended to highlights at once, so its
	 * index matches the feature's index in features.
	 */
	private void addRow(final LinearLayout layout, Feature feature, boolean preSelected) {
		final View row = inflater.inflate(R.layout.single_feature_row, layout, false);
		
		final FeatureItemRow itemRow = new FeatureItemRow(row, preSelected, PlayingActivity.getContext(), true, feature);
		highlights.add(itemRow);
		
		final String name = feature.getName();
		FeatureCategory category = feature.getCategory();
		// Secondary label: the race, class or background name for those categories, empty
		// otherwise, and hidden for feats.
		String cat = "";
		if (category == FeatureCategory.RACE)
			cat = feature.getRace().getName();
		else if (category == FeatureCategory.CLASS)
			cat = feature.getCharacterClass().getName();
		else if (category == FeatureCategory.BACKGROUND)
			cat = feature.getBackground().getName();
		
		TextView featureName = (TextView) row.findViewById(R.id.tvFeatureName);
		featureName.setText(name);
		
		TextView category2 = (TextView) row.findViewById(R.id.tvFeatureCategory);
		category2.setText(cat);
		if (category == FeatureCategory.FEAT)
			category2.setVisibility(View.GONE);
		
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a row opens the add-to-cart popup for that row, with this instance
				// passed in.
				AddFeatureToCartPopup openPopup = new AddFeatureToCartPopup(layout, inflater, playerCharacter, itemRow, context, true);
			}
		});
		
		PlayingActivity.getContext().runOnUiThread(new Runnable() {
			public void run() {
				layout.addView(row);
				messageHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Created with the instance, so it handles messages on the looper of the thread that built it.
	 * When the count reaches features.size(), it applies the filters on the UI thread and closes
	 * the loading dialog.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			numberLoaded++;
			if (numberLoaded == features.size()) {
				PlayingActivity.getContext().runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
						applyFeatureFilters(null, null);
				    }
				});
				dismissLoading();
			}
		}
	};
	
	/**
	 * Collects the features of rows marked selected, visible or not; the result is empty before
	 * any rows exist.
	 */
	private List<Feature> getSelectedFeatures() {
		List<Feature> result = new ArrayList<Feature>();
		if (highlights != null) {
			for (int i = 0; i < highlights.size(); i++) {
				FeatureItemRow row = highlights.get(i);
				if (row.isSelected()) {
					result.add(row.getFeature());
				}
			}
		}
		return result;
	}
	
	/**
	 * Selection lives in the row itself, so adding and removing only flip the row's flag.
	 */
	public void addToCart(FeatureItemRow row) {
		row.setSelected(true);
	}
	
	public void removeFromCart(FeatureItemRow row) {
		// A null row, as returned for a feature with no row, is ignored.
		if (row != null) {
			row.setSelected(false);
		}
	}
	
	public void removeFromCart(Feature f) {
		removeFromCart(getFeatureItemRow(f));
	}
	
	/**
	 * Looks up a row by feature id; returns null when highlights is unset or no row matches.
	 */
	private FeatureItemRow getFeatureItemRow(Feature f) {
		if (highlights != null) {
			for (int i = 0; i < highlights.size(); i++) {
				if (highlights.get(i).getFeature().getId()  == f.getId()) {
					return highlights.get(i);
				}
			}
		}
		return null;
	}

}
