/*
 * Parses each argument into a node with a begin and end time, which is fixed when a fourth part
 * gives its id. It asks SlotScheduler to assign the ids and prints each node's interval and id. It
 * then builds the time-sorted start and stop events and prints them.
 */
package unnamed;

/**
 * Gives object-descriptor ids to media by their begin and end times and prints them with the
 * time-sorted start and stop events. Usage: SlotExample name:begin:end[:fixedId] ...
 * (an end of -1 means no end).
 */
public class SlotExample {
    public static void main(String[] args) {
        if (args.length == 0) {
            args = new String[] {"video:0:10", "audio:0:10", "logo:10:20:1", "music:12:-1"};
        }
        SlotScheduler scheduler = new SlotScheduler();
        for (int i = 0; i < args.length; i++) {
            String[] part = args[i].split(":");
            if (part.length > 3) {
                scheduler.addFixedNode(part[0], Double.parseDouble(part[1]), Integer.parseInt(part[3]));
            } else {
                scheduler.addNode(part[0], Double.parseDouble(part[1]));
            }
            // An end of -1 passes through unchanged and marks a node without an end.
            scheduler.setNodeEnd(part[0], Double.parseDouble(part[2]));
        }
        int result = scheduler.assignSlots();
        if (result != 0) {
            // Result codes 1 to 3 index this message array, and 0 means the ids were assigned.
            System.out.println("no slots assigned: " + new String[] {"", "no free slot", "two fixed ids clash",
                    "fixed id out of range"}[result]);
            System.exit(1);
        }
        for (int i = 0; i < scheduler.getNodeCount(); i++) {
            // Node i is matched to argument i, so this relies on the scheduler keeping the nodes
            // in the order they were added.
            String name = args[i].split(":")[0];
            System.out.println(name + " " + scheduler.getNodeStart(i) + " to " + scheduler.getNodeEnd(i) + ": "
                    + scheduler.getNodeId(name));
        }
        scheduler.buildEvents();
        for (int i = 0; i < scheduler.getEventCount(); i++) {
            System.out.println(scheduler.getEventTime(i) + " " + (scheduler.isEventStart(i) ? "start " : "stop ")
                    + scheduler.getEventName(i) + " (OdId:" + scheduler.getEventId(i) + ")");
        }
    }
}
