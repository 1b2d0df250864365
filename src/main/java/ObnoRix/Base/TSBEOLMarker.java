package ObnoRix.Base;

/**
 * Line break written between the lines of a text key format.
 */
public enum TSBEOLMarker
{
	emCRLF;
}
