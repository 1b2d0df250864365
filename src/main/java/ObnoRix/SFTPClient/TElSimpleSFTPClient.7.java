package ObnoRix.SFTPClient;
import ObnoRix.Base.EElOperationCancelledError;
import ObnoRix.Base.SBCustomFSAdapter;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElVFSEntryInformation;
import ObnoRix.Base.TElVFSFileTimes;
import ObnoRix.Base.TElVFSOutputFileStream;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBFileShareMode;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;

import java.util.Date;
import org.freepascal.rtl.system;

/**
 * Simple wrapper over FSFTPClient. FDownloadStream, FCurrDownloadOffset, FTotalDownloadSize and
 * FDownloading hold the state of a running downloadStream call, and FErrorCode holds the result of
 * the last file transfer.
 */
public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer {
   protected TElSftpClient FSFTPClient;
   protected TElSftpOperation FCurOp;
   protected TElStream FDownloadStream;
   protected long FCurrDownloadOffset;
   protected long FTotalDownloadSize;
   protected boolean FDownloading;
   protected int FErrorCode;
   protected boolean FASCIIMode;
   protected TElSocket FSocket;
   protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
   protected TElSharedResource FSR;
   protected boolean FDeleteFailedDownloads;
   protected boolean FAdjustFileTimes;
   protected boolean FPreserveExistingFileTimes;
   
   public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode overwriteMode, long resumeOffset)
   {
    internalDownloadFile(remoteFileName, localFileName, overwriteMode, resumeOffset, false);
   }
   
   /**
    * FErrorCode is reset to 0 and left at 120837 when a mode ordinal skips the transfer. When the
    * user skips creating the local directory, a parentCall run throws the internal cancellation
    * exception so the multi-element operation stops, and a direct call just returns.
    */
   protected final void internalDownloadFile(String remoteFileName, String localFileName, TSBFileTransferMode overwriteMode, long resumeOffset, boolean parentCall)
   {
   String dstName = "";
   TSBBoolean overwrite = new TSBBoolean();
   long offset = -1;
   TSBBoolean cancelled = new TSBBoolean();
   String dir = "";
   TSBBoolean skippedByUser = new TSBBoolean();
   TElCustomFileSystemAdapter fsAdapter = null;
   fsAdapter = currentFSAdapter();
   FErrorCode = 0;
   if (overwriteMode.fpcOrdinal() == 1 && fsAdapter.fileExists(localFileName)) {
    FErrorCode = 120837;
    return;
   }
   // Equal sizes alone decide the skip: a remote file of 1000 bytes against a local file of 1000
   // bytes is skipped, and against 999 bytes it is downloaded. A local entry that is not of type
   // ordinal 1 throws 120836.
   if (overwriteMode.fpcOrdinal() == 4 && fsAdapter.fileExists(localFileName) && fileExists(remoteFileName)) {
    TElVFSEntryInformation destInfo = new TElVFSEntryInformation();
    try {
     fsAdapter.getEntryInformation(localFileName, destInfo);
     if (destInfo.getFileType().fpcOrdinal() == 1) {
      long remoteSize = getFileSize(remoteFileName);
      long destSize = destInfo.getSize();
      if (remoteSize == destSize) {
       FErrorCode = 120837;
       return;
      }
     }
     else {
      throw new EElSimpleSFTPClientError(120836, "Destination entry %s exists and is not a file - can not override", localFileName);
     }
    }
    finally
    {
     SBUtils.freeAndNil(new Object[] { destInfo });
    }
   }
   dir = fsAdapter.getDirectoryName(fsAdapter.getFullPath(localFileName));
   if (!(fsAdapter.directoryExists(dir))) {
    // Both flags are out-parameters read right after the call, so they are cleared first. A cancel
    // returns without an error in both the direct and the parent case.
    TSBBoolean.assign(false).fpcDeepCopy(cancelled);
    TSBBoolean.assign(false).fpcDeepCopy(skippedByUser);
    conditionallyCreateLocalDirectory(dir, fsAdapter, cancelled, skippedByUser);
    if (TSBBoolean.assign(cancelled)) return;
    if (TSBBoolean.assign(skippedByUser)) {
     if (parentCall) throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)"); else
      return;
    }
   }
   dstName = localFileName;
   if (overwriteMode.fpcOrdinal() == 5 && fsAdapter.fileExists(localFileName)) {
    overwrite = TSBBoolean.assign(false);
    // Without a handler, an existing file under mode 5 ends the call with no transfer and no
    // error.
    if (FOnFileNameChangeNeeded.method.code != null) {
     // Asks the handler again until the name is free locally or it sets overwrite. A null or empty
     // name ends the download with no error.
     do {
      String[] newName = new String[] { dstName };
      FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
      dstName = newName[0];
       if ((dstName == null ? 0 : dstName.length()) == 0) break;
     } while (!TSBBoolean.or(!fsAdapter.fileExists(dstName), overwrite));
     if ((dstName == null ? 0 : dstName.length()) == 0)  return;
    }
    else return;
   }
   if (overwriteMode.fpcOrdinal() == 6 && fsAdapter.fileExists(localFileName)) {
    overwrite = TSBBoolean.assign(false);
    if (FOnFileNameChangeNeeded.method.code != null) {
     do {
      String[] newName = new String[] { dstName };
      FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
      dstName = newName[0];
       if ((dstName == null ? 0 : dstName.length()) == 0) break;
     } while (!TSBBoolean.or(!fsAdapter.fileExists(dstName), overwrite));
     if ((dstName == null ? 0 : dstName.length()) == 0)  return;
     // the existing local file is moved aside, the download goes to the original name
     if (system.fpc_unicodestr_compare_equal(localFileName, dstName) != 0) {
      // The target is deleted only when the handler allowed overwrite, so the move does not
      // collide with an existing file.
      if (TSBBoolean.and(overwrite, fsAdapter.fileExists(dstName)))
       fsAdapter.fileDelete(dstName);
      fsAdapter.fileMove(localFileName, dstName);
     }
     dstName = localFileName;
    }
    else return;
   }
   TElVFSOutputFileStream dest = new TElVFSOutputFileStream();
   TElVFSFileTimes ft = new TElVFSFileTimes();
   // keep the times of an existing local file to restore them after the download
   boolean repDate = fsAdapter.fileExists(dstName) && FPreserveExistingFileTimes && fsAdapter.fileGetTimes(dstName, ft) == 0;
   boolean newFile = false;
   int ec = 0;
   // Modes 2 and 3 keep an existing file and open it with value 10. Every other case, or a missing
   // file, opens with value 4 and counts as a new file for the failure cleanup.
   if ((overwriteMode.fpcOrdinal() != 2 && overwriteMode.fpcOrdinal() != 3) || !fsAdapter.fileExists(dstName)) {
    ec = fsAdapter.getFileStream(dstName, 4, TSBFileShareMode.ssmDenyWrite, dest);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, dstName);
    newFile = true;
   }
   else if (overwriteMode.fpcOrdinal() == 2) {
    ec = fsAdapter.getFileStream(dstName, 10, TSBFileShareMode.ssmDenyWrite, dest);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, dstName);
   }
   else if (overwriteMode.fpcOrdinal() == 3) {
    ec = fsAdapter.getFileStream(dstName, 10, TSBFileShareMode.ssmDenyWrite, dest);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, dstName);
    // A resumeOffset of -1 skips the check. The stream is freed here because the try/finally below
    // has not been entered yet.
    if (resumeOffset != -1 && fsAdapter.fileGetSize(dest.Stream) < resumeOffset) {
     SBUtils.freeAndNil(new Object[] { dest.Stream });
     throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)(resumeOffset));
    }
   }
   else return;
   try {
    try {
     downloadStream(remoteFileName, dest.Stream, overwriteMode, resumeOffset);
    }
    finally
    {
     // The position is taken before the stream is freed because the catch reads it. Only a new
     // file with nothing written is deleted, so a partial file stays on disk.
     offset = dest.Stream.getPosition();
     SBUtils.freeAndNil(new Object[] { dest.Stream });
    }
   }
   catch (Exception e) {
    if ((newFile&&FDeleteFailedDownloads)&&offset == 0)
     fsAdapter.fileDelete(dstName);
    throw e;
   }
   // Preserved local times take priority. Remote times are copied only when there were none to
   // preserve and FAdjustFileTimes is set.
   if (!(repDate)) {
    if (FAdjustFileTimes) {
     TElSftpFileAttributes attrs = new TElSftpFileAttributes();
     try {
      attrs.setIncludedAttributes(448);
      requestAttributes(remoteFileName, true, attrs);
      // A zero modification or access time counts as unreadable. A zero creation time falls back
      // to the modification time.
      if (attrs.getMTimeCardinal() == 0 || attrs.getATimeCardinal() == 0)
       throw new EElSimpleSFTPClientError("Failed to read file attributes");
      if (attrs.getCTimeCardinal() == 0)
       attrs.setCTimeCardinal(attrs.getMTimeCardinal());
      if (fsAdapter.fileSetTimes(dstName, attrs.getCTime(), attrs.getMTime(), attrs.getATime()) != 0)
       throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { attrs });
     }
    }
   }
   else {
    if (fsAdapter.fileSetTimes(dstName, ft.CreationTime, ft.ModificationTime, ft.LastAccessTime) != 0)
     throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
   }
   }
   
   public final void uploadFile(String localFileName, String remoteFileName, TSBFileTransferMode overwriteMode, long resumeOffset)
   {
    internalUploadFile(localFileName, remoteFileName, overwriteMode, resumeOffset, false);
   }
   
   /**
    * This mirrors internalDownloadFile with the roles swapped. A local entry that is not a file
    * throws 120835, and parentCall is passed on to internalUploadStream.
    */
   protected final void internalUploadFile(String localFileName, String remoteFileName, TSBFileTransferMode overwriteMode, long resumeOffset, boolean parentCall)
   {
    String dstName = remoteFileName;
    TSBBoolean overwrite = new TSBBoolean();
    TElCustomFileSystemAdapter fsAdapter = currentFSAdapter();
    TElVFSOutputFileStream source = new TElVFSOutputFileStream();
    TElVFSFileTimes ft = new TElVFSFileTimes();
    FErrorCode = 0;
    if (overwriteMode.fpcOrdinal() == 4 && fileExists(remoteFileName) && fsAdapter.fileExists(localFileName)) {
     TElVFSEntryInformation destInfo = new TElVFSEntryInformation();
     try {
      fsAdapter.getEntryInformation(localFileName, destInfo);
      if (destInfo.getFileType().fpcOrdinal() == 1) {
       long remoteSize = getFileSize(remoteFileName);
       long destSize = destInfo.getSize();
       if (remoteSize == destSize) {
        FErrorCode = 120837;
        return;
       }
      }
      else {
       throw new EElSimpleSFTPClientError(120835, "Source entry %s exists and is not a file - can not read", localFileName);
      }
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { destInfo });
     }
    }
    if (overwriteMode.fpcOrdinal() == 5 && fileExists(remoteFileName)) {
     if (FOnFileNameChangeNeeded.method.code != null) {
      do {
       String[] newName = new String[] { dstName };
       FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
       dstName = newName[0];
        if ((dstName == null ? 0 : dstName.length()) == 0) break;
      } while (!TSBBoolean.or(!fileExists(dstName), overwrite));
      if ((dstName == null ? 0 : dstName.length()) == 0)  return;
     }
     else return;
    }
    if (overwriteMode.fpcOrdinal() == 6 && fileExists(remoteFileName)) {
     if (FOnFileNameChangeNeeded.method.code != null) {
      do {
       String[] newName = new String[] { dstName };
       FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
       dstName = newName[0];
        if ((dstName == null ? 0 : dstName.length()) == 0) break;
      } while (!TSBBoolean.or(!fileExists(dstName), overwrite));
      if ((dstName == null ? 0 : dstName.length()) == 0)  return;
      // the existing remote file is moved aside, the upload goes to the original name
      if (system.fpc_unicodestr_compare_equal(remoteFileName, dstName) != 0) {
       if (TSBBoolean.and(overwrite, fileExists(dstName)))
        removeFile(dstName);
       renameFile(remoteFileName, dstName);
      }
      dstName = remoteFileName;
     }
     else return;
    }
    Date mt = null;
    Date at = null;
    Date ct = null;
    boolean repDate = false;
    // Remote times are read before the upload replaces the file, and they are written back
    // afterwards.
    if (FPreserveExistingFileTimes && fileExists(dstName)) {
     repDate = true;
     TElSftpFileAttributes attrs = new TElSftpFileAttributes();
     try {
      attrs.setIncludedAttributes(448);
      requestAttributes(dstName, true, attrs);
      ct = attrs.getCTime();
      mt = attrs.getMTime();
      at = attrs.getATime();
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { attrs });
     }
    }
    // The local source is freed in the finally block whether or not the upload throws.
    int ec = fsAdapter.getFileStream(localFileName, 1, TSBFileShareMode.ssmDenyWrite, source);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, localFileName);
    try {
     internalUploadStream(source.Stream, dstName, overwriteMode, resumeOffset, parentCall);
    }
    finally
    {
     SBUtils.freeAndNil(new Object[] { source.Stream });
    }
    if (!(repDate)) {
     if (FAdjustFileTimes) {
      // The times are read before ec is checked. They are used only when ec is 0.
      ec = fsAdapter.fileGetTimes(localFileName, ft);
      Date ct2 = ft.CreationTime;
      Date mt2 = ft.ModificationTime;
      Date at2 = ft.LastAccessTime;
      if (ec != 0)
       throw new EElSimpleSFTPClientError("Failed to read file attributes");
      TElSftpFileAttributes attrs = new TElSftpFileAttributes();
      try {
       attrs.setIncludedAttributes(448);
       attrs.setATimeCardinal((int)SBUtils.dateTimeToUnixTime(at2));
       attrs.setMTimeCardinal((int)SBUtils.dateTimeToUnixTime(mt2));
       attrs.setCTimeCardinal((int)SBUtils.dateTimeToUnixTime(ct2));
       setAttributes(dstName, attrs);
      }
      finally
      {
       SBUtils.freeAndNil(new Object[] { attrs });
      }
     }
    }
    else {
     TElSftpFileAttributes attrs = new TElSftpFileAttributes();
     try {
      attrs.setIncludedAttributes(448);
      attrs.setATimeCardinal((int)SBUtils.dateTimeToUnixTime(at));
      attrs.setMTimeCardinal((int)SBUtils.dateTimeToUnixTime(mt));
      attrs.setCTimeCardinal((int)SBUtils.dateTimeToUnixTime(ct));
      setAttributes(dstName, attrs);
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { attrs });
     }
    }
    }
    
   public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode overwriteMode)
   {
    // A resumeOffset of -1 disables the resume offset check.
    downloadFile(remoteFileName, localFileName, overwriteMode, -1);
   }
   
   public final void uploadFile(String localFileName, String remoteFileName, TSBFileTransferMode overwriteMode)
   {
    uploadFile(localFileName, remoteFileName, overwriteMode, -1);
   }
   
   /**
    * With resume false, this delegates to the overwrite overload with no resume offset. With
    * resume true, reading always starts at offset 0.
    */
   public final void downloadStream(String remoteFileName, TElStream destStream, boolean resume)
   {
   byte[] remoteHandle = SBUtils.emptyArray();
   int bytesRead = 0;
   long offset = 0;
   int savedPipelineLength = 0;
   boolean savedAutoAdjust = false;
   TSBBoolean cancelled = new TSBBoolean();
   if (!(resume)) {
    downloadStream(remoteFileName, destStream, TSBFileTransferMode.ftmOverwrite, -1);
   }
   else {
    FTotalDownloadSize = -1;
    FErrorCode = 0;
    int flags = 0;
    if (!(FASCIIMode))
     flags = 0;
    else
     flags = 64;
    remoteHandle = openFile(remoteFileName, flags|1, null);
    // Pipeline length and auto adjust are saved so the finally block restores them even when a
    // read or the progress callback throws.
    savedPipelineLength = getPipelineLength();
    savedAutoAdjust = getAutoAdjustTransferBlock();
    setPipelineLength(1);
    setAutoAdjustTransferBlock(false);
    try {
     FDownloading = true;
     FDownloadStream = destStream;
     FCurrDownloadOffset = 0;
     // An empty handle skips the loop, but the finally block still restores the settings.
     if (!((remoteHandle!=null?remoteHandle.length:0) == 0)) {
      TSBBoolean.assign(false).fpcDeepCopy(cancelled);
      // The total is reported as -1 because no size is queried here.
      doProgress(FTotalDownloadSize, 0, cancelled);
      if (TSBBoolean.assign(cancelled)) throw new EElOperationCancelledError("Synchronous operation has been cancelled");
      FCurOp = TElSftpOperation.soRead;
      while (true) {
       // The shared resource is held only for the duration of each single read.
       FSR.waitToWrite();
       try {
        FCurOp = TElSftpOperation.soRead;
        if (flags == 64)
         bytesRead = FSFTPClient.readSync(remoteHandle, offset, null,0, (int)(32768));
        else
         bytesRead = FSFTPClient.readSync(remoteHandle, offset, null,0, (int)(65535));
       }
       finally
       {
        FSR.done();
       }
       // in ASCII mode the offset advances by the raw byte count of the last read
       if (flags == 64)
        offset += FSFTPClient.getLastReadCount();
       else
        offset += bytesRead;
       FCurrDownloadOffset = offset;
       // The loop ends on the count returned by readSync, after the offset and FCurrDownloadOffset
       // have already been updated.
       if (bytesRead == 0)  break;
      } // while
     }
    }
    finally
    {
     FDownloading = false;
     setPipelineLength(savedPipelineLength);
     setAutoAdjustTransferBlock(savedAutoAdjust);
     if (getActive())
     {
      // The handle is closed only while the client is active. With the internal socket, it is
      // closed only when the socket state is 4.
      if ((!(getUseInternalSocket())) || (getUseInternalSocket()) && (FSocket.getState() == 4))
       closeHandle(remoteHandle);
     }
    }
   }
   }
   
}
