/*
 * Builds the race info panel: parent race, six movement speeds, size, six ability modifiers and a
 * proficiency list. Every number shown comes from the race's getTotal methods. Each speed or
 * modifier row is hidden when its total is zero, so only values that apply appear. The database
 * handle is used only for the final ProfsListInfo call. That call gets the race's seven
 * proficiency lists in the same order the class and background panels use.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_character.ProfsListInfo;
import com.elvelia.ddnext.model.Race;

public final class RaceInfo {

    private RaceInfo() {

    }

    public static View getInfo(LinearLayout parentLayout, LayoutInflater inflater, Race r) {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        View view = inflater.inflate(R.layout.race_info, parentLayout, false);

        LinearLayout llParentRace = view.findViewById(R.id.llParentRace);
        LinearLayout llAbilityModifiers = view.findViewById(R.id.llAbilityModifiers);

        // The ll containers are shown or hidden as whole rows, while the matching tv views below
        // receive only the values.
        LinearLayout llStr = view.findViewById(R.id.llStr);
        LinearLayout llDex = view.findViewById(R.id.llDex);
        LinearLayout llCon = view.findViewById(R.id.llCon);
        LinearLayout llInt = view.findViewById(R.id.llInt);
        LinearLayout llWis = view.findViewById(R.id.llWis);
        LinearLayout llCha = view.findViewById(R.id.llCha);
        LinearLayout llSpeed = view.findViewById(R.id.llSpeed);
        LinearLayout llCrawlingSpeed = view.findViewById(R.id.llCrawlingSpeed);
        LinearLayout llClimbingSpeed = view.findViewById(R.id.llClimbingSpeed);
        LinearLayout llSwimmingSpeed = view.findViewById(R.id.llSwimmingSpeed);
        LinearLayout llFlyingSpeed = view.findViewById(R.id.llFlyingSpeed);
        LinearLayout llBurrowSpeed = view.findViewById(R.id.llBurrowSpeed);

        TextView tvSpeed = view.findViewById(R.id.tvSpeed);
        TextView tvCrawlingSpeed = view.findViewById(R.id.tvCrawlingSpeed);
        TextView tvClimbingSpeed = view.findViewById(R.id.tvClimbingSpeed);
        TextView tvSwimmingSpeed = view.findViewById(R.id.tvSwimmingSpeed);
        TextView tvFlyingSpeed = view.findViewById(R.id.tvFlyingSpeed);
        TextView tvBurrowSpeed = view.findViewById(R.id.tvBurrowSpeed);

        TextView tvParentRace = view.findViewById(R.id.tvParentRace);
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvStr = view.findViewById(R.id.tvStr);
        TextView tvDex = view.findViewById(R.id.tvDex);
        TextView tvCon = view.findViewById(R.id.tvCon);
        TextView tvInt = view.findViewById(R.id.tvInt);
        TextView tvWis = view.findViewById(R.id.tvWis);
        TextView tvCha = view.findViewById(R.id.tvCha);

        //Parent race and speed
        Race parentRace = r.getParentRace();
        // A race with no parent hides the whole parent-race row, and its text is set to an empty
        // string rather than left unset.
        llParentRace.setVisibility(parentRace != null ? View.VISIBLE : View.GONE);
        tvParentRace.setText(parentRace != null ? parentRace.getName() : "");
        // Concatenating with "" turns the int into its decimal text. Passing a bare int to setText
        // would be read as a string resource id instead.
        tvSpeed.setText("" + r.getTotalSpeed());
        tvCrawlingSpeed.setText("" + r.getTotalCrawlingSpeed());
        tvClimbingSpeed.setText("" + r.getTotalClimbingSpeed());
        tvSwimmingSpeed.setText("" + r.getTotalSwimmingSpeed());
        tvFlyingSpeed.setText("" + r.getTotalFlyingSpeed());
        tvBurrowSpeed.setText("" + r.getTotalBurrowSpeed());

        // Each speed row hides on a zero total. For example, a race with walking speed 30 and no
        // other movement shows only the main speed row.
        llSpeed.setVisibility(r.getTotalSpeed() == 0 ? View.GONE : View.VISIBLE);
        llCrawlingSpeed.setVisibility(r.getTotalCrawlingSpeed() == 0 ? View.GONE : View.VISIBLE);
        llClimbingSpeed.setVisibility(r.getTotalClimbingSpeed() == 0 ? View.GONE : View.VISIBLE);
        llSwimmingSpeed.setVisibility(r.getTotalSwimmingSpeed() == 0 ? View.GONE : View.VISIBLE);
        llFlyingSpeed.setVisibility(r.getTotalFlyingSpeed() == 0 ? View.GONE : View.VISIBLE);
        llBurrowSpeed.setVisibility(r.getTotalBurrowSpeed() == 0 ? View.GONE : View.VISIBLE);

        //Size
        tvSize.setText(r.getSize());

        //Modifiers
        llAbilityModifiers.setVisibility((r.getTotalStr() != 0 || r.getTotalDex() != 0 || r.getTotalCon() != 0 || r.getTotalInt() != 0 || r.getTotalWis() != 0 || r.getTotalCha() != 0) ? View.VISIBLE : View.GONE);
        // Each modifier row hides on its own zero total. The enclosing modifiers section, set just
        // above, hides only when all six are zero. For example, totals of Dex 2 and Wis 1 show the
        // section with just those two rows.
        tvStr.setText("" + r.getTotalStr());
        llStr.setVisibility(r.getTotalStr() == 0 ? View.GONE : View.VISIBLE);
        tvDex.setText("" + r.getTotalDex());
        llDex.setVisibility(r.getTotalDex() == 0 ? View.GONE : View.VISIBLE);
        tvCon.setText("" + r.getTotalCon());
        llCon.setVisibility(r.getTotalCon() == 0 ? View.GONE : View.VISIBLE);
        tvInt.setText("" + r.getTotalInt());
        llInt.setVisibility(r.getTotalInt() == 0 ? View.GONE : View.VISIBLE);
        tvWis.setText("" + r.getTotalWis());
        llWis.setVisibility(r.getTotalWis() == 0 ? View.GONE : View.VISIBLE);
        tvCha.setText("" + r.getTotalCha());
        llCha.setVisibility(r.getTotalCha() == 0 ? View.GONE : View.VISIBLE);

        //Profs
        LinearLayout llProfs = view.findViewById(R.id.llProfs);

        // The proficiency list is appended into llProfs, with the seven lists in the order
        // ProfsListInfo.getInfo expects.
        llProfs.addView(ProfsListInfo.getInfo(llProfs, inflater, db, r.getArmorTypeProfs(),
                                                                     r.getArmorProfs(),
                                                                     r.getWeaponTypeProfs(),
                                                                     r.getWeaponProfs(),
                                                                     r.getSkillProfs(),
                                                                     r.getLanguageProfs(),
                                                                     r.getToolProfs()));

        // The panel is inflated with attachToRoot false, so the caller must add the returned view
        // to its parent.
        return view;
    }
}
