/*
 * Registers the time-container part of the mapping as tree-class/mapper-class pairs in the two
 * parallel vectors filled by initializeClassLists. Three tree classes are each paired with the
 * same mapper class, TimeContainerMapper2. Every pair is looked up in its own try block, so one
 * that fails to load is skipped without affecting the others. Unlike the sibling mappers, the
 * constructor also switches preorder off after the superclass is built.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TimeContainerMapper extends NodeMapper {
  
  /**
   * Gates all logging in this class; it is false by default.
   */
  private static boolean debug = false;
  
  public TimeContainerMapper(XmtoToXmtaConverter context, 
                             Hashtable attributeTranslator, 
                             Hashtable attributeGenerator, 
                             XmtoNode parent)
  {
    super(context, attributeTranslator, attributeGenerator, parent);
    
    // Runs after super(), so it overrides whatever preorder value the NodeMapper constructor left.
    this.setPreorder(false);
  }
  
  /**
   * Appends without clearing, in lookup order, adding both classes of a pair together so the
   * indexes stay aligned.
   */
  public void initializeClassLists(Vector treeClasses, Vector mpClasses) {
   
    Class treeClass = null;
    Class mpClass = null;
    
    // Create tree class
    // Create mapper class
    
    // Rectangle
    
    try
    {
      // If either name fails to load, neither class of this pair is added.
      treeClass = Class.forName("unnamed.ParContainer");
      mpClass = Class.forName("unnamed.TimeContainerMapper2");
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
        log(1, 0, "TimeContainerMapper.initializeClassLists() - Unable to create classes for rectangle exception=" + e);
      }
    }
    
    // Circle
    
    try
    {
      // Reuses the same mapper class, so two indexes of mpClasses hold the same Class object.
      treeClass = Class.forName("unnamed.RegionContainer");
      mpClass = Class.forName("unnamed.TimeContainerMapper2");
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
        log(1, 0, "TimeContainerMapper.initializeClassLists() - Unable to create classes for circle exception=" + e);
      }
    }
    
    // String
    
    try
    {
      treeClass = Class.forName("unnamed.IdResolvingElement");
      mpClass = Class.forName("unnamed.TimeContainerMapper2");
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
        log(1, 0, "TimeContainerMapper.initializeClassLists() - Unable to create classes for string exception=" + e);
      }
    }
    
    // Dumps every pair currently in the vectors at matching indexes.
    if (debug)
    {
      for (int i = 0; i < treeClasses.size(); i++)
      {
        treeClass = (Class) treeClasses.get(i);
        mpClass   = (Class) mpClasses.get(i);
        
        log(1, 0, "TimeContainerMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" +
                                                                                                " mpClass[" + i + "]=" + mpClass);        
      }
    }
  }
}
