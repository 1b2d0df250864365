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
        sent.setPermissions(0x81A4);
        sent.setMTime(new Date(1700000000123L));
        sent.setACLFlags(1);
        TSBSftpACE ace = sent.getACE(sent.addACE());
        ace.setACEMask(7);
        ace.setWho("OWNER@".getBytes(StandardCharsets.US_ASCII));

        byte[] wire = sent.saveToBuffer(6);
        TElSftpFileAttributes received = new TElSftpFileAttributes();
        assertEquals(wire.length, received.loadFromBuffer(wire, wire.length, 6));

        assertEquals(1234567890123L, received.getSize());
        assertEquals(TSBSftpFileType.ftFile, received.getFileType());
        assertEquals(new Date(1700000000123L), received.getMTime());
        assertEquals(1, received.getACLFlags());
        assertEquals(7, received.getACE(0).getACEMask());
        assertEquals("OWNER@", new String(received.getACE(0).getWho(), StandardCharsets.US_ASCII));
    }

    @Test
    public void protocolFlagsAndLibrarySetsConvertBothWays() {
        // one protocol flag stands for owner and group together
        assertEquals(2 | 4 | 32, SBSftpCommon.uInt32ToAttributes(0x80 | 0x4));
        assertEquals(0x80, SBSftpCommon.attributesToUInt32(2));
        assertEquals(0x7FFFF, SBSftpCommon.uInt32ToAttributes(SBSftpCommon.attributesToUInt32(0x7FFFF)));
        // open modes and lock (access) modes share the supported-open-flags word
        int word = SBSftpCommon.fileOpenModesToUInt32(2047) | SBSftpCommon.fileOpenAccessToUInt32(15);
        assertEquals(2047, SBSftpCommon.uInt32ToFileOpenModes(word));
        assertEquals(15, SBSftpCommon.uInt32ToFileOpenAccess(word));
    }
}
