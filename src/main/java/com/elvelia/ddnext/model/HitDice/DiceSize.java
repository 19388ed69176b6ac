package com.elvelia.ddnext.model.HitDice;

/**
 * Die sizes by number of faces; ZERO is the size of a weapon with no damage dice (a net, a bare
 * unarmed entry). getHitDiceSize returns null for a face count with no constant.
 */
public enum DiceSize {
  ZERO(0),
  ONE(1),
  TWO(2),
  THREE(3),
  FOUR(4),
  SIX(6),
  EIGHT(8),
  TEN(10),
  TWELVE(12),
  TWENTY(20),
  ONE_HUNDRED(100);

  private int value;

  DiceSize(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static DiceSize getHitDiceSize(int value) {
    for (DiceSize size : values()) {
      if (size.value == value) {
        return size;
      }
    }
    return null;
  }
}
