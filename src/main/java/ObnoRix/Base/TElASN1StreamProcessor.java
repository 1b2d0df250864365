/*
 * Runs an event-based ASN.1 parse over a byte array or a TElStream using a pooled parser that gets
 * this object as its FParent. Each parse pushes a virtual root tag info onto FStack, then
 * openChildTag pushes one info per tag and fires the begin event, and closeCurrentTag pops it,
 * fires the end event and returns the info to the tag-info factory. A tag's skip flag is inherited
 * by all its children, which then get no begin or end events. In stream mode, returnStreamData
 * seeks back to a tag's content and feeds it to the data event in chunks through FTmpBuffer, then
 * restores the stream position.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElASN1StreamProcessor extends TSBBaseObject 
{
    /**
     * Events are stored and returned by fpcDeepCopy, and each counts as assigned only when its
     * method.code is non-null.
     */
    protected TSBASN1StreamProcessorTagBeginEvent FOnTagBegin;
    protected TSBASN1StreamProcessorTagEndEvent FOnTagEnd;
    protected TSBASN1StreamProcessorTagDataEvent FOnTagData;
    /**
     * Stack of open tags. During a parse the bottom entry is the virtual root and the top is the
     * innermost open tag.
     */
    protected ArrayList FStack;
    protected byte[] FBuffer;
    /**
     * Allocated on first use by allocateTmpBufferIfNeeded, kept across calls and released in
     * Destroy.
     */
    protected byte[] FTmpBuffer;
    protected int FLastHeaderLen;
    protected long FBufferLength;
    protected long FCurrOffset;
    /**
     * Base added to tag offsets when returnStreamData seeks. In stream mode it is the stream
     * position taken when the parse starts.
     */
    protected long FInputOffset;
    /**
     * Byte limit for stream input; -1 means no limit.
     */
    protected long FInputStreamCount;
    protected long FMaxStreamPos;
    protected int FMaxSimpleTagLength;
    protected TElStream FInputStream;
    protected boolean FSingleLoad;
    /**
     * Set by closeCurrentTag in single-load mode once only the root level is left.
     */
    protected boolean FDataProcessed;
    protected long FSizeLeft;
    protected boolean FLastHeaderUndefLen;
    /**
     * When true, returnStreamData refuses to seek back into the stream.
     */
    protected boolean FOnePassMode;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElASN1StreamProcessor() {
        FOnTagBegin = new TSBASN1StreamProcessorTagBeginEvent();
        FOnTagEnd = new TSBASN1StreamProcessorTagEndEvent();
        FOnTagData = new TSBASN1StreamProcessorTagDataEvent();
        FStack = new ArrayList();
        FTmpBuffer = new byte[0];
    }

    @Override
    public void Destroy() {
        // Because the stack is emptied here first, the reset call below finds no tag infos to
        // release.
        if (FStack != null) {
            FStack.clear();
        }
        reset();
        Object[] os = {FStack};
        SBUtils.freeAndNil(os);
        FStack = (ArrayList) os[0];
        byte[][] bs = new byte[1][];
        system.fpc_initialize_array_dynarr(bs, 0);
        bs[0] = FTmpBuffer;
        SBUtils.releaseArray(bs);
        FTmpBuffer = bs[0];
        super.Destroy();
    }

    /**
     * Returns every stacked tag info to the factory, empties the stack and turns one-pass mode
     * off.
     */
    public final void reset() {
        TElASN1TagInfo ti;

        if (FStack.getCount() > 0) {
            int i = 0;
            while (true) {
                i = i + 1;
                ti = (TElASN1TagInfo)FStack.getItem((i) - 1);
                TElASN1TagInfo[] infos = {ti};
                SBASN1Tree.asn1TagInfoFactory().releaseTagInfo(infos);
                ti = infos[0];
                if ((FStack.getCount() - 1) <= ((i) - 1))
                    break;
            }
        }
            FStack.clear();
        FOnePassMode = false;
    }

    public final int processBuffer(byte[] fBuffer, int fInputOffset, int fBufferLength) {
        int result;

        // Defaults to multi-load mode.
        result = processBuffer(fBuffer, fInputOffset, fBufferLength, false);
        return result;
    }

    public final int processBuffer(byte[] fBuffer, int fInputOffset, int fBufferLength, boolean singleLoad) {
        int result;
        TElASN1TagInfo rootTagInfo;
        TElASN1ParserSPArray asn1sp;

        // The result is FCurrOffset, reset to 0 before parsing and read when parse returns. It is
        // -1 when an exception is swallowed.
        FSingleLoad = singleLoad;
        asn1sp = (TElASN1ParserSPArray)SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserSPArray.class);
        try {
            FInputStream = null;

            rootTagInfo = SBASN1Tree.asn1TagInfoFactory().getTagInfo();
            try {
                rootTagInfo.FVirtualRoot = true;
                // The root goes first so that top-level tags get it as their parent. For example,
                // the first top-level tag sees a count of 1 and gets FDepth 1 and FIndex 0, and
                // the next one gets FIndex 1.
                FStack.add_2(rootTagInfo);

                asn1sp.FParent = this;
                asn1sp.setRaiseOnEOC(true);
                asn1sp.setMaxSimpleTagLength(0);
                FBuffer = fBuffer;
                FInputOffset = fInputOffset;
                FBufferLength = fBufferLength;
                FOnePassMode = false;
                // Limits parsing to the supplied byte count.
                asn1sp.setMaxDataLength(fBufferLength);
                asn1sp.setAsyncDataMode(true);
                asn1sp.setSingleLoad(FSingleLoad);
                FCurrOffset = 0;
                try {
                    asn1sp.parse();
                    result = (int)FCurrOffset;
                } catch (java.lang.Exception e) {
                    // The exception is re-thrown only when defaultExceptionHandler returns true;
                    // otherwise it is dropped and the result becomes -1.
                    if (SBUtils.defaultExceptionHandler(e)) {
                        throw e;
                    }
                    result = -1;
                }
                if (result < 0) {
                    ;
                } else {
                    // Destroy current tags till the level of root tag will be reached
                    while (FStack.getCount() > 1) {
                        closeCurrentTag();
                    }
                }
                // Drops the reference to the caller's array.
                FBuffer = new byte[0];
            } finally {
                // Runs even when parsing throws, so the root info is always returned to the
                // factory.
                FStack.clear();
                TElASN1TagInfo[] infos = {rootTagInfo};
                SBASN1Tree.asn1TagInfoFactory().releaseTagInfo(infos);
                rootTagInfo = infos[0];
            }
        } finally {
            // The parser goes back to the factory pool on every exit path.
            TElASN1Parser[] parsers = {asn1sp};
            SBASN1.asn1ParserFactory().releaseASN1Parser(parsers);
        }

        return result;
    }

    public final long processStream(TElStream fInputStream, long fInputOffset, boolean onePass) {
        long result;

        result = processStream(fInputStream, fInputOffset, onePass, false);
        return result;
    }

    /**
     * A positive fInputOffset is used as the byte limit. Zero or a negative value means no limit,
     * which is passed to the parser as SB_ASN1_MAXINT64.
     */
    public final long processStream(TElStream fInputStream, long fInputOffset, boolean onePass, boolean singleLoad) {
        long result;
        TElASN1TagInfo rootTagInfo;
        TElASN1ParserSPStream asn1sp;

        FSingleLoad = singleLoad;
        asn1sp = (TElASN1ParserSPStream)SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserSPStream.class);
        try {
            rootTagInfo = SBASN1Tree.asn1TagInfoFactory().getTagInfo();
            try {
                rootTagInfo.FVirtualRoot = true;
                FStack.add_2(rootTagInfo);

                asn1sp.FParent = this;
                asn1sp.setRaiseOnEOC(true);
                asn1sp.setMaxSimpleTagLength(0);
                FInputStream = fInputStream;
                // Stays -1 when an exception is swallowed, so open tags are then left for the
                // finally block.
                result = -1;
                if (fInputOffset > 0) {
                    FInputStreamCount = fInputOffset;
                } else {
                    FInputStreamCount = -1; // "unlimited"
                }
                FOnePassMode = onePass;
                FBuffer = new byte[0];
                if (FInputStreamCount == -1) {
                    asn1sp.setMaxDataLength(SBASN1Tree.SB_ASN1_MAXINT64);
                } else {
                    asn1sp.setMaxDataLength(FInputStreamCount);
                }
                asn1sp.setAsyncDataMode(true);
                asn1sp.setSingleLoad(FSingleLoad);
                // The base position is recorded only outside one-pass mode, which is the only mode
                // where returnStreamData seeks.
                if (!onePass) {
                    FInputOffset = fInputStream.getPosition();
                }
                FCurrOffset = 0;
                 try {
                    asn1sp.parse();
                    result = FCurrOffset;
                } catch (java.lang.Exception e) {
                    if (SBUtils.defaultExceptionHandler(e)) {
                        throw e;
                    }
                }
                if (result < 0) {
                    ;
                } else {
                    // Destroy current tags till the level of root tag will be reached
                    while (FStack.getCount() > 1) {
                        closeCurrentTag();
                    }
                }
                FInputStream = null;
            } finally {
                FStack.clear();
                TElASN1TagInfo[] infos = {rootTagInfo};
                SBASN1Tree.asn1TagInfoFactory().releaseTagInfo(infos);
                rootTagInfo = infos[0];
            }
        } finally {
            TElASN1Parser[] parsers = {asn1sp};
            SBASN1.asn1ParserFactory().releaseASN1Parser(parsers);
        }

        return result;
    }

    /**
     * Allocates only when the buffer is empty; later calls reuse it.
     */
    protected final void allocateTmpBufferIfNeeded() {
        int tmpBufferLength;
        int allocateSize;

        tmpBufferLength = (FTmpBuffer != null) ? FTmpBuffer.length : 0;
        if (tmpBufferLength == 0) {
            allocateSize = SBASN1Tree.SB_ASN1SP_TMP_BUFFER_LENGTH;

            FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[allocateSize], false, true);
        }
    }

    /**
     * Seeks to dataOffset plus FInputOffset and reads at most one buffer per round. For example,
     * with a 4096-byte buffer, 10000 bytes arrive as 4096, 4096 and 1808. The loop stops when a
     * handler sets skip or a read returns nothing.
     */
    protected final void returnStreamData(TElASN1TagInfo tagInfo, long dataOffset, long dataLength) {
        long prevStreamPos;
        long sizeToRead;
        int readBytes;
        TSBBoolean skipContent;

        skipContent = new TSBBoolean();
        // Return content data sequentially in small blocks
        if ((((TSBASN1StreamProcessorTagDataEvent)FOnTagData).method.code != null) && (dataLength != 0)) {
            if (FOnePassMode) {
                // Content cannot be re-read because this mode does not seek backwards.
                throw new EElASN1Error(519, "Cannot return data asynchronously in one-pass mode");
            }
            prevStreamPos = FInputStream.getPosition();
            try {
                FInputStream.setPosition(dataOffset + FInputOffset);
                allocateTmpBufferIfNeeded();

                while (dataLength > 0) {
                    sizeToRead = SBUtils.min(dataLength, (FTmpBuffer != null) ? FTmpBuffer.length : 0);
                    readBytes = FInputStream.read(FTmpBuffer, 0, (int)sizeToRead);
                    // Cleared before every chunk, so a skip request applies only to the call that
                    // sets it.
                    TSBBoolean.assign(false).fpcDeepCopy(skipContent);
                    if (readBytes > 0) {
                        ((TSBASN1StreamProcessorTagDataEvent)FOnTagData).invoke(this, tagInfo, FTmpBuffer, 0, readBytes, skipContent);
                    }
                    if (TSBBoolean.assign(skipContent) || (readBytes <= 0)) {
                        break;
                    };
                    dataLength -= readBytes;
                }
            } finally {
                // Restores the position so the parser continues where it stopped.
                FInputStream.setPosition(prevStreamPos);
            }
        }
    }

    /**
     * Undefined-length tags get sizes of 0. Otherwise the content size is the length minus the
     * header, so length 10 with a 2-byte header gives 8. Depth is the stack count before the push.
     */
    protected final void openChildTag(int tagID, boolean constructed, long offset, long length, boolean undefinedSize, int headerLength) {
        TElASN1TagInfo tagInfo;
        TElASN1TagInfo parentTagInfo;
        TSBBoolean skipContent;
        int newIndex;

        skipContent = new TSBBoolean();
        tagInfo = SBASN1Tree.asn1TagInfoFactory().getTagInfo();

        tagInfo.FTagID = tagID;
        tagInfo.FConstrained = constructed;
        tagInfo.FOffset = offset;
        tagInfo.FUndefSize = undefinedSize;
        tagInfo.FHeaderSize = headerLength;
        if (undefinedSize) {
            tagInfo.FSize = 0;
            tagInfo.FContentSize = 0;
        } else {
            tagInfo.FSize = length;
            tagInfo.FContentSize = length - headerLength;
        }
        tagInfo.FDepth = FStack.getCount();
        TSBObject.assign((Object) null).fpcDeepCopy(tagInfo.FData);

        newIndex = 0;
        TSBBoolean.assign(false).fpcDeepCopy(skipContent);

        if (FStack.getCount() != 0) {
            parentTagInfo = (TElASN1TagInfo)FStack.getItem(FStack.getCount() - 1);
            tagInfo.FParent = parentTagInfo;
            // Inherits the parent's skip flag, so a child of a skipped tag also skips and gets no
            // begin event.
            TSBBoolean.assign(tagInfo.FParent.FSkipContent).fpcDeepCopy(skipContent);
            // Takes the parent's running child counter as this tag's index, then increments it for
            // the next sibling.
            newIndex = tagInfo.FParent.FNextChildIndex;
            tagInfo.FParent.FNextChildIndex = tagInfo.FParent.FNextChildIndex + 1;
        } else {
            tagInfo.FParent = null;
        }
        tagInfo.FIndex = newIndex;
        FStack.add_2(tagInfo);
        // Invoke BeginTag event (and set skipContent if handler has set it)
        if (TSBBoolean.not(skipContent) && (((TSBASN1StreamProcessorTagBeginEvent)FOnTagBegin).method.code != null)) {
            ((TSBASN1StreamProcessorTagBeginEvent)FOnTagBegin).invoke(this, tagInfo, skipContent);
        }
        // Stores the final flag so that children and closeCurrentTag see it.
        tagInfo.FSkipContent = TSBBoolean.assign(skipContent);
    }

    protected final void closeCurrentTag() {
        TElASN1TagInfo tagInfo;

        if (FStack.getCount() > 0) {
            tagInfo = (TElASN1TagInfo)FStack.getItem(FStack.getCount() - 1);
            // The end event is suppressed when the parent is skipping. The tag info is still
            // popped and released.
            if ((tagInfo.FParent == null) || !tagInfo.FParent.FSkipContent) {
                // Invoke EndTag event
                if (((TSBASN1StreamProcessorTagEndEvent)FOnTagEnd).method.code != null) {
                    ((TSBASN1StreamProcessorTagEndEvent)FOnTagEnd).invoke(this, tagInfo);
                }
            }
            FStack.removeAt(FStack.getCount() - 1);

            TElASN1TagInfo[] infos = {tagInfo};
            SBASN1Tree.asn1TagInfoFactory().releaseTagInfo(infos);
            tagInfo = infos[0];
            // In single-load mode, closing the last top-level tag leaves the count at 1 and marks
            // the data as processed.
            if ((FStack.getCount() <= 1) && (FSingleLoad)) {
                // single load mode
                FDataProcessed = true;
                FSizeLeft = 0;
            }
        } else {
            // Raised when a close arrives with nothing on the stack.
            throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Getters return copies, and the setters copy into the existing fields.
     */
    public TSBASN1StreamProcessorTagBeginEvent getOnTagBegin() {
        TSBASN1StreamProcessorTagBeginEvent result = new TSBASN1StreamProcessorTagBeginEvent();
        ((TSBASN1StreamProcessorTagBeginEvent)FOnTagBegin).fpcDeepCopy(result);
        return result;
    }

    public TSBASN1StreamProcessorTagDataEvent getOnTagData() {
        TSBASN1StreamProcessorTagDataEvent result = new TSBASN1StreamProcessorTagDataEvent();
        ((TSBASN1StreamProcessorTagDataEvent)FOnTagData).fpcDeepCopy(result);
        return result;
    }

    public TSBASN1StreamProcessorTagEndEvent getOnTagEnd() {
        TSBASN1StreamProcessorTagEndEvent result = new TSBASN1StreamProcessorTagEndEvent();
        ((TSBASN1StreamProcessorTagEndEvent)FOnTagEnd).fpcDeepCopy(result);
        return result;
    }

    public void setOnTagBegin(TSBASN1StreamProcessorTagBeginEvent value) {
        value.fpcDeepCopy((TSBASN1StreamProcessorTagBeginEvent)FOnTagBegin);
    }

    public void setOnTagData(TSBASN1StreamProcessorTagDataEvent value) {
        value.fpcDeepCopy((TSBASN1StreamProcessorTagDataEvent)FOnTagData);
    }

    public void setOnTagEnd(TSBASN1StreamProcessorTagEndEvent value) {
        value.fpcDeepCopy((TSBASN1StreamProcessorTagEndEvent)FOnTagEnd);
    }
}
