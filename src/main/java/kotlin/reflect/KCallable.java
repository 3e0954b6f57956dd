/*
 * Kotlin reflection contract for callables, using raw List and Map: call takes arguments by
 * position, callBy by a map keyed by parameter.
 */
package kotlin.reflect;

import java.util.List;
import java.util.Map;

/**
 * Callable member: call and callBy invoke it; the rest describe its parameters, return type, type
 * parameters, modifiers and visibility.
 */
public interface KCallable extends KAnnotatedElement {
  List getParameters();
  
  KType getReturnType();
  
  List getTypeParameters();
  
  Object callBy(Map paramMap);
  
  Object call(Object... paramVarArgs);
  
  boolean isOpen();
  
  boolean isAbstract();
  
  boolean isFinal();
  
  KVisibility getVisibility();
}
