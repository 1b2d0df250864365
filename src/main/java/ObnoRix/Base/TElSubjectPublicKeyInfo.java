package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A certificate's SubjectPublicKeyInfo: the key's algorithm identifier, the BIT STRING content
 * (with its unused-bits octet) and the whole encoded element.
 */
public class TElSubjectPublicKeyInfo extends TObject
{
	protected TElAlgorithmIdentifier FAlgorithm;
	protected byte[] FRawData = new byte[0];
	protected byte[] FFullData = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElSubjectPublicKeyInfo()
	{
		super();
	}

	/** The key's certificate algorithm id (0 RSA, 4 DSA, 21 EC...), 65535 when not known. */
	public int getPublicKeyAlgorithm()
	{
		if (FAlgorithm == null || FAlgorithm.getAlgorithm() == SBConstants.SB_ALGORITHM_UNKNOWN)
			return SBConstants.SB_CERT_ALGORITHM_UNKNOWN;
		return FAlgorithm.getAlgorithm();
	}

	public TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FAlgorithm;
	}

	final void clear()
	{
		FAlgorithm = null;
		FRawData = new byte[0];
		FFullData = new byte[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
