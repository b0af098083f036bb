package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds named timed nodes in insertion order, indexed names, field names and a time-sorted event
 * list. Nodes whose time spans overlap are assigned different slots.
 */
public class SlotScheduler {

					// internal structure for sorting
					// events

    private class Event {
        private final SlotScheduler owner;
	public int index;
	public double time;
	public boolean isStart;
	public String name;
	public Event( String name, int value, double time,
                      boolean isStart ) {
            super();
            owner = SlotScheduler.this;
            this.index = value;
            this.time = time;
	    this.isStart = isStart;
	    this.name = name;
	}
    }

					// a named node with its times,
					// index and slot, kept in
					// insertion order in the real
					// nodes table

    private class TimedNode {
        private final SlotScheduler owner;
	public int index;
	public int slot;
	public int rank;
	public double start;
	public double end;
	public String name;
	public boolean fixed;
	/**
	 * index starts as the 1-based insertion position or the fixed index, and assignSlots may
	 * overwrite it with slot + 1. An end of -1 means the node has no end.
	 */
	public TimedNode( String name, double time, int index,
                          boolean fixed ) {
            super();
            owner = SlotScheduler.this;
            this.name = name;
            this.index = index;
            slot = 0;
            rank = 0;
            start = time;
            end = (double) -1.0;
            this.fixed = fixed;
        }
	public void setSlot( int value ) {
            slot = value; 
        }
	public void setStart( double time ) { 
            start = time;
        }
	public void setEnd( double time ) { 
            end = time;
        }
	public void setRank( int value ) {
            rank = value;
        }
    }

					// graph node used for the slot
					// assignment

    private class SlotNode {
        private final SlotScheduler owner;
	public int slot;
	public double start;
	public double end;
	public boolean fixed;
	public Vector neighbors;
	public Vector remaining;
	public SlotNode( int slot, double start, double end, boolean fixed ) {
            super();
            owner = SlotScheduler.this;
            this.slot = slot;
            this.start = start;
            this.end = end;
            this.fixed = fixed;
        }
	public void copyNeighbors() {
            remaining = (Vector) neighbors.clone();
        }
	/**
	 * An end at exactly the other's start is no conflict. A negative end is open-ended, so that
	 * node conflicts with every node that does not end at or before its start. Example: 0 to 5 and
	 * 5 to 8 do not conflict; 0 to -1 and 10 to 20 do.
	 */
	public boolean conflictsWith( SlotNode other ) {
            if ( ( end >= 0 && end <= other.start ) || 
                 ( other.end >= 0 && other.end <= start ) )
                return false;
            return true;
        }
	public void clearRemaining() {
            remaining = new Vector();
        }
	public void removeRemaining( String name ) {
            remaining.remove( name );
        }
	public void setNeighbors( Vector v ) {
            neighbors = v;
        }
    }



						// counter of added indexed names
    private int count = 0;

						// indexed field names in order
						// of addition
    private Vector names = new Vector();
    private Vector subNames = new Vector();	// subnames vector of vectors
    private Vector subValues = new Vector();	// values vector of vectors
    private Vector fieldNames = new Vector();	// added in order, can be duplicated
						// even

						// save the data by insertion order
    private Vector realNodes = new Vector();

    private Vector events = new Vector();
    private Vector reserved = new Vector();
    private Vector extra = new Vector();

						// perform the slot
						// assignments if needed;
						// returns 0 on success,
						// 1 if no free slot was
						// found, 2 if two fixed
						// nodes clash, 3 if a
						// fixed index is out of
						// range

    public int assignSlots() {
						// only assign when there
						// are more nodes than
						// slots or a fixed node
	int slotCount = 1022;
	// With no fixed node and at most slotCount nodes, nothing is assigned and every index keeps
	// its insertion position.
	boolean needSlots = false;
	int nodeCount = realNodes.size();
	if ( nodeCount > slotCount )
	    needSlots = true;
	else {
	    for ( int i = 0; i < realNodes.size(); i++ ) {
                if ( ( (TimedNode) realNodes.get( i ) ).fixed ) {
                    needSlots = true;
                    break;
                }
	    }
	}
	if ( ! needSlots )
	    return 0;
						   // build containers and
						   // assign values

	Hashtable availableNodes = new Hashtable();

						   // keep a vector of names
						   // for sorting
	int chromaticNumber;
	Vector allNames = new Vector();
						   // build a slot node per
						   // timed node; unfixed
						   // nodes start at slot -1
	for ( int i = 0; i < realNodes.size(); i++ ) {
	    // Names key the graph, so each must be unique; a repeated name replaces the earlier entry
	    // in availableNodes.
	    TimedNode node = (TimedNode) realNodes.get( i );
	    String newName = node.name;

							// determine initial
							// index
	    int initialSlot = - 1;
	    boolean isPreColored = false;
	    if ( node.fixed ) {
                // Fixed indexes are 1-based; one outside 1..slotCount returns 3 before any index
                // is changed.
                initialSlot = node.index - 1;
                if ( initialSlot < 0 || initialSlot >= slotCount )
                    return 3;
                isPreColored = true;
	    }

	    SlotNode newNode = new SlotNode( initialSlot, node.start, node.end, isPreColored );

							// each node has a list of
							// nodes it intersects with
	    Vector neighborNames = new Vector();
	    Enumeration enumNodes = availableNodes.keys();
	    while ( enumNodes.hasMoreElements() ) {
                String name = (String) enumNodes.nextElement();
                // get the peeked at node
                SlotNode slotNode = (SlotNode) availableNodes.get( name );
                // if in conflict, neighbor it
                if ( newNode.conflictsWith( slotNode ) ) {
                    neighborNames.add( name );
                    // Edges are recorded on both ends, so neighbor lists stay symmetric.
                    slotNode.neighbors.add( newName );
                }
	    }					// set the neighbors of
						// this new node
	    newNode.setNeighbors( neighborNames );
						// put the new node in the
						// available nodes table by name
	    availableNodes.put( newName, newNode );
						// unshift the new name
	    allNames.add( 0, newName );
	}					// now copy with remove the
						// neighbors into each
						// node
	Enumeration enumNodes = availableNodes.elements();
	while ( enumNodes.hasMoreElements() )
	    ( (SlotNode) enumNodes.nextElement() ).copyNeighbors();
						// now order the slots
						// by removing nodes with
						// fewer remaining
						// neighbors than the
						// number of slots
	Stack graphStack = new Stack();
	chromaticNumber = slotCount;
	// A node with fewer remaining neighbors than the threshold can always get a slot, so it is
	// pushed and taken off its neighbors' remaining lists. That can make later nodes removable in
	// the same pass. If a whole pass removes nothing, the threshold becomes unlimited and the next
	// pass pushes everything left.
	while ( allNames.size() > 0 ) {
	    boolean anyPicked = false;

						    // walk the name list
	     Iterator iterator = allNames.iterator();
	     while ( iterator.hasNext() ) {
                 String name = (String) iterator.next();
		 SlotNode node = (SlotNode) availableNodes.get( name );

		if ( node.remaining.size() < chromaticNumber ) {

							// hooray we got one;
							// remove it
		    Enumeration enumList = node.remaining.elements();
                    while ( enumList.hasMoreElements() ) {
                        String remainingName = (String) enumList.nextElement();
                        ( (SlotNode) availableNodes.get( remainingName ) ).removeRemaining( name );
                    }
                    // remove from the list
                    node.clearRemaining();
                    anyPicked = true;
                    // iterator.remove keeps the iteration valid while allNames shrinks.
                    iterator.remove();
                    // push on the stack
                    graphStack.push( name );
		}
	    }
	    if ( ! anyPicked ) {
                // none picked; accept any remaining node
                chromaticNumber = Integer.MAX_VALUE;
                // try again
            }
	}
						// we have an empty
						// graph and a stack of
						// nodes
						// walk the stack and set
						// the slot numbers
	String[] databaseSlots = new String[slotCount];
        int nextFreeSlot = 0;
	// Nodes pop in reverse push order. Fixed neighbors always hold a slot, and unfixed ones hold
	// one once placed; those slots are marked before choosing.
	while ( ! graphStack.empty() ) {

						    // get the next name
                    String name = (String) graphStack.pop();
						    // get the node
                    SlotNode node = (SlotNode) availableNodes.get( name );
						    // mark the slots
						    // taken by the neighbors
                    Enumeration enumList = node.neighbors.elements();
                    while ( enumList.hasMoreElements() ) {
                        String neighborName = (String) enumList.nextElement();
                        SlotNode neighborNode = (SlotNode) availableNodes.get( neighborName );
                        if ( neighborNode.slot >= 0 )
                            databaseSlots[ neighborNode.slot ] = neighborName;
                    }

						    // if it is not a
						    // predefined node pick a
						    // slot number
                    if ( ! node.fixed ) {


                        boolean foundOne = false;
                        // nextFreeSlot is not reset between nodes, so free slots are handed out
                        // round-robin from where the last search stopped. One full lap checks
                        // every slot.
                        for ( int attempt = 0; attempt < slotCount; attempt++ ) {


                            if ( databaseSlots[ nextFreeSlot ] == null ) {

                                foundOne = true;

						    // take this one
                                node.slot = nextFreeSlot;
                            }

						    // bump the counter
                            if ( ++nextFreeSlot == slotCount ) 
                                nextFreeSlot = 0;

                            if ( foundOne )
                                break;
					    	
                        }

                        if ( ! foundOne )
                            return 1;
                    }
                    else {
                        // A fixed node keeps its slot. A clashing unfixed neighbor loses its slot
                        // and is pushed to be placed again next, while a fixed neighbor on the
                        // same slot returns 2.
                        if ( databaseSlots[ node.slot ] != null ) {
                            SlotNode neighborNode = (SlotNode) availableNodes.get( databaseSlots[ node.slot ] );
                            if ( neighborNode.fixed )
                                return 2;
						    // pull it from the ring
                            neighborNode.slot = - 1;
                            graphStack.push( databaseSlots[ node.slot ] );
                        }
                    }
                    // Sets the 1-based index of every node with this name; TimedNode.slot is not
                    // touched. Example: slot 0 gives index 1. An early return of 1 or 2 leaves
                    // earlier nodes already rewritten.
                    setNodeIndex( name, node.slot + 1 );

						    // clear the intersections
                    for ( int j = 0; j < slotCount; j++ )
                        databaseSlots[j] = null;

	}

	return 0;
    }

						// return the duration of a
						// node, ending at the given
						// time if it has no end

    public double getDuration( int index, double petDuration ) {

	// An end before the start, including the -1 of a node with no end, is replaced by petDuration.
	// Example: start 2, end -1, petDuration 10 gives 8. index must be a valid position.
	double startTime = ( (TimedNode) realNodes.elementAt( index ) ).start;
	double stopTime = ( (TimedNode) realNodes.elementAt( index ) ).end;
	if ( stopTime < startTime )
	    stopTime = petDuration;
	return stopTime - startTime;
    }

						// get the index in bootslots
						// array for a particular
						// data index
    public int getSlot( int index ) {

	if ( index >= 0 && index < realNodes.size() )
	    return ( (TimedNode) realNodes.elementAt( index ) ).slot;
	return -1;
    }

						// find a value or return
						// ?

    public String lookupValue( String name ) {

						// separate the trailing
						// index from the name
						// default to 0

	int nameLength = name.length();
	// Splits at the last ':' and fullName keeps the colon. Example: "pos:3" gives "pos:" and "3".
	// With no colon, or one only at position 0, the whole name is used with suffix "0".
	int splitIndex = nameLength;
	while ( splitIndex > 0 ) {
	    splitIndex--;
	    if ( name.charAt( splitIndex ) == ':' )
		break;
	}
	String fullName = name;
	String wantString = "0";
	if ( splitIndex > 0 && splitIndex < nameLength ) {
	    fullName = name.substring( 0, splitIndex + 1 );
	    wantString = name.substring( splitIndex + 1, nameLength );
	}
						// now see if a matching
						// field exists

	boolean namePresent = false;
	int want = 0;
	try {
	    // A non-numeric or empty suffix falls back to 0. want is the suffix minus one, clamped at
	    // 0, and only sets where the search starts.
	    want = ((new Integer( wantString )).intValue()) - 1;
	}
	catch ( Exception e ) {
	    want = 0;
	}
	if ( want < 0 )
	    want = 0;

	int i = 0;
	int j = 0;
	int k = 0;
	int l = 0;

	for ( i = 0; i < names.size(); i++ ) {
	    if ( names.elementAt( i ).equals( fullName ) ) {
                Vector indices = (Vector) subNames.elementAt( i );
                Vector values = (Vector) subValues.elementAt( i );
                int maxCount = indices.size();

                int findIndex = want;
                if ( findIndex >= maxCount )
                    findIndex = 0;
                int firstIndex = findIndex;
                int lastIndex = findIndex + maxCount;

                // Scans every entry circularly from want and compares suffixes as strings, so "03"
                // does not match "3". The value returned is count before that addIndexedName call,
                // one less than that call returned.
                for ( j = firstIndex; j < lastIndex; j++ ) {
                    k = j;
                    if ( k >= maxCount )
                        k -= maxCount;
                    if ( indices.elementAt( k ).equals( wantString ) )
                        return values.elementAt( k ).toString();
                }
	    }
	}
						// not found
	return "?";
    }
						// return the current count

    public int getCount() {

	return count;
    }

						// return a node ID or ?

    public String getNodeId( String name ) {

	int i = 0;

	for ( i = 0; i < realNodes.size(); i++ ) {
	    // Reports the current index: the insertion position, the fixed index, or slot + 1 after
	    // assignSlots.
	    if ( ( (TimedNode) realNodes.elementAt( i ) ).name.equals( name ) )
		return "OdId:" + (( (TimedNode) realNodes.elementAt( i ) ).index);
	}

	return "?";
    }
						// get the count of node names

    public int getNodeCount() {

	return realNodes.size();
    }
						// get the index of a node name
						// or -1

    public int indexOfNode( String name ) {

	int i = 0;

	for ( i = 0; i < realNodes.size(); i++ ) {
	    if ( ( (TimedNode) realNodes.elementAt( i ) ).name.equals( name ) )
		return i;
	}

	return -1;
    }

						// get a field Number stirng or ?

    public String getFieldNumber( String name ) {
						// see if a matching
						// field exists

	int i = 0;

	// 1-based position of the first occurrence; later duplicates are never reported.
	for ( i = 0; i < fieldNames.size(); i++ ) {
	    if ( ( fieldNames.elementAt( i ) ).equals( name ) )
		return String.valueOf( i + 1 );
	}

	return "?";
    }
						// get the count of field names

    public int getFieldCount() {

	return fieldNames.size();
    }
						// get the node ID for an
						// event

    public int getEventId( int index ) {

	return ( (Event) events.elementAt( index ) ).index;
    }
						// get the name of an event

    public String getEventName( int index ) {

	return ( (Event) events.elementAt( index ) ).name;
    }
						// get the isStart flag for
						// an event

    public boolean isEventStart( int index ) {

	return ( (Event) events.elementAt( index ) ).isStart;
    }
						// return the time of
						// the event

    public double getEventTime( int index ) {

	return ( (Event) events.elementAt( index ) ).time;
    }
						// return a start time for
						// the node or -1

    public double getNodeStart( int index ) {

	if ( index >= 0 && index < realNodes.size() )
	    return ( (TimedNode) realNodes.elementAt( index ) ).start;
	return - 1;
    }
						// return a stop time for
						// the node or -1

    public double getNodeEnd( int index ) {

	if ( index >= 0 && index < realNodes.size() )
	    return ( (TimedNode) realNodes.elementAt( index ) ).end;
	return - 1;
    }
						// set a slot for a node
						// name or -1

    public int setNodeSlot( String name, int newIndex ) {

	int i = 0;

	// Only the first node with this name is updated; the return is its 0-based position.
	for ( i = 0; i < realNodes.size(); i++ ) {
	    if ( ( (TimedNode) realNodes.elementAt( i ) ).name.equals( name ) ) {
                ( (TimedNode) realNodes.elementAt( i ) ).setSlot( newIndex );
		return i;
	    }
	}
	return -1;
    }
						// add an indexed name
						// separate the trailing
						// index from the name
						// default to 0

    public int addIndexedName( String name ) {

	int nameLength = name.length();
	int splitIndex = nameLength;
	while ( splitIndex > 0 ) {
	    splitIndex--;
	    if ( name.charAt( splitIndex ) == ':' )
		break;
	}
	String fullName = name;
	String wantString = "0";
	if ( splitIndex > 0 && splitIndex < nameLength ) {
	    fullName = name.substring( 0, splitIndex + 1 );
	    wantString = name.substring( splitIndex + 1, nameLength );
	}
						// now see if a matching
						// field exists

	boolean namePresent = false;

	int i = 0;

	// Each fullName is added to names once, so at most one entry matches and gets the suffix and
	// current count.
	for ( i = 0; i < names.size(); i++ ) {
	    if ( names.elementAt( i ).equals( fullName ) ) {
                namePresent = true;
                ( (Vector) subNames.elementAt( i ) ).addElement( wantString );
                ( (Vector) subValues.elementAt( i ) ).addElement( String.valueOf( count ) );
	    }
	}

						// not found add the full
						// new list

	if ( ! namePresent ) {
	    Vector wants = new Vector();

	    wants.addElement( wantString );
	    subNames.addElement( wants );
	    Vector values = new Vector();

	    values.addElement( String.valueOf( count ) );
	    subValues.addElement( values );
	    names.addElement( fullName );
	}
						// return the current
						// value of count + 1

	count++;
	// The stored value is count before the increment. Example: "pos:1" added first stores "0" and
	// returns 1.
	return count;
    }
						// add a node name

    public int addNode( String name, double startTime ) {

	// index starts as the 1-based position this node takes in realNodes.
	TimedNode theTimedNode = new TimedNode( name, startTime, realNodes.size() + 1, false );
	realNodes.addElement( theTimedNode );
						// return the new length

	return realNodes.size();
    }
						// add a fixed node name

    public int addFixedNode( String name, double startTime, int fixedIndex ) {

	// fixedIndex is checked only by assignSlots, which needs it in 1..slotCount.
	TimedNode theTimedNode = new TimedNode( name, startTime, fixedIndex, true );
	realNodes.addElement( theTimedNode );
						// return the new length

	return realNodes.size();
    }
						// add a field name

    public int addFieldName( String name ) {

	fieldNames.addElement( name );
						// return the new length

	return fieldNames.size();
    }
						// set a start time for a
						// node name or -1

    public int setNodeStart( String name, double newValue ) {

	int i = 0;

	for ( i = 0; i < realNodes.size(); i++ ) {
	    if ( ( (TimedNode) realNodes.elementAt( i ) ).name.equals( name ) ) {
                ( (TimedNode) realNodes.elementAt( i ) ).setStart( newValue );
		return i;
	    }
	}
	return -1;
    }
						// set a stop time for a
						// node name or -1

    public int setNodeEnd( String name, double newValue ) {

	int i = 0;

	for ( i = 0; i < realNodes.size(); i++ ) {
	    if ( ( (TimedNode) realNodes.elementAt( i ) ).name.equals( name ) ) {
                ( (TimedNode) realNodes.elementAt( i ) ).setEnd( newValue );
		return i;
	    }
	}
	return -1;
    }
						// set the rank for a
						// node name or -1

    public int setNodeRank( String name, int newValue ) {

	int i = 0;

	for ( i = 0; i < realNodes.size(); i++ ) {
	    if ( ( (TimedNode) realNodes.elementAt( i ) ).name.equals( name ) ) {
                ( (TimedNode) realNodes.elementAt( i ) ).setRank( newValue );
		return i;
	    }
	}
	return -1;
    }
						// get the count of events

    public int getEventCount() {

	return events.size();
    }
						// build the sorted list
						// of events

    public void buildEvents() {

	// events is not cleared, so each call adds another full set. Each event goes before the first
	// event with a strictly later time, so equal times keep insertion order. Example: events at 0
	// and 5 with a new start at 5 places it after the existing 5. Only an end >= 0 makes a stop
	// event.
	int position = 0;
	boolean addedStart = true;
	boolean addedStop = false;
						// do the start events
						// first one by one

	for ( int i = 0; i < realNodes.size(); i++ ) {
	    TimedNode theNode = (TimedNode) realNodes.elementAt( i );
	    double startTime = theNode.start;
	    Event startEvent = new Event( theNode.name, theNode.index, startTime, true );
	    if ( i == 0 && events.isEmpty() ) {
                events.addElement( startEvent );
	    }
	    else {
                addedStart = false;
	    }
	    double stopTime = theNode.end;
	    Event stopEvent = null;
	    if ( stopTime >= 0 )
                stopEvent = new Event( theNode.name, theNode.index, stopTime, false );

	    addedStop = false;
	    // Start and stop share one scan, and a stop not earlier than its start always lands after
	    // it.
	    for ( int j = 0; j < events.size(); j++ ) {
						    // insert a new start
						    // event
                if ( ! addedStart && startTime < ( (Event) events.elementAt( j ) ).time ) {
                    events.insertElementAt( startEvent, j );
                    addedStart = true;
                }
						    // insert a stop event
                if ( ! addedStop && stopTime >= 0 && stopTime < ( (Event) events.elementAt( j ) ).time ) {
                    events.insertElementAt( stopEvent, j );
                    addedStop = true;
                }
	    }
	    if ( ! addedStart )
                events.addElement( startEvent );
	    if ( ! addedStop && stopTime >= 0 )
                events.addElement( stopEvent );
	}
    }

						// convenience method to quick
						// set the index of a node

    private void setNodeIndex( String name, int index ) {

	int i = 0;

	for ( i = 0; i < realNodes.size(); i++ ) {
	    if ( ( (TimedNode) realNodes.elementAt( i ) ).name.equals( name ) ) {
                ( (TimedNode) realNodes.elementAt( i ) ).index = index;
	    }
	}
    }
}
