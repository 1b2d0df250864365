/*
 * Extends PointF with three separate tags: a drawing kind, a point kind and a plain integer type.
 * Only the integer type is set by a constructor, and toString shows the coordinates with the point
 * kind.
 */
package dkh.drawing;

import android.graphics.Point;
import android.graphics.PointF;

public class ExtPointF extends PointF
{
    public DRAW_POINT_TYPE dType;
    public POINT_TYPE pType;
    public int PointType;

    public ExtPointF ()
        {
        super ();
        }

    public ExtPointF ( float aX, float aY )
        {
        super ( aX, aY );
        }

    public ExtPointF ( Point p )
        {
        super ( p );
        }

    public ExtPointF ( float aX, float aY, int aPointType )
        {
        super ( aX, aY );
        PointType = aPointType;
        }

    @Override
    public String toString ()
        {
        return "(" + x + ", " + y + ", p=" + pType + ")";
        }
}
