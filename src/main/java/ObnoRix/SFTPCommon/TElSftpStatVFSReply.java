/*
 * Holds eleven 64-bit values of an SFTP extended reply and maps them to and from the inherited
 * FReplyData buffer as consecutive 8-byte slots. loadFromBuffer walks the buffer with
 * readNextUInt64, which advances a shared cursor. saveToBuffer builds eleven parts from the
 * getters and concatenates them, so the slot order in the two methods must stay identical. assign
 * and assignTo copy between replies by serializing the source and parsing the result back into
 * fields.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

public class TElSftpStatVFSReply extends TElSftpExtendedReply {
    protected long FBSize;
    protected long FFRSize;
    protected long FBlocks;
    protected long FBFree;
    protected long FBAvail;
    protected long FFiles;
    protected long FFFree;
    protected long FFAvail;
    protected long FFSid;
    protected long FFlag;
    protected long FNamemax;

    /**
     * Rejects any source that is not this reply type. It serializes the source's current fields,
     * takes the array from cloneArray as FReplyData, and parses it; the boolean from
     * loadFromBuffer is ignored.
     */
    public void assign(TElSftpExtendedReply source) {
        TElSftpStatVFSReply sfr = null;
        if (!(source instanceof TElSftpStatVFSReply)) {
            throw new EElSFTPError(new String("Invalid parameter"));
        }
        sfr = (TElSftpStatVFSReply) source;
        sfr.saveToBuffer();
        FReplyData = SBUtils.cloneArray(sfr.getReplyData());
        loadFromBuffer();
    }

    /**
     * Works by calling dest.assign(this), which also refreshes this reply's own FReplyData through
     * saveToBuffer.
     */
    public void assignTo(TElSftpExtendedReply dest) {
        TElSftpStatVFSReply sfr = null;
        if (!(dest instanceof TElSftpStatVFSReply)) {
            throw new EElSFTPError(new String("Invalid parameter"));
        }
        sfr = (TElSftpStatVFSReply) dest;
        sfr.assign(this);
    }

    /**
     * position is a one-element array used as an in-out cursor. The value is read at position[0],
     * and then the cursor moves 8 bytes, so successive calls read offsets 0, 8, 16 and so on. The
     * full buffer length is passed as the read limit each time.
     */
    protected final long readNextUInt64(int[] position) {
        long Result = 0L;
        Result = SBSSHUtils.readUINT64(FReplyData, position[0], ((FReplyData != null) ? FReplyData.length : 0));
        position[0] = position[0] + 8;
        return Result;
    }

    public boolean loadFromBuffer() {
        boolean Result = false;
        Result = false;
        // 88 bytes is eleven 8-byte slots; a shorter or null buffer returns false without changing
        // any field.
        if ((((FReplyData != null) ? FReplyData.length : 0) < 88)) {
            return Result;
        }
        try {
            // The cursor starts at 0 and ends at 88 after the eleventh read, with FNamemax coming
            // from offset 80.
            int[] position = new int[]{0};
            FBSize = readNextUInt64(position);
            FFRSize = readNextUInt64(position);
            FBlocks = readNextUInt64(position);
            FBFree = readNextUInt64(position);
            FBAvail = readNextUInt64(position);
            FFiles = readNextUInt64(position);
            FFFree = readNextUInt64(position);
            FFAvail = readNextUInt64(position);
            FFSid = readNextUInt64(position);
            FFlag = readNextUInt64(position);
            FNamemax = readNextUInt64(position);
            Result = true;
        } catch (Exception __exception) {
            if (SBUtils.defaultExceptionHandler(__exception)) throw __exception;
        }
        return Result;
    }

    public void saveToBuffer() {
        // Values come through the public getters rather than directly from the fields, so a
        // subclass that overrides a getter changes what is written.
        byte[][] parts = new byte[11][];
        byte[][] partsCopy = null;
        int i = 0;
        system.fpc_initialize_array_dynarr(parts, 0);
        parts[0] = SBUtils.getBytes64(getBSize());
        parts[1] = SBUtils.getBytes64(getFRSize());
        parts[2] = SBUtils.getBytes64(getBlocks());
        parts[3] = SBUtils.getBytes64(getBFree());
        parts[4] = SBUtils.getBytes64(getBAvail());
        parts[5] = SBUtils.getBytes64(getFiles());
        parts[6] = SBUtils.getBytes64(getFFree());
        parts[7] = SBUtils.getBytes64(getFAvail());
        parts[8] = SBUtils.getBytes64(getFSid());
        parts[9] = SBUtils.getBytes64(getFlag());
        parts[10] = SBUtils.getBytes64(getNamemax());
        partsCopy = new byte[11][];
        int itemIndex = 0;
        system.fpc_initialize_array_dynarr(partsCopy, 0);
        for (itemIndex = 0; itemIndex < 11; itemIndex++) {
            partsCopy[itemIndex] = parts[itemIndex];
        }
        FReplyData = SBUtils.sbConcatMultipleArrays(partsCopy);
        // release the temporary field buffers
        i = -1;
        // Indices 0 through 10 are each released through a one-element holder, whose possibly
        // replaced reference is written back into parts.
        do {
            i++;
            byte[][] partRef = new byte[1][];
            system.fpc_initialize_array_dynarr(partRef, 0);
            partRef[0] = parts[i];
            SBUtils.releaseArray(partRef);
            parts[i] = partRef[0];
        } while (!(i == 10));
    }

    public long getBSize() {
        return FBSize;
    }

    /**
     * Setters update only the field; FReplyData is not rebuilt until saveToBuffer is called.
     */
    public void setBSize(final long __value) {
        FBSize = __value;
    }

    public long getFRSize() {
        return FFRSize;
    }

    public void setFRSize(final long __value) {
        FFRSize = __value;
    }

    public long getBlocks() {
        return FBlocks;
    }

    public void setBlocks(final long __value) {
        FBlocks = __value;
    }

    public long getBFree() {
        return FBFree;
    }

    public void setBFree(final long __value) {
        FBFree = __value;
    }

    public long getBAvail() {
        return FBAvail;
    }

    public void setBAvail(final long __value) {
        FBAvail = __value;
    }

    public long getFiles() {
        return FFiles;
    }

    public void setFiles(final long __value) {
        FFiles = __value;
    }

    public long getFFree() {
        return FFFree;
    }

    public void setFFree(final long __value) {
        FFFree = __value;
    }

    public long getFAvail() {
        return FFAvail;
    }

    public void setFAvail(final long __value) {
        FFAvail = __value;
    }

    public long getFSid() {
        return FFSid;
    }

    public void setFSid(final long __value) {
        FFSid = __value;
    }

    public long getFlag() {
        return FFlag;
    }

    public void setFlag(final long __value) {
        FFlag = __value;
    }

    public long getNamemax() {
        return FNamemax;
    }

    public void setNamemax(final long __value) {
        FNamemax = __value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
