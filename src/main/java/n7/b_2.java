package n7;

import java.util.List;
import java.util.Map;

/**
 * Callable member: call and callBy invoke it; the rest describe its parameters, return type, type
 * parameters, modifiers and visibility.
 */
public interface b_2 extends a_2 {
  List getParameters();
  
  h_2 getReturnType();
  
  List getTypeParameters();
  
  Object callBy(Map paramMap);
  
  Object call(Object... paramVarArgs);
  
  boolean isOpen();
  
  boolean isAbstract();
  
  boolean isFinal();
  
  j_2 getVisibility();
}
