package ObnoRix.Base;

/**
 * A set of bits by index (Pascal's TBits), as the JDK's BitSet.
 */
public class TElBits extends java.util.BitSet
{
	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}

}
