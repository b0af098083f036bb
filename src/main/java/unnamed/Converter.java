package unnamed;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.batik.transcoder.wmf.WMFConstants;
import org.apache.batik.transcoder.wmf.tosvg.MetaRecord;
import org.apache.batik.transcoder.wmf.tosvg.WMFRecordStore;

/**
 * Plays a Windows metafile into a renderer: the records are read with
 * Batik's WMF record store, then each record changes the render context
 * (objects, window, colours, current point) or calls the renderer's drawing
 * method for it.
 */
public class Converter {

    /**
     * The record store, which also tells whether the file has a placeable
     * header.
     */
    private static class Store extends WMFRecordStore {
        boolean isPlaceable() {
            return isAldus;
        }
    }

    /**
     * The charset of the metafile's text.
     */
    private static final Charset ANSI = Charset.forName("windows-1252");

    /**
     * The GDI object table: Pen, Brush, FontInfo or another object per
     * index, null where free.
     */
    private Object[] objects;

    /**
     * Reads the metafile and renders it.
     *
     * @param wmfPath the metafile.
     * @param r       the renderer.
     *
     * @throws IOException if the file cannot be read.
     */
    public Converter(String wmfPath, XmlRenderer r) throws IOException {
        Store store = new Store();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wmfPath)))) {
            store.read(in);
        }
        RenderContext rc;
        if (store.isPlaceable()) {
            rc = new RenderContext(r, store.getRectangleUnits(), store.getMetaFileUnitsPerInch());
        } else {
            // without a placeable header a logical unit counts as a pixel
            rc = new RenderContext(r, new Rectangle(0, 0, store.getWidthUnits(),
                                                    store.getHeightUnits()), 96);
        }
        objects = new Object[store.getNumObjects()];
        r.beginRendering(rc);
        for (int i = 0; i < store.getNumRecords(); i++) {
            play(store, store.getRecord(i), r, rc);
        }
    }

    /**
     * Plays one record.
     */
    private void play(Store store, MetaRecord mr, XmlRenderer r, RenderContext rc) {
        switch (mr.functionId) {
            case WMFConstants.META_SETWINDOWORG:
                rc.setWindowOrg(mr.elementAt(0), mr.elementAt(1));
                break;
            case WMFConstants.META_SETWINDOWEXT:
                rc.setWindowExt(mr.elementAt(0), mr.elementAt(1));
                break;
            case WMFConstants.META_CREATEPENINDIRECT:
                // the width is the x of a point whose y is unused
                add(new Pen(mr.elementAt(0), (short) mr.elementAt(4), rgb(mr, 1)));
                break;
            case WMFConstants.META_CREATEBRUSHINDIRECT:
                add(new Brush(mr.elementAt(0), rgb(mr, 1)));
                break;
            case WMFConstants.META_CREATEFONTINDIRECT:
                add(new FontInfo(mr.elementAt(0), mr.elementAt(2), mr.elementAt(1), mr.elementAt(7),
                                 ((MetaRecord.StringRecord) mr).text));
                break;
            case WMFConstants.META_CREATEPALETTE:
            case WMFConstants.META_CREATEPATTERNBRUSH:
            case WMFConstants.META_DIBCREATEPATTERNBRUSH:
            case WMFConstants.META_CREATEREGION:
                add(new Object());
                break;
            case WMFConstants.META_SELECTOBJECT: {
                Object o = get(mr.elementAt(0));
                if (o instanceof Pen) {
                    rc.setPen((Pen) o);
                    r.selectPen(rc, (Pen) o);
                } else if (o instanceof Brush) {
                    rc.setBrush((Brush) o);
                    r.selectPenAndBrush(rc, rc.getPen(), (Brush) o);
                } else if (o instanceof FontInfo) {
                    rc.setFont((FontInfo) o);
                }
                break;
            }
            case WMFConstants.META_DELETEOBJECT: {
                Object o = get(mr.elementAt(0));
                if (o instanceof Pen) {
                    r.releasePen(rc, (Pen) o);
                }
                if (o != null) {
                    objects[mr.elementAt(0)] = null;
                }
                break;
            }
            case WMFConstants.META_SETTEXTCOLOR:
                rc.setTextColor(rgb(mr, 0));
                break;
            case WMFConstants.META_SETTEXTALIGN:
                rc.setTextAlign(mr.elementAt(0));
                break;
            case WMFConstants.META_SETROP2:
                rc.setColorMode(mr.elementAt(0));
                break;
            case WMFConstants.META_MOVETO:
                rc.setCurrentPoint(mr.elementAt(0), mr.elementAt(1));
                break;
            case WMFConstants.META_LINETO:
                r.lineTo(rc, mr.elementAt(0), mr.elementAt(1));
                rc.setCurrentPoint(mr.elementAt(0), mr.elementAt(1));
                break;
            case WMFConstants.META_RECTANGLE:
                r.drawRectangle(rc, mr.elementAt(0), mr.elementAt(1), mr.elementAt(2), mr.elementAt(3));
                break;
            case WMFConstants.META_ROUNDRECT:
                r.drawRoundRectangle(rc, mr.elementAt(0), mr.elementAt(1), mr.elementAt(2),
                                     mr.elementAt(3), mr.elementAt(4), mr.elementAt(5));
                break;
            case WMFConstants.META_ELLIPSE:
                r.drawEllipse(rc, mr.elementAt(0), mr.elementAt(1), mr.elementAt(2), mr.elementAt(3));
                break;
            case WMFConstants.META_ARC:
            case WMFConstants.META_PIE: {
                int x = mr.elementAt(0);
                int y = mr.elementAt(1);
                int w = mr.elementAt(2) - x;
                int h = mr.elementAt(3) - y;
                if (mr.functionId == WMFConstants.META_ARC) {
                    r.drawArc(rc, x, y, w, h, mr.elementAt(4), mr.elementAt(5),
                              mr.elementAt(6), mr.elementAt(7));
                } else {
                    r.fillArc(rc, x, y, w, h, mr.elementAt(4), mr.elementAt(5),
                              mr.elementAt(6), mr.elementAt(7));
                }
                break;
            }
            case WMFConstants.META_CHORD: {
                // kept as the file holds it: end y, end x, start y, start x, bottom, right, top, left
                int sx = store.getXSign();
                int sy = store.getYSign();
                int x = mr.elementAt(7) * sx;
                int y = mr.elementAt(6) * sy;
                r.drawChord(rc, x, y, mr.elementAt(5) * sx - x, mr.elementAt(4) * sy - y,
                            mr.elementAt(3) * sx, mr.elementAt(2) * sy,
                            mr.elementAt(1) * sx, mr.elementAt(0) * sy);
                break;
            }
            case WMFConstants.META_POLYLINE:
            case WMFConstants.META_POLYGON: {
                int[] points = new int[2 * mr.elementAt(0)];
                for (int k = 0; k < points.length; k++) {
                    points[k] = mr.elementAt(k + 1);
                }
                if (mr.functionId == WMFConstants.META_POLYLINE) {
                    r.drawPolyline(rc, points);
                } else {
                    r.drawPolygon(rc, points);
                }
                break;
            }
            case WMFConstants.META_POLYPOLYGON: {
                int count = mr.elementAt(0);
                int[][] polygons = new int[count][];
                int next = count + 1;
                for (int k = 0; k < count; k++) {
                    polygons[k] = new int[2 * mr.elementAt(k + 1)];
                    for (int p = 0; p < polygons[k].length; p++) {
                        polygons[k][p] = mr.elementAt(next++);
                    }
                }
                r.drawCurves(rc, polygons);
                break;
            }
            case WMFConstants.META_PATBLT:
                // raster code, height, width, x, y (the reader names x "top" and y "left")
                r.fillRectangle(rc, mr.elementAt(3), mr.elementAt(4), mr.elementAt(2),
                                mr.elementAt(1), mr.elementAt(0));
                break;
            case WMFConstants.META_SETPIXEL:
                // kept as the file holds it: colour (two words), y, x
                r.setPixel(rc, mr.elementAt(3) * store.getXSign(),
                           mr.elementAt(2) * store.getYSign(),
                           (mr.elementAt(0) & 0xffff) | (mr.elementAt(1) << 16));
                break;
            case WMFConstants.META_TEXTOUT:
            case WMFConstants.META_EXTTEXTOUT: {
                // x, y, then for ExtTextOut the options and, when clipped, the clip rectangle
                String text = new String(((MetaRecord.ByteRecord) mr).bstr, ANSI);
                int options = (mr.functionId == WMFConstants.META_EXTTEXTOUT) ? mr.elementAt(2) : 0;
                boolean clipped = (options & WMFConstants.ETO_CLIPPED) != 0;
                r.drawText(rc, mr.elementAt(0), mr.elementAt(1),
                           clipped ? mr.elementAt(3) : 0, clipped ? mr.elementAt(4) : 0,
                           clipped ? mr.elementAt(5) : 0, clipped ? mr.elementAt(6) : 0,
                           options, text, text.length(), null);
                break;
            }
            case WMFConstants.META_STRETCHDIB:
            case WMFConstants.META_DIBSTRETCHBLT:
                // raster code, source height, width, y, x, destination height, width, y, x
                r.drawScaledBitmap(rc, mr.elementAt(8), mr.elementAt(7), mr.elementAt(6),
                                   mr.elementAt(5), mr.elementAt(4), mr.elementAt(3),
                                   mr.elementAt(2), mr.elementAt(1), 0, mr.elementAt(0),
                                   ((MetaRecord.ByteRecord) mr).bstr);
                break;
            case WMFConstants.META_DIBBITBLT:
                // raster code, height, width, source y, x, destination y, x
                r.drawBitmap(rc, mr.elementAt(6), mr.elementAt(5), mr.elementAt(2), mr.elementAt(1),
                             mr.elementAt(4), mr.elementAt(3), mr.elementAt(0),
                             (mr instanceof MetaRecord.ByteRecord) ? ((MetaRecord.ByteRecord) mr).bstr : null);
                break;
            default:
                break;
        }
    }

    /**
     * Puts a new object into the lowest free index of the object table.
     */
    private void add(Object o) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                objects[i] = o;
                return;
            }
        }
    }

    private Object get(int index) {
        return (index >= 0 && index < objects.length) ? objects[index] : null;
    }

    /**
     * The colour whose red, green and blue the record holds from the given
     * element on, as 0xRRGGBB.
     */
    private static int rgb(MetaRecord mr, int first) {
        return (mr.elementAt(first) << 16) | (mr.elementAt(first + 1) << 8) | mr.elementAt(first + 2);
    }
}
