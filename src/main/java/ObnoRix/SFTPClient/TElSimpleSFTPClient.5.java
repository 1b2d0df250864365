package ObnoRix.SFTPClient;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBCustomFSAdapter;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElVFSEntryInformation;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBCaseConversion;
import ObnoRix.Base.TSBFileCopyMode;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.SFTPCommon.TSBSftpFileOperation;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import org.freepascal.rtl.system;

public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer {

    public static final boolean $uploadFiles$1115$elementBelongsToSubtree($SBSimpleSftp$$_fpc_nestedvars$269 nestedVars,
            TElVFSEntryInformation entry, String path) {
        String fullName = entry.getFullName();
        // Entries of file type 2 get a trailing path separator before the prefix check
        if (entry.getFileType().fpcOrdinal() == 2
                && !SBStrUtils.stringEndsWith(entry.getFullName(),
                        system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()))
                && !SBStrUtils.stringEndsWith(entry.getFullName(),
                        system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator2()))) {
            // The one-element array carries the concatenation result back out.
            String[] concatenated = new String[1];
            system.fpc_initialize_array_unicodestring(concatenated, 0);
            concatenated[0] = fullName;
            system.fpc_unicodestr_concat(concatenated, fullName,
                    system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()));
            fullName = concatenated[0];
        }
        // Only a match reported at index 1 counts, so path must begin fullName; a match further in
        // is rejected.
        return SBStrUtils.stringIndexOf(fullName, path) == 1;
    }

    public static final boolean $uploadFiles$1115$directoryElementBelongsToSubtree($SBSimpleSftp$$_fpc_nestedvars$269 nestedVars,
            String element, String subtree) {
        boolean directoryElementBelongsToSubtree;
        directoryElementBelongsToSubtree = SBStrUtils.stringIndexOf(element, subtree) == 1;
        return directoryElementBelongsToSubtree;
    }

    public final void uploadFiles(String localPath, String remotePath, String mask, TSBFileTransferMode transferMode,
            boolean recursive, TSBCaseConversion conversion, boolean preserveAttributes) {
        this.uploadFiles(localPath, remotePath, mask, transferMode, TSBFileCopyMode.fcmCopy, recursive, conversion,
                preserveAttributes);
    }

    public final void uploadFiles(String localPath, String remotePath, String mask, TSBFileTransferMode transferMode,
            boolean recursive, TSBCaseConversion conversion, boolean preserveAttributes, boolean deleteOnCompletion) {
        this.uploadFiles(localPath, remotePath, mask, transferMode, !deleteOnCompletion
                ? TSBFileCopyMode.fcmCopy
                : TSBFileCopyMode.fcmCopyAndDeleteOnCompletion, recursive, conversion, preserveAttributes);
    }

    protected final void postTransferDeleteLocalFile(
            TElCustomFileSystemAdapter adapter,
            String file,
            boolean[] errorReported,
            boolean[] failed,
            int[] errorCode,
            String[] errorMsg,
            TSBBoolean skipped,
            TSBBoolean aborted) {
        // The handler may skip or abort here; the local file is deleted only when it did neither.
        this.doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", file, skipped, aborted);
        if (!TSBBoolean.assign(aborted) && TSBBoolean.not(skipped)) {
            // Reset so a failure left from an earlier file does not carry into this result.
            failed[0] = false;
            try {
                int deleteResult = adapter.fileDelete(file);
                // A nonzero adapter code is raised as an exception so it goes through the same
                // catch path as thrown errors.
                if (deleteResult != 0) {
                    SBCustomFSAdapter.raiseVFSAdapterError(deleteResult, file);
                }
            } catch (Exception e) {
                // Rethrown when error handling ordinal is 1 or the default handler claims the
                // exception; otherwise it is recorded.
                if ((this.getOperationErrorHandling().fpcOrdinal() == 1) ||
                        (SBUtils.defaultExceptionHandler(e) == true))

                {
                    throw e;
                }
                failed[0] = true;
                errorReported[0] = true;
                errorMsg[0] = e.getMessage();
                // Exceptions outside EObnoRixError carry no code, so -1 is reported.
                if (!(e instanceof EObnoRixError))
                    errorCode[0] = -1;
                else
                    errorCode[0] = ((EObnoRixError) e).getErrorCode();
            }

            // Cleared before the result callback so that aborted reflects only the callback's
            // answer.
            TSBBoolean.assign(false).fpcDeepCopy(aborted);
            if (!failed[0])
                this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", file, 0, "", aborted);
            else
                this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", file, errorCode[0], errorMsg[0],
                        aborted);
        }
    }

}
