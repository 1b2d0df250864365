package ObnoRix.SFTPClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.SFTPCommon.SBSftpCommon;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TSBSftpRealpathControl;
import ObnoRix.SSHCommon.SBSSHUtils;

/**
 * Each send method writes its request body into FOutBuffer starting at offset 5, then passes only
 * the body length and the SFTP packet type to sendOnTransportLayer.
 */
public class TElSftpClient extends TSBBaseObject
{
    /**
     * This is compared as an unsigned 32-bit value, so a negative value counts as higher than any
     * small version.
     */
    protected int FSFTPVersion;
    /**
     * Must hold at least 5 + body length bytes. The first five bytes are left for the 4-byte
     * length and 1-byte type of the SFTP packet header.
     */
    protected byte[] FOutBuffer;
    /**
     * Written first in every request so the reply can be matched to it. These methods never change
     * it, so the caller sets it per request.
     */
    protected int FCurrentID;
    protected TElSftpExtendedProperties FExtendedProperties;

    /**
     * Sends SSH_FXP_MKDIR: request id, path string, then attributes. The attributes are encoded
     * for the current version.
     */
    protected final void sendMkDir(byte[] APath, TElSftpFileAttributes AAttributes)
    {
        boolean vDeleteAttrs;
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vAttrs;
        byte[] vTmpBuffer;
        int vLength;
        // When no attributes are given, defaults are created here and freed before returning.
        // Attributes passed in by the caller are kept, but above version 3 their file type byte is
        // overwritten.
        vDeleteAttrs = AAttributes == null;
        if (vDeleteAttrs) {
            {
                // The one-element array acts as a by-reference argument, so the callee can replace
                // the object and the result is read back from it.
                TElSftpFileAttributes[] holder = new TElSftpFileAttributes[] { AAttributes };
                SBSftpCommon.writeDefaultAttributes(holder);
                AAttributes = holder[0];
            }
        }
        // versions above 3 carry the file type: SSH_FILEXFER_TYPE_DIRECTORY
        if ((FSFTPVersion ^ 0x80000000) > (3 ^ 0x80000000))
            AAttributes.setFileTypeByte((byte) 2);
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vAttrs = AAttributes.saveToBuffer(FSFTPVersion);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vAttrs);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vAttrs };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        // Body bytes go to FOutBuffer[5 ..]. For example, a 12-byte body fills indexes 5 to 16.
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        // Free the attributes only if this method created them.
        if (vDeleteAttrs)
        {
            {
                Object[] holder = new Object[] { AAttributes };
                SBUtils.freeAndNil(holder);
                TElSftpFileAttributes freed = (TElSftpFileAttributes) holder[0]; }
        }
        // The length is read before vTmpBuffer is handed to releaseArray.
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 14); // SSH_FXP_MKDIR
    }

    /**
     * Sends SSH_FXP_RMDIR: request id, then path string. For the path "/tmp" the body is 4 + 4 + 4
     * = 12 bytes.
     */
    protected final void sendRmDir(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 15); // SSH_FXP_RMDIR
    }

    /**
     * Sends SSH_FXP_STAT. Above version 3 a 32-bit mask of requested attributes follows the path.
     */
    protected final void sendStat(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        int vCurrentVersion;
        byte[] vFlags;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vCurrentVersion = FSFTPVersion;
        // XOR with 0x80000000 on both sides turns the signed comparison into an unsigned one. For
        // example, a version of -1 (0xFFFFFFFF) counts as above 3 and gets the flags field.
        if ((vCurrentVersion ^ 0x80000000) <= (3 ^ 0x80000000))
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        else {
            vFlags = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(vCurrentVersion));
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vFlags);
            {
                byte[][] holder = new byte[][] { vFlags };
                SBUtils.releaseArray(holder);
                vFlags = holder[0]; }
        }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 17); // SSH_FXP_STAT
    }

    /**
     * Same layout as sendStat, sent as SSH_FXP_LSTAT.
     */
    protected final void sendLStat(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        int vCurrentVersion;
        byte[] vFlags;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vCurrentVersion = FSFTPVersion;
        if ((vCurrentVersion ^ 0x80000000) <= (3 ^ 0x80000000))
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        else {
            vFlags = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(vCurrentVersion));
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vFlags);
            {
                byte[][] holder = new byte[][] { vFlags };
                SBUtils.releaseArray(holder);
                vFlags = holder[0]; }
        }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 7); // SSH_FXP_LSTAT
    }

    /**
     * Same layout as sendStat, but it carries an open handle instead of a path.
     */
    protected final void sendFStat(byte[] AHandle)
    {
        byte[] vOutBuffer;
        byte[] vHandle;
        int vCurrentVersion;
        byte[] vFlags;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vHandle = SBSSHUtils.writeString(AHandle, false);
        vCurrentVersion = FSFTPVersion;
        if ((vCurrentVersion ^ 0x80000000) <= (3 ^ 0x80000000))
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vHandle);
        else {
            vFlags = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(vCurrentVersion));
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vHandle, vFlags);
            {
                byte[][] holder = new byte[][] { vFlags };
                SBUtils.releaseArray(holder);
                vFlags = holder[0]; }
        }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vHandle };
            SBUtils.releaseArray(holder);
            vHandle = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 8); // SSH_FXP_FSTAT
    }

    /**
     * Sends SSH_FXP_SETSTAT: request id, path, attributes. AAttributes must not be null here
     * because no default is made.
     */
    protected final void sendSetStat(byte[] APath, TElSftpFileAttributes AAttributes)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vAttrs;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vAttrs = AAttributes.saveToBuffer(FSFTPVersion);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vAttrs);
        {
            byte[][] holder = new byte[][] { vAttrs };
            SBUtils.releaseArray(holder);
            vAttrs = holder[0]; }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 9); // SSH_FXP_SETSTAT
    }

    /**
     * Sends SSH_FXP_FSETSTAT: request id, handle, attributes. AAttributes must not be null.
     */
    protected final void sendFSetStat(byte[] AHandle, TElSftpFileAttributes AAttributes)
    {
        byte[] vOutBuffer;
        byte[] vHandle;
        byte[] vAttrs;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vHandle = SBSSHUtils.writeString(AHandle, false);
        vAttrs = AAttributes.saveToBuffer(FSFTPVersion);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vHandle, vAttrs);
        {
            byte[][] holder = new byte[][] { vAttrs };
            SBUtils.releaseArray(holder);
            vAttrs = holder[0]; }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vHandle };
            SBUtils.releaseArray(holder);
            vHandle = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 10); // SSH_FXP_FSETSTAT
    }

    /**
     * Sends SSH_FXP_READLINK: request id, then path.
     */
    protected final void sendReadlink(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 19); // SSH_FXP_READLINK
    }

    /**
     * Sends SSH_FXP_SYMLINK. APath is written before ALinkPath, and that order is what the server
     * reads.
     */
    protected final void sendSymlink(byte[] APath, byte[] ALinkPath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vLinkPath;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vLinkPath = SBSSHUtils.writeString(ALinkPath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vLinkPath);
        {
            byte[][] holder = new byte[][] { vLinkPath };
            SBUtils.releaseArray(holder);
            vLinkPath = holder[0]; }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 20); // SSH_FXP_SYMLINK
    }

    /**
     * Sends SSH_FXP_LINK: request id, new path, existing path, then a boolean that selects a
     * symbolic link. The field order is fixed by the packet format.
     */
    protected final void sendLink(byte[] ANewPath, byte[] AExistingPath, boolean ASymLink)
    {
        byte[] vOutBuffer;
        byte[] vNewPath;
        byte[] vExistingPath;
        byte[] vSymLink;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vNewPath = SBSSHUtils.writeString(ANewPath, false);
        vExistingPath = SBSSHUtils.writeString(AExistingPath, false);
        vSymLink = SBSSHUtils.writeBoolean(ASymLink);
        vTmpBuffer = SBUtils.sbConcatMultipleArrays(new byte[][] { vOutBuffer, vNewPath, vExistingPath, vSymLink });
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vNewPath };
            SBUtils.releaseArray(holder);
            vNewPath = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vExistingPath };
            SBUtils.releaseArray(holder);
            vExistingPath = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vSymLink };
            SBUtils.releaseArray(holder);
            vSymLink = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 21); // SSH_FXP_LINK
    }

    /**
     * Sends SSH_FXP_REALPATH. Up to version 5 the body is only id and path. Above 5 it may add a
     * control byte and compose-path strings.
     */
    protected final void sendRealPath(byte[] APath, TSBSftpRealpathControl AControl, TElStringList AComposePath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vTmpBuffer;
        byte[] vExtBuffer;
        int i;
        int vLast;
        int vLength;
        byte[] vComponent;
        byte[] vComponentWithLen;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        // control byte and compose-path components exist only above version 5
        if ((FSFTPVersion ^ 0x80000000) > (5 ^ 0x80000000)) {
            // A null list and an empty list are handled the same way.
            if (AComposePath == null || AComposePath.getCount() <= 0) {
                // With no components, the control byte is omitted when AControl has ordinal 0. The
                // server then falls back to its default control.
                if (AControl.fpcOrdinal() != 0) {
                    vExtBuffer = SBUtils.sbConcatArrays(vTmpBuffer, (byte) (SBSftpCommon.realPathControlToByte(AControl) & 0xff));
                    {
                        byte[][] holder = new byte[][] { vTmpBuffer };
                        SBUtils.releaseArray(holder);
                        vTmpBuffer = holder[0];
                    }
                    vTmpBuffer = vExtBuffer;
                }
            } else {
                // With components, the control byte must always be written, because the components
                // are read by position after it.
                vExtBuffer = SBUtils.sbConcatArrays(vTmpBuffer, (byte) (SBSftpCommon.realPathControlToByte(AControl) & 0xff));
                {
                    byte[][] holder = new byte[][] { vTmpBuffer };
                    SBUtils.releaseArray(holder);
                    vTmpBuffer = holder[0];
                }
                // Each pass builds a new array from the accumulated buffer plus one component, so
                // the total copying grows with the square of the request size.
                vLast = AComposePath.getCount() - 1;
                for (i = 0; i <= vLast; ++i) {
                // Components are converted by encodeString and then length-prefixed. For example,
                // path "a" gives 9 bytes, the control byte makes 10, and component "b" adds 4 + 1
                // to reach 15.
                vComponent = encodeString(AComposePath.getString(i));
                vComponentWithLen = SBSSHUtils.writeString(vComponent, false);
                vTmpBuffer = SBUtils.sbConcatArrays(vExtBuffer, vComponentWithLen);
                {
                    byte[][] holder = new byte[][] { vExtBuffer };
                    SBUtils.releaseArray(holder);
                    vExtBuffer = holder[0];
                }
                {
                    byte[][] holder = new byte[][] { vComponent };
                    SBUtils.releaseArray(holder);
                    vComponent = holder[0];
                }
                {
                    byte[][] holder = new byte[][] { vComponentWithLen };
                    SBUtils.releaseArray(holder);
                    vComponentWithLen = holder[0]; }
                vExtBuffer = vTmpBuffer;
                        }
                // After the loop vExtBuffer holds the full body. It is moved back into vTmpBuffer
                // for the shared copy and send below.
                vTmpBuffer = vExtBuffer;
            }
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 16); // SSH_FXP_REALPATH
    }

}
