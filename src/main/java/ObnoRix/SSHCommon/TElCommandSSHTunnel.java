package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;

import java.io.UnsupportedEncodingException;

import org.freepascal.rtl.TObject;

/**
 * Base class for executable command channels.
 */
public class TElCommandSSHTunnel extends TElCustomSSHTunnel
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	TElStringList FCommands = new TElStringList();
	TElStringList FEnvironment = new TElStringList();
	TElTerminalInfo FTerminalInfo;
	int FActiveCommand = 0;
	boolean FRequestTerminal = true;

	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array because Java cannot pass a field by reference. The
		// field is then read back from the slot. Both lists are freed before super.Destroy runs.
		setTerminalInfo(null);
		Object[] FEnvironmentTempObj = new Object[]{FEnvironment};
		SBUtils.freeAndNil(FEnvironmentTempObj);
		FEnvironment = (TElStringList)FEnvironmentTempObj[0];
		Object[] FCommandsTempObj = new Object[]{FCommands};
		SBUtils.freeAndNil(FCommandsTempObj);
		FCommands = (TElStringList)FCommandsTempObj[0];
		super.Destroy();
	}

	public final void setActiveCommand(int v)
	{
		// An index outside 0..count-1 is ignored without error.
		if (v >= 0 && FCommands.getCount() > v)
			FActiveCommand = v;
	}

	/**
	 * Always reads entry 0, regardless of FActiveCommand.
	 */
	public final String getCommand()
	{
		String Result;
		if (FCommands.getCount() <= 0)
			Result = "";
		else
			Result = FCommands.getString(0);
		return Result;
	}

	public final byte[] getCommandB() throws UnsupportedEncodingException
	{
		byte[] Result;
		Result = SBUtils.getBytesASCIIStr(getCommand());
		return Result;
	}

	public final void setCommandB(byte[] Str) throws UnsupportedEncodingException
	{
		setCommand(SBUtils.getStringASCII(Str, 0, (Str != null) ? Str.length : 0));
	}

	public final void setCommand(String Str)
	{
		// Replaces the first entry, or adds one when the list is empty. Other entries are kept.
		if (FCommands.getCount() != 0)
			FCommands.setString(0, Str);
		else
			FCommands.add(Str);
	}

	/**
	 * Specifies the terminal properties to be sent to the server and client-side terminal parameters to be modified on change.
	 */
	public final TElTerminalInfo getTerminalInfo()
	{
		TElTerminalInfo Result;
		Result = FTerminalInfo;
		return Result;
	}

	public final void setTerminalInfo(TElTerminalInfo value)
	{
		// The old terminal info is unhooked first, so its later changes no longer trigger resizes
		// on this tunnel.
		if (FTerminalInfo != value && FTerminalInfo != null)
		{
			FTerminalInfo.removeChangeNotification(new TSBTerminalChangeNotificationEvent(this,
				"terminalChange", new Class[] {TObject.class}));
		}
		FTerminalInfo = value;
		if (value != null)
		{
			value.addChangeNotification(new TSBTerminalChangeNotificationEvent(this,
				"terminalChange", new Class[] {TObject.class}));
		}
	}

	/**
	 * Sends the new terminal size to every connection of this tunnel.
	 */
	protected final void terminalChange(TObject sender)
	{
		int tcount;
		int i;
		if (FTunnelList == null || FTunnelList.getSSHClass() == null || FTerminalInfo == null)
			return;
		// tcount is the last connection index. With no connections, nothing is sent.
		tcount = getConnectionCount() - 1;
		if (tcount < 0)
			return;
		i = -1;
		do
		{
			i++;
			// Each connection sends the resize through its own parent, addressed to its own remote
			// channel.
			getConnectionsIntPrp(i).FParent.sendTerminalResize(getConnectionsIntPrp(i).FRemoteChannel, FTerminalInfo.getCols(), FTerminalInfo.getRows(), FTerminalInfo.getWidth(), FTerminalInfo.getHeight());
		}
		while (!(tcount == i));
	}

	public int getActiveCommand()
	{
		return FActiveCommand;
	}

	/**
	 * Contains list of commands to be executed on the remote computer.
	 */
	public TElStringList getCommands()
	{
		return FCommands;
	}

	/**
	 * This property contains list of environment variables set for the channel.
	 */
	public TElStringList getEnvironment()
	{
		return FEnvironment;
	}

	/**
	 * This property specifies whether a special pseudoterminal device should be allocated for current channel.
	 */
	public boolean getRequestTerminal()
	{
		return FRequestTerminal;
	}

	public void setRequestTerminal(boolean value)
	{
		FRequestTerminal = value;
	}

}
