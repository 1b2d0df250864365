package ObnoRix.Base;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;

/**
 * Converts text bytes from one charset to another over java.nio.charset. "unicode" names the
 * library's own text form, UTF-16LE; any other name is a Java charset name or alias. An unknown
 * name throws IllegalCharsetNameException or UnsupportedCharsetException when it is set.
 */
public class TPlConverter extends TObject
{
	protected Charset FSrcCharset = StandardCharsets.UTF_16LE;
	protected Charset FDstCharset = StandardCharsets.UTF_16LE;

	public TPlConverter()
	{
		super();
	}

	static Charset charsetOf(String name)
	{
		return name.equalsIgnoreCase("unicode") ? StandardCharsets.UTF_16LE : Charset.forName(name);
	}

	public void setSrcCharsetName(String value)
	{
		FSrcCharset = charsetOf(value);
	}

	public void setDstCharsetName(String value)
	{
		FDstCharset = charsetOf(value);
	}

	/**
	 * Decodes source with the source charset and encodes the text with the destination charset
	 * into dest[0]. Characters either side cannot map become the charset's replacement.
	 */
	public void convert(AnsistringClass source, AnsistringClass[] dest, short flags)
	{
		String text = new String(SBUtils.bytesOfAnsiString(source), FSrcCharset);
		dest[0] = SBUtils.ansiStringOfBytes(text.getBytes(FDstCharset));
	}
}
