/*
 * Shell tunnel that keeps terminal info, an environment string list and a flag for requesting a
 * terminal. While terminal info is attached, the tunnel listens for its change notifications. Each
 * change pushes the current columns, rows, width and height to every connection of the tunnel,
 * through that connection's parent with sendTerminalResize.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;

import org.freepascal.rtl.TObject;

public class TElShellSSHTunnel extends TElCustomSSHTunnel 
{
    TElTerminalInfo FTerminalInfo;
    TElStringList FEnvironment;
    boolean FRequestTerminal;

    static {
        fpc_init_typed_consts_helper();
    }
    

    // Sends the new terminal size over every open connection of this tunnel
    protected final void terminalChange(TObject sender) 
    {
        // Does nothing unless the tunnel is in a list that has an SSH class and terminal info is
        // set; each resize goes to the connection's own remote channel.
        if ((FTunnelList != null) && (FTunnelList.getSSHClass() != null) && 
        	(FTerminalInfo != null))
            for (int i = 0; i < getConnectionCount(); i++)
        		getConnectionsIntPrp(i).getParent().sendTerminalResize(getConnectionsIntPrp(i).getRemoteChannel(), FTerminalInfo.getCols(), 
                	FTerminalInfo.getRows(), FTerminalInfo.getWidth(), FTerminalInfo.getHeight());
    }
    
    
    public TElShellSSHTunnel() 
    {
        super();
        // Starts with no terminal info, an empty environment and terminal requests turned on.
        FTerminalInfo = null;
        FEnvironment = new TElStringList();
        FRequestTerminal = true;
    }

    
    public void Destroy() 
    {
        Object[] environment = {FEnvironment};
        SBUtils.freeAndNil(environment);
        FEnvironment = (TElStringList)environment[0];
        super.Destroy();
    }
    

    public final TElTerminalInfo getTerminalInfo() 
    {
        return FTerminalInfo;
    }
    
    
    public final void setTerminalInfo(TElTerminalInfo value) 
    {
        // The old info is unsubscribed only when it differs from the new value; a null value just
        // clears the field without subscribing.
        if ((FTerminalInfo != value) && (FTerminalInfo != null))
			FTerminalInfo.removeChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[]{TObject.class}));
        FTerminalInfo = value;
        if (FTerminalInfo != null)
			FTerminalInfo.addChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[]{TObject.class}));
    }
    
    
    public TElStringList getEnvironment() 
    {
        return FEnvironment;
    }
    
    public boolean getRequestTerminal() 
    {
        return FRequestTerminal;
    }
    
    
    public void setRequestTerminal(boolean value) 
    {
        FRequestTerminal = value;
    }


    public static void fpc_init_typed_consts_helper() 
    {
    }
}
