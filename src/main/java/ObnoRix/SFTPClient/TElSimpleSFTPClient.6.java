package ObnoRix.SFTPClient;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBCustomFSAdapter;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElVFSEntryInformationList;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBCaseConversion;
import ObnoRix.Base.TSBFileCopyMode;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.SFTPCommon.TSBSftpFileOperation;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import org.freepascal.rtl.system;

public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer {
    protected int FErrorCode;
    protected boolean FCopyEmptyDirs;

    /**
     * Uploads the entries matched by localMask under localPath to remotePath. Remote directories
     * are created first, then files are uploaded in enumeration order. Copy mode ordinal 1 deletes
     * each source right after its upload, and ordinal 2 deletes all sources at the end.
     */
    public final void uploadFiles(String localPath, String localMask, String remotePath,
            TSBFileTransferMode transferMode, TSBFileCopyMode copyMode, boolean extraOption,
            TSBCaseConversion caseConversion, boolean recursive) {
        try {
            TSBBoolean needIgnore = new TSBBoolean();
            TSBBoolean canceled = new TSBBoolean();
            // Holds the adapter shared with the nested subtree helpers.
            $SBSimpleSftp$$_fpc_nestedvars$269 nestedVars = new $SBSimpleSftp$$_fpc_nestedvars$269();
            nestedVars.$hiddenFSAdapter = null;
            TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
            TSBBoolean.assign(false).fpcDeepCopy(canceled);
            TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
            nestedVars.FSAdapter = currentFSAdapter();
            // On failure this raises before any list is created, so there is nothing to free.
            int enumResult = nestedVars.FSAdapter.enumDirectoryEntries(localPath, localMask, recursive, entries);
            if (enumResult != 0) {
                SBCustomFSAdapter.raiseVFSAdapterError(enumResult, localPath);
            }
            // In move mode the local sources are deleted only after all files have been uploaded
            TElStringList filesToDelete = copyMode.fpcOrdinal() == 2 ? new TElStringList() : null;
            TElStringList localDirs = new TElStringList();
            TElStringList nonEmptyDirs = new TElStringList();
            boolean errorOccurred = false;
            int errorCode = 0;
            String errorMessage = "";
            try {
                // Nothing to upload: only create the target directory when empty directories are copied
                if (entries.getCount() == 0 && FCopyEmptyDirs) {
                    TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    if (!dirExists(remotePath)) {
                        conditionallyCreateRemoteDirectory(remotePath, needIgnore, canceled);
                    }
                    if (TSBBoolean.or(needIgnore, canceled)) {
                        return;
                    }
                }

                // Collect the local directories, each ending with a path separator
                for (int entryIndex = 0; entryIndex < entries.getCount(); entryIndex++) {
                    if (entries.getItem(entryIndex).getFileType().fpcOrdinal() == 2) {
                        String fullName = entries.getItem(entryIndex).getFullName();
                        // The trailing separator makes the prefix test below match only entries
                        // inside this directory. For example, "a" becomes "a\", so "ab\x" no
                        // longer counts as being under "a".
                        if (!SBStrUtils.stringEndsWith(fullName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()))
                                && !SBStrUtils.stringEndsWith(fullName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator2()))) {
                            String[] ss = {fullName};
                            system.fpc_unicodestr_concat(ss, fullName,
                                    system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()));
                            fullName = ss[0];
                        }
                        localDirs.add(fullName);
                    }
                }

                // A directory is non-empty when some entry path starts with it
                if (!getCopyEmptyDirs()) {
                    for (int dirIndex = 0; dirIndex < localDirs.getCount(); dirIndex++) {
                        for (int entryIndex = 0; entryIndex < entries.getCount(); entryIndex++) {
                            String fullName = entries.getItem(entryIndex).getFullName();
                            // The index is 1-based, so 1 means the entry starts with the directory
                            // path. A directory whose only content is an empty subdirectory still
                            // counts as non-empty.
                            if (SBStrUtils.stringIndexOf(fullName, localDirs.getString(dirIndex)) == 1) {
                                nonEmptyDirs.add(localDirs.getString(dirIndex));
                                break;
                            }
                        }
                    }
                }

                TElStringList dirsToCreate;
                if (!FCopyEmptyDirs) {
                    dirsToCreate = nonEmptyDirs;
                } else {
                    dirsToCreate = localDirs;
                }

                String remoteName = "";
                for (int dirIndex = 0; dirIndex < dirsToCreate.getCount(); dirIndex++) {
                    String dirName = dirsToCreate.getString(dirIndex);
                    String convertedName;
                    // Case ordinal 1 lowercases and ordinal 2 uppercases. This applies only to the
                    // remote name, never to the local path.
                    if (caseConversion.fpcOrdinal() != 1) {
                        if (caseConversion.fpcOrdinal() != 2) {
                            convertedName = dirName;
                        } else {
                            convertedName = SBStrUtils.upperCase(dirName);
                        }
                    } else {
                        convertedName = SBStrUtils.lowerCase(dirName);
                    }
                    // Joins with exactly one "/". For example, "/up" and "a\b" give "/up/a\b", and
                    // the replacement below turns that into "/up/a/b". The replacement covers
                    // remotePath too.
                    if (!SBStrUtils.stringEndsWith(remotePath, "/")) {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat_multi(ss, new String[] {remotePath, "/", convertedName});
                        remoteName = ss[0];
                    } else {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat(ss, remotePath, convertedName);
                        remoteName = ss[0];
                    }
                    if (nestedVars.FSAdapter.getPathSeparator() != (char) 47) {
                        remoteName = SBStrUtils.stringReplace(remoteName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), "/");
                    }
                    TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    if (!dirExists(remoteName)) {
                        conditionallyCreateRemoteDirectory(remoteName, needIgnore, canceled);
                    }
                    // A cancel returns without raising errors collected so far; the finally block
                    // still frees the lists.
                    if (TSBBoolean.assign(canceled)) {
                        return;
                    }
                    // Entries under a skipped directory are removed in place, and the index
                    // advances only when nothing was removed. Their files are then never uploaded
                    // and get no result event.
                    if (TSBBoolean.assign(needIgnore)) {
                        // Skipped directory: drop everything beneath it
                        int entryIndex = 0;
                        while (entries.getCount() > entryIndex) {
                            if (!$uploadFiles$1115$elementBelongsToSubtree(nestedVars, entries.getItem(entryIndex),
                                    dirName)) {
                                entryIndex++;
                            } else {
                                entries.remove(entryIndex);
                            }
                        }
                        // Only directories after the current one are pruned, because earlier ones
                        // have already been handled.
                        int nextDirIndex = dirIndex + 1;
                        while (dirsToCreate.getCount() > nextDirIndex) {
                            if (!$uploadFiles$1115$directoryElementBelongsToSubtree(nestedVars,
                                    dirsToCreate.getString(nextDirIndex), dirName)) {
                                nextDirIndex++;
                                continue;
                            }
                            dirsToCreate.removeAt(nextDirIndex);
                        }
                    }
                }

                // Taken after pruning, so skipped subtrees are not visited.
                int lastEntry = entries.getCount() - 1;
                boolean failed = false;
                String localName = "";
                for (int entryIndex = 0; entryIndex <= lastEntry; entryIndex++) {
                    // Directories were already created above.
                    if (entries.getItem(entryIndex).getFileType().fpcOrdinal() == 2) {
                        continue;
                    }
                    String fullName = entries.getItem(entryIndex).getFullName();
                    String convertedName;
                    if (caseConversion.fpcOrdinal() == 1) {
                        convertedName = SBStrUtils.lowerCase(fullName);
                    } else if (caseConversion.fpcOrdinal() != 2) {
                        convertedName = fullName;
                    } else {
                        convertedName = SBStrUtils.upperCase(fullName);
                    }
                    if (!SBStrUtils.stringEndsWith(remotePath, "/")) {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat_multi(ss, new String[] {remotePath, "/", convertedName});
                        remoteName = ss[0];
                    } else {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat(ss, remotePath, convertedName);
                        remoteName = ss[0];
                    }
                    if (nestedVars.FSAdapter.getPathSeparator() != (char) 47) {
                        remoteName = SBStrUtils.stringReplace(remoteName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), "/");
                    }
                    TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    // Joins localPath and the entry name with a single separator. Only the primary
                    // separator is checked at the end of localPath.
                    if ((localPath == null ? 0 : localPath.length()) > 0
                            && nestedVars.FSAdapter.getPathSeparator() == localPath.charAt(localPath.length() - 1)) {
                        String[] ss = {localName};
                        system.fpc_unicodestr_concat(ss, localPath, fullName);
                        localName = ss[0];
                    } else {
                        String[] ss = {localName};
                        system.fpc_unicodestr_concat_multi(ss, new String[] {localPath,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), fullName});
                        localName = ss[0];
                    }

                    // The handler may set needIgnore to skip this file or canceled to stop
                    // everything.
                    doFileOperation(TSBSftpFileOperation.sfoUploadFile, remoteName, localName, needIgnore, canceled);
                    if (TSBBoolean.assign(canceled)) {
                        return;
                    }
                    // The pre-operation handler asked to skip this file, so it gets no upload, no
                    // result event and no delete.
                    if (!TSBBoolean.not(needIgnore)) {
                        continue;
                    }

                    try {
                        internalUploadFile(localName, remoteName, transferMode, -1L, true);
                        failed = false;
                    } catch (EElInternalMultipleFileOperationCancellationException cancellation) {
                        return;
                    } catch (Exception ex) {
                        // Error handling ordinal 1, or a default handler that claims the
                        // exception, rethrows at once. Otherwise only the latest error's code and
                        // message are kept, and the loop goes on.
                        if (getOperationErrorHandling().fpcOrdinal() != 1 && !SBUtils.defaultExceptionHandler(ex)) {
                            errorMessage = ex.getMessage();
                            if (!(ex instanceof EObnoRixError)) {
                                // Exceptions not from the library carry no code, so -1 is used.
                                errorCode = -1;
                            } else {
                                errorCode = ((EObnoRixError) ex).getErrorCode();
                            }
                            failed = true;
                            errorOccurred = true;
                        } else {
                            throw ex;
                        }
                    }

                    // Reset so that only the result handler's own choice can cancel.
                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    // This error code marks the file as failed even when no exception was thrown.
                    if (FErrorCode == 120837) {
                        errorCode = FErrorCode;
                        failed = true;
                    }
                    String[] resultName = {""};
                    system.fpc_unicodestr_concat_multi(resultName, new String[] {localPath,
                            system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), fullName});
                    if (failed) {
                        doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, remoteName, resultName[0], errorCode,
                                errorMessage, canceled);
                    } else {
                        doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, remoteName, resultName[0], 0, "",
                                canceled);
                    }
                    if (TSBBoolean.assign(canceled)) {
                        return;
                    }
                    // Failed files are never deleted locally, in either copy mode.
                    if (failed) {
                        continue;
                    }

                    String[] sourceName = {""};
                    system.fpc_unicodestr_concat_multi(sourceName, new String[] {localPath,
                            system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), fullName});
                    if (copyMode.fpcOrdinal() == 2) {
                        // filesToDelete is non-null here because it was created for this same
                        // mode.
                        filesToDelete.add(sourceName[0]);
                    } else if (copyMode.fpcOrdinal() == 1) {
                        // These one-element arrays let the helper update the caller's error state;
                        // the values are copied back right after the call.
                        boolean[] errorOccurredRef = {errorOccurred};
                        boolean[] failedRef = {failed};
                        int[] errorCodeRef = {errorCode};
                        String[] errorMessageRef = {errorMessage};
                        postTransferDeleteLocalFile(nestedVars.FSAdapter, sourceName[0], errorOccurredRef, failedRef,
                                errorCodeRef, errorMessageRef, needIgnore, canceled);
                        errorOccurred = errorOccurredRef[0];
                        failed = failedRef[0];
                        errorCode = errorCodeRef[0];
                        errorMessage = errorMessageRef[0];
                        if (TSBBoolean.assign(canceled)) {
                            return;
                        }
                    }
                }

                // Deferred deletes run only after every upload has finished. A cancel before this
                // point leaves all sources in place.
                if (copyMode.fpcOrdinal() == 2) {
                    int lastFile = filesToDelete.getCount() - 1;
                    for (int fileIndex = 0; fileIndex <= lastFile; fileIndex++) {
                        boolean[] errorOccurredRef = {errorOccurred};
                        boolean[] failedRef = {failed};
                        int[] errorCodeRef = {errorCode};
                        String[] errorMessageRef = {errorMessage};
                        postTransferDeleteLocalFile(nestedVars.FSAdapter, filesToDelete.getString(fileIndex),
                                errorOccurredRef, failedRef, errorCodeRef, errorMessageRef, needIgnore, canceled);
                        errorOccurred = errorOccurredRef[0];
                        failed = failedRef[0];
                        errorCode = errorCodeRef[0];
                        errorMessage = errorMessageRef[0];
                        if (TSBBoolean.assign(canceled)) {
                            return;
                        }
                    }
                }
            } finally {
                // Runs on every exit, including early returns and exceptions.
                SBUtils.freeAndNil(new Object[] {entries});
                SBUtils.freeAndNil(new Object[] {localDirs});
                SBUtils.freeAndNil(new Object[] {nonEmptyDirs});
                if (copyMode.fpcOrdinal() == 2) {
                    SBUtils.freeAndNil(new Object[] {filesToDelete});
                }
            }
            // Error handling ordinal 2 suppresses the summary exception. Otherwise the last
            // recorded error is raised once all files have been processed.
            if (errorOccurred && getOperationErrorHandling().fpcOrdinal() != 2) {
                throw new EElSimpleSFTPClientError(errorCode, errorMessage, errorCode);
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }
}
