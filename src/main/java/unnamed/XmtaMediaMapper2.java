/*
 * Turns one media node's timing into timed scene-update commands, one set for each of its ids.
 * apply runs doTimingMapping, which reads the node's timing groups from the converter's scheduler
 * and rejects a group with no intervals or an interval with an unsupported time type. For each id
 * it calls insertNode and then deleteNode. insertNode adds three "par" blocks: one holding the
 * group and layer structure, one holding the copied xmto:nodes content and one holding the
 * xmto:cmds commands. deleteNode adds a "par" that removes that structure later. init must run
 * first, because every helper reads mediaElement.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmtaMediaMapper2 extends AbstractMapper {
  /**
   * Static and false by default; when set, every method also writes level-1 trace messages besides
   * its normal warnings and errors.
   */
  private static boolean         debugEnabled  = false;
  /**
   * Set only by init, after the node passes the XmtaMediaNode type check; the helpers dereference
   * it with no null check, so they fail if init has not run.
   */
  private XmtaMediaNode          mediaElement  = null;
  /**
   * Supplies the message pattern under key "a", which doTimingMapping logs when a timing group has
   * no intervals.
   */
  private static ResourceBundle  mediaMessages =
     ResourceBundle.getBundle(
        "xmto2xmta.resources.XmtaMediaRes",
        Locale.getDefault());

  /**
   * Supplies pattern "c", logged when no enclosing group is found, and pattern "h", logged when an
   * interval has an unsupported time type.
   */
  private static ResourceBundle messages =
     ResourceBundle.getBundle(
        "xmto2xmta.resources.Xmto2XmtaRes",
        Locale.getDefault());

  /**
   * Copies the children of the first xmto:cmds element under the media element into target; if
   * there is no such element, target is left unchanged.
   */
  private void copyCommands(Element target) {
    Element cmdsElement =
       ElementFinder.findElement(mediaElement.getElement(), "xmto:cmds");
    if (cmdsElement == null)
      return;
    copyChildren(cmdsElement, target);
  }

  /**
   * Same as copyCommands but for xmto:nodes; the local variable keeps the name cmdsElement.
   */
  private void copyNodes(Element target) {
    Element cmdsElement =
       ElementFinder.findElement(mediaElement.getElement(), "xmto:nodes");
    if (cmdsElement == null)
      return;
    copyChildren(cmdsElement, target);
  }

  /** Deep-copies element and non-blank text children of source into target. */
  private void copyChildren(Node source, Node target) {
    if (source.hasChildNodes() == false)
      return;
    NodeList children = source.getChildNodes();
    if (children == null)
      return;

    // New nodes are created from the target's owner document so that appendChild accepts them; the
    // source may belong to another document.
    Document document = target.getOwnerDocument();

    Node child;
    int count = children.getLength();
    for (int ii = 0; ii < count; ii++) {
      child = children.item(ii);
      Node tmpTarget = null;

      switch (child.getNodeType()) {
        case Node.TEXT_NODE :
          // The trimmed value only decides whether to keep the node, and the untrimmed value is
          // copied, so " hi " keeps its spaces while "\n  " is dropped.
          String valueText = child.getNodeValue().trim();
          if ((valueText != null) && (valueText.equals("") == false)) {
            tmpTarget = document.createTextNode(child.getNodeValue());
            target.appendChild(tmpTarget);
          }
          break;
        case Node.ELEMENT_NODE :
          // The copy takes only the tag name and attributes here; its children are filled in by
          // the recursive call after the switch.
          Element tmpEle =
             document.createElement(((Element)child).getNodeName());
          tmpTarget = tmpEle;
          target.appendChild(tmpTarget);

          NamedNodeMap attrs = child.getAttributes();
          for (int aa = 0; aa < attrs.getLength(); aa++) {
            Node attr = attrs.item(aa);
            // Only attribute nodes are copied; anything else in the map is logged as a warning and
            // skipped.
            if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
              tmpEle.setAttribute(attr.getNodeName(), attr.getNodeValue());
            } else {
              log(
                 2,
                 0,
                 "WARNING - unsupported attribute node. Node=" + attr);
              if (debugEnabled) {
                log(
                   1,
                   0,
                   "XmaXmtamedia.copy() - unsupported attribute node. Node="
                      + attr);
              }
            }
          }
          break;
        // Comments, processing instructions and other node kinds are logged and not copied, and
        // tmpTarget stays null for them.
        default :
          log(
             2,
             0,
             "WARNING - unsupported node. Node=" + child);
          if (debugEnabled) {
            log(
               1,
               0,
               "XmaXmtamedia.copy() - unsupported node. Node=" + child);
          }
          break;
      }
      // Recurses with the new copy as the target, so nested elements keep their place; for a text
      // node or a skipped node, tmpTarget is null or the recursion returns at once for lack of
      // children.
      copyChildren(child, tmpTarget);
    }
  }

  /**
   * Adds a "par" starting at beginTime that holds the copied xmto:cmds children, then prefixes
   * each StreamSource url in it. Every path returns true.
   */
  private boolean appendStreamPar(TimeValue beginTime) {
    Document document = mediaElement.getDocument();

    Element parElement = document.createElement("par");
    mediaElement.addLeadingNode(parElement);

    parElement.setAttribute("begin", TimeFormat.format(beginTime.getValue()));

    copyCommands(parElement);

    // The converter's description serves as the base url; when it is null or empty, the copied
    // urls are left as written.
    String baseUrl = getNode().getConverter().getDescription();
    if ((baseUrl == null) || ((baseUrl.equals("")) == true)) {
      return true;
    }
    // Prefix each StreamSource url with the base url
    NodeList children = parElement.getElementsByTagName("StreamSource");
    if (children != null) {
      int count = children.getLength();
      for (int ii = 0; ii < count; ii++) {
        Node streamSource = children.item(ii);
        if ((streamSource instanceof Element) == false) {
          continue;
        }
        Element streamElement = (Element)streamSource;
        String uri = streamElement.getAttribute("url");
        // A StreamSource with an empty url is left alone, so it never ends up as the bare base.
        if (StringUtil.isEmpty(uri) == true)
          continue;
        String url = baseUrl;
        if (uri != null)
          url += uri;
        // Example: base "C:\media\" and url "a.mp4" give "C:\media\a.mp4", written as
        // "C:/media/a.mp4", since every backslash becomes a forward slash.
        streamElement.setAttribute("url", url.replace('\\', '/'));
      }
      return true;
    }
    return true;
  }

  /**
   * Builds par(begin) > Insert(atNode) > OrderedGroup(DEF=defsId) > children, wrapped in an Anchor
   * when hrefValue is set. Inside it places a layer (DEF=useId) and a disabled TouchSensor
   * (DEF=sensorName). All three DEF names go into the node's name map; Hashtable.put replaces any
   * earlier entry with the same name. Always returns true.
   */
  private boolean appendInsertGroup(
     String atNode,
     boolean createOrderedGroup,
     String defsId,
     String sensorName,
     String useId,
     String hrefValue,
     TimeValue initialTime) {
    Document document = mediaElement.getDocument();
    Hashtable defsMap = mediaElement.getNameMap();

    Element parElement = document.createElement("par");
    mediaElement.addLeadingNode(parElement);

    parElement.setAttribute(
       "begin",
       TimeFormat.format(initialTime.getValue()));

    Element insertElement = document.createElement("Insert");
    insertElement.setAttribute("atNode", atNode);
    parElement.appendChild(insertElement);

    Element orderedGroup = null;
    Node appendTo;

    orderedGroup = document.createElement("OrderedGroup");
    orderedGroup.setAttribute("DEF", defsId);
    defsMap.put(defsId, orderedGroup);
    insertElement.appendChild(orderedGroup);
    appendTo = document.createElement("children");
    orderedGroup.appendChild(appendTo);

    // With a link, an Anchor carrying the url is inserted, and its own children element becomes
    // the place where the layer and sensor go, so both sit under the link.
    if ((hrefValue != null) && (hrefValue.equals("") == false)) {
      Element anchorElement = document.createElement("Anchor");
      anchorElement.setAttribute("url", hrefValue);
      appendTo.appendChild(anchorElement);

      appendTo = document.createElement("children");
      anchorElement.appendChild(appendTo);
    }

    Element layerElement;
    // Type "3D" gets a Layer3D; any other type gets a plain OrderedGroup, and both carry the DEF
    // that appendInsert later targets.
    if (mediaElement.getType().equals("3D")) {
      layerElement = document.createElement("Layer3D");
    } else {
      layerElement = document.createElement("OrderedGroup");
    }
    layerElement.setAttribute("DEF", useId);
    defsMap.put(useId, layerElement);
    appendTo.appendChild(layerElement);

    Element touchSensor = document.createElement("TouchSensor");
    touchSensor.setAttribute("DEF", sensorName);
    touchSensor.setAttribute("enabled", "false");
    defsMap.put(sensorName, touchSensor);
    appendTo.appendChild(touchSensor);

    // Only when the group uses delete positions, a second Insert appends value -1 at END of the
    // group's order field. deleteNode later removes that entry by position.
    if (createOrderedGroup == true) {
      insertElement = document.createElement("Insert");
      insertElement.setAttribute("atNode", atNode);
      insertElement.setAttribute("atField", "order");
      insertElement.setAttribute("position", "END");
      insertElement.setAttribute("value", "-1");

      parElement.appendChild(insertElement);
    }

    return true;
  }

  /**
   * Removes the content that insertNode added for the same id. The delete time is the next repeat
   * time, or the fill end for the interval's last id; an indefinite end adds no command. When the
   * group tracks positions, it also removes the id's entry from the group's order field.
   */
  public boolean deleteNode(ElasId elasId) {
    TimingModel scheduler =
       mediaElement.getConverter().getTimeScheduler();
    TimingGroup timingGroup =
       (TimingGroup)scheduler.getTimingGroups(elasId.getKey()).elementAt(
          elasId.getGroupIndex());
    ActiveInterval interval =
       (ActiveInterval)timingGroup.getIntervals().elementAt(
          elasId.getIntervalIndex());

    TimeValue timeValue = null;
    int eventIndex = elasId.getRepeatIndex();
    // Example with three ids and two repeat times r0 and r1: index 0 is deleted at r0, index 1 at
    // r1, and index 2, the last, at the fill end.
    if (interval.getElasIds().size() - 1 == eventIndex) {
      timeValue = interval.getFillEndTime();
    } else {
      timeValue =
         (TimeValue)interval.getRepeatTimes().elementAt(eventIndex);
    }

    // indefinite end time: nothing to delete
    if (timeValue.getType() == 9)
      return true;

    Document document = mediaElement.getDocument();

    // The group is found as in insertNode. It supplies the id of the group the content sits in.
    GroupElementInfo groupElementInfo = findGroup();

    if (groupElementInfo == null) {
      Format messageFormat;

      //       tagName,id
      messageFormat = new MessageFormat(messages.getString("c"));
      StringBuffer parms = new StringBuffer();
      parms.append(getNode().getElement().getNodeName());
      String id = getNode().getElementId();
      if ((id != null) && (id.equals("") == false)) {
        parms.append(" ").append("id").append("=\"").append(id).append("\"");
      }
      log(
         3,
         0,
         messageFormat.format(new Object[] { parms }),
         getNode().getElement());
      getNode().dispose();
      return false;
    }

    // ofId names the enclosing group's node, the same value insertNode used as atNode, so the
    // order entry is removed from the node it was added to.
    String ofId = groupElementInfo.getUniqueId(timingGroup.getParentElasId());
    
    // Same defsId that appendInsertGroup gave the outer OrderedGroup, so this Delete removes the
    // whole inserted subtree.
    String insertedElementId = mediaElement.defsId(elasId);

    Element parElement = document.createElement("par");
    parElement.setAttribute("begin", TimeFormat.format(timeValue.getValue()));
    mediaElement.addLeadingNode(parElement);

    Element deleteElement;

    deleteElement = document.createElement("Delete");
    deleteElement.setAttribute("atNode", insertedElementId);
    parElement.appendChild(deleteElement);

    // Matches the extra order Insert made in appendInsertGroup; the group supplies the position
    // for this id.
    if (groupElementInfo.usesDeletePositions() == true) {
      deleteElement = document.createElement("Delete");
      deleteElement.setAttribute("atNode", ofId);
      deleteElement.setAttribute("atField", "order");
      parElement.appendChild(deleteElement);

      String value =
         String.valueOf(groupElementInfo.getDeletePosition(elasId));
      deleteElement.setAttribute("position", value);
    }

    return true;
  }

  /**
   * Adds the timed commands that bring one id's content into its enclosing group. If no group is
   * found, it logs error "c", disposes the node and returns false.
   */
  public boolean insertNode(ElasId elasId) {
    GroupElementInfo groupElementInfo = findGroup();

    if (groupElementInfo == null) {
      Format messageFormat;

      //       tagName,id
      messageFormat = new MessageFormat(messages.getString("c"));
      StringBuffer parms = new StringBuffer();
      parms.append(getNode().getElement().getNodeName());
      String id = getNode().getElementId();
      if ((id != null) && (id.equals("") == false)) {
        parms.append(" ").append("id").append("=\"").append(id).append("\"");
      }
      log(
         3,
         0,
         messageFormat.format(new Object[] { parms }),
         getNode().getElement());
      getNode().dispose();
      return false;
    }

    TimingModel scheduler =
       getNode().getConverter().getTimeScheduler();
    TimingGroup timingGroup =
       (TimingGroup)scheduler.getTimingGroups(elasId.getKey()).elementAt(
          elasId.getGroupIndex());
    ActiveInterval interval =
       (ActiveInterval)timingGroup.getIntervals().elementAt(
          elasId.getIntervalIndex());

    TimeValue timeValue = null;
    int eventIndex = elasId.getRepeatIndex();
    // Index 0 starts at the observed begin, and index n starts at repeat time n-1. With repeats r0
    // and r1, the starts are begin, r0 and r1, each matching the delete time of the id before it.
    if (eventIndex == 0) {
      timeValue = interval.getObservedBeginTime();
    } else {
      timeValue =
         (TimeValue)interval.getRepeatTimes().elementAt(eventIndex - 1);
    }
    // The target node comes from the group, keyed by the timing group's parent id;
    // createOrderedGroup decides whether an order entry is added as well.
    String atNode = groupElementInfo.getUniqueId(timingGroup.getParentElasId());
    boolean createOrderedGroup = groupElementInfo.usesDeletePositions();

    String defsId = mediaElement.defsId(elasId);
    String sensorName = mediaElement.resolveName(elasId);
    String useId = mediaElement.useId(elasId);
    String hrefValue = null;

    // A link applies only when the direct parent is an AnchorElement; further ancestors are not
    // searched.
    XmtoNode parent = (XmtoNode)mediaElement.getParent();
    if (parent != null) {
      if (parent instanceof AnchorElement) {
        AnchorElement anchorElement = (AnchorElement)parent;
        hrefValue = anchorElement.getUrl();
      }
    }

    // Three "par" blocks share one begin time, in this order: group structure, content into the
    // layer, then stream commands; the first false returned ends the method.
    if (appendInsertGroup(
       atNode,
       createOrderedGroup,
       defsId,
       sensorName,
       useId,
       hrefValue,
       timeValue)
       == false)
      return false;

    if (appendInsert(useId, timeValue) == false)
      return false;

    if (appendStreamPar(timeValue) == false)
      return false;

    return true;
  }

  /**
   * The group the content sits in, or null. Without a description, the nearest GroupElementInfo
   * ancestor is used. Otherwise the description is looked up in the id map, and it counts only if
   * it maps to a GroupElementInfo.
   */
  private GroupElementInfo findGroup() {
    GroupElementInfo groupElementInfo = null;

    String elementId = mediaElement.getDescription();
    if ((elementId == null) || (elementId.equals("") == true)) {
      TreeNode2 tempNode = mediaElement.getParent();
      while (tempNode != null) {
        if (tempNode instanceof GroupElementInfo) {
          groupElementInfo = (GroupElementInfo)tempNode;
          break;
        }
        tempNode = tempNode.getParent();
      }
    } else {
      Hashtable treeIds = mediaElement.getIdMap();
      Object obj = treeIds.get(elementId);
      if (obj instanceof GroupElementInfo) {
        groupElementInfo = (GroupElementInfo)obj;
      }
    }
    return groupElementInfo;
  }

  /**
   * Adds a "par" whose Insert targets useId, the layer made by appendInsertGroup, and fills it
   * with copies of the xmto:nodes children. Always returns true.
   */
  private boolean appendInsert(String useId, TimeValue initialTime) {
    Document document = mediaElement.getDocument();
    Element parElement = document.createElement("par");
    mediaElement.addLeadingNode(parElement);
    parElement.setAttribute("begin", TimeFormat.format(initialTime.getValue()));

    Element insertElement = document.createElement("Insert");
    insertElement.setAttribute("atNode", useId);
    parElement.appendChild(insertElement);
    copyNodes(insertElement);
    return true;
  }

  /**
   * Entry point after init. The result of doTimingMapping is only traced; failures show up through
   * the logged errors and the node's disposal.
   */
  public void apply() {
    if (debugEnabled) {
      log(
         1,
         0,
         "XmaXmtaMedia.doMapping() - entered convertElement="
            + getNode());
    }
    boolean invoked = true;
    boolean success = false;
    success = doTimingMapping();
    if (debugEnabled) {
      log(
         1,
         0,
         "XmaXmtaMedia.doMapping() - exiting success=" + success);
    }
  }

  private boolean doTimingMapping() {
    if (debugEnabled) {
      log(1, 0, "XmaXmtaMedia.doTimingMapping() - entered");
    }
    boolean invoked = true;

    TimingModel scheduler =
       getNode().getConverter().getTimeScheduler();

    // One Vector of timing groups per node key; every interval in every group is mapped in turn.
    Vector groups = scheduler.getTimingGroups(getNode().getKey());

    if (debugEnabled) {
      TimeContainerMapper2.logTimingState(
         getNode(),
         "XmaXmtaMedia.doTimingMapping()",
         debugEnabled);
    }

    Enumeration enum2 = groups.elements();
    while (enum2.hasMoreElements()) {
      TimingGroup timingGroup = (TimingGroup)enum2.nextElement();
      // A group with no intervals is an error: message "a" is logged, the node is disposed and
      // mapping stops, so later groups are not processed.
      if (timingGroup.getIntervals().size() <= 0) {
        Format messageFormat;
        messageFormat = new MessageFormat(mediaMessages.getString("a"));
        StringBuffer parms = new StringBuffer();
        parms.append(getNode().getElement().getNodeName());
        if ((getNode().getElementId() != null)
           && (getNode().getElementId().equals("") == false)) {
          parms.append(" ")
             .append("id")
             .append("=\"")
             .append(getNode().getElementId())
             .append("\"");
        }
        log(
           3,
           0,
           messageFormat.format(new Object[] { parms }),
           getNode().getElement());
        getNode().dispose();
        if (debugEnabled) {
          log(
             1,
             0,
             "XmaXmtaMedia.doTimingMapping() - exiting success=false");
        }
        return false;
      }
      Enumeration enum3 = timingGroup.getIntervals().elements();
      while (enum3.hasMoreElements()) {
        ActiveInterval interval =
           (ActiveInterval)enum3.nextElement();

        Format messageFormat;
        boolean validDown = false;

        // Begin times and repeat times must all have type 1; the end time may also be type 9. A
        // null time or any other type counts as invalid.
        TimeValue initialTime = interval.getComputedBeginTime();
        TimeValue beginTime = interval.getObservedBeginTime();
        TimeValue endTime = interval.getFillEndTime();

        // only type 1 times are supported; the end time may also be type 9
        if ((initialTime == null)
           || (beginTime == null)
           || (endTime == null)) {
          validDown = true;
        }
        if (validDown == false) {
          switch (initialTime.getType()) {
            case 1 :
              break;
            default :
              validDown = true;
              break;
          }
        }
        if (validDown == false) {
          switch (beginTime.getType()) {
            case 1 :
              break;
            default :
              validDown = true;
              break;
          }
        }
        if (validDown == false) {
          switch (endTime.getType()) {
            case 1 :
            case 9 :
              break;
            default :
              validDown = true;
              break;
          }
        }
        if (validDown == false) {
          Enumeration enum4 = interval.getRepeatTimes().elements();
          while (enum4.hasMoreElements()) {
            TimeValue timeValue = (TimeValue)enum4.nextElement();
            switch (timeValue.getType()) {
              case 1 :
                break;
              default :
                validDown = true;
                break;
            }
          }
        }
        // One bad interval logs error "h", disposes the node and ends the mapping; content already
        // emitted for earlier intervals stays in the document.
        if (validDown == true) {
          messageFormat = new MessageFormat(messages.getString("h"));
          StringBuffer parms = new StringBuffer();
          parms.append(getNode().getElement().getNodeName());
          if ((getNode().getElementId() != null)
             && (getNode().getElementId().equals("") == false)) {
            parms.append(" ")
               .append("id")
               .append("=\"")
               .append(getNode().getElementId())
               .append("\"");
          }
          log(
             3,
             0,
             messageFormat.format(new Object[] { parms }),
             getNode().getElement());
          getNode().dispose();
          if (debugEnabled) {
            log(
               1,
               0,
               "XmaXmtaMedia.doTimingMapping() - exiting success=false");
          }
          return false;
        }

        // Each id gets its insert commands and then its delete commands; the first failing call
        // stops the whole mapping.
        Enumeration enum5 = interval.getElasIds().elements();
        while (enum5.hasMoreElements()) {
          ElasId elasId = (ElasId)enum5.nextElement();

          boolean success = insertNode(elasId);
          if (success == false) {
            if (debugEnabled) {
              log(
                 1,
                 0,
                 "XmaXmtaMedia.doTimingMapping() - exiting success="
                    + success);
            }
            return success;
          }
          success = deleteNode(elasId);
          if (success == false) {
            if (debugEnabled) {
              log(
                 1,
                 0,
                 "XmaXmtaMedia.doTimingMapping() - exiting success="
                    + success);
            }
            return success;
          }
        }
      }
    }
    if (debugEnabled) {
      log(
         1,
         0,
         "XmaXmtaMedia.doTimingMapping() - exiting success=" + true);
    }
    return true;
  }

  /**
   * Runs the base setup first, then accepts only an XmtaMediaNode and keeps it in mediaElement for
   * all later calls.
   */
  public void init(
     XmtoToXmtaConverter converter,
     XmtoNode node)
     throws Exception {
    super.init(converter, node);

    if ((node instanceof XmtaMediaNode) == false) {
      if (debugEnabled) {
        log(
           1,
           0,
           "XmaXmtaMedia.init() - element=" + node
              + " is not an instance of xmtaMedia");
      }
      // Throws with an empty message; the reason appears only in the debug trace above.
      throw new Exception("");
    }
    mediaElement = (XmtaMediaNode)node;

    if (debugEnabled) {
      log(
         1,
         0,
         "XmaXmtaMedia.init() - treeXmtaMediaElement_=" + mediaElement);
    }
  }
}
