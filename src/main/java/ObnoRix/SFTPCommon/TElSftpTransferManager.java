/*
 * Splits one SFTP file range into chunk-sized blocks and drives their read or write requests
 * through callbacks, keeping at most a set number in flight. Requests go out in batches from
 * flushNextRequestSet, which runs first from run() and then again whenever replies from
 * processData or processStatus bring the active count to zero. Downloaded bytes go either into the
 * caller's byte array at each block's index or, when that array is empty, to OnData in file order.
 * Blocks leave the list as they complete, so an empty list means the transfer is done and causes
 * OnFinish to fire.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBProgressEvent;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSftpTransferManager extends TObject
{
    /**
     * Each callback is held as an event object that is never null; a handler counts as set only
     * when method.code is non-null, and every firing site checks that first.
     */
    TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
    TSBSftpDataEvent FOnASCIIData = new TSBSftpDataEvent();
    TSBSftpReadRequestEvent FOnReadRequest = new TSBSftpReadRequestEvent();
    TSBSftpWriteRequestEvent FOnWriteRequest = new TSBSftpWriteRequestEvent();
    TNotifyEvent FOnFinish = new TNotifyEvent();
    TSBProgressEvent FOnProgress = new TSBProgressEvent();
    /*private*/ ArrayList FBlocks;
    /*private*/ byte[] FHandle;
    /*private*/ long FOffset;
    /*private*/ byte[] FBuffer;
    /*private*/ int FStartIndex;
    /*private*/ int FSize;
    /*private*/ int FChunkSize;
    /*private*/ int FActiveCount;
    /*private*/ int FMaxActiveCount;
    /*private*/ long FReceived;
    /*private*/ long FProcessed;
    /*private*/ long FTotal;
    /*private*/ TSBSftpTransferDirection FDirection;
    /*private*/ boolean FTextMode;
    /*private*/ int FLastError;
    /*private*/ String FLastComment;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public  TElSftpTransferManager(byte[] handle, long offset, byte[][] buffer, int startIndex, int size, int chunkSize, int maxActiveCount, TSBSftpTransferDirection direction, boolean textMode) 
    {
        FBlocks = new ArrayList();
        this.FHandle = handle;
        this.FOffset = offset;
        // Only the first element of the array is kept. An empty array means there is no target
        // buffer, which switches downloads to OnData delivery with in-order caching and gives
        // every block a start index of -1.
        this.FBuffer = buffer[0];
        this.FStartIndex = startIndex;
        this.FSize = size;
        this.FChunkSize = chunkSize;
        this.FActiveCount = 0;
        this.FMaxActiveCount = maxActiveCount;
        this.FReceived = 0;
        this.FProcessed = 0;
        this.FTotal = size;
        this.FDirection = direction;
        this.FTextMode = textMode;
        this.FLastError = 0;
        this.FLastComment = "";
        // Blocks exist from construction on, so a size of zero leaves the list empty and the first
        // run() fires OnFinish straight away.
        splitIntoBlocks();
        return;
    }

    @Override
    public  void Destroy()
    {
        // freeAndNil works through a one-element array, so the nil it writes back has to be copied
        // into the field afterwards.
        Object[] blocks = {FBlocks};
        SBUtils.freeAndNil(blocks);
        FBlocks = (ArrayList) blocks[0];
        byte[][] buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer, 0);
        buffer[0] = FBuffer;
        SBUtils.releaseArray(buffer);
        FBuffer = buffer[0];
        super.Destroy();
    }

    /**
     * Sends only the first batch; later batches are sent from the reply handlers once every active
     * request has been answered.
     */
    public final void run()
    {
        flushNextRequestSet();
    }

    /**
     * Cuts FSize bytes into consecutive blocks of at most FChunkSize. For example, size 10000,
     * chunk 4096, offset 100 and start index 0 give blocks of 4096 at 100 (index 0), 4096 at 4196
     * (index 4096) and 1808 at 8292 (index 8192).
     */
    final void splitIntoBlocks()
    {
        long fill;
        TElSftpTransferBlock blk;
        int c;
        c = FStartIndex;
        fill = 0;
        while ((FSize > fill))
        {
            blk = new TElSftpTransferBlock();
            blk.FId = -1;
            blk.FSize = SBUtils.min(FChunkSize, (FSize - fill));
            blk.FOffset = (FOffset + fill);
            // Without a target buffer no index is tracked, so c does not advance.
            if (((FBuffer != null ? FBuffer.length : 0) == 0))
            {
                blk.FStartIndex = -1;
            }
            else
            {
                blk.FStartIndex = c;
                c += blk.FSize;
            }

            fill += blk.FSize;
            blk.FState = TSBSftpTransferBlockState.bsPostponed;
            FBlocks.add_2( blk);
        }

    }

    /**
     * Walks the list from the front, turning postponed blocks into requests until FMaxActiveCount
     * is reached. A block that is already requested or finished is skipped but still counts as a
     * step.
     */
    final void flushNextRequestSet()
    {
        TElSftpTransferBlock b;
        int i;
        if ((FBlocks.getCount() != 0))
        {
            i = 0;
            while (((FBlocks.getCount() > i) && (FMaxActiveCount > FActiveCount)))
            {
                b = ((TElSftpTransferBlock)FBlocks.getItem(i));
                if (b.FState==TSBSftpTransferBlockState.bsPostponed)
                {
                    if (FDirection==TSBSftpTransferDirection.tdDownload)
                    {
                        if (FOnReadRequest.method.code!=null)
                        {
                            // The id returned by the handler is what processData and processStatus
                            // use to match a reply to its block.
                            b.FId = FOnReadRequest.invoke(this, FHandle, b.FOffset, (int)b.FSize);
                        }

                    }
                    else
                    {
                        if (FDirection==TSBSftpTransferDirection.tdUpload)
                        {
                            if (FOnWriteRequest.method.code!=null)
                            {
                                // The last argument is true only for the block at the end of the
                                // list at the moment of the request.
                                b.FId = FOnWriteRequest.invoke(this, FHandle, FBuffer, b.FStartIndex, b.FOffset, (int)b.FSize, ((FBlocks.getCount() - 1) == i));
                            }

                        }

                    }

                    // The block counts as requested and active even when no handler is set, in
                    // which case its id stays -1.
                    b.FState = TSBSftpTransferBlockState.bsRequested;
                    FActiveCount++;
                }

                i++;
            }

        }
        else
        {
            // An empty list is the only path that raises OnFinish.
            if (FOnFinish.method.code!=null)
            {
                FOnFinish.invoke(this);
            }

        }

    }

    /**
     * Returns false when no block has this id. Whatever the result, it starts the next batch once
     * no requests are active.
     */
    public final boolean processData(int id, byte[] buffer, int startIndex, int size)
    {
        boolean result;
        TElSftpTransferBlock b = null;
        int i;
        boolean found;
        result = false;
        i = 0;
        while (true)
        {
            if (!(FBlocks.getCount() > i))
            {
                break;
            }

            if ((((TElSftpTransferBlock)FBlocks.getItem(i)).FId == id))
            {
                b = ((TElSftpTransferBlock)FBlocks.getItem(i));
                // Without a target buffer, data must be delivered in order, so out-of-order blocks are cached
                if ((i != 0) && ((FBuffer != null ? FBuffer.length : 0) == 0))
                {
                    // With no buffer, a block other than the head is held in its cache and marked
                    // finished, so OnData never sees bytes ahead of earlier blocks. For example,
                    // if block B of A, B, C arrives first it waits here, and it is delivered right
                    // after A.
                    b.FCache = SBUtils.cloneArray(buffer, startIndex, size);
                    b.FState = TSBSftpTransferBlockState.bsFinished;
                }
                else
                {
                    // A block that is fully served is freed and removed. A short reply leaves the
                    // block in the list, postponed, for the remainder.
                    found = blockDataReceived(((TElSftpTransferBlock)FBlocks.getItem(i)), buffer, startIndex, size);
                    if (found)
                    {
                        ((TElSftpTransferBlock)FBlocks.getItem(i)).Free();
                        FBlocks.removeAt(i);
                    }

                    if (((FBuffer != null ? FBuffer.length : 0) == 0))
                    {
                        // After the head is handled, cached blocks now at the front are delivered
                        // in order. The loop stops at the first block that is not finished or
                        // whose cache fell short of its size.
                        while ((FBlocks.getCount() > 0) && (((TElSftpTransferBlock)FBlocks.getItem(0)).FState==TSBSftpTransferBlockState.bsFinished))
                        {
                            b = ((TElSftpTransferBlock)FBlocks.getItem(0));
                            found = blockDataReceived(((TElSftpTransferBlock)FBlocks.getItem(0)), b.FCache, 0, (b.FCache != null ? b.FCache.length : 0));
                            if (found)
                            {
                                ((TElSftpTransferBlock)FBlocks.getItem(0)).Free();
                                FBlocks.removeAt(0);
                            }
                            else
                            {
                                break;
                            }

                        }

                    }

                }

                // Counts the bytes actually received, which may be fewer than the block size, and
                // frees one active slot.
                FReceived += size;
                FProcessed += size;
                FActiveCount--;
                result = true;
                // A cancel from the progress handler drops only postponed blocks. Requested ones
                // stay so that their replies can still be matched.
                if (!doProgress(FTotal, FProcessed))
                {
                    cancelAllRequests();
                }

                break;
            }

            i++;
        }

        if (FActiveCount == 0)
        {
            flushNextRequestSet();
        }

        return result;
    }

    /**
     * Handles a status reply for a block id: the block is always freed and removed. Any status
     * other than 0 drops the postponed blocks and records the status and message as the last
     * error.
     */
    public final boolean processStatus(int id, int status, String message)
    {
        boolean result;
        TElSftpTransferBlock b;
        int i;
        result = false;
        i = 0;
        while (true)
        {
            if (!(FBlocks.getCount() > i))
            {
                break;
            }

            if ((((TElSftpTransferBlock)FBlocks.getItem(i)).FId == id))
            {
                b = ((TElSftpTransferBlock)FBlocks.getItem(i));
                // Status 1 leaves the processed count unchanged. Any other status counts the whole
                // remaining block size as processed.
                if (status != 1)
                {
                    FProcessed += b.FSize;
                }

                Object[] blockRef = {b};
                SBUtils.freeAndNil(blockRef);
                b = (TElSftpTransferBlock) blockRef[0];
                FBlocks.removeAt(i);
                FActiveCount--;
                if (status != 0)
                {
                    cancelAllRequests();
                    FLastError = status;
                    FLastComment = message;
                }

                // A cancel from the progress handler replaces any error recorded just above with
                // its own code and message.
                if (!doProgress(FTotal, FProcessed))
                {
                    cancelAllRequests();
                    FLastError = 106;
                    FLastComment = "Synchronous operation has been cancelled";
                }

                result = true;
                break;
            }

            i++;
        }

        if (FActiveCount == 0)
        {
            flushNextRequestSet();
        }

        return result;
    }

    /**
     * Returns true when the block is complete and can be removed. In text mode the whole chunk
     * goes to OnASCIIData and the block is always treated as complete.
     */
    final boolean blockDataReceived(TElSftpTransferBlock block, byte[] buffer, int startIndex, int size)
    {
        boolean result;
        int c;
        result = true;
        if (FTextMode)
        {
            if (FOnASCIIData.method.code!=null)
            {
                FOnASCIIData.invoke(this, SBUtils.cloneArray(buffer, startIndex, size));
            }

        }
        else
        {
            // Bytes beyond the block size are ignored, so a reply never spills into the next
            // block's part of the buffer.
            if (size >= block.FSize)
            {
                size = (int)block.FSize;
                c = block.FStartIndex;
                result = true;
            }
            else
            {
                // Partial data: the remainder of the block is requested again later
                c = block.FStartIndex;
                // Example: a 4096-byte block at offset 100 that gets 1000 bytes becomes a
                // 3096-byte block at offset 1100, with its start index 1000 further on. c still
                // holds the old index, so the bytes received land in the right place.
                block.FOffset += size;
                block.FSize -= size;
                block.FId = -1;
                if ((((FBuffer != null ? FBuffer.length : 0) != 0)))
                {
                    block.FStartIndex += size;
                }

                block.FState = TSBSftpTransferBlockState.bsPostponed;
                result = false;
            }

            // For uploads the bytes are only counted. Nothing is copied or passed to a handler.
            if ((FDirection==TSBSftpTransferDirection.tdDownload))
            {
                if (((FBuffer != null ? FBuffer.length : 0) == 0))
                {
                    if (FOnData.method.code!=null)
                    {
                        FOnData.invoke(this, SBUtils.cloneArray(buffer, startIndex, size));
                    }

                }
                else
                {
                    SBUtils.sbMove(buffer, startIndex, FBuffer, c, size);
                }

            }

        }

        return result;
    }

    /**
     * Removes only postponed blocks, so requests already sent keep their entries until their
     * replies arrive. Once those drain, the list empties and the next flush fires OnFinish.
     */
    final void cancelAllRequests()
    {
        int i;
        i = 0;
        while ((FBlocks.getCount() > i))
        {
            if ((((TElSftpTransferBlock)FBlocks.getItem(i)).FState==TSBSftpTransferBlockState.bsPostponed))
            {
                ((TElSftpTransferBlock)FBlocks.getItem(i)).Free();
                FBlocks.removeAt(i);
            }
            else
            {
                i++;
            }

        }

    }

    /**
     * Frees every block, requested ones included, so later replies no longer match any id and
     * operationFinished returns true.
     */
    public final void terminate()
    {
        while ((FBlocks.getCount() > 0))
        {
            ((TElSftpTransferBlock)FBlocks.getItem(0)).Free();
            FBlocks.removeAt(0);
        }

    }

    public final boolean operationFinished()
    {
        boolean result;
        result = false;
        result = (FBlocks.getCount() == 0);
        return result;
    }

    /**
     * Returns true to go on. The handler sets the flag to cancel, and without a handler the
     * transfer always continues.
     */
    final boolean doProgress(long total, long current)
    {
        boolean result;
        TSBBoolean do_ = new TSBBoolean();
        if (FOnProgress.method.code==null)
        {
            result = true;
        }
        else
        {
            // The flag is reset to false before each call, so a handler that does nothing lets the
            // transfer go on.
            TSBBoolean.assign(false).fpcDeepCopy(do_);
            FOnProgress.invoke(this, total, current, do_);
            result = TSBBoolean.not(do_);
        }

        return result;
    }

    public  TElSftpTransferManager() 
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TSBSftpTransferDirection getDirection()
    {
        TSBSftpTransferDirection tdDownload = TSBSftpTransferDirection.tdDownload;
        return FDirection;
    }

    public byte[] getHandle()
    {
        return FHandle;
    }

    public String getLastComment()
    {
        String result;
        result = FLastComment;
        return result;
    }

    public int getLastError()
    {
        int result;
        result = 0;
        result = FLastError;
        return result;
    }

    /**
     * The event getters return a new object filled from the held event, not the field itself.
     */
    public TSBSftpDataEvent getOnASCIIData()
    {
        TSBSftpDataEvent tSBSftpDataEvent = new TSBSftpDataEvent();
        FOnASCIIData.fpcDeepCopy(tSBSftpDataEvent);
        return tSBSftpDataEvent;
    }

    public TSBSftpDataEvent getOnData()
    {
        TSBSftpDataEvent tSBSftpDataEvent = new TSBSftpDataEvent();
        FOnData.fpcDeepCopy(tSBSftpDataEvent);
        return tSBSftpDataEvent;
    }

    public TNotifyEvent getOnFinish()
    {
        TNotifyEvent tNotifyEvent = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(tNotifyEvent);
        return tNotifyEvent;
    }

    public TSBProgressEvent getOnProgress()
    {
        TSBProgressEvent tSBProgressEvent = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(tSBProgressEvent);
        return tSBProgressEvent;
    }

    public TSBSftpReadRequestEvent getOnReadRequest()
    {
        TSBSftpReadRequestEvent tSBSftpReadRequestEvent = new TSBSftpReadRequestEvent();
        FOnReadRequest.fpcDeepCopy(tSBSftpReadRequestEvent);
        return tSBSftpReadRequestEvent;
    }

    public TSBSftpWriteRequestEvent getOnWriteRequest()
    {
        TSBSftpWriteRequestEvent tSBSftpWriteRequestEvent = new TSBSftpWriteRequestEvent();
        FOnWriteRequest.fpcDeepCopy(tSBSftpWriteRequestEvent);
        return tSBSftpWriteRequestEvent;
    }

    public long getReceived()
    {
        long result;
        result = FReceived;
        return result;
    }

    public boolean getTextMode()
    {
        boolean result;
        result = FTextMode;
        return result;
    }

    /**
     * The setters fill the held event from value rather than replacing the field, so the event
     * objects the class holds stay the same.
     */
    public void setOnASCIIData(TSBSftpDataEvent value)
    {
        value.fpcDeepCopy(FOnASCIIData);
    }

    public void setOnData(TSBSftpDataEvent value)
    {
        value.fpcDeepCopy(FOnData);
    }

    public void setOnFinish(TNotifyEvent value)
    {
        value.fpcDeepCopy(FOnFinish);
    }

    public void setOnProgress(TSBProgressEvent value)
    {
        value.fpcDeepCopy(FOnProgress);
    }

    public void setOnReadRequest(TSBSftpReadRequestEvent value)
    {
        value.fpcDeepCopy(FOnReadRequest);
    }

    public void setOnWriteRequest(TSBSftpWriteRequestEvent value)
    {
        value.fpcDeepCopy(FOnWriteRequest);
    }

}
