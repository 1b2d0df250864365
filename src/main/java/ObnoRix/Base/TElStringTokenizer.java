package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Splits a source string into tokens at any of the delimiter characters. Empty tokens (between
 * two delimiters) are kept, so "a||b" gives "a", "" and "b".
 */
public class TElStringTokenizer extends TObject
{
	static {fpc_init_typed_consts_helper();};
	protected String FDelimiters = "";
	protected String FSourceString = "";

	public  TElStringTokenizer()
	{
		super();
	}

	public final void setDelimiters(String value)
	{
		FDelimiters = value;
	}

	public final void setSourceString(String value)
	{
		FSourceString = value;
	}

	// A new list of all tokens of the source string; the caller frees it.
	public final TElStringList getAll()
	{
		TElStringList result = new TElStringList();
		String s = FSourceString == null ? "" : FSourceString;
		if (s.length() == 0)
			return result;
		int start = 0;
		for (int i = 0; i < s.length(); i++)
			if (FDelimiters.indexOf(s.charAt(i)) >= 0)
			{
				result.add(s.substring(start, i));
				start = i + 1;
			}
		result.add(s.substring(start));
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
