/*
 * Holds the five numeric values of an SFTP space-available reply and converts them to and from the
 * flat byte buffer FReplyData, which it inherits from TElSftpExtendedReply. loadFromBuffer reads
 * four 64-bit values at offsets 0, 8, 16 and 24 and a 32-bit value at offset 32. saveToBuffer
 * writes them back in that same order. The setters change only the fields, so saveToBuffer must
 * run before the buffer means anything, and assign does this on its source.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

public class TElSftpSpaceAvailableReply extends TElSftpExtendedReply {
    long FBytesOnDevice;
    long FUnusedBytesOnDevice;
    long FBytesAvailableToUser;
    long FUnusedBytesAvailableToUser;
    int FBytesPerAllocationUnit;

    /**
     * Accepts only another space-available reply and otherwise throws EElSFTPError. The source is
     * serialized first so that its buffer matches its current field values. The array from
     * cloneArray then becomes this reply's FReplyData and is parsed into the fields, and the
     * boolean from loadFromBuffer is ignored.
     */
    public void assign(TElSftpExtendedReply source) {
        TElSftpSpaceAvailableReply sourceReply = null;
        if (!(source instanceof TElSftpSpaceAvailableReply)) {
            throw new EElSFTPError(new String("Invalid parameter"));
        }
        sourceReply = (TElSftpSpaceAvailableReply) source;
        sourceReply.saveToBuffer();
        FReplyData = SBUtils.cloneArray(sourceReply.getReplyData());
        loadFromBuffer();
    }

    /**
     * Delegates to dest.assign(this), which as a side effect also rewrites this reply's own
     * FReplyData through saveToBuffer.
     */
    public void assignTo(TElSftpExtendedReply dest) {
        TElSftpSpaceAvailableReply destReply = null;
        if (!(dest instanceof TElSftpSpaceAvailableReply)) {
            throw new EElSFTPError(new String("Invalid parameter"));
        }
        destReply = (TElSftpSpaceAvailableReply) dest;
        destReply.assign(this);
    }

    public boolean loadFromBuffer() {
        boolean Result = false;
        int Count = 0;
        Result = false;
        Count = ((FReplyData != null) ? FReplyData.length : 0);
        // 36 bytes is four 8-byte values plus one 4-byte value; a shorter or null buffer returns
        // false and leaves every field unchanged.
        if ((((FReplyData != null) ? FReplyData.length : 0) < 36)) {
            return Result;
        }
        try {
            FBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 0, Count);
            FUnusedBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 8, Count);
            FBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 16, Count);
            FUnusedBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 24, Count);
            FBytesPerAllocationUnit = SBSSHUtils.readLength(FReplyData, 32, Count);
            Result = true;
        } catch (Exception __exception) {
            if (SBUtils.defaultExceptionHandler(__exception)) throw __exception;
        }
        return Result;
    }

    public void saveToBuffer() {
        // Each slot holds one field's bytes in load order, so after concatenation the bytes from
        // slot 2 sit at offset 16.
        byte[][] parts = new byte[5][];
        byte[][] partsCopy = null;
        int i = 0;
        system.fpc_initialize_array_dynarr(parts, 0);
        parts[0] = SBUtils.getBytes64(FBytesOnDevice);
        parts[1] = SBUtils.getBytes64(FUnusedBytesOnDevice);
        parts[2] = SBUtils.getBytes64(FBytesAvailableToUser);
        parts[3] = SBUtils.getBytes64(FUnusedBytesAvailableToUser);
        parts[4] = SBUtils.getBytes32(FBytesPerAllocationUnit);
        partsCopy = new byte[5][];
        int itemIndex = 0;
        system.fpc_initialize_array_dynarr(partsCopy, 0);
        for (itemIndex = 0; itemIndex < 5; itemIndex++) {
            partsCopy[itemIndex] = parts[itemIndex];
        }
        FReplyData = SBUtils.sbConcatMultipleArrays(partsCopy);
        // release the temporary field buffers
        i = -1;
        // The do-while visits indices 0 through 4. releaseArray gets a one-element holder so it
        // can replace the reference, and that reference is written back into parts.
        do {
            i++;
            byte[][] partRef = new byte[1][];
            system.fpc_initialize_array_dynarr(partRef, 0);
            partRef[0] = parts[i];
            SBUtils.releaseArray(partRef);
            parts[i] = partRef[0];
        } while (!(i == 4));
    }

    public long getBytesOnDevice() {
        return FBytesOnDevice;
    }

    /**
     * Like every setter here, this updates only the field; FReplyData keeps its old bytes until
     * saveToBuffer runs.
     */
    public void setBytesOnDevice(final long __value) {
        FBytesOnDevice = __value;
    }

    public long getUnusedBytesOnDevice() {
        return FUnusedBytesOnDevice;
    }

    public void setUnusedBytesOnDevice(final long __value) {
        FUnusedBytesOnDevice = __value;
    }

    public long getBytesAvailableToUser() {
        return FBytesAvailableToUser;
    }

    public void setBytesAvailableToUser(final long __value) {
        FBytesAvailableToUser = __value;
    }

    public long getUnusedBytesAvailableToUser() {
        return FUnusedBytesAvailableToUser;
    }

    public void setUnusedBytesAvailableToUser(final long __value) {
        FUnusedBytesAvailableToUser = __value;
    }

    public int getBytesPerAllocationUnit() {
        return FBytesPerAllocationUnit;
    }

    public void setBytesPerAllocationUnit(final int __value) {
        FBytesPerAllocationUnit = __value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
