/*
 * Keeps a path as an SFTP space-available extended attribute. Saving encodes the path with the
 * UTF-8 flag and local-to-remote conversion and wraps it with writeString into FExtData. Loading
 * checks the extension type, unwraps with readBuffer and decodes with the remote-to-local setting.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

public class TElSftpSpaceAvailableExtension extends TSBSftpExtendedAttribute
{
	String FPath;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSftpSpaceAvailableExtension()
	{
		super();
	}

	@Override
	public void assign(TSBSftpExtendedAttribute RHS)
	{
		super.assign(RHS);
		// Base fields are copied before the type check, so a mismatched source is partly applied
		// when EElSFTPError is thrown.
		if (!(RHS instanceof TElSftpSpaceAvailableExtension))
			throw new EElSFTPError("Invalid parameter");
		FPath = ((TElSftpSpaceAvailableExtension)RHS).FPath;
	}

	@Override
	public void Destroy()
	{
		// FPath goes through a one-element array so releaseString can change it by reference
		// before the base destructor runs.
		String[] pathRef = new String[1];
		system.fpc_initialize_array_unicodestring(pathRef, 0);
		pathRef[0] = FPath;
		SBUtils.releaseString(pathRef);
		FPath = pathRef[0];

		super.Destroy();
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean loadFromBuffer;
		int l;

		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)))
			loadFromBuffer = false;
		else
		{
			// A null data array is treated as length 0.
			l = FExtData != null ? FExtData.length : 0;
			try
			{
				byte[] ba = SBSSHUtils.readBuffer(FExtData, 0, l);
				FPath = SBSSHCommon.sshDecodeString(ba, FUseUTF8, FRemoteEncodingToLocal);
				byte[][] baRef = new byte[1][];
				system.fpc_initialize_array_dynarr(baRef, 0);
				baRef[0] = ba;
				SBUtils.releaseArray(baRef);
				loadFromBuffer = true;
			}
			catch(Exception E)
			{
				// The exception is rethrown only when defaultExceptionHandler returns true;
				// otherwise the load reports false.
				if (SBUtils.defaultExceptionHandler(E))
				{
					throw E;
				}
				loadFromBuffer = false;
			}
		}

		return loadFromBuffer;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE);
		// Encodes with the from-local setting and the UTF-8 flag and then wraps the bytes;
		// loadFromBuffer undoes both steps in reverse order.
		FExtData = SBSSHUtils.writeString(SBSSHCommon.sshEncodeString(FPath, FUseUTF8, FRemoteEncodingFromLocal), false);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	public String getPath()
	{
		return FPath;
	}

	public void setPath(String path)
	{
		FPath = path;
	}
}
