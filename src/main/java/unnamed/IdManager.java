package unnamed;

/**
 * All counters are static, so every caller in the process shares them until resetCounters.
 */
public class IdManager {
		/**
		 * An entry's position is its type code (25 is GROUP_, 11 is TOUCHSENSOR_); inserting or
		 * removing one shifts every later code.
		 */
		private static final String [] ID_PREFIXES = {
		    "IODID_",
		    "IODBIFSESID_",
		    "IODODESID_",
		    "ESID_",
		    "ODID_",

		    "ROOT_BACKGROUND_GROUP_",
		    "ROOT_ORDEREDGROUP_",

		    "SWITCH_",
		    "TRANSFORM2D_",
		    "MATERIAL2D_",
		    "TIMESENSOR_",
		    "TOUCHSENSOR_",
		    "CONDITIONAL_",
		    "VALUATOR_",
		    "COLORINTERPOLATOR_",
		    "POSITIONINTERPOLATOR2D_",

		    "RECTANGLE_",
            "CIRCLE_",
		    "TEXT_",
		    "IMAGETEXTURE_",
		    "MOVIETEXTURE_",
		    "AUDIOSOURCE_",

		    "ORDEREDGROUP_",
		    "FONTSTYLE_",
		    "BACKGROUND2D_",
		    "GROUP_",
		    "CONDITIONAL_INSERT_",
		    "CONDITIONAL_INSERT_TIMER_",
		    "CONDITIONAL_DELETE_",
		    "CONDITIONAL_DELETE_TIMER_",
		    "TIMESENSOR_BEGIN_OFFSET_",
		    "TIMESENSOR_END_OFFSET_",
		    "SHAPE_",
		    "SOUND2D_",

		    "ROOT_DEFS_GROUP_",
		    "ROOT_LAYOUT_GROUP_",
		    "LAYER2D_",
		    "REGION_LAYOUT_GROUP_",
		    "REGION_ORDEREDGROUP_",
		    "APPEARANCE_",
		    "DEFS_",

		    // geometry related
		    "POINTS_",
		    "LINES_",
		    "POLYGONS_",
		    "CURVE_",
			"LINEPROPERTIES_",
			"MATERIALKEY_",
			"TEXTURETRANSFORM_",
			"TEXTURE_",
			"DELAY_",
			"INTERPOLATOR_",

			"ROOT_ANIMATION_GROUP_",

			"COLOR_",
			"COORDINATE2D_",
			"UNIVERSAL_",
			"TEMPORALTRANSFORM_",
			"TEMPORALGROUP_",
			"ROOT_NULLMEDIA_GROUP_",
			"ANCHOR_"
		};

		private static int unsupportedIdCounter = 1;

		private static int idCounters [] = null;

		private static int serialCounter = 1;

		/**
		 * nextSerial - This method simply gets activeInterval serial numbers. The counter is
		 * incremented on every call and set back to 1 by resetCounters.
     */
		public static Integer nextSerial() {
        if ( idCounters == null )
            initCounters();

        Integer serial = new Integer(serialCounter);

        serialCounter++;

        return serial;
		}

		/**
		 * nextId - This method goes through the reserve ids and grabs the id for the indicated
		 * parameter. This reserve id is then incremented in the underlying array. If the id has
		 * not been reserved, the unsupportedIdCounter is then queried for the next id.
		 */
		public static String nextId(int type) {
	    if ( idCounters == null )
        initCounters();

	    String newId = "";
	    if ( type >= 0 && type < ID_PREFIXES.length )  {

					// Counters start at 1: nextId(25) gives GROUP_1, then GROUP_2. Any index
					// outside the array, negatives included, gives UNSUPPORTEDID_n.
					newId = ID_PREFIXES[type] + idCounters[type];
					idCounters[type] ++;
			}   else {

						newId = "UNSUPPORTEDID_" + unsupportedIdCounter;
						unsupportedIdCounter++;
			}
			return newId;
		}

		/**
		 * init - This is used to initialize the IdManager so that counters are ready for use.
		 */
		private static void initCounters() {
	    if ( idCounters != null )

	        return;

			// hold on to all the id counters to monitor ids being generated
			idCounters = new int[ID_PREFIXES.length];

			// idCounters is already assigned, so the null check in resetCounters does not recurse
			// back here.
			resetCounters();

			// A mismatch is only printed; ids are still issued.
			if ( ID_PREFIXES.length != 59 ) {
			    // always check the length of prefixes against the number of id types

			    System.out.println("IdManager.init() - Length of prefixes (" + ID_PREFIXES.length + ") is different than the number of id types (59).");
			}
		}

		public static void resetCounters() {
	    if ( idCounters == null )
	        initCounters();

            for ( int i=0;i<idCounters.length;i++)
                idCounters[i] = 1;

              // Ids already cached in media node tables are not affected by a reset.
              unsupportedIdCounter = 1;

              serialCounter = 1;
		}
}
