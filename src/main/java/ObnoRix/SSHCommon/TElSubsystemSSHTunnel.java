/*
 * Subsystem tunnel that stores the subsystem name as bytes and keeps an environment string list;
 * the String accessors convert with SBUtils.stringOfBytes and bytesOfString, while the B accessors
 * expose the byte array directly.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;

public class TElSubsystemSSHTunnel extends TElCustomSSHTunnel 
{
    TElStringList FEnvironment;
    byte[] FSubsystem;

    static {
        fpc_init_typed_consts_helper();
    }
    
    
    public TElSubsystemSSHTunnel() 
    {
        super();

        FEnvironment = new TElStringList();
        FSubsystem = new byte[0];
    }
    
    
    public final String getSubsystem() 
    {
        return SBUtils.stringOfBytes(FSubsystem);
    }

    
    public final void setSubsystem(String value) 
    {
        FSubsystem = SBUtils.bytesOfString(value);
    }

    
    public TElStringList getEnvironment() 
    {
        return FEnvironment;
    }
    
    /**
     * Returns the stored array itself, and setSubsystemB keeps the caller's array as is, so
     * changes through either reference are shared.
     */
    public byte[] getSubsystemB() 
    {
        return FSubsystem;
    }
    
    
    public void setSubsystemB(byte[] value) 
    {
        FSubsystem = value;
    }


    public void Destroy() 
    {
        Object[] environment = {FEnvironment};
        SBUtils.freeAndNil(environment);
        FEnvironment = (TElStringList)environment[0];
        super.Destroy();
    }


    public static void fpc_init_typed_consts_helper() 
    {
    }

}
