package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.TObject;

/**
 * Common part of the SSH client and server classes: the session state (FActive, the negotiated
 * FSSH2Params), the open channels, the lock the tunnels take (FSharedResource), the tunnel list
 * and the authentication handlers. The channel operations run over the SSH session a subclass
 * (TElSSHClient) establishes.
 */
public abstract class TElSSHClass extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
	protected boolean FActive;
	protected ArrayList FChannels = new ArrayList();
	protected TSSH2Params FSSH2Params = new TSSH2Params();
	protected TElSharedResource FSharedResource = new TElSharedResource();
	protected TElSSHTunnelList FTunnelList;
	protected ArrayList FAuthHandlers = new ArrayList();
	protected boolean FUseUTF8 = true;
	protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHClass()
	{
		super();
		// Nothing is negotiated before a key exchange: no cipher, no MAC, no compression, and -1
		// for the key exchange and host key algorithms.
		FSSH2Params.KexAlgorithm = -1;
		FSSH2Params.ServerHostKeyAlgorithm = -1;
		FSSH2Params.EncryptionAlgorithmCS = SBSSHConstants.SSH_EA_NONE;
		FSSH2Params.EncryptionAlgorithmSC = SBSSHConstants.SSH_EA_NONE;
		FSSH2Params.MacAlgorithmCS = SBSSHConstants.SSH_MA_NONE;
		FSSH2Params.MacAlgorithmSC = SBSSHConstants.SSH_MA_NONE;
		FSSH2Params.CompAlgorithmCS = SBSSHConstants.SSH_CA_NONE;
		FSSH2Params.CompAlgorithmSC = SBSSHConstants.SSH_CA_NONE;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Asks the OnKeyValidate handler whether the host key is trusted; without a handler the key is
	 * not trusted.
	 */
	public void doKeyValidate(TElSSHKey key, TSBBoolean result)
	{
		if (FOnKeyValidate.method.code != null)
			FOnKeyValidate.invoke(this, key, result);
		else
			TSBBoolean.assign(false).fpcDeepCopy(result);
	}

	/**
	 * Registers a connection whose channel the server confirmed.
	 */
	public void doTunnelOpen(TElSSHTunnelConnection connection)
	{
		if (FChannels.indexOf(connection) < 0)
			FChannels.add_2(connection);
	}

	/**
	 * The tunnels of the list open their channels over this object's session.
	 */
	public void setTunnelList(TElSSHTunnelList value)
	{
		if (FTunnelList != null)
			FTunnelList.FSSHClass = null;
		FTunnelList = value;
		if (value != null)
			value.FSSHClass = this;
	}

	public TElSSHTunnelList getTunnelList()
	{
		return FTunnelList;
	}

	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}

	public void setUseUTF8(boolean value)
	{
		FUseUTF8 = value;
	}

	public void setOnKeyValidate(TSSHKeyValidateEvent value)
	{
		value.fpcDeepCopy(FOnKeyValidate);
	}

	public short tElSSHClass$KexAlgorithm$public$getter$972()
	{
		return (short)FSSH2Params.KexAlgorithm;
	}

	public short tElSSHClass$PublicKeyAlgorithm$public$getter$975()
	{
		return (short)FSSH2Params.ServerHostKeyAlgorithm;
	}

	@Override
	public void addAuthHandler(TElSSHAuthHandler handler)
	{
		if (FAuthHandlers.indexOf(handler) < 0)
			FAuthHandlers.add_2(handler);
	}

	@Override
	public void removeAuthHandler(TElSSHAuthHandler handler)
	{
		FAuthHandlers.remove(handler);
	}

	/**
	 * An index out of range gives null.
	 */
	@Override
	public TElSSHAuthHandler getAuthHandler(int index)
	{
		if ((index < 0) || (FAuthHandlers.getCount() <= index))
			return null;
		return (TElSSHAuthHandler)FAuthHandlers.getItem(index);
	}

	@Override
	public TElSSHClass getControl()
	{
		return this;
	}

	/**
	 * Opens a channel for the tunnel over the established session.
	 */
	public abstract void connectTunnel(TElCustomSSHTunnel tunnel, TObject data, TElCustomSSHTunnelParams params);

	public abstract void closeTunnel(TElSSHTunnelConnection connection, boolean waitForData);

	public abstract void sendTunnelEOF(int remoteChannel);

	public abstract void sendTunnelSignal(int remoteChannel, byte[] signal);

	public abstract void sendTerminalResize(int remoteChannel, int cols, int rows, int width, int height);

	/**
	 * Asks the server to stop listening for the remote port forwarding of the tunnel.
	 */
	public abstract void cancelTunnel(TElRemotePortForwardSSHTunnel tunnel);

	@Override
	public void Destroy()
	{
		setTunnelList(null);
		super.Destroy();
	}
}
