/*
 * A property read with no receiver: get returns its current value.
 */
package kotlin.reflect;

import kotlin.jvm.functions.Function0;

/**
 * Also a Function0, so it can be passed wherever a no-argument function is expected.
 */
public abstract interface KProperty0
  extends KProperty, Function0
{
  public abstract Object get();
}
