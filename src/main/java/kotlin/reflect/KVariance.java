/*
 * Type-argument variance; entries is built once from values() for the EnumEntries view.
 */
package kotlin.reflect;

/**
 * Variance kinds; values() returns them in this declared order.
 */
public enum KVariance
{
  INVARIANT,
  
  IN,
  OUT;
  
  private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
