/*
 * Shows a full-screen dialog for rolling six ability scores and deciding which ability each score
 * goes to. Pressing Roll creates six ScoreCalculation objects, sorts them by total from highest to
 * lowest, lists each one's dice, and writes the totals into the six AssignedScore rows in that
 * order. The up and down buttons on a row swap ability labels with the neighbouring row, so the
 * scores keep their places while the abilities move. Done looks up the score now labelled with
 * each ability and passes them to the ability-scores fragment in Str, Dex, Con, Int, Wis, Cha
 * order.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RollScoresPopup {
  private AlertDialog dialog;
  /**
   * Starting scores for the six rows before any roll; only read by initializeScores.
   */
  private List<Integer> values;
  private List<ScoreCalculation> calculations;
  /**
   * Only use4's checked state is read when rolling, so three dice are used whenever use4 is
   * unchecked.
   */
  private RadioButton use3, use4;
  /**
   * One entry per assignment row, in on-screen order; each entry's index matches its position
   * here, which moveUp and moveDown rely on.
   */
  private List<AssignedScore> assignedScores;
  private LinearLayout assignmentsLayout, calculationsLayout;
  private TextView calculationsHeader;
  private LayoutInflater inflater;
  /**
   * Caps each calculation's total at 20; it is read each time getTotal runs rather than stored in
   * the total.
   */
  private boolean restrictToTwenty;

  /**
   * One ability roll, with the dice sorted from highest to lowest so that the first three are the
   * ones counted.
   */
  private class ScoreCalculation {
    private List<Integer> rolls;
    private boolean use4;

    public ScoreCalculation(boolean use4) {
      this.rolls =  Util.randomRoll(1, 6, use4 ? 4 : 3);
      // Sorting descending puts the lowest die last, so with four dice getTotal leaves it out:
      // rolls 3, 6, 1, 5 become 6, 5, 3, 1 for a total of 6 + 5 + 3 = 14.
      Collections.sort(this.rolls, Collections.reverseOrder());
      this.use4 = use4;
    }

    public int getTotal() {
      int total = rolls.get(0) + rolls.get(1) + rolls.get(2);
      return restrictToTwenty && total > 20 ? 20 : total;
    }
    public int getRoll1() {
      return rolls.get(0);
    }
    public int getRoll2() {
      return rolls.get(1);
    }
    public int getRoll3() {
      return rolls.get(2);
    }
    public int getRoll4() {
      // With three dice there is no fourth roll, so 0 is returned for display.
      return rolls.size() > 3 ? rolls.get(3) : 0;
    }
    public boolean isUse4() {
      return use4;
    }
  }

  /**
   * Row in the assignment list: the score stays in its row, while the ability label can be swapped
   * with a neighbour.
   */
  private class AssignedScore
  {
    private int score, index;
    private String ability;
    private TextView scoreView, abilityView;

    public AssignedScore(int score, TextView scoreView, String ability, TextView abilityView, int index) {
      this.scoreView = scoreView;
      this.abilityView = abilityView;
      this.index = index;
      // The setters also write the text views, so the row shows its values as soon as it is built.
      setScore(score);
      setAbility(ability);
    }

    public void setScore(int score) {
      this.score = score;
      this.scoreView.setText("" + score);
    }
    public int getIndex() {
      return this.index;
    }
    public int getScore() {
      return this.score;
    }
    public String getAbility() {return this.ability;}
    public void setAbility(String ability) {
      this.ability = ability;
      this.abilityView.setText(ability);
    }
  };

  public RollScoresPopup(final LinearLayout parent, LayoutInflater inflater, boolean restrictToTwenty) {
    this.restrictToTwenty = restrictToTwenty;
    this.inflater = inflater;
    // Six placeholder scores of 8 fill the rows until the first roll.
    values = new ArrayList<>(Arrays.asList(8, 8, 8, 8, 8, 8));
    View v = inflater.inflate(R.layout.roll_scores_popup, parent, false);
    use3 = (RadioButton) v.findViewById(R.id.rb3d6);
    use4 = (RadioButton) v.findViewById(R.id.rb4d6);

    // Checking one dice option unchecks the other, so at most one is checked at a time.
    use3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          use4.setChecked(false);
        }
      }
    });

    use4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          use3.setChecked(false);
        }
      }
    });

    Button roll = (Button) v.findViewById(R.id.btnRoll);
    Util.enableHapticFeedback(roll);
    roll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rollScores();
      }
    });

    assignmentsLayout = (LinearLayout) v.findViewById(R.id.llRollAssignments);
    calculationsLayout = (LinearLayout) v.findViewById(R.id.llRollCalculations);
    calculationsHeader = (TextView) v.findViewById(R.id.tvScoreCalculations);
    initializeScores();

    Button done = (Button) v.findViewById(R.id.btnDone);
    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each lookup finds the row whose label matches the ability, so the score passed follows
        // any swaps the user made.
        AddEditCharacterAbilityScoresFragment.getCtx().updatePoints(
          getAssignedScore(getAbility(0)).getScore(),
          getAssignedScore(getAbility(1)).getScore(),
          getAssignedScore(getAbility(2)).getScore(),
          getAssignedScore(getAbility(3)).getScore(),
          getAssignedScore(getAbility(4)).getScore(),
          getAssignedScore(getAbility(5)).getScore()
        );

        dialog.dismiss();
      }
    });
    Button cancel = (Button) v.findViewById(R.id.btnCancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // The dialog is built and shown right away; show() reopens this same dialog later.
    dialog = new AlertDialog.Builder(AddEditCharacterActivity.getContext(), R.style.ddnext_dialog)
                            .setTitle("Roll Ability Scores")
                            .setView(v)
                            .create();
    dialog.show();
    Util.setPopupFullScreen(dialog);
  }

  /**
   * Updates the cap for later rolls; totals already on screen are not recomputed.
   */
  public void show(boolean restrictToTwenty) {
    this.restrictToTwenty = restrictToTwenty;
    dialog.show();
  }

  /**
   * Linear search over the rows; if no row carries the ability, the first row is returned.
   */
  private AssignedScore getAssignedScore(String ability)
  {
    for (int i = 0; i < assignedScores.size(); i++) {
      AssignedScore score = assignedScores.get(i);
      if (score.getAbility().equals(ability)) {
        return score;
      }
    }

    return assignedScores.get(0);
  }

  /**
   * Rebuilds the calculation list from scratch each time, so earlier rolls are discarded and the
   * totals go into the rows highest first, whatever abilities those rows currently carry.
   */
  private void rollScores() {
    boolean use4 = this.use4.isChecked();
    calculationsLayout.removeAllViews();
    calculationsHeader.setVisibility(View.VISIBLE);
    calculations = new ArrayList<>();
    for (int i = 0; i < 6; i++) {
      calculations.add(new ScoreCalculation(use4));
    }
    sortList(calculations);

    for (int i = 0; i < calculations.size(); i++) {
      ScoreCalculation calc = calculations.get(i);
      addScoreCalculationRow(calc);
      if (i < 6) {
        assignedScores.get(i).setScore(calc.getTotal());
      }
    }
  }

  private void initializeScores() {
    assignmentsLayout.removeAllViews();
    assignedScores = new ArrayList<>();

    for (int i = 0; i < values.size(); i++) {
      // The last row is flagged so that its down button is disabled.
      assignedScores.add(addScoreRow(values.get(i), getAbility(i), i, i == values.size() - 1));
    }
  }

  private AssignedScore addScoreRow(int score, String ability, int index, boolean done) {
    View v = inflater.inflate(R.layout.roll_scores_single_value, assignmentsLayout, false);
    TextView value = (TextView) v.findViewById(R.id.tvScore);
    TextView abilityView = (TextView) v.findViewById(R.id.tvAbility);
    Button up = (Button) v.findViewById(R.id.btnUp);
    Button down = (Button) v.findViewById(R.id.btnDown);

    abilityView.setText(ability);
    // The first row cannot move up and the last cannot move down; moveUp and moveDown also check
    // these bounds.
    up.setEnabled(index > 0);
    down.setEnabled(!done);

    final AssignedScore assignedScore = new AssignedScore(score, value, ability, abilityView, index);
    up.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moveUp(assignedScore);
      }
    });
    down.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moveDown(assignedScore);
      }
    });

    assignmentsLayout.addView(v);

    return assignedScore;
  }

  /**
   * Swaps only the ability labels with the row above; scores and row indexes stay fixed.
   */
  private void moveUp(AssignedScore score) {
    int index = score.getIndex();
    if (index > 0) {
      AssignedScore other = assignedScores.get(index - 1);
      String otherAbility = other.getAbility();
      other.setAbility(score.getAbility());
      score.setAbility(otherAbility);
    }
  }

  private void moveDown(AssignedScore score) {
    int index = score.getIndex();
    if (index < assignedScores.size() - 1) {
      AssignedScore other = assignedScores.get(index + 1);
      String otherAbility = other.getAbility();
      other.setAbility(score.getAbility());
      score.setAbility(otherAbility);
    }
  }

  private void addScoreCalculationRow(ScoreCalculation score) {
    View v = inflater.inflate(R.layout.roll_scores_single_row_calculation, calculationsLayout, false);
    TextView roll1 = (TextView) v.findViewById(R.id.tvRoll1);
    TextView roll2 = (TextView) v.findViewById(R.id.tvRoll2);
    TextView roll3 = (TextView) v.findViewById(R.id.tvRoll3);
    TextView roll4 = (TextView) v.findViewById(R.id.tvRoll4);
    TextView total = (TextView) v.findViewById(R.id.tvTotal);
    LinearLayout llRoll4 = (LinearLayout) v.findViewById(R.id.llRoll4);

    // The fourth die column is shown only for four-dice rolls, and it is struck through because
    // getTotal leaves that die out.
    llRoll4.setVisibility(score.isUse4() ? View.VISIBLE : View.GONE);

    roll4.setPaintFlags(roll4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    roll1.setText("" + score.getRoll1());
    roll2.setText("" + score.getRoll2());
    roll3.setText("" + score.getRoll3());
    roll4.setText("" + score.getRoll4());
    total.setText("" + score.getTotal());

    calculationsLayout.addView(v);
  }

  private void sortList(List<ScoreCalculation> list) {
    Collections.sort(list, new Comparator<ScoreCalculation>() {
      @Override
      public int compare(ScoreCalculation lhs, ScoreCalculation rhs) {
        // Higher totals sort first, giving descending order.
        return rhs.getTotal() - lhs.getTotal();
      }
    });
  }

  /**
   * Maps row position to ability abbreviation; anything outside 0 to 5 falls back to Str.
   */
  private String getAbility(int i) {
    switch (i) {
      case 0: return "Str";
      case 1: return "Dex";
      case 2: return "Con";
      case 3: return "Int";
      case 4: return "Wis";
      case 5: return "Cha";

      default: return "Str";
    }
  }
}
