package ObnoRix.SFTPClient;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpRemovalManager;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpRealpathControl;

/**
 * Client for SFTP requests. Each operation sends its request at once. When not connected it sends
 * nothing, reports error 6 through doError and returns false. In asynchronous mode it returns true
 * as soon as the request is sent. In synchronous mode it waits for the reply and returns true only
 * if FLastSyncError is 0. The ...Sync variants need synchronous mode and turn a false result into
 * EElSFTPError.
 */
public class TElSftpClient extends TSBBaseObject
{
    /**
     * FLastSyncError, FLastSyncComment and FLastSyncText carry the outcome of the last synchronous
     * request to the caller.
     */
    protected String FLastSyncComment;
    /**
     * 0 means success; the Sync wrappers set it to 0 before each call.
     */
    protected int FLastSyncError;
    protected String FLastSyncText;
    protected int FSFTPVersion;
    /**
     * A synchronous wait ends when this equals FSyncRequest; both are soNone between requests.
     */
    protected TElSftpOperation FSyncRequestComplete;
    protected TElSftpRemovalManager FRemovalManager;
    protected TSBOperationErrorHandling FOperationErrorHandling;
    /**
     * The operation the current synchronous wait expects. It is soNone when no wait is active.
     */
    protected TElSftpOperation FSyncRequest;

    public final boolean removeFile(String objectName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(objectName);
            sendRemoveFile(b2, new int[] { 0 });
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRemoveFile;
                // Pumps the message loop until FSyncRequestComplete equals the expected operation;
                // sleep(0) only yields between polls. If invoke() returns false the wait stops
                // early, and the result below still comes from FLastSyncError, so it is true
                // unless an error was already recorded.
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                // Both markers go back to soNone after every wait, so the next synchronous call
                // starts with no completion recorded.
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void removeFileSync(String filename)
    {
        // Refused in asynchronous mode, where the call returns before any reply exists to check.
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        // Cleared first so the return value and any exception reflect only this call's reply.
        FLastSyncError = 0;
        if (!removeFile(filename))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean removeFiles(TElStringList filenames)
    {
        boolean result = false;
        if (getActive())
        {
            // Only one multi-file removal may run at a time; a non-null FRemovalManager means one
            // is in progress. This method does not clear it after the wait.
            if (FRemovalManager != null)
                throw new EElSFTPError("Removal is already in progress");
            FRemovalManager = prepareRemoval(filenames);
            // Unlike the single-request methods, the expected operation is set before run() starts
            // rather than after the request is sent.
            if (getSynchronousMode())
                FSyncRequest = TElSftpOperation.soRemoveFile;
            FRemovalManager.run();
            result = true;
            if (getSynchronousMode())
            {
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void removeFilesSync(TElStringList filenames)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        // A failed removal is not raised when FOperationErrorHandling has ordinal 2. The failure
        // is then left only in FLastSyncError and FLastSyncComment.
        if (!removeFiles(filenames) && FOperationErrorHandling.fpcOrdinal() != 2)
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean renameFile(String oldName, String newName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(oldName);
            byte[] b3 = encodeString(newName);
            sendRenameFile(b2, b3);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRenameFile;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void renameFileSync(String oldName, String newName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!renameFile(oldName, newName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean makeDirectory(String objectName, TElSftpFileAttributes attributes)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b3 = encodeString(objectName);
            sendMkDir(b3, attributes);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soMakeDirectory;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void makeDirectorySync(String objectName, TElSftpFileAttributes attributes)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!makeDirectory(objectName, attributes))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean removeDirectory(String objectName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(objectName);
            sendRmDir(b2);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRemoveDirectory;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void removeDirectorySync(String objectName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!removeDirectory(objectName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean closeHandle(byte[] handle)
    {
        boolean result = false;
        if (getActive())
        {
            // The handle leaves the local text-handle list before the close is sent, so it is gone
            // from the list even if the server rejects the close.
            if (isTextHandle(handle))
                removeTextHandleFromList(handle);
            sendClose(handle);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soCloseHandle;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void closeHandleSync(byte[] handle)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!closeHandle(handle))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean requestAttributes(String objectName, boolean followLink)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b4 = encodeString(objectName);
            // LSTAT reports on a symbolic link itself, while STAT follows it to its target.
            if (!followLink)
                sendLStat(b4);
            else
                sendStat(b4);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void requestAttributesSync(String objectName, boolean followLink)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAttributes(objectName, followLink))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean requestAttributes(byte[] handle)
    {
        boolean result = false;
        if (getActive())
        {
            sendFStat(handle);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void requestAttributesSync(byte[] handle)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAttributes(handle))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean setAttributes(String objectName, TElSftpFileAttributes attributes)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b3 = encodeString(objectName);
            sendSetStat(b3, attributes);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soSetAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void setAttributesSync(String objectName, TElSftpFileAttributes attributes)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!setAttributes(objectName, attributes))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes)
    {
        boolean result = false;
        if (getActive())
        {
            sendFSetStat(handle, attributes);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soSetAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void setAttributesByHandleSync(byte[] handle, TElSftpFileAttributes attributes)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!setAttributesByHandle(handle, attributes))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean readSymLink(String objectName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(objectName);
            sendReadlink(b2);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soReadSymLink;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void readSymLinkSync(String objectName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!readSymLink(objectName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean createSymLink(String fromName, String toName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2;
            byte[] b3;
            b2 = encodeString(fromName);
            // Version 5 falls on both sides: symlinks still go through sendSymlink there, while
            // createHardLink already sends a link request. The third argument of sendLink is true
            // for symlinks and false for hard links.
            b3 = encodeString(toName);
            // protocol version compared as unsigned: up to 5 uses SYMLINK, later ones LINK
            if (Integer.compareUnsigned(FSFTPVersion, 5) <= 0)
                sendSymlink(b2, b3);
            else
                sendLink(b2, b3, true);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soCreateSymLink;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void createSymLinkSync(String fromName, String toName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!createSymLink(fromName, toName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * The version checks in this class compare unsigned, so a negative FSFTPVersion such as -1
     * counts as 4294967295 and passes every "at least 5" or "at least 6" test.
     */
    public final boolean createHardLink(String fromName, String toName)
    {
        boolean result = false;
        if (getActive())
        {
            // hard links need protocol version 5 or later (unsigned comparison)
            if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
            {
                // Reached only from version 5 up. For older servers nothing is sent and false is
                // returned without doError, so createHardLinkSync throws with the 0 it just stored
                // in FLastSyncError.
                byte[] b2 = encodeString(fromName);
                byte[] b3 = encodeString(toName);
                sendLink(b2, b3, false);
                result = true;
                if (getSynchronousMode())
                {
                    FSyncRequest = TElSftpOperation.soCreateHardLink;
                    while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                    {
                        if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                            break;
                        SBThreading.sleep(0);
                    }
                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    result = FLastSyncError == 0;
                }
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void createHardLinkSync(String fromName, String toName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!createHardLink(fromName, toName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    public final boolean requestAbsolutePath(String path)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(path);
            // Uses rcNoCheck and no compose list; requestAbsolutePathEx lets the caller choose
            // both.
            sendRealPath(b2, TSBSftpRealpathControl.rcNoCheck, null);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
	public final String requestAbsolutePathSync(String path)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAbsolutePath(path))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        // FLastSyncText is not cleared before the request, so it holds whatever text was last
        // stored there.
        return FLastSyncText;
	}

	public final boolean requestAbsolutePathEx(String path, TSBSftpRealpathControl rcOption, TElStringList composePath)
	{
		boolean result = false;
		if (getActive())
		{
			sendRealPath(encodeString(path), rcOption, composePath);
			result = true;
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
				for (;;)
				{
					// Same wait as the other methods, with the markers reset on each of the two
					// exits.
					if (FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())
					{
						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						result = (FLastSyncError == 0);
						break;

					}
					if (! (((TSBSftpMessageLoopEvent)getMessageLoop()).invoke()))
					{
						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						result = (FLastSyncError == 0);
						break;
					}
					SBThreading.sleep(0);
				}
			}
		}
		else
		{
            doError(6, "SFTP component not connected");
		}
		return result;
	}

	public final String requestAbsolutePathExSync(String path,TSBSftpRealpathControl rcOption, TElStringList composePath)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAbsolutePathEx(path,rcOption,composePath))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        return FLastSyncText;
	}

	/**
	 * Requests a byte-range lock on an open handle. Below version 6 nothing is sent and false is
	 * returned without doError, so blockSync then throws with error code 0.
	 */
	public final boolean block(byte[] fileHandle, long blockFrom, long blockSize, int lockMask)
	{
		boolean result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return result;
		}
		// locking needs protocol version 6 or later (unsigned comparison)
		if (Integer.compareUnsigned(FSFTPVersion, 6) < 0)
		{
			return result;
		}
		sendBlock(fileHandle, blockFrom, blockSize, lockMask);
		result = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soBlock;
			for (;;)
			{
				if (FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0);
					break;
				}
				if (!(((TSBSftpMessageLoopEvent)getMessageLoop()).invoke()))
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0); 
					break;
				}
				SBThreading.sleep(0);
			}
		}
		return result;
	}

	public final void blockSync(byte[] fileHandle, long blockFrom, long blockSize, int lockMask)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!block(fileHandle,blockFrom,blockSize,lockMask))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	/**
	 * Releases a range taken by block. It has the same version 6 rule and the same silent false
	 * below it.
	 */
	public final boolean unblock(byte[] fileHandle, long blockFrom, long blockSize)
	{
		boolean result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return result;
		}
		// locking needs protocol version 6 or later (unsigned comparison)
		if (Integer.compareUnsigned(FSFTPVersion, 6) < 0)
		{
			return result;
		}
		sendUnblock(fileHandle, blockFrom, blockSize);
		result = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soUnblock;
			for (;;)
			{
				if (FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0);
					break;
				}
				if (!(((TSBSftpMessageLoopEvent)getMessageLoop()).invoke()))
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0);
					break;
				}
				SBThreading.sleep(0);
			}
		}
		return result;
	}

	public final void unblockSync(byte[] fileHandle, long blockFrom, long blockSize)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!unblock(fileHandle,blockFrom,blockSize))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final boolean requestFileHash(String fileName, long startOffset, long length, int startValue)
		throws InterruptedException
	{
		// Passes an empty final argument to the five-parameter overload.
		return requestFileHash(fileName,startOffset,length,startValue,"");
	}

	public final void requestFileHashSync(String fileName, long startOffset, long length, int algorithm)
		throws InterruptedException
	{
		// Passes an empty final argument to the five-parameter Sync overload.
		requestFileHashSync(fileName,startOffset,length,algorithm,"");
	}
	
}
