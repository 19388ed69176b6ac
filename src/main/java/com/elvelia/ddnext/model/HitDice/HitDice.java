/*
 * Pairs a number of hit dice with their die size. The no-arg constructor gives zero dice of size
 * FOUR.
 */
package com.elvelia.ddnext.model.HitDice;

public class HitDice {
  private int numDice;
  private DiceSize dieSize;

  public HitDice() {
    this.numDice = 0;
    this.dieSize = DiceSize.FOUR;
  }

  public HitDice(int numDice, DiceSize dieSize) {
    this.numDice = numDice;
    this.dieSize = dieSize;
  }

  public int getNumDice() {
    return numDice;
  }

  public void setNumDice(int numDice) {
    this.numDice = numDice;
  }

  public DiceSize getDieSize() {
    return dieSize;
  }

  public void setDieSize(DiceSize dieSize) {
    this.dieSize = dieSize;
  }
}
