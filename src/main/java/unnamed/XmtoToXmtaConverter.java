/*
 * Turns a parsed XMT-O document into content inside a parsed XMT-A document through one public
 * entry point, convert, which checks both documents and their root names and clears the per-run
 * tables. It then builds a tree of XmtoNode objects, one per recognised element, using a static
 * table from element name to node class that initializeClassLists fills once. performPasses walks
 * that tree in a fixed order: a syntax check, four mappers, a context reset, the timing model, the
 * transition mapper, nine more mappers, insertion and finishing walks, and an optimizer over the
 * XMT-A document. The three shared hashtables, the root node and the target document are handed to
 * every node and mapper, and every message travels through dispatchEvent.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts an XMT-O DOM into an XMT-A DOM. It builds a tree of XmtoNode nodes from the source,
 * runs a fixed sequence of passes over it, and writes the result into the target document.
 * Progress and problems go out as LogMessage events to ConversionListener2 listeners, and convert
 * also throws on unusable input.
 */
public class XmtoToXmtaConverter implements TreeParent {
  /**
   * Static, so one setting covers every instance; it gates every level 1 message and the timing
   * figures and stack traces that go with them.
   */
  private static boolean debugEnabled;
  
  /**
   * Set by convert before the tree is built, because createElement hands this document to each
   * node's init.
   */
  private Document xmtaDocument;
  /**
   * The source document whose root element buildTree turns into the root node.
   */
  private Document xmtoDocument;
  /**
   * Root of the node tree, assigned by buildTree and read by every pass in performPasses.
   */
  private SceneDescriptionXml root;
  
  /**
   * The tree node Class for each XMT-O element, indexed by element name.
   */
  private static Hashtable elementClasses = new Hashtable(89);
  
  /**
   * Static guard so the class table is filled only once per loaded class, whatever the number of
   * instances.
   */
  private static boolean initialized = false;
  
  /**
   * Given to every node's init and to each mapper, and cleared at the start of each convert so
   * nothing carries over between runs.
   */
  private Hashtable sharedTable = new Hashtable(89);
  /**
   * Given only to node init, not to the mappers, and cleared by convert like the other tables.
   */
  private Hashtable sharedMap = new Hashtable(89);
  /**
   * Given to node init and to each mapper alongside sharedTable, and cleared at the start of each
   * convert.
   */
  private Hashtable nameTable = new Hashtable(89);
  
  /**
   * Stays null until performPasses builds it after the first four mappers, so getTimeScheduler
   * returns null before that point in a first run.
   */
  private TimingModel timeScheduler;
  /**
   * Built right after the timing model and before the second group of mappers, which can reach it
   * through getTransitionMapper.
   */
  private TransitionMapper transitionMapper;
  
  /**
   * Holds (class, listener) pairs; addListener and dispatchEvent both key them by the cached
   * listenerClass.
   */
  private EventListenerList listeners;
  
  /** The resources for our user messages. */
  private static ResourceBundle messages =
      ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes",
          Locale.getDefault());

  /**
   * Starts null and stays so unless setTitle is called, so getTitle can return null.
   */
  private String title;
  /**
   * Starts as an empty string, and setDescription ignores null, so getDescription never returns
   * null.
   */
  private String description;
  private boolean enabled;
  private int outputMode;
  private int targetVersion;
  private int flags;
  /**
   * Counts completed steps. A full run ends at 19: one after the tree is built, one after the
   * syntax check, four for the first mappers, one each for the timing model and transition mapper,
   * nine for the later mappers, one after insertion and one after the optimizer.
   */
  private int passCount;
  /**
   * Checked after tree building and after each pass; when true, the run stops early and returns
   * without an exception.
   */
  private boolean aborted;
  /**
   * Bound to this converter at the start of convert and reset between the two groups of mappers.
   */
  private ConvertContext context;
  private AttributeTarget settings;
  /**
   * Lazily loaded by addListener or dispatchEvent, whichever runs first; both compare listener
   * entries against this same Class object.
   */
  public static Class listenerClass;

  /**
   * Sets the defaults, including targetVersion 1, a fresh listener list, context and settings, and
   * fills the static class table if no earlier instance did.
   */
  public XmtoToXmtaConverter() {
    this.title = null;
    this.description = "";
    this.timeScheduler = null;
    this.transitionMapper = null;
    this.enabled = true;
    this.outputMode = 1;
    this.targetVersion = 1;
    this.listeners = new EventListenerList();
    this.flags = 17;
    this.passCount = 0;
    this.aborted = false;
    this.context = new ConvertContext();
    this.settings = new AttributeTarget();
    // The new listener list is still empty here, so any debug messages dispatched while the table
    // loads reach no listener.
    if (!initialized) initializeClassLists();
  }

  /**
   * Add a listener to the listener list.
   * 
   * @param listener the listener to be added
   */
  public void addListener(ConversionListener2 listener) {
    // The conditional loads the listener Class on first use and stores it in the static field, so
    // every later call reuses the same Class object that dispatchEvent compares against.
    listeners.add(
        listenerClass != null ? listenerClass : (listenerClass = classForName("unnamed.ConversionListener2")),
            listener);
  }
  
  /**
   * Returns the Class with the specified name.
   *
   * @param className the name of the class
   */
  public static Class classForName(String className) {
    // Class.forName resolves the name through the caller's class loader.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Rethrowing as an Error lets callers skip a throws clause, and the error passes through any
      // catch (Exception) block above it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Convert the XMT-O in the specified source DOM to XMT-A in the
   * specified target DOM.
   * 
   * @param xmtoDoc the source XMT-O DOM
   * @param xmtaDoc the target XMT-A DOM
   * @throws Exception if a document is missing or has an unexpected root element
   */
  public void convert(Document xmtoDoc, Document xmtaDoc) throws Exception {
    // Binding comes first, so a context set with setContext before this call is the one used for
    // the whole run.
    this.context.bind(this);
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.convert() - entered"));
    // Resetting the counter, flag, tables and IdManager counters lets one instance convert several
    // documents in turn without entries from an earlier run.
    this.passCount = 0;
    this.aborted = false;
    this.sharedTable.clear();
    this.sharedMap.clear();
    this.nameTable.clear();
    IdManager.resetCounters();
    // A document counts as missing if it is null or has no root element; this check must come
    // before getNodeName is called on either root.
    if (xmtoDoc == null
        || xmtaDoc == null
        || xmtoDoc.getDocumentElement() == null
        || xmtaDoc.getDocumentElement() == null) {
      // The message under key a gets one argument naming the side at fault: with a good XMT-O
      // document and a null XMT-A document the argument is "XMT-A", and if both are bad only
      // "XMT-O" is named.
      MessageFormat form = new MessageFormat(messages.getString("a"));
      String prefix = null;
      if (xmtoDoc != null && xmtoDoc.getDocumentElement() != null) {
        prefix = "XMT-A";
      } else {
        prefix = "XMT-O";
      }
      String failureMessage = form.format(new Object[] { prefix });
      // Level 4 reaches listeners as an error before the exception is thrown, so they see the
      // failure even if the caller catches the exception.
      dispatchEvent(new LogMessage(this, 4, 0,
          failureMessage));
      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.convert() - exiting failure=" + failureMessage));
      throw new Exception(failureMessage);
    }
    this.xmtaDocument = xmtaDoc;
    this.xmtoDocument = xmtoDoc;
    // The name is compared exactly as getNodeName returns it, so a different case or a namespace
    // prefix fails this test.
    String xmtoRootName = this.xmtoDocument.getDocumentElement().getNodeName();
    if (xmtoRootName == null || !xmtoRootName.equals("XMT-O")) {
      // Key b takes two arguments, the expected root name and the one found, with an empty string
      // standing in when the found name is null.
      MessageFormat form = new MessageFormat(messages.getString("b"));
      String text = form.format(new Object[] {
        "XMT-O", xmtoRootName == null ? "" : xmtoRootName });
      dispatchEvent(new LogMessage(this, 4, 0, text));
      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.convert() - exiting failure="
              + text));
      throw new Exception(text);
    }

    // The target document must already have an XMT-A root element; the converter writes into it
    // and never creates it.
    String xmtaRootName = this.xmtaDocument.getDocumentElement().getNodeName();
    if (xmtaRootName == null || !xmtaRootName.equals("XMT-A")) {
      MessageFormat form = new MessageFormat(messages.getString("b"));
      String text = form.format(new Object[] {
        "XMT-A", xmtaRootName == null ? "" : xmtaRootName });
      dispatchEvent(new LogMessage(this, 4, 0, text));
      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.convert() - exiting failure="
              + text));
      throw new Exception(text);
    }

    long msStart = System.currentTimeMillis();
    // Throws if the root node cannot be built, so passes run only on a tree whose root is a
    // SceneDescriptionXml.
    buildTree();
    long msEnd = System.currentTimeMillis();
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.convert() - time to generate Convert Tree took="
            + TextUtil.formatElapsed(msEnd, msStart)));
    // Stopping here returns normally, with no passes run and nothing written to the target
    // document.
    if (this.aborted) {
      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.convert() - exiting"));
      return;
    }
    // The counter reads 1 after the tree is built, before any pass runs.
    this.passCount++;
    performPasses();
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.convert() - exiting"));
  }

  /**
   * Create a tree node for the specified element and, recursively,
   * for its child elements.
   * 
   * @param element the corresponding Element in the DOM
   * @return the new XmtoNode, or null if it could not be created
   * @see XmtoNode
   */
  public XmtoNode createElement(Element element) {
    // The lookup key is the raw node name, matched exactly against the keys that
    // initializeClassLists stores.
    String elementName = element.getNodeName();
    
    // Find the XmtoNode subclass for the specified element name.
    Class treeClass = (Class)elementClasses.get(elementName);
    // An unknown name is reported at level 2, which dispatchEvent sends as a warning. Returning
    // null drops this element and its whole subtree, because children are reached only through a
    // created node.
    if (treeClass == null) {
      String msg = new MessageFormat(messages.getString("d")).format(
              new Object[] { elementName });
      dispatchEvent(new LogMessage(this, 2, 0, msg));
      return null;
    }
    
    // Try to create and initialize a new instance of the class.
    Object treeObject = null;
    XmtoNode elementNode;
    try {
      // newInstance needs an accessible no-argument constructor. A failure here, a class that is
      // not an XmtoNode, and an exception thrown by init all end in the catch below and return
      // null.
      treeObject = treeClass.newInstance();
      if (treeObject == null) {
        String msg = new MessageFormat(messages.getString("d")).format(
          new Object[] { elementName });
        dispatchEvent(new LogMessage(this, 2, 0, msg));
        return null;
      }
      elementNode = (XmtoNode)treeObject;
      // Each node receives the source element, the three per-run tables, the XMT-A document and
      // this converter as its TreeParent.
      elementNode.init(element,
          this.sharedTable,
          this.sharedMap,
          this.nameTable,
          this.xmtaDocument,
          this);
    } catch (Exception e) {
      String msg = new MessageFormat(messages.getString("d")).format(
        new Object[] { elementName });
      dispatchEvent(new LogMessage(this, 2, 0, msg));
      // Extra detail and the stack trace appear only in debug mode; the level 2 warning above is
      // sent either way.
      if (debugEnabled) {
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.createElement() - exception=" + e));
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.createElement() - exiting failure=" + msg
        ));
  
        e.printStackTrace();
      }

      return null;
    }
    
    // try to get children
    if (!elementNode.isComplete()) {
    	return elementNode;
    }

    // get children
    NodeList nodes = element.getChildNodes();
    if (nodes == null) {
    	return elementNode;
    }
    
    // add children
    int length = nodes.getLength();
    // Children are visited in document order, so addChild receives them in that same order.
    for (int i = 0; i < length; i++) {
    	Node node = nodes.item(i);
    	// Text, comment and other non-element nodes are skipped and get no tree node.
    	if (!(node instanceof Element)) {
    		continue;
    	}
    	XmtoNode childNode = createElement((Element)node);
    	// A child that could not be created has already been reported in its own call and is left
    	// out, while its siblings are still added.
    	if (childNode != null) {
            elementNode.addChild(childNode);
    	}
    }
    
    return elementNode;
  }

  /**
   * The root name was already checked in convert, so this fails only when building the root node
   * itself fails or yields a different type.
   */
  private void buildTree() throws Exception {
    Object root = createElement(this.xmtoDocument.getDocumentElement());
    // The root only counts if the XMT-O table entry produced a SceneDescriptionXml. Any other outcome, including
    // a failed class load for that entry, is reported with the same message as a wrong root name.
    if (root == null || !(root instanceof SceneDescriptionXml)) {
      MessageFormat form = new MessageFormat(messages.getString("b"));
      // Reports the same key b message that convert uses for a wrong root, with the actual root
      // name as the second argument.
      String xmtoRootName = this.xmtoDocument.getDocumentElement().getNodeName();
      String text = form.format(new Object[] {
        "XMT-O", xmtoRootName == null ? "" : xmtoRootName });
      dispatchEvent(new LogMessage(this, 4, 0, text));
      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.convert() - exiting failure="
              + text));
      throw new Exception(text);
    }
    // Stored for performPasses; every mapper and walk starts from this node.
    this.root = (SceneDescriptionXml)root;
  }

  /**
   * Walks the tree parent first: finishElement runs on the node before its children, and a false
   * result skips the node's whole subtree.
   */
  private void insertIntoTree(XmtoNode node) {
    int currentIndex = 0;
    if (!node.finishElement()) {
      return;
    }
    Enumeration children = node.getChildren().elements();
    while (children.hasMoreElements()) {
        insertIntoTree((XmtoNode)children.nextElement());
    }
    
    return;
  }

  /**
   * Walks the tree children first, so finishPending runs on every child before it runs on the
   * parent, and every node is visited.
   */
  private void finishTree(XmtoNode node) {
    int currentIndex = 0;
    Enumeration children = node.getChildren().elements();
    while (children.hasMoreElements()) {
        finishTree((XmtoNode)children.nextElement());
    }
    
    if (!node.finishPending()) {
      return;
    }
    
  }

  /**
   * Walks the tree parent first: a node whose checkAttributes returns false has none of its
   * descendants checked.
   */
  private void validateSyntax(XmtoNode node) {
    if (!node.checkAttributes()) {
      return;
    }
    Enumeration children = node.getChildren().elements();
    while (children.hasMoreElements()) {
    	validateSyntax((XmtoNode)children.nextElement());
    }
  }
  
  /**
   * Forward the specified LogMessage to the registered listeners.
   * 
   * @param msg a LogMessage to log
   * @see LogMessage
   */
  public void dispatchEvent(LogMessage msg) {
    // The array alternates class and listener, so listener i sits at 2i+1. With A then B added it
    // is [C, A, C, B]; the loop starts at index 2 for B and then 0 for A, so the newest listener
    // hears first.
    Object[] listeners = this.listeners.getListenerList();
    for (int index = listeners.length - 2; index >= 0; index -= 2) {
      // Classes are compared by identity against the cached Class, so only entries added through
      // addListener match.
      if ((
          listenerClass != null ? listenerClass : (listenerClass = classForName("unnamed.ConversionListener2")))
            == listeners[index]) {
        // Levels map 0 to info, 1 to debug, 3 to warning and 4 to error. Any other level,
        // including the level 2 that createElement uses, is also a warning.
        switch (msg.getType()) {
          case 0:
        	((ConversionListener2)listeners[index + 1]).infoMessage(msg);
            break;
          case 1:
          	((ConversionListener2)listeners[index + 1]).debugMessage(msg);
              break;
          case 3:
            ((ConversionListener2)listeners[index + 1]).warningMessage(msg);
            break;
          case 4:
            ((ConversionListener2)listeners[index + 1]).errorMessage(msg);
            break;
          default:
            ((ConversionListener2)listeners[index + 1]).warningMessage(msg);
            break;
        }
      }
    }
  }
  
  /**
   * Returns the context currently held, which setContext can replace.
   */
  public ConvertContext getContext() {
    return this.context;
  }
  
  /**
   * Defaults to 1 unless setTargetVersion changed it.
   */
  public int getTargetVersion() {
    return this.targetVersion;
  }
  
  /**
   * Returns the AttributeTarget made by the constructor unless setSettings replaced it.
   */
  public AttributeTarget getSettings() {
    return this.settings;
  }

  /**
   * Returns the model built in the latest performPasses; convert does not clear it.
   */
  public TimingModel getTimeScheduler() {
    return this.timeScheduler;
  }

  public TransitionMapper getTransitionMapper() {
    return this.transitionMapper;
  }

  public boolean isEnabled() {
    return this.enabled;
  }
  
  /**
   * Returns the target document from the most recent convert that passed the document checks, or
   * null before then.
   */
  public Document getXmtaDocument() {
    return this.xmtaDocument;
  }

  public String getTitle() {
    return this.title;
  }

  public String getDescription() {
    return this.description;
  }

  /**
   * Each entry sets the element name before loading, so a failure message names the entry that
   * failed. A class that fails to load leaves its name out of the table, and createElement later
   * reports that element as unknown.
   */
  private void initializeClassLists() {
  	if (initialized) {
  		return;
  	}
  	// The flag is set before any class loads, so entries that fail here stay missing for as long
  	// as this class is loaded; later constructors do not retry them.
  	initialized = true;

  	String xmtoElementName = "";
  	try {
  		xmtoElementName = "a";
  		Class treeClass = Class.forName("unnamed.AnchorElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "animate";
  		Class treeClass = Class.forName("unnamed.AnimationNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	// The same node class can serve several names; animate and animateColor both map to
  	// AnimationNode.
  	try {
  		xmtoElementName = "animateColor";
  		Class treeClass = Class.forName("unnamed.AnimationNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "animateMotion";
  		Class treeClass = Class.forName("unnamed.AnimateMotionNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "audio";
  		Class treeClass = Class.forName("unnamed.AudioNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "backdrop";
  		Class treeClass = Class.forName("unnamed.BackdropElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "body";
  		Class treeClass = Class.forName("unnamed.IdResolvingElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "chromakey";
  		Class treeClass = Class.forName("unnamed.ChromaKeyEffect");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "circle";
  		Class treeClass = Class.forName("unnamed.BlurEffect");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "curve";
  		Class treeClass = Class.forName("unnamed.PolygonEffect");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "customAttributes";
  		Class treeClass = Class.forName("unnamed.DefaultContainer");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "customTest";
  		Class treeClass = Class.forName("unnamed.VisibilityElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "defs";
  		Class treeClass = Class.forName("unnamed.ContainerElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "delay";
  		Class treeClass = Class.forName("unnamed.DelayElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "fontStyle";
  		Class treeClass = Class.forName("unnamed.TextStyle");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "group";
  		Class treeClass = Class.forName("unnamed.TreeGroup");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	// head shares DefaultContainer with customAttributes, so both build the same kind of node.
  	try {
  		xmtoElementName = "head";
  		Class treeClass = Class.forName("unnamed.DefaultContainer");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "hotspots";
  		Class treeClass = Class.forName("unnamed.HotspotNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "img";
  		Class treeClass = Class.forName("unnamed.TreeImg");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "layout";
  		Class treeClass = Class.forName("unnamed.ChoiceElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "lines";
  		Class treeClass = Class.forName("unnamed.TreeLines");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "material";
  		Class treeClass = Class.forName("unnamed.MaterialNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "meta";
  		Class treeClass = Class.forName("unnamed.MetaElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "outline";
  		Class treeClass = Class.forName("unnamed.OutlineElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "par";
  		Class treeClass = Class.forName("unnamed.ParContainer");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "param";
  		Class treeClass = Class.forName("unnamed.ConfigEntry");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "points";
  		Class treeClass = Class.forName("unnamed.TreePoints");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "polygons";
  		Class treeClass = Class.forName("unnamed.TreePolygons");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "rectangle";
  		Class treeClass = Class.forName("unnamed.TreeRectangle");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "region";
  		Class treeClass = Class.forName("unnamed.Region");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "seq";
  		Class treeClass = Class.forName("unnamed.RegionContainer");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "set";
  		Class treeClass = Class.forName("unnamed.AnimateElement2");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "string";
  		Class treeClass = Class.forName("unnamed.TextStyle2");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "switch";
  		Class treeClass = Class.forName("unnamed.SystemTests");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "texture";
  		Class treeClass = Class.forName("unnamed.TextureElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "topLayout";
  		Class treeClass = Class.forName("unnamed.TopLayoutElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "transformation";
  		Class treeClass = Class.forName("unnamed.TransformationNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "transition";
  		Class treeClass = Class.forName("unnamed.TargetElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "transitionFilter";
  		Class treeClass = Class.forName("unnamed.TransitionTimedElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "use";
  		Class treeClass = Class.forName("unnamed.UseElement");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "video";
  		Class treeClass = Class.forName("unnamed.VideoNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	// This is the entry buildTree depends on; if it fails to load, every convert fails with the
  	// wrong-root message.
  	try {
  		xmtoElementName = "XMT-O";
  		Class treeClass = Class.forName("unnamed.SceneDescriptionXml");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	try {
  		xmtoElementName = "xmtaMedia";
  		Class treeClass = Class.forName("unnamed.XmtaMediaNode");
  		if (treeClass != null) {
  			elementClasses.put(xmtoElementName, treeClass);
  		}
  	} catch (Exception e) {
  		if (debugEnabled) {
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Unable to create classes for "
  									+ xmtoElementName + " exception=" + e));
  		}
  	}
  	// Hashtable enumeration order is not the order of insertion, so this debug listing can appear
  	// in any order.
  	if (debugEnabled) {
  		Enumeration e = elementClasses.keys();
  		while (e.hasMoreElements()) {
  			String elementName = (String)e.nextElement();
  			Class treeClass = (Class)elementClasses.get(elementName);
  			dispatchEvent(
  					new LogMessage(this, 1, 0,
  							"Xmto2Xmta.initializeClassLists() - Created elementName="
  									+ elementName + " treeClass=" + treeClass));
  		}
  	}
  }

  private void performPasses() {
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - entered"));

    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - begin doValidateSyntax"));

    long msStart = System.currentTimeMillis();
    // The syntax walk runs before any mapper, so every mapper sees a tree that has already been
    // checked.
    validateSyntax(this.root);
    long msEnd = System.currentTimeMillis();

    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - ended doValidateSyntax elapsed time="
            + TextUtil.formatElapsed(msEnd, msStart)));

    this.passCount++;
    if (this.aborted) {
      return;
    }

    // All four mappers are built before any of them runs, each with this converter, sharedTable,
    // nameTable and the root; they then run in array order.
    NodeMapper[] mapsBeforeTimeScheduler = {
        new CustomTestMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new PruneSystemMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new PruneCustomMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new SwitchMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root)};

    for (int index = 0; index < mapsBeforeTimeScheduler.length; index++) {
      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.performPasses() - begin "
              + mapsBeforeTimeScheduler[index]
                  .getClass()
                  .getName()));

      msStart = System.currentTimeMillis();
      // Each mapper works from the root; the order of this array is the order in which they change
      // the tree.
      mapsBeforeTimeScheduler[index].mapRoot();
      msEnd = System.currentTimeMillis();

      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.performPasses()"
              + " - ended "
              + mapsBeforeTimeScheduler[index]
                  .getClass()
                  .getName()
              + " elapsed time="
              + TextUtil.formatElapsed(msEnd, msStart)));

      this.passCount++;
      if (this.aborted) {
        return;
      }
    }

    // The context is reset after the first four mappers and before the timing model is built, so
    // the later steps start from a reset context.
    this.context.reset();

    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - begin timeScheduler"));
    
    msStart = System.currentTimeMillis();
    // Construction is the whole step here; no method is called on the model afterwards in this
    // class.
    this.timeScheduler = new TimingModel(this,
        this.sharedTable,
        this.nameTable,
        this.root);
    msEnd = System.currentTimeMillis();
    
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - ended timeScheduler elapsed time="
            + TextUtil.formatElapsed(msEnd, msStart)));

    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - begin transitionMapper"));
    
    this.passCount++;
    if (this.aborted) {
      return;
    }
    
    msStart = System.currentTimeMillis();
    // Built after the timing model is assigned, so it and later mappers can reach that model
    // through getTimeScheduler.
    this.transitionMapper = new TransitionMapper(this,
        this.sharedTable,
        this.nameTable,
        this.root);
    msEnd = System.currentTimeMillis();
    
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - ended transitionMapper elapsed time="
            + TextUtil.formatElapsed(msEnd, msStart)));

    this.passCount++;
    if (this.aborted) {
      return;
    }

    // These nine mappers are built after the timing model and transition mapper exist, and each
    // runs in array order.
    NodeMapper[] mapsAfterTimeScheduler = {
        new StructureMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new GroupMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new MediaMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new XmediaChildrenMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new XmtaMediaMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new AugmentationMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new UseMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new AnimationMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root),
        new TimeContainerMapper(this,
            this.sharedTable,
            this.nameTable,
            this.root)};

    for (int i = 0; i < mapsAfterTimeScheduler.length; i++) {
      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.performPasses() - begin "
              + mapsAfterTimeScheduler[i]
                  .getClass()
                  .getName()));

      msStart = System.currentTimeMillis();
      mapsAfterTimeScheduler[i].mapRoot();
      msEnd = System.currentTimeMillis();

      if (debugEnabled)
        dispatchEvent(new LogMessage(this, 1, 0,
            "Xmto2Xmta.performPasses()"
              + " - ended "
              + mapsAfterTimeScheduler[i]
                  .getClass()
                  .getName()
              + " elapsed time="
              + TextUtil.formatElapsed(msEnd, msStart)));

      this.passCount++;
      if (this.aborted) {
        return;
      }
    }

    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - begin doInsertIntoXmtaTree"));

    msStart = System.currentTimeMillis();
    // Insertion must finish before finishTree, which then completes nodes children first.
    this.insertIntoTree(this.root);
    this.finishTree(this.root);
    msEnd = System.currentTimeMillis();
    
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - ended doInsertIntoXmtaTree elapsed time="
            + TextUtil.formatElapsed(msEnd, msStart)));
    
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - begin XmtaOptimizer"));
    
    this.passCount++;
    if (this.aborted) {
      return;
    }

    msStart = System.currentTimeMillis();
    // The optimizer works directly on the XMT-A document after the node tree has been written into
    // it, using the list from OptimizationTypes.getTypes.
    new Optimizer().runOptimizations(this,
        getXmtaDocument(),
        OptimizationTypes.getTypes());
    msEnd = System.currentTimeMillis();
    
    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - ended XmtaOptimizer elapsed time="
            + TextUtil.formatElapsed(msEnd, msStart)));

    if (debugEnabled)
      dispatchEvent(new LogMessage(this, 1, 0,
          "Xmto2Xmta.performPasses() - exiting"));

    // This last increment brings a full run to 19.
    this.passCount++;
    if (this.aborted) {
      return;
    }
  }

  /**
   * Set the conversion context.
   * 
   * @param context the conversion context
   * @see ConvertContext
   */
  public void setContext(ConvertContext context) {
    // The new context is bound at the start of the next convert.
    this.context = context;
  }
  
  /**
   * Set the mode in which XMTA output is generated.
   * 
   * @param mode the mode for XMTA conversion
   */
  public void setOutputMode(int mode) {
    this.outputMode = mode;
  }
  
  /**
   * Stored and returned by getTargetVersion; nodes and mappers that hold this converter can read
   * it.
   */
  public void setTargetVersion(int targetVersion) {
    this.targetVersion = targetVersion;
  }
  
  /**
   * Set the settings to use when converting XMT-O to XMT-A.
   * 
   * @param settings the settings to use in the conversion
   * @see AttributeTarget
   */
  public void setSettings(AttributeTarget settings) {
    // Replaces the object that getSettings returns.
    this.settings = settings;
  }
  
  /**
   * Set the enabled flag.
   * 
   * @param enable the new value of the flag
   */
  public void setEnabled(boolean enable) {
    this.enabled = enable;
  }

  /**
   * Set the title.
   * 
   * @param title the title to use for the current conversion
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Set the description; a null value is ignored.
   * 
   * @param description the description text
   */
  public void setDescription(String description) {
    // Leaving the old value on null keeps description non-null.
    if (description == null) {
      return;
    }
    this.description = description;
  }
}
