/*
 * Keeps a username as an SFTP home-directory extended attribute. On save, the name is encoded with
 * sshEncodeString using the inherited UTF-8 flag and local-to-remote conversion, then wrapped by
 * writeString into FExtData; on load, readBuffer unwraps the data and sshDecodeString converts it
 * back with the remote-to-local setting. Temporary byte arrays are handed to releaseArray after
 * use.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

public class TElSftpHomeDirectoryExtension extends TSBSftpExtendedAttribute
{
	String FUsername;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSftpHomeDirectoryExtension()
	{
		super();
	}

	@Override
	public void assign(TSBSftpExtendedAttribute RHS)
	{
		super.assign(RHS);
		if (!(RHS instanceof TElSftpHomeDirectoryExtension))
			throw new EElSFTPError("Invalid parameter");
		FUsername = ((TElSftpHomeDirectoryExtension)RHS).FUsername;
	}

	@Override
	public void Destroy()
	{
		// FUsername goes through a one-element array so releaseString can change it by reference;
		// the field then takes whatever value the call left.
		String[] usernameRef = new String[1];
		system.fpc_initialize_array_unicodestring(usernameRef, 0);
		usernameRef[0] = FUsername;
		SBUtils.releaseString(usernameRef);
		FUsername = usernameRef[0];

		super.Destroy();
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean loadFromBuffer;
		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_HOME_DIRECTORY)))
			loadFromBuffer = false;
		else
		{
			// A read or decode failure is rethrown only when defaultExceptionHandler returns true;
			// otherwise the load reports false.
			try
			{
				byte[] ba = SBSSHUtils.readBuffer(FExtData, 0, FExtData != null ? FExtData.length : 0);
				FUsername = SBSSHCommon.sshDecodeString(ba, FUseUTF8, FRemoteEncodingToLocal);
				// The intermediate buffer is released through a one-element reference array once
				// the string has been decoded from it.
				byte[][] baRef = new byte[1][];
				system.fpc_initialize_array_dynarr(baRef, 0);
				baRef[0] = ba;
				SBUtils.releaseArray(baRef);
				loadFromBuffer = true;
			}
			catch(Exception E)
			{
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
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_HOME_DIRECTORY);
		// Uses FRemoteEncodingFromLocal, the counterpart of the FRemoteEncodingToLocal setting
		// used when loading.
		byte[] ba = SBSSHCommon.sshEncodeString(FUsername, FUseUTF8, FRemoteEncodingFromLocal);
		FExtData = SBSSHUtils.writeString(ba, false);
		byte[][] baRef = new byte[1][];
		system.fpc_initialize_array_dynarr(baRef, 0);
		baRef[0] = ba;
		SBUtils.releaseArray(baRef);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	public String getUsername()
	{
		return FUsername;
	}

	public void setUsername(String username)
	{
		FUsername = username;
	}
}
