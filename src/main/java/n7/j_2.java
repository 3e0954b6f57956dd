package n7;

/**
 * Visibility levels; values() returns them in this declared order, PUBLIC first.
 */
public enum j_2
{
  PUBLIC,
  
  PROTECTED,
  
  INTERNAL,
  
  PRIVATE;
  
  private static final d7.a_2 entries = d7.b_2.a(values());
}
