/*
 * Record of int algorithm and block-size fields plus three byte arrays. fpcInitializeRec gives the
 * arrays empty values, and fpcDeepCopy copies every field into another instance.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSSH2Params extends FpcBaseRecordType {
    public int KexAlgorithm;
    public int ServerHostKeyAlgorithm;
    public int EncryptionAlgorithmCS;
    public int EncryptionAlgorithmSC;
    public int EncCSBlockSize;
    public int EncSCBlockSize;
    public int MacAlgorithmCS;
    public int MacAlgorithmSC;
    /**
     * This field is null until fpcInitializeRec runs, and so are MacKeySC and SessionID, because
     * none of the three has an initializer.
     */
    public byte MacKeyCS[];
    public byte MacKeySC[];
    public int CompAlgorithmCS;
    public int CompAlgorithmSC;
    public int LanguageCS;
    public int LanguageSC;
    public int HashAlgorithm;
    public byte SessionID[];

    /**
     * All int fields are copied by value, but the three arrays are assigned by reference.
     * Afterwards both records hold the same arrays, so a write into an element through one record
     * is visible through the other.
     */
    public final void fpcDeepCopy(FpcBaseRecordType fpcbaserecordtype)
    {
        TSSH2Params tssh2params = (TSSH2Params)fpcbaserecordtype;
        tssh2params.KexAlgorithm = KexAlgorithm;
        tssh2params.ServerHostKeyAlgorithm = ServerHostKeyAlgorithm;
        tssh2params.EncryptionAlgorithmCS = EncryptionAlgorithmCS;
        tssh2params.EncryptionAlgorithmSC = EncryptionAlgorithmSC;
        tssh2params.EncCSBlockSize = EncCSBlockSize;
        tssh2params.EncSCBlockSize = EncSCBlockSize;
        tssh2params.MacAlgorithmCS = MacAlgorithmCS;
        tssh2params.MacAlgorithmSC = MacAlgorithmSC;
        tssh2params.MacKeyCS = MacKeyCS;
        tssh2params.MacKeySC = MacKeySC;
        tssh2params.CompAlgorithmCS = CompAlgorithmCS;
        tssh2params.CompAlgorithmSC = CompAlgorithmSC;
        tssh2params.LanguageCS = LanguageCS;
        tssh2params.LanguageSC = LanguageSC;
        tssh2params.HashAlgorithm = HashAlgorithm;
        tssh2params.SessionID = SessionID;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Replaces each array with a new zero-length array, so reading its length gives 0 instead of
     * throwing on null.
     */
    public final void fpcInitializeRec()
    {
        MacKeyCS = new byte[0];
        MacKeySC = new byte[0];
        SessionID = new byte[0];
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }
}
