/*
 * Record holding two int fields plus a 16-byte SessionID and a 32-byte SessionKey, which every
 * instance allocates when it is created. clone and fpcDeepCopy both copy the ints and then copy
 * the array contents element by element into the receiving record's own arrays, so the two records
 * never share an array.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSSH1Params extends FpcBaseRecordType {
    public int Cipher;
    public int Auth;
    /**
     * The lengths are fixed here, and the copies below write into arrays of exactly these sizes in
     * the receiving record.
     */
    public byte SessionID[] = new byte[16];
    public byte SessionKey[] = new byte[32];

    public TSSH1Params() {
    }

    public final Object clone() {
        TSSH1Params tssh1params = new TSSH1Params();
        tssh1params.Cipher = Cipher;
        tssh1params.Auth = Auth;
        system.fpc_copy_shallow_array(SessionID, tssh1params.SessionID, -1, -1);
        system.fpc_copy_shallow_array(SessionKey, tssh1params.SessionKey, -1, -1);
        return tssh1params;
    }

    public final void fpcDeepCopy(FpcBaseRecordType fpcbaserecordtype) {
        TSSH1Params tssh1params = (TSSH1Params)fpcbaserecordtype;
        tssh1params.Cipher = Cipher;
        tssh1params.Auth = Auth;
        system.fpc_copy_shallow_array(SessionID, tssh1params.SessionID, -1, -1);
        system.fpc_copy_shallow_array(SessionKey, tssh1params.SessionKey, -1, -1);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
