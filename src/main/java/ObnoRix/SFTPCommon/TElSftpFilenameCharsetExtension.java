/*
 * Keeps a charset name as an SFTP extended attribute. saveToBuffer writes the charset extension
 * type and the name's bytes into the inherited FExtType and FExtData, and loadFromBuffer reads the
 * name back only when the stored type matches.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;

public class TElSftpFilenameCharsetExtension extends TSBSftpExtendedAttribute
{
	String FCharset;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSftpFilenameCharsetExtension()
	{
		super();
	}

	@Override
	public void assign(TSBSftpExtendedAttribute RHS)
	{
		super.assign(RHS);
		// The base assign runs before the type check, so a source of the wrong class still has its
		// base fields copied before EElSFTPError is thrown.
		if (!(RHS instanceof TElSftpFilenameCharsetExtension))
			throw new EElSFTPError("Invalid parameter");
		FCharset = ((TElSftpFilenameCharsetExtension)RHS).FCharset;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean loadFromBuffer;
		// On a type mismatch FCharset keeps its previous value and false is returned.
		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_FILENAME_CHARSET)))
			loadFromBuffer = false;
		else
		{
			// The whole data array is converted with no length prefix, the same form saveToBuffer
			// writes.
			FCharset = SBUtils.stringOfBytes(FExtData);
			loadFromBuffer = true;
		}
		return loadFromBuffer;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_FILENAME_CHARSET);
		FExtData = SBUtils.bytesOfString(FCharset);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	public String getCharset()
	{
		return FCharset;
	}

	public void setCharset(String charset)
	{
		FCharset = charset;
	}
}
