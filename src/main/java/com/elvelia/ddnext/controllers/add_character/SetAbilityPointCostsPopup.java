/*
 * Shows a full-screen dialog for editing the point-buy settings: the number of points to spend and
 * the cost of each score from 1 to 20. The constructor reads both from AbilityPointCostsTable and
 * fills the fields. Save writes them back, tells the given UsePointsPopup to refresh its costs,
 * and closes. A points value that is not greater than 0 keeps the dialog open and shows an error
 * popup instead.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.AbilityPointCostsTable;
import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetAbilityPointCostsPopup {
    private AlertDialog dialog;
    /**
     * Costs loaded from the database, keyed by score from 1 to 20; only used to fill the fields.
     */
    private Map<Integer, Integer> costs;
    /**
     * Twenty cost fields in score order, so index i holds the cost for score i + 1.
     */
    private List<EditText> costViews;
    private EditText pointsToSpend;
    private Button save;

    public SetAbilityPointCostsPopup(final LinearLayout parent, final LayoutInflater inflater, final UsePointsPopup usePointsPopup) {
        SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
        costs = AbilityPointCostsTable.getCosts(db);
        costViews = new ArrayList<EditText>();

        View v = inflater.inflate(R.layout.set_ability_point_costs_popup, parent, false);
        pointsToSpend = (EditText) v.findViewById(R.id.etPointsToSpend);
        pointsToSpend.setText("" + AbilityPointCostsTable.getNumPointsToSpend(db));

        costViews.add((EditText) v.findViewById(R.id.et1Cost));
        costViews.add((EditText) v.findViewById(R.id.et2Cost));
        costViews.add((EditText) v.findViewById(R.id.et3Cost));
        costViews.add((EditText) v.findViewById(R.id.et4Cost));
        costViews.add((EditText) v.findViewById(R.id.et5Cost));
        costViews.add((EditText) v.findViewById(R.id.et6Cost));
        costViews.add((EditText) v.findViewById(R.id.et7Cost));
        costViews.add((EditText) v.findViewById(R.id.et8Cost));
        costViews.add((EditText) v.findViewById(R.id.et9Cost));
        costViews.add((EditText) v.findViewById(R.id.et10Cost));
        costViews.add((EditText) v.findViewById(R.id.et11Cost));
        costViews.add((EditText) v.findViewById(R.id.et12Cost));
        costViews.add((EditText) v.findViewById(R.id.et13Cost));
        costViews.add((EditText) v.findViewById(R.id.et14Cost));
        costViews.add((EditText) v.findViewById(R.id.et15Cost));
        costViews.add((EditText) v.findViewById(R.id.et16Cost));
        costViews.add((EditText) v.findViewById(R.id.et17Cost));
        costViews.add((EditText) v.findViewById(R.id.et18Cost));
        costViews.add((EditText) v.findViewById(R.id.et19Cost));
        costViews.add((EditText) v.findViewById(R.id.et20Cost));
        // Must run after all twenty fields are added, since it walks costViews.
        setCosts();

        save = (Button) v.findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Points to spend must be above 0; the costs themselves are saved without a check.
            if (Util.getValue(pointsToSpend) > 0) {
              SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
              AbilityPointCostsTable.updateNumPointsToSpend(db, Util.getValue(pointsToSpend));
              AbilityPointCostsTable.updateCosts(db, getCosts());
              // Runs after both writes so the other popup reloads the updated values.
              usePointsPopup.updatePointCosts();

              dialog.dismiss();
            } else {
              List<String> errors = new ArrayList<String>();
              errors.add("enter in a value greater than 0 for points to spend");
              // The error popup opens on top; this dialog stays open so the value can be
              // corrected.
              new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, AddEditCharacterActivity.getContext());
            }
          }
        });

        dialog = new AlertDialog.Builder(AddEditCharacterActivity.getContext(), R.style.ddnext_dialog)
                                .setTitle("Set Score Costs")
                                .setView(v)
                                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    private void setCosts() {
        for (int i = 0; i < costViews.size(); i++) {
            setCost(costViews.get(i), i + 1);
        }
    }
    /**
     * Expects the map to hold an entry for every score from 1 to 20.
     */
    private void setCost(EditText view, int key) {
        view.setText("" + costs.get(key).intValue());
    }

    /**
     * Builds the list in field order, so index 0 is the cost for score 1; the table update
     * receives values in this order.
     */
    private List<Integer> getCosts() {
        List<Integer> costs = new ArrayList<>();
        for (int i = 0; i < costViews.size(); i++) {
            costs.add(Util.getValue(costViews.get(i)));
        }

        return costs;
    }
}
