/*
 * Keeps a newline byte sequence as an SFTP extended attribute. Loading accepts two extension type
 * names, and saving always writes the standard one with the bytes stored as is.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHUtils;

public class TElSftpNewlineExtension extends TSBSftpExtendedAttribute
{
	byte[] FNewline;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSftpNewlineExtension()
	{
		super();
	}

	@Override
	public void assign(TSBSftpExtendedAttribute RHS)
	{
		super.assign(RHS);
		if (!(RHS instanceof TElSftpNewlineExtension))
			throw new EElSFTPError("Invalid parameter");
		// The array reference is shared with the source, not copied.
		FNewline = ((TElSftpNewlineExtension)RHS).FNewline;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean loadFromBuffer;
		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_NEWLINE)))
		{
			// Any type other than the two accepted names clears FNewline to an empty array and
			// returns false.
			if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE)))
			{
				FNewline = SBUtils.emptyArray();
				loadFromBuffer = false;
			}
			else
			{
				// Data starting with a zero byte is read as a size-prefixed buffer, anything else is taken as is
				if ((FExtData != null ? FExtData.length : 0) > 0 && FExtData[0] == 0)
				{
					// Only the VanDyke type gets this check; the standard type in the outer else
					// keeps the data unchanged.
					FNewline = SBSSHUtils.readBuffer(FExtData, 0, FExtData != null ? FExtData.length : 0);
				}
				else
					FNewline = FExtData;

				loadFromBuffer = true;
			}
		}
		else
		{
			// The data bytes become the newline directly, so a round trip through saveToBuffer
			// returns the same array.
			FNewline = FExtData;
			loadFromBuffer = true;
		}
		return loadFromBuffer;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE);
		FExtData = FNewline;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	public byte[] getNewline()
	{
		return FNewline;
	}

	public void setNewline(byte[] newline)
	{
		FNewline = newline;
	}
}
