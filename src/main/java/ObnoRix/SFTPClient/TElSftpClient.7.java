package ObnoRix.SFTPClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.SFTPCommon.SBSftpCommon;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TSBSftpFileType;
import ObnoRix.SFTPCommon.TSBSftpRequestInfo;
import ObnoRix.SSHCommon.SBSSHUtils;

/**
 * Builds SFTP request packets in FOutBuffer and sends them. Each request takes the value of
 * FCurrentID current at send time as its id.
 */
public class TElSftpClient extends TSBBaseObject
{
    protected int FSFTPVersion;
    protected short FVersion;
    protected byte[] FOutBuffer;
    protected int FCurrentID;
    protected short FVersions;
    protected TElSftpExtendedProperties FExtendedProperties;

    // Writes the packet header (length + type) into FOutBuffer, registers the request
    // and sends the header together with the payload already placed at offset 5.
    protected final void sendOnTransportLayer(int len, byte payloadID)
    {
        int payloadType = payloadID & 0xff;
        // The length field counts the type byte and the payload but not itself. Example: len 9
        // gives packetLen 10, a header of 00 00 00 0A, and 14 bytes sent.
        int packetLen = len + 1;
        FOutBuffer[0] = (byte)((packetLen >>> 24) & 255);
        FOutBuffer[1] = (byte)((packetLen >>> 16) & 255);
        FOutBuffer[2] = (byte)((packetLen >>> 8) & 255);
        FOutBuffer[3] = (byte)(packetLen & 255);
        FOutBuffer[4] = (byte) payloadType;

        TSBSftpRequestInfo info = new TSBSftpRequestInfo();
        info.Id = FCurrentID;
        info.Request = payloadType;
        // The request is registered under FCurrentID before sending, and the counter advances only
        // after doSend returns. Every payload builder must therefore read FCurrentID before
        // calling this method, so the id it writes matches the registered one.
        pushRequest(info);

        doSend(FOutBuffer, 0, packetLen + 4);
        FCurrentID++;
    }

    // Same as above, but an external data block is sent right after the buffered part.
    protected final void sendOnTransportLayer(int len, byte[] data, int dataOffset, int dataLength, byte payloadID)
    {
        int payloadType = payloadID & 0xff;
        int headerLen = len + 1;
        // Here the length field also covers the external block, though only the buffered part
        // comes from FOutBuffer. Example: len 9 and dataLength 100 give packetLen 110, then a
        // 14-byte send followed by a 100-byte send.
        int packetLen = headerLen + dataLength;
        FOutBuffer[0] = (byte)((packetLen >>> 24) & 255);
        FOutBuffer[1] = (byte)((packetLen >>> 16) & 255);
        FOutBuffer[2] = (byte)((packetLen >>> 8) & 255);
        FOutBuffer[3] = (byte)(packetLen & 255);
        FOutBuffer[4] = (byte) payloadType;

        TSBSftpRequestInfo info = new TSBSftpRequestInfo();
        info.Id = FCurrentID;
        info.Request = payloadType;
        pushRequest(info);

        doSend(FOutBuffer, 0, headerLen + 4);
        doSend(data, dataOffset, dataLength);
        FCurrentID++;
    }

    protected final void sendFxpInit()
    {
        // Bytes 5 to 8 hold the version as a big-endian 32-bit value, and only the low byte is
        // ever nonzero. No request id is written, yet the packet is still registered and still
        // advances FCurrentID.
        FOutBuffer[5] = 0;
        FOutBuffer[6] = 0;
        FOutBuffer[7] = 0;

        // highest protocol version enabled in FVersions
        if ((FVersions & 0x40) == 0x40)
            FOutBuffer[8] = 6;
        else if ((FVersions & 0x20) == 0x20)
            FOutBuffer[8] = 5;
        else if ((FVersions & 0x10) == 0x10)
            FOutBuffer[8] = 4;
        else
            FOutBuffer[8] = 3;

        // Four payload bytes give a length field of 5 and a 9-byte send.
        sendOnTransportLayer(4, (byte) 1);
    }

    /**
     * Builds an open request whose fields depend on FSFTPVersion. From version 5 on it sends
     * separate access and flags words; earlier versions put every mode bit into one word.
     */
    protected final void sendOpenFile(byte[] fileName, int openModes, TElSftpFileAttributes attributes, int extraFlags)
    {
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBSftp.tickCounter();

        int desiredAccess;
        int openFlags;

        // The version is compared as unsigned, so a negative FSFTPVersion counts as a very high
        // version.
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
        {
            if (!FExtendedProperties.getAutoAdjustDesiredAccess())
                desiredAccess = FExtendedProperties.getDesiredAccess();
            else
            {
                if ((openModes & 1) == 1)
                    desiredAccess = 1;
                else
                    desiredAccess = 0;

                if ((openModes & 2) == 2)
                    desiredAccess |= 2;

                if ((openModes & 4) == 4)
                    desiredAccess |= 4;
            }

            // The low part of openFlags is a single choice from 0 to 4. The 0x80 branch takes
            // precedence over bit 8, and every later flag is ORed in above those values.
            if ((openModes & 0x80) == 0x80)
            {
                if ((openModes & 0x10) == 0x10)
                    openFlags = 1;
                else
                    openFlags = 3;
            }
            else if ((openModes & 8) == 8)
            {
                if ((openModes & 0x10) == 0x10)
                    openFlags = 1;
                else
                    openFlags = 0;
            }
            else
            {
                if ((openModes & 0x10) == 0x10)
                    openFlags = 4;
                else
                    openFlags = 2;
            }

            if ((extraFlags & 1) == 1)
                openFlags |= 0x40;

            if ((extraFlags & 2) == 2)
                openFlags |= 0x80;

            if ((extraFlags & 4) == 4)
                openFlags |= 0x100;

            if ((openModes & 4) == 4)
                openFlags |= 8;

            if ((openModes & 0x100) == 0x100)
                openFlags |= 0x10;

            // With integer versions, this block applies from version 6 on.
            if (Integer.compareUnsigned(FSFTPVersion, 5) > 0)
            {
                if ((extraFlags & 8) == 8)
                    openFlags |= 0x200;

                if ((openModes & 0x200) == 0x200)
                    openFlags |= 0x400;

                if ((openModes & 0x400) == 0x400)
                    openFlags |= 0x800;
            }

            if ((openModes & 0x40) == 0x40)
                openFlags |= 0x20;
        }
        else
        {
            // Below version 5, the word after the name is the only flags field. Bits 0x10 and 0x20
            // are forwarded only when bit 8 is set, and bit 0x80 also sets bit 8.
            if ((openModes & 1) == 1)
                desiredAccess = 1;
            else
                desiredAccess = 0;

            if ((openModes & 2) == 2)
                desiredAccess |= 2;

            if ((openModes & 4) == 4)
                desiredAccess |= 4;

            if ((openModes & 8) == 8)
            {
                desiredAccess |= 8;
                if ((openModes & 0x10) == 0x10)
                    desiredAccess |= 0x10;

                if ((openModes & 0x20) == 0x20)
                    desiredAccess |= 0x20;
            }

            if ((openModes & 0x80) == 0x80)
                desiredAccess |= 8;

            if (FVersion == 16 && (openModes & 0x40) == 0x40)
                desiredAccess |= 0x40;

            openFlags = 0;
        }

        TElSftpFileAttributes attrs;
        boolean ownAttributes;
        // Without attributes, a default set is built here and freed after serialization. An object
        // passed in by the caller is never freed.
        if (attributes != null)
        {
            attrs = attributes;
            ownAttributes = false;
        }
        else
        {
            TElSftpFileAttributes[] holder = {attributes};
            SBSftpCommon.writeDefaultAttributes(holder);
            attrs = holder[0];
            ownAttributes = true;
        }

        // When the caller passes attributes, this changes the caller's own object.
        attrs.setFileType(TSBSftpFileType.ftFile);

        pushOpenRequest(openModes);

        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] nameBytes = SBSSHUtils.writeString(fileName, false);
        byte[] accessBytes = SBUtils.getBytes32(desiredAccess);
        byte[] buf = SBUtils.sbConcatArrays(idBytes, nameBytes, accessBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{nameBytes});
        SBUtils.releaseArray(new byte[][]{accessBytes});

        // Payload layout: id, name, access word, then the flags word (only from version 5), then
        // the attributes encoded for FSFTPVersion.
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
        {
            byte[] flagsBytes = SBUtils.getBytes32(openFlags);
            byte[] withFlags = SBUtils.sbConcatArrays(buf, flagsBytes);
            SBUtils.releaseArray(new byte[][]{buf});
            SBUtils.releaseArray(new byte[][]{flagsBytes});
            buf = withFlags;
        }

        byte[] attrBytes = attrs.saveToBuffer(FSFTPVersion);
        byte[] payload = SBUtils.sbConcatArrays(buf, attrBytes);
        SBUtils.releaseArray(new byte[][]{buf});
        SBUtils.releaseArray(new byte[][]{attrBytes});

        if (ownAttributes)
            SBUtils.freeAndNil(new Object[]{attrs});

        // The payload goes right after the 5-byte header, so FOutBuffer must hold at least len + 5
        // bytes. A null payload is sent as an empty body.
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 3);
    }

    protected final void sendOpenDir(byte[] dirName)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] nameBytes = SBSSHUtils.writeString(dirName, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, nameBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{nameBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 11);
    }

    protected final void sendBlock(byte[] handle, long offset, long length, int desiredAccess)
    {
        int lockMask = SBSftpCommon.fileOpenAccessToUInt32(desiredAccess);
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(handle, false);
        byte[] offsetBytes = SBUtils.getBytes64(offset);
        byte[] lengthBytes = SBUtils.getBytes64(length);
        byte[] maskBytes = SBUtils.getBytes32(lockMask);
        // Layout: id, handle, 64-bit offset, 64-bit length, then the lock mask derived from
        // desiredAccess.
        byte[] payload = SBUtils.sbConcatMultipleArrays(new byte[][]{idBytes, handleBytes, offsetBytes, lengthBytes, maskBytes});
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});
        SBUtils.releaseArray(new byte[][]{offsetBytes});
        SBUtils.releaseArray(new byte[][]{lengthBytes});
        SBUtils.releaseArray(new byte[][]{maskBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 22);
    }

    protected final void sendUnblock(byte[] handle, long offset, long length)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(handle, false);
        byte[] offsetBytes = SBUtils.getBytes64(offset);
        byte[] lengthBytes = SBUtils.getBytes64(length);
        // Same layout as the block request, but without the lock mask.
        byte[] payload = SBUtils.sbConcatMultipleArrays(new byte[][]{idBytes, handleBytes, offsetBytes, lengthBytes});
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});
        SBUtils.releaseArray(new byte[][]{offsetBytes});
        SBUtils.releaseArray(new byte[][]{lengthBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 23);
    }

    protected final void sendReadDir(byte[] dirhandle)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(dirhandle, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, handleBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 12);
    }

    protected final void sendClose(byte[] handle)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(handle, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, handleBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 4);
    }

    protected final void sendRemoveFile(byte[] fileName, int[] id)
    {
        // The id is handed back before the send advances FCurrentID, so the caller can match the
        // reply to this request.
        id[0] = FCurrentID;
        byte[] idBytes = SBUtils.getBytes32(id[0]);
        byte[] nameBytes = SBSSHUtils.writeString(fileName, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, nameBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{nameBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 13);
    }

    protected final void sendRenameFile(byte[] oldFileName, byte[] newFileName)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] oldNameBytes = SBSSHUtils.writeString(oldFileName, false);
        byte[] newNameBytes = SBSSHUtils.writeString(newFileName, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, oldNameBytes, newNameBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{oldNameBytes});
        SBUtils.releaseArray(new byte[][]{newNameBytes});

        // rename flags are only sent for protocol versions above 4
        if (Integer.compareUnsigned(FSFTPVersion, 4) > 0)
        {
            byte[] flagsBytes = SBUtils.getBytes32(FExtendedProperties.getRenameFlagsUInt32());
            byte[] withFlags = SBUtils.sbConcatArrays(payload, flagsBytes);
            SBUtils.releaseArray(new byte[][]{payload});
            SBUtils.releaseArray(new byte[][]{flagsBytes});
            payload = withFlags;
        }

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 18);
    }
}
