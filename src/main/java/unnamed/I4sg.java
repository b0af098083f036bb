/*
 * Runs as an XmlOptimizer pass that strips DEF attributes nobody refers to. After the superclass
 * initializes, the whole element tree under getRoot() is walked once to gather two kinds of names.
 * The first kind is DEF names, kept apart as ROUTE definitions and other definitions. The second
 * is the names that are referenced: USE, atNode, fromNode and toNode refer to nodes, and atRoute
 * refers to routes. Each kind of definition is then checked only against its own kind of
 * reference. Any definition whose name is never referenced loses its DEF attribute, while the
 * element itself stays in the document.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I4sg extends XmlOptimizer {
  
  /**
   * Returns the superclass result. When that is false, the document is left untouched.
   */
  public boolean initialize(TreeParent context, Document document, int[] types) {
    
    // Initialize superclass
    
    boolean result = true;
    result = super.initialize(context, document, types);
    if (!result)
    {
      // Unsuccessful initialization
      
      return result;
    }
    
    // Remove unused definitions
    
    removeUnusedDefinitions();
    
    return result;
  }
  
  public int getLevel() {
    
    return 1;
  }
  
  /**
   * Node and route names form separate namespaces here. A ROUTE with DEF="A" is not kept by
   * USE="A", because USE only feeds usedNames.
   */
  private void removeUnusedDefinitions() {
    
      Hashtable usedNames = new Hashtable(89);
      Hashtable defNodes = new Hashtable(89);
      Hashtable usedRoutes = new Hashtable(89);
      Hashtable defRoutes = new Hashtable(89);
      collectReferences(getRoot(), usedNames, defNodes, usedRoutes, defRoutes);
      removeUnreferenced(usedNames, defNodes);
      removeUnreferenced(usedRoutes, defRoutes);
  }
  
  /**
   * Only the DEF attribute is removed. Any exception from removeAttribute is swallowed, so that
   * definition simply keeps its DEF. The definitions table itself is not changed, so the
   * enumeration stays valid.
   */
  private void removeUnreferenced (Hashtable referenced, Hashtable definitions)
  {
      // Clear out any definitions that are not referenced
  
      Enumeration keys = definitions.keys();
      while (keys.hasMoreElements()) {
          String name = (String) keys.nextElement();
  
          if (referenced.get(name) == null) {
  
              // This definition is not referenced, so clear it to reduce
              // size by removing DEF statement
  
              Element element = (Element) definitions.get(name);
              try {
                  element.removeAttribute("DEF");
              } catch (Exception e) {
              }
          }
      }
  }  
  
  /**
   * Pre-order walk: an element's own attributes are recorded before its children are visited, and
   * recursion depth equals tree depth.
   */
  public void collectReferences (
      Element element, 
      Hashtable usedNames, 
      Hashtable defNodes, 
      Hashtable usedRoutes, 
      Hashtable defRoutes) {
  
      NamedNodeMap attrs = element.getAttributes();
      if (attrs != null) {
  
          // Process current element
  
          Node defNode = attrs.getNamedItem("DEF");
          if (defNode != null) {
              String str = defNode.getNodeValue();
  
              if (element.getNodeName().equals("ROUTE")) {
                  // A repeated DEF name overwrites the earlier entry, so only the last element
                  // with that name can have its DEF removed.
                  defRoutes.put(str, element);
              } else {
                  defNodes.put(str, element);
              }
              
          }
  
          Node useNode = attrs.getNamedItem("USE");
          if (useNode != null) {
              String str = useNode.getNodeValue();
  
              if (usedNames.get(str) == null) {
                  // The stored value is a placeholder; lookups only test whether the key is
                  // present.
                  usedNames.put(str, new Object());
              }
          }
  
          Node atNode = attrs.getNamedItem("atNode");
          if (atNode != null) {
              String str = atNode.getNodeValue();
  
              if (usedNames.get(str) == null) {
                  usedNames.put(str, new Object());
              }
          }
          
          Node fromNode = attrs.getNamedItem("fromNode");
          if (fromNode != null) {
              String str = fromNode.getNodeValue();
  
              if (usedNames.get(str) == null) {
                  usedNames.put(str, new Object());
              }
          }
          
          Node toNode = attrs.getNamedItem("toNode");
          if (toNode != null) {
              String str = toNode.getNodeValue();
  
              if (usedNames.get(str) == null) {
                  usedNames.put(str, new Object());
              }
          }
          
          Node atRoute = attrs.getNamedItem("atRoute");
          if (atRoute != null) {
              String str = atRoute.getNodeValue();
  
              if (usedRoutes.get(str) == null) {
                  usedRoutes.put(str, new Object());
              }
          }
                  
      }
        
      // Process the list of child elements recursively
      
      NodeList list = element.getChildNodes();
      if (list != null) {
          int count = list.getLength();
          for (int i = 0; i < count; i++) {
              Node node = list.item(i);
              // Text, comment and other non-element children are skipped.
              if (node instanceof Element) {
                  Element child = (Element) node;
                  collectReferences(child, usedNames, defNodes, usedRoutes, defRoutes);
              }
          }
      }
  
  }  
}
