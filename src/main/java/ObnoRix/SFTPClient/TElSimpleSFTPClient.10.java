package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElPortKnock;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpCheckFileReply;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpSpaceAvailableReply;
import ObnoRix.SFTPCommon.TElSftpStatVFSReply;
import ObnoRix.SFTPCommon.TElSftpVendorIDExtension;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelList;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;

public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
	
	protected TElSftpOperation FCurOp;
	protected boolean FDoUseInternalSocket;
	protected int FErrorCode;
	protected boolean FKnockedToOpen;
	protected int FLastOpTick;
	protected Object FOpParams;
	protected boolean FOpened;
	protected TElPortKnock FPortKnock;
	protected String FSecChannelExitMessage;
	protected String FSecChannelExitSignal;
	protected int FSecChannelExitStatus;
	protected boolean FSocksUseIPv6;
	protected TElSSHClient FClient;
	protected TElSSHTunnelList FTunnelList;
	protected TElSubsystemSSHTunnel FTunnel;
	protected TElCommandSSHTunnel FCmdTunnel;
	protected TElSftpClient FSFTPClient;
	protected TElSocket FSocket;
	protected boolean FUseInternalSocket;
	protected int FProxyResult;
	protected String FWebTunnelResponseBody;
	protected TElSharedResource FSR;
	protected TElStringList FWebTunnelResponseHeaders;
	protected TElStringList FSFTPServerExecutableLocations;
	
	public final void createDirectoryPath(String path)
	{
		// A trailing "/" is dropped first so that sbExtractFileName returns the last directory
		// name rather than an empty string.
		if (SBStrUtils.stringEndsWith(path, "/"))
			path = SBStrUtils.stringSubstring(path, 1, (path == null ? 0 : path.length()) - 1);
		String fileName = SBStrUtils.sbExtractFileName(path);
		// An empty last name, such as for the root or an empty path, ends the recursion without
		// creating anything.
		if ((fileName == null ? 0 : fileName.length()) == 0)
			return;
		boolean exists = true;
		TElSftpFileAttributes attributes = new TElSftpFileAttributes();
		try
		{
			try
			{
				// No attribute fields are asked for; the call only serves as an existence check.
				attributes.setIncludedAttributes(0);
				requestAttributes(path, true, attributes);
			}
			finally
			{
				Object[] objects = {attributes};
				SBUtils.freeAndNil(objects);
			}
		}
		catch (EElSFTPError e)
		{
			EObnoRixError error = e;
			// only these error codes mean the directory has to be created; others are passed on
			if (error.getErrorCode() != 2 && error.getErrorCode() != 10)
				throw error;
			exists = false;
		}
		if (!exists)
		{
			// Parents are created first by recursion, so "/a/b/c" makes "/a", then "/a/b", then
			// "/a/b/c"; each level stops as soon as an existing directory answers.
			createDirectoryPath(SBStrUtils.sbExtractFilePath(path));
			makeDirectory(path, null);
		}
	}
	
	public final void unblock(byte[] handle, long offset, long length)
	{
		// Every request runs while holding FSR for writing, so only one SFTP call is in flight at
		// a time; done() is in finally so an exception still releases it.
		FSR.waitToWrite();
		try
		{
			// The tick count is cut to int and records when the last request was started.
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soUnblock;
			FSFTPClient.unblockSync(handle, offset, length);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void sendVendorID(TElSftpVendorIDExtension vendorID)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.sendVendorIDSync(vendorID);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestFileHash(String fileName, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		// With no algorithm given, the server is offered every name that
		// getFileHashAlgorithmString knows; zero start, length and block size are passed as they
		// are.
		requestFileHash(fileName, 0, 0, (int)0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}
	
	
	/**
	 * Maps a digest constant to the name used in the hash request; any other value is rejected
	 * before anything is sent.
	 */
	protected final String getFileHashAlgorithmString(int algorithm)
	{
		String result;
		switch (algorithm)
		{
			case 28929:
				result = "sha1";
				break;
			case 28930:
				result = "md5";
				break;
			case 28938:
				result = "crc32";
				break;
			case 28932:
				result = "sha256";
				break;
			case 28933:
				result = "sha384";
				break;
			case 28934:
				result = "sha512";
				break;
			case 28935:
				result = "sha224";
				break;
			default:
				{
					throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
				}
		}
		return result;
	}
	
	public final void requestFileHash(String fileName, int algorithm, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		requestFileHash(fileName, 0, 0, (int)0, getFileHashAlgorithmString(algorithm), reply);
	}
	
	public final void requestFileHash(String fileName, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			// The operation kind and the caller's reply object are stored under the lock before
			// the call, so they describe the request that is running.
			FOpParams = reply;
			// This overload sends no algorithm list.
			FSFTPClient.requestFileHashSync(fileName, startPoint, length, blockSize);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestFileHash(String fileName, long startPoint, long length, int blockSize, String algorithms, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(fileName, startPoint, length, blockSize, algorithms);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestFileHashByHandle(byte[] handle, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startPoint, length, blockSize);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestFileHashByHandle(byte[] handle, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		requestFileHashByHandle(handle, 0, 0, (int)0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}
	
	public final void requestFileHashByHandle(byte[] handle, int algorithm, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		requestFileHashByHandle(handle, 0, 0, (int)0, getFileHashAlgorithmString(algorithm), reply);
	}
	
	public final void requestFileHashByHandle(byte[] handle, long startPoint, long length, int blockSize, String algorithms, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startPoint, length, blockSize, algorithms);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void queryAvailableSpace(String path, TElSftpSpaceAvailableReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = reply;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryAvailableSpaceSync(path);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void queryHomeDirectory(String username, TElSftpFileInfo fileName)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = fileName;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryHomeDirectorySync(username);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void queryStatVFS(String path, TElSftpStatVFSReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = reply;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryStatVFSSync(path);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void copyRemoteFile(String srcFileName, String dstFileName, boolean overwriteExisting)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteFileSync(srcFileName, dstFileName, overwriteExisting);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void copyRemoteData(byte[] srcHandle, long srcOffset, byte[] dstHandle, long dstOffset, long length)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteDataSync(srcHandle, srcOffset, dstHandle, dstOffset, length);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestTempFolder(TElSftpFileInfo fileName)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = fileName;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.requestTempFolderSync();
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void makeTempFolder(TElSftpFileInfo dir)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = dir;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.makeTempFolderSync();
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void makeDirectory(String path, TElSftpFileAttributes attributes)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FSFTPClient.makeDirectorySync(path, attributes);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void open()
	{
		// The license is checked before any state is touched, so a refused key leaves the object
		// unchanged.
		SBUtils.checkLicenseKey(9);
		if (!SBUtils.swSPackageIncluded(15))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if (getActive())
			throw new EElSimpleSFTPClientError(96258, "Connection already established");
		// With the internal socket a host address is required; an external transport needs none.
		if (FUseInternalSocket)
			if ((FSocket.getAddress() == null ? 0 : FSocket.getAddress().length()) == 0)
				throw new EElSimpleSFTPClientError(96260, "Address property is not set");
		// A failed earlier open may have left the command tunnel attached to the SFTP client, so
		// the subsystem tunnel is always put back as the first choice.
		this.FCmdTunnel.setTunnelList((TElSSHTunnelList)null); 
		this.FTunnel.setTunnelList(FTunnelList);
		FSFTPClient.setTunnel(this.FTunnel);
		if (FUseInternalSocket)
			FDoUseInternalSocket = (FSocket.getAddress() == null ? 0 : FSocket.getAddress().length()) > 0;
		else
			FDoUseInternalSocket = false;
		if (FDoUseInternalSocket)
		{
			try
			{
				FSocket.setUseSocks(getUseSocks());
				FSocket.setSocksAuthentication(getSocksAuthentication());
				FSocket.setSocksPassword(getSocksPassword());
				FSocket.setSocksUserCode(getSocksUserCode());
				FSocket.setSocksPort(getSocksPort());
				FSocket.setSocksResolveAddress(getSocksResolveAddress());
				FSocket.setSocksServer(getSocksServer());
				FSocket.setSocksPort(getSocksPort());
				FSocket.setSocksVersion(getSocksVersion());
				FSocket.setSocksUseIPv6(FSocksUseIPv6);
				FSocket.setUseWebTunneling(getUseWebTunneling());
				FSocket.setWebTunnelAddress(getWebTunnelAddress());
				FSocket.setWebTunnelPort(getWebTunnelPort());
				FSocket.setWebTunnelAuthentication(getWebTunnelAuthentication());
				FSocket.setWebTunnelUserId(getWebTunnelUserId());
				FSocket.setWebTunnelPassword(getWebTunnelPassword());
				FSocket.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
				FSocket.setOutgoingLocalBinding(getSocketBinding());
				FProxyResult = 0;
				int ret;
				String s;
				try
				{
					if (FPortKnock != null)
					{
						// The port knock is done before connecting, and the flag records that it
						// took place.
						FKnockedToOpen = true;
						FPortKnock.knock(FSocket.getAddress(), false);
					}
					ret = FSocket.connect(getSocketTimeout());
					if (ret != 0)
					{
						s = "Connection error %d";
						throw new EElSimpleSFTPClientError((int)ret, s, ret);
					}
				}
				finally
				{
					// Proxy and web tunnel results are copied even when connect fails, so they
					// stay readable after the exception.
					FProxyResult = FSocket.getProxyResult();
					FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
					FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
				}
				FLastOpTick = (int)(SBUtils.getTickCount());
			}
			catch (EElSocketError E)
			{
				throw E;
			}
		}
		FErrorCode = 0;
		// Exit data from any earlier session is cleared; -1 marks that no exit status has been
		// received.
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		FClient.open();
		// The SSH session is set up first; the SFTP subsystem is only waited for once the session
		// is active.
		while (!(FClient.getActive()) && (FErrorCode == 0))
		{
			// A false result from the message loop means the user stopped the connection.
			if (!doMessageLoop())
				throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
		}
		if (FClient.getActive())
		{
			while (!FOpened && (FErrorCode == 0))
			{
				if (!doMessageLoop())
					throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection failed due to error %d", FErrorCode);
				if (FOpened || (FErrorCode != 0))
					break;
			}
			if (!FOpened)
			{
				// Only with the SSH session still up and this error code is the command-tunnel
				// fallback tried, and only if doTunnelOpenFailed allows it.
				if (FClient.getActive() && FErrorCode == 102)
					if (doTunnelOpenFailed(FTunnel))
						tryOpenSFTPConnectionIndirectly();
			}
			else
			{
				// Opening the SFTP layer takes the same lock as the other requests, so it cannot
				// interleave with them.
				FSR.waitToWrite();
				try
				{
					FSFTPClient.open();
				}
				finally
				{
					FSR.done();
				}
			}
			// Whichever tunnel was used, the open fails unless the SFTP layer ended up active.
			if (!(FSFTPClient.getActive()))
				throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection failed due to error %d", FErrorCode);
		}
		if (!(FClient.getActive()))
			throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection error %d", FErrorCode);
	}
	
	
	protected final void tryOpenSFTPConnectionIndirectly()
	{
		// With no executable locations configured this does nothing, and open() then reports the
		// failure.
		if (FSFTPServerExecutableLocations.getCount() > 0)
		{
			FCmdTunnel.setRequestTerminal(false); 
			FCmdTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FCmdTunnel);
			int iend = FSFTPServerExecutableLocations.getCount() - 1;
			int i = -1;
			// The index starts at -1 and is raised at the top of the loop, so the first command
			// tried is entry 0.
			if (i <= iend)
				do
				{
					i++;
					// The error and open flags are reset for every command so that a failure from
					// the previous location does not end this attempt at once.
					FErrorCode = 0;
					FOpened = false;
					FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
					FCmdTunnel.open(null);
					while (!FOpened && (FErrorCode == 0))
					{
						if (!doMessageLoop())
							throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection failed due to error %d", FErrorCode);
						if (FOpened || (FErrorCode != 0))
							break;
					}
					if (FOpened && FErrorCode == 0)
					{
						FSR.waitToWrite();
						try
						{
							FSFTPClient.open();
						}
						finally
						{
							FSR.done();
						}
					}
				}
				while (!(FSFTPClient.getActive()) && doTunnelOpenFailed(FCmdTunnel) && (iend > i));
		}
	}
	
	public final byte[] openDirectory(String path)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			return FSFTPClient.openDirectorySync(path);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final byte[] openFile(String fileName, int accessMode, TElSftpFileAttributes attrs)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			return FSFTPClient.openFileSync(fileName, accessMode, attrs);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final byte[] openFile(String fileName, int accessMode, int creationMode, TElSftpFileAttributes attrs)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			return FSFTPClient.openFileSync(fileName, accessMode, creationMode, attrs);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final TElSftpStream openStream(String fileName, int fileOpenModes)
	{
		return FSFTPClient.openStream(fileName, fileOpenModes);
	}
	
	public final void readDirectory(byte[] handle, ArrayList list)
	{
		FSR.waitToWrite();
		try
		{
			FCurOp = TElSftpOperation.soReadDirectory;
			FOpParams = list;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			// readDirectorySync is called until it returns false, so all entries are read in one
			// call.
			while (FSFTPClient.readDirectorySync(handle))
			{
			}
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void listDirectory(String path, ArrayList list)
	{
		try
		{
			// A null list is rejected before the directory is opened on the server.
			if (list == null)
				throw new Exception("Listing argument shouldn't be equal to null");
			byte[] handle = openDirectory(path);
			try
			{
				readDirectory(handle, list);
			}
			finally
			{
				// The handle is closed even when reading fails, so a failed listing leaves no open
				// handle on the server.
				closeHandle(handle);
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}
	
}
