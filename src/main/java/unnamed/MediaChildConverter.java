/*
 * Emits timed object-descriptor updates for a media child element. writeInsertMapping finds an
 * insertion time and builds a par holding an ObjectDescriptorUpdate with a full object and
 * elementary-stream descriptor tree. writeDeleteMapping finds a removal time and builds a par
 * holding an ObjectDescriptorRemove. Both select the timing group by the ElasId key and group
 * index and read times from the interval chosen by the interval and repeat indexes. When the group
 * has no intervals they fall back to scene-level event timing. If no usable time is found, they
 * report an error with code 3, dispose the element and return false.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class MediaChildConverter extends AppearanceFiller {

	/**
	 * When true, both mappings report the chosen time as a code-1 message.
	 */
	private static boolean verbose = false;

	/**
	 * Supplies the "h" pattern used for the missing-time error in both mappings.
	 */
	private static ResourceBundle   messages = ResourceBundle.getBundle
		("xmto2xmta.resources.Xmto2XmtaRes"
		 , Locale.getDefault());
	/**
	 * Supplies the "b" pattern used for the warning about an insertion at time zero.
	 */
	private static ResourceBundle   externalMessages = ResourceBundle.getBundle
		("xmto2xmta.resources.ExternalElementRes"
		 , Locale.getDefault());


	/**
	 * Set on the first call to getDecoderInfo and reused afterwards for every element this
	 * instance handles.
	 */
	private MediaObjectInformation decoderInfo;

	/**
	 * Returns false after reporting and disposing when no time is usable. It returns true both
	 * when a removal is written and when the delete time is type 9, in which case nothing is
	 * written.
	 */
	public boolean writeDeleteMapping(ElementBase w3cchildren_element, ElasId elasId) {

		XmtoToXmtaConverter converter1 =
			w3cchildren_element.getConverter();
		TimingModel timingModel = converter1.getTimeScheduler();
		Vector       groupList      = timingModel.getTimingGroups(elasId.getKey());
		TimingGroup timingGroup = (TimingGroup) groupList.elementAt
			(elasId.getGroupIndex());
		Vector intervalList = timingGroup.getIntervals();
		TimeValue deleteTime = null;
		boolean      cancel = false;
		// An element with intervals uses the interval's own times; otherwise the scene delete time
		// from EventTiming is used.
		if (timingGroup.getIntervals().size() > 0) {
			ActiveInterval interval = (ActiveInterval) intervalList.elementAt
				(elasId.getIntervalIndex());
			int eventIndex = elasId.getRepeatIndex();
			// Each occurrence is removed where the next one is inserted. For example, with repeat
			// times [t1, t2] and three elas ids, repeat index 0 ends at t1 and index 1 ends at t2.
			// The last index, 2, ends at the fill end time. This matches writeInsertMapping, which
			// starts index 1 at t1 and index 2 at t2.
			if ((interval.getElasIds().size() - 1) == eventIndex) {
				deleteTime = interval.getFillEndTime();
			} else {
				deleteTime = (TimeValue)
					(interval.getRepeatTimes().elementAt
					 (eventIndex));
			}
		} else {
			EventTiming timing =
				timingModel.getEventTiming(elasId.getKey());
			if (timing != null) {
				TimeValue retireTime = null;
				// Only time types 1 and 9 are accepted.
				retireTime = timing.getSceneDeleteTime();
				if (retireTime == null) {
					cancel = true;
				} else {
					switch (retireTime.getType()) {
					case 1:
					case 9:
						deleteTime = retireTime;
						break;
					default:
						cancel = true;
					}
				}
			} else {
				cancel = true;
			}
		}
		// The null check also covers the interval branch, where the getter result is used without
		// checking its type.
		if (cancel || (deleteTime == null)) {
			MessageFormat badTimeFormat =
				new MessageFormat(messages.getString("h"));
			// The single format argument is the node name, followed by id="..." when the element
			// has a non-empty id.
			StringBuffer tagInfo = new StringBuffer();
			tagInfo.append(w3cchildren_element.getElement().getNodeName());
			String sId = w3cchildren_element.getElementId();
			if ((sId != null) && (! sId.equals(""))) {
				tagInfo.append(" ")
					.append("id")
					.append("=\"")
					.append(sId)
					.append("\"");
			}
			Object[] timeArgs = {
				tagInfo
			};
			w3cchildren_element.reportError(3,
			                    0,
			                    badTimeFormat.format(timeArgs),
			                    w3cchildren_element.getElement());
			// ... and disconnect
			w3cchildren_element.dispose();
			return false;
		}

		if (verbose) {
			w3cchildren_element.reportError
				(1
				 , 0
				 , (new StringBuffer
				    ("MedXmediaChildrenExternalElement.createDeleteMappingOd()")
				    .append(" - deleteTime=").append(deleteTime).toString()));
		}

		// Type 9 is accepted above, but it produces no par, so the element is simply never removed
		// by a timed update.
		if (deleteTime.getType() == 9) {
			return true;
		}

		Document       document = w3cchildren_element.getDocument();

		Element par = document.createElement("par");
		// The par starts at the delete time's value as rendered by TimeFormat.
		par.setAttribute("begin",
			         (TimeFormat.format(deleteTime.getValue())));
		w3cchildren_element.addLastNode(par);
		Element odRemove = document.createElement("ObjectDescriptorRemove");
		// The removal names the same object descriptor id that createInsertOd used for this
		// ElasId, so the pair inserts and then removes one descriptor.
		odRemove.setAttribute("objectDescriptorId", w3cchildren_element.getObjectDescriptorId(elasId));
		par.appendChild(odRemove);

		return true;
	}

	// Create the XMT-A fragment for a timed insertion of ISO 14496 child OD
	private boolean createInsertOd(
		ElementBase     child_element,
		TimeValue    insertTime,
		String       odIdString,
		String       esIdString) {

		// The OD and ES elements built below are stored in this name map under their id strings.
		Document       document = child_element.getDocument();
		Hashtable   div      = child_element.getNameMap();

		// Build the <par> element ...
		Element par = document.createElement("par");

		// A type-1 insertion at value 0 still begins at 0, but it also raises a code-2 warning.
		// The argument is the start tag, for example <video id="v1">.
		if (insertTime.getType() == 1 && insertTime.getValue() == 0L) {
			par.setAttribute("begin", TimeFormat.format(0L));
			MessageFormat formatter =
				new MessageFormat(externalMessages.getString("b"));
			StringBuffer rootTag = new StringBuffer();
			rootTag.append("<")
				.append(child_element.getElement().getNodeName());
			String rootId = child_element.getElementId();
			if ((rootId != null) && (! rootId.equals(""))) {
				rootTag.append(" ")
					.append("id")
					.append("=\"")
					.append(rootId)
					.append("\"");
			}
			rootTag.append(">");
			Object[] warnArgs = {
				rootTag
			};
			child_element.reportError(2,
			                    0,
			                    formatter.format(warnArgs),
			                    child_element.getElement());
		} else {
			par.setAttribute("begin", TimeFormat.format(insertTime.getValue()));
		}
		// ... and insert it
		child_element.addLastNode(par);
		
		// Build the <ObjectDescriptorUpdate> element ...
		Element odUpdate = document.createElement("ObjectDescriptorUpdate");
		
		// ... and insert it
		Node    odUpdateOd = par.appendChild(odUpdate).appendChild(document.createElement("OD"));
		Element od         = document.createElement("ObjectDescriptor");
		String  odId       = odIdString;
		od.setAttribute("objectDescriptorID", odId);
		// The object descriptor is stored under its id, so later lookups by that id reach this
		// element.
		div.put(odId, od);
		Node    odChild    = odUpdateOd.appendChild(od);

		// Build a <Descr> element ...
		Element	child2Element	= null;
		Node    descriptorChild2 =
			odChild
			.appendChild(document.createElement("Descr"))
			.appendChild(document.createElement("esDescr"));
		Element	descriptorChild2Node2Element =
			document.createElement("ES_Descriptor");
		String  esId = esIdString;
		descriptorChild2Node2Element.setAttribute("ES_ID", esId);
		// The ES_Descriptor is stored in the same map under its ES id.
		div.put(esId, descriptorChild2Node2Element);
		Node  descriptorChild2Node2 = descriptorChild2.appendChild
			(descriptorChild2Node2Element);
		Node  descriptorChild2Node2Child =
			descriptorChild2Node2
			.appendChild(document.createElement("decConfigDescr"));
		Element	descriptorChild2Node2Child2Element =
			document.createElement("DecoderConfigDescriptor");
		// ... set attributes ...
		descriptorChild2Node2Child2Element.setAttribute
			("bufferSizeDB", "auto");
			
		// objectTypeIndication and streamType come from the cached decoder info, not from the
		// element passed in, after the first call.
		MediaObjectInformation info = getDecoderInfo (child_element);
		descriptorChild2Node2Child2Element.setAttribute
			("objectTypeIndication", Integer.toString(info.getObjectTypeIndication()));
		descriptorChild2Node2Child2Element.setAttribute
			("streamType", Integer.toString(info.getStreamType()));
		
		// ... and insert it
		Node  descriptorChild2Node2Child2 = descriptorChild2Node2Child.appendChild
			(descriptorChild2Node2Child2Element);
		Node  descriptorChild2Node2Child2Child =
			descriptorChild2Node2Child2.appendChild
			(document.createElement("decSpecificInfo"));
		Element descriptorChild2Node2Child2Child2Element =
			document.createElement("DecoderSpecificInfo");
		descriptorChild2Node2Child2Child2Element.setAttribute
			("type", "auto");
		Node	descriptorChild2Node2Child2Child2 = (
			descriptorChild2Node2Child2Child.appendChild
			(descriptorChild2Node2Child2Child2Element) );
		// slConfigDescr is appended to the ES_Descriptor, as a sibling of decConfigDescr rather
		// than inside it.
		Node descriptorChild2Node2Child3 = descriptorChild2Node2.appendChild
			(document.createElement("slConfigDescr"));
		Node  descriptorChild2Node2Child3Child = descriptorChild2Node2Child3.appendChild
			(document.createElement("SLConfigDescriptor"));
		Element	descriptorChild2Node2Child3Child2Element =
			document.createElement("custom");
		descriptorChild2Node2Child3Child2Element.setAttribute("useAccessUnitStartFlag", "true");
		descriptorChild2Node2Child3Child2Element.setAttribute("timeStampResolution", "auto");
		descriptorChild2Node2Child3Child2Element.setAttribute("timeStampLength", "auto");
		Node descriptorChild2Node2Child3Child2 = descriptorChild2Node2Child3Child.appendChild
			(descriptorChild2Node2Child3Child2Element);
		
		// ... and its children
		Element node2Element = document.createElement("StreamSource");

		// Fill in the child node URL ...
		String urlString = "";
		// A non-empty source is prefixed with the converter's description; the source is then
		// appended and backslashes become slashes. For example, description a\ and source b\c.mp4
		// give a/b/c.mp4. An empty source adds no prefix.
		String sourceString = child_element.getSourceUrl();
		if (! StringUtil.isEmpty(sourceString)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(urlString);
			buffer.append(child_element.getConverter().getDescription());
			urlString = buffer.toString();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(urlString)
			.append(sourceString);
		urlString = buffer.toString();
		urlString = urlString.replace('\\' , '/' );
		node2Element.setAttribute("url", urlString);
		// ... and insert it
		Node node2 = descriptorChild2Node2.appendChild(node2Element);

		// Every path through this method returns true.
		return true;
	}


	/**
	 * Returns false after reporting and disposing when no type-1 scene insert time is available.
	 * Otherwise it returns the result of createInsertOd.
	 */
	public boolean writeInsertMapping
		(ElementBase w3cchildren_element, ElasId elasId) {

		XmtoToXmtaConverter converter1 =
			w3cchildren_element.getConverter();
		TimingModel timingModel = converter1.getTimeScheduler();
		Vector       groupList      = timingModel.getTimingGroups(elasId.getKey());
		TimingGroup timingGroup = (TimingGroup) groupList.elementAt
			(elasId.getGroupIndex());
		Vector intervalList = timingGroup.getIntervals();
		TimeValue insertTime = null;
		boolean      cancel = false;
		if (timingGroup.getIntervals().size() > 0) {
			ActiveInterval interval = (ActiveInterval) intervalList.elementAt
				(elasId.getIntervalIndex());
			int eventIndex = elasId.getRepeatIndex();
			// Repeat index 0 starts at the observed begin time, and index n starts at repeat time
			// n-1. For example, index 2 uses the second repeat time.
			if (eventIndex == 0) {
				insertTime = interval.getObservedBeginTime();
			} else {
				insertTime = (TimeValue)
					(interval.getRepeatTimes().elementAt
					 (eventIndex - 1));
			}
		} else {
			EventTiming timing =
				timingModel.getEventTiming(elasId.getKey());
			if (timing != null) {
				TimeValue spawnTime = null;
				// Only type 1 is accepted here, unlike the delete mapping, which also takes 9.
				spawnTime = timing.getSceneInsertTime();
				if ((spawnTime == null) ||
				     (spawnTime.getType() != 1)
				    ) {
					cancel = true;
				} else {
					insertTime = spawnTime;
				}
			} else {
				cancel = true;
			}
		}
		// Only the cancel flag is tested here; a null time from the interval branch goes on to
		// createInsertOd.
		if (cancel) {
			MessageFormat formatter =
				new MessageFormat(messages.getString("h"));
			StringBuffer nodeString = new StringBuffer();
			nodeString.append(w3cchildren_element.getElement().getNodeName());
			String id = w3cchildren_element.getElementId();
			if ((id != null) && (! id.equals(""))) {
				nodeString.append(" ")
					.append("id")
					.append("=\"")
					.append(id)
					.append("\"");
			}
			Object[] timeArgs = {
				nodeString
			};
			w3cchildren_element.reportError(3,
			                    0,
			                    formatter.format(timeArgs),
			                    w3cchildren_element.getElement());
			w3cchildren_element.dispose();
			return false;
		}

		if (verbose) {
			w3cchildren_element.reportError
				(1
				 , 0
				 , (new StringBuffer
				    ("MedXmediaChildrenExternalElement.createInsertMappingOd()")
				    .append(" - insertTime=").append(insertTime).toString()));
		}

		// The object descriptor id and ES id are both looked up per ElasId, so each repeat gets
		// its own descriptor pair.
		return createInsertOd(w3cchildren_element,
			                      insertTime,
			                      w3cchildren_element.getObjectDescriptorId(elasId),
			                      w3cchildren_element.getEsId(elasId));
	}

	
	/**
	 * The argument is used only on the first call. Later calls return the stored info whatever
	 * element they pass.
	 */
	public MediaObjectInformation getDecoderInfo (ElementBase element) {
		
		if (decoderInfo == null) {
			decoderInfo = new MediaObjectInformation (element.getDecoderSource());
		}
		
		return decoderInfo;
	}
}
