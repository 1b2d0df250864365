package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An algorithm a Windows crypto provider offers: the library's algorithm id, the provider's
 * ALG_ID, its key sizes (default, minimum, maximum, in bits) and block size.
 */
public class TElWin32AlgorithmInfo extends TObject
{
	public int FAlgorithm;
	public int FWin32Algorithm;
	public int FBits;
	public int FDefaultKeySize;
	public int FMinKeySize;
	public int FMaxKeySize;
	public int FDefaultBlockSize;
	public boolean FFIPSCompliant;

	public TElWin32AlgorithmInfo()
	{
		super();
	}
}
