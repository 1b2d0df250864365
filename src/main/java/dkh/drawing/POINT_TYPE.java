/*
 * Lists three kinds of point; ExtPointF keeps one in pType and prints it.
 */
package dkh.drawing;

public enum POINT_TYPE
{
NORMAL,
NO_LINE,
ARC;
}
