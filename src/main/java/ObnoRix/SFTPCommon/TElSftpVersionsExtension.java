/*
 * Encodes and decodes an SFTP versions extension whose payload is plain text, with no SSH length
 * prefix, listing version digits separated by commas. Each digit n from 1 to 6 sets bit 1 shifted
 * left by n in FVersions, so "3,4" yields 8 | 16 = 24, and saveToBuffer rebuilds "3,4" from 24 in
 * ascending order. FVersionsStr keeps the last text read or written.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;

import org.freepascal.rtl.system;

public class TElSftpVersionsExtension extends TSBSftpExtendedAttribute
{
	short FVersions;
	String FVersionsStr;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public void  assign(TSBSftpExtendedAttribute Source)
	{
		super.assign(Source);
		TElSftpVersionsExtension Src = null;
		if (! (Source instanceof TElSftpVersionsExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		Src = ((TElSftpVersionsExtension) (Source));
		FVersions = Src.FVersions;
		FVersionsStr = Src.FVersionsStr;
	}
	
	/**
	* This method loads extension from buffer
	*/
	public boolean loadFromBuffer()
	{
		boolean result = false;
		String[] Versions = new String[0];
		result = false;
		// A matching type returns true even when no token is a known digit; tokens such as "7" or
		// " 3" are skipped and add no bit.
		if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSIONS)))
		{
			String Stream = SBUtils.stringOfBytes(FExtData);
			FVersionsStr = Stream;
			// The mask is reset before parsing so bits from an earlier load do not survive.
			FVersions = 0;
			Versions = SBStrUtils.stringSplit(Stream, ',');
			{
				int _i = -1;
				// The loop end is the last index; when the split yields no elements the body is
				// skipped.
				int _temp_for_loopend = (Versions == null ? 0 : Versions.length) - 1;
				if (_temp_for_loopend >= 0)
				{
					do
					{ 
						_i++;
						if (system.fpc_unicodestr_compare_equal(Versions[_i], "1") == 0)
						{
							FVersions |= 2;
						}
						else if (system.fpc_unicodestr_compare_equal(Versions[_i], "2") == 0)
						{
							FVersions |= 4;
						}
						else if (system.fpc_unicodestr_compare_equal(Versions[_i], "3") == 0)
						{
							FVersions |= 8;
						}
						else if (system.fpc_unicodestr_compare_equal(Versions[_i], "4") == 0)
						{
							FVersions |= 0x10;
						}
						else if (system.fpc_unicodestr_compare_equal(Versions[_i], "5") == 0)
						{
							FVersions |= 0x20;
						}
						else if (system.fpc_unicodestr_compare_equal(Versions[_i], "6") == 0)
						{
							FVersions |= 0x40;
						}
					}
					while (!(_i >= _temp_for_loopend));
				}
			}
			result = true;
			return result;
		}
		return result;
	}
	
	
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VERSIONS);
		// Digits are appended with a comma in bit order, so bit 1 and bits above 0x40 produce no
		// text, and a mask with none of the six bits gives an empty payload.
		FVersionsStr = "";

		
		if ((FVersions & 2) != 0)
		{
			FVersionsStr = FVersionsStr + "1,";
		}
		if ((FVersions & 4) != 0)
		{
			FVersionsStr = FVersionsStr + "2,";
		}
		if ((FVersions & 8) != 0)
		{
			FVersionsStr = FVersionsStr + "3,";
		}
		if ((FVersions & 0x10) != 0)
		{
			FVersionsStr = FVersionsStr + "4,";
		}
		if ((FVersions & 0x20) != 0)
		{
			FVersionsStr = FVersionsStr + "5,";
		}
		if ((FVersions & 0x40) != 0)
		{
			FVersionsStr = FVersionsStr + "6,";
		}
		
		// drop the trailing comma
		if ((FVersionsStr == null ? 0 : FVersionsStr.length()) > 0)
		{
			FVersionsStr = SBStrUtils.stringSubstring(FVersionsStr, 1, (FVersionsStr == null ? 0 : FVersionsStr.length()) - 1);
		}
		
		FExtData = SBUtils.bytesOfString(FVersionsStr);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public short getVersions()
	{
		return FVersions;
	}
	public void  setVersions(short Value)
	{
		FVersions = Value;
	}
	
	
	public String getVersionsStr()
	{
		return FVersionsStr;
	}
}
