/*
 * Turns one of sixteen primary properties into outputs on the secondary properties. processEvent
 * picks the primary by the event's type and reads it as one or more rows of up to four floats.
 * Each component runs through its own linear map, coefficient times value plus offset. The mapped
 * values are pushed to the secondary properties, each followed by a change notification on the
 * incoming slot. Once connect has seen slot 9 or 10, the same numbers are also written out as
 * space-separated text.
 */
package unnamed;

public final class I4ae3 extends TimedNode implements ElementHandler, Configurable {
	/**
	 * Primary properties carry indices 0 to 15 in the third constructor argument, and processEvent
	 * switches on the same numbers.
	 */
	public final BooleanProperty primaryFlag = new BooleanProperty(this, -1, 0, -1, null);
	public final Vector3Item primaryGains = new Vector3Item(this, -1, 1, -1, null);
	public final Float3ListProperty primaryMatrix = new Float3ListProperty(this, -1, 2, -1, null);
	public final FloatProperty primaryLevel = new FloatProperty(this, -1, 3, -1, null);
	public final FloatListProperty primaryRanges = new FloatListProperty(this, -1, 4, -1, null);
	public final IntProperty primaryScale = new IntProperty(this, -1, 5, -1, null);
	public final IntListProperty primaryTable = new IntListProperty(this, -1, 6, -1, null);
	public final Vector4Property primaryToggle = new Vector4Property(this, -1, 7, -1, null);
	public final Vector4ListProperty primaryRoute = new Vector4ListProperty(this, -1, 8, -1, null);
	public final StringProperty primaryName = new StringProperty(this, -1, 9, -1, null);
	public final StringListProperty primaryLabels = new StringListProperty(this, -1, 10, -1, null);
	public final DoubleProperty primaryAmount = new DoubleProperty(this, -1, 11, -1, null);
	public final Vector2Property primaryOffsets = new Vector2Property(this, -1, 12, -1, null);
	public final Vector2ListProperty primaryGrid = new Vector2ListProperty(this, -1, 13, -1, null);
	public final Vector3Property primaryCurve = new Vector3Property(this, -1, 14, -1, null);
	public final Vector3ListProperty primaryBlend = new Vector3ListProperty(this, -1, 15, -1, null);
	/**
	 * Secondary properties mirror the primary ones, with the same indices 0 to 15 in the fourth
	 * constructor argument; they are the output targets.
	 */
	public final BooleanProperty secondaryFlag = new BooleanProperty(this, -1, -1, 0, null);
	public final Vector3Item secondaryGains = new Vector3Item(this, -1, -1, 1, null);
	public final Float3ListProperty secondaryMatrix = new Float3ListProperty(this, -1, -1, 2, null);
	public final FloatProperty secondaryLevel = new FloatProperty(this, -1, -1, 3, null);
	public final FloatListProperty secondaryRanges = new FloatListProperty(this, -1, -1, 4, null);
	public final IntProperty secondaryScale = new IntProperty(this, -1, -1, 5, null);
	public final IntListProperty secondaryTable = new IntListProperty(this, -1, -1, 6, null);
	public final Vector4Property secondaryToggle = new Vector4Property(this, -1, -1, 7, null);
	public final Vector4ListProperty secondaryRoute = new Vector4ListProperty(this, -1, -1, 8, null);
	public final StringProperty secondaryName = new StringProperty(this, -1, -1, 9, null);
	public final StringListProperty secondaryLabels = new StringListProperty(this, -1, -1, 10, null);
	public final DoubleProperty secondaryAmount = new DoubleProperty(this, -1, -1, 11, null);
	public final Vector2Property secondaryOffsets = new Vector2Property(this, -1, -1, 12, null);
	public final Vector2ListProperty secondaryGrid = new Vector2ListProperty(this, -1, -1, 13, null);
	public final Vector3Property secondaryCurve = new Vector3Property(this, -1, -1, 14, null);
	public final Vector3ListProperty secondaryBlend = new Vector3ListProperty(this, -1, -1, 15, null);
	/**
	 * The four coefficients and four offsets feed the linear map: component 0 uses coeffOne and
	 * offsetOne, component 1 uses coeffTwo and offsetTwo, and so on up to component 3.
	 */
	public final FloatProperty coeffOne = new FloatProperty(this, 0, 16, 16, null);
	public final FloatProperty coeffTwo = new FloatProperty(this, 1, 17, 17, null);
	public final FloatProperty coeffThree = new FloatProperty(this, 2, 18, 18, null);
	public final FloatProperty coeffFour = new FloatProperty(this, 3, 19, 19, null);
	public final FloatProperty offsetOne = new FloatProperty(this, 4, 20, 20, null);
	public final FloatProperty offsetTwo = new FloatProperty(this, 5, 21, 21, null);
	public final FloatProperty offsetThree = new FloatProperty(this, 6, 22, 22, null);
	public final FloatProperty offsetFour = new FloatProperty(this, 7, 23, 23, null);
	public final BooleanProperty extraFlag = new BooleanProperty(this, 8, 24, 24, null);
	/**
	 * Set by connect for slot 9 or 10 and never cleared in this class. It gates all text output.
	 */
	private boolean active = false;
	/**
	 * One formatter is reused for every double sent as text, so its value is overwritten on each
	 * call.
	 */
	private DoubleFormatter doubleFormatter = new DoubleFormatter();

	/**
	 * With coeffOne 2 and offsetOne 1, an input of 3 gives 2 times 3 plus 1, which is 7.
	 */
	private void transformFirst(float value, float[] output) {
		output[0] = coeffOne.getValue() * value + offsetOne.getValue();
	}

	/**
	 * Each wider transform runs the narrower one first and adds one component, so the lower
	 * components always use the same coefficients.
	 */
	private void transformFirstTwo(float[] input, float[] output) {
		transformFirst(input[0], output);
		output[1] = coeffTwo.getValue() * input[1] + offsetTwo.getValue();
	}

	private void transformFirstThree(float[] input, float[] output) {
		transformFirstTwo(input, output);
		output[2] = coeffThree.getValue() * input[2] + offsetThree.getValue();
	}

	private void transformAll(float[] input, float[] output) {
		transformFirstThree(input, output);
		output[3] = coeffFour.getValue() * input[3] + offsetFour.getValue();
	}

	/**
	 * The event type selects the primary property, not the slot; the slot is only passed on to the
	 * change notifications. Types outside 0 to 15 send nothing, and the result is true in every
	 * case.
	 */
	public boolean processEvent(int slot, Component event) {
		switch (event.getType()) {
		case 0:
			sendBoolean(slot, primaryFlag.getValue());
			break;
		case 1:
			sendVector(slot, primaryGains.getVector());
			break;
		case 2:
			sendVectorArray(slot, primaryMatrix.getElements());
			break;
		case 3:
			sendFloat(slot, primaryLevel.getValue());
			break;
		case 4:
			sendFloatsFromItems(slot, primaryRanges.getElements());
			break;
		case 5:
			sendInt(slot, primaryScale.getValue());
			break;
		case 6:
			sendFloatArrayFromItems(slot, primaryTable.getElements());
			break;
		case 7:
			sendQuadFromFirst(slot, primaryToggle.getValue());
			break;
		case 8:
			sendRowArrayFromItems(slot, primaryRoute.getElements());
			break;
		case 9:
			sendTextSlot(slot, primaryName.getValue());
			break;
		case 10:
			sendItemSlot(slot, primaryLabels.getElements());
			break;
		case 11:
			sendDouble(slot, primaryAmount.getValue());
			break;
		case 12:
			sendPairCopy(slot, primaryOffsets.getValue());
			break;
		case 13:
			sendRowsFromItems(slot, primaryGrid.getElements());
			break;
		case 14:
			sendTripleCopy(slot, primaryCurve.getValue());
			break;
		case 15:
			sendPairRowsFromItems(slot, primaryBlend.getElements());
			break;
		}
		return true;
	}

	public void connect(int slot, TimedNode target, int index, boolean flag, int count) throws DecodeException {
		// The flag is set only after the base connect returns, so a DecodeException from it leaves
		// active unchanged.
		super.connect(slot, target, index, flag, count);
		if (slot == 9 || slot == 10) {
			active = true;
		}
	}

	/**
	 * Builds one string per row from the first count columns joined by single spaces: a row of
	 * 1.5, 2, 0, 0 with count 2 gives "1.5 2.0". Callers pass at least one row.
	 */
	private void sendFloatRows(int slot, int count, float[][] rows) {
		if (active) {
			String[] texts = new String[rows.length];
			for (int row = 0; row < rows.length; row++) {
				StringBuffer buffer = new StringBuffer();
				for (int column = 0; column < count; column++) {
					buffer.append(rows[row][column]);
					if (column < count - 1) {
						buffer.append(' ');
					}
				}
				texts[row] = buffer.toString();
			}
			sendStrings(slot, texts);
		}
	}

	private void sendStrings(int slot, String[] texts) {
		if (active) {
			// Only the first string reaches secondaryName; the full array is handed to
			// routeTextToFirst.
			pushNameText(slot, secondaryName, texts);
			routeTextToFirst(slot, secondaryLabels, texts);
		}
	}

	/**
	 * Joins the first count values with spaces: outputs 1, 2, 3, 0 with count 3 give "1.0 2.0
	 * 3.0", leaving the fourth entry out.
	 */
	private void sendFloatArrayText(int slot, int count, float[] values) {
		if (active) {
			StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < count; index++) {
				buffer.append(values[index]);
				if (index < count - 1) {
					buffer.append(' ');
				}
			}
			sendText(slot, buffer.toString());
		}
	}

	private void sendText(int slot, String text) {
		if (active) {
			// The text is set as the secondary name and as the only element of the secondary label
			// list, each with its own change notification.
			pushName(slot, secondaryName, text);
			pushTextToFirst(slot, secondaryLabels, text);
		}
	}

	/**
	 * The flag becomes 1 or 0 before the map, so the pushed value is coeffOne plus offsetOne, or
	 * offsetOne alone. With coeffOne 1 and offsetOne -1, true maps to 0 and reaches secondaryFlag
	 * as false. The text stays the literal word, not the mapped number.
	 */
	private void sendBoolean(int slot, boolean flag) {
		if (flag) {
			sendScalar(slot, 1.0F, false);
			if (active) {
				sendText(slot, "true");
			}
		} else {
			sendScalar(slot, 0.0F, false);
			if (active) {
				sendText(slot, "false");
			}
		}
	}

	private void sendVector(int slot, float[] values) {
		sendTriple(slot, values);
	}

	private void sendVectorArray(int slot, Float3Value[] items) {
		// Copies each item's float array as one row; no items means no rows, and sendTripleRows
		// then sends nothing.
		float[][] rows = new float[items.length][];
		for (int row = 0; row < items.length; row++) {
			rows[row] = items[row].getValue();
		}
		sendTripleRows(slot, rows);
	}

	private void sendFloat(int slot, float value) {
		sendScalar(slot, value, true);
	}

	private void sendFloatsFromItems(int slot, FloatValue[] items) {
		float[] values = new float[items.length];
		for (int index = 0; index < items.length; index++) {
			values[index] = items[index].getValue();
		}
		sendFloatList(slot, values, true);
	}

	/**
	 * The numeric outputs go out whether or not active is set; flag only asks for the one-number
	 * text, which callers that write their own wording turn off.
	 */
	private void sendScalar(int slot, float value, boolean flag) {
		float[] output = new float[4];
		transformFirst(value, output);
		sendToAllChannels(slot, output);
		if (flag) {
			sendFloatArrayText(slot, 1, output);
		}
	}

	private void sendPair(int slot, float[] values) {
		// Null values, or values of any other length, send nothing at all. Only two components are
		// mapped, so entries 2 and 3 of the output stay 0.
		if (values != null && values.length == 2) {
			float[] output = new float[4];
			transformFirstTwo(values, output);
			sendToAllChannels(slot, output);
			sendFloatArrayText(slot, 2, output);
		}
	}

	private void sendTriple(int slot, float[] values) {
		if (values != null && values.length == 3) {
			float[] output = new float[4];
			transformFirstThree(values, output);
			sendToAllChannels(slot, output);
			sendFloatArrayText(slot, 3, output);
		}
	}

	private void sendQuad(int slot, float[] values) {
		// All four components are mapped here, so no output entry is left at its default 0.
		if (values != null && values.length == 4) {
			float[] output = new float[4];
			transformAll(values, output);
			sendToAllChannels(slot, output);
			sendFloatArrayText(slot, 4, output);
		}
	}

	/**
	 * The int widens to float, which is exact only up to 16777216: 16777217 arrives as 16777216.
	 */
	private void sendInt(int slot, int value) {
		sendScalar(slot, value, true);
	}

	private void sendFloatArrayFromItems(int slot, IntValue[] items) {
		// The int values are widened to floats and then take the same one-column path as float
		// lists.
		float[] values = new float[items.length];
		for (int index = 0; index < items.length; index++) {
			values[index] = items[index].getValue();
		}
		sendFloatList(slot, values, true);
	}

	/**
	 * Each value becomes its own four-long row with only entry 0 set, and the text lists one
	 * number per row. Empty values send nothing, because the single-value outputs take rows[0].
	 */
	private void sendFloatList(int slot, float[] values, boolean flag) {
		if (values.length == 0) {
			return;
		}
		float[][] rows = new float[values.length][];
		for (int row = 0; row < values.length; row++) {
			rows[row] = new float[4];
			// With values 2 and 5, coeffOne 3 and offsetOne 0, the rows become 6, 0, 0, 0 and 15,
			// 0, 0, 0.
			transformFirst(values[row], rows[row]);
		}
		sendAllRows(slot, rows);
		if (flag) {
			sendFloatRows(slot, 1, rows);
		}
	}

	private void sendPairRows(int slot, float[][] rows) {
		// Needs rows of two entries. Otherwise nothing is sent.
		if (rows != null && rows.length > 0 && rows[0].length == 2) {
			// Only the first row's length is checked, so every later row needs at least two
			// entries.
			float[][] outputs = new float[rows.length][];
			for (int row = 0; row < rows.length; row++) {
				outputs[row] = new float[4];
				transformFirstTwo(rows[row], outputs[row]);
			}
			sendAllRows(slot, outputs);
			sendFloatRows(slot, 2, outputs);
		}
	}

	private void sendTripleRows(int slot, float[][] rows) {
		// Needs rows of three entries. Otherwise nothing is sent.
		if (rows != null && rows.length > 0 && rows[0].length == 3) {
			// As in sendPairRows, every later row needs to be at least as long as the first.
			float[][] outputs = new float[rows.length][];
			for (int row = 0; row < rows.length; row++) {
				outputs[row] = new float[4];
				transformFirstThree(rows[row], outputs[row]);
			}
			sendAllRows(slot, outputs);
			sendFloatRows(slot, 3, outputs);
		}
	}

	private void sendQuadRows(int slot, float[][] rows) {
		// Needs rows of four entries. Otherwise nothing is sent.
		if (rows != null && rows.length > 0 && rows[0].length == 4) {
			float[][] outputs = new float[rows.length][];
			for (int row = 0; row < rows.length; row++) {
				outputs[row] = new float[4];
				transformAll(rows[row], outputs[row]);
			}
			sendAllRows(slot, outputs);
			sendFloatRows(slot, 4, outputs);
		}
	}

	/**
	 * Targets come in the same order as in sendToAllChannels. Single-valued targets take only the
	 * first row, while the route methods receive all rows, so rows must not be empty.
	 */
	private void sendAllRows(int slot, float[][] rows) {
		pushFlagRows(slot, secondaryFlag, rows);
		pushGainRows(slot, secondaryGains, rows);
		routeRowsToFirst(slot, secondaryMatrix, rows);
		pushLevelRows(slot, secondaryLevel, rows);
		routeRowsToSecond(slot, secondaryRanges, rows);
		pushToggleRows(slot, secondaryScale, rows);
		routeRowsToThird(slot, secondaryTable, rows);
		pushGridRows(slot, secondaryToggle, rows);
		routeRowsToFourth(slot, secondaryRoute, rows);
		routeRowsToSeventh(slot, secondaryAmount, rows);
		pushOffsetRows(slot, secondaryOffsets, rows);
		routeRowsToFifth(slot, secondaryGrid, rows);
		pushCurveRows(slot, secondaryCurve, rows);
		routeRowsToSixth(slot, secondaryBlend, rows);
	}

	private void routeRowsToFirst(int slot, Float3ListProperty target, float[][] rows) {
	}

	private void routeRowsToSecond(int slot, FloatListProperty target, float[][] rows) {
	}

	private void routeRowsToThird(int slot, IntListProperty target, float[][] rows) {
	}

	private void routeRowsToFourth(int slot, Vector4ListProperty target, float[][] rows) {
	}

	private void routeTextToFirst(int slot, StringListProperty target, String[] texts) {
	}

	private void routeRowsToFifth(int slot, Vector2ListProperty target, float[][] rows) {
	}

	private void routeRowsToSixth(int slot, Vector3ListProperty target, float[][] rows) {
	}

	/**
	 * Reads rows[0] directly; every caller returns before this point when there are no rows.
	 */
	private void pushFlagRows(int slot, BooleanProperty target, float[][] rows) {
		pushFlag(slot, target, rows[0]);
	}

	private void pushGainRows(int slot, Vector3Item target, float[][] rows) {
		pushGains(slot, target, rows[0]);
	}

	private void pushLevelRows(int slot, FloatProperty target, float[][] rows) {
		pushLevel(slot, target, rows[0]);
	}

	private void pushToggleRows(int slot, IntProperty target, float[][] rows) {
		pushToggle(slot, target, rows[0]);
	}

	private void pushGridRows(int slot, Vector4Property target, float[][] rows) {
		pushGrid(slot, target, rows[0]);
	}

	private void pushNameText(int slot, StringProperty target, String[] texts) {
		pushName(slot, target, texts[0]);
	}

	private void routeRowsToSeventh(int slot, DoubleProperty target, float[][] rows) {
	}

	private void pushOffsetRows(int slot, Vector2Property target, float[][] rows) {
		pushOffsets(slot, target, rows[0]);
	}

	private void pushCurveRows(int slot, Vector3Property target, float[][] rows) {
		pushCurve(slot, target, rows[0]);
	}

	private void sendToAllChannels(int slot, float[] values) {
		// Fans one four-long output out to fourteen secondary properties in a fixed order, each
		// firing its own change; secondaryName and secondaryLabels are left to the text path.
		if (values != null && values.length == 4) {
			pushFlag(slot, secondaryFlag, values);
			pushGains(slot, secondaryGains, values);
			pushFloatsToFirst(slot, secondaryMatrix, values);
			pushLevel(slot, secondaryLevel, values);
			pushFloatsToSecond(slot, secondaryRanges, values);
			pushToggle(slot, secondaryScale, values);
			pushIntsToThird(slot, secondaryTable, values);
			pushGrid(slot, secondaryToggle, values);
			pushFloatsToFourth(slot, secondaryRoute, values);
			pushAmount(slot, secondaryAmount, values);
			pushOffsets(slot, secondaryOffsets, values);
			pushFloatsToFifth(slot, secondaryGrid, values);
			pushCurve(slot, secondaryCurve, values);
			pushFloatsToSixth(slot, secondaryBlend, values);
		}
	}

	private void sendQuadFromFirst(int slot, float[] values) {
		sendQuad(slot, values);
	}

	private void sendRowArrayFromItems(int slot, Vector4Value[] items) {
		float[][] rows = new float[items.length][];
		for (int row = 0; row < items.length; row++) {
			rows[row] = items[row].getValue();
		}
		sendQuadRows(slot, rows);
	}

	private void pushFloatsToFirst(int slot, Float3ListProperty target, float[] values) {
		// The output becomes the only row of the list set here.
		float[][] rows = new float[1][];
		rows[0] = values;
		target.setElements(rows);
		target.fireChange(slot, null);
	}

	private void pushFloatsToSecond(int slot, FloatListProperty target, float[] values) {
		// Only component 0 is kept for the one-element float list.
		float[] rows = new float[1];
		rows[0] = values[0];
		target.setElements(rows);
		target.fireChange(slot, null);
	}

	private void pushIntsToThird(int slot, IntListProperty target, float[] values) {
		// Component 0 is cast to int, which drops the fraction toward zero: 2.7 gives 2 and -2.7
		// gives -2.
		int[] ints = new int[1];
		ints[0] = (int)values[0];
		target.setElements(ints);
		target.fireChange(slot, null);
	}

	private void pushFloatsToFourth(int slot, Vector4ListProperty target, float[] values) {
		float[][] rows = new float[1][];
		rows[0] = values;
		target.setElements(rows);
		target.fireChange(slot, null);
	}

	private void pushTextToFirst(int slot, StringListProperty target, String text) {
		String[] texts = new String[1];
		texts[0] = text;
		target.setElements(texts);
		target.fireChange(slot, null);
	}

	private void pushFloatsToFifth(int slot, Vector2ListProperty target, float[] values) {
		float[][] rows = new float[1][];
		rows[0] = values;
		target.setElements(rows);
		target.fireChange(slot, null);
	}

	private void pushFloatsToSixth(int slot, Vector3ListProperty target, float[] values) {
		float[][] rows = new float[1][];
		rows[0] = values;
		target.setElements(rows);
		target.fireChange(slot, null);
	}

	private void pushFlag(int slot, BooleanProperty target, float[] values) {
		// Any non-zero component 0 counts as true, including negatives and NaN.
		target.setValue(values[0] != 0.0F);
		target.fireChange(slot, null);
	}

	private void pushGains(int slot, Vector3Item target, float[] values) {
		target.setVector(values);
		target.fireChange(slot, null);
	}

	private void pushLevel(int slot, FloatProperty target, float[] values) {
		target.setValue(values[0]);
		target.fireChange(slot, null);
	}

	private void pushToggle(int slot, IntProperty target, float[] values) {
		// Truncates toward zero as pushIntsToThird does; values beyond the int range clamp to its
		// bounds.
		target.setValue((int)values[0]);
		target.fireChange(slot, null);
	}

	private void pushGrid(int slot, Vector4Property target, float[] values) {
		target.setValue(values);
		target.fireChange(slot, null);
	}

	private void pushName(int slot, StringProperty target, String text) {
		target.setValue(text);
		target.fireChange(slot, null);
	}

	private void pushAmount(int slot, DoubleProperty target, float[] values) {
		// The float widens to double exactly, so no precision is lost here.
		target.setValue(values[0]);
		target.fireChange(slot, null);
	}

	/**
	 * Passes the whole four-long array, so components beyond those mapped arrive as 0.
	 */
	private void pushOffsets(int slot, Vector2Property target, float[] values) {
		target.setValue(values);
		target.fireChange(slot, null);
	}

	private void pushCurve(int slot, Vector3Property target, float[] values) {
		target.setValue(values);
		target.fireChange(slot, null);
	}

	private void sendTextSlot(int slot, String text) {
	}

	private void sendItemSlot(int slot, StringValue[] items) {
	}

	/**
	 * The outputs carry the value narrowed to float, while the text formats the full double, so
	 * the two can differ in the trailing digits.
	 */
	private void sendDouble(int slot, double value) {
		sendScalar(slot, (float)value, false);
		if (active) {
			doubleFormatter.setValue(value);
			sendText(slot, doubleFormatter.toString());
		}
	}

	private void sendPairCopy(int slot, float[] values) {
		sendPair(slot, values);
	}

	private void sendRowsFromItems(int slot, Vector2Value[] items) {
		// Each item's array becomes one row, and the rows take the two-component path; an empty
		// item array sends nothing.
		float[][] rows = new float[items.length][];
		for (int row = 0; row < items.length; row++) {
			rows[row] = items[row].getValue();
		}
		sendPairRows(slot, rows);
	}

	private void sendTripleCopy(int slot, float[] values) {
		sendTriple(slot, values);
	}

	private void sendPairRowsFromItems(int slot, Vector3Value[] items) {
		// Rows from these items take the three-component path, checked against the first row's
		// length.
		float[][] rows = new float[items.length][];
		for (int row = 0; row < items.length; row++) {
			rows[row] = items[row].getValue();
		}
		sendTripleRows(slot, rows);
	}
}
