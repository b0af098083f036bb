/*
 * Turns a set-animation node into timed scene-update markup: DOM elements named par, Insert,
 * Replace, Delete, ROUTE, Conditional and Valuator. init must run first because it binds treeSet,
 * and the mapping methods read the target provider and attribute name through it.
 * reportUnsupported finds, in the converter's TimingModel, the intervals that are live at the
 * event's begin for the target's timed ancestor and for the sensor. It then builds a leading par
 * holding an OrderedGroup of four Valuators and a Conditional, and hands off to the private
 * helpers for sensor routes and per-repeat target updates. addInsertMapping emits Replace nodes
 * that set the target attribute for whichever repeat contains the execution time, and
 * appendReplaceValue formats each value by attribute type. Every helper reports failure as false,
 * and callers return that false at once.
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
import org.w3c.dom.Node;

public class AnimationSetConverter
  extends AnimationBaseElement {

	/**
	 * Gates every trace log and trace error report in this class; while it is false the trace
	 * strings are not built at all.
	 */
	private static boolean traceEnabled = false;
	/**
	 * Loaded once when the class is initialised, for the default locale. Key "h" supplies the
	 * MessageFormat pattern for the message logged when reportUnsupported cannot build a mapping.
	 * A missing bundle makes getBundle throw MissingResourceException during class initialisation.
	 */
	private static ResourceBundle messages = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

	/**
	 * Holds the source node cast to AnimateElement2 and is set only by init. Until then it is
	 * null, and the mapping methods fail on their first treeSet call.
	 */
	private AnimateElement2 treeSet = null;

	

	/**
	 * Does no work and reports success, so mapTimeNode goes on to the next ElasId.
	 */
	public boolean createDeleteMapping(ElasId elasId) {
		return true;
	}
	
	
	/**
	 * Looks for a live timing span for both the target's nearest timed ancestor and the sensor
	 * named by the begin event, then builds the activation structure. If anything needed is
	 * missing, it logs a localized message, disposes the node and returns false. elasId is used
	 * only to derive the group id.
	 */
	public boolean reportUnsupported(ElasId elasId) {
		
		TimingModel t4Timer = getNode().getConverter().getTimeScheduler();
		Document document = getNode().getDocument();
		Hashtable idMap = getNode().getNameMap();
		EventTiming timing = t4Timer.getEventTiming(getNode().getKey());
		TimeValue eventBegin = timing.getSceneInsertTime();
		TimeValue eventEnd = timing.getSceneDeleteTime();
		// Reads the third operand of the begin event as the sensor time. Vector.elementAt throws
		// when the operand list is shorter than that.
		TimeValue oldSensorTime = (TimeValue)timing.getBeginEvent().getOperands().elementAt(2);
		
		// get the target step's ACTIVATION begin time and begin element.
		
		TimingElement te = null;
		TreeNode2 tn = null;
		ElasId ei1 = null;
		TimeValue m = null;
		
		// Climbs parents from the target until it reaches a TimingElement, whose key indexes the
		// timing groups. The walk ends at null if there is no timed ancestor.
		AttributeProvider target = treeSet.getAttributeProvider();
		tn = (TreeNode2) target;
		while (tn !=  null && !(tn instanceof TimingElement))
			tn = tn.getParent();
			
		if (tn != null) 
		{
			te = (TimingElement) tn;
			// For each group that has intervals, it takes the first interval whose fill end
			// eventBegin is before. A group without intervals falls back to the element's scene
			// insert and delete times. Example: intervals 0–2s and 3–5s with eventBegin at 2.5s
			// skip the first interval and take the second, giving m = 3s.
			Enumeration e = t4Timer.getTimingGroups(te.getKey()).elements();
			while (e.hasMoreElements())
			{
				TimingGroup tg = (TimingGroup) e.nextElement();
				if (tg.getIntervals().size() > 0 )
				{
					Enumeration ee = tg.getIntervals().elements();
					while( ee.hasMoreElements()) 
					{
						ActiveInterval ai = (ActiveInterval) ee.nextElement();
						if (eventBegin.isBefore(ai.getFillEndTime()))
						{
							ei1 = (ElasId) ai.getElasIds().firstElement();
							m = ai.getObservedBeginTime();
							// This break leaves only the interval loop; the ei1 check below is
							// what ends the group loop.
							break;
						}
					}
				}
				else 
				{
					EventTiming tmpTiming = t4Timer.getEventTiming(te.getKey());
					if (eventBegin.isBefore(tmpTiming.getSceneDeleteTime()))
					{
						ei1  = tmpTiming.getElasId();
						m = tmpTiming.getSceneInsertTime();
					}
				}
				if (ei1 != null)
					break;
			}
		}	
		else 
		{
			// With no timed ancestor, te stays null and m takes the fixed TimeValue(1, 0L). That
			// keeps the par begin computable and later steers the target helper onto its
			// default-value path.
			m = new TimeValue(1, 0L);
		}
		
		
		// get sensor TE.
		PathProvider sensor = null;
		// A sensor is resolved only for the type and kind values listed here. Any other value
		// leaves sensor null, which sends control to the failure branch below.
		if( oldSensorTime != null && 
				oldSensorTime.getType() == 4 )
		{
			switch (oldSensorTime.getKind()) 
			{ 	
				case 0:
				case 3:
				case 4:
				case 11:
				case 15:
				case 16:
				{
					String elementId = oldSensorTime.getReference();
					getNode().getIdMap().get(elementId);
					Object o;
					// A null or empty reference means the sensor is this node itself. Otherwise
					// the object is looked up by id in the node's id map.
					if (elementId==null || elementId.equals("")) 
						o = getNode();
					else
						o = getNode().getIdMap().get(elementId);
					// The object must be both a PathProvider and a TimingElement, because later
					// code casts it to TimingElement to get its timing key.
					if (!(o instanceof PathProvider) || !(o instanceof TimingElement))
						break;
					sensor = (PathProvider) o;
					break;
				}
				default:
					break;
			}
		}

		ElasId ei2 = null;
		TimeValue ev = null;
		if (sensor != null)	// same as earlier where we got m
		{
			// Runs the same first-live-span search used for m, this time on the sensor's groups,
			// and yields ei2 and ev.
			Enumeration e = t4Timer.getTimingGroups(((TimingElement)sensor).getKey()).elements();
			while (e.hasMoreElements())
			{
				TimingGroup tg = (TimingGroup) e.nextElement();
				if (tg.getIntervals().size() > 0 )
				{
					Enumeration ee = tg.getIntervals().elements();
					while( ee.hasMoreElements()) 
					{
						ActiveInterval ai = (ActiveInterval) ee.nextElement();
						if (eventBegin.isBefore(ai.getFillEndTime()))
						{
							ei2 = (ElasId) ai.getElasIds().firstElement();
							ev = ai.getObservedBeginTime();
							break;
						}
					}
				}
				else 
				{
					EventTiming tmpTiming = t4Timer.getEventTiming(((TimingElement)sensor).getKey());
					if (eventBegin.isBefore(tmpTiming.getSceneDeleteTime()))
					{
						ei2  = tmpTiming.getElasId();
						ev = tmpTiming.getSceneInsertTime();
					}
				}
				if (ei2 != null)
					break;
			}
		}
		
		// create mapping
		if (target != null && m != null && sensor != null && ei2 !=null && ev != null && eventBegin !=null && eventEnd != null)
		{
			// 1. PAR 
			
			Element parNode = document.createElement("par");
			
			// The leading par begins at the earliest of eventBegin, m and ev. Example: eventBegin
			// 4s, m 3s and ev 5s give a begin of 3s.
			TimeValue savedt = eventBegin;
			if (m.isBefore(savedt))
				savedt = m;
			if (ev.isBefore(savedt))
				savedt = ev;
			
			parNode.setAttribute("begin", TimeFormat.format(savedt.getValue()));
			getNode().addLeadingNode(parNode);
			
			// 2. INSERT node
			Element insertNode = document.createElement("Insert");
			insertNode.setAttribute("atNode", getTargetId());
			parNode.appendChild(insertNode);
			
			// 2a. group.
			Node group = document.createElement("OrderedGroup");
			// The group id comes from treeSet for this elasId and is registered in the node's name
			// map under that id.
			String groupId = treeSet.getGroupId(elasId);
			((Element)group).setAttribute("DEF", groupId);
			idMap.put(groupId, group);
			insertNode.appendChild(group); 
			
			// 2b. children.
			Element children = document.createElement("children");
			group.appendChild(children);
			
			// 2c. valuators.  activation begin, 1st activate interval timer, 
			//               deactivation begin, 2nd deactivation interval timer.
			
			String [] vId = new String[4];
			// When the element has a non-empty id, "_" plus that id is appended to every DEF
			// generated below. Example: id "s1" gives the suffix "_s1"; a null or empty id adds
			// nothing.
			String mid = getNode().getElementId();
			String midstr = null;
			if (mid==null || mid.equals("")) 
				midstr = null;
			else
				midstr = "_" + mid;
			// Creates four Valuators, each with Factor1 0 and Offset1 1, and registers each in the
			// name map. Their order in vId fixes the roles aId, xId, yId and fId used by all later
			// routes and Replaces.
			for (int i=0; i<vId.length; i++)
			{
				vId[i] =  IdManager.nextId(13);
				if (midstr !=null)
					vId[i] = vId[i] + midstr;
				Node v = document.createElement("Valuator");
				((Element)v).setAttribute("DEF", vId[i]);
				((Element)v).setAttribute("Factor1", "0");
				((Element)v).setAttribute("Offset1", "1");
				idMap.put(vId[i], v);
				children.appendChild(v);
			}
			String aId = vId[0];
			String xId = vId[1];
			String yId = vId[2];
			String fId = vId[3];
			
			// 2d. activate.
			Node activate = document.createElement("Conditional");
			String aCond = IdManager.nextId(12);
			if (midstr !=null)
				aCond = aCond + midstr;
			((Element)activate).setAttribute("DEF", aCond);
			idMap.put(aCond, activate);
			children.appendChild(activate);
			
			// This buffer collects the Conditional's actions: an Insert holding the x-to-y route
			// and the sensor routes, a Replace setting a to 1, and a Delete of the Conditional
			// itself.
			Node  buffer = activate.appendChild(document.createElement("buffer"));
			
			// 2d-2.  activate - INSERT.
			Element insertNode2 = document.createElement("Insert");
			buffer.appendChild(insertNode2);
			
			// 2d-3.  activate - insert - ROUTE from x<Valuator> to y<Valuator>.
			Node rn = document.createElement("ROUTE");
			((Element)rn).setAttribute("fromNode", xId);
			((Element)rn).setAttribute("fromField", "outSFBool");			
			((Element)rn).setAttribute("toNode", yId);
			((Element)rn).setAttribute("toField", "inSFBool");
			insertNode2.appendChild(rn);
			
			// 2c-3.1 activate - insert - ROUTEs from sensor TE to deactivate way.
			if (!createInsertEventMappingSensorRoutes(insertNode2, groupId, aId, oldSensorTime, eventBegin, eventEnd, sensor))
			{
				if (traceEnabled)
					log(1, 0, "AniSet.createInsertEventMapping() - exiting success=" + false);
				return false;
			}
			
			// 2c-4.  activate - SETVALUE(a, 1)
			Node  replace = document.createElement("Replace");
			((Element)replace).setAttribute("atNode", aId);
			((Element)replace).setAttribute("atField", "inSFInt32");			
			((Element)replace).setAttribute("value", "1");
			buffer.appendChild(replace);
			
			// 2c-5.  deactivate - DELETE(activate).
			Node del = document.createElement("Delete");
			((Element)del).setAttribute("atNode", aCond);
			buffer.appendChild(del);
			
			// 2e. ROUTE, f -> activate conditional.
			Node rf1 = document.createElement("ROUTE");
			((Element)rf1).setAttribute("fromNode", fId);
			((Element)rf1).setAttribute("fromField", "outSFBool");			
			((Element)rf1).setAttribute("toNode", aCond);
			((Element)rf1).setAttribute("toField", "activate");			
			// This route joins f's outSFBool to the Conditional's activate field. It is appended
			// to the outer Insert, not to the buffer, so it exists from the start of the leading
			// par.
			insertNode.appendChild(rf1);
			
			
			//  3. PAR act-target begin,   dynamic interval timer at activation
			Node  par2Node = document.createElement("par");
			((Element)par2Node).setAttribute("begin", TimeFormat.format(eventBegin.getValue()));
			// A second par, begun at eventBegin and passed to addPendingNode, inserts the a-to-x
			// route and sets a to 1.
			getNode().addPendingNode(par2Node);
			
			// 3a. act-target begin.
			Node  insert2Node = document.createElement("Insert");
			par2Node.appendChild(insert2Node);
			
			Node  r1 = document.createElement("ROUTE");
			((Element)r1).setAttribute("fromNode", aId);
			((Element)r1).setAttribute("fromField", "outSFBool");			
			((Element)r1).setAttribute("toNode", xId);
			((Element)r1).setAttribute("toField", "inSFBool");
			insert2Node.appendChild(r1);
			
			Node  replace2 = document.createElement("Replace");
			((Element)replace2).setAttribute("atNode", aId);
			((Element)replace2).setAttribute("atField", "inSFInt32");			
			((Element)replace2).setAttribute("value", "1");
			par2Node.appendChild(replace2);
			
			
			// deactivate with interval timer of activate.

			boolean b = MediaElementMapperBase.createSensorEventMapping(
				getNode(),
				true,
				fId,
				eventBegin,
				eventEnd,
				sensor,
				oldSensorTime,
				groupId);
				
				
			if (!b) 
			{
				if (traceEnabled)
					log(1, 0, "AniSet.createInsertEventMapping() - exiting success=" + b);
				return b;
			}
			
			// yId is passed into the helper's xId parameter, so the per-repeat conditionals are
			// routed from y. te is null when the target had no timed ancestor.
			b = createInsertEventMappingTarget(
				insertNode,
				children,
				groupId,
				aId,
				yId,
				eventBegin,
				eventEnd,
				target,
				te);	// we have to pass the target to this method because
						//   we get the eventTimings with this te as key.
			
			if (!b) 
			{
				if (traceEnabled)
					log(1, 0, "AniSet.createInsertEventMapping() - exiting success=" + b);
				return b;
			}
			
		}
		else
		{
			// Builds the sole format argument from the element's node name, plus id="..." when the
			// id is non-empty. Example: a set element with id s1 gives set id="s1". The node is
			// then disposed and false is returned.
			Format form = new MessageFormat(messages.getString("h"));
			StringBuffer sb = new StringBuffer();
			sb.append(getNode().getElement().getNodeName());
			
			String id = getNode().getElementId();
			
			if(id != null && !id.equals("")) {
				sb.append(" ").append("id").append("=\"").append(id).append("\"");
			}

			Object[] formatArgs = { sb };
			log(3, 0 ,form.format(formatArgs), getNode().getElement());
			
			getNode().dispose();
	
			if (traceEnabled)
				log(1, 0, "AniSet.createInsertEventMapping() - exiting success=false");
	
			return false;
		}
		if (traceEnabled)
			log(1, 0, "AniSet.createInsertEventMapping() - exiting success=true");
			
		return true;
		
	}
	
	


	/**
	 * Walks the sensor's timing groups. For every interval repeat that overlaps eventBegin to
	 * eventEnd, it maps a sensor event into destNode over that repeat's span. The whole walk ends
	 * with true at the first interval, repeat or scene span found after eventEnd, including any
	 * groups not yet visited.
	 */
	private boolean createInsertEventMappingSensorRoutes(
			Element action,
			String group,
			String destNode,
			TimeValue motionIt,
			TimeValue eventBegin,
			TimeValue eventEnd,
			PathProvider sensor
		) {
		if (traceEnabled)
			log(1, 0, "AniSet.createInsertEventMappingSensorRoutes() - entered");

		// A sensor that is not a TimingElement fails. The error is reported only while tracing is
		// on.
		if (!(sensor instanceof TimingElement)) 
		{
			if (traceEnabled)
				getNode().reportError(1, 0,"AniSet.createInsertEventMappingSensorRoutes() - exiting sensor not a TimingElement success=" + false);
			return false;
		}
		
		TimingElement sensor_te = (TimingElement) sensor;
		TimingModel t4timer = getNode().getConverter().getTimeScheduler();
		Enumeration e = t4timer.getTimingGroups(((TimingElement)sensor_te).getKey()).elements();
		while (e.hasMoreElements())
		{
			// interval timing, sensor te has multiple interval timings.
			TimingGroup tg = (TimingGroup) e.nextElement();
			if (tg.getIntervals().size() > 0)
			{
				Enumeration ee = tg.getIntervals().elements();
				while (ee.hasMoreElements())
				{
					ActiveInterval ai = (ActiveInterval) ee.nextElement();
					if (eventEnd.isBefore(ai.getObservedBeginTime()))
					{
						if (traceEnabled)
							getNode().reportError(1, 0,"AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + true);
						return true;
					}
					// Repeat spans come from the repeat index: index 0 begins at the observed
					// begin, and index i begins at repeatTimes[i-1]. The last ElasId (i == size-1)
					// ends at the fill end; the others end at repeatTimes[i]. Example: three ids,
					// repeat times 2s and 4s, begin 0s and fill end 6s give spans 0–2, 2–4 and
					// 4–6.
					if (eventBegin.isBefore(ai.getFillEndTime()))
					{
						int i;
						TimeValue endt,begint;
						Vector el = ai.getElasIds();
						Enumeration ei = ai.getElasIds().elements();
						while (ei.hasMoreElements())
						{
							ElasId ei2 = (ElasId) ei.nextElement();
							i = ei2.getRepeatIndex();
							begint = null;
							if (i==0)
								begint = ai.getObservedBeginTime();
							else
								begint = (TimeValue) ai.getRepeatTimes().elementAt(i-1);
							endt = null;
							if ( (el.size() - 1) == i)
								endt = ai.getFillEndTime();
							else
								endt = (TimeValue) ai.getRepeatTimes().elementAt(i);
							if (eventEnd.isBefore(begint))
							{
								if (traceEnabled)
									getNode().reportError(1, 0,"AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + true);
								return true;
							}
							if (eventBegin.isBefore(endt)) 
							{
								boolean b = MediaElementMapperBase.createSensorEventMapping(
									sensor_te,
									false,
									destNode,
									begint,
									endt,
									sensor,
									motionIt,
									group);
								
								if (!b) 
								{
									if (traceEnabled)
										log(1, 0, "AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + b);
									return b;
								}
							}
						} // end for all elasId2.
					}
				} // end for all interval.
			} // end if more than 0 interval
			else
			{
				TimeValue sb, se;
				
				EventTiming et = t4timer.getEventTiming(((TimingElement)sensor_te).getKey());
				sb = et.getSceneInsertTime();
				se = et.getSceneDeleteTime();
			
				// With no intervals, a scene span lying wholly outside the event window ends the
				// walk with true. Otherwise the whole scene span is mapped.
				if (eventEnd.isBefore(sb) || se.isBefore(eventBegin))
				{
					if (traceEnabled)
						getNode().reportError(1, 0,"AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + true);
					return true;
				}
				
				boolean b = MediaElementMapperBase.createSensorEventMapping(
										sensor_te,
										false,
										destNode,
										sb,
										se,
										sensor,
										motionIt,
										group);
			
				if (!b) 
				{
					if (traceEnabled)
						log(1, 0, "AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + b);
					return b;
				}		
			}	
		}
		if (traceEnabled)
			log(1, 0, "AniSet.createInsertEventMappingSensorRoutes() - exiting success=" + true);
		return true;
	}




	/**
	 * Gives the target one replace-conditional per live repeat overlapping eventBegin to eventEnd.
	 * A null t4mte produces a single mapping instead, using the provider's default value, begin
	 * TimeValue(1, 0L) and no event timing, so the fixed-time trigger is used.
	 */
	private boolean createInsertEventMappingTarget(
			Element parNode,
			Element children,
			String groupId,
			String aId,
			String xId,
			TimeValue eventBegin,
			TimeValue eventEnd,
			AttributeProvider te,	// is target of the motion
			TimingElement t4mte		// is te used to key timings.
		) {
		if (traceEnabled)
			log(1, 0, "AniSet.createInsertEventMappingTarget() - entered");

		// ****
		// t4mte is NULL
		// ****
		if (t4mte == null) 
		{
			String value = te.getDefaultString(getAttributeName());
			boolean b = createInsertEventMappingTargetEvent(
				parNode,
				children, 
				groupId,
				aId,
				xId,
				te,
				value,
				new TimeValue(1, 0L), 
				null);
			if (traceEnabled)
				log(1, 0, "AniSet.createInsertEventMappingTarget() - exiting success=" + b);
			
			return b;
		}
		

		// ****
		// t4mte is not NULL
		// ****
		
		TimingModel t4timer = getNode().getConverter().getTimeScheduler();

		Enumeration e = t4timer.getTimingGroups(t4mte.getKey()).elements();
		while (e.hasMoreElements())
		{
			// interval timing.
			TimingGroup tg = (TimingGroup) e.nextElement();
			if (tg.getIntervals().size() > 0)
			{
				Enumeration ee = tg.getIntervals().elements();
					while (ee.hasMoreElements())
					{
						ActiveInterval ai = (ActiveInterval) ee.nextElement();
						// Uses the same early true exit and repeat-span derivation as the sensor
						// helper. Each overlapping repeat gets the unique value id for its ElasId
						// and starts at that repeat's begin.
						if (eventEnd.isBefore(ai.getObservedBeginTime()))
						{
							if (traceEnabled)
								log(1, 0, "AniSet.createInsertEventMappingTarget() - exiting success=" + true);
							return true;
						}
						if (eventBegin.isBefore(ai.getFillEndTime()))
						{
							int i;
							TimeValue endt,begint;
							Vector el = ai.getElasIds();
							Enumeration ei = ai.getElasIds().elements();
							while (ei.hasMoreElements())
							{
								ElasId ei2 = (ElasId) ei.nextElement();
								i = ei2.getRepeatIndex();
								begint = null;
								if (i==0)
									begint = ai.getObservedBeginTime();
								else
									begint = (TimeValue) ai.getRepeatTimes().elementAt(i-1);
								endt = null;
								if ( (el.size() - 1) == i)
									endt = ai.getFillEndTime();
								else
									endt = (TimeValue) ai.getRepeatTimes().elementAt(i);
								if (eventEnd.isBefore(begint))
								{
									if (traceEnabled)
										log(1, 0, "AniSet.createInsertEventMappingTarget() - exiting success=" + true);
									return true;
								}
								if (eventBegin.isBefore(endt)) 
								{
									String value = te.getUniqueIdFor(getAttributeName(), ei2);
									boolean b = createInsertEventMappingTargetEvent(
										parNode, 
										children,
										groupId,
										aId,
										xId,
										te,
										value,
										begint,
										null);
									if (!b) 
									{
										if (traceEnabled)
											log(1, 0, "AniSet.createInsertEventMappingTarget() - exiting success=" + b);
										return b;
									}
								}
							} // end for all elasId2.
						}
					} // end for all interval.
		
				} // end if more than 0 interval
			else
			{
				ElasId ei2;
				EventTiming et = t4timer.getEventTiming(t4mte.getKey());
				TimeValue sb = et.getSceneInsertTime();
				TimeValue se = et.getSceneDeleteTime();
				
				// Unlike the sensor helper, a scene span that does not overlap only skips to the
				// next group; it does not end the walk.
				if (!eventBegin.isBefore(se) || !sb.isBefore(eventEnd))
					continue;
					
				ei2 = et.getElasId();
				// indefinite timing -> null.
				if (et.isBeginResolved())
					et = null;
				String value = te.getUniqueIdFor(getAttributeName(), ei2);
				boolean b = createInsertEventMappingTargetEvent(
										parNode,
										children,
										groupId,
										aId,
										xId,
										te,
										value,
										sb,
										et);
				if (!b) 
				{
					if (traceEnabled)
						log(1, 0, "AniSet.createInsertEventMappingTarget() - exiting success=" + b);
					return b;
				}						
			}	
		} //  end for all tg.
		if (traceEnabled)
			log(1, 0, "AniSet.createInsertEventMappingTarget() - exiting success=" + true);
		return true;
	}




	/**
	 * Builds Conditional px1, whose buffer replaces the target attribute with value, and Valuator
	 * x1. It also builds Conditional px2, whose buffer inserts the xId-to-px1 route, sets aId to 1
	 * and deletes px2. The x1-to-px2 route goes into parNode, and x1 is then triggered either at
	 * the fixed begin or through a sensor mapping.
	 */
	private boolean createInsertEventMappingTargetEvent(
			Element parNode,
			Element child,
			String groupId,
			String aId,
			String xId,
			AttributeProvider te,
			String value,
			TimeValue begin,
			EventTiming et
		)
	{
		if (traceEnabled)
			log(1, 0, "AniSet.createInsertEventMappingTargetEvent() - entered");

		Document document = getNode().getDocument();
		String mid = getNode().getElementId();
		String midstr = null;
		
		if ((mid == null) || mid.equals("")) {
			midstr = null;
		} else {
			midstr = "_" + mid;
		}

		
		// parNode begin.
		
		// parNode<act-target> - IF value is simple
		Node  px1 = document.createElement("Conditional");
		String px1Cond = IdManager.nextId(12);
		
		if (midstr !=null) {
			px1Cond = px1Cond + midstr;
		}

		((Element) px1).setAttribute("DEF", px1Cond);
		child.appendChild(px1);
		
		Element buffer1 = document.createElement("buffer");
		px1.appendChild(buffer1);
		
		// SETVALUE(target attribute)

		//			ORIGINAL value
		boolean b = appendReplaceValue(buffer1, te, value);
		
		if (!b) 
		{
			return b;
		}
		
		
		// parNode<X> - act-target end
		
		Node  x1 = document.createElement("Valuator");
		String x1Id = IdManager.nextId(13);
		if (midstr !=null)
			x1Id = x1Id + midstr;
		((Element)x1).setAttribute("DEF", x1Id);
		((Element)x1).setAttribute("Factor1", "0");
		((Element)x1).setAttribute("Offset1", "1");
		child.appendChild(x1);
		
		// parNode<x2>
		
		Node  px2 = document.createElement("Conditional");
		String px2Cond = IdManager.nextId(12);
		if (midstr !=null)
			px2Cond = px2Cond + midstr;
		((Element)px2).setAttribute("DEF", px2Cond);
		child.appendChild(px2);
		
		Node  buffer2 = document.createElement("buffer");
		px2.appendChild(buffer2);
		
		// parNode<y>
		Node  y2 = buffer2.appendChild(document.createElement("Insert"));
		
		// ROUTE x -> px1
		Node rn1 = document.createElement("ROUTE");
		((Element)rn1).setAttribute("fromNode", xId);
		((Element)rn1).setAttribute("fromField", "outSFBool");			
		((Element)rn1).setAttribute("toNode", px1Cond);
		((Element)rn1).setAttribute("toField", "activate");
		y2.appendChild(rn1);
		
		// parNode<reverse>
		Node  replace3 = document.createElement("Replace");
		((Element)replace3).setAttribute("atNode", aId);
		((Element)replace3).setAttribute("atField", "inSFInt32");			
		((Element)replace3).setAttribute("value", "1");
		buffer2.appendChild(replace3);
		
		// parNode<DEL x2>  -- we do not want activate anymore!
		Node  del2 = document.createElement("Delete");
		((Element)del2).setAttribute("atNode", px2Cond);
		buffer2.appendChild(del2);
		
		// ROUTE x1 -> px2
		Node  rn2 = document.createElement("ROUTE");
		((Element)rn2).setAttribute("fromNode", x1Id);
		((Element)rn2).setAttribute("fromField", "outSFBool");			
		((Element)rn2).setAttribute("toNode", px2Cond);
		((Element)rn2).setAttribute("toField", "activate");
		
		parNode.appendChild(rn2);
		
	
		// A null or resolved et schedules a par at begin, through addThirdNode, that sets x1 to 1.
		if (et == null || et.isBeginResolved() )
		{
			// add SETVALUE at begin of <init> phase.
			Node par2 = document.createElement("par");
			((Element)par2).setAttribute("begin", TimeFormat.format(begin.getValue()));

			getNode().addThirdNode(par2);
			Node replace = document.createElement("Replace");
			((Element)replace).setAttribute("atNode", x1Id);
			((Element)replace).setAttribute("atField", "inSFInt32");			
			((Element)replace).setAttribute("value", "1");
			par2.appendChild(replace);
		}
		else
		{
			// map deactivate of original the same as above.
			
			TimeValue endValue = et.getSceneDeleteTime();
			// As in reportUnsupported, the third operand names the sensor. An empty reference uses
			// te itself and a non-empty one uses the id map. A lookup miss passes null on to
			// createSensorEventMapping.
			TimeValue oldSensorTime = (TimeValue)et.getBeginEvent().getOperands().elementAt(2);
			
			// get sensor TE.
			String externalObjectId = oldSensorTime.getReference();

			PathProvider externalObject = null;

			if (externalObjectId == null || externalObjectId.equals("")) {
				externalObject = (PathProvider)te;
			} else {
				externalObject = (PathProvider)getNode().getIdMap().get(externalObjectId);
			}
			
			// te must be an XmtoNode here, or the cast throws.
			b = MediaElementMapperBase.createSensorEventMapping(
				((XmtoNode)te),
				false,
				x1Id,
				begin,
				endValue,
				externalObject,
				oldSensorTime,
				groupId);
				
			if (!b) 
			{
				if (traceEnabled)
					log(1, 0, "AniSet.createInsertEventMappingTargetEvent() - exiting success=" + b);
				return b;
			}
		}
		
		if (traceEnabled) {
			log(1, 0, "AniSet.createInsertEventMappingTargetEvent() - exiting success=" + true);
		}

		return true;
	}




	/**
	  * Sets the target attribute to the value it has at the given
	  * execution time.
	  *
	  * @returns    TRUE for success, FALSE for failure.
	**/


	public boolean addInsertMapping(
			ElasId elasId,
			TimeValue executionBegin,
			TimeValue elementBegin,
			TimeValue elementEnd
		) {
		// Only executionBegin drives the result. The par is queued through addPendingNode before
		// any Replace is added, so it is attached even when nothing ends up matching.
		TimeValue eventBegin = executionBegin;
		

		Document document = getNode().getDocument();

		// begin element.
		Element parNode = document.createElement("par");

		parNode.setAttribute("begin", TimeFormat.format(eventBegin.getValue()));
		getNode().addPendingNode(parNode);


		// get the target step's ACTIVATION begin time and begin element.
		AttributeProvider target = treeSet.getAttributeProvider();
		XmtoNode tn = null;
		// The target must be an XmtoNode or null for this cast and the parent walk.
		tn = (XmtoNode) target;
		
		while (tn != null && !(tn instanceof TimingElement))
			tn = (XmtoNode) tn.getParent();

		// With no timed ancestor there is no interval to choose from, so a single Replace writes
		// the provider's default string.
		if (tn == null) {
			return appendReplaceValue(
				parNode,
				target,
				target.getDefaultString(getAttributeName()));
		}

		TimingModel t4Timer = getNode().getConverter().getTimeScheduler();
		
		// there maybe more than one timing group hanging on this TE 
		Enumeration groupEnum = t4Timer.getTimingGroups(tn.getKey()).elements();

		while (groupEnum.hasMoreElements()) {

			TimingGroup tg = (TimingGroup)groupEnum.nextElement();

			if (tg.getIntervals().size() > 0) {

				Enumeration intervalEnum = tg.getIntervals().elements();

				while (intervalEnum.hasMoreElements()) {
					
					ActiveInterval intervalActivation = (ActiveInterval)intervalEnum.nextElement();
					TimeValue t1Begin = intervalActivation.getObservedBeginTime();
					TimeValue t1End = intervalActivation.getFillEndTime();

					// the event begin lies within this interval
					if (!eventBegin.isBefore(t1Begin) && !t1End.isBefore(eventBegin)) {
						
						int i;
						TimeValue endt, begint;
						Vector el = intervalActivation.getElasIds();
						Enumeration ei = intervalActivation.getElasIds().elements();

						while (ei.hasMoreElements()) {

							ElasId ei2 = (ElasId)ei.nextElement();
							i = ei2.getRepeatIndex();
							begint = null;

							if (i == 0)
								begint = t1Begin;
							else
								begint = (TimeValue) intervalActivation.getRepeatTimes().elementAt(i - 1);

							endt = null;
							if ((el.size() - 1) == i)
								endt = t1End;
							else
								endt = (TimeValue) intervalActivation.getRepeatTimes().elementAt(i);

							// The same enclosure test is applied per repeat, so a time on a shared
							// boundary can match two neighbours. Example: repeats 0–2 and 2–4 with
							// eventBegin at 2s, and isBefore strict, yield two Replace nodes.
							if (!eventBegin.isBefore(begint) && !endt.isBefore(eventBegin)) {
								
								boolean b = appendReplaceValue(
									parNode,
									target,
									target.getUniqueIdFor(getAttributeName(), ei2));
								
								if (!b) {
									return b;
								}
							}
						} 
					}
				}
    		}
			else {
				// try to report this as an unsupported case
				reportUnsupported(elasId);
			}
		}
		return true;
	}




	/**
	 * Runs the insert mapping and then the delete mapping for each ElasId of the interval, in list
	 * order. The first false is returned at once, and an empty id list yields true.
	 */
	public boolean mapTimeNode(ActiveInterval interval) {
		boolean b = true;

		Enumeration ee = interval.getElasIds().elements();
		while( ee.hasMoreElements() ) {
			ElasId elasId = (ElasId)ee.nextElement();

			b = createInsertMapping(elasId);
			if (!b) {
				if (traceEnabled) {
					log(1, 0, "AniSet.doTimingMapping() - exiting success=" + b);
				}
				return b;
			}

			b = createDeleteMapping(elasId);
			if (!b) {
				if (traceEnabled) {
					log(1, 0, "AniSet.doTimingMapping() - exiting success=" + b);
				}
				return b;
			}
		}

		return true;
	}




	/**
	 * Parses the attribute value by its type and appends a Replace of attributeField on targetId.
	 * Types 2 to 5 write an empty value when parsing yields null, and unknown types pass the
	 * raw string. Always returns true.
	 */
	private boolean appendReplaceValue(Element parNode, AttributeProvider te, String targetId) {
		boolean success = true;
		int attributeType;
		int index;
		String value;
		String pureAttributeName = getAttributeName();
		// The provider supplies the output field name, the map-type index and the attribute type.
		// filterValue combines these with treeSet's field type to produce the string that is
		// parsed below.
		String attributeField = te.getAttributeMapName(pureAttributeName);
		index = te.getAttributeMapType(pureAttributeName);
		attributeType = te.getAttributeType(pureAttributeName);
		value = te.filterValue(pureAttributeName, treeSet.getAttributeFieldType(), index, attributeType);

		String replaceValue = null;

		// format the parsed value according to the attribute type
		switch(attributeType) {
			case 2:
				java.awt.Color colorValue = ValueParser.parseColor(value);
				replaceValue = colorValue == null ? "" : TimeFormat.formatColor(colorValue);
				break; 
			case 3:
				Float floatValue = ValueParser.parseFloat(value);
				if (floatValue != null) {
					replaceValue = TimeFormat.format(floatValue.floatValue());
				} else {
					replaceValue = "";
				}
				break; 
			case 4:
				Vector v2f = ValueParser.parseFloatPair(value);
				if (v2f != null) {
					Float v1 = (Float)v2f.elementAt(0);
					Float v2 = (Float)v2f.elementAt(1);
					replaceValue = TimeFormat.format(v1.floatValue(), v2.floatValue());
				} else
					replaceValue = "";
				break; 
			case 5:
				Integer intValue = ValueParser.parseInteger(value);
				if (intValue != null) {
					replaceValue = String.valueOf(String.valueOf(intValue));
				} else {
					replaceValue = "";
				}
				break; 
			case 7:
				replaceValue = TimeFormat.format(ValueParser.parseDouble(value));
				break;
			case 8:
				replaceValue = TimeFormat.format(ValueParser.parseByte(value));
				break;
			case 9:
				replaceValue = TimeFormat.format(ValueParser.parseShort(value));
				break;
			case 10:
				replaceValue = TimeFormat.format(ValueParser.parseLong(value));
				break;
			case 11:
				replaceValue = TimeFormat.format(ValueParser.parseTime(value));
				break;
			default:
				// Attribute types with no case here pass the filtered string through unchanged.
				replaceValue = value;
				break; 
		}
		
		Node  replaceNode = getNode().getDocument().createElement("Replace");
		((Element)replaceNode).setAttribute("atNode", targetId);
		((Element)replaceNode).setAttribute("atField", attributeField);
		((Element)replaceNode).setAttribute("value", replaceValue);
		parNode.appendChild(replaceNode);

		return success;
	}

	/**
	 * Every attribute lookup in this class goes through treeSet, so it depends on init having run.
	 */
	private String getAttributeName() {
		return treeSet.getAttributeName();
	}



	/** 
	  * Called when a new element is first encountered.
	  *
	  * @param converter    The converter being used.
	  * @param xmtoNode     the XML node, which must be a set element.
  	**/


	public void init(XmtoToXmtaConverter converter, XmtoNode xmtoNode)
		throws Exception {

		// The parent class is initialised first. A node that is not an AnimateElement2 then causes
		// an Exception with an empty message, and treeSet keeps its earlier value.
		super.init(converter, xmtoNode);

		if (!(xmtoNode instanceof AnimateElement2))
		{
			if (traceEnabled)
				log(1, 0, "AniSet.init() - element=" + xmtoNode + " is not an instance of set");
			throw new Exception("");
		}


		treeSet = (AnimateElement2)xmtoNode;

		if (traceEnabled)
			log(1, 0, "AniSet.init() - treeSet_=" + treeSet);
	}




	/**
	 * Wraps the parent's text in set tags.
	 */
	public String toString() {
		return "<set>" + super.toString() + "</set>";
	}
}
