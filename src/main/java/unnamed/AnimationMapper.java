/*
 * Registers, for the animation part of the mapping, which tree class is handled by which mapper
 * class. initializeClassLists appends these pairs to two parallel vectors, so index i of
 * treeClasses and index i of mpClasses always describe one pair. Each pair is looked up by class
 * name in its own try block, so a class that cannot be loaded drops only that pair and the later
 * ones are still added. All logging, including the final dump of the lists, runs only when the
 * static debug flag is true.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class AnimationMapper extends NodeMapper {
  
  /**
   * Static and false by default, so load failures are silent unless this flag is changed.
   */
  private static boolean debug = false;
  
  /**
   * Passes all four arguments unchanged to NodeMapper.
   */
  public AnimationMapper(XmtoToXmtaConverter context, 
                                Hashtable attributeTranslator, 
                                Hashtable attributeGenerator, 
                                XmtoNode parent)
  {
    super(context, attributeTranslator, attributeGenerator, parent);
  }
  
  /**
   * Appends to the vectors it is given and never clears them, so entries already present stay
   * ahead of these. Order in the lists is the lookup order.
   */
  public void initializeClassLists(Vector treeClasses, Vector mpClasses) {
   
    Class treeClass = null;
    Class mpClass = null;
    
    // Create tree class
    // Create mapper class
    
    // AnimateMotion (first, since its node is also an AnimationNode and the first matching pair is used)
    
    try
    {
      // Class.forName throws when a name cannot be loaded, so control jumps to the catch and
      // neither vector grows.
      treeClass = Class.forName("unnamed.AnimateMotionNode");
      mpClass = Class.forName("unnamed.AnimateMotionElement");
      if ((treeClass != null) && (mpClass != null))
      {
        // Both vectors grow in the same step and only after both lookups succeed, which keeps
        // their indexes aligned.
        treeClasses.add(treeClass);
        mpClasses.add(mpClass);
      }
    }
    catch (Exception e)
    {
      if (debug)
      {
        log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for animateMotion exception=" + e);
      }
    }
    
    // Animate
    
    try
    {
      treeClass = Class.forName("unnamed.AnimationNode");
      mpClass = Class.forName("unnamed.AnimateAttributeElement");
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
        log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for animate exception=" + e);
      }
    }
    
    // AnimateColor
    
    try
    {
      treeClass = Class.forName("unnamed.AnimationNode");
      mpClass = Class.forName("unnamed.AnimateAttributeElement");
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
        log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for animateColor exception=" + e);
      }
    }
    
    // Set
    
    try
    {
      treeClass = Class.forName("unnamed.AnimateElement2");
      mpClass = Class.forName("unnamed.AnimationSetConverter");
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
        log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for set exception=" + e);
      }
    }
    
    // Reads both vectors at the same index, so it relies on their lengths being equal, and it also
    // lists any entries the caller added before this call.
    if (debug)
    {
      for (int i = 0; i < treeClasses.size(); i++)
      {
        treeClass = (Class) treeClasses.get(i);
        mpClass   = (Class) mpClasses.get(i);
        
        log(1, 0, "AnimationMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" +
                                                                                                " mpClass[" + i + "]=" + mpClass);        
      }
    }
  }
  
}
