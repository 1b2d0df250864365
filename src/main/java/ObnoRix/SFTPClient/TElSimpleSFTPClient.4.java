package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElBuiltinExpressionEvaluator;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElDictionary;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElStringTokenizer;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBCaseConversion;
import ObnoRix.Base.TSBFileCopyMode;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TSBSftpFileOperation;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
	
	protected int FErrorCode;
	protected boolean FCopyEmptyDirs;
	/**
	 * Downloads the files in remotePath that match mask into localPath, descending into
	 * subdirectories when recursive is set. A mask is either "expr:" followed by an expression,
	 * "regex:" (always rejected), or wildcards separated by "|".
	 */
	protected final void recursiveDownloadFiles(String remotePath, String mask, String localPath, TSBFileTransferMode transferMode, TSBFileCopyMode fileCopyMode, boolean matchCase, TSBCaseConversion casing, boolean recursive)
	{
		try
		{
			String currentRemotePath = remotePath;
			TSBBoolean caught2 = new TSBBoolean();
			TSBBoolean abort2 = new TSBBoolean();
			TSBBoolean.assign(false).fpcDeepCopy(caught2);
			TSBBoolean.assign(false).fpcDeepCopy(abort2);
			
			byte[] hDirectory = SBUtils.emptyArray();

			TElCustomFileSystemAdapter fileAdapter = currentFSAdapter();
			
			// An empty or null remote path does nothing: no local directory is created and no
			// callback fires.
			if ((remotePath == null ? 0 : remotePath.length()) == 0)
			{
				return;
			}
			
			String exprPattern;
			String regexPattern = "";
			
			TElStringTokenizer masksTokenizer;
			TElStringList maskList;
			TElBuiltinExpressionEvaluator exprEvaluator;
			
			if (SBStrUtils.stringStartsWith(mask, "expr:", true))
			{
				// Start 6 with count length minus 5 takes everything after the five-character
				// "expr:" prefix, so the index is one-based: "expr:X" (length 6) yields "X".
				exprPattern = SBStrUtils.stringSubstring(mask, 6, ((mask == null) ? 0 : mask.length()) - 5);
				
				exprEvaluator = new TElBuiltinExpressionEvaluator();
				exprEvaluator.setExpression(exprPattern);
				maskList = null;
				masksTokenizer = null;
			}
			else if (SBStrUtils.stringStartsWith(mask, "regex:", true))
			{
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			else
			{
				masksTokenizer = new TElStringTokenizer();
				masksTokenizer.setDelimiters("|");
				masksTokenizer.setSourceString(mask);
				maskList = masksTokenizer.getAll();
				exprEvaluator = null;
				exprPattern = "";
			}
			
			TElStringList duplicatesList = null;
			
			// Only ordinal 2 collects paths for deferred deletion; duplicatesList stays null in
			// every other mode and is freed only in this mode.
			if (fileCopyMode.fpcOrdinal() == 2)
			{
				duplicatesList = new TElStringList();
			}
			
			// With FCopyEmptyDirs the local directory is created before listing, so even an empty
			// remote directory gets a local counterpart. Caught means the handler took care of it
			// and the whole subtree is skipped; abort cancels the entire operation.
			if (FCopyEmptyDirs && !fileAdapter.directoryExists(localPath))
			{
				TSBBoolean.assign(false).fpcDeepCopy(caught2);
				TSBBoolean.assign(false).fpcDeepCopy(abort2);
				conditionallyCreateLocalDirectory(localPath, fileAdapter, caught2, abort2);
				if (TSBBoolean.assign(caught2))
				{
					return;
				}
				if (TSBBoolean.assign(abort2))
				{
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
				}
			}
			
			TElStringList filesToCopy = new TElStringList();
			
			int errorCode = 0;
			boolean isAlreadyCopied = false;
			boolean oldErrorOccurred = false;
			String oldErrorString = "";
			try
			{
				// The slash is added only to the path used for opening; remotePath itself is left
				// unchanged, so later joins still test it for a trailing slash.
				if (!SBStrUtils.stringEndsWith(remotePath, "/"))
				{
					String[] pathRef = new String[1];
					system.fpc_initialize_array_unicodestring(pathRef, 0);
					pathRef[0] = "";
					system.fpc_unicodestr_concat(pathRef, remotePath, "/");
					currentRemotePath = pathRef[0];
				}
				hDirectory = openDirectory(currentRemotePath);
				try
				{
					ArrayList dirContents = new ArrayList();
					try
					{
						readDirectory(hDirectory, dirContents);
						
						int lastEntry = dirContents.getCount() - 1;
						for (int i = 0; i <= lastEntry; i++)
						{
							if (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo) dirContents.getItem(i)).getName(), ".") == 0)
							{
								continue;
							}
							if (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo) dirContents.getItem(i)).getName(), "..") == 0)
							{
								continue;
							}
							// Entries whose names contain '/' or the local path separator are
							// skipped, so a listed name can never add extra levels to either the
							// remote or the local path it is joined into.
							if (!isPlainEntryName(((TElSftpFileInfo) dirContents.getItem(i)).getName(), fileAdapter.getPathSeparator()))
							{
								continue;
							}
							// Only non-directories are tested against the mask; directories are
							// never matched and are entered only when recursive is set.
							if (!((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getDirectory())
							{
								boolean isWanted;
								if (!SBStrUtils.stringIsEmpty(exprPattern))
								{
									// Evaluate the expression mask against the file's attributes
									exprEvaluator.getVariables().clear();
									TElDictionary variables = exprEvaluator.getVariables();
									Date currentTime = SBUtils.utcNow();
									variables.add("CurrentTime", (TObject) (Object) currentTime);
									exprEvaluator.getVariables().add("FileName", (TObject) (Object) ((TElSftpFileInfo) dirContents.getItem(i)).getName());
									if (((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().isAttributeIncluded(1))
									{
										exprEvaluator.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) ((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getSize()));
									}
									if (((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().isAttributeIncluded(256))
									{
										exprEvaluator.getVariables().add("FileCTime", (TObject) (Object) ((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getCTime());
									}
									if (((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().isAttributeIncluded(128))
									{
										exprEvaluator.getVariables().add("FileMTime", (TObject) (Object) ((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getMTime());
									}
									
									// The expression must evaluate to a Boolean; any other result
									// type fails this cast.
									isWanted = (Boolean) exprEvaluator.getResultValue();
								}
								else
								{
									// Match the name against each of the wildcard masks
									isWanted = false;
									if (SBStrUtils.stringIsEmpty(regexPattern))
									{
										int lastMask = maskList.getCount() - 1;
										for (int j = 0; j <= lastMask; j++)
										{
											if (SBStrUtils.filenameMatchesMask(((TElSftpFileInfo) dirContents.getItem(i)).getName(), maskList.getString(j), matchCase))
											{
												isWanted = true;
												break;
											}
										}
									}
								}
								if (!isWanted)
								{
									continue;
								}
								
								filesToCopy.add(((TElSftpFileInfo) dirContents.getItem(i)).getName());
							}
							else if (recursive)
							{
								// Convert name case if necessary
								String upname = ((TElSftpFileInfo) dirContents.getItem(i)).getName();
								// Ordinal 1 lowercases and ordinal 2 uppercases the local name
								// only; the remote path keeps its original case.
								if (casing.fpcOrdinal() == 1)
								{
									upname = SBStrUtils.lowerCase(upname);
								}
								else if (casing.fpcOrdinal() == 2)
								{
									upname = SBStrUtils.upperCase(upname);
								}
								// recursively download files
								String remoteSubPath;
								// Adds "/" only when remotePath lacks one: "/data" plus "logs" and
								// "/data/" plus "logs" both give "/data/logs".
								if (((remotePath == null) ? 0 : remotePath.length()) > 0 && !SBStrUtils.stringEndsWith(remotePath, "/"))
								{
									String[] resultRef = new String[1];
									system.fpc_initialize_array_unicodestring(resultRef, 0);
									resultRef[0] = currentRemotePath;
									String[] parts = new String[3];
									system.fpc_initialize_array_unicodestring(parts, 0);
									parts[0] = remotePath;
									parts[1] = "/";
									parts[2] = ((TElSftpFileInfo) dirContents.getItem(i)).getName();
									system.fpc_unicodestr_concat_multi(resultRef, parts);
									remoteSubPath = resultRef[0];
								}
								else
								{
									String[] resultRef = new String[1];
									system.fpc_initialize_array_unicodestring(resultRef, 0);
									resultRef[0] = currentRemotePath;
									system.fpc_unicodestr_concat(resultRef, remotePath, ((TElSftpFileInfo) dirContents.getItem(i)).getName());
									remoteSubPath = resultRef[0];
								}
								String[] localRef = new String[1];
								system.fpc_initialize_array_unicodestring(localRef, 0);
								localRef[0] = "";
								String[] localParts = new String[3];
								system.fpc_initialize_array_unicodestring(localParts, 0);
								localParts[0] = localPath;
								localParts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
								localParts[2] = upname;
								system.fpc_unicodestr_concat_multi(localRef, localParts);
								String localSubPath = localRef[0];
								currentRemotePath = remoteSubPath;
								// Subdirectories are processed depth-first while this directory's
								// handle is still open, so one handle stays open per level and
								// nested files are copied before this directory's own files.
								recursiveDownloadFiles(remoteSubPath, mask, localSubPath, transferMode, fileCopyMode, matchCase, casing, recursive);
							}
						}
					}
					finally
					{
						// Every entry and the list itself are freed even when reading or recursion
						// throws.
						int lastItem = dirContents.getCount() - 1;
						for (int i = 0; i <= lastItem; i++)
						{
							((TElSftpFileInfo) dirContents.getItem(i)).Free();
						}
						Object[] contentsRef = new Object[1];
						contentsRef[0] = dirContents;
						SBUtils.freeAndNil(contentsRef);
					}
				}
				finally
				{
					// The handle is closed before any file of this directory is downloaded;
					// downloads work only from the collected names.
					closeHandle(hDirectory);
				}
				if (!FCopyEmptyDirs)
				{
					// Without FCopyEmptyDirs the local directory is created only when there are files to copy
					if ((filesToCopy.getCount() > 0) && !fileAdapter.directoryExists(localPath))
					{
						TSBBoolean.assign(false).fpcDeepCopy(caught2);
						TSBBoolean.assign(false).fpcDeepCopy(abort2);
						conditionallyCreateLocalDirectory(localPath, fileAdapter, caught2, abort2);
						if (TSBBoolean.assign(caught2))
						{
							return;
						}
						if (TSBBoolean.assign(abort2))
						{
							throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
						}
					}
					
				}
				
				String localSubPath = "";
				int lastFile = filesToCopy.getCount() - 1;
				for (int i = 0; i <= lastFile; i++)
				{
					String localName;
					if (casing.fpcOrdinal() == 1)
					{
						localName = SBStrUtils.lowerCase(filesToCopy.getString(i));
					}
					else if (casing.fpcOrdinal() == 2)
					{
						localName = SBStrUtils.upperCase(filesToCopy.getString(i));
					}
					else
					{
						localName = filesToCopy.getString(i);
					}
					
					TSBBoolean.assign(false).fpcDeepCopy(caught2);
					TSBBoolean.assign(false).fpcDeepCopy(abort2);
					
					String remoteFilePath;
					if (((remotePath == null) ? 0 : remotePath.length()) > 0 && !SBStrUtils.stringEndsWith(remotePath, "/"))
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = currentRemotePath;
						String[] parts = new String[3];
						system.fpc_initialize_array_unicodestring(parts, 0);
						parts[0] = remotePath;
						parts[1] = "/";
						parts[2] = filesToCopy.getString(i);
						system.fpc_unicodestr_concat_multi(resultRef, parts);
						remoteFilePath = resultRef[0];
					}
					else
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = currentRemotePath;
						system.fpc_unicodestr_concat(resultRef, remotePath, filesToCopy.getString(i));
						remoteFilePath = resultRef[0];
					}
					
					// Avoids a doubled separator: with '/' as separator, "/tmp/" plus "a.txt"
					// gives "/tmp/a.txt", and so does "/tmp".
					if (((localPath == null) ? 0 : localPath.length()) > 0 && (fileAdapter.getPathSeparator() == localPath.charAt(((localPath == null) ? 0 : localPath.length()) - 1)))
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = localSubPath;
						system.fpc_unicodestr_concat(resultRef, localPath, localName);
						localSubPath = resultRef[0];
					}
					else
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = localSubPath;
						String[] parts = new String[3];
						system.fpc_initialize_array_unicodestring(parts, 0);
						parts[0] = localPath;
						parts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
						parts[2] = localName;
						system.fpc_unicodestr_concat_multi(resultRef, parts);
						localSubPath = resultRef[0];
					}
					
					currentRemotePath = remoteFilePath;
					// The handler can skip this file (caught) or cancel everything (abort) before
					// the transfer starts.
					doFileOperation(TSBSftpFileOperation.sfoDownloadFile, remoteFilePath, localSubPath, caught2, abort2);
					
					if (TSBBoolean.assign(abort2))
					{
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					}
					if (TSBBoolean.not(caught2))
					{
						try
						{
							internalDownloadFile(currentRemotePath, localSubPath, transferMode, -1L, true);
							// isAlreadyCopied is a per-file failure flag: false after a clean
							// download, true when this file failed.
							isAlreadyCopied = false;
						}
						catch (EElInternalMultipleFileOperationCancellationException e)
						{
							throw e;
						}
						catch (Exception e1)
						{
							// With error handling ordinal 1, or when the default handler claims
							// the exception, it is rethrown at once. Otherwise the error is
							// recorded and the loop continues with the next file.
							if (getOperationErrorHandling().fpcOrdinal() == 1 || SBUtils.defaultExceptionHandler(e1))
							{
								throw e1;
							}
							oldErrorString = e1.getMessage();
							if (e1 instanceof EObnoRixError)
							{
								// A non-ObnoRix exception keeps the previous errorCode, so
								// the code and the message may come from different failures.
								errorCode = ((EObnoRixError) e1).getErrorCode();
							}
							oldErrorOccurred = true;
							isAlreadyCopied = true;
						}
						
						// Abort is cleared so that only the result callback below decides whether
						// to cancel.
						TSBBoolean.assign(false).fpcDeepCopy(abort2);
						
						// A specific FErrorCode value on the client also marks this file as
						// failed, even when no exception escaped the download.
						if (FErrorCode == 120837)
						{
							errorCode = FErrorCode;
							isAlreadyCopied = true;
						}
						
						if (!isAlreadyCopied)
						{
							String[] resultRef = new String[1];
							system.fpc_initialize_array_unicodestring(resultRef, 0);
							resultRef[0] = "";
							String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = localPath;
							parts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
							parts[2] = localName;
							system.fpc_unicodestr_concat_multi(resultRef, parts);
							doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, currentRemotePath, resultRef[0], 0, "", abort2);
						}
						else
						{
							String[] resultRef = new String[1];
							system.fpc_initialize_array_unicodestring(resultRef, 0);
							resultRef[0] = "";
							String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = localPath;
							parts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
							parts[2] = localName;
							system.fpc_unicodestr_concat_multi(resultRef, parts);
							doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, currentRemotePath, resultRef[0], errorCode, oldErrorString, abort2);
						}
						
						if (TSBBoolean.assign(abort2))
						{
							throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
						}
						// Remote files are deleted only after a clean download; ordinal 2 defers
						// deletion until every file is done, ordinal 1 deletes straight away.
						if (!isAlreadyCopied)
						{
							if (fileCopyMode.fpcOrdinal() == 2)
							{
								// currentRemotePath holds the full remote file path, set just
								// before the download.
								duplicatesList.add(currentRemotePath);
							}
							else if (fileCopyMode.fpcOrdinal() == 1)
							{
								boolean[] errorOccurredRef = {oldErrorOccurred};
								boolean[] alreadyCopiedRef = {isAlreadyCopied};
								int[] errorCodeRef = {errorCode};
								String[] errorStringRef = new String[1];
								system.fpc_initialize_array_unicodestring(errorStringRef, 0);
								errorStringRef[0] = oldErrorString;
								postTransferDeleteRemoteFile(currentRemotePath, errorOccurredRef, alreadyCopiedRef, errorCodeRef, errorStringRef, caught2, abort2);
								oldErrorOccurred = errorOccurredRef[0];
								isAlreadyCopied = alreadyCopiedRef[0];
								errorCode = errorCodeRef[0];
								oldErrorString = errorStringRef[0];
								if (TSBBoolean.assign(abort2))
								{
									// Cancelling during deletion returns quietly, unlike the other
									// abort points, which throw.
									return;
								}
							}
						}
					}
				}
				
				// Files collected in this mode are deleted after all transfers are done
				if (fileCopyMode.fpcOrdinal() == 2)
				{
					int lastDuplicate = duplicatesList.getCount() - 1;
					for (int i = 0; i <= lastDuplicate; i++)
					{
						String duplicatePath = duplicatesList.getString(i);
						boolean[] errorOccurredRef = {oldErrorOccurred};
						boolean[] alreadyCopiedRef = {isAlreadyCopied};
						int[] errorCodeRef = {errorCode};
						String[] errorStringRef = new String[1];
						system.fpc_initialize_array_unicodestring(errorStringRef, 0);
						errorStringRef[0] = oldErrorString;
						postTransferDeleteRemoteFile(duplicatePath, errorOccurredRef, alreadyCopiedRef, errorCodeRef, errorStringRef, caught2, abort2);
						oldErrorOccurred = errorOccurredRef[0];
						isAlreadyCopied = alreadyCopiedRef[0];
						errorCode = errorCodeRef[0];
						oldErrorString = errorStringRef[0];
						if (TSBBoolean.assign(abort2))
						{
							return;
						}
					}
				}
			}
			finally
			{
				Object[] evaluatorRef = {exprEvaluator};
				SBUtils.freeAndNil(evaluatorRef);
				Object[] filesRef = {filesToCopy};
				SBUtils.freeAndNil(filesRef);
				Object[] masksRef = {maskList};
				SBUtils.freeAndNil(masksRef);
				Object[] tokenizerRef = {masksTokenizer};
				SBUtils.freeAndNil(tokenizerRef);
				
				String[] exprPatternRef = new String[1];
				system.fpc_initialize_array_unicodestring(exprPatternRef, 0);
				exprPatternRef[0] = exprPattern;
				SBUtils.releaseString(exprPatternRef);
				String[] regexPatternRef = new String[1];
				system.fpc_initialize_array_unicodestring(regexPatternRef, 0);
				regexPatternRef[0] = regexPattern;
				SBUtils.releaseString(regexPatternRef);
				
				if (fileCopyMode.fpcOrdinal() == 2)
				{
					Object[] duplicatesRef = {duplicatesList};
					SBUtils.freeAndNil(duplicatesRef);
				}
			}

			// Any recorded error is raised only once, after all cleanup, carrying the last error's
			// code and message; error handling ordinal 2 suppresses it.
			if (oldErrorOccurred && getOperationErrorHandling().fpcOrdinal() != 2)
			{
				throw new EElSimpleSFTPClientError(errorCode, oldErrorString, errorCode);
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}
	
	/**
	 * Returns false for null, empty, "." or "..", and for any name containing '/' or the given
	 * separator.
	 */
	private static boolean isPlainEntryName(String name, char separator)
	{
		if (name == null || name.length() == 0 || name.equals(".") || name.equals(".."))
		{
			return false;
		}
		return name.indexOf('/') < 0 && name.indexOf(separator) < 0;
	}
}
