/*
 * Carries a path string as an SFTP extended attribute whose type is the SSH_EXT_STATVFS constant.
 * saveToBuffer sets FExtType and encodes FPath into FExtData. loadFromBuffer decodes FExtData back
 * into FPath, but only when FExtType matches that constant. Both directions use FUseUTF8 and the
 * remote encoding converters to handle the text.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.system;

public class TElSftpStatvfsExtension extends TSBSftpExtendedAttribute {
    String FPath;

    /**
     * Releases the path through a one-element holder and stores the returned reference before the
     * base destructor runs.
     */
    public void Destroy() {
        String[] pathRef = new String[1];
        system.fpc_initialize_array_unicodestring(pathRef, 0);
        pathRef[0] = FPath;
        SBUtils.releaseString(pathRef);
        FPath = pathRef[0];
        super.Destroy();
    }

    public void assign(TSBSftpExtendedAttribute source) {
        // The base-class copy runs before the type check, so a source of another type throws only
        // after the inherited state has already been assigned.
        super.assign(source);
        if (!(source instanceof TElSftpStatvfsExtension)) {
            throw new EElSFTPError(new String("Invalid parameter"));
        }
        FPath = ((TElSftpStatvfsExtension) source).FPath;
    }

    public boolean loadFromBuffer() {
        boolean Result = false;
        int Count = 0;
        Result = false;
        // A buffer of another extension type returns false and leaves FPath as it was.
        if (!(SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_STATVFS)))) {
            return Result;
        }
        Count = ((FExtData != null) ? FExtData.length : 0);
        try {
            byte[] pathData = null;
            pathData = SBSSHUtils.readBuffer(FExtData, 0, Count);
            FPath = SBSSHCommon.sshDecodeString(pathData, FUseUTF8, FRemoteEncodingToLocal);
            byte[][] pathDataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(pathDataRef, 0);
            pathDataRef[0] = pathData;
            SBUtils.releaseArray(pathDataRef);
            Result = true;
        } catch (Exception __exception) {
            if (SBUtils.defaultExceptionHandler(__exception)) throw __exception;
            Result = false;
        }
        return Result;
    }

    public void saveToBuffer() {
        FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_STATVFS);
        FExtData = SBSSHUtils.writeString(SBSSHCommon.sshEncodeString(FPath, FUseUTF8, FRemoteEncodingFromLocal), false);
    }

    public String getPath() {
        return FPath;
    }

    public void setPath(final String __value) {
        FPath = __value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
