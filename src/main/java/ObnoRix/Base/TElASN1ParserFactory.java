package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Hands out parsers of a given class for one parse each, set back to their defaults.
 */
public class TElASN1ParserFactory extends TObject
{
	static {fpc_init_typed_consts_helper();};

	public TElASN1ParserFactory()
	{
		super();
	}

	public TElASN1Parser getASN1Parser(Class<? extends TElASN1Parser> cls)
	{
		try
		{
			TElASN1Parser result = cls.getDeclaredConstructor().newInstance();
			result.reset();
			return result;
		}
		catch (ReflectiveOperationException e)
		{
			throw new EElASN1Error(513, "Cannot create ASN.1 parser " + cls.getName());
		}
	}

	/** Frees the parser in parser[0] and clears the reference. */
	public void releaseASN1Parser(TElASN1Parser[] parser)
	{
		Object[] os = {parser[0]};
		SBUtils.freeAndNil(os);
		parser[0] = null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
