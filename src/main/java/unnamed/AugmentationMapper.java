/*
 * Registers a single tree-class/mapper-class pair for backdrop handling in the two parallel
 * vectors that initializeClassLists fills. The pattern matches the other NodeMapper subclasses:
 * the pair is added only when both names load, and logging happens only when debug is set.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class AugmentationMapper extends NodeMapper {
  
  private static boolean debug = false;
  
  public AugmentationMapper(XmtoToXmtaConverter context, 
                            Hashtable attributeTranslator, 
                            Hashtable attributeGenerator, 
                            XmtoNode parent)
  {
    super(context, attributeTranslator, attributeGenerator, parent);
  }
  
  /**
   * Appends without clearing, so the pair lands after any entries the caller already holds.
   */
  public void initializeClassLists(Vector treeClasses, Vector mpClasses) {
   
    Class treeClass = null;
    Class mpClass = null;
    
    // Create tree class
    // Create mapper class
    
    // Backdrop
    
    try
    {
      // A failed lookup skips the pair entirely and keeps both vectors the same length.
      treeClass = Class.forName("unnamed.BackdropElement");
      mpClass = Class.forName("unnamed.BackdropMapper");
      if ((treeClass != null) && (mpClass != null))
      {
        treeClasses.add(treeClass);
        mpClasses.add(mpClass);
      }
    }
    catch (Exception e)
    {
      if (debug)
      {
        log(1, 0, "AugmentationMapper.initializeClassLists() - Unable to create class for backdrop exception=" + e);
      }
    }
    
    // Lists every pair in the vectors, not just the one added here.
    if (debug)
    {
      for (int i = 0; i < treeClasses.size(); i++)
      {
        treeClass = (Class) treeClasses.get(i);
        mpClass   = (Class) mpClasses.get(i);
        
        log(1, 0, "AugmentationMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" +
                                                                                                " mpClass[" + i + "]=" + mpClass);        
      }
    }
  }
  
}
