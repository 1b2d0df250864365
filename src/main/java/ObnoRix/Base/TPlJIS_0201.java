package ObnoRix.Base;

/**
 * JIS X 0201: Roman letters in 0x00..0x7F and half-width katakana in 0xA1..0xDF.
 */
public class TPlJIS_0201 extends TPlTableCharset
{
	public TPlJIS_0201()
	{
		super();
	}
}
