package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;

/**
 * A collection of utilities for managing text and converting
 * strings.
 */
public class TextUtil {

	/**
	 * General debug mode to print verbose operation traces.
	 */
	private static boolean debug = false;

	/**
	 * The graphics environment.
	 */
	private static GraphicsEnvironment graphicsEnvironment = 
		GraphicsEnvironment.getLocalGraphicsEnvironment();

	/**
	 * The Toolkit.
	 */
	private static Toolkit toolkit = null;

	/**
	 * The family names of the available fonts in the graphics
	 * environment.
	 */
	private static String[] fontFamilyNames =
		graphicsEnvironment.getAvailableFontFamilyNames();

	/**
	 * The screen resolution in dots per inch.
	 */
	private static float screenDpi = 72;

	/**
	 * The screen resolution in dots per pt.
	 */
	private static float pixelsPerPt = 1;

	/**
	 * The screen size.
	 */
	private static Dimension screenSize = null;

	static {

		// The resolution is read once at class load. pixelsPerPt converts points to pixels, so 96
		// dpi gives 96 / 72 = 1.333. Without a display the resolution stays 72 dpi.
		toolkit = Toolkit.getDefaultToolkit();
		if (!GraphicsEnvironment.isHeadless()) {
			screenDpi = toolkit.getScreenResolution();
			pixelsPerPt = screenDpi / 72F;
			screenSize = toolkit.getScreenSize();
		}

	}

	/**
	 * Format the total elapsed time since startMillis.
	 *
	 * @param startMillis the start time in epoch milliseconds.
	 * @param endMillis   the end time in epoch milliseconds.
	 * @return the formatted [d:][h:][m:]s[.s] elapsed time
	 *          string for the events startTime-endTime.
	 */
	public static String formatElapsed(long startMillis, long endMillis) {

		// The order of the two times does not matter because the absolute difference is used.
		long elapsed =
			((startMillis > endMillis) ? (startMillis - endMillis) :
			(endMillis - startMillis));

		// Example: 90061500 ms splits into d=1, h=1, m=1, s=1 and ms=500, and formats as
		// 1:1:1:1.5.
		long ms = elapsed % 1000;
		long s = (elapsed / 1000) % 60;
		long m = (elapsed / (60 * 1000)) % 60;
		long h = (elapsed / (60 * 60 * 1000)) % 24;
		long d = (elapsed / (24 * 60 * 60 * 1000));

		StringBuffer sms = new StringBuffer();

		if (ms != 0) {

			sms.append(ms % 1000);

			// Milliseconds are left-padded to three digits and trailing zeros removed to form a
			// decimal fraction. So 5 becomes .005, 50 becomes .05 and 500 becomes .5. The loop
			// ends because ms is non-zero.
			switch (sms.length()) {

				case 1:

					sms = new StringBuffer();
					sms.append("00").append(ms % 1000);
					break;

				case 2:

					sms = new StringBuffer();
					sms.append("0").append(ms % 1000);
					break;

			}

			while (sms.charAt(sms.length() - 1) == '0') {
				sms.deleteCharAt(sms.length() - 1);
			}

		}

		// start is the index of the largest non-zero unit among d, h and m. Seconds are always
		// shown.
		int start = 3;

		start = (m > 0) ? 2 : start;
		start = (h > 0) ? 1 : start;
		start = (d > 0) ? 0 : start;

		StringBuffer buf = new StringBuffer();

		// The cases fall through on purpose, so every unit below the first non-zero one is printed
		// even when it is zero: 3600000 ms gives 1:0:0. Units are not zero-padded, so 61000 ms
		// gives 1:1.
		switch (start) {

			case 0:
				buf.append(d).append(":");
			case 1:
				buf.append(h).append(":");
			case 2:
				buf.append(m).append(":");
		}

		buf.append(s);

		if (ms != 0) {
			buf.append(".").append(sms.toString());
		}

		String elapsedTime = buf.toString();

		return elapsedTime;
	}

	/**
	 * Compute the size and the alignment offset of a multi-line text.
	 *
	 * @param text the list of strings forming the multi-line text to render
	 * @param font the Java font associated with the text
	 * @param widthScaleFactor the line spacing factor applied to every line
	 *        after the first
	 * @param usePixelDisplay if true, no window based scaling is applied
	 * @param windowWidth the window width
	 * @param hAlign the horizontal alignment; "BEGIN", "FIRST" and "END"
	 *        move the text, other values leave it centered
	 * @param vAlign the vertical alignment; "BEGIN", "FIRST" and "END"
	 *        move the text, other values leave it centered
	 * @param the_centered not used
	 * @return an array holding the text size and the alignment offset
	 */
	public static Vector2D[] layoutText(String[] text,
										Font font,
										float widthScaleFactor,
										boolean usePixelDisplay,
										int windowWidth,
										String hAlign,
										String vAlign, 
										boolean the_centered) {

		Vector2D[] textSizeArray = new Vector2D[2];
		textSizeArray[0] = new Vector2D(0,0);
		textSizeArray[1] = new Vector2D(0,0);
		
		// Null or empty text, or a null font, yields two zero vectors.
		if (text == null ||
			text.length == 0 ||
			font == null) {
			return textSizeArray;
		}

		// Clamped so that the window-based scale never drops to zero.
		if (windowWidth <= 0) {
			windowWidth = 1;
		}

		float actWidthScaleFactor = 1;
		// Without pixel display the scale is half the window width: 800 gives 400, and 2 gives 1.
		actWidthScaleFactor = usePixelDisplay ? 1 : (float)(((float)windowWidth)/2D);
		double ptwtmax = 0;
		int pdht = 0;
		FontMetrics fontMetrics = toolkit.getFontMetrics(font);
		for (int indx = 0; indx < text.length; indx++)
			{
			
			// A null line adds no width but still counts toward the height below.
			if (text[indx] == null)
				continue;
			
			// Measured with antialiasing and fractional metrics, then truncated to a whole number.
			int ptwt = (int)font.getStringBounds(text[indx], new FontRenderContext(null, true, true)).getWidth();
			if (ptwt > ptwtmax)
				{
				ptwtmax = ptwt;
				}
			
			}

		// Line height in pixels: 12 pt at 96 dpi gives ceil(16.0) = 16.
		pdht = (int)Math.ceil(font.getSize() * pixelsPerPt);
		
		double textHeight = 0;
		if (text.length > 0)
			{
			// Example with pixel display: three lines of height 16 with widthScaleFactor 1.5 give
			// 16 + 2 * 16 * 1.5 = 64.
			textHeight = pdht * actWidthScaleFactor;
			if (text.length > 1) {
				textHeight = textHeight + ((float)(text.length - 1) * pdht * widthScaleFactor * actWidthScaleFactor);
			}
			}

		//
		// Offset according to the alignment parameters
		//
		double xLocation = 0;
		double yLocation = 0;
		// hAlign and vAlign must not be null. BEGIN and FIRST shift right by half the widest line,
		// END shifts left by half, and anything else stays at 0.
		if (!hAlign.equals("BEGIN") && !hAlign.equals("FIRST")) {

			if (!hAlign.equals("END")) {
				xLocation = 0; 
			} else { 
				xLocation = -ptwtmax / 2D;
			} 

		} else { 
			xLocation = ptwtmax / 2D;
		} 

		if (vAlign.equals("BEGIN")) {
			yLocation = -textHeight / 2D;
		} else if (vAlign.equals("FIRST")) {
			// The ascent comes from the unscaled font metrics, so it is not multiplied by
			// actWidthScaleFactor.
			yLocation = -textHeight / 2D + fontMetrics.getMaxAscent();
		} else if (vAlign.equals("END")) {
			yLocation = textHeight/2D;
		}
		
		textSizeArray[0] = new Vector2D(ptwtmax*1,textHeight*1);
		textSizeArray[1] = new Vector2D(xLocation, yLocation);
		
		return textSizeArray;
	}

	/**
	 * Convert the font family name, size and style to a Java AWT Font.
	 *
	 * @param family the font family name specification.
	 * @param style  the font family style name (i.e. 
	 *               bold/italic/plain).
	 * @param size   the font size in pt.
	 * @param usePixelDisplay set to true to use the original
	 *                        pixel-based display scaling.
	 * @param windowWidth the window width in pixels. Only
	 *                    used if usePixelDisplay is false.
	 * @return a Java AWT Font.
	 */
	public static Font toJavaFont(String[] family,
								  String style,
								  float size,
								  boolean usePixelDisplay,
								  int windowWidth) {

		String fontfamily = null;
		int fontstyle = Font.PLAIN;

		if (family != null &&
			family.length != 0) {

			for (int i = 0; i < family.length; ++i) {

				// The first entry that is a generic name or an installed family wins, and later
				// entries are ignored.
				if ((family[i].equals("SANS")) ||
					(family[i].equals("SERIF")) ||
					(family[i].equals("TYPEWRITER"))) {

					fontfamily = ValueParser.parseFamily(family[i]);

				}

				else if (fontFamilyNames != null) {

					for (int j = 0; j < fontFamilyNames.length; ++j) {

						if (family[i].equals(fontFamilyNames[j])) {

							fontfamily = family[i];
							break;

						}

					}

				}

				if (fontfamily != null) {
					break;
				}

			}

		}

		// Used when family is null or empty, or when nothing matched.
		if (fontfamily == null) {
			fontfamily = "SERIF";
		}

		Integer fontstyleI = ValueParser.parseStyle(style);

		// A style that ValueParser does not map falls back to plain.
		if (fontstyleI == null) {

			fontstyle = Font.PLAIN;

		}

		else {

			fontstyle = fontstyleI.intValue();

		}

		if (windowWidth <= 0) {
			windowWidth = 1;
		}

		float screenDpiFactor = 1;
		screenDpiFactor = usePixelDisplay ? 1 : (float)(((float)windowWidth)/2D);
		// The pixel size is turned back into points and truncated: 16 at 96 dpi with pixel display
		// gives 16 / 1.333 = 12.
		int pointSize = (int)((size * screenDpiFactor) / pixelsPerPt);

		if (debug) {

			System.out.println("TextUtil.javaFont() usePixelMetrics=" + usePixelDisplay + 
																" screenSize.getWidth()=" + 
																screenSize.getWidth() + " windowWidth=" + windowWidth + " screenDpiFactor=" + screenDpiFactor +
																" size=" + size + " pixelsPerPt=" + pixelsPerPt + " ptSize=" + pointSize);

		}

		// Kept at 1 or more so that a tiny size or window never gives a zero-point font.
		if (pointSize <= 0) {
			pointSize = 1;
		}

		Font font = new Font(fontfamily, fontstyle, pointSize);

		return font;

	}
}
