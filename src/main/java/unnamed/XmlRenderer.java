package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renderer that writes drawing primitives as XMT elements into a DOM document.
 *
 * @see  Document
 * @see  Element
 */
public class XmlRenderer extends BaseRenderer {

    public void drawArc(RenderContext rc, int x, int y, int width, int height, int startX, int startY, int endX, int endY) {
    }

    public void fillArc(RenderContext rc, int x, int y, int width, int height, int startX, int startY, int endX, int endY) {
    }

    /*
     *  document   -- the DOM document the elements are created in
     *  group      -- element that receives the rendered shapes
     *  urlPrefix  -- prefix for the texture file references
     */
    private Document document;
    private Element    group;
    private String    urlPrefix;

    /**
    * Constructs a new renderer which writes into the given document.
    * The scene group element is created on the first call to {@link #beginRendering(RenderContext)}.
    */
    public XmlRenderer(Document doc, boolean clearWks, boolean flushWks,
      int wksImpType, boolean regenAllowed, String abcd, String wxyz,  String urlPref) {
        super(clearWks, flushWks, wksImpType, regenAllowed, abcd, wxyz);
        document = doc;
        group  = null;
		urlPrefix = urlPref;
    }

    /**
    * Constructs a new renderer which appends to the given group element
    */
    public XmlRenderer(Element topElem, boolean clearWks, boolean flushWks,
      int wksImpType, boolean regenAllowed, String abcd, String wxyz,  String urlPref) {
        super(clearWks, flushWks, wksImpType, regenAllowed, abcd, wxyz);
        // Elements are created in the group's owner document so they can be appended under it.
        document   = topElem.getOwnerDocument();
        group = topElem;
		urlPrefix = urlPref;
    }


   /**
    * Creates a new element
    *
    * @param type  type of the element that will be created
    *
    * @return          the new element object
    */
    private Element createElement(String type) {
        return document.createElement(type);
    }

   /**
    * Creates a new element with an 'indefinite' duration.
    * @param type the element type
    * @return the new element
    */
    private Element createIndefiniteElement(String type) {
        // Every shape element gets dur="indefinite"; child elements such as transformation and
        // material are created plainly.
        Element element = createElement(type);
		element.setAttribute("dur", "indefinite");
		return element;
    }

    /**
    * Builds the head (layout) and body structure of the document and makes
    * the new body group the target of all following shapes.
    *
    * @param rc       render context
    */
    private void createDocumentStructure(RenderContext rc) {
        // The document must already have a root element; head and body are appended to it, and the
        // new group under body/par becomes the target of all later shapes.
        Node root = document.getDocumentElement();
        Node head = createElement("head");
        root.appendChild(head);

        Element layout = createElement("layout");
        layout.setAttribute("type", "xmt/xmt-basic-layout");
        layout.setAttribute("metrics", rc.isPixelBased() ? "pixel" : "meter");

        head.appendChild(layout);

            Element topLayout = createElement("topLayout");
            // A width or height of -1 leaves both size attributes out of topLayout.
            if (rc.getWidth() != -1 && rc.getHeight() != -1) {
                topLayout.setAttribute("width", String.valueOf(rc.getWidth()));
                topLayout.setAttribute("height", String.valueOf(rc.getHeight()));
            }
            topLayout.setAttribute("backgroundColor", "1.0 1.0 1.0");

            layout.appendChild(topLayout);


        Node body = createElement("body");
        root.appendChild(body);

        Node par = createElement("par");
        body.appendChild(par);

        Element g = createElement("group");
        par.appendChild(g);
        group = g;
    }



    /**
    * Renders a bitmap into a rectangle
    *
    * @param rc RenderContext
    * @param x x coordinate of upper left corner
    * @param y y coordinate of upper left corner
    * @param aWdth width in pixels
    * @param aHght height in pixels
    * @param cx x offset in the bitmap
    * @param cy y offset in the bitmap
    * @param ci raster operation; 0x42 paints black, 0xff0062 paints white
    * @param cArray bitmap data, may be null
    */
    public void drawBitmap(RenderContext rc, int x, int y, int aWdth, int aHght,
                                   int cx, int cy, int ci, byte[] cArray) {

	    Element mesh = createIndefiniteElement("rectangle");
            StringBuffer buf = new StringBuffer(20);
	        buf.append(rc.scaleWidth(aWdth));
	        buf.append(" ");
	        buf.append(rc.scaleHeight(aHght));
		    mesh.setAttribute("size", buf.toString());

		    Element transform = createElement("transformation");
                // The buffer is reused for each attribute, so it must be emptied before the next
                // value is built.
                buf.setLength(0);
		        // The translation is the rectangle's centre; integer division truncates, so a
		        // width of 5 at x=10 centres at 12.
		        buf.append(rc.transformX(x + (aWdth / 2)));
		        buf.append(" ");
		        buf.append(rc.transformY(y + (aHght / 2)));
		        transform.setAttribute("translation", buf.toString());

		        mesh.appendChild(transform);

            // The two raster codes paint a solid color and ignore cArray; any other code uses the
            // bitmap, or the brush fill when cArray is null.
            switch (ci) {
                case 0x42:
                case 0xff0062: {
                    Element material = createElement("material");
		                material.setAttribute("filled", "true");
		                material.setAttribute("color", (ci == 0x42 ? "Black" : "White"));

                        mesh.appendChild(material);
                    break;
                }
                default:
	                if (cArray == null) {
		            appendMaterial(rc, mesh);
		        } else {
			        Element material = createElement("material");
			        material.setAttribute("filled", "true");
			        mesh.appendChild(material);

			        String mediaFile = createMediaFile(cx, cy, aWdth, aHght, cArray, ci);
			        // A null result from createMediaFile leaves the filled material without a
			        // texture.
			        if (mediaFile != null) {
                    Element texture = createElement("texture");
					    texture.setAttribute("src", urlPrefix + mediaFile);
					    mesh.appendChild(texture);
				    }
		        }
		    break;
	    }
	    group.appendChild(mesh);
    }

    /**
    * Draws an ellipse inside the given bounding box
    *
    * @param x left x coordinate
    * @param y top y coordinate
    * @param wi right x coordinate
    * @param he bottom y coordinate
    */
    public void drawEllipse(RenderContext rc, int x, int y, int wi, int he) {
        // nothing to draw when the shape is neither filled nor outlined
        if (rc.getBrush().getInteriorStyle() == 1 && rc.getPen().getLineType() == 5) {
            return;
        }

        Element arc = createIndefiniteElement("circle");
            StringBuffer buf = new StringBuffer(20);
            // The radius comes from the height alone and the scale below stretches x, so wi and he
            // are the right and bottom edges, not sizes. Example: x=10, y=20, wi=50, he=40 gives a
            // radius from 10, centre (30, 30) and an aspect scale from 40 by 20.
            buf.append(rc.scaleHeight(he - y) / 2.0f);
            arc.setAttribute("radius", buf.toString());

            Element transform = createElement("transformation");
                buf.setLength(0);
                buf.append(rc.transformXFloat((wi+x)/2.0f));
                buf.append(" ");
                buf.append(rc.transformYFloat((he+y)/2.0f));
                transform.setAttribute("translation",  buf.toString());

                // the circle is stretched horizontally to the ellipse's aspect
                buf.setLength(0);
                buf.append(rc.getAspectScale(wi-x, he-y));
                buf.append(" ");
                buf.append("1.0");
                transform.setAttribute("scale", buf.toString());
                arc.appendChild(transform);

            appendMaterialWithOutline(rc, arc);
        group.appendChild(arc);
    }

    public void drawEllipseOutline(RenderContext rc, int x, int y, int wi, int he) {
    }


    /**
    * Draws a text string
    *
    * @param x x coordinate of the text origin
    * @param y y coordinate of the text origin
    * @param str String to print
    * @param len length of string
    * @param encoding      character spacing values
    */
    public void drawText(RenderContext rc, int x, int y, int left, int top,
      int right, int bottom, int options, String str, int len, int[] encoding) {

        Element text = createIndefiniteElement("string");
            FontInfo f = rc.getFont();
            StringBuffer buf = new StringBuffer(60);
            // The text goes into textLines as a single quoted line; str is inserted as given.
            buf.append("\"");
            buf.append(str);
            buf.append("\"");
            text.setAttribute("textLines", buf.toString());

            Element transform = createElement("transformation");
                buf.setLength(0);
                buf.append(rc.transformX(x));
                buf.append(" ");
                buf.append(rc.transformY(y));
                transform.setAttribute("translation", buf.toString());

                // A zero escapement adds no rotation attribute.
                if (f.getEscapement() != 0) {
                    transform.setAttribute("rotation", rc.formatRotation(f.getEscapement()));
                }
                text.appendChild(transform);

            Element material = createElement("material");
                material.setAttribute("color", rc.getTextColor());
                material.setAttribute("filled", "true");
                text.appendChild(material);

            Element fontStyle = createElement("fontStyle");
                // font size is given in points; converted to pixels at 96 dpi
                buf.setLength(0);
                // Multiplying before dividing keeps integer precision: 12 points gives 12*96/72 =
                // 16, and 10 points gives 960/72 = 13 after truncation.
                buf.append(rc.scaleWidth(f.getSize() * 96 / 72));
                fontStyle.setAttribute("size", buf.toString());
                // Weights below 600 get a style only when italic; 600 and above are treated as
                // bold.
                if (f.getWeight() < 600) {
                    if (f.getItalic() != 0) {
                        fontStyle.setAttribute("style", "ITALIC");  // Lighter font italic
                    }
                } else { // if the font weight is bold or heavier
                    if (f.getItalic() != 0) {
                        fontStyle.setAttribute("style", "BOLDITALIC"); // bold fonts
                    } else {
                        fontStyle.setAttribute("style", "BOLD");
                    }
                }

                // The font family may be defined by arbitrary text. The following procedure compares
                // the font name with Courier, if not same then compares the font family with
                // typewriter and mono spaced fonts. It then attempts to compare it with the names
                // of serif fonts, and if not it takes sans serif as default.
                buf.setLength(0);
                if (f.getFaceName() != null) { // Checks if the font name is specified.
                    buf.append("\"");
                    buf.append(f.getFaceName());
                    // The value holds the face name and then a generic family, e.g. a face Plain
                    // gives "Plain" ;"SANS".
                    buf.append("\" ;\""); // Appends separator for the generic family name

                    String faceName = f.getFaceName().toLowerCase();
                    // These are substring tests tried in order: a name containing "courier",
                    // family 48 or pitch 1 gives TYPEWRITER before any serif test runs; after that
                    // a name containing "serif" but not "sans" gives SERIF.
                    if ((faceName.lastIndexOf("courier")) != -1 || (f.getFamily() == 48)
		            || (f.getPitch() == 1)) {
                        buf.append("TYPEWRITER");
                    } else if ((faceName.lastIndexOf("serif") != -1 && faceName.lastIndexOf("sans") == -1)
                     || (faceName.lastIndexOf("times") != -1)
		             || (faceName.lastIndexOf("roman") != -1) || (f.getFamily() == 16)) {
                        buf.append("SERIF");
                    } else {
                        buf.append("SANS");
                    }
                    buf.append("\"");
                } else { // if the font name is not specified
                    buf.append("\"");
                    // Without a face name only family and pitch decide; the same codes as above
                    // give TYPEWRITER or SERIF, else SANS.
                    if ((f.getFamily() == 48) || (f.getPitch() == 1)) {
                        buf.append("TYPEWRITER");
                    } else if (f.getFamily() == 16) {
                        buf.append("SERIF");
                    } else {
                       buf.append("SANS");
                    }
                buf.append("\"");
                }
                fontStyle.setAttribute("family",  buf.toString());

		buf.setLength(0);
                switch (rc.getTextAlign()) {
                        case 2:
                                buf.append("END");
                                break;
			case 6:
				buf.append("MIDDLE");
				break;
                        default:
                                buf.append("BEGIN");
                                break;
                }

		// justify holds the horizontal value and then the vertical one, e.g. "MIDDLE; FIRST"; any
		// alignment code without a case maps to BEGIN.
		buf.append("; ");
                switch (rc.getTextVerticalAlign()) {
			case 8:
				buf.append("END");
				break;
                        case 24:
                                buf.append("FIRST");
				break;
                        default:
				buf.append("BEGIN");
				break;
                }
                fontStyle.setAttribute("justify",buf.toString());

                text.appendChild(fontStyle);

        group.appendChild(text);
    }

    public void selectPenAndBrush(RenderContext rc, Pen pen, Brush brush) {
    }

    public void selectPenAndBrushWithOrigin(RenderContext rc, Pen pen, Brush brush, int x, int y) {
    }

    /**
    * Creates a new material element with the fill attributes of the given RenderContext
    *
    * @param rc  source RenderContext
    * @return             material element with color attached
    */
    private Element createMaterial(RenderContext rc) {
        Element material = createElement("material");
        material.setAttribute("color", rc.getBrush().getColor());
        // Interior style 1 leaves out "filled" while the color is still set. drawEllipse,
        // drawRectangle, drawPolygon and drawCurves skip the shape entirely when this coincides
        // with pen line type 5.
        if (rc.getBrush().getInteriorStyle() != 1) {
            material.setAttribute("filled", "true");
        }
        return material;
    }

    /**
    * Creates a new outline element with the pen attributes of the given RenderContext
    *
    * @param rc source RenderContext
    * @return             XMT outline element
    */
    private Element createOutline(RenderContext rc) {
        Element outline = createElement("outline");
            // Color modes 1 and 16 force black or white, and mode 4 takes the pen's alternate
            // color; every other mode uses the pen color.
            switch (rc.getColorMode()) {
                case 1:
                    outline.setAttribute("color", "Black");
                    break;
                case 4:
                    outline.setAttribute("color", rc.getPen().getAlternateColor());
                    break;
                case 16:
                    outline.setAttribute("color", "White");
                    break;
                default:
                    outline.setAttribute("color", rc.getPen().getColor());
                    break;
            }

            // line type 5 draws no outline
            if (rc.getPen().getLineType() == 5) {
                outline.setAttribute("width", "0.0");
                        } else {
			        int width = rc.getPen().getLineWidth();
				String widthValue;
                if(width == 0) {
				    // A zero pen width falls back to one pixel, or in meter metrics to two units
				    // of the context width: with a width of 400 that is 2/400 = 0.005.
				    widthValue = rc.isPixelBased() ? "1.0" : Float.toString(2.0f / rc.getWidth());
				} else {
				    widthValue = rc.formatLineWidth(width);
				}
				outline.setAttribute("width", widthValue);
				}
				String style;
				// The style is set even for line type 5; that type has no case here, so it falls
				// to "solid" alongside the width of 0.0.
				switch (rc.getPen().getLineType()) {
					case 1:  style = "dash";      break;
				    case 2:  style = "dot";       break;
					case 3:  style = "dash-dot";  break;
				    case 4:  style = "dash-dot-dot"; break;
					default: style = "solid";     break;
				}
				outline.setAttribute("style", style);
        return outline;
    }

    /**
    * Creates the document structure if no group element exists yet
    *
    * @param rc source RenderContext
    */
    public void beginRendering(RenderContext rc) {
        // group is null only after the Document constructor; with the Element constructor the
        // given element is used and no head or body is built. Every drawing method appends to
        // group, so in Document mode this must run before any of them.
        if (group == null) {
            createDocumentStructure(rc);
        }
    }

    public void selectPen(RenderContext rc, Pen pen) {
    }

   /**
    * Draws a line segment from the current position
    *
    * @param rc  RenderContext
    * @param x x pixel coordinate
    * @param y  y pixel coordinate
    */
    public void lineTo(RenderContext rc, int x, int y) {

        // Line type 5 produces no element at all.
        if (rc.getPen().getLineType() != 5) {
            Element polyline = createIndefiniteElement("lines");
                StringBuffer buf = new StringBuffer(16*2);
                // The segment starts at the context's current point; nothing in this method sets a
                // new one.
                buf.append(rc.transformX(rc.getCurrentPoint().x));
                buf.append(" ");
                buf.append(rc.transformY(rc.getCurrentPoint().y));
                buf.append("; ");
                buf.append(rc.transformX(x));
                buf.append(" ");
                buf.append(rc.transformY(y));
                polyline.setAttribute("coord",  buf.toString());

                appendOutline(rc, polyline);

            group.appendChild(polyline);
        }
    }

    public void releasePen(RenderContext rc, Pen pen) {
    }

    /**
    * Render a Filled Rectangle
    *
    * @param rc  RenderContext
    * @param x x pixel coordinate of upper left corner
    * @param y y pixel coordinate of upper left corner
    * @param width width of rectangle in pixels
    * @param height height of rectangle in pixels
    * @param ic raster operation; 0x42 paints black, 0xff0062 paints white
    */
    public void fillRectangle(RenderContext rc, int x, int y, int width, int height, int ic) {

        Element shell = createIndefiniteElement("rectangle");
            StringBuffer buf = new StringBuffer(20);
            buf.append(rc.scaleWidth(width));
            buf.append(" ");
            buf.append(rc.scaleHeight(height));
            shell.setAttribute("size", buf.toString());

            Element transform = createElement("transformation");
    	        buf.setLength(0);
                buf.append(rc.transformX(x + width / 2));
                buf.append(" ");
                buf.append(rc.transformY(y + height / 2));
                transform.setAttribute("translation", buf.toString());
                shell.appendChild(transform);

            // As in drawBitmap, the two raster codes give solid black or white; any other code
            // uses the brush fill.
            switch (ic) {
                case 0x42:
                case 0xff0062:
                    Element material = createElement("material");
                        material.setAttribute("filled", "true");
                        material.setAttribute("color", (ic == 0x42 ? "Black" : "White"));
                        shell.appendChild(material);
                break;
                default:
		    appendMaterial(rc, shell);
                break;
            }

        group.appendChild(shell);
    }

    public void drawChord(RenderContext rc, int x, int y, int width, int height,
      int startX, int startY, int endX, int endY) {
    }

    /**
    * Draws a sequence of polylines as one curve
    *
    * @param rc RenderContext
    * @param mpoints  each polyline made-up by pairs of ints
    */
    public void drawCurves(RenderContext rc, int[][] mpoints) {
        if (rc.getBrush().getInteriorStyle() != 1 || rc.getPen().getLineType() != 5) {
            Element thickline = createIndefiniteElement("curve");
                int mPtsCnt = mpoints.length;
                int totPtsCntPerPolyline=0;
                for (int j = 0;j < mPtsCnt;j++) {
                    totPtsCntPerPolyline += mpoints[j].length;
                }
                // Initial capacities only, roughly eight characters per coordinate; both buffers
                // grow if the text runs longer.
                StringBuffer buf = new StringBuffer(totPtsCntPerPolyline * 8);
                // Type codes are written one per point except the very first point of the curve:
                // "1" for each later point of a polyline and "0" for the first point of every
                // following polyline. Example: two polylines {a,b,c,d} and {e,f,g,h} give points
                // "a b; c d; e f; g h" and type "1; 0; 1", one code fewer than points.
                StringBuffer typeBuf = new StringBuffer((totPtsCntPerPolyline + mPtsCnt) * 3);
                int ptsSubCnt;
                for (int i = 0;i < mPtsCnt;i++) {
                    ptsSubCnt = mpoints[i].length;
                    // Each inner array must hold x-y pairs; an odd length makes mpoints[i][k+1]
                    // throw ArrayIndexOutOfBoundsException.
                    for (int k=0; k < ptsSubCnt; k+=2) {
                        buf.append(rc.transformX(mpoints[i][k]));
                        buf.append(" ");
                        buf.append(rc.transformY(mpoints[i][k+1]));
                        if (k>0) {
                            typeBuf.append("1");
                            if (k <(ptsSubCnt-2)) {
                                typeBuf.append("; ");
                            }
                        }
                        if (k <(ptsSubCnt-2)) {
                            buf.append("; ");
                        }
                     }
                    if (i < (mPtsCnt-1)) {
                        buf.append( "; ");
                        typeBuf.append("; 0; ");
                    }
                   }
                    thickline.setAttribute("points", buf.toString());
                thickline.setAttribute("type", typeBuf.toString());

                appendMaterial(rc, thickline);

            group.appendChild(thickline);
		}
    }

    /**
    * Draws a polygon
    *
    * @param ptsPerPolyline  ordered polygon coordinates that alternate w/ x-y
    */
    public void drawPolygon(RenderContext rc, int[] ptsPerPolyline) {
        if (rc.getBrush().getInteriorStyle() != 1 || rc.getPen().getLineType() != 5) {
            Element polygons = createIndefiniteElement("polygons");
                StringBuffer buf = new StringBuffer(ptsPerPolyline.length * 8);
                int i =0;
                // ptsPerPolyline must hold x-y pairs; an odd length makes the second read throw
                // ArrayIndexOutOfBoundsException. "; " goes only between pairs, so
                // {0,0,10,0,10,10} gives three transformed pairs with two separators.
                while (i < ptsPerPolyline.length) {
                    buf.append(rc.transformX(ptsPerPolyline[i++]));
                    buf.append(" ");
                    buf.append(rc.transformY(ptsPerPolyline[i++]));
                    if (i < ptsPerPolyline.length) {
                        buf.append("; ");
                    }
                }
                polygons.setAttribute("coord", buf.toString());

                appendMaterialWithOutline(rc, polygons);

            group.appendChild(polygons);
       }
    }

    /**
    * Draws a polyline
    *
    * @param coords  coordinates that alternate w/ x-y
    */
    public void drawPolyline(RenderContext rc, int[] coords) {
        // Line type 5 produces no element at all; a polyline has no fill to fall back on.
        if (rc.getPen().getLineType() != 5) {
            Element polyline = createIndefiniteElement("lines");
                StringBuffer buf = new StringBuffer(coords.length * 8);
                int i = 0;
                // coords must hold x-y pairs; an odd length makes the second read throw
                // ArrayIndexOutOfBoundsException.
                while (i< coords.length) {
                    buf.append(rc.transformX(coords[i++]));
                        buf.append(" ");
                    buf.append(rc.transformY(coords[i++]));
                    if (i < coords.length) {
                        buf.append("; ");
                    }
                }
                polyline.setAttribute("coord",buf.toString());

                appendOutline(rc, polyline);

            group.appendChild(polyline);
        }
    }

    /**
    * Renders a rectangle given by two corners
    *
    * @param rc RenderContext
    * @param cx x coordinate of the first corner
    * @param cy y coordinate of the first corner
    * @param x2 x coordinate of the opposite corner
    * @param y2 y coordinate of the opposite corner
    */
    public void drawRectangle(RenderContext rc, int cx, int cy, int x2, int y2) {
        if (rc.getBrush().getInteriorStyle() != 1 || rc.getPen().getLineType() != 5) {

            Element shell = createIndefiniteElement("rectangle");
                StringBuffer buf = new StringBuffer(20);
                buf.append(rc.scaleWidth(x2-cx));
                buf.append(" ");
                buf.append(rc.scaleHeight(y2-cy));
                shell.setAttribute("size", buf.toString());

                Element transform = createElement("transformation");
                    buf.setLength(0);
                    // The centre is taken from the two corners with integer division: cx=10, x2=31
                    // gives a width of 21 and a centre x of 20.
                    buf.append(rc.transformX((x2+cx) / 2));
                    buf.append(" ");
                    buf.append(rc.transformY((y2+cy) / 2));
                    transform.setAttribute("translation", buf.toString());
                    shell.appendChild(transform);

                appendMaterialWithOutline(rc, shell);
            group.appendChild(shell);
        }
    }


    // Rounded corners are not supported; drawn as a plain rectangle
    public void drawRoundRectangle(RenderContext rc, int x1, int y1, int x2, int y2, int cornerWidth, int cornerHeight) {
        drawRectangle(rc, x1, y1, x2, y2);
    }

    /**
    * Adds the material element to given element
    *
    * @param elem  parent element (is modified)
    * @param rc  source render context
    */
    private void appendMaterial(RenderContext rc, Element elem) {
        Node material = createMaterial(rc);
        elem.appendChild(material);
    }

    /**
    * Adds the material element, with an outline where one is drawn, to a shape element
    *
    * @param rc RenderContext
    * @param meshElem the shape element
    */
    private void appendMaterialWithOutline(RenderContext rc, Element meshElem) {
        Node material = createMaterial(rc);
            // No outline element is added when the pen is line type 5 or the color mode is 11, so
            // such shapes carry only the fill material.
            if (rc.getPen().getLineType() != 5 && rc.getColorMode() != 11) {
                material.appendChild(createOutline(rc));
            }
            meshElem.appendChild(material);
   }

    /**
    * Adds a material element holding only the outline to a shape element
    *
    * @param rc  RenderContext
    * @param shellsChild the shape element
    */
    private void appendOutline(RenderContext rc, Element shellsChild) {
        Element materialWrapper = createElement("material");
            materialWrapper.appendChild(createOutline(rc));
        shellsChild.appendChild(materialWrapper);
    }

    public void setPixel(RenderContext rc, int x, int y, int color) {
    }

    /**
    * Renders a part of a bitmap scaled into a rectangle
    *
    * @param rc RenderContext
    * @param x x pixel coordinate of upper left corner
    * @param y y pixel coordinate of upper left corner
    * @param wi width of rectangle in pixels
    * @param he   height of rectangle in pixels
    * @param dx x offset in the bitmap
    * @param dy y offset in the bitmap
    * @param srcWidth width of the bitmap part
    * @param srcHeight height of the bitmap part
    * @param cArray bitmap data
    */
    public void drawScaledBitmap(RenderContext rc, int x, int y, int wi, int he,
                                   int dx, int dy, int srcWidth, int srcHeight, int usage, int ropCode, byte[] cArray) {

	    Element mesh = createIndefiniteElement("rectangle");
            StringBuffer buf = new StringBuffer(20);
	        buf.append(rc.scaleWidth(wi));
	        buf.append(" ");
	        buf.append(rc.scaleHeight(he));
		    mesh.setAttribute("size", buf.toString());

		    Element transform = createElement("transformation");
                buf.setLength(0);
		        buf.append(rc.transformX(x +(wi / 2)));
		        buf.append(" ");
		        buf.append(rc.transformY(y +(he / 2)));
		        transform.setAttribute("translation", buf.toString());
		        mesh.appendChild(transform);

		    Element material = createElement("material");
			    material.setAttribute("filled", "true");
			    mesh.appendChild(material);

			    // Unlike drawBitmap there are no solid-color raster cases: ropCode always goes to
			    // createMediaFile and the material is always filled.
			    String mediaFile = createMediaFile(dx, dy, srcWidth, srcHeight, cArray, ropCode);
			if (mediaFile != null) {
                Element texture = createElement("texture");
					texture.setAttribute("src", urlPrefix+ mediaFile);
					mesh.appendChild(texture);
			}
		group.appendChild(mesh);
    }
}
