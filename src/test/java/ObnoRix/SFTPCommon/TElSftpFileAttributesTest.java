/*
 * Round-trips SFTP file attributes through saveToBuffer and loadFromBuffer at protocol version 6,
 * and checks the flag conversions in SBSftpCommon. Each round-trip test picks attributes with
 * setIncludedAttributes, sets their values, saves them to bytes and loads them into a fresh
 * object. Each first asserts that loadFromBuffer consumed the whole buffer. The conversion test
 * maps between the library's attribute and open-mode sets and the protocol's 32-bit words, in both
 * directions.
 */
package ObnoRix.SFTPCommon;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class TElSftpFileAttributesTest {

    @Test
    public void version6AttributesSurviveTheWireForm() {
        TElSftpFileAttributes sent = new TElSftpFileAttributes();
        sent.setIncludedAttributes(1 | 32 | 128 | 512 | 2048); // size, permissions, mtime, sub-seconds, ACL
        sent.setSize(1234567890123L);
        // 0x81A4 is octal 100644, the regular-file type bits plus rw-r--r--, consistent with the
        // ftFile expected back.
        sent.setPermissions(0x81A4);
        // The 123 ms fraction must come back intact, so sub-seconds is among the included
        // attributes.
        sent.setMTime(new Date(1700000000123L));
        sent.setACLFlags(1);
        // addACE returns the index of the new entry, and getACE turns that index into the entry to
        // fill.
        TSBSftpACE ace = sent.getACE(sent.addACE());
        ace.setACEMask(7);
        ace.setWho("OWNER@".getBytes(StandardCharsets.US_ASCII));

        byte[] wire = sent.saveToBuffer(6);
        TElSftpFileAttributes received = new TElSftpFileAttributes();
        // The return value is the number of bytes consumed, which must equal the full wire length.
        assertEquals(wire.length, received.loadFromBuffer(wire, wire.length, 6));

        assertEquals(1234567890123L, received.getSize());
        assertEquals(TSBSftpFileType.ftFile, received.getFileType());
        assertEquals(new Date(1700000000123L), received.getMTime());
        assertEquals(1, received.getACLFlags());
        assertEquals(7, received.getACE(0).getACEMask());
        assertEquals("OWNER@", new String(received.getACE(0).getWho(), StandardCharsets.US_ASCII));
    }

    /** Allocation size and text hint are read back, and the fields after them from their own place. */
    @Test
    public void version6AllocationSizeAndTextHintSurviveTheWireForm() {
        TElSftpFileAttributes sent = new TElSftpFileAttributes();
        sent.setIncludedAttributes(1 | 2 | 4 | 16384 | 32768 | 131072); // size, owner, group, allocation size, text hint, link count
        sent.setSize(100);
        sent.setAllocationSize(4096);
        sent.setOwner("alice".getBytes(StandardCharsets.US_ASCII));
        sent.setGroup("staff".getBytes(StandardCharsets.US_ASCII));
        sent.setTextHint(TSBSftpTextHint.thKnownBinary);
        sent.setLinkCount(2);

        byte[] wire = sent.saveToBuffer(6);
        TElSftpFileAttributes received = new TElSftpFileAttributes();
        assertEquals(wire.length, received.loadFromBuffer(wire, wire.length, 6));

        assertEquals(4096, received.getAllocationSize());
        // Owner and group travel as byte strings and are compared here as US-ASCII text.
        assertEquals("alice", new String(received.getOwner(), StandardCharsets.US_ASCII));
        assertEquals("staff", new String(received.getGroup(), StandardCharsets.US_ASCII));
        assertEquals(TSBSftpTextHint.thKnownBinary, received.getTextHint());
        assertEquals(2, received.getLinkCount());
    }

    @Test
    public void protocolFlagsAndLibrarySetsConvertBothWays() {
        // one protocol flag stands for owner and group together
        assertEquals(2 | 4 | 32, SBSftpCommon.uInt32ToAttributes(0x80 | 0x4));
        assertEquals(0x80, SBSftpCommon.attributesToUInt32(2));
        // 0x7FFFF sets the low 19 library flags; converting to the protocol word and back loses
        // none of them.
        assertEquals(0x7FFFF, SBSftpCommon.uInt32ToAttributes(SBSftpCommon.attributesToUInt32(0x7FFFF)));
        // open modes and lock (access) modes share the supported-open-flags word
        int word = SBSftpCommon.fileOpenModesToUInt32(2047) | SBSftpCommon.fileOpenAccessToUInt32(15);
        assertEquals(2047, SBSftpCommon.uInt32ToFileOpenModes(word));
        assertEquals(15, SBSftpCommon.uInt32ToFileOpenAccess(word));
    }
}
