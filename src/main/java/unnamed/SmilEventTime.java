/*
 * Holds one SMIL event time: a numeric type code, an offset, a syncbase value, an event base, a
 * negative flag, a set of EventInstance objects and the instance currently in use. Callers fill it
 * through the setters. The is...Type predicates classify the type code by fixed sets of values.
 * toString prints the code's name, plus the syncbase and offset for syncbase codes, plus any
 * instance times.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Represents an SMIL event time with its type, syncbase, offset and
 * instance times.
 */

public class SmilEventTime {
    /**
     * Indexed by typeIndex, so the names must stay in type-code order 0 to 10; toString prints
     * other codes as their number.
     */
    private static final String[] eventTypeNames = {"unknown",
        "syncbase_begin", "syncbase_end", "begin_event", "end_event",
        "activate_event", "repeat", "accessKey", "mediaMarker",
        "wallclock", "indefinite"};

    /** type of time instance */
    private int typeIndex = 0;

    /** offset from the syncbase resolve */
    private long offset = 0;

    /** syncbase time instance which this is offset from */
    private Integer syncbaseValue = new Integer(0);

    /** base reference from where time value is being resolved */
    private EventBase eventBase = null;

    /** repeat count, default to 1 */
    private long repeatCount = 1;

    private String eventId = null;

    private String eventSource = null;
    private String eventValue = null;

    /** indicates if this is a negative event */
    private boolean negative = false;

    /**
     * Collection of EventInstance times.
     */
    private HashSet instanceTimes = new HashSet();

    // event instance
    private EventInstance currentInstance = null;

    /**
     * A new object has type 0, offset 0, syncbase 0, repeat count 1 and an empty instance set.
     */
    public SmilEventTime(){
    }

    public EventInstance getCurrentInstance(){
        return currentInstance;
    }

    public HashSet getInstanceTimes(){
        return instanceTimes;
    }

    public boolean isNegative(){
        return negative;
    }

    public long getOffset(){
        return offset;
    }

    public EventBase getEventBase(){
        return eventBase;
    }

    public Integer getSyncbaseValue(){
        return syncbaseValue;
    }

    public int getType(){
        return typeIndex;
    }

    /**
     * True for any code from 1 to 100 inclusive, so 0, negative codes and 101 to 104 give false;
     * for example, 9 gives true.
     */
    public boolean isSyncbaseType(){
        if ((typeIndex <= 0) || (typeIndex > 100)){
            return false;
        }
        return true;
    }

    /**
     * Only 5, 7, 8 and 101 to 103 give false; every other code, including 0, gives true.
     */
    public boolean isSignalingType(){
        boolean retVal;

        switch (typeIndex){
        case 5:
        case 7:
        case 8:
        case 101:
        case 102:
        case 103:
            retVal = false;
            break;
        default:
            retVal = true;
        }

        return retVal;
    }

    /**
     * True for codes 3 through 8 and for 101.
     */
    public boolean isEventType(){
        boolean retVal;

        switch (typeIndex){
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 101:
            retVal = true;
            break;
        default:
            retVal = false;
        }

        return retVal;
    }

    /**
     * Only code 104 counts.
     */
    public boolean isSpecialType(){
        boolean retVal = false;

        if (typeIndex == 104){
            retVal = true;
        }

        return retVal;
    }

    /**
     * True for 1, 2, 102 and 103; codes 1 and 2 are the syncbase_begin and syncbase_end slots of
     * the name table.
     */
    public boolean isSyncbaseBound(){
        boolean retVal;

        switch (typeIndex){
        case 1:
        case 2:
        case 102:
        case 103:
            retVal = true;
            break;
        default:
            retVal = false;
            break;
        }

        return retVal;
    }

    public void setCurrentInstance(EventInstance instance){
        currentInstance = instance;
    }

    /**
     * Null is replaced by a new empty set, so instanceTimes is never null and toString can call
     * size on it. A non-null set is kept by reference, not copied.
     */
    public void setInstanceTimes(HashSet times){
        if (times == null){
            instanceTimes = new HashSet();
        } else {
            instanceTimes = times;
        }
    }

    public void setNegative(boolean negateTime){
        negative = negateTime;
    }

    public void setOffset(long newOffset){
        offset = newOffset;
    }

    public void setEventBase(EventBase newEventBase){
        eventBase = newEventBase;
    }

    public void setSyncbaseValue(Integer newValue){
        syncbaseValue = newValue;
    }

    public void setType(int newType){
        typeIndex = newType;
    }

    /**
     * Codes outside the name table print as digits: type 101 gives type=101 with no syncbase part.
     * Type 1 with syncbase 3 and offset 500 gives type=syncbase_begin syncbase=3 offset=500. Each
     * instance is followed by a separator, so the text ends in one, and HashSet iteration order
     * sets the sequence.
     */
    public String toString(){
        StringBuffer sbuff = new StringBuffer();

        sbuff.append("type=" + (typeIndex >= 0 && typeIndex < eventTypeNames.length
            ? eventTypeNames[typeIndex] : String.valueOf(typeIndex)));
        if (isSyncbaseType()){
            sbuff.append(" syncbase=" + syncbaseValue.toString());
            sbuff.append(" offset=" + String.valueOf(offset));
        }

        if (instanceTimes.size() > 0){
            sbuff.append(" instance times=");

            Iterator iter = instanceTimes.iterator();
            while (iter.hasNext()){
                EventInstance instance = (EventInstance) iter.next();
                sbuff.append(instance.toString());
                if ((currentInstance != null) &&
                    (instance.matches(currentInstance))){
                    sbuff.append(" current, ");
                } else {
                    sbuff.append(", ");
                }
            }
        }

        return sbuff.toString();
    }
}
