/*
 * Counts remaining hit dice for a character and keeps the count between 0 and max when one is used
 * or regained. After each change it refreshes an optional use button, regain button and text view.
 * Widget updates happen only when all three widgets are set.
 */
package com.elvelia.ddnext.model.HitDice;

import android.widget.Button;
import android.widget.TextView;

public class HitDiceRemaining {
  /**
   * size is the die's face count and is shown after the "d" in the label. max and remaining are
   * counts of dice.
   */
  private int size, max, remaining;
  private Button use, regain;
  private TextView numDice;
  private boolean atMaxHealth;

  public HitDiceRemaining() {
    this.size = 4;
    this.max = 0;
    this.remaining = 0;
    this.use = null;
    this.regain = null;
    this.numDice = null;
    this.atMaxHealth = false;
  }

  public HitDiceRemaining(
      int size,
      int max,
      int remaining,
      Button use,
      Button regain,
      TextView numDice,
      boolean atMaxHealth) {
    this.size = size;
    this.max = max;
    this.remaining = remaining;
    this.use = use;
    this.regain = regain;
    this.numDice = numDice;
    this.atMaxHealth = atMaxHealth;
  }

  public void useHitDie() {
    // The count is lowered first and then held at 0, so using a die with none left keeps remaining
    // at 0.
    remaining--;
    if (remaining < 0) {
      remaining = 0;
    }

    updateStates();
  }

  public void regainHitDie() {
    // The count is raised and then held at max, so with max 3 and remaining 3 it stays 3.
    remaining++;
    if (remaining > max) {
      remaining = max;
    }

    updateStates();
  }

  private void updateStates() {
    // Check for null objects
    if (this.use != null && this.regain != null && this.numDice != null) {
      // Can only use a hit die if they have some to use
      // And NOT at maximum health
      use.setEnabled(remaining > 0 && !atMaxHealth);

      // Can only regain them if they don't have the max number
      regain.setEnabled(max > 0 && remaining < max);

      // Example: with 2 dice remaining and size 8, the label reads "2d8".
      numDice.setText(remaining + "d" + size);
    }
  }

  public void setAtMaxHealth(boolean atMaxHealth) {
    // Changing health can enable or disable the use button, so the widgets are refreshed at once.
    this.atMaxHealth = atMaxHealth;

    updateStates();
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public int getMax() {
    return max;
  }

  public void setMax(int max) {
    // This setter and the other plain setters do not call updateStates, so the widgets show old
    // values until the next use, regain or health change.
    this.max = max;
  }

  public int getRemaining() {
    return remaining;
  }

  public void setRemaining(int remaining) {
    this.remaining = remaining;
  }
}
