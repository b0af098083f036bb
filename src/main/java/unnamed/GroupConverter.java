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
import org.w3c.dom.Node;

/**
 * Maps an xmt-o group to xmt-a.
 */
public class GroupConverter extends AbstractElementConverter {
	private static boolean debug = false;
	
	/** The corresponding group element of xmto2xmta. */
	private TreeGroup treeGroup = null;
	/** Used to report error messages. */
	private static ResourceBundle messages = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

	/**
	* Generate the xmt-a delete statement of a group.
	* @param elasId ElasId of the timing interval for which this delete is being
	*        generated.
	*/
	public boolean mapDelete(ElasId elasId) {
		// Builds the par that removes this group's ordered group when one step ends. It returns
		// true with nothing emitted if that end time is of type 9. It returns false, after logging
		// and disposing the tree group, if no parent group is found.
		TimingModel timeScheduler = treeGroup.getConverter().getTimeScheduler();
		// The timing group is chosen by the ElasId's key and group index, and the interval
		// below by its interval index. All of these must be in range for the timing model's
		// vectors.
		TimingGroup timingGroup = (TimingGroup)timeScheduler.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
		Vector intervals = timingGroup.getIntervals();
		TimeValue activeTime = null;
		if (intervals.size() > 0) {
			ActiveInterval interval = (ActiveInterval)intervals.elementAt(elasId.getIntervalIndex());
			int stepIndex = elasId.getRepeatIndex();
			int stepCount = interval.getElasIds().size();
			// A step ends where the next one begins. With three steps and intermediate values [t1,
			// t2], step 0 ends at t1, step 1 at t2, and step 2 at the interval's last value.
			if (stepCount - 1 == stepIndex) {
				// this group is active at its end time
				TimeValue endTime = interval.getFillEndTime();
				activeTime = endTime;
			} else {
				// group active till next step
				TimeValue stepTime = (TimeValue)interval.getRepeatTimes().elementAt(stepIndex);
				activeTime = stepTime;
			}
		} else {
			// A group without intervals is mapped as an event and is removed at its scene delete time.
			TimeValue midTime = timeScheduler.getEventTiming(getNode().getKey()).getSceneDeleteTime();
			activeTime = midTime;
		}

		// A type 9 end time gets no Delete, but the step still counts as mapped, so
		// doTimingMapping carries on.
		if (activeTime.getType() == 9) {
			return true;
		}

		Document xmtaDoc = treeGroup.getDocument();

		// get parent group
		GroupElementInfo parentGroup = null;
		String groupIdentifier = treeGroup.getDescription();
		// An explicit group id is looked up only in the id map. If it is absent or names something
		// other than a GroupElementInfo, the ancestor walk is not tried and the step fails.
		if (groupIdentifier != null && !groupIdentifier.equals("")) {
			// look up the parent group
			Object ref = treeGroup.getIdMap().get(groupIdentifier);
			if (ref instanceof GroupElementInfo) {
				parentGroup = (GroupElementInfo)ref;
			}
		} else {
			// no explicit parent specified
			TreeNode2 treeNode = treeGroup.getParent();
			// Otherwise the parent is the nearest GroupElementInfo ancestor.
			while (treeNode != null) {
				if (treeNode instanceof GroupElementInfo) {
					parentGroup = (GroupElementInfo)treeNode;
					break;
				}
				treeNode = treeNode.getParent();
			}
		}
		if (parentGroup == null) {
			// The specified parent group was not found, log error and never mind
			Format formatter = new MessageFormat(messages.getString("c"));
			StringBuffer elasIdBuffer = new StringBuffer();
			elasIdBuffer.append(getNode().getElement().getNodeName());
			String identifier = getNode().getElementId();
			if (identifier != null && !identifier.equals("")) {
				elasIdBuffer.append(" ").append("id").append("=\"").append(identifier).append("\"");
			}
			Object[] arguments = {elasIdBuffer};
			log(3, 0, formatter.format(arguments), getNode().getElement());
			// Returning false makes doTimingMapping stop mapping all remaining steps and groups.
			treeGroup.dispose();
			return false;
		}

		String parentGroupRef = parentGroup.getUniqueId(timingGroup.getParentElasId());
		Element par = xmtaDoc.createElement("par");
		par.setAttribute("begin", TimeFormat.format(activeTime.getValue()));
		treeGroup.addLeadingNode(par);
		Element delete = xmtaDoc.createElement("Delete");
		// This must be the same DEF id that mapInsert gave the outer OrderedGroup for this ElasId,
		// so the delete removes exactly that insert.
		delete.setAttribute("atNode", treeGroup.getOrderedGroupDefId(elasId));
		par.appendChild(delete);

		// Only parents that use delete positions lose an order entry here, which pairs with the
		// order Insert that mapInsert adds under the same condition.
		if (parentGroup.usesDeletePositions()) {
			// delete from parent
			Element delete1 = xmtaDoc.createElement("Delete");
			delete1.setAttribute("atNode", parentGroupRef);
			delete1.setAttribute("atField", "order");
			par.appendChild(delete1);
			delete1.setAttribute("position", String.valueOf(parentGroup.getDeletePosition(elasId)));
		}

		return true;
	}

	/**
	* Generate the xmt-a insert statement of a group.
	* @param elasId ElasId of the timing interval for which this insert is being
	*        generated.
	*/
	public boolean mapInsert(ElasId elasId) {
		// Builds the par that adds the group's tree to its parent when one step starts:
		// OrderedGroup, Switch, Transform2D, an optional Anchor, Switch, OrderedGroup, Layer2D,
		// OrderedGroup, with a TouchSensor beside the outer Switch. Every DEF is also put in the
		// name map so later commands can refer to it.
		Document xmtaDoc = treeGroup.getDocument();
		// table of referenceable node
		Hashtable defIdTable = treeGroup.getNameMap();

		// get parent group
		GroupElementInfo parentGroup = null;
		String groupIdentifier = treeGroup.getDescription();
		if (groupIdentifier != null && !groupIdentifier.equals("")) {
			// look up the parent group
			Object ref = treeGroup.getIdMap().get(groupIdentifier);
			if (ref instanceof GroupElementInfo) {
				parentGroup = (GroupElementInfo)ref;
			}
		} else {
			// no explicit parent specified
			TreeNode2 treeNode = treeGroup.getParent();
			while (treeNode != null) {
				if (treeNode instanceof GroupElementInfo) {
					parentGroup = (GroupElementInfo)treeNode;
					break;
				}
				treeNode = treeNode.getParent();
			}
		}
		if (parentGroup == null) {
			// The specified parent group was not found, log error and never mind
			Format formatter = new MessageFormat(messages.getString("c"));
			StringBuffer elasIdBuffer = new StringBuffer();
			elasIdBuffer.append(getNode().getElement().getNodeName());
			String identifier = getNode().getElementId();
			if (identifier != null && !identifier.equals("")) {
				elasIdBuffer.append(" ").append("id").append("=\"").append(identifier).append("\"");
			}
			Object[] arguments = {elasIdBuffer};
			log(3, 0, formatter.format(arguments), getNode().getElement());
			// If no parent is found, the node is disposed and no insert is emitted, so
			// doTimingMapping skips mapDelete for this step and stops.
			getNode().dispose();
			return false;
		}

		TimingModel timeScheduler = getNode().getConverter().getTimeScheduler();
		TimingGroup timingGroup = (TimingGroup)timeScheduler.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
		Vector intervals = timingGroup.getIntervals();
		TimeValue beginTime = null;
		TimeValue activeTime = null;
		if (intervals.size() > 0) {
			ActiveInterval interval = (ActiveInterval)intervals.elementAt(elasId.getIntervalIndex());
			// beginTime holds the time from the step's insert to the end of the interval and is
			// used only as the time handed to the transition mapper, which starts a transOut its
			// duration before it.
			beginTime = interval.getObservedBeginTime().plus(interval.getActiveDuration());

			int stepIndex = elasId.getRepeatIndex();
			// Step k starts where step k-1 ended: step 0 at the interval start, and step k at
			// intermediate value k-1. With intermediate values [t1, t2], step 2 starts at t2.
			if (stepIndex == 0) {
				activeTime = interval.getObservedBeginTime();
			} else {
				activeTime = (TimeValue)interval.getRepeatTimes().elementAt(stepIndex-1);
			}
			beginTime = beginTime.minus(activeTime);
		} else {
			EventTiming eventTiming = timeScheduler.getEventTiming(getNode().getKey());
			beginTime = eventTiming.getObservedBeginTime();
			// An event is inserted at its start time and deleted at its mid time.
			activeTime = eventTiming.getSceneInsertTime();
		}

		String parentGroupRef = parentGroup.getUniqueId(timingGroup.getParentElasId());
		Element par = xmtaDoc.createElement("par");
		treeGroup.addLeadingNode(par);
		par.setAttribute("begin", TimeFormat.format(activeTime.getValue()));

		// insert into parent group
		Element insert = xmtaDoc.createElement("Insert");
		insert.setAttribute("atNode", parentGroupRef);
		par.appendChild(insert);

		// ordered group
		Element orderedGroup = xmtaDoc.createElement("OrderedGroup");
		insert.appendChild(orderedGroup);
		String defId = treeGroup.getOrderedGroupDefId(elasId);
		orderedGroup.setAttribute("DEF", defId);
		defIdTable.put(defId, orderedGroup);
		Node orderedGroupChildren = xmtaDoc.createElement("children");
		orderedGroup.appendChild(orderedGroupChildren);

			// switch
			Element layerIndicator = xmtaDoc.createElement("Switch");
			orderedGroupChildren.appendChild(layerIndicator);
			defId = treeGroup.getSwitchDefId(elasId);
			layerIndicator.setAttribute("DEF", defId);
			defIdTable.put(defId, layerIndicator);
			// whichChoice
			String layerValue = treeGroup.getWhichChoice();
			// An unset or empty whichChoice falls back to 0, so the outer switch always gets a
			// value.
			if (layerValue == null || layerValue.equals("")) {
				layerValue = "0";
			}
			layerIndicator.setAttribute("whichChoice", layerValue);
			Node layerChoices = layerIndicator.appendChild(xmtaDoc.createElement("choice"));

				// transform2D
				Element transform = xmtaDoc.createElement("Transform2D");
				layerChoices.appendChild(transform);
				defId = treeGroup.getTransformDefId(elasId);
				transform.setAttribute("DEF", defId);
				defIdTable.put(defId, transform);
				// center
				String transformCenter = treeGroup.getCenter();
				// Each transform field is written only when it is non-empty, and absent fields
				// keep their defaults.
				if (transformCenter != null && !transformCenter.equals("")) {
					transform.setAttribute("center", transformCenter);
				}
				// scale
				String transformScale = treeGroup.getScale();
				if (transformScale != null && !transformScale.equals("")) {
					transform.setAttribute("scale", transformScale);
				}
				// scaleOrientation
				String transformScaleOrientation = treeGroup.getScaleOrientation();
				if (transformScaleOrientation != null && !transformScaleOrientation.equals("")) {
					transform.setAttribute("scaleOrientation", transformScaleOrientation);
				}
				// translation
				String transformTranslate = treeGroup.getTranslation();
				if (transformTranslate != null && !transformTranslate.equals("")) {
					transform.setAttribute("translation", transformTranslate);
				}
				// rotationAngle
				String transformRotation = treeGroup.getRotationAngle();
				if (transformRotation != null && !transformRotation.equals("")) {
					transform.setAttribute("rotationAngle", transformRotation);
				}
				Node transformChildren = transform.appendChild(xmtaDoc.createElement("children"));

				// anchor (optional)
				Element anchor = null;
				TreeNode2 parentNode = treeGroup.getParent();
				// An Anchor is added only when the direct parent is an AnchorElement with a
				// non-empty URL. Otherwise the inner switch sits directly under the Transform2D.
				if (parentNode != null && parentNode instanceof AnchorElement) {
					AnchorElement mediaParent = (AnchorElement)parentNode;
					String url = mediaParent.getUrl();
					if (url != null && !url.equals("")) {
						anchor = xmtaDoc.createElement("Anchor");
						transformChildren.appendChild(anchor);
						defId = mediaParent.getAnchorDefId(elasId);
						anchor.setAttribute("DEF", defId);
						anchor.setAttribute("url", url);
						// From here on, transformChildren points inside the Anchor, so the inner
						// Switch is nested within it.
						transformChildren = xmtaDoc.createElement("children");
						anchor.appendChild(transformChildren);
						// An anchor that does not activate itself is switched on by a Replace in
						// the same par, so it becomes active at the insert time.
						if (!mediaParent.isUserActuated()) {
							Element replace = xmtaDoc.createElement("Replace");
							replace.setAttribute("atNode", defId);
							replace.setAttribute("atField", "activate");
							replace.setAttribute("value", "true");
							par.appendChild(replace);
						}
					}
				}

				// switch
				Element minDimCheck = xmtaDoc.createElement("Switch");
				transformChildren.appendChild(minDimCheck);
				defId = treeGroup.getInnerSwitchDefId(elasId);
				minDimCheck.setAttribute("DEF", defId);
				// whichChoice
				minDimCheck.setAttribute("whichChoice", "0");
				defIdTable.put(defId, minDimCheck);
				Node minDimChoices = minDimCheck.appendChild(xmtaDoc.createElement("choice"));

					// ordered group
					Element innerOrderedGroup = xmtaDoc.createElement("OrderedGroup");
					minDimChoices.appendChild(innerOrderedGroup);
					defId = treeGroup.getInnerGroupDefId(elasId);
					innerOrderedGroup.setAttribute("DEF", defId);
					defIdTable.put(defId, innerOrderedGroup);
					Node innerOrderedGroupChildren = xmtaDoc.createElement("children");
					innerOrderedGroup.appendChild(innerOrderedGroupChildren);
					treeGroup.fillInChildren(innerOrderedGroup, elasId);

						// layer 2D
						Element layer = xmtaDoc.createElement("Layer2D");
						innerOrderedGroupChildren.appendChild(layer);
						defId = treeGroup.getLayerDefId(elasId);
						layer.setAttribute("DEF", defId);
						defIdTable.put(defId, layer);
						// size
						String layerSizeValue = treeGroup.getLayerSize();
						if (layerSizeValue != null && !layerSizeValue.equals("")) {
							layer.setAttribute("size", layerSizeValue);
						}
						Node layerChildren = layer.appendChild(xmtaDoc.createElement("children"));

							// ordered group
							Element firstLayerOrderedGroup = xmtaDoc.createElement("OrderedGroup");
							layerChildren.appendChild(firstLayerOrderedGroup);
							defId = treeGroup.getLayerGroupDefId(elasId);
							firstLayerOrderedGroup.setAttribute("DEF", defId);
							defIdTable.put(defId, firstLayerOrderedGroup);
							firstLayerOrderedGroup.appendChild(xmtaDoc.createElement("children"));

		// touch sensor
		Element sensorIndicator = xmtaDoc.createElement("TouchSensor");
		orderedGroupChildren.appendChild(sensorIndicator);
		defId = treeGroup.getTouchSensorDefId(elasId);
		sensorIndicator.setAttribute("DEF", defId);
		// enabled
		sensorIndicator.setAttribute("enabled", "false");
		defIdTable.put(defId, sensorIndicator);

		if (parentGroup.usesDeletePositions()) {
			// insert into parent
			Element insert1 = xmtaDoc.createElement("Insert");
			insert1.setAttribute("atNode", parentGroupRef);
			insert1.setAttribute("atField", "order");
			insert1.setAttribute("position", "END");
			// value
			String orderValue = treeGroup.getOrderValue();
			// An unset or empty order value is written as -1. The entry is always appended at END
			// of the parent's order field.
			if (orderValue == null || orderValue.equals("")) {
				orderValue = "-1";
			}
			insert1.setAttribute("value", orderValue);
			par.appendChild(insert1);
		}

		// Transition nodes are appended last, after all insert commands in the par.
		appendExtraNodes(elasId, beginTime, par);

		return true;
	}

	/**
	* Translates the xmt-o Group into an xmt-a snippet.
	*/
	public void apply() {
	if (debug) log(1, 0, "GrpGroup.doMapping() - entered convertElement=" + getNode());

		// The result goes only to the debug log, so apply reports no failure to its caller.
		boolean result = doTimingMapping();

	if (debug) log(1, 0, "GrpGroup.doMapping() - exiting success=" + result);
	}

  /**
   * Generates the result tree of this mapper.
   */
	private boolean doTimingMapping() {
		//////////////////
		// start logging
		if (debug) log(1, 0, "GrpGroup.doTimingMapping() - entered");

		// Runs mapInsert and then mapDelete for every step of every timing group of this node. The
		// first failure ends the whole mapping with false, and pars already added for earlier
		// steps are not removed here. An empty list of timing groups maps nothing and returns
		// true.
		TimingModel timeScheduler = getNode().getConverter().getTimeScheduler();
		Vector timingGroups = timeScheduler.getTimingGroups(getNode().getKey());

		if (debug) TimeContainerMapper2.logTimingState(getNode(), "GrpGroup.doTimingMapping()", debug);

		Enumeration groupEnum = timingGroups.elements();
		while (groupEnum.hasMoreElements()) {
			TimingGroup timingGroup = (TimingGroup)groupEnum.nextElement();
			Vector intervals = timingGroup.getIntervals();
			if (intervals.size() > 0) {
				// groups have at least one active interval, map them as intervals
				Enumeration intervalEnum = timingGroup.getIntervals().elements();
				while (intervalEnum.hasMoreElements()) {
					ActiveInterval interval = (ActiveInterval)intervalEnum.nextElement();

					// make sure interval is okay
					boolean bad = false;
					// All values of an interval are checked before any of its steps is mapped, so
					// a bad interval emits nothing of its own. The first and start values must be
					// of type 1, the last value of type 1 or 9, and every intermediate value of
					// type 1.
					TimeValue startTime = interval.getComputedBeginTime();
					TimeValue beginTime = interval.getObservedBeginTime();
					TimeValue endTime = interval.getFillEndTime();
					if (startTime == null || beginTime == null || endTime == null) {
						// anomaly in the interval, val is not determined
						bad = true;
					}
					if (!bad) {
						switch (startTime.getType()) {
							case 1:
								break;
							default:
								bad = true;
								break;
						}
					}
					if (!bad) {
						switch (beginTime.getType()) {
							case 1:
								break;
							default:
								bad = true;
								break;
						}
					}
					if (!bad) {
						switch (endTime.getType()) {
							case 1:
							case 9:
								break;
							default:
								bad = true;
								break;
						}
					}
					if (!bad) {
						Enumeration timeEnum = interval.getRepeatTimes().elements();
						while (timeEnum.hasMoreElements()) {
							TimeValue stepTime = (TimeValue)timeEnum.nextElement();
							switch (stepTime.getType()) {
								case 1:
									break;
								default:
									bad = true;
									break;
							}
						}
					}
					if (bad) {
						// The Timing Engine has determined an interval of this timing group to be
						// "anomalous", i.e. one of its begin, end, or inner time values has
						// an unsupported type.
						Format formatter = new MessageFormat(messages.getString("h"));
						StringBuffer elasIdBuffer = new StringBuffer();
						elasIdBuffer.append(getNode().getElement().getNodeName());
						if (getNode().getElementId() != null && !getNode().getElementId().equals("")) {
							elasIdBuffer.append(" ").append("id").append("=\"").append(getNode().getElementId()).append("\"");
						}
						Object[] arguments = {elasIdBuffer};
						log(3, 0, formatter.format(arguments), getNode().getElement());
						// Disposing the node also stops mapping for all later intervals and
						// groups.
						getNode().dispose();
						if (debug) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=false");
						return false;
					}

					// group timing is good, do mapping
					Enumeration elasIdEnum = interval.getElasIds().elements();
					while (elasIdEnum.hasMoreElements()) {
						ElasId elasId = (ElasId)elasIdEnum.nextElement();
						boolean success = mapInsert(elasId);
						if (success) {
							success = mapDelete(elasId);
							if (!success) {
								if (debug) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=" + success);
								return success;
							}
						} else {
							if (debug) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=" + success);
							return success;
						}
					}
				}
			} else {
				// group has no active intervals at all, map it as event
				// get the timing that the timing engine determined for this element
				boolean bad = false;
				EventTiming eventTiming = timeScheduler.getEventTiming(getNode().getKey());
				// An event needs a start of type 1 and a mid and end of type 1 or 9. A null
				// EventTiming or any null value marks it bad before the switches dereference it.
				if (eventTiming == null) {
					// timing model did not calculate timing of this element
					bad = true;
				}
				TimeValue startTime = null;
				TimeValue midTime = null;
				TimeValue endTime = null;
				if (!bad) {
					startTime = eventTiming.getSceneInsertTime();
					midTime = eventTiming.getSceneDeleteTime();
					endTime = eventTiming.getObservedBeginTime();
				}
				if (midTime == null || endTime == null || startTime == null || startTime.getType() != 1) {
					// anomaly in timing, one or more values are not determined
					bad = true;
				}
				if (!bad) {
					switch (midTime.getType()) {
						case 9:
						case 1:
							break;
						default:
							bad = true;
							break;
					}
				}
				if (!bad) {
					switch (endTime.getType()) {
						case 9:
						case 1:
							break;
						default:
							bad = true;
							break;
					}
				}
				if (bad) {
					// The Timing Engine has determined this group to be
					// "anomalous", i.e. one of its time values has an unsupported type.
					Format formatter = new MessageFormat(messages.getString("h"));
					StringBuffer elasIdBuffer = new StringBuffer();
					elasIdBuffer.append(getNode().getElement().getNodeName());
					if (getNode().getElementId() != null && !getNode().getElementId().equals("")) {
						elasIdBuffer.append(" ").append("id").append("=\"").append(getNode().getElementId()).append("\"");
					}
					Object[] arguments = {elasIdBuffer};
					log(3, 0, formatter.format(arguments), getNode().getElement());
					getNode().dispose();
					if (debug) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=false");
					return false;
				}
				// group is valid, do mapping
				ElasId elasId = eventTiming.getElasId();
				boolean success = mapInsert(elasId);
				if (success) {
					success = mapDelete(elasId);
					if (success) {
						// success is true
					} else {
						if (debug) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=" + success);
						return success;
					}
				} else {
					if (debug) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=" + success);
					return success;
				}
			}
		}
		if (debug) log(1, 0, "GrpGroup.doTimingMapping() - exiting success=true");
		return true;
	}

  /**
   * Initializes this mapper.
   *
   * @param element The element to init the mapper with.
   */
	public void init(XmtoToXmtaConverter converterContext, XmtoNode element) throws Exception {
		// parent init
		super.init(converterContext, element);

		// check to be sure that this is the correct element type
		if (!(element instanceof TreeGroup)) {
			/////////////////////
			// report the error
			if (debug) {
				log(1, 0, "GrpGroup.init() - element=" + element + " is not an instance of group");
			}
			// The exception carries an empty message, and treeGroup stays unset even though every
			// mapping method depends on it.
			throw new Exception("");
		} else {
			treeGroup = (TreeGroup)element;
			if (debug) log(1, 0, "GrpGroup.init() - treeGroup_=" + treeGroup);
		}
	}

	/**
	 * Appends the nodes produced by the transition mapper, if one is set.
	 */
	private void appendExtraNodes(ElasId elasId, TimeValue eventBeginTime, Node par) {
		TransitionMapper extraMapper =  treeGroup.getConverter().getTransitionMapper();
		if (extraMapper == null) {
			return;
		} else {
			// A null result adds nothing, and the nodes are appended in array order.
			Node[] extraNodes = extraMapper.map(treeGroup, elasId, eventBeginTime);
			if (extraNodes != null) {
				for (int i = 0; i < extraNodes.length; i++) {
					par.appendChild(extraNodes[i]);
				}
			}
		}
	}

  /**
   * Returns a string representation of this object.
   */
  public String toString() {
		return "<group>" + super.toString() + "</group>";
	}
}
