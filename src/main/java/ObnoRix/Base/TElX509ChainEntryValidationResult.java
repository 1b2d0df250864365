package ObnoRix.Base;

/**
 * The outcome of validating one certificate of a chain against one CA: validity, reason, whether
 * it ends in a trusted certificate, whether validation goes on, and the certificates, CRLs and
 * responses on the path so far (to spot loops).
 */
public class TElX509ChainEntryValidationResult extends TSBBaseObject
{
	protected TElX509Certificate FCertificate;
	protected TSBCertificateValidity FValidity = TSBCertificateValidity.cvOk;
	protected int FReason;
	protected boolean FTrusted;
	protected boolean FDoContinue;
	protected boolean FSubchain;
	protected ArrayList FValidationStack = new ArrayList();

	static {fpc_init_typed_consts_helper();};

	public TElX509ChainEntryValidationResult()
	{
		super();
	}

	public TElX509Certificate getCertificate()
	{
		return FCertificate;
	}

	public TSBCertificateValidity getValidity()
	{
		return FValidity;
	}

	public int getReason()
	{
		return FReason;
	}

	public boolean getTrusted()
	{
		return FTrusted;
	}

	public boolean getDoContinue()
	{
		return FDoContinue;
	}

	public ArrayList getValidationStack()
	{
		return FValidationStack;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
