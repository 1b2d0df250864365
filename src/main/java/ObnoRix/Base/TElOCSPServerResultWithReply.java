package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * What an OCSP request gave: a result code and the responder's reply.
 */
public final class TElOCSPServerResultWithReply extends FpcBaseRecordType
{
	public short Result;
	public byte[] Reply = new byte[0];

	public static void fpc_init_typed_consts_helper()
	{
	}
}
