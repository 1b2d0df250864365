/*
 * Record of twelve byte-array fields for a key exchange, including client and server version
 * strings, both key exchange init messages and the host key.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

// Class representing key exchange algorithm parameters.
public final class THandshakeParams extends FpcBaseRecordType
{
	public byte[] ClientVersionString;
	public byte[] ServerVersionString;
	public byte[] ClientKexInit;
	public byte[] ServerKexInit;
	public byte[] PubHostKey;
	public byte[] Min;
	public byte[] Max;
	public byte[] N;
	public byte[] P;
	public byte[] G;
	public byte[] E;
	public byte[] F;
	
	/**
	 * Sets every field to an empty array rather than null, so lengths can be read before any data
	 * is stored.
	 */
	public final void fpcInitializeRec()
	{
		ClientVersionString = new byte[0];
		ServerVersionString = new byte[0];
		ClientKexInit = new byte[0];
		ServerKexInit = new byte[0];
		PubHostKey = new byte[0];
		Min = new byte[0];
		Max = new byte[0];
		N = new byte[0];
		P = new byte[0];
		G = new byte[0];
		E = new byte[0];
		F = new byte[0];
	}
	
	/**
	 * Copies references only: dst shares the same arrays, so changing an array's contents shows in
	 * both records; a dst of another type throws ClassCastException.
	 */
	public final void fpcDeepCopy(FpcBaseRecordType _dst)
	{
		THandshakeParams dst = (THandshakeParams)(_dst);
		dst.ClientVersionString = ClientVersionString;
		dst.ServerVersionString = ServerVersionString;
		dst.ClientKexInit = ClientKexInit;
		dst.ServerKexInit = ServerKexInit;
		dst.PubHostKey = PubHostKey;
		dst.Min = Min;
		dst.Max = Max;
		dst.N = N;
		dst.P = P;
		dst.G = G;
		dst.E = E;
		dst.F = F;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public THandshakeParams()
	{
	}
	
}
