package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Translates transition elements to scene graph nodes.
 *
 * This class works by building a table of mapper objects corresponding to the
 * transition elements in the tree.  The table is keyed by the index of the
 * transition element.  A second map is built which maps targets (indexes) to a
 * list of transition element indexes.  For each transition which maps to the
 * target a mapper object is added to the scene graph.
 */
public class TransitionMapper extends MapperBase {

  //
  // constructor params
  //
  public XmtoToXmtaConverter root = null;
  public Hashtable elementsById = null;
  public Hashtable cache = null;
  public XmtoNode rootElement = null;

  //
  // Table of Vectors of transition element indexes.  Each vector of indexes
  // represents the indexes of the transitions mapped to the target.  This table
  // is keyed by a target index.
  //
  private Hashtable targetIndexes = new Hashtable(89);

  //
  // Table of BaseTransition type objects which correspond to the transition elements.
  // This table is indexed by the transition element's index.
  //
  private Hashtable mappers = new Hashtable(89);

  //
  // time scale passed to the mappers; set to 0.001 when a pausable element
  // does not keep the time scale
  //
  private double timeScale = 1.0;  

  //
  // debugging
  //
  private static boolean debugEnabled = false;
  private static ResourceBundle resources = ResourceBundle.getBundle("xmto2xmta.resources.TransitionRes", Locale.getDefault());

  /**
   * constructor
   */
  public TransitionMapper(XmtoToXmtaConverter root, Hashtable elementsById,
      Hashtable cache, XmtoNode rootElement) {
    super(root, elementsById, cache, rootElement);

    //
    // initialize the constructor params
    //
    this.root = root;
    // These must be set before buildMappers runs below, since the tree walk starts at rootElement
    // and the tables are filled from it.
    this.elementsById = elementsById;
    this.cache = cache;
    this.rootElement = rootElement;

    //
    // find all the transition type elements in the tree
    //
    buildMappers();

    //
    // dump the tables
    //
    dumpTables();

    // Flush so the table dump is written out as soon as construction ends.
    log.flush();
    auxiliaryLog.flush();
  }

  /**
   * makes an association between this (child) node and its parent
   */
  private void registerChild(XmtoNode child) {

    //
    // get the element's parent
    //
    XmtoNode parent = (XmtoNode) child.getParent();
    if (parent == null)
      return;

    //
    // proceed if the parent is a transition type
    //
    if (parent instanceof TransitionElement) {

      // convertElements visits a parent before its children, so if the parent transition got a
      // mapper, it is already in the table here. A child of a transition that was rejected is
      // dropped silently.
      BaseTransition mapper = (BaseTransition)mappers.get(parent.getKey());
      if (mapper != null) {
        mapper.getProperties().add(child);
      }
    }
  }

  /**
   * adds an index to the target index table
   *
   * @param targetIndex Integer index of the target
   * @param transitionIndex Integer index of transition
   */
  private void addTarget(Integer targetIndex, Integer transitionIndex) {

    // The vector is created on first use. Indexes are appended without a duplicate check, in tree
    // order.
    Vector indexes = (Vector)targetIndexes.get(targetIndex);
    if (indexes == null) {
      indexes = new Vector();
      targetIndexes.put(targetIndex, indexes);
    }
    indexes.add(transitionIndex);
  }

  /**
   * adds a transition mapper to the table
   *
   * @param element TransitionElement
   */
  private void addTransition(TransitionElement element) {

    //
    // create a transition object
    //
    String type = element.getTransitionType();
    log.println("type=" + type);
    // An element with no type gets neither a mapper nor a target entry.
    if (type == null || type.length() == 0) {
      log.println("null transition type");
      return;
    }

    //
    // analyze the targets
    //
    XmtoNode target = null;
    boolean ok = true;
    // Only timed elements are bound to a target here. Other transitions get a mapper but no target
    // entry; map reaches them only through the transIn/transOut ids of a source.
    if (element instanceof TransitionTimedElement) {

      //
      // if a href was specified then can't apply the mapping directly
      //
      TransitionTimedElement e = (TransitionTimedElement)element;
      if (e.getHref() != null) {
        log.println("href not supported");
        return;
      }

      //
      // verify that the target is the element's parent
      //
      XmtoNode parent = (XmtoNode ) element.getParent();
      // A missing target id means the parent. A given id must name the parent exactly.
      if (e.getTargetId() != null && !e.getTargetId().equals(parent.getElementId())) {
        log.println("target is not the parent.  not supported.");
        return;
      }

      //
      // set the target index
      //
      target = parent;
      // A parent that is not a TransitionSource blocks the mapper itself, not just the target
      // entry.
      if (!(target instanceof TransitionSource))
        ok = false;
    }

    //
    // proceed if ok
    //
    if (ok) {

      //
      // create the transition
      //
      BaseTransition mapper = TransitionFactory.create(element);
      if (mapper != null) {

        //
        // Add the mapper to the table
        //
        mappers.put(element.getKey(), mapper);

        //
        // Add the index to the target list.
        //
        if (target != null)
          addTarget(target.getKey(), element.getKey());

        log.println("added mapper for index " + element.getKey());
      }
      else {
        log.println("This transition is not supported.");
        String desc = element.getElement().getNodeName()
            + (element.getElementId() == null ? "" : " id=\"" + element.getElementId() + "\"");
        reportError(2, 0, MessageFormat.format(resources.getString("a"),
            new Object[] {desc, type, String.valueOf(element.getDirection())}));
      }
    }
  }

  /**
   * Populates the mappers table with nodes which correspond to the
   * transition elements
   */
  private void buildMappers() {

    log.println("creating transition mapper table");
    convertElements(rootElement);
  }

  /**
   * parses the 'in' or 'out' field and finds the first target element in
   * the list.
   *
   * @param fields string in the format "id1;id2;id3"
   * @return TargetElement
   */
  private TargetElement findFirstTarget(String fields) {

    //
    // cannot proceed if no value
    //
    if (fields == null || fields.equals(""))
      return null;

    //
    // break out the individual names and process one by one
    //
    StringTokenizer tokenizer = new StringTokenizer(fields.trim(), ";");
    while (tokenizer.hasMoreTokens()) {

      //
      // get the next id
      //
      String id = tokenizer.nextToken().trim();
      // A blank token ends the search instead of being skipped. For "a; ;b" with no TargetElement
      // for "a", the trimmed " " is empty, so "b" is never looked up.
      if (id == null || id.equals(""))
        return null;

      //
      // find the element
      //
      Object obj = elementsById.get(id);
      // Ids that resolve to some other element type are skipped. For "x;y" where only "y" is a
      // TargetElement, "y" is returned.
      if (obj != null && obj instanceof TargetElement) {
        return (TargetElement)obj;
      }

      //
      // continue until done
      //
    }

    //
    // if we got to this point, no targets were found
    //
    return null;
  }

  /**
   * Map the transitions of the node to some scene graph nodes in the document.
   * An ending transition is only mapped if a definite time greater than zero
   * is given.
   *
   * @param sourceNode XmtoNode
   * @param elasId ElasId
   * @param time TimeValue
   * @return the created nodes, or null if nothing was mapped
   */
  public Node[] map(XmtoNode sourceNode, ElasId elasId, TimeValue time) {

    //
    // cannot continue if:
    //   1) the object isn't a transition source
    //   2) there is no document
    //   3) there is no elas id
    //
    if (sourceNode == null || !(sourceNode instanceof TransitionSource))
      return null;
    Document doc = sourceNode.getDocument();
    if (doc == null)
      return null;
    if (elasId == null) 
      return null;

    //
    // find the elements based on the transIn and transOut values
    //
    TargetElement transIn = findFirstTarget(((TransitionSource)sourceNode).getTransIn());
    TargetElement transOut = findFirstTarget(((TransitionSource)sourceNode).getTransOut());
    Integer inIndex = null;
    Integer outIndex = null;
    if (transIn != null)
      inIndex = transIn.getKey();
    if (transOut != null)
      outIndex = transOut.getKey();

    //
    // see if there are any transIn or transOut targets.
    //
    // if there is an ending transition and there is a start time specified
    // proceed.
    //
    Vector transitionTargets = (Vector)targetIndexes.get(sourceNode.getKey());
    // Nothing to do when the source has no transIn, no transOut and no timed transitions bound to
    // it.
    if (inIndex == null && outIndex == null && (transitionTargets == null || transitionTargets.size() == 0))
      return null;
    if (outIndex != null) {
      // Any transOut requires a kind 1 time above zero. Otherwise the whole call returns null,
      // even if a transIn was found.
      if (time == null || time.getType() != 1 || time.getValue() <= 0L)
        return null;
    }

    //
    // build a hashmap with the transitionSwitchId and mediaGroupId replacement values
    //
    Hashtable replacementValues = new Hashtable(89);

    //
    // Build an id replacement table for the transition mappers.
    //
    TransitionSource animElement = (TransitionSource)sourceNode;
    // Both replacement ids are required. A null from either lookup aborts before any mapper runs.
    String sourceKey = animElement.getKeyName(elasId);
    if (sourceKey == null)
      return null;
    replacementValues.put("transitionSwitchId", sourceKey);
    String mediaGroupId = animElement.getIdName(elasId);
    if (mediaGroupId == null)
      return null;
    replacementValues.put("mediaGroupId", mediaGroupId);

    //
    // search for the transition node
    //
    Element transformNode = ((TransitionSource)sourceNode).getElement(elasId);
    if (transformNode == null)
      return null;

    //
    // debugging
    //
    long start = 0L;
    if (debugEnabled) {
      start = System.currentTimeMillis();
    }

    //
    // apply the mapper if the transition was found
    //
    boolean wasMapped;
    Vector transitionRoots = new Vector();
    // The index starts at 1 and is consumed by every applyMapper call that adds a choice.
    // The order is transIn, then transOut, then the timed transitions.
    int index = 1;
    if (inIndex != null) {
      if (applyMapper(sourceNode, index, inIndex, Boolean.TRUE, new Long(0L), doc, transitionRoots, replacementValues, transformNode))
        index++;
    }
    if (outIndex != null) {
      TimeValue transTime = transOut.getDuration();
      if (transTime != null && transTime.getType() == 1) {
        // The out transition starts its own duration before the end time. For a time of 5000 ms
        // and a duration of 1000 ms, the delay is 4000 ms, passed as 4.0 s. A duration longer than
        // the time skips transOut.
        long reverseMilliseconds = time.getValue() - transTime.getValue();
        if (reverseMilliseconds >= 0L)
          if (applyMapper(sourceNode, index, outIndex, Boolean.FALSE, new Long(reverseMilliseconds), doc, transitionRoots,
              replacementValues, transformNode))
            index++;
      }
    }
    if (transitionTargets != null) {
      for (int i = 0; i < transitionTargets.size(); i++) {
        Integer transitionIndex = (Integer)transitionTargets.elementAt(i);
        if (applyMapper(sourceNode, index, transitionIndex, null, null,
            doc, transitionRoots, replacementValues, transformNode))
          index++;
      }
    }

    //
    // debugging
    //
    if (debugEnabled) {
      long elapsed = System.currentTimeMillis();
      StringBuffer sb = new StringBuffer();
      sb.append("TransitionMapper.map() - time to do transition mapping for ");
      sb.append(" <").append(sourceNode.getElement().getNodeName());
      String elementId = sourceNode.getElementId();
      if (elementId != null && !elementId.equals(""))
        sb.append(" id=").append(elementId);
      sb.append(">");
      sb.append(" took ").append(TextUtil.formatElapsed(elapsed, start));
      reportError(1, 0, sb.toString());
    }

    //
    // return the scene if mapping was performed
    //
    Node[] nodes = null;
    // Null is returned unless at least one mapper reported success and appended a root.
    wasMapped = index > 1;
    if (wasMapped) {
      if (transitionRoots.size() > 0) {
        nodes = new Node[transitionRoots.size()];
        for (int i = 0; i < transitionRoots.size(); i++)
          nodes[i] = (Node)transitionRoots.elementAt(i);
      }
    }
    return nodes;
  }

  /**
   * perform a lookup and apply a mapping of the transition
   */
  private boolean applyMapper(XmtoNode transitionSource, int tadIndex, Integer transitionIndex, Boolean forward,
      Long reverseDelay, Document doc, Vector transitionRoots, Hashtable replacementValues, Element transformNode) {

    //
    // See if the mapper is present
    //
    BaseTransition mapper = (BaseTransition)mappers.get(transitionIndex);
    // A transition index with no mapper yields false.
    if (mapper != null) {

      //
      // pass the time scale to the mapper
      //
      mapper.setLineWidth(timeScale);

      //
      // pass the direction information into the mapper here.
      //
      if (forward != null)
        mapper.setForward(forward.booleanValue());
      // Mappers live in the table and are shared by every call, so direction and delay set here
      // stay on the mapper. Null arguments leave whatever the factory or an earlier call set.
      if (reverseDelay != null)
        mapper.setReverseDuration(TransitionFactory.toSeconds(reverseDelay.longValue()));

      return mapper.addTransitionNodes(transitionSource, tadIndex, doc, transitionRoots, replacementValues, transformNode);
    }
    return false;
  }

  /**
   * dumps the contents of the transition tables
   */
  private void dumpTables() {

    Enumeration e;
    Integer key;
    Vector indexes;

    log.println("mapper table");
    // Hashtable enumeration order is unspecified, so the dump is not in index order.
    for (e = mappers.keys() ; e.hasMoreElements() ;) {
      key = (Integer)e.nextElement();
      BaseTransition mapper = (BaseTransition) mappers.get(key);
      log.println("index=" + key + ", mapper=" + mapper);
    }

    log.println("target table");
    for (e = targetIndexes.keys() ; e.hasMoreElements() ;) {
      key = (Integer)e.nextElement();
      log.print("target index=" + key + ", transition indexes=");
      indexes = (Vector)targetIndexes.get(key);
      if (indexes == null) {
        System.out.println("null vector!");
        System.exit(0);
      }
      for (int idx=0 ; idx < indexes.size() ; idx++) {
        Integer transitionKey = (Integer)indexes.elementAt(idx);
        log.print(transitionKey);
        log.print(" ");
      }
      log.println();
    }
  }

  /**
   * loops through the elements looking for TransitionElements and
   * creating a transition object.
   *
   * @param ee element to process along with its children
   */
  private void convertElements(XmtoNode ee) {

    // The walk is depth-first, with each element handled before its children.
    log.println("convert element index=" + ee.getKey() + ", class=" + ee.getClass().getName());

    //
    // process the element based on the type
    //
    if (ee instanceof TransitionElement) {
      log.println("found a transition element");
      addTransition((TransitionElement)ee);
    }
    else if (ee instanceof ConfigEntry) {
      registerChild(ee);
    }
    else if (ee instanceof ChoiceElement) {
      // A single layout without pixel metrics anywhere in the tree switches the scale for every mapper.
      // Nothing resets it to 1.0.
      if (!((ChoiceElement)ee).isPixelMetric())
        timeScale = 0.001;
    }

    //
    // scan the children
    //
    for (Enumeration e = ee.getChildren().elements() ; e.hasMoreElements() ;)
      convertElements((XmtoNode)e.nextElement());
  }
}
