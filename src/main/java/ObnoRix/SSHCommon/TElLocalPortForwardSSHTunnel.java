/*
 * Configures a local port-forwarding tunnel with its host, port, destination host and destination
 * port. The open overload uses the same 701/702 checks as the base open. It builds a params object
 * from the originating host and port, runs internalOpen with it under the owner's write lock, then
 * frees the params.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElLocalPortForwardSSHTunnel extends TElCustomSSHTunnel
{
	String FHost;
	int FPort;
	int FToPort;
	/**
	 * Kept as bytes. getToHost and setToHost convert through SBUtils, while getToHostB and
	 * setToHostB hand over the array itself.
	 */
	byte [] FToHost = new byte[0];

	static
	{
		fpc_init_typed_consts_helper();
	}

	final public String getToHost() { return SBUtils.stringOfBytes(FToHost); }

	final public void setToHost(String Value) { FToHost = SBUtils.bytesOfString(Value); }

	public @Override void Destroy()
	{
		super.Destroy();
	}

	final public void open(TObject errInfo, String origHost, int origPort)
	{
		if((FTunnelList == null) || (FTunnelList.FSSHClass == null))
		{
			doError(701, errInfo);
			return;
		}

		if ((FTunnelList != null) && (FTunnelList.FSSHClass != null) && !FTunnelList.FSSHClass.FActive)
		{
			doError(702, errInfo);
			return;
		}

		FTunnelList.FSSHClass.FSharedResource.waitToWrite();
		try
		{
			TElLocalPortForwardSSHTunnelParams params = new TElLocalPortForwardSSHTunnelParams(origHost, origPort);
			// The nested try frees the params even when internalOpen throws, and only after that
			// is the write lock released.
			try
			{
				internalOpen(errInfo, params);
			}
			finally
			{
				Object[] tmpParams = {params};
				SBUtils.freeAndNil(tmpParams);
			}
		} 
		finally
		{
			FTunnelList.FSSHClass.FSharedResource.done();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getHost()
	{
		return FHost;
	}

	public int getPort()
	{
		return FPort;
	}

	public byte[] getToHostB()
	{
		return FToHost;
	}

	public int getToPort()
	{
		return FToPort;
	}

	public void setHost(String value)
	{
		FHost = value;
	}

	public void setPort(int value)
	{
		FPort = value;
	}

	public void setToHostB(byte[] value)
	{
		FToHost = value;
	}

	public void setToPort(int value)
	{
		FToPort = value;
	}

}
