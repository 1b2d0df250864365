/*
 * Models the SFTP supported-capabilities extension. It converts between the raw FExtType/FExtData
 * pair and typed fields, in two wire layouts: version 1 and version 2. loadFromBuffer picks the
 * layout by comparing FExtType with SSH_EXT_SUPPORTED or SSH_EXT_SUPPORTED2, fills the fields and
 * records the layout in FVersion. saveToBuffer works in the other direction and chooses the layout
 * from FVersion. The constructor, assign, fillDefault and loadFromBuffer each run clear first,
 * which resets every field and both string lists. The is/set helpers query and edit the two 16-bit
 * block-mode vectors and the two extension-name lists in place.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElStringList;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

/**
 * SftpSupportedExtension class. Implements the server extended
 * attribute. Used to get the server capabilities.
 */
public class TElSftpSupportedExtension extends TSBSftpExtendedAttribute {
    int FMaxReadSize;
    int FSupportedAccessMask;
    int FSupportedAccessModes;
    int FSupportedAttribBits;
    int FSupportedAttributes;
    /**
     * Both block vectors are 16-bit bit sets kept in a short, where bit n (0..15) marks block mode
     * n. Readers mask with 65535 so that a set top bit is not read as a negative value.
     */
    short FSupportedBlockVector;
    short FSupportedOpenBlockVector;
    int FSupportedOpenModes;
    /**
     * Selects the layout saveToBuffer emits, 1 or 2. A value of 0 (after clear) or any other value
     * makes it write empty type and data.
     */
    int FVersion;

    /**
     * Both lists are created with the object, emptied by clear rather than replaced, and freed in
     * Destroy.
     */
    TElStringList FSupportedAttrExtensions = new TElStringList();
    TElStringList FSupportedExtensions = new TElStringList();

    /**
     * Creates the extended attribute class without data.
     */
    public TElSftpSupportedExtension() {
        super();
        this.clear();
    }

    @Override
    public void assign(TSBSftpExtendedAttribute attr) {
        // The base state is copied before the type check, so a wrong-typed argument still has its
        // base part assigned before the exception below is thrown.
        super.assign(attr);
        if (attr instanceof TElSftpSupportedExtension) {
            // Emptying the lists first makes the loops below replace, not append to, any existing
            // entries. The strings are copied one by one, so the two objects keep separate list
            // objects.
            this.clear();
            TElSftpSupportedExtension obj;
            obj = (TElSftpSupportedExtension) (attr);
            this.FSupportedAttributes = obj.FSupportedAttributes;
            this.FSupportedAttribBits = obj.FSupportedAttribBits;
            this.FSupportedAccessModes = obj.FSupportedAccessModes;
            this.FSupportedOpenModes = obj.FSupportedOpenModes;
            this.FSupportedAccessMask = obj.FSupportedAccessMask;
            this.FMaxReadSize = obj.FMaxReadSize;
            // The mask keeps the 16-bit pattern, and the short cast stores it unchanged.
            this.FSupportedOpenBlockVector = (short) ((int) obj.FSupportedOpenBlockVector & 65535);
            this.FSupportedBlockVector = (short) ((int) obj.FSupportedBlockVector & 65535);
            this.FVersion = obj.FVersion;
            int i;

            // Counted loop over 0..count-1. With 3 entries, stop1 is 2 and i1 runs 0, 1, 2. With 0
            // entries, stop1 is -1, so _i is -1, stop2 is 0 and step2 is -1; the test -1 >= 0
            // fails at once and nothing is copied. With 1 entry, the descending form runs only i1
            // = 0.
            for (int start = 0,
                     stop1 = obj.FSupportedAttrExtensions.getCount() - 1,
                     step1 = 1,
                     _i = (start < stop1 ? start : stop1),
                     stop2 = (start < stop1 ? stop1 : start),
                     step2  = (start < stop1 ? step1 : -step1),
                     i1 = _i;
                 (step2 < 0) ? (i1 >= stop2) : (i1 <= stop2);
                 i1 += step2) {
                i = i1;
                this.FSupportedAttrExtensions.add(obj.FSupportedAttrExtensions.getString(i));
            }

            // Same counted-loop shape as above, applied to the general extension names.
            for (int start1 = 0,
                     stop4 = obj.FSupportedExtensions.getCount() - 1,
                     step4 = 1,
                     _i1 = (start1 < stop4 ? start1 : stop4),
                     stop5 = (start1 < stop4 ? stop4 : start1),
                     step5  = (start1 < stop4 ? step4 : -step4),
                     i2 = _i1;
                 (step5 < 0) ? (i2 >= stop5) : (i2 <= stop5);
                 i2 += step5) {
                i = i2;
                this.FSupportedExtensions.add(obj.FSupportedExtensions.getString(i));
            }

        } else throw new EElSFTPError("Invalid parameter");
    }

    /**
     * Fills a permissive server profile: all attribute bits set (-1), the low 4 access-mode bits
     * (15), the low 11 open-mode bits (2047), the low 12 attrib bits (4095), every block mode in
     * both vectors (65535) and fourteen extension names. FVersion stays 0 from clear, so
     * setVersion(1 or 2) is needed before saveToBuffer emits anything. FMaxReadSize also stays 0,
     * and no attribute-extension names are added.
     */
    public final void fillDefault() {
        this.clear();
        this.FSupportedAttributes = (int) -1;
        this.FSupportedAccessModes = (int) 15;
        this.FSupportedOpenModes = (int) 2047;
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VERSION_SELECT));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_TEXTSEEK));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_VENDOR_ID));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER));
        this.FSupportedExtensions.add(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS));
        this.FSupportedAttribBits = (int) 4095;
        this.FSupportedAccessMask = (int) 2032127;
        this.FSupportedOpenBlockVector = (short) ((int) 65535);
        this.FSupportedBlockVector = (short) ((int) 65535);
    }

    /**
     * Clears the object.
     */
    public final void clear() {
        this.FVersion = (int) (0);
        this.FSupportedAttribBits = (int) (0);
        this.FSupportedAccessMask = (int) (0);
        this.FMaxReadSize = (int) (0);
        this.FSupportedBlockVector = (short) ((int) (0));
        this.FSupportedOpenBlockVector = (short) ((int) (0));
        this.FSupportedAccessModes = (int) (0);
        this.FSupportedAttributes = (int) (0);
        this.FSupportedOpenModes = (int) (0);
        // The list objects are kept and only emptied, so references handed out by the getters
        // remain the same objects.
        this.FSupportedAttrExtensions.clear();
        this.FSupportedExtensions.clear();
    }

    /**
     * Loads the extended attribute from the internal raw buffer.
     *
     * @return <code>true</code> if the attribute was successfully loaded.
     *         <code>false</code> if the attribute type is unknown or the buffer is
     *         not valid.
     */
    @Override
    public boolean loadFromBuffer() {
        boolean Result = false;
        int BufLen;
        // Clearing first means any early false return leaves the object empty with FVersion 0.
        this.clear();
        // A null FExtData counts as length 0, which fails both minimum-length checks below.
        if (FExtData != null)
            BufLen = FExtData.length;
        else
            BufLen = 0;
        // Version 1 layout: five 32-bit words at offsets 0, 4, 8, 12 and 16 (attributes, attrib
        // bits, combined open/access modes, access mask, max read size). Extension names follow,
        // packed to the end of the buffer with no count.
        if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED))) {
            // version 1
            if (BufLen < 20) {
                return Result;
            }
            try {
                this.FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(FExtData, 0, BufLen));
                this.FSupportedAttribBits = SBSSHUtils.readLength(FExtData, 4, BufLen);
                // One word carries both open modes and access modes, and each is extracted by its
                // own converter; saveToBuffer ORs them back together.
                int el = SBSSHUtils.readLength(FExtData, 8, BufLen);
                this.FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(el);
                this.FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(el);
                this.FSupportedAccessMask = SBSSHUtils.readLength(FExtData, 12, BufLen);
                this.FMaxReadSize = SBSSHUtils.readLength(FExtData, 16, BufLen);
                int i = 20;
                // Each entry is a 4-byte length plus that many bytes, so the offset advances by
                // length + 4. For example, a 9-byte name at offset 20 moves i to 33. Parsing stops
                // once i reaches BufLen.
                while (BufLen > i) {
                    this.FSupportedExtensions.add(SBSSHUtils.readString(FExtData, i, BufLen));
                    i += SBSSHUtils.readLength(FExtData, i, BufLen) + 4;
                }
                this.FVersion = 1;
                Result = true;
            } catch (Exception e) {
                // Errors for which the handler returns true are rethrown. Any other error clears
                // the object, and the method returns false.
                if (SBUtils.defaultExceptionHandler(e)) {
                    throw e;
                }
                this.clear();
            }
        } else
            if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED2))) {
                // version 2
                if (BufLen < 32) {
                    return Result;
                }
                // Version 2 layout: the same 20-byte head, then two 16-bit vectors at offsets 20
                // and 22, an attribute-extension count at 24 with its names from 28, then a second
                // count and the extension names. The 32-byte minimum is that fixed part with both
                // counts zero: 20 + 2 + 2 + 4 + 4.
                try {
                    this.FSupportedAttributes = SBSftpCommon.uInt32ToAttributes(SBSSHUtils.readLength(FExtData, 0, BufLen));
                    this.FSupportedAttribBits = SBSSHUtils.readLength(FExtData, 4, BufLen);
                    int el1 = SBSSHUtils.readLength(FExtData, 8, BufLen);
                    this.FSupportedOpenModes = SBSftpCommon.uInt32ToFileOpenModes(el1);
                    this.FSupportedAccessModes = SBSftpCommon.uInt32ToFileOpenAccess(el1);
                    this.FSupportedAccessMask = SBSSHUtils.readLength(FExtData, 12, BufLen);
                    this.FMaxReadSize = SBSSHUtils.readLength(FExtData, 16, BufLen);
                    // readUINT16 results are masked to 16 bits and stored as shorts, the same form
                    // the block-mode helpers test.
                    this.FSupportedOpenBlockVector = (short) ((int) ((int) SBSSHUtils.readUINT16(FExtData, 20, BufLen)) & 65535);
                    this.FSupportedBlockVector = (short) ((int) ((int) SBSSHUtils.readUINT16(FExtData, 22, BufLen)) & 65535);
                    el1 = SBSSHUtils.readLength(FExtData, 24, BufLen);
                    int i1 = 28;
                    {
                        // A do-while runs its body before testing, so the el1 != 0 guard keeps a
                        // zero count from reading one name. For el1 = 3, stop is 2 and the loop
                        // ends when i reaches 3, after three reads.
                        int stop, i, step;
                        i = 0;
                        stop = el1 - 1;
                        step = 1;
                        // the count is an unsigned 32-bit value
                        if (el1 != 0) {
                            do {
                                this.FSupportedAttrExtensions.add(SBSSHUtils.readString(FExtData, i1, BufLen));
                                i1 = i1 + SBSSHUtils.readLength(FExtData, i1, BufLen) + 4;
                                i += step;
                            }
                            while (!(i == stop + step));
                        }
                    }
                    // i1 now points just past the last attribute-extension name, where the second
                    // count sits; the names follow 4 bytes later.
                    el1 = SBSSHUtils.readLength(FExtData, i1, BufLen);
                    i1 += 4;
                    {
                        int stop1, i2, step1;
                        i2 = 0;
                        stop1 = el1 - 1;
                        step1 = 1;
                        // the count is an unsigned 32-bit value
                        if (el1 != 0) {
                            // Same counted read as above, with each name moving i1 by its length +
                            // 4.
                            do {
                                this.FSupportedExtensions.add(SBSSHUtils.readString(FExtData, i1, BufLen));
                                i1 = i1 + SBSSHUtils.readLength(FExtData, i1, BufLen) + 4;
                                i2 += step1;
                            }
                            while (!(i2 == stop1 + step1));
                        }
                    }
                    this.FVersion = 2;
                    Result = true;
                } catch (Exception e) {
                    // As in version 1, an error not rethrown leaves the object cleared and the
                    // result false.
                    if (SBUtils.defaultExceptionHandler(e)) {
                        throw e;
                    }
                    this.clear();
                }
            } else {
                // unidentified.
                return Result;
            }

        return Result;
    }

    /**
     * Converts an attribute back to the internal raw buffer.
     */
    @Override
    public void saveToBuffer() {
        // Eight scratch slots, the most any single concatenation below needs (the version 2 header
        // pieces). Each slot is released right after use.
        byte[][] x = new byte[8][];
        system.fpc_initialize_array_dynarr(x, 0);
        switch (this.FVersion) {
            case 1:
                // Open modes and access modes share one 32-bit word, the inverse of the split done
                // in loadFromBuffer.
                int val =
                        SBSftpCommon.fileOpenAccessToUInt32(this.FSupportedAccessModes) |
                        SBSftpCommon.fileOpenModesToUInt32(this.FSupportedOpenModes);
                // FExtType is set together with the data so that loadFromBuffer, which dispatches
                // on the type, reads the buffer back in this same layout.
                this.FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED);
                x[0] = SBUtils.getBytes32(SBSftpCommon.attributesToUInt32(this.FSupportedAttributes));
                x[1] = SBUtils.getBytes32(this.FSupportedAttribBits);
                x[2] = SBUtils.getBytes32(val);
                x[3] = SBUtils.getBytes32(this.FSupportedAccessMask);
                x[4] = SBUtils.getBytes32(this.FMaxReadSize);
                {
                    // Only the first five slots hold version 1 header words, so just those are
                    // concatenated. The resulting 20 bytes match the fixed part loadFromBuffer
                    // expects.
                    byte[][] _arrB_5 = new byte[5][];
                    system.fpc_initialize_array_dynarr(_arrB_5, 0);
                    for (int k = 0; k < 5; k++) {
                        _arrB_5[k] = x[k];
                    }
                    FExtData = SBUtils.sbConcatMultipleArrays(_arrB_5);
                }
                {
                    {
                        int stop, i, step;
                        i = 0;
                        stop = 5 - 1;
                        step = 1;
                        if ((step != 0) && ((step > 0) && (i <= stop) || (step < 0) && (i >= stop))) {
                            do {
                                releaseArrayAt(x, i);
                                i += step;
                            }
                            while (!(i == stop + step));
                        }
                    }
                }

                // Names are appended with no leading count. loadFromBuffer reads version 1 names
                // until the buffer ends, so nothing may follow them.
                for (int start = 0,
                         stop1 = this.FSupportedExtensions.getCount() - 1,
                         step1 = 1,
                         _i = (start < stop1 ? start : stop1),
                         stop = (start < stop1 ? stop1 : start),
                         step  = (start < stop1 ? step1 : -step1),
                         i = _i;
                     (step < 0) ? (i >= stop) : (i <= stop);
                     i += step) {
                    // The buffer is rebuilt for each name by concatenating the current data with
                    // that name's writeString output. The three scratch slots are released on
                    // every pass.
                    x[0] = FExtData;
                    x[1] = SBUtils.bytesOfString(this.FSupportedExtensions.getString(i));
                    x[2] = SBSSHUtils.writeString(x[1], false);
                    FExtData = SBUtils.sbConcatArrays(x[0], x[2]);
                    releaseArrayAt(x, 0);
                    releaseArrayAt(x, 1);
                    releaseArrayAt(x, 2);
                }

                break;
            case 2:
                int val1 =
                        SBSftpCommon.fileOpenAccessToUInt32(this.FSupportedAccessModes) |
                        SBSftpCommon.fileOpenModesToUInt32(this.FSupportedOpenModes);
                this.FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED2);
                x[0] = SBUtils.getBytes32(SBSftpCommon.attributesToUInt32(this.FSupportedAttributes));
                x[1] = SBUtils.getBytes32(this.FSupportedAttribBits);
                x[2] = SBUtils.getBytes32(val1);
                x[3] = SBUtils.getBytes32(this.FSupportedAccessMask);
                x[4] = SBUtils.getBytes32(this.FMaxReadSize);
                // Block vectors are written as 16-bit values, masked to keep their bit pattern.
                // x[7] carries the attribute-extension count that precedes those names.
                x[5] = SBUtils.getBytes16((short) ((int) this.FSupportedOpenBlockVector & 65535));
                x[6] = SBUtils.getBytes16((short) ((int) this.FSupportedBlockVector & 65535));
                x[7] = SBUtils.getBytes32((int) this.FSupportedAttrExtensions.getCount());
                {
                    // The eight header pieces total 28 bytes. Adding the extension count below
                    // makes 32, the loader's minimum, when both lists are empty.
                    byte[][] _arrB_8 = new byte[8][];
                    system.fpc_initialize_array_dynarr(_arrB_8, 0);
                    for (int k = 0; k < 8; k++) {
                        _arrB_8[k] = x[k];
                    }
                    FExtData = SBUtils.sbConcatMultipleArrays(_arrB_8);
                }
                {
                    {
                        int stop5, i7, step7;
                        i7 = 0;
                        stop5 = 8 - 1;
                        step7 = 1;
                        if ((step7 != 0) && ((step7 > 0) && (i7 <= stop5) || (step7 < 0) && (i7 >= stop5))) {
                            do {
                                releaseArrayAt(x, i7);
                                i7 += step7;
                            }
                            while (!(i7 == stop5 + step7));
                        }
                    }
                }

                for (int start5 = 0,
                         stop5 = this.FSupportedAttrExtensions.getCount() - 1,
                         step5 = 1,
                         _i8 = (start5 < stop5 ? start5 : stop5),
                         stop8 = (start5 < stop5 ? stop5 : start5),
                         step8  = (start5 < stop5 ? step5 : -step5),
                         i8 = _i8;
                     (step8 < 0) ? (i8 >= stop8) : (i8 <= stop8);
                     i8 += step8) {
                    x[0] = FExtData;
                    x[1] = SBUtils.bytesOfString(this.FSupportedAttrExtensions.getString(i8));
                    x[2] = SBSSHUtils.writeString(x[1], false);
                    FExtData = SBUtils.sbConcatArrays(x[0], x[2]);
                    releaseArrayAt(x, 0);
                    releaseArrayAt(x, 1);
                    releaseArrayAt(x, 2);
                }
                // The extension count is written after the attribute-extension names, which is
                // where loadFromBuffer looks for it.
                x[0] = FExtData;
                x[1] = SBUtils.getBytes32((int) this.FSupportedExtensions.getCount());
                FExtData = SBUtils.sbConcatArrays(x[0], x[1]);
                releaseArrayAt(x, 0);
                releaseArrayAt(x, 1);
                for (int start6 = 0,
                         stop3 = this.FSupportedExtensions.getCount() - 1,
                         step3 = 1,
                         _i5 = (start6 < stop3 ? start6 : stop3),
                         stop4 = (start6 < stop3 ? stop3 : start6),
                         step4  = (start6 < stop3 ? step3 : -step3),
                         i6 = _i5;
                     (step4 < 0) ? (i6 >= stop4) : (i6 <= stop4);
                     i6 += step4) {
                    x[0] = FExtData;
                    x[1] = SBUtils.bytesOfString(this.FSupportedExtensions.getString(i6));
                    x[2] = SBSSHUtils.writeString(x[1], false);
                    FExtData = SBUtils.sbConcatArrays(x[0], x[2]);
                    releaseArrayAt(x, 0);
                    releaseArrayAt(x, 1);
                    releaseArrayAt(x, 2);
                }
                break;
            default:
                // Any version other than 1 or 2, including 0 after clear or fillDefault, yields
                // empty type and data.
                FExtType = new byte[0];
                FExtData = new byte[0];
        }
    }

    /**
     * Releases one element of the array in place.
     */
    private static void releaseArrayAt(byte[][] arr, int index) {
        // Passes the element through a one-slot holder so that SBUtils.releaseArray can replace
        // the reference, then stores what it left back into arr[index].
        byte[][] tmp = new byte[1][];
        system.fpc_initialize_array_dynarr(tmp, 0);
        tmp[0] = arr[index];
        SBUtils.releaseArray(tmp);
        arr[index] = tmp[0];
    }

    /**
     * Mode bits 1, 2, 4 and 8 are ORed into bit, so bit equals mode & 15 and higher mode bits are
     * ignored. Mode 5 tests bit 5 of FSupportedOpenBlockVector, and mode 0 tests bit 0.
     */
    public final boolean isSupportedOpenBlockMode(int mode) {
        boolean Result = false;
        int bit = 0;
        if ((mode & 1) != 0) {
            bit = 1;
        }
        if ((mode & 2) != 0) {
            bit = (bit | 2);
            bit = bit & 65535;
        }
        if ((mode & 4) != 0) {
            bit = (bit | 4);
            bit = bit & 65535;
        }
        if ((mode & 8) != 0) {
            bit = (bit | 8);
            bit = bit & 65535;
        }
        Result = (this.FSupportedOpenBlockVector & 65535 & (1 << bit)) != 0;
        return Result;
    }

    /**
     * Uses the same mode-to-bit mapping as isSupportedOpenBlockMode, clearing or setting that bit
     * and masking the result to 16 bits. For example, mode 3 with value true ORs in 8.
     */
    public final void setSupportedOpenBlockMode(int mode, boolean value) {
        int bit = 0;
        if ((mode & 1) != 0) {
            bit = 1;
        }
        if ((mode & 2) != 0) {
            bit = (bit | 2);
            bit = bit & 65535;
        }
        if ((mode & 4) != 0) {
            bit = (bit | 4);
            bit = bit & 65535;
        }
        if ((mode & 8) != 0) {
            bit = (bit | 8);
            bit = bit & 65535;
        }
        if (!value) {
            this.FSupportedOpenBlockVector = (short) (((int) ((int) ~(1 << bit)) & (((int) this.FSupportedOpenBlockVector & 65535)) & 65535));
        } else {
            this.FSupportedOpenBlockVector = (short) (((int) (((int) (1 << bit)) | (((int) this.FSupportedOpenBlockVector & 65535))) & 65535));
        }
    }

    /**
     * Same mode-to-bit mapping as isSupportedOpenBlockMode, tested against FSupportedBlockVector
     * instead.
     */
    public final boolean isSupportedBlockMode(int mode) {
        boolean Result = false;
        int bit = 0;
        if ((mode & 1) != 0) {
            bit = 1;
        }
        if ((mode & 2) != 0) {
            bit = (bit | 2);
            bit = bit & 65535;
        }
        if ((mode & 4) != 0) {
            bit = (bit | 4);
            bit = bit & 65535;
        }
        if ((mode & 8) != 0) {
            bit = (bit | 8);
            bit = bit & 65535;
        }
        Result = (this.FSupportedBlockVector & 65535 & (1 << bit)) != 0;
        return Result;
    }

    /**
     * Mirrors setSupportedOpenBlockMode for FSupportedBlockVector.
     */
    public final void setSupportedBlockMode(int mode, boolean value) {
        int bit = 0;
        if ((mode & 1) != 0) {
            bit = 1;
        }
        if ((mode & 2) != 0) {
            bit = (bit | 2);
            bit = bit & 65535;
        }
        if ((mode & 4) != 0) {
            bit = (bit | 4);
            bit = bit & 65535;
        }
        if ((mode & 8) != 0) {
            bit = (bit | 8);
            bit = bit & 65535;
        }
        if (!value) {
            this.FSupportedBlockVector = (short) (((int) ((int) ~(1 << bit)) & (((int) this.FSupportedBlockVector & 65535)) & 65535));
        } else {
            this.FSupportedBlockVector = (short) (((int) (((int) (1 << bit)) | (((int) this.FSupportedBlockVector & 65535))) & 65535));
        }
    }

    public final boolean isSupportedExtension(String extension) {
        return FSupportedExtensions.indexOf(extension) != -1;
    }

    /**
     * Adds only when the name is absent and removes only when it is present, so repeated calls
     * change nothing. Removal drops just the entry at the position indexOf returns, leaving any
     * duplicates loaded from a buffer.
     */
    public final void setSupportedExtension(String extension, boolean value) {
        int pos = FSupportedExtensions.indexOf(extension);
        if (!value && (pos > -1)) {
            FSupportedExtensions.removeAt(pos);
        }
        if (value && (pos == -1)) {
            FSupportedExtensions.add(extension);
        }
    }

    public final boolean isSupportedAttrExtension(String extension) {
        return FSupportedAttrExtensions.indexOf(extension) != -1;
    }

    /**
     * Same add-if-absent, remove-if-present rule as setSupportedExtension, applied to the
     * attribute-extension list.
     */
    public final void setSupportedAttrExtension(String extension, boolean value) {
        int pos = FSupportedAttrExtensions.indexOf(extension);
        if (!value && (pos > -1)) {
            FSupportedAttrExtensions.removeAt(pos);
        }
        if (value && (pos == -1)) {
            FSupportedAttrExtensions.add(extension);
        }
    }

    /**
     * Renders server-supported maximum size of read/write operations.
     *
     * @return integer value.
     */
    public int getMaxReadSize() {
        return FMaxReadSize;
    }

    public int getSupportedAccessMask() {
        return FSupportedAccessMask;
    }

    public int getSupportedAccessModes() {
        return FSupportedAccessModes;
    }

    /**
     * Returns the field's list itself, so edits by the caller change what saveToBuffer writes.
     */
    public TElStringList getSupportedAttrExtensions() {
        return FSupportedAttrExtensions;
    }

    public int getSupportedAttribBits() {
        return FSupportedAttribBits;
    }

    public int getSupportedAttributes() {
        return FSupportedAttributes;
    }

    public TElStringList getSupportedExtensions() {
        return FSupportedExtensions;
    }

    public int getSupportedOpenModes() {
        return FSupportedOpenModes;
    }

    /**
     * Returns 0 after clear; loadFromBuffer, assign and setVersion set it to the layout in use.
     */
    public int getVersion() {
        return FVersion;
    }

    /**
     * Sets server-supported maximum size of read/write operations.
     *
     * @param newMaxBin the maximum block size.
     */
    public void setMaxReadSize(int newMaxBin) {
        FMaxReadSize = newMaxBin;
    }

    public void setSupportedAccessMask(int newAccessMask) {
        FSupportedAccessMask = newAccessMask;
    }

    public void setSupportedAccessModes(int newAccessModes) {
        FSupportedAccessModes = newAccessModes;
    }

    public void setSupportedAttribBits(int newAttribBits) {
        FSupportedAttribBits = newAttribBits;
    }

    public void setSupportedAttributes(int newAttributes) {
        FSupportedAttributes = newAttributes;
    }

    public void setSupportedOpenModes(int newOpenModes) {
        FSupportedOpenModes = newOpenModes;
    }

    /**
     * Values other than 1 or 2 make saveToBuffer write empty type and data.
     */
    public void setVersion(int newVersion) {
        FVersion = newVersion;
    }


    @Override
    public void Destroy()
    {
        // Each list goes through a one-slot holder so that freeAndNil can free it and replace the
        // reference. The reference is written back to the field before the base teardown runs.
        Object[] attrExtensions = {FSupportedAttrExtensions};
        SBUtils.freeAndNil(attrExtensions);
        FSupportedAttrExtensions = (TElStringList) attrExtensions[0];
        Object[] extensions = {FSupportedExtensions};
        SBUtils.freeAndNil(extensions);
        FSupportedExtensions = (TElStringList) extensions[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}

    static {
        fpc_init_typed_consts_helper();
    }
}
