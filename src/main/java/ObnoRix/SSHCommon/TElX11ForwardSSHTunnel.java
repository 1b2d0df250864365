/*
 * Tunnel settings for X11 forwarding: cookie, authentication protocol, screen number, environment
 * list, a terminal-request flag, a session target and terminal size info. Setting terminal info
 * registers this object's terminalChange handler with it, and terminalChange sends the current
 * columns, rows, width and height to the remote channel of each connection. The target accepts
 * only session-requesting tunnels or null.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;

import org.freepascal.rtl.TObject;

public class TElX11ForwardSSHTunnel extends TElCustomSSHTunnel
{
	byte[] FCookie;
	byte[] FAuthenticationProtocol;
	int FScreenNumber;
	TElStringList FEnvironment;
	boolean FRequestTerminal;
	TElCustomSSHTunnel FTarget;
	TElTerminalInfo FTerminalInfo;
	
	
	public byte[] getCookie() { return FCookie; } 
	public byte[] getAuthenticationProtocol() { return FAuthenticationProtocol; } 
	public int getScreenNumber() { return FScreenNumber; } 
	/**
	 * <p> List containing environment variables.</p>
	*/
	public TElStringList getEnvironment() { return FEnvironment; } 
	public boolean getRequestTerminal() { return FRequestTerminal; } 
	/**
	 * <p> Session-requesting tunnel object (TElShellSSHTunnel, TElSubsystemSSHTunnel or TElCommandSSHTunnel) used as target.</p>
	 * <p> Null when no target is set.</p>
	*/
	public TElCustomSSHTunnel getTarget() { return FTarget; } 
	
	public final TElTerminalInfo getTerminalInfo()
	{
		return FTerminalInfo;
	}
	
	/**
	 * Detaches the handler from the previous terminal info only when a different, non-null object
	 * was set, then attaches it to the new one unless that is null.
	 */
	public final void setTerminalInfo(TElTerminalInfo value)
	{
		if (FTerminalInfo != value &&
		FTerminalInfo != null)
			FTerminalInfo.removeChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[] {TObject.class}));
		FTerminalInfo = value;
		if (FTerminalInfo != null)
			FTerminalInfo.addChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[] {TObject.class}));
	}
	
	public void setAuthenticationProtocol(byte[] value) { FAuthenticationProtocol = value; } 
	public void setCookie(byte[] value) { FCookie = value; } 
	public void setRequestTerminal(boolean value) { FRequestTerminal = value; } 
	public void setScreenNumber(int value) { FScreenNumber = value; } 
	public final void setTarget(TElCustomSSHTunnel value)
	{
		// Null clears the target; any other tunnel class throws EElSSHError and leaves the current
		// target unchanged.
		if (value == null || ((value instanceof TElShellSSHTunnel)) || ((value instanceof TElSubsystemSSHTunnel)) || ((value instanceof TElCommandSSHTunnel)))
			FTarget = value;
		else
		{
			throw new EElSSHError("Session-requesting tunnel objects are only allowed");
		}
	}
	
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can replace the reference; whatever it leaves
		// in the slot is written back to FEnvironment before the base destructor runs.
		Object[] o;
		o = new Object[1];
		o[0] = FEnvironment;
		SBUtils.freeAndNil(o);
		FEnvironment = (TElStringList)(o[0]);
		super.Destroy();
	}
	
	public TElX11ForwardSSHTunnel()
	{
		super();
		FEnvironment = new TElStringList();
		FRequestTerminal = true;
		FTarget = null;
	}
	
	protected final void terminalChange(TObject sender)
	{
		// Does nothing unless a tunnel list, its SSH class and terminal info are all set; with
		// zero connections stop is -1 and the loop body never runs.
		if (FTunnelList != null && FTunnelList.getSSHClass() != null && FTerminalInfo != null)
		{
			for (int i = 0, stop = getConnectionCount() - 1; i <= stop; i++)
			{
				getConnectionsIntPrp(i).FParent.sendTerminalResize(getConnectionsIntPrp(i).FRemoteChannel,FTerminalInfo.getCols(),FTerminalInfo.getRows(),FTerminalInfo.getWidth(),FTerminalInfo.getHeight());
			}
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
