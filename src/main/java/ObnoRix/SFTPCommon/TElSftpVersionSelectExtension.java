/*
 * Encodes and decodes an SFTP version-select extension whose payload is one SSH string holding a
 * version digit from 1 to 6. FVersion keeps that choice as a single bit, 1 shifted left by the
 * digit, so "3" maps to 8, while FVersionStr keeps the text. loadFromBuffer fills both from
 * FExtType and FExtData, saveToBuffer writes them back, and getVersionInt and setVersionInt
 * convert between the digit and the bit.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

public class TElSftpVersionSelectExtension extends TSBSftpExtendedAttribute
{
	short FVersion;
	String FVersionStr;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * super.assign copies the base fields before the type check, so a source of another subclass
	 * has already replaced them when the exception is raised.
	 */
	public void  assign(TSBSftpExtendedAttribute Source)
	{
		super.assign(Source);
		TElSftpVersionSelectExtension Src = null;
		if (! (Source instanceof TElSftpVersionSelectExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		Src = ((TElSftpVersionSelectExtension) (Source));
		FVersion = Src.FVersion;
		FVersionStr = Src.FVersionStr;
	}
	
	/**
	* This method loads extension from buffer
	*/
	public boolean loadFromBuffer()
	{
		boolean result = false;
		result = false;
		if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSION_SELECT)))
		{
			FVersionStr = SBSSHUtils.readString(FExtData, 0, FExtData == null ? 0 : FExtData.length);
			// An unknown string returns false with FVersionStr already replaced and FVersion left
			// at its old value.
			if (system.fpc_unicodestr_compare_equal(FVersionStr, "1") == 0)
			{
				FVersion = 2;
			}
			else
			{
				if (system.fpc_unicodestr_compare_equal(FVersionStr, "2") == 0)
				{
					FVersion = 4;
				}
				else if (system.fpc_unicodestr_compare_equal(FVersionStr, "3") == 0)
				{
					FVersion = 8;
				}
				else if (system.fpc_unicodestr_compare_equal(FVersionStr, "4") == 0)
				{
					FVersion = 16;
				}
				else if (system.fpc_unicodestr_compare_equal(FVersionStr, "5") == 0)
				{
					FVersion = 32;
				}
				else if (system.fpc_unicodestr_compare_equal(FVersionStr, "6") == 0)
				{
					FVersion = 64;
				}
				else
				{
					return result;
				}
			}
			
			result = true;
			return result;
		}
		return result;
	}
	
	
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VERSION_SELECT);

		// unknown version values leave FVersionStr unchanged
		switch (FVersion)
		{
			case 2:
				{
					FVersionStr = "1";
					break;
				}
			
			case 4:
				{
					FVersionStr = "2";
					break;
				}
			
			case 8:
				{
					FVersionStr = "3";
					break;
				}
			
			case 16:
				{
					FVersionStr = "4";
					break;
				}
			
			case 32:
				{
					FVersionStr = "5";
					break;
				}
			
			case 64:
				{
					FVersionStr = "6";
					break;
				}
		}
		
		// The digit is wrapped as a length-prefixed SSH string, matching the readString in
		// loadFromBuffer.
		byte[] TempData  = SBUtils.bytesOfString(FVersionStr);
		FExtData = SBSSHUtils.writeString(TempData, false);
		byte[][] TempDataRef = new byte[1][];
		TempDataRef[0] = TempData;
		SBUtils.releaseArray(TempDataRef);
		TempData = TempDataRef[0];
	}
	
	
	/**
	 * Inverse of the bit encoding: 16 gives 4, and any value that is not one of the six bits gives
	 * 0.
	 */
	public final int getVersionInt()
	{
		int result = 0;

		
		switch (FVersion)
		{
			case 2:
				{
					result = 1;
					break;
				}
			
			case 4:
				{
					result = 2;
					break;
				}
			
			case 8:
				{
					result = 3;
					break;
				}
			
			case 16:
				{
					result = 4;
					break;
				}
			
			case 32:
				{
					result = 5;
					break;
				}
			
			case 64:
				{
					result = 6;
					break;
				}

			default:
				result = 0;
		}
		return result;
	}
	
	
	/**
	 * Value 0 stores bit 1, which saveToBuffer leaves without a digit and getVersionInt reads back
	 * as 0; values outside 0 to 6 leave FVersion unchanged.
	 */
	public final void  setVersionInt(int value)
	{

		switch (value)
		{
			case 0:
				FVersion = 1;
				break;
			case 1:
				FVersion = 2;
				break;
			case 2:
				FVersion = 4;
				break;
			case 3:
				FVersion = 8;
				break;
			case 4:
				FVersion = 16;
				break;
			case 5:
				FVersion = 32;
				break;
			case 6:
				FVersion = 64;
				break;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public short getVersion()
	{
		return FVersion;
	}
	public void  setVersion(short Value)
	{
		FVersion = Value;
	}
	
	
	public String getVersionStr()
	{
		return FVersionStr;
	}
	public void  setVersionStr(String value)
	{
		FVersionStr = value;
	}
}
