package n7;

/**
 * Variance kinds; values() returns them in this declared order.
 */
public enum i_2
{
  INVARIANT,
  
  IN,
  OUT;
  
  private static final d7.a_2 entries = d7.b_2.a(values());
}
