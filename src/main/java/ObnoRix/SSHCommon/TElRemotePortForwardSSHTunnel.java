/*
 * Configures a remote port-forwarding tunnel: host, remote port, destination host and port, bound
 * port and a default-bind-address flag. It also holds handlers for setup success and failure.
 * close runs the same 701/702 checks as open, then calls the owner's cancelTunnel under the
 * owner's write lock. doSetupSucceeded and doSetupFailed call their handlers only when one is
 * assigned, passing just the tunnel.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;

public class TElRemotePortForwardSSHTunnel extends TElCustomSSHTunnel
{
	String FHost;
	/**
	 * FRemotePort is read and written through getPort and setPort.
	 */
	int FRemotePort, FToPort;
	TNotifyEvent FOnSetupSucceeded = new TNotifyEvent(), FOnSetupFailed = new TNotifyEvent();
	byte [] FToHost = new byte[0];
	/**
	 * Filled only through setBoundPort; nothing in this class computes it.
	 */
	int FBoundPort;

	static
	{
		fpc_init_typed_consts_helper();
	}

	final public void doSetupSucceeded()
	{
		if (FOnSetupSucceeded.method.code != null)
			FOnSetupSucceeded.invoke(this);

	}

	final public void doSetupFailed()
	{
		if (FOnSetupFailed.method.code != null)
			FOnSetupFailed.invoke(this);

	}

	final public String getToHost() { return SBUtils.stringOfBytes(FToHost); }

	final public void setToHost(String Value) { FToHost = SBUtils.bytesOfString(Value); }

	public @Override void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Takes no error info, so doError gets null as its object parameter.
	 */
	final public void close()
	{
		if((FTunnelList == null) || (FTunnelList.FSSHClass == null))
		{
			doError(701, null);
			return;
		}

		if ((FTunnelList != null) && (FTunnelList.FSSHClass != null) && !FTunnelList.FSSHClass.FActive)
		{
			doError(702, null);
			return;
		}

		FTunnelList.FSSHClass.FSharedResource.waitToWrite();
		try
		{
			FTunnelList.FSSHClass.cancelTunnel(this);
		} 
		finally
		{
			FTunnelList.FSSHClass.FSharedResource.done();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getBoundPort()
	{
		return FBoundPort;
	}

	public String getHost()
	{
		return FHost;
	}

	public int getPort()
	{
		return FRemotePort;
	}

    /**
     * Starts true until setUseDefaultBindAddress changes it.
     */
    boolean FUseDefaultBindAddress = true;
    
    public boolean getUseDefaultBindAddress(){
        return FUseDefaultBindAddress;
    }
    public void setUseDefaultBindAddress(boolean value){
        FUseDefaultBindAddress = value;
    }
    
	public byte[] getToHostB()
	{
		return FToHost;
	}

	public int getToPort()
	{
		return FToPort;
	}

	public void setBoundPort(int value)
	{
		FBoundPort = value;
	}

	public void setHost(String value)
	{
		FHost = value;
	}

	public void setPort(int value)
	{
		FRemotePort = value;
	}

	public void setToHostB(byte[] value)
	{
		FToHost = value;
	}

	public void setToPort(int value)
	{
		FToPort = value;
	}

	public TNotifyEvent getOnSetupFailed()
	{
		// Returns a new copy, so changing it does not affect the stored handler.
		TNotifyEvent tmpVar = new TNotifyEvent();
		FOnSetupFailed.fpcDeepCopy(tmpVar);
		return tmpVar;
	}

	public TNotifyEvent getOnSetupSucceeded()
	{
		TNotifyEvent tmpVar = new TNotifyEvent();
		FOnSetupSucceeded.fpcDeepCopy(tmpVar);
		return tmpVar;
	}

	public void setOnSetupFailed(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnSetupFailed);
	}

	public void setOnSetupSucceeded(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnSetupSucceeded);
	}

}
