package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A non-negative big integer of the math unit (SBMath), kept as its 32-bit words: Digits[0] is the
 * lowest word, and Length is the number of words in use (at least 1; zero is the one word 0).
 * Callers read and change the words in place, e.g. k.Digits[0] |= 1 makes k odd, and
 * "Length == 1 && Digits[0] == 1" tests for one. SBMath keeps Length without leading zero words.
 */
public final class TLInt extends TObject
{
	static {fpc_init_typed_consts_helper();};
	public int Length ;
	public int[] Digits ;

	public static void fpc_init_typed_consts_helper()
	{
	}

}
