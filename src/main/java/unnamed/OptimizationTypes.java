/*
 * Holds optimization codes in the order Optimizer runs them; getTypes returns this shared array
 * itself.
 */
package unnamed;

public abstract class OptimizationTypes {
  
  public static final int[] TYPES = {
    5,
    1,
    2,
    3,
    4
  };
  
  public static int[] getTypes() {
    
    return TYPES;
  }
  
}
