/*
 * Holds the tunnels that belong to one SSH class in an ArrayList, rejecting duplicates and
 * pointing each added tunnel back at this list through FTunnelList. Tunnels can be looked up by
 * position or by kind, and Destroy detaches every tunnel before freeing the list.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBBaseObject;

import org.freepascal.rtl.system;

public class TElSSHTunnelList extends TSBBaseObject 
{
    protected TElSSHClass FSSHClass;
    protected ArrayList FList = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    
    protected final int add(TElCustomSSHTunnel tunnel) 
    {
        int result;
        // Returns the new index, or -1 when the tunnel is already present; a null entry is added
        // without any back-link.
        if (FList.indexOf(tunnel) < 0) 
        {
            if (tunnel != null)
				tunnel.FTunnelList = this;
            result = FList.add_2(tunnel);
        }
        else
            result = -1;
        return result;
    }
    

    public final TElCustomSSHTunnel findTunnel(String tunnelType, String channelInfo) 
    {
        String lType;
        String lInfo;

        // Both inputs are lowercased. "shell" and "command" return the first tunnel of that class
        // and ignore channelInfo, while "subsystem" also compares the stored subsystem name with
        // the lowercased info. Example: ("Subsystem", "SFTP") matches a subsystem tunnel whose
        // getSubsystem() returns "sftp" but not one returning "SFTP"; any other type yields null.
        lType = SBStrUtils.lowerCase(tunnelType);
        lInfo = SBStrUtils.lowerCase(channelInfo);

        int count = FList.getCount();
        for (int i = 0; i < count; i++) {
            if ((system.fpc_unicodestr_compare_equal(lType, "shell") == 0 && (FList.getItem(i) instanceof TElShellSSHTunnel)) ||
                (system.fpc_unicodestr_compare_equal(lType, "command") == 0 && (FList.getItem(i) instanceof TElCommandSSHTunnel)) ||
                (system.fpc_unicodestr_compare_equal(lType, "subsystem") == 0 && (FList.getItem(i) instanceof TElSubsystemSSHTunnel) &&
                system.fpc_unicodestr_compare_equal(((TElSubsystemSSHTunnel)FList.getItem(i)).getSubsystem(), lInfo) == 0) )
                return (TElCustomSSHTunnel)FList.getItem(i);
        }
        return null;
    }

    
    protected final void remove(int index) 
    {
        FList.removeAt(index);
    }
    
   
    protected final void remove(TElCustomSSHTunnel value) 
    {
        FList.remove(value);
    }
    
    
    public final TElCustomSSHTunnel getTunnel(int index) 
    {
        // An index at or past the count returns null instead of failing.
        if (FList.getCount() > index)
            return (TElCustomSSHTunnel)FList.getItem(index);
        else
            return null;
    }
    
    
    public void Destroy() 
    {
        int count = FList.getCount();
        // From the end, since setTunnelList(null) removes the tunnel from FList.
        for (int i = count - 1; i >= 0; i--)
			((TElCustomSSHTunnel)FList.getItem(i)).setTunnelList(null);
        // The list itself is freed only after the base-class teardown.
        super.Destroy();
        Object[] list = {FList};
        SBUtils.freeAndNil(list);
        FList = (ArrayList)list[0];
    }
    
        
    public final int getCount() 
    {
        return FList.getCount();
    }
    

    public TElSSHClass getSSHClass() 
    {
        return FSSHClass;
    }


    public static void fpc_init_typed_consts_helper() 
    {
    }

}
