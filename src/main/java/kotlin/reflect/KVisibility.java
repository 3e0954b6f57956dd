/*
 * Kotlin declaration visibility as reported by KCallable.getVisibility; entries wraps values()
 * once.
 */
package kotlin.reflect;

/**
 * Visibility levels; values() returns them in this declared order, PUBLIC first.
 */
public enum KVisibility
{
  PUBLIC,
  
  PROTECTED,
  
  INTERNAL,
  
  PRIVATE;
  
  private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
