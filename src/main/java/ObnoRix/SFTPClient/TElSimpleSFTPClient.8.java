package ObnoRix.SFTPClient;
import ObnoRix.Base.EElOperationCancelledError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.Base.TSBSeekOrigin;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import org.freepascal.rtl.system;

public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer {
    protected TElSftpOperation FCurOp;

    protected long FCurrDownloadOffset;

    protected long FCurrUploadDelta;

    protected long FCurrUploadOffset;

    protected TElStream FDownloadStream;

    protected int FErrorCode;

    protected long FTotalDownloadSize;

    protected long FTotalUploadSize;

    protected TElSftpClient FSFTPClient;

    protected TElSocket FSocket;

    protected boolean FDownloading;

    protected boolean FUploading;

    protected boolean FASCIIMode;

    protected TElSharedResource FSR;

    protected boolean FUseTruncateFlagOnUpload;

    protected boolean FTreatZeroSizeAsUndefined;

    /**
     * <p>This method transfers the contents of a TElStream to a file on the server.</p>
     *
     * @param stream The source stream for the data transfer.
     * @param path The path to the file to write to.
     * @param mode The transfer mode to use.
     * @param size The offset to resume from, or -1 to use the size of the remote file.
     */
    public final void uploadStream(TElStream stream, String path, TSBFileTransferMode mode, long size) {
        internalUploadStream(stream, path, mode, size, false);
    }

    public final void uploadStream(TElStream stream, String path, TSBFileTransferMode mode) {
        uploadStream(stream, path, mode, -1);
    }

    /**
     * <p>This method transfers the contents of a TElStream to a file on the server.</p>
     *
     * @param stream The source stream for the data transfer.
     * @param path The path to the file to write to.
     * @param mode The transfer mode to use.
     * @param size The offset to resume from, or -1 to use the size of the remote file.
     * @param internal Whether this is an internal call; a cancelled directory creation then raises
     *  EElInternalMultipleFileOperationCancellationException.
     */
    protected final void internalUploadStream(TElStream stream, String path, TSBFileTransferMode mode, long size, boolean internal) {
        byte[] handle;
        byte[] Buffer = new byte[0];
        int read;
        int flags;
        boolean create;
        boolean notFound;
        TElSftpFileAttributes attrs;
        String dir;
        TSBBoolean skip;
        TSBBoolean cancel;
        SBUtils.emptyArray();
        
        cancel = new TSBBoolean();
        skip = new TSBBoolean();
        
        try {
            flags = 0x1a;
            
            if (FASCIIMode) {
                flags = flags | 0x40;
            }
            
            // mode 3 is resume
            if ((mode.fpcOrdinal() == 3) && ((flags & 0x40) != 0)) {
                throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
            }
            
            create = true;
            notFound = false;
            
            // Modes 1, 2 and 3 need the remote size first; other modes always start at offset 0
            // (see the else branch).
            if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3)) {
                
                try {
                    attrs = new TElSftpFileAttributes();
                    
                    try {
                        // size attribute
                        attrs.setIncludedAttributes(1);
                        
                        requestAttributes(path, true, attrs);
                        
                        // A server reply without the size attribute is treated like a new file at
                        // offset 0.
                        if ((attrs.getIncludedAttributes() & 1) != 1) {
                            create = true;
                            size = 0;
                        } else if (mode.fpcOrdinal() == 1) {
                            // Mode 1 on an existing file uploads nothing: create stays false and
                            // the method returns before opening.
                            create = false;
                            size = 0;
                        } else if (mode.fpcOrdinal() == 2) {
                            // Append writes at the remote length, e.g. from offset 1000 for a
                            // 1000-byte file.
                            size = attrs.getSize();
                            create = true;
                        } else {
                            // Resume sends nothing when the remote file is already at least as
                            // long as the stream.
                            if (attrs.getSize() >= stream.getLength()) {
                                create = false;
                            } else {
                                create = true;
                            }
                            
                            // -1 takes the offset from the remote size.
                            if (size == (-1)) {
                                size = attrs.getSize();
                            }
                            
                            // The offset may not pass the remote end, e.g. remote 500 bytes with
                            // size 800 is rejected.
                            if (attrs.getSize() < size) {
                                throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) size);
                            }
                        }
                    } finally {
                        Object[] attrsRef = {attrs};
                        SBUtils.freeAndNil(attrsRef);
                    }
                } catch (EElSFTPError e) {
                    // 2: no such file
                    if (e.getErrorCode() != 2) {
                        throw e;
                    }
                    // A missing file becomes a fresh upload at offset 0; notFound keeps the flag
                    // change below from applying.
                    create = true;
                    size = 0;
                    notFound = true;
                }
                
                if ((mode.fpcOrdinal() == 2) && create && !notFound) {
                    // For an existing file in append or resume mode, bits 0x18 are cleared and
                    // other bits set; a missing file (notFound) keeps the base flags, so it is
                    // created normally.
                    flags = (flags & ~0x18) | 0x84;
                } else if ((mode.fpcOrdinal() == 3) && create && !notFound) {
                    flags = (flags & ~0x18) | 0x80;
                }
            } else {
                size = 0;
            }
            
            if ((mode.fpcOrdinal() == 0) && (FUseTruncateFlagOnUpload == false)) {
                flags = flags & (~0x10);
            }
            
            // Nothing to upload
            if (!create) {
                return;
            }
            
            try {
                dir = SBStrUtils.sbExtractFilePath(path);
                
                if (dirExists(dir) == false) {
                    TSBBoolean.assign(false).fpcDeepCopy(skip);
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    // A trailing slash is added before the directory is created; an empty or null
                    // dir is passed on unchanged.
                    if ((dir != null) && (dir.length() > 0)) {
                        if (SBStrUtils.stringEndsWith(dir, "/") == false) {
                            dir += ("/");
                        }
                    }
                    conditionallyCreateRemoteDirectory(dir, skip, cancel);
                    // Skip returns quietly; cancel raises only for internal calls, so a single
                    // upload that is cancelled just returns.
                    if (TSBBoolean.assign(skip)) {
                        return;
                    } else if (TSBBoolean.assign(cancel)) {
                        if (internal) {
                            throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                        }
                        return;
                    }
                }
            } 
            catch (EElInternalMultipleFileOperationCancellationException e) {
                throw e;
            } catch (Exception e) {
                // Other failures while checking or creating the directory stop the upload only if
                // defaultExceptionHandler says so; otherwise the upload goes on to openFile.
                if (SBUtils.defaultExceptionHandler(e)) {
                    throw e;
                }
            }
            
            try {
                handle = openFile(path, flags, null);
            } catch (EElSFTPError e) {
                // Only error 2 in mode 0 is retried: any existing file is removed, then reopened
                // with 0x20 added to the flags. Every other open error propagates.
                if ((e.getErrorCode() == 2) && (mode.fpcOrdinal() == 0)) {
                    if (fileExists(path)) {
                        removeFile(path);
                    }
                    
                    handle = openFile(path, flags | 0x20, null);
                } else {
                    throw e;
                }
            }
            
            
            FUploading = true;
            int handleLength;
            
            try {
                if (handle != null) {
                    handleLength = handle.length;
                } else {
                    handleLength = 0;
                }
                
                if (handleLength != 0) {
                    FCurrUploadDelta = 0;
                    FCurrUploadOffset = size;
                    
                    // mode 2 is append
                    if ((size != 0) && (mode.fpcOrdinal() != 2)) {
                        // In resume mode size is both the remote and the stream offset, so the
                        // stream skips what the server already has; in append mode size is the
                        // remote length and the stream is read from its current position.
                        stream.setPosition(size);
                    }
                    
                    try {
                        // If the length cannot be read, -1 is reported to progress as an unknown
                        // total.
                        FTotalUploadSize = stream.getLength();
                    } catch (Exception e) {
                        if (SBUtils.defaultExceptionHandler(e)) {
                            throw e;
                        } else {
                            FTotalUploadSize = (-1);
                        }
                    }
                    
                    // Each write sends at most 0x40000 = 262144 bytes.
                    Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[0x40000], false, true);
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    doProgress(FTotalUploadSize, 0, cancel);
                    
                    if (TSBBoolean.assign(cancel)) {
                        throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                    }
                    
                    do {
                        try {
                            read = stream.read(Buffer, 0, Buffer.length);
                        } catch (Exception ex) {
                            // A failed read counts as 0 bytes when the handler does not rethrow,
                            // which ends the loop.
                            read = 0;
                            if (SBUtils.defaultExceptionHandler(ex)) {
                                throw ex;
                            }
                        }
                        
                        if (read > 0) {
                            // Data goes to remote offset size, and both counters advance by read;
                            // e.g. three full reads from 0 reach 786432.
                            write(handle, size, Buffer, 0, read);
                            size += read;
                            FCurrUploadOffset += read;
                        }
                        
                        // The loop ends at the first read that returns 0.
                        if (((FTotalUploadSize == (-1)) && (read == 0)) || ((FTotalUploadSize >= 0) && (read == 0))) {
                            break;
                        }
                        
                        TSBBoolean.assign(false).fpcDeepCopy(cancel);
                        
                        doProgress(FTotalUploadSize, size, cancel);
                        
                        if (TSBBoolean.assign(cancel)) {
                            throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                        }
                        
                    } // repeat
                    while (true);
                    
                    if (FASCIIMode) {
                        // ASCII uploads are finalized before the handle is closed.
                        finalizeTextWrite(handle);
                    }
                }
            } finally {
                FUploading = false;
                
                if (getActive() && (!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4)))) {
                    closeHandle(handle);
                }
            }
        } finally {
            byte[][] bufferRef = {Buffer};
            // The buffer is released on every exit, including the early returns.
            SBUtils.releaseArray(bufferRef);
        }
    }

    /**
     * This method transfers a remote file into a stream.
     *
     * @param path The path to the source file.
     * @param stream The destination stream to store received data.
     * @param mode The transfer mode to use.
     * @param offset The offset in the stream to resume from, or -1 to use the end of the stream.
     */
    public final void downloadStream(String path, TElStream stream, TSBFileTransferMode mode, long offset) {
        int count;
        byte[] handle;
        long TotalSize;
        boolean SizeKnows;
        boolean resumeFromEnd;
        TElSftpFileAttributes attrs;
        boolean needsOpen;
        int flags;
        boolean blCached;
        int oldPipelineLength;
        TSBBoolean cancel;
        
        cancel = new TSBBoolean();
        SBUtils.emptyArray();
        TotalSize = -1;
        SizeKnows = false;
        
        try {
            attrs = new TElSftpFileAttributes();
            
            try {
                // size attribute
                attrs.setIncludedAttributes(1);
                requestAttributes(path, true, attrs);
                
                if ((attrs.getIncludedAttributes() & 1) == 1) {
                    // With FTreatZeroSizeAsUndefined, a reported size of 0 counts as unknown, so
                    // the read-until-empty loop is used.
                    if ((attrs.getSize() > 0) || (FTreatZeroSizeAsUndefined == false)) {
                        TotalSize = attrs.getSize();
                        SizeKnows = true;
                    }
                }
            } finally {
                Object[] attrsRef = {attrs};
                SBUtils.freeAndNil(attrsRef);
            }
        } catch (Exception ex) {
            TotalSize = -1;
            if (SBUtils.defaultExceptionHandler(ex)) {
                throw ex;
            }
        }
        
        if (SizeKnows == false) {
            FTotalDownloadSize = -1;
        } else {
            FTotalDownloadSize = TotalSize;
        }
        
        FErrorCode = 0;
        needsOpen = true;
        
        if (FASCIIMode == false) {
            flags = 0;
        } else {
            flags = 0x40;
        }
        
        // mode 2 appends to the end of the stream, mode 3 resumes
        if ((mode.fpcOrdinal() == 3) && (flags != 0)) {
            throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
        } else if (mode.fpcOrdinal() == 2) {
            // Append writes after the stream's end, but the remote file is still read from offset
            // 0.
            stream.seek(0, TSBSeekOrigin.soFromEnd);
            offset = 0;
        } else if (mode.fpcOrdinal() == 3) {
            // Offset -1 resumes at the stream length; e.g. a 4096-byte stream starts the remote
            // read at 4096.
            resumeFromEnd = (offset == (-1));
            if (resumeFromEnd) {
                offset = stream.getLength();
            }
            
            // An explicit offset past the end of the stream is rejected.
            if (stream.getLength() < offset) {
                throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) offset);
            }
            
            if (resumeFromEnd) {
                stream.seek(0, TSBSeekOrigin.soFromEnd);
            } else {
                stream.seek(offset, TSBSeekOrigin.soFromBeginning);
            }
            
            // The remote file is not even opened when it is no longer than the resume offset,
            // since there is nothing left to fetch.
            if (SizeKnows && (TotalSize <= offset)) {
                needsOpen = false;
            }
        } else {
            offset = 0;
        }
        
        if (needsOpen) {
            handle = openFile(path, flags | 1, null);
            blCached = false;
            
            // Binary transfers of known size keep the pipeline settings; otherwise the pipeline is
            // forced to 1 and auto-adjust is turned off. The finally block restores them under the
            // same condition.
            if ((FASCIIMode == false) && SizeKnows) {
                blCached = getAutoAdjustTransferBlock();
                oldPipelineLength = 1;
            } else {
                oldPipelineLength = getPipelineLength();
                blCached = getAutoAdjustTransferBlock();
                setPipelineLength(1);
                setAutoAdjustTransferBlock(false);
            }
            
            try {
                FDownloading = true;
                // readSync is passed no buffer, so this method never writes to stream itself.
                FDownloadStream = stream;
                FCurrDownloadOffset = offset;
                
                if (handle != null) {
                    count = handle.length;
                } else {
                    count = 0;
                }
                
                if (count != 0) {
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    doProgress(FTotalDownloadSize, 0, cancel);
                    if (TSBBoolean.assign(cancel)) {
                        throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                    }
                    
                    FCurOp = TElSftpOperation.soRead;
                    if (flags == 0x40) {
                        do {
                            // Each read holds the FSR write lock, and it is released even when the
                            // read throws.
                            FSR.waitToWrite();
                            try {
                                FCurOp = TElSftpOperation.soRead;
                                
                                // ASCII reads advance by getLastReadCount rather than by count.
                                count = FSFTPClient.readSync(handle, offset, null, 0, (int) 32768);
                                offset += FSFTPClient.getLastReadCount();
                                FCurrDownloadOffset = offset;
                                FSFTPClient.getLastReadCount();
                            } finally {
                                FSR.done();
                            }
                        } // repeat
                        while (count != 0);
                    } else if (SizeKnows == false) {
                        do {
                            FSR.waitToWrite();
                            try {
                                FCurOp = TElSftpOperation.soRead;
                                
                                // With unknown size, reads of up to 65535 bytes repeat until one
                                // returns 0.
                                count = FSFTPClient.readSync(handle, offset, null, 0, (int) 0xFFFF);
                                offset += count;
                                FCurrDownloadOffset = offset;
                            } finally {
                                FSR.done();
                            }
                        } // repeat
                        while (count != 0);
                    } else {
                        while (TotalSize > 0) {
                            // Known sizes are read in chunks of at most 0x2000 * 0x1000 = 33554432
                            // bytes; e.g. a 50 MiB file takes a 32 MiB read, then an 18 MiB read.
                            count = (int) SBUtils.min(TotalSize, 0x2000 * (0x1000));
                            FSR.waitToWrite();
                            try {
                                FCurOp = TElSftpOperation.soRead;
                                
                                FSFTPClient.readSync(handle, offset, null, 0, count);
                                offset += count;
                                TotalSize -= count;
                                FCurrDownloadOffset = offset;
                            } finally {
                                FSR.done();
                            }
                        }
                    }
                }
            } finally {
                FDownloading = false;
                
                if (FASCIIMode || (SizeKnows == false)) {
                    setPipelineLength(oldPipelineLength);
                    setAutoAdjustTransferBlock(blCached);
                }
                if (getActive() && (!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4)))) {
                    closeHandle(handle);
                }
            }
        }
    }

    public final void downloadStream(String path, TElStream stream, TSBFileTransferMode mode) {
        downloadStream(path, stream, mode, -1);
    }

}
