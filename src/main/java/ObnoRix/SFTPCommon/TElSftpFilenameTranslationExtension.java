/*
 * Carries a single flag for filename translation control as an SFTP extended attribute.
 * saveToBuffer stores the extension type and the flag encoded by writeBoolean; loadFromBuffer
 * accepts only that type with non-empty data and decodes the flag.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHUtils;

public class TElSftpFilenameTranslationExtension extends TSBSftpExtendedAttribute
{
	boolean FDoTranslate;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSftpFilenameTranslationExtension()
	{
		super();
	}

	@Override
	public void assign(TSBSftpExtendedAttribute RHS)
	{
		super.assign(RHS);
		// Base fields are copied first, so a mismatched source is partly applied before the
		// exception.
		if (!(RHS instanceof TElSftpFilenameTranslationExtension))
			throw new EElSFTPError("Invalid parameter");
		FDoTranslate = ((TElSftpFilenameTranslationExtension)RHS).FDoTranslate;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean loadFromBuffer;

		// False is returned both for a different extension type and for empty or null data;
		// FDoTranslate is left unchanged in either case.
		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL)))
			loadFromBuffer = false;
		else if ((FExtData != null ? FExtData.length : 0) > 0)
		{
			// The flag is read from offset 0, the form writeBoolean produces in saveToBuffer.
			FDoTranslate = SBSSHUtils.readBoolean(FExtData, 0, FExtData != null ? FExtData.length : 0);
			loadFromBuffer = true;
		}
		else
			loadFromBuffer = false;
		return loadFromBuffer;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL);
		FExtData = SBSSHUtils.writeBoolean(FDoTranslate);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	public boolean getDoTranslate()
	{
		return FDoTranslate;
	}

	public void setDoTranslate(boolean doTranslate)
	{
		FDoTranslate = doTranslate;
	}
}
