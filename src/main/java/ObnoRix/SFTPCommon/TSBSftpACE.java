/*
 * Holds one access-control entry: type, flag and mask integers plus the principal bytes in FWho,
 * all set and read through plain accessors.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TSBSftpACE extends TObject
{
	int FACEType;
	int FACEFlags;
	int FACEMask;
	byte[] FWho;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
    
    /**
     * FWho goes through a one-element reference array so releaseArray can write back the value
     * that FWho holds before the base destructor runs.
     */
    public void Destroy()
	{
		byte[][] WhoRef = new byte[1][];
		WhoRef[0] = FWho;
		SBUtils.releaseArray(WhoRef);
		FWho = WhoRef[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public int getACEType()
	{
		return FACEType;
	}
	public void  setACEType(int Value)
	{
		FACEType = Value;
	}
	
	
	public int getACEFlags()
	{
		return FACEFlags;
	}
	public void  setACEFlags(int Value)
	{
		FACEFlags = Value;
	}
	
	
	public int getACEMask()
	{
		return FACEMask;
	}
	public void  setACEMask(int Value)
	{
		FACEMask = Value;
	}
	
	
	public byte[] getWho()
	{
		return FWho;
	}
	public void  setWho(byte[] Value)
	{
		FWho = Value;
	}
}
