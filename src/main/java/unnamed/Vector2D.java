/*
 * Holds a 2D point or size as two doubles and provides static geometry helpers over it. Rectangles
 * travel as two-element arrays, with index 0 the size and index 1 the center. corners expands such
 * a pair into four points, boundingBox folds points back into a pair, and intersectRects uses both
 * to overlap two rectangles. rotate, rotateScaled and transform build on one another to rotate,
 * scale and translate a point about a pivot. The string constructors and parsePoints read numbers
 * separated by whitespace or by the given delimiters.
 */
package unnamed;

import java.util.StringTokenizer;

public class Vector2D {
    private static boolean debugEnabled = false;
    private double xCoord;
    private double yCoord;

    public Vector2D() {
        this(0.0,0.0);
    }

    public Vector2D(double xCoord, double yCoord) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    public Vector2D(String coordString)
        throws NumberFormatException {
        this(coordString,null);
    }

    /**
     * Exactly two tokens are required: null input, one token or three tokens all raise
     * NumberFormatException, as does a token that Double cannot parse. With null delimiters, the
     * tokenizer's default whitespace set is used.
     */
    public Vector2D(String coordString, String delimiters)
        throws NumberFormatException {
        if (coordString == null)
            throw new NumberFormatException();

        StringTokenizer tok = null;

        if (delimiters == null)
            tok = new StringTokenizer(coordString);
        else
            tok = new StringTokenizer(coordString,delimiters);

        // if it doesn't have two tokens, we can't parse it
        if (tok.countTokens() != 2)
            throw new NumberFormatException();

        xCoord = (new Double(tok.nextToken())).doubleValue(); // this one handles negative doubles
        yCoord = (new Double(tok.nextToken())).doubleValue();

    }

    /**
     * Copies the coordinates, so later setter calls on either object do not affect the other; a
     * null source throws NullPointerException.
     */
    public Vector2D(Vector2D source) {
        this.xCoord = source.getXCoord();
        this.yCoord = source.getYCoord();
    }

    /**
     * Each argument is {size, center}, and so is the result; null or wrong-length input returns
     * null. Example: rect1 size (4,2) center (0,0) and rect2 size (2,2) center (1,0) give result
     * corners (0,1),(2,1),(2,-1),(0,-1), whose bounding box is size (2,2) center (1,0).
     */
    public static Vector2D[] intersectRects(Vector2D[] rect1, Vector2D[] rect2) {

        if (rect1 == null || rect2 == null)
            return null;

        if (rect1.length != 2 || rect2.length != 2)
            return null;

        // we will operate on a copy of these to avoid destroying caller's
        Vector2D[] rect1Copy = new Vector2D[2];
        Vector2D[] rect2Copy = new Vector2D[2];

        rect1Copy[0] = new Vector2D(rect1[0]);
        rect1Copy[1] = new Vector2D(rect1[1]);

        rect2Copy[0] = new Vector2D(rect2[0]);
        rect2Copy[1] = new Vector2D(rect2[1]);

        // watch out for negative coordinates as size, set them to positive infinity
        if (rect1Copy[0].getXCoord() < 0)
            rect1Copy[0].setXCoord(Double.POSITIVE_INFINITY);

        if (rect1Copy[0].getYCoord() < 0)
            rect1Copy[0].setYCoord(Double.POSITIVE_INFINITY);

        if (rect2Copy[0].getXCoord() < 0)
            rect2Copy[0].setXCoord(Double.POSITIVE_INFINITY);

        if (rect2Copy[0].getYCoord() < 0)
            rect2Copy[0].setYCoord(Double.POSITIVE_INFINITY);

        // A size of +infinity puts that rectangle's edges at -infinity and +infinity, so the
        // max/min picks below take the other rectangle's edges, leaving it unbounded on that axis.
        // Only when both sizes on one axis are negative does +infinity reach the result corners.
        Vector2D[] corners1 = corners(rect1Copy[0],rect1Copy[1]);
        Vector2D[] corners2 = corners(rect2Copy[0],rect2Copy[1]);

        // make bin of 4 corners, we will selectively overwrite
        Vector2D[] resultCorners = new Vector2D[4];

        resultCorners[0] = new Vector2D();
        resultCorners[1] = new Vector2D();
        resultCorners[2] = new Vector2D();
        resultCorners[3] = new Vector2D();

        // resultCorners[0] xCoord is max of 1,2 corners[0]
        if (corners1[0].getXCoord() > corners2[0].getXCoord())
            {
                resultCorners[0].setXCoord(corners1[0].getXCoord());
                // Left corners share an x, so [3] takes its x from the same rectangle as [0];
                // likewise [2] follows [1], and the paired y assignments below follow the same
                // pattern.
                resultCorners[3].setXCoord(corners1[3].getXCoord());
            }
        else
            {
                resultCorners[0].setXCoord(corners2[0].getXCoord());
                resultCorners[3].setXCoord(corners2[3].getXCoord());
            }

        // resultCorners[1] xCoord is min of 1,2 corners[1]
        if (corners1[1].getXCoord() > corners2[1].getXCoord())
            {
                resultCorners[1].setXCoord(corners2[1].getXCoord());
                resultCorners[2].setXCoord(corners2[2].getXCoord());
            }
        else
            {
                resultCorners[1].setXCoord(corners1[1].getXCoord());
                resultCorners[2].setXCoord(corners1[2].getXCoord());
            }

        // resultCorners[0] yCoord is min of 1,2 corners[0]
        if (corners1[0].getYCoord() > corners2[0].getYCoord())
            {
                resultCorners[0].setYCoord(corners2[0].getYCoord());
                resultCorners[1].setYCoord(corners2[1].getYCoord());
            }
        else
            {
                resultCorners[0].setYCoord(corners1[0].getYCoord());
                resultCorners[1].setYCoord(corners1[1].getYCoord());
            }

        // resultCorners[2] yCoord is max of 1,2 corners[2]
        if (corners1[2].getYCoord() > corners2[2].getYCoord())
            {
                resultCorners[2].setYCoord(corners1[2].getYCoord());
                resultCorners[3].setYCoord(corners1[3].getYCoord());
            }
        else
            {
                resultCorners[2].setYCoord(corners2[2].getYCoord());
                resultCorners[3].setYCoord(corners2[3].getYCoord());
            }

        Vector2D[] intersection = null;

        // watch out for bad rectangles cause by negative numbers in size
        // if any output coordinates are positive infinity, return {(-1,-1),(0,0)}
        boolean xAct_OK  = true;
        // Testing for +infinity alone is enough: with both sizes infinite on an axis, one result
        // edge is -infinity and its opposite edge is +infinity.
        for (int i=0;i<4;i++)
            if (resultCorners[i].getXCoord() == Double.POSITIVE_INFINITY)
                {
                    xAct_OK = false;
                    break;
                }

        boolean yAct_OK = true;
        for (int i=0;i<4;i++)
            if (resultCorners[i].getYCoord() == Double.POSITIVE_INFINITY)
                {
                    yAct_OK = false;
                    break;
                }

        // everything ok, get the bounding box of these new corners
        if (xAct_OK && yAct_OK)
           {
               // Only the size is zeroed on non-overlap, so the center stays at the midpoint of
               // the crossed corners. For example, size (2,2) at (0,0) and at (5,0) give left 4
               // and right 1, hence size (0,0) and center (2.5,0).
               intersection = boundingBox(resultCorners);
               // crossed-over corners mean the rectangles do not overlap, so the size is (0,0)
               if (resultCorners[0].getXCoord() > resultCorners[1].getXCoord() ||
                   resultCorners[0].getYCoord() < resultCorners[3].getYCoord())
                   intersection[0] = new Vector2D(0,0);
           }
        else  // one or more coords try to "blow up". return {(-1,-1),(0,0)}
           intersection = new Vector2D[] { new Vector2D(-1,-1),new Vector2D(0,0) };

        return intersection;
    }

    /**
     * Returns the four corners clockwise from upper left, with y increasing upward. A null size
     * gives null and a null center means the origin. For example, size (4,2) center (1,1) gives
     * (-1,2),(3,2),(3,0),(-1,0).
     */
    public static Vector2D[] corners(Vector2D rectSize, Vector2D rectCenter) {

        // catch bad parameters
        if (rectSize == null)
            return null;

        if (rectCenter == null)
            rectCenter = new Vector2D(0,0);

        Vector2D[] resultSet = new Vector2D[4];

        // fill the array with the 4 corners of the recangle, beginning with upper left and CW

        // upper left = center + (-x,y)/2
        resultSet[0] = new Vector2D(rectCenter.getXCoord() - rectSize.getXCoord()/2.0,
                                    rectCenter.getYCoord() + rectSize.getYCoord()/2.0);

        // upper right = center + (x,y)/2
        resultSet[1] = new Vector2D(rectCenter.getXCoord() + rectSize.getXCoord()/2.0,
                                    rectCenter.getYCoord() + rectSize.getYCoord()/2.0);

        // lower right = center + (x,-y)/2
        resultSet[2] = new Vector2D(rectCenter.getXCoord() + rectSize.getXCoord()/2.0,
                                    rectCenter.getYCoord() - rectSize.getYCoord()/2.0);

        // lower left = center + (-x,-y)/2
        resultSet[3] = new Vector2D(rectCenter.getXCoord() - rectSize.getXCoord()/2.0,
                                    rectCenter.getYCoord() - rectSize.getYCoord()/2.0);

        return resultSet;
    }

    /**
     * Compares the coordinates with ==, so 0.0 equals -0.0 and a NaN coordinate never matches; any
     * subclass instance passes the instanceof check.
     */
    public boolean equals(Object rhs) {

        if (!(rhs instanceof Vector2D))
            return false;

        Vector2D rhsCoord = (Vector2D) rhs;

        return (xCoord == rhsCoord.getXCoord() &&
                yCoord == rhsCoord.getYCoord()) ;
    }

    public static Vector2D[] parsePoints(String listOfPoints)
        throws NumberFormatException {
        return parsePoints(listOfPoints,null);
    }

    /**
     * Tokens are read as x,y pairs. An odd count rounds numPoints up, and the last point keeps y 0
     * from the default constructor, so "1 2 3" gives (1,2),(3,0). An empty or delimiter-only
     * string returns null rather than an empty array. The default delimiter is a single space, not
     * the full whitespace set.
     */
    public static Vector2D[] parsePoints(String listOfPoints, String delimiters)
        throws NumberFormatException {

        if (listOfPoints == null)
            throw new NumberFormatException();

        if (delimiters == null)
            delimiters = " ";

        StringTokenizer tok = new StringTokenizer(listOfPoints,delimiters);
        int numPoints = (tok.countTokens() / 2);

        if ((tok.countTokens()%2) == 1)
            ++numPoints;

        if (numPoints == 0)
            return null;

        Vector2D[] xmlPoints = new Vector2D[numPoints];

        int currCoord = 0;

        while (tok.hasMoreTokens()) {

            xmlPoints[currCoord] = new Vector2D();
            xmlPoints[currCoord].setXCoord((new Double(tok.nextToken())).doubleValue()); // this one handles negative doubles

            if (tok.hasMoreTokens())
                xmlPoints[currCoord].setYCoord((new Double(tok.nextToken())).doubleValue());

            ++currCoord;
        }

        return xmlPoints;
    }

    /**
     * Returns {size, center} of the smallest axis-aligned box around the points; for example,
     * (0,0) and (4,2) give size (4,2) center (2,1). An empty array leaves the infinite seeds in
     * place, so the size becomes -infinity and the center NaN.
     */
    public static Vector2D[] boundingBox(Vector2D[] pointSet) {

        if (pointSet == null)
            return null;

        double xMin = Double.POSITIVE_INFINITY;
        double yMin = Double.POSITIVE_INFINITY;

        double xMax = Double.NEGATIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;

        for (int i=0;i<pointSet.length;i++)
            {

                if (pointSet[i].getXCoord() < xMin)
                    xMin = pointSet[i].getXCoord();


                if (pointSet[i].getXCoord() > xMax)
                    xMax = pointSet[i].getXCoord();

                if (pointSet[i].getYCoord() < yMin)
                    yMin = pointSet[i].getYCoord();

                if (pointSet[i].getYCoord() > yMax)
                    yMax = pointSet[i].getYCoord();
            }

        Vector2D[] result = new Vector2D[2];

        double sizeX = xMax - xMin;
        double sizeY = yMax - yMin;

        double midX = (xMax + xMin)/2;
        double midY = (yMax + yMin)/2;

        result[0] = new Vector2D(sizeX,sizeY);
        result[1] = new Vector2D(midX,midY);

        return result;
    }

    public double getXCoord() { return xCoord; }
    public double getYCoord() { return yCoord; }

    /**
     * Rotates counterclockwise (with y up) by angle in radians, the unit Math.cos and Math.sin
     * expect. The method shifts the pivot to the origin, applies the rotation matrix, then shifts
     * back; for example, (1,0) by pi/2 about the origin gives about (0,1). Angle 0 returns a copy
     * without reading pointOfRot.
     */
    public static Vector2D rotate(Vector2D pointIn,
                                  double angle,
                                  Vector2D pointOfRot) {

        if (pointIn == null)
            return null;

        if (angle == 0.0)
            return new Vector2D(pointIn);

        if (pointOfRot == null)
            pointOfRot = new Vector2D(0,0);

        Vector2D pointInAtOrigin = new Vector2D(pointIn.getXCoord() - pointOfRot.getXCoord(),
                                                pointIn.getYCoord() - pointOfRot.getYCoord());

        Vector2D rotatedAtOrigin = new Vector2D((Math.cos(angle) * pointInAtOrigin.getXCoord()) - (Math.sin(angle) * pointInAtOrigin.getYCoord()),
                                                (Math.sin(angle) * pointInAtOrigin.getXCoord()) + (Math.cos(angle) * pointInAtOrigin.getYCoord()));

        return new Vector2D(rotatedAtOrigin.getXCoord() + pointOfRot.getXCoord(),
                            rotatedAtOrigin.getYCoord() + pointOfRot.getYCoord());
    }

    // rotates, scales and rotates back about pointOfRot
    public static Vector2D rotateScaled(Vector2D pointIn,
                                        Vector2D scaleFactor,
                                        double rotation,
                                        Vector2D pointOfRot) {
        // The point is scaled along axes turned by rotation: it is rotated, scaled per axis about
        // the pivot, then rotated by -rotation. A scale of exactly (0,0) is treated as no scaling
        // and returns a copy; a null scaleFactor throws NullPointerException at the equals call.
        if (pointIn == null)
            return null;

        if (scaleFactor.equals(new Vector2D(0,0)))
            return new Vector2D(pointIn);

        if (pointOfRot == null)
            pointOfRot = new Vector2D(0,0);

        // first rotate the vector about the point of rotation
        Vector2D rotatedAndOriginal = rotate(pointIn,rotation,pointOfRot);

        // now multiply scaleFactor about pointOfRot and pass back rotated by -rotation
        return rotate(new Vector2D((rotatedAndOriginal.getXCoord() - pointOfRot.getXCoord()) * scaleFactor.getXCoord() + pointOfRot.getXCoord(),
                                   (rotatedAndOriginal.getYCoord() - pointOfRot.getYCoord()) * scaleFactor.getYCoord() + pointOfRot.getYCoord()),-rotation,pointOfRot);
    }

    public void setXCoord(double val) { xCoord = val; }
    public void setYCoord(double val) { yCoord = val; }

    /**
     * Writes x, one space, then y, for example "1.5 -2.0", a form the single-string constructor
     * reads back.
     */
    public String toString() {
        return xCoord + " " + yCoord;
    }

    /**
     * Applies, in order: scaling along axes turned by rotation, rotation by scaleRot about the
     * pivot, then translation. A null translation leaves the point unmoved because add returns a
     * copy. A null scale throws in rotateScaled.
     */
    public static Vector2D transform(Vector2D pointIn,
                                     Vector2D translation,
                                     Vector2D scale,
                                     double rotation,
                                     double scaleRot,
                                     Vector2D pointOfRot) {

        if (pointIn == null)
            return null;

        if (pointOfRot == null)
            pointOfRot = new Vector2D(0,0);

        Vector2D rotatedScaled = rotate(rotateScaled(pointIn,scale,rotation,pointOfRot),scaleRot,pointOfRot);

        return new Vector2D(add(rotatedScaled,translation));
    }

    /**
     * A null first operand gives null; a null second operand returns a copy of the first.
     */
    public static Vector2D add(Vector2D item1, Vector2D item2) {

        if (item1 == null)
            return null;

        if (item2 == null)
            return new Vector2D(item1);

        return new Vector2D(item1.getXCoord() + item2.getXCoord(),
                            item1.getYCoord() + item2.getYCoord());
    }
}
