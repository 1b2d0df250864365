/*
 * Holds point geometry for a drawn item: a text anchor and three point lists named Plus, Minus and
 * Line, each null when absent. DeepCopy builds new lists and new points, so changing the copy's
 * lists or points does not change the source.
 */
package dkh.classes;

import dkh.drawing.ExtPointF;

import java.util.ArrayList;

public class Coordinates {

	public ExtPointF CoordsTextAnchor = null;
	public ArrayList<ExtPointF> CoordsPlus = null;
	public ArrayList<ExtPointF> CoordsMinus = null;
	public ArrayList<ExtPointF> CoordsLine = null;
	
	/**
	 * get Deep Copy of whole Coordinate
	 * 
	 * @return new Deep Copy of these Coordinates
	 */
	public Coordinates DeepCopy() {
		Coordinates result = new Coordinates();
		
		if (this.CoordsTextAnchor != null) {
			// The anchor copy takes only x and y, while list points below also get dType and
			// pType.
			ExtPointF tmpPoint = new ExtPointF(this.CoordsTextAnchor.x, this.CoordsTextAnchor.y);
			result.CoordsTextAnchor = tmpPoint;
		}
		// A null list stays null in the copy and an empty list becomes a new empty list, so
		// callers can still tell the two apart.
		if (this.CoordsPlus != null) {
			result.CoordsPlus = new ArrayList<ExtPointF>();
			for (ExtPointF tmpPoint:this.CoordsPlus) {
				ExtPointF tmpPoint2 = new ExtPointF(tmpPoint.x, tmpPoint.y);
				tmpPoint2.dType = tmpPoint.dType;
				tmpPoint2.pType = tmpPoint.pType;
				result.CoordsPlus.add(tmpPoint2);
			}
		}
		if (this.CoordsMinus != null) {
			result.CoordsMinus = new ArrayList<ExtPointF>();
			for (ExtPointF tmpPoint:this.CoordsMinus) {
				ExtPointF tmpPoint2 = new ExtPointF(tmpPoint.x, tmpPoint.y);
				tmpPoint2.dType = tmpPoint.dType;
				tmpPoint2.pType = tmpPoint.pType;
				result.CoordsMinus.add(tmpPoint2);
			}
		}
		if (this.CoordsLine != null) {
			result.CoordsLine = new ArrayList<ExtPointF>();
			for (ExtPointF tmpPoint:this.CoordsLine) {
				ExtPointF tmpPoint2 = new ExtPointF(tmpPoint.x, tmpPoint.y);
				tmpPoint2.dType = tmpPoint.dType;
				tmpPoint2.pType = tmpPoint.pType;
				result.CoordsLine.add(tmpPoint2);
			}
		}
		
		return result;
	}
}
