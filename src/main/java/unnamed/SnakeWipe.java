/*
 * Builds the scene elements for a two-layer snake wipe into a DOM document supplied by
 * BaseTransition. setDirection checks one of eight direction names, swaps it for its mirror when
 * asked, stores it with setType and builds the shared interpolator key string. buildTransition
 * then calls updateGeometry, which scales two fixed 40-point size paths to getWidth() and
 * getHeight(), picks corner translations and fills the instance fields that buildTransition writes
 * into the elements. The output is an Insert holding two translated Layer2D nodes that each show
 * the same media group, one TimeSensor, two PositionInterpolator2D nodes and four ROUTEs linking
 * timer to interpolators and interpolators to layer sizes. setDirection must have run before
 * buildTransition, which the constructor ensures, because updateGeometry branches on getType().
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps the geometry strings in instance fields between updateGeometry and buildTransition, so
 * each build overwrites whatever an earlier build left there.
 */
public class SnakeWipe extends BaseTransition
{
    /**
     * Name handed to setName on every setDirection call, before the direction argument is checked.
     */
    private static String wipeType = "snakeWipe";

    /**
     * Accepted direction names; setDirection compares its argument against these and stores one
     * through setType, and updateGeometry picks its branch by comparing getType() with the same
     * constants.
     */
    private static final String TopLeftHorizontal     = "topLeftHorizontal";
    private static final String BottomLeftHorizontal  = "bottomLeftHorizontal";
    private static final String TopRightHorizontal    = "topRightHorizontal";
    private static final String BottomRightHorizontal = "bottomRightHorizontal";        
    private static final String TopLeftVertical       = "topLeftVertical";
    private static final String BottomLeftVertical    = "bottomLeftVertical";
    private static final String TopRightVertical      = "topRightVertical";
    private static final String BottomRightVertical   = "bottomRightVertical"; 
    
    /**
     * All eight accepted names; only entry 0 is read, to supply the default.
     */
    private static String[] directions =
    {
        TopLeftHorizontal, BottomLeftHorizontal, TopRightHorizontal, BottomRightHorizontal,
        TopLeftVertical, BottomLeftVertical, TopRightVertical, BottomRightVertical
    };
    
    /**
     * topLeftHorizontal, used by the constructor and whenever setDirection receives a null or
     * empty name.
     */
    private static String defaultDirection = directions[ 0 ];
    
    // Interpolator keys, one per path point
    private static double[] fractions      = new double[] { 0, .05, .05, .1, .1, .15, .15, .2, .2, .25, .25, .3, .3, .35, .35, .4, .4, .45, .45, .5, .5, .55, .55, .6, .6, .65, .65, .7, .7, .75, .75, .8, .8, .85, .85, .9, .9, .95, .95, 1 };

    // Layer sizes as (width, height) pairs on the 300 x 200 reference frame
    private static double[] horizontalPath = new double[] {   0, 20, 600, 20, 600, 20, 600, 20, 0, 60, 600, 60, 600, 60, 600, 60, 0, 100, 600, 100, 600, 100, 600, 100, 0, 140, 600, 140, 600, 140, 600, 140, 0, 180, 600, 180, 600, 180, 600, 180, 0, 220, 600, 220, 600, 220, 600, 220, 0, 260, 600,
                                                           260, 600, 260, 600, 260, 0, 300, 600, 300, 600, 300, 600, 300, 0, 340, 600, 340, 600, 340, 600, 340, 0, 380, 600, 380, 600, 380, 600, 380 };    

    /**
     * Size path for the second layer, in the same (width, height) pair layout as horizontalPath
     * and also 40 pairs long, so it lines up with the 40 keys. Its first two pairs are (0, 0),
     * which delays it by one key interval: horizontalPath widens from 0 to 600 over keys 0 to .05,
     * .1 to .15 and so on, while this path widens over .05 to .1, .15 to .2, up to .95 to 1. Each
     * strip is 40 taller than the last, and 600 and 400 are twice the reference width and height.
     */
    private static double[] verticalPath   = new double[] { 0,  0,   0,   0,  0,  40, 600, 40, 600, 40, 600, 40, 0,  80, 600, 80, 600, 80, 600, 80, 0, 120, 600, 120, 600, 120, 600, 120, 0, 160, 600, 160, 600, 160, 600, 160, 0, 200, 600, 200, 600, 200, 600, 200, 0, 240, 600, 240, 600, 240, 600, 240, 0, 280,
                                                             600, 280, 600, 280, 600, 280, 0, 320, 600, 320, 600, 320, 600, 320, 0, 360, 600, 360, 600, 360, 600, 360, 0, 400, 600, 400 };
    
    /**
     * Reference width the paths are drawn against; horizontal types divide getWidth() by it for x,
     * while vertical types divide getHeight() by it for y because they transpose the frame.
     */
    private static double referenceWidth       = 300;
    
    /**
     * Reference height; divisor for y in horizontal types and for x in vertical ones. Example: a
     * 600 x 400 area in a horizontal type gives xScale 600 / 300 = 2 and yScale 400 / 200 = 2.
     */
    private static double referenceHeight      = 200;
    
    /**
     * Space-separated copy of fractions, rebuilt by setDirection and used as the key field of both
     * interpolators.
     */
    private String keys                        = "";
    
    /**
     * Translation of the outer Transform2D around the first layer, as a Vector2D string;
     * updateGeometry sets it to a corner offset of plus or minus half the width and half the
     * height.
     */
    private String firstTranslation            = "0.0 0.0";
    
    /**
     * Translation of the Transform2D inside the first layer; every branch of updateGeometry sets
     * it to the negation of firstTranslation, so the layer sits at a corner while the media group
     * inside it ends up with a net offset of zero.
     */
    private String secondTranslation           = "0.0 0.0";
    
    /**
     * Translation of the outer Transform2D around the second layer, which hangs directly under the
     * Insert beside the first layer's transform.
     */
    private String thirdTranslation            = "0.0 0.0";
    
    /**
     * Translation inside the second layer; each branch sets it to the negation of
     * thirdTranslation, for the same reason as secondTranslation.
     */
    private String fourthTranslation           = "0.0 0.0";
    
    /**
     * keyValue of the first interpolator: every horizontalPath pair scaled to the current area, in
     * forward or reversed order, separated by spaces; route4 feeds it to the first layer's size.
     */
    private String primaryKeyValue             = "";
    
    /**
     * keyValue of the second interpolator, built from verticalPath the same way and fed to the
     * second layer's size by route5.
     */
    private String secondaryKeyValue           = "";
    
    /**
     * Initial size of the first layer; updateGeometry sets it to the first point of
     * primaryKeyValue, so the layer already has the interpolator's starting size before the timer
     * runs.
     */
    private Vector2D startPoint                = null;
    
    /**
     * Initial size of the second layer, likewise the first point of secondaryKeyValue; both points
     * stay null until updateGeometry matches a direction.
     */
    private Vector2D endPoint                  = null;
    
    /**
     * Sets the default, unmirrored direction so that type and keys are filled before any build.
     */
    public SnakeWipe() throws MappingException
    {
        setDirection( defaultDirection, false );
    }
    
    /**
     * Validates a direction name, replaces it with its mirror when reverse is true, stores the
     * result with setType and rebuilds keys. An unknown name throws MappingException after setName
     * but before setType, so the previous type and keys stay in place.
     */
    public void setDirection( String direction, boolean reverse ) throws MappingException
    {
        setName( wipeType );
        
        // The fallback happens before the mirror step, so a null name with reverse set ends up as
        // bottomLeftHorizontal.
        if( direction == null || direction.length() == 0 )
        {
            direction = defaultDirection;
        }
        
        // Horizontal names mirror top to bottom and keep the side, e.g. topRightHorizontal with
        // reverse becomes bottomRightHorizontal.
        if( direction.equals( TopLeftHorizontal ) )
        {
            if( reverse )    direction = BottomLeftHorizontal;
        }
        else if( direction.equals( TopRightHorizontal ) )
        {
            if( reverse )    direction = BottomRightHorizontal;
        }
        else if( direction.equals( BottomLeftHorizontal ) )
        {
            if( reverse )    direction = TopLeftHorizontal;
        }
        else if( direction.equals( BottomRightHorizontal ) )
        {
            if( reverse )    direction = TopRightHorizontal;
        }            
        else if( direction.equals( TopLeftVertical ) )
        {
            // Vertical names mirror left to right and keep the edge, e.g. topLeftVertical with
            // reverse becomes topRightVertical.
            if( reverse )    direction = TopRightVertical;
        }            
        else if( direction.equals( TopRightVertical ) )
        {
            if( reverse )    direction = TopLeftVertical;
        }            
        else if( direction.equals( BottomLeftVertical ) )
        {
            if( reverse )    direction = BottomRightVertical;
        }            
        else if( direction.equals( BottomRightVertical ) )
        {
            if( reverse )    direction = BottomLeftVertical;
        }
        else throw new MappingException();
        
        // Only the possibly swapped name is stored; reverse itself is not kept, and updateGeometry
        // reads a separate flag through isForward().
        setType( direction );
        
        StringBuffer buffer = new StringBuffer();
        
        // Each fraction is appended in Double.toString form followed by a space, e.g. 0 and .05
        // give "0.0 0.05 ", and the string ends in "1.0 ".
        for( int i=0; i<fractions.length; i++ )
        {
            buffer.append( fractions[ i ] );
            buffer.append( ' ' );
        }
        
        // The keys are the same for every direction; only the key values differ.
        keys = buffer.toString();
    }
    
    /**
     * Appends the transition under getParentNode() and returns true on every path. Each created
     * node gets a fresh DEF from IdManager, and the DEFs of the two layers, the timer and the two
     * interpolators are kept in locals so the ROUTE elements at the end can name them.
     */
    public boolean buildTransition()
    {
        Document document        = getDocument();
        
        Node parent              = getParentNode();
        
        String switchId          = getSwitchId();
        
        String mediaGroupId      = getMediaGroupId();
        
        String layer0Def         = "";
        
        String layer1Def         = "";
        
        String timeSensorDef     = "";
        
        String interpolator0Def  = "";
        
        String interpolator1Def  = "";
        
        // Must come before any element is built: it fills every field read below, and on a first
        // build startPoint and endPoint would still be null without it.
        updateGeometry();
        
        // Root of the output; it targets the node whose id getSwitchId() returns and holds both
        // layer trees and all four routes.
        Element insert             = document.createElement( "Insert" );
        insert.setAttribute( "atNode", switchId );
                                    
        parent.appendChild( insert );
        
        // Outer transform that places the first layer at the corner held in firstTranslation.
        Element transform0                = document.createElement( "Transform2D" );
        transform0.setAttribute( "DEF", IdManager.nextId( 54 ) );        
        transform0.setAttribute( "translation", firstTranslation );
        insert.appendChild( transform0 );
                                
        Node children0                     = document.createElement( "children" );
        transform0.appendChild( children0 );
        
        // First layer; route4 rewrites its size over time, so this is the part that grows along
        // primaryKeyValue.
        Element layer0                    = document.createElement( "Layer2D" );
        layer0Def = IdManager.nextId( 54 );
        layer0.setAttribute( "DEF", layer0Def );
        // Starts at the first point of the primary path so nothing jumps when the interpolator's
        // first value arrives.
        layer0.setAttribute( "size", startPoint.toString() );
        
        children0.appendChild( layer0 );
        
        Node children1                     = document.createElement( "children" );
        layer0.appendChild( children1 );
        
                                        
        // Inner transform that cancels the outer translation, so the media group is drawn at its
        // own position inside the corner-anchored layer.
        Element transform1                  = document.createElement( "Transform2D" );
        transform1.setAttribute( "DEF", IdManager.nextId( 54 ) );        
        transform1.setAttribute( "translation", secondTranslation );
        children1.appendChild( transform1 );
                    
        Node children2                     = document.createElement( "children" );
        transform1.appendChild( children2 );
        
        // Refers to the existing media group by id instead of building a new one, so both layers
        // show the same group.
        Element orderedGroup               = document.createElement( "OrderedGroup" );
        orderedGroup.setAttribute( "USE", mediaGroupId );
        children2.appendChild( orderedGroup );
        
        // Second layer tree, attached straight to the Insert as a sibling of the first.
        Element transform2                 = document.createElement( "Transform2D" );
        transform2.setAttribute( "DEF", IdManager.nextId( 54 ) );        
        transform2.setAttribute( "translation", thirdTranslation );
        insert.appendChild( transform2 );
        
                                        
        Node children4                     = document.createElement( "children" );
        transform2.appendChild( children4 );
        
        // Second layer, target of route5 and sized by secondaryKeyValue.
        Element layer1                     = document.createElement( "Layer2D" );
        layer1Def = IdManager.nextId( 54 );
        layer1.setAttribute( "DEF", layer1Def );
        layer1.setAttribute( "size", endPoint.toString() );
        
        children4.appendChild( layer1 );
        
        Node children5                     = document.createElement( "children" );
        layer1.appendChild( children5 );
        
                    
        // Cancels thirdTranslation for the second reference to the media group.
        Element transform3                 = document.createElement( "Transform2D" );
        transform3.setAttribute( "DEF", IdManager.nextId( 54 ) );        
        transform3.setAttribute( "translation", fourthTranslation );
        children5.appendChild( transform3 );
        
                    
        Node children6                     = document.createElement( "children" );
        transform3.appendChild( children6 );
        
        Element orderedGroup2              = document.createElement( "OrderedGroup" );
        orderedGroup2.setAttribute( "USE", mediaGroupId );
        children6.appendChild( orderedGroup2 );
                        
        
        // The timer is placed inside the first layer's children; its fraction drives both
        // interpolators, so both layers share one clock.
        Element timeSensor                 = document.createElement( "TimeSensor" );
        timeSensorDef = IdManager.nextId( 54 );
        timeSensor.setAttribute( "DEF", timeSensorDef );        
        // One cycle of getDuration() carries both interpolators from key 0.0 to key 1.0.
        timeSensor.setAttribute( "cycleInterval", String.valueOf( getDuration() ) );
        // Written as the literal string true or false from isLoop().
        timeSensor.setAttribute( "loop", isLoop() ? "true" : "false" );
        children0.appendChild( timeSensor );    
        
        Element interpolator                 = document.createElement( "PositionInterpolator2D" );
        interpolator0Def = IdManager.nextId( 54 );
        interpolator.setAttribute( "DEF", interpolator0Def );        
        // Both interpolators use the same keys string, so point n of each key value list is
        // reached at the same fraction.
        interpolator.setAttribute( "key", keys );
        interpolator.setAttribute( "keyValue", primaryKeyValue );
        children0.appendChild( interpolator );    
        
        Element interpolator2                 = document.createElement( "PositionInterpolator2D" );
        interpolator1Def = IdManager.nextId( 54 );
        interpolator2.setAttribute( "DEF", interpolator1Def );        
        interpolator2.setAttribute( "key", keys );
        interpolator2.setAttribute( "keyValue", secondaryKeyValue );
        children0.appendChild( interpolator2 );  

        // route2 and route3 send the same timer fraction to both interpolators.
        Element route2                         = document.createElement( "ROUTE" );
        route2.setAttribute( "fromNode", timeSensorDef );
        route2.setAttribute( "fromField", "fraction_changed" );
        route2.setAttribute( "toNode", interpolator0Def );
        route2.setAttribute( "toField", "set_fraction" );        
        insert.appendChild( route2 );  

        Element route3                         = document.createElement( "ROUTE" );
        route3.setAttribute( "fromNode", timeSensorDef );
        route3.setAttribute( "fromField", "fraction_changed" );
        route3.setAttribute( "toNode", interpolator1Def );
        route3.setAttribute( "toField", "set_fraction" );        
        insert.appendChild( route3 );  

        // route4 and route5 write each interpolator's output into its layer's size, which is what
        // makes the strips grow.
        Element route4                         = document.createElement( "ROUTE" );
        route4.setAttribute( "fromNode", interpolator0Def );
        route4.setAttribute( "fromField", "value_changed" );
        route4.setAttribute( "toNode", layer0Def );
        route4.setAttribute( "toField", "size" );        
        insert.appendChild( route4 );  

        Element route5                         = document.createElement( "ROUTE" );
        route5.setAttribute( "fromNode", interpolator1Def );
        route5.setAttribute( "fromField", "value_changed" );
        route5.setAttribute( "toNode", layer1Def );
        route5.setAttribute( "toField", "size" );        
        insert.appendChild( route5 );         
        
        return( true );
    }
    
    /**
     * Fills startPoint, endPoint, both key value strings and the four translations for the type
     * stored by setDirection. Each of the eight branches scales the same two reference paths:
     * horizontal types read each pair as (x, y), while vertical types read it as (y, x) and swap
     * the reference dimensions. isForward() decides whether points are emitted first to last or
     * last to first. The branches differ only in which corner offsets go to which translation; if
     * getType() matches no name, no field changes.
     */
    private void updateGeometry()
    {
        // Top-left horizontal: the first layer sits at (-w/2, h/2) going forward and at (-w/2,
        // -h/2) in reverse, and the second layer sits at the corner with the same y and positive
        // x.
        if( getType().equals( TopLeftHorizontal ) )
        {
            // Example: a 600 x 400 area gives xScale 2 and yScale 2, so the pair (600, 20) becomes
            // a size of (1200, 40).
            double xScale                = getWidth() / referenceWidth;
            double yScale                = getHeight() / referenceHeight;
                        
            if( isForward() )
            {
                // Forward starts from the first pairs, (0, 20) scaled for the first layer and (0,
                // 0) for the second, so the second layer starts with no area.
                startPoint               = new Vector2D( horizontalPath[ 0 ] * xScale, horizontalPath[ 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 0 ] * xScale, verticalPath[ 1] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                // Steps two doubles at a time, turning each (width, height) pair into one scaled
                // point followed by a space, 40 points in all.
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                
                // First layer at (-w/2, h/2), second at (w/2, h/2); each inner translation is the
                // negation of its outer one.
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }
            else
            {
                // Reverse starts from the last pairs, (600, 380) and (600, 400) before scaling,
                // and the loops below walk the arrays backwards, so the sizes run from the widest
                // strips back to zero width.
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 2 ] * xScale, horizontalPath[ horizontalPath.length - 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 2 ] * xScale, verticalPath[ verticalPath.length - 1 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                // Starts at length - 2, the x index of the last pair, so i + 1 stays in range; the
                // loop ends after i = 0.
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse puts the first layer at (-w/2, -h/2) and the second at (w/2, -h/2); the
                // assignments run from fourth to first, so match them by name, not by position.
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }                 
        }        
        else if( getType().equals( BottomLeftHorizontal ) )
        {
            // Bottom-left horizontal uses the same paths and scaling as top-left; only the corners
            // differ, with forward using the corners that top-left uses in reverse, and the other
            // way round.
            double xScale                = getWidth() / referenceWidth;
            double yScale                = getHeight() / referenceHeight;
                        
            if( isForward() )
            {
                startPoint               = new Vector2D( horizontalPath[ 0 ] * xScale, horizontalPath[ 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 0 ] * xScale, verticalPath[ 1] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                
                // Forward: first layer at (-w/2, -h/2), second at (w/2, -h/2), inner translations
                // negated.
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }
            else
            {
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 2 ] * xScale, horizontalPath[ horizontalPath.length - 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 2 ] * xScale, verticalPath[ verticalPath.length - 1 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse: first layer at (-w/2, h/2), second at (w/2, h/2).
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }                 
        } 
        else if( getType().equals( TopRightHorizontal ) )
        {
            // Top-right horizontal flips top-left across x: the first layer takes the positive-x
            // corner, (w/2, h/2) forward and (w/2, -h/2) in reverse, and the second layer takes
            // the negative-x one.
            double xScale                = getWidth() / referenceWidth;
            double yScale                = getHeight() / referenceHeight;
                        
            if( isForward() )
            {
                startPoint               = new Vector2D( horizontalPath[ 0 ] * xScale, horizontalPath[ 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 0 ] * xScale, verticalPath[ 1] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                
                // The inner translations again negate the outer ones, here assigned in the order
                // third, fourth, first, second.
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }
            else
            {
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 2 ] * xScale, horizontalPath[ horizontalPath.length - 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 2 ] * xScale, verticalPath[ verticalPath.length - 1 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse: first layer at (w/2, -h/2), second at (-w/2, -h/2).
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }                 
        } 
        else if( getType().equals( BottomRightHorizontal ) )
        {
            // Bottom-right horizontal uses the top-right corners with forward and reverse
            // exchanged: first layer at (w/2, -h/2) forward and at (w/2, h/2) in reverse.
            double xScale                = getWidth() / referenceWidth;
            double yScale                = getHeight() / referenceHeight;
                        
            if( isForward() )
            {
                startPoint               = new Vector2D( horizontalPath[ 0 ] * xScale, horizontalPath[ 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 0 ] * xScale, verticalPath[ 1] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                
                // Forward: first layer at (w/2, -h/2), second at (-w/2, -h/2), inner translations
                // negated.
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }
            else
            {
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 2 ] * xScale, horizontalPath[ horizontalPath.length - 1 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 2 ] * xScale, verticalPath[ verticalPath.length - 1 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i ] * xScale, horizontalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i ] * xScale, verticalPath[ i + 1 ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse: first layer at (w/2, h/2), second at (-w/2, h/2).
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
            }                 
        } 
        else if( getType().equals( TopLeftVertical ) )
        {
            // Vertical types transpose the reference frame: x scales by width / 200 and y by
            // height / 300, and each pair is read as (height, width). Example: a 400 x 600 area
            // gives scales 2 and 2, so the pair (600, 20) becomes a size of (40, 1200), a column
            // instead of a row.
            double xScale                = getWidth() / referenceHeight;
            double yScale                = getHeight() / referenceWidth;
                        
            if( isForward() )
            {
                // Forward first points are (20, 0) and (0, 0) before scaling.
                startPoint               = new Vector2D( horizontalPath[ 1 ] * xScale, horizontalPath[ 0 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 1 ] * xScale, verticalPath[ 0 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    // Here i + 1 supplies x and i supplies y, the opposite of the horizontal
                    // loops.
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                
                // First layer at (-w/2, h/2) and second at (-w/2, -h/2); in vertical types the two
                // layers share an x and differ in y.
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }
            else
            {
                // Reverse reads the last pair swapped, index length - 1 as x and length - 2 as y,
                // e.g. (380, 600) and (400, 600) before scaling.
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 1 ] * xScale, horizontalPath[ horizontalPath.length - 2 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 1 ] * xScale, verticalPath[ verticalPath.length - 2 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse moves both layers to positive x: first at (w/2, h/2), second at (w/2,
                // -h/2).
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }               
        }
        else if( getType().equals( TopRightVertical ) )
        {
            // Top-right vertical uses the top-left vertical corners with forward and reverse
            // exchanged.
            double xScale                = getWidth() / referenceHeight;
            double yScale                = getHeight() / referenceWidth;
                        
            if( isForward() )
            {
                startPoint               = new Vector2D( horizontalPath[ 1 ] * xScale, horizontalPath[ 0 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 1 ] * xScale, verticalPath[ 0 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Forward: first layer at (w/2, h/2), second at (w/2, -h/2), inner translations
                // negated.
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }
            else
            {
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 1 ] * xScale, horizontalPath[ horizontalPath.length - 2 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 1 ] * xScale, verticalPath[ verticalPath.length - 2 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse: first layer at (-w/2, h/2), second at (-w/2, -h/2).
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }               
        }
        else if( getType().equals( BottomLeftVertical ) )
        {
            // Bottom-left vertical: forward puts the first layer at (-w/2, -h/2) and the second at
            // (-w/2, h/2), so compared with top-left vertical the two layers trade y.
            double xScale                = getWidth() / referenceHeight;
            double yScale                = getHeight() / referenceWidth;
                        
            if( isForward() )
            {
                startPoint               = new Vector2D( horizontalPath[ 1 ] * xScale, horizontalPath[ 0 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 1 ] * xScale, verticalPath[ 0 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                
                // Forward corners, listed third, fourth, first, second; each inner translation
                // negates its outer one.
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }
            else
            {
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 1 ] * xScale, horizontalPath[ horizontalPath.length - 2 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 1 ] * xScale, verticalPath[ verticalPath.length - 2 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse: first layer at (w/2, -h/2), second at (w/2, h/2).
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }                 
        }
        else if( getType().equals( BottomRightVertical ) )
        {
            // Bottom-right vertical uses the bottom-left vertical corners with forward and reverse
            // exchanged.
            double xScale                = getWidth() / referenceHeight;
            double yScale                = getHeight() / referenceWidth;
                        
            if( isForward() )
            {
                startPoint               = new Vector2D( horizontalPath[ 1 ] * xScale, horizontalPath[ 0 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ 1 ] * xScale, verticalPath[ 0 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=0; i<horizontalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=0; i<verticalPath.length; i+=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Forward: first layer at (w/2, -h/2), second at (w/2, h/2), inner translations
                // negated.
                secondTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                thirdTranslation         = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }
            else
            {
                startPoint               = new Vector2D( horizontalPath[ horizontalPath.length - 1 ] * xScale, horizontalPath[ horizontalPath.length - 2 ] * yScale );
                
                endPoint                 = new Vector2D( verticalPath[ verticalPath.length - 1 ] * xScale, verticalPath[ verticalPath.length - 2 ] * yScale );
                
                StringBuffer buffer      = new StringBuffer();
                
                for( int i=horizontalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( horizontalPath[ i + 1 ] * xScale, horizontalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                primaryKeyValue          = buffer.toString();
                                
                buffer                   = new StringBuffer();
                
                for( int i=verticalPath.length - 2; i>=0; i-=2 )
                {
                    Vector2D v           = new Vector2D( verticalPath[ i + 1 ] * xScale, verticalPath[ i ] * yScale );
                    
                    buffer.append( v.toString() );
                    
                    buffer.append( ' ' );
                }
                
                secondaryKeyValue        = buffer.toString();
                
                // Reverse: first layer at (-w/2, -h/2), second at (-w/2, h/2).
                thirdTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / 2.0 ).toString();
                
                fourthTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / -2.0 ).toString();
                
                firstTranslation         = new Vector2D( getWidth() / -2.0, getHeight() / -2.0 ).toString();
                
                secondTranslation        = new Vector2D( getWidth() / 2.0, getHeight() / 2.0 ).toString();
            }                 
        }
    }
}
