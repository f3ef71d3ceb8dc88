/*
 * A two-constant enum; `Ltr` has ordinal 0 and `Rtl` has ordinal 1.
 */
package unnamed;

/**
 * Direction in which layout runs: left to right or right to left.
 */
public enum LayoutDirection {
  /**
   * Left to right.
   */
  Ltr,
  /**
   * Right to left.
   */
  Rtl;

  LayoutDirection() {
  }
}
