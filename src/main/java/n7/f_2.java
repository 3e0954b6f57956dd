package n7;

import kotlin.jvm.functions.Function0;

/**
 * Also a Function0, so it can be passed wherever a no-argument function is expected.
 */
public abstract interface f_2
  extends g_2, Function0
{
  public abstract Object get();
}
