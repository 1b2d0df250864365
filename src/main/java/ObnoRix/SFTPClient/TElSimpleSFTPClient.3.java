package ObnoRix.SFTPClient;

import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBCaseConversion;
import ObnoRix.Base.TSBFileCopyMode;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.SFTPCommon.TSBSftpFileOperation;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;

/**
 * Simple SFTP client. Each file step raises a before-event (doFileOperation) that can skip it or
 * take it over, and an after-event (doFileOperationResult) with the outcome.
 */
public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
	protected final void postTransferDeleteRemoteFile(java.lang.String localFileName,
		boolean[] errorRaised, boolean[] anyFileTransfered, int[] lastError, java.lang.String[] lastErrorMsg, TSBBoolean skip,
            TSBBoolean handled) {
		java.lang.String localName = "";

		doFileOperation(TSBSftpFileOperation.sfoDeleteFile, localFileName, localName, skip, handled);
		// If the handler marks the deletion handled or skipped, the file is left as is and no
		// result event is raised.
		if (TSBBoolean.assign(handled) || !TSBBoolean.not(skip))
			return;

		// anyFileTransfered serves here as a failure flag: false means the removal succeeded, and
		// result code 0 is reported.
		anyFileTransfered[0] = false;
		try {
			removeFile(localFileName);
		} catch (java.lang.Exception e) {
			// ordinal 1 of the error handling mode stops the whole operation
			if (getOperationErrorHandling().fpcOrdinal() == 1 || SBUtils.defaultExceptionHandler(e))
				throw e;

			anyFileTransfered[0] = true;
			errorRaised[0] = true;
			lastErrorMsg[0] = e.getMessage();
			if (e instanceof EObnoRixError)
				lastError[0] = ((EObnoRixError) e).getErrorCode();
		}

		// Cleared so the result handler starts from false, not from the value left by the
		// before-event.
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		if (!anyFileTransfered[0])
			doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, localFileName, localName, 0, "", handled);
		else
			doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, localFileName, localName, lastError[0], lastErrorMsg[0], handled);
		TSBBoolean.assign(handled);
	}

	protected final void conditionallyCreateLocalDirectory(java.lang.String targetDirectory,
		TElCustomFileSystemAdapter adapter, TSBBoolean skip, TSBBoolean handled) {
		
		boolean anyFileTransfered = false;

		// Both flags are reset first, so a value left over from an earlier item cannot skip this
		// directory.
		TSBBoolean.assign(false).fpcDeepCopy(skip);
		TSBBoolean.assign(false).fpcDeepCopy(handled);

		doFileOperation(TSBSftpFileOperation.sfoMakeDir, "", targetDirectory, skip, handled);
		if (TSBBoolean.or(handled, skip))
			return;
		// Stays -1 when the failure is not an EObnoRixError.
		int lastError = -1;
		java.lang.String lastErrorMsg = "";
		try {
			adapter.directoryMake(targetDirectory);
			anyFileTransfered = true;
		} catch (java.lang.Exception e) {
			// ordinal 1 of the error handling mode stops the whole operation
			if (getOperationErrorHandling().fpcOrdinal() == 1 || SBUtils.defaultExceptionHandler(e)) {
				
				throw e;
				}
			lastErrorMsg = e.getMessage();
			if (e instanceof EObnoRixError)
				lastError = ((EObnoRixError) e).getErrorCode();
		}

		if (!anyFileTransfered)
			doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", targetDirectory, lastError, lastErrorMsg, handled);
		else
			doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", targetDirectory, 0, "", handled);
	}

	public final void downloadFiles(java.lang.String sourceMask, java.lang.String destinationMask,
		java.lang.String destinationRoot, TSBFileTransferMode fileTransferMode, boolean resume,
		TSBCaseConversion targetCaseConversion, boolean handleSubdirectories) {
		// This overload always uses fcmCopy.
		downloadFiles(sourceMask, destinationMask, destinationRoot, fileTransferMode, TSBFileCopyMode.fcmCopy, resume,
			targetCaseConversion, handleSubdirectories);
	}

	public final void downloadFiles(java.lang.String sourceMask, java.lang.String destinationMask,
		java.lang.String destinationRoot, TSBFileTransferMode fileTransferMode, boolean resume,
		TSBCaseConversion targetCaseConversion, boolean handleSubdirectories, boolean move) {
		TSBFileCopyMode mode = TSBFileCopyMode.fcmCopy;

		// move selects fcmCopyAndDeleteOnCompletion; otherwise a plain fcmCopy is used.
		downloadFiles(sourceMask, destinationMask, destinationRoot, fileTransferMode,
			move ? TSBFileCopyMode.fcmCopyAndDeleteOnCompletion : TSBFileCopyMode.fcmCopy, resume, targetCaseConversion,
			handleSubdirectories);
	}

	public final void downloadFiles(java.lang.String sourceDirectory, java.lang.String targetDirectory,
		java.lang.String targetDiskDirectory, TSBFileTransferMode fileTransferMode, TSBFileCopyMode copyMode,
		boolean resume, TSBCaseConversion targetCaseConversion, boolean handleSubdirectories) {
		// A cancellation ends the download without an exception; every other failure reaches the
		// caller.
		try {
			recursiveDownloadFiles(sourceDirectory, targetDirectory, targetDiskDirectory, fileTransferMode, copyMode,
				resume, targetCaseConversion, handleSubdirectories);
		} catch (EElInternalMultipleFileOperationCancellationException e) {
			// a cancelled multi-file operation ends the download silently
		} catch (java.lang.Exception e) {
			throw e;
		}
	}
}
