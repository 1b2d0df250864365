package ObnoRix.Base;

import java.util.Date;

/**
 * A revoked certificate of a CRL: its serial number, when it was revoked, and its entry extensions.
 */
public class TElRevocationItem extends TSBBaseObject
{
	protected byte[] FSerialNumber = new byte[0];
	protected Date FRevocationDate = SBUtils.emptyDateTime();
	protected TElCRLEntryExtensions FExtensions = new TElCRLEntryExtensions();

	static {fpc_init_typed_consts_helper();};

	public TElRevocationItem()
	{
		super();
	}

	public Date getRevocationDate()
	{
		return FRevocationDate;
	}

	public TElCRLEntryExtensions getExtensions()
	{
		return FExtensions;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
