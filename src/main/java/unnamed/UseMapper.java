/*
 * Registers one tree-class/mapper-class pair for use handling in the parallel vectors built by
 * initializeClassLists. As in the other mappers, a class that fails to load drops the pair, and
 * logging runs only when debug is true.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class UseMapper extends NodeMapper {
  
  private static boolean debug = false;
  
  public UseMapper(XmtoToXmtaConverter context, 
                                Hashtable attributeTranslator, 
                                Hashtable attributeGenerator, 
                                XmtoNode parent)
  {
    super(context, attributeTranslator, attributeGenerator, parent);
  }
  
  /**
   * Appends after any existing entries, without clearing the vectors first.
   */
  public void initializeClassLists(Vector treeClasses, Vector mpClasses) {
   
    Class treeClass = null;
    Class mpClass = null;
    
    // Create tree class
    // Create mapper class
    
    // Use
    
    try
    {
      // A failed lookup adds nothing to either vector, so the vectors stay aligned.
      treeClass = Class.forName("unnamed.UseElement");
      mpClass = Class.forName("unnamed.UseMediaGroupElement");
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
        log(1, 0, "UseMapper.initializeClassLists() - Unable to create classes for use exception=" + e);
      }
    }
    
    if (debug)
    {
      for (int i = 0; i < treeClasses.size(); i++)
      {
        treeClass = (Class) treeClasses.get(i);
        mpClass   = (Class) mpClasses.get(i);
        
        log(1, 0, "UseMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" +
                                                                                                " mpClass[" + i + "]=" + mpClass);        
      }
    }
  }
  
}
