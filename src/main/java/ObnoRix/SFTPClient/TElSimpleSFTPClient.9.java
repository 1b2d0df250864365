package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElOperationCancelledError;
import ObnoRix.Base.SBCustomFSAdapter;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElVFSOutputFileStream;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBFileShareMode;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpCheckFileReply;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpSpaceAvailableReply;
import ObnoRix.SFTPCommon.TElSftpStatVFSReply;
import ObnoRix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferDirection;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Wraps an SSH client (FClient) and an SFTP client (FSFTPClient) behind blocking calls. Event
 * handlers copy replies into FOpParams, and FCurOp decides which reply is kept. Calls that take
 * FSR hold it exclusively until done(), so they do not overlap.
 */
public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
  protected TElSftpOperation FCurOp;
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
  protected TElSSHClient FClient;
  protected TElSftpClient FSFTPClient;
  protected int FLastOpTick;
  protected int FErrorCode;
  protected TElSocket FSocket;
  protected Object FOpParams;
  protected byte[] FDataBuf;
  protected long FCurrUploadOffset;
  protected long FCurrUploadDelta;
  protected long FCurrDownloadOffset;
  protected long FTotalDownloadSize;
  protected boolean FDownloading;
  protected boolean FUploading;
  protected boolean FASCIIMode;
  protected long FTotalUploadSize;
  protected boolean FOpened;
  protected TElSharedResource FSR;
  protected TElStream FExtendedResponseStream;
  protected String FOpStrParams;
  protected TElStream FDownloadStream;
  protected boolean FUseTruncateFlagOnUpload;
  protected boolean FDeleteFailedDownloads;

  public final void downloadFile(String ARemoteFile, String ALocalFile)
  {
    downloadFile(ARemoteFile, ALocalFile, TSBFileTransferMode.ftmOverwrite);
  }

  public final void downloadFile(String ARemoteFile, String ALocalFile, boolean AUseFSAdapter) 
  {
    try
    {
      if (!AUseFSAdapter)
      {
        downloadFile(ARemoteFile, ALocalFile, TSBFileTransferMode.ftmOverwrite);
      }
      else
      {
        TSBBoolean localCreateDirCancel = new TSBBoolean();
        TSBBoolean localCreateDirSkip = new TSBBoolean();
        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        FErrorCode = 0;
        String fullLocal = adapter.getFullPath(ALocalFile);
        String localDir = adapter.getDirectoryName(fullLocal);
        if (!adapter.directoryExists(localDir))
        {
          // Both flags start false so that only the callback can set them.
          TSBBoolean.assign(false).fpcDeepCopy(localCreateDirCancel);
          TSBBoolean.assign(false).fpcDeepCopy(localCreateDirSkip);
          conditionallyCreateLocalDirectory(localDir, adapter,
            localCreateDirCancel, localCreateDirSkip);
          
          // If directory creation is cancelled or skipped, the method returns without an error and
          // downloads nothing.
          if (
            (TSBBoolean.assign(localCreateDirCancel)) ||
            (TSBBoolean.assign(localCreateDirSkip))
            )
            return ;
          
        }
        TElVFSOutputFileStream str = new TElVFSOutputFileStream();
        int err = adapter.getFileStream(ALocalFile, 4, TSBFileShareMode.ssmDenyWrite, str);
        TElStream stream = str.Stream;
        if (err != 0)
          SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, err, ALocalFile);
        
        long failedTransferPos = -1;
        try
        {
          try
          {
            downloadStream(ARemoteFile, stream, AUseFSAdapter);
          }
          finally
          {
            // The position must be read before freeAndNil releases the stream. The catch block
            // uses it to decide whether to delete the local file.
            failedTransferPos = stream.getPosition();
            Object[] stream_obj = new Object[] { stream };
            SBUtils.freeAndNil(stream_obj);
            stream = (TElStream) stream_obj[0];
          }
        }
        catch (Exception dummy)
        {
          // remove the local file only when nothing has been written to it
          if (FDeleteFailedDownloads && (failedTransferPos == 0))
            adapter.fileDelete(ALocalFile);
          throw dummy;
        }
      }
    }
    catch (Throwable E)
    {
      throw rethrow$(E);
    }
  }

  public final void uploadFile(String ALocalFile, String ARemoteFile)
  {
    uploadFile(ALocalFile, ARemoteFile, TSBFileTransferMode.ftmOverwrite);
  }

  public final void uploadFile(String ALocalFile, String ARemoteFile, boolean AUseFSAdapter)
  {
    if (!AUseFSAdapter)
    {
      uploadFile(ALocalFile, ARemoteFile, TSBFileTransferMode.ftmOverwrite);
    }
    else
    {
      TElCustomFileSystemAdapter adapter = currentFSAdapter();
      TElVFSOutputFileStream str = new TElVFSOutputFileStream();
      FErrorCode = 0;
      int err = adapter.getFileStream(ALocalFile, 1, TSBFileShareMode.ssmDenyWrite, str);
      TElStream stream = str.Stream;
      if (err != 0)
        SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, err, ALocalFile);
      
      try
      {
        uploadStream(stream, ARemoteFile, AUseFSAdapter);
      }
      finally
      {
        Object[] stream_obj = new Object[] { stream };
        SBUtils.freeAndNil(stream_obj);
        stream = (TElStream) stream_obj[0];
      }

    }
  }

  public final void uploadStream(TElStream AStream, String ARemoteFile, boolean AUseFSAdapter)
  {
    try
    {
      if (!AUseFSAdapter)
      {
        uploadStream(AStream,
                     ARemoteFile,
                     TSBFileTransferMode.ftmOverwrite,
                     -1);
        return;
      }
      TSBBoolean Cancel = new TSBBoolean();
      byte[] Buf = new byte[0];
      try
      {
        // ASCII mode adds bit 0x40 to the same open flags (90 = 26 + 64). Without the truncate
        // flag, 26 becomes 10.
        int Modes = FASCIIMode ? 90 : 26;
        // 0x10 is the truncate flag
        if (!FUseTruncateFlagOnUpload)
          Modes = Modes & ~0x10;
        byte[] Handle;
        try
        {
          Handle = openFile(ARemoteFile, Modes, null);
        }
        catch (EElSFTPError OpenError)
        {
          // Only error code 2 is retried. Any other open failure propagates unchanged. The retry
          // removes an existing remote file, then reopens with bit 0x20 added.
          if (OpenError.getErrorCode() != 2)
            throw OpenError;
          if (fileExists(ARemoteFile))
            removeFile(ARemoteFile);
          Handle = openFile(ARemoteFile, Modes | 0x20, null);
        }
        FUploading = true;
        try
        {
          // An empty or null handle skips both the transfer and progress reporting.
          if (((Handle != null) ? Handle.length : 0) != 0)
          {
            FCurrUploadDelta = 0;
            FCurrUploadOffset = 0;
            try
            {
              // A stream whose length cannot be read uploads with a total of -1, meaning unknown.
              FTotalUploadSize = AStream.getLength();
            }
            catch (Exception LengthError)
            {
              if (SBUtils.defaultExceptionHandler(LengthError))
                throw LengthError;
              FTotalUploadSize = -1;
            }
            // Reads use 262144-byte (256 KiB) chunks. Each chunk is written at the running
            // Position, so remote offsets stay contiguous.
            Buf = new byte[262144];
            TSBBoolean.assign(false).fpcDeepCopy(Cancel);
            // Progress is reported at 0 before any data is sent, so the caller can cancel before
            // the first write.
            doProgress(FTotalUploadSize, 0, Cancel);
            if (TSBBoolean.assign(Cancel))
              throw new EElOperationCancelledError("Synchronous operation has been cancelled");
            long Position = 0;
            while (true)
            {
              int Read;
              try
              {
                Read = AStream.read(Buf, 0, 262144);
              }
              catch (Exception ReadError)
              {
                // When the default handler does not rethrow, a read error becomes Read = 0. That
                // ends the loop as if the stream were exhausted.
                if (SBUtils.defaultExceptionHandler(ReadError))
                  throw ReadError;
                Read = 0;
              }
              if (Read > 0)
              {
                write(Handle, Position, Buf, 0, Read);
                Position += Read;
                FCurrUploadOffset += Read;
              }
              // Both branches stop on the first zero-length read, so the loop ends on Read == 0
              // whether or not the total size is known.
              if (((FTotalUploadSize == -1) && (Read == 0)) ||
                  ((FTotalUploadSize >= 0) && (Read == 0)))
                break;
              TSBBoolean.assign(false).fpcDeepCopy(Cancel);
              doProgress(FTotalUploadSize, Position, Cancel);
              if (TSBBoolean.assign(Cancel))
                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
            }
            // Text-mode uploads are finalized before the handle is closed.
            if (FASCIIMode)
              finalizeTextWrite(Handle);
          }
        }
        finally
        {
          // FUploading is cleared first, so later progress events no longer add the upload
          // offsets.
          FUploading = false;
          // The handle is closed only while the session is active. With the internal socket, the
          // socket state must also be 4.
          if (getActive() &&
              (!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4))))
            closeHandle(Handle);
        }
      }
      finally
      {
        // The buffer is released on every exit path, including cancellation and errors.
        byte[][] BufRef = new byte[][] { Buf };
        SBUtils.releaseArray(BufRef);
      }
    }
    catch (Throwable E)
    {
      throw rethrow$(E);
    }
  }

  public final boolean getActive()
  {
    boolean result = FSFTPClient.getActive();
    return result;
  }

  public final String getAddress()
  {
    String result = FSocket.getAddress();
    return result;
  }

  public final int getAuthenticationTypes()
  {
    int result = FClient.getAuthenticationTypes();
    return result;
  }

  public final String getClientHostname()
  {
    String result = FClient.getClientHostName();
    return result;
  }

  public final String getClientUsername()
  {
    String result = FClient.getClientUserName();
    return result;
  }

  protected final short getCompressionAlgorithmCS()
  {
    short result = FClient.getCompressionAlgorithmClientToServer();
    return result;
  }

  public final boolean getCompressionAlgorithm(short idx)
  {
    boolean result = FClient.getCompressionAlgorithm(idx);
    return result;
  }

  protected final short getCompressionAlgorithmSC()
  {
    short result = FClient.getCompressionAlgorithmServerToClient();
    return result;
  }

  public final int getCompressionLevel()
  {
    int result = FClient.getCompressionLevel();
    return result;
  }

  protected final short getEncryptionAlgorithmCS()
  {
    short result = FClient.getEncryptionAlgorithmClientToServer();
    return result;
  }

  public final boolean getEncryptionAlgorithm(short idx)
  {
    boolean result = FClient.getEncryptionAlgorithm(idx);
    return result;
  }

  protected final short getEncryptionAlgorithmSC()
  {
    short result = FClient.getEncryptionAlgorithmServerToClient();
    return result;
  }

  public final boolean getForceCompression()
  {
    boolean result = FClient.getForceCompression();
    return result;
  }

  public final short getKexAlgorithm()
  {
    short result = FClient.tElSSHClass$KexAlgorithm$public$getter$972();
    return result;
  }

  public final boolean getKexAlgorithm(short idx)
  {
    boolean result = FClient.getKexAlgorithm(idx);
    return result;
  }

  public final TElSSHCustomKeyStorage getKeyStorage()
  {
    TElSSHCustomKeyStorage result = FClient.getKeyStorage();
    return result;
  }

  /**
   * FErrorCode is set by handleSFTPError and reset to 0 at the start of the file transfer calls.
   */
  public final String getLastSyncComment()
  {
    String result;
    // errors 601 and 603 are described by the SSH client
    if ((FErrorCode == 601) || (FErrorCode == 603))
      result = FClient.getErrorString();
    else
      result = FSFTPClient.getLastSyncComment();
    return result;
  }

  /**
   * Uses the same 601/603 rule as getLastSyncComment so the code and its text come from the same
   * client.
   */
  public final int getLastSyncError()
  {
    int result;
    if ((FErrorCode == 601) || (FErrorCode == 603))
      result = FErrorCode;
    else
      result = FSFTPClient.getLastSyncError();
    return result;
  }

  protected final short getMacAlgorithmCS()
  {
    short result = FClient.getMacAlgorithmClientToServer();
    return result;
  }

  public final boolean getMACAlgorithm(short idx)
  {
    boolean result = FClient.getMACAlgorithm(idx);
    return result;
  }

  protected final short getMacAlgorithmSC()
  {
    short result = FClient.getMacAlgorithmServerToClient();
    return result;
  }

  public final String getPassword()
  {
    String result = FClient.getPassword();
    return result;
  }

  public final int getPort()
  {
    int result = FSocket.getPort();
    return result;
  }

  public final short getPublicKeyAlgorithm()
  {
    short result = FClient.tElSSHClass$PublicKeyAlgorithm$public$getter$975();
    return result;
  }

  public final boolean getPublicKeyAlgorithm(short idx)
  {
    boolean result = FClient.getPublicKeyAlgorithm(idx);
    return result;
  }

  public final String getServerCloseReason()
  {
    String result = FClient.getServerCloseReason();
    return result;
  }

  public final String getServerSoftwareName()
  {
    String result = FClient.getServerSoftwareName();
    return result;
  }

  public final int getSftpBufferSize()
  {
    int result = FSFTPClient.getSftpBufferSize();
    return result;
  }

  public final String getSoftwareName()
  {
    String result = FClient.getSoftwareName();
    return result;
  }

  public final String getUsername()
  {
    String result = FClient.getUserName();
    return result;
  }

  public final short getVersion()
  {
    short result = FSFTPClient.getVersion();
    return result;
  }

  public final short getVersions()
  {
    short result = FSFTPClient.getVersions();
    return result;
  }

  public final boolean getUseUTF8()
  {
    boolean result = FSFTPClient.getUseUTF8();
    return result;
  }

  public final boolean getUseUTF8OnV3()
  {
    boolean result = FSFTPClient.getUseUTF8OnV3();
    return result;
  }

  public final String getRemoteCharset()
  {
    String result = FSFTPClient.getRemoteCharset();
    return result;
  }

  public final boolean getAutoAdjustTransferBlock()
  {
    boolean result = FSFTPClient.getAutoAdjustTransferBlock();
    return result;
  }

  public final int getDownloadBlockSize()
  {
    int result = FSFTPClient.getDownloadBlockSize();
    return result;
  }

  public final int getUploadBlockSize()
  {
    int result = FSFTPClient.getUploadBlockSize();
    return result;
  }

  public final int getPipelineLength()
  {
    int result = FSFTPClient.getPipelineLength();
    return result;
  }

  public final TElSftpExtendedProperties getExtendedProperties()
  {
    TElSftpExtendedProperties result = FSFTPClient.getExtendedProperties();
    return result;
  }

  public final boolean getAutoAdjustCiphers()
  {
    boolean result = FClient.getAutoAdjustCiphers();
    return result;
  }

  protected final void handleAbsolutePath(TObject Sender, String NewPath)
  {
    FOpStrParams = NewPath;
  }

  protected final void handleAttributes(TObject Sender, TElSftpFileAttributes AAttributes)
  {
    // Attributes are kept only for operation ordinal 13, and only when FOpParams holds an
    // attributes object to receive them.
    if (FCurOp.fpcOrdinal() == 13)
    {
      if ((Object) (FOpParams) instanceof TElSftpFileAttributes)
        AAttributes.copyTo((TElSftpFileAttributes) FOpParams);
    }
  }

  protected final void handleSFTPError(TObject Sender, int Code, String Message)
  {
    FErrorCode = Code;
  }

  protected final void handleDirectoryListing(TObject Sender, TElSftpFileInfo[] FileList)
  {
    TElSftpFileInfo FI;
    int com;
    // A null list is treated as empty.
    com = (FileList != null) ? FileList.length : 0;
    TElSftpFileInfo[] curr = new TElSftpFileInfo[com];
    system.fpc_copy_shallow_array(FileList, curr, -1, -1);
    // For ordinals 8 and 18, only the first entry is copied into FOpParams.
    if ((FCurOp.fpcOrdinal() == 8) ||
        (FCurOp.fpcOrdinal() == 18))
    {
      if ((Object)(FOpParams) instanceof TElSftpFileInfo)
        curr[0].copyTo((TElSftpFileInfo) FOpParams);
    }
    else
      if ((FCurOp.fpcOrdinal() == 7) &&
          (FOpParams instanceof ArrayList))
        for (int i_ = 0; i_ <= com - 1; i_++)
        {
          // Each entry is copied into a new object, so the caller's list does not share objects
          // with the handler's array.
          FI = new TElSftpFileInfo();
          curr[i_].copyTo(FI);
          ((ArrayList) FOpParams).add_2(FI);
        }
  }

  protected final void handleSftpData(TObject Sender, byte[] Buffer)
  {
    // Data is kept only for ordinal 6. While downloading, it is appended to FDownloadStream.
    // Otherwise it is copied to the start of FDataBuf using the full Buffer length, so FDataBuf
    // must be at least that long. Nothing is copied when FDataBuf is empty or is the same array as
    // Buffer.
    if (FCurOp.fpcOrdinal() == 6)
      if (FDownloading && FDownloadStream != null)
        FDownloadStream.write(Buffer, 0, (Buffer != null) ? Buffer.length : 0);
      else
        if ((FDataBuf != Buffer) && (((FDataBuf != null) ? FDataBuf.length : 0) > 0))
              SBUtils.sbMove(Buffer, 0, FDataBuf, 0, (Buffer != null) ? Buffer.length : 0);
  }

  protected final void handleSftpExtendedReply(TObject Sender, byte[] Buffer)
  {
    // Extended replies are dropped when no response stream is set by extensionCmd.
    if (FExtendedResponseStream != null)
      FExtendedResponseStream.write(Buffer, 0, (Buffer != null) ? Buffer.length : 0);
  }

  protected final void handleSftpOpen(TObject Sender)
  {
    FOpened = true;
  }

  protected final void handleSftpClose(TObject Sender)
  {
    FOpened = false;
  }

  protected final void handleSftpProgress(TObject Sender, long Total, long Complete, TSBBoolean Cancel)
  {
    long um_total = 0;
    long um_completed = 0;

    // Upload progress adds FCurrUploadOffset and FCurrUploadDelta to the inner count. Download
    // progress adds FCurrDownloadOffset and reports against FTotalDownloadSize. Any other
    // operation passes the inner values through unchanged.
    if (!FUploading)
      if (FDownloading)
      {
        um_total = FTotalDownloadSize;
        um_completed = Complete + FCurrDownloadOffset;
      }
      else
      {
        um_total = Total;
        um_completed = Complete;
      }
    else
    {
      um_total = FTotalUploadSize;
      um_completed = Complete + FCurrUploadOffset + FCurrUploadDelta;
    }

    // The reported total is never below the completed count unless it is negative (unknown). For
    // example, total 100 and completed 120 is reported as 120 of 120, while total -1 stays -1.
    if (
      (um_total >= um_completed) ||
      (um_total < 0)
      )
    {
      Total = um_total;
    }
    else
      Total = um_completed;
    
    // With no progress handler assigned, Cancel is forced to false and the operation continues.
    if (FOnProgress.method.code == null)
      TSBBoolean.assign(false).fpcDeepCopy(Cancel);
    else
      FOnProgress.invoke(this, Total, um_completed, Cancel);
  }

  protected final void handleSftpStatVFS(TObject Sender, TElSftpStatVFSReply AReply)
  {
    if ((Object)(FOpParams) instanceof TElSftpStatVFSReply)
      ((TElSftpStatVFSReply) FOpParams).assign(AReply);
  }

  protected final void handleSftpFileHash(TObject Sender, TElSftpCheckFileReply AReply, TSBBoolean Cancel)
  {
    if (FOpParams instanceof TElSftpCheckFileReply)
      ((TElSftpCheckFileReply) FOpParams).assign(AReply);
    
    // A file hash reply never cancels the operation.
    TSBBoolean.assign(false).fpcDeepCopy(Cancel);
  }

  protected final void handleSftpAvailableSpace(TObject Sender, TElSftpSpaceAvailableReply AReply)
  {
    if ((Object)(FOpParams) instanceof TElSftpSpaceAvailableReply)
      ((TElSftpSpaceAvailableReply) FOpParams).assign(AReply);
  }

  protected final void handleSftpName(TObject Sender, TElSftpFileInfo AItem)
  {
    if ((Object)(FOpParams) instanceof TElSftpFileInfo)
      AItem.copyTo((TElSftpFileInfo) FOpParams);
  }

  protected final void handleSftpBlockTransferPrepared(TObject Sender, long FileId, long FileLen, TSBSftpTransferDirection BlockType, boolean ASCIIMode, TSBInteger BlockSize, TSBInteger BlockCount)
  {
    if (FOnBlockTransferPrepared.method.code != null)
      FOnBlockTransferPrepared.invoke(this, FileId, FileLen, BlockType, ASCIIMode, BlockSize, BlockCount);
  }

  public final void block(byte[] AIV, long AFirstBlock, long ALastBlock, int AAccessMask)
  {
    FSR.waitToWrite();
    try
    {
      // The tick count is truncated to int when stored.
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soBlock;
      FSFTPClient.blockSync(AIV, AFirstBlock, ALastBlock, AAccessMask);
    }
    finally
    {
      FSR.done();
    }
  }

  public final void extensionCmd(String Name, byte[] Data, TElStream ResponseStream) throws InterruptedException
  {
    FSR.waitToWrite();
    try
    {
      // The response stream is attached only for this call. Resetting it to null in finally means
      // replies that arrive later are discarded.
      FExtendedResponseStream = ResponseStream;
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.extensionCmdSync(Name, Data);
    }
    finally
    {
      FExtendedResponseStream = null;
      FSR.done();
    }

  }

  public final void extensionCmd(String Name, TElStream ResponseStream) throws InterruptedException
  {
    FSR.waitToWrite();
    try
    {
      // The response stream is attached only for this call, as in the overload that sends Data.
      FExtendedResponseStream = ResponseStream;
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.extensionCmdSync(Name);
    }
    finally
    {
      FExtendedResponseStream = null;
      FSR.done();
    }

  }

}
