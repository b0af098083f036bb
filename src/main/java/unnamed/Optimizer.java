/*
 * Runs a sequence of XML optimization passes over a DOM document. Each code in types is mapped to
 * an optimizer class name, instantiated by reflection and initialized, and for these passes
 * initialization is where the work happens. Every pass receives the same context, the same
 * document and the full types array. Failures are caught one code at a time, so a missing class or
 * a failing pass skips only that step. The context is kept in a field so that log can dispatch
 * LogMessage events through it.
 */
package unnamed;

import org.w3c.dom.Document;

public class Optimizer {
  
  private static boolean debug = false;
  
  /**
   * Set only by runOptimizations, so calling log earlier dereferences null.
   */
  private XmtoToXmtaConverter context = null;
  
  public void runOptimizations(XmtoToXmtaConverter context, Document document, int[] types) {
    
    // Assign primary context
    
    this.context = context;
    
    // Process types in order
    
    for (int i = 0; i < types.length; i++)
    {      
      Class typeClass = null;
      
      // Attempt to gain reflection access to optimizer class
      
      try
      {
        // A code outside 1–5 matches no case and leaves typeClass null, so it is skipped silently.
        switch (types[i])
        {
          case 1: typeClass = Class.forName("unnamed.I4sg"); break;
          case 2: typeClass = Class.forName("unnamed.DefaultAttributeRemover"); break;
          case 3: typeClass = Class.forName("unnamed.EmptyElementRemover"); break;
          case 4: typeClass = Class.forName("unnamed.NestingCollapser"); break;
          case 5: typeClass = Class.forName("unnamed.SFNodeFieldFolder"); break;
        }
      }
      catch (Exception e)
      {
        if (debug)
        {
          log(1, 0, "Optimizer.doOptimizations() - unable to locate class for optimization=" + types[i] + " exception=" + e);
        }
      }
      
      if (typeClass != null)
      {
        try
        {
          // The measured time covers both construction and the full pass.
          long startTime = System.currentTimeMillis();
          // newInstance needs an accessible no-argument constructor. The boolean that initialize
          // returns is ignored.
          XmlOptimizer optimizer = (XmlOptimizer) typeClass.newInstance();
          optimizer.initialize(context, document, types);
          long endTime = System.currentTimeMillis();
          
          if (debug)
          {
            log(1, 0, "Optimizer.doOptimizations() - optimization type=" + types[i] + " elapsed time=" + TextUtil.formatElapsed(endTime, startTime));            
          }
        }
        catch (Exception e)
        {
          if (debug)
          {
            log(1, 0, "Optimizer.doOptimizations() - unable to run optimization=" + types[i] + " exception=" + e);            
          }
        }
      }
    }
  }
  
  public void log(int severity, int messageType, String text) {
    
    // Log message to log listener
    
    context.dispatchEvent(new LogMessage(context, severity, messageType, text));
    
  }
  
}
