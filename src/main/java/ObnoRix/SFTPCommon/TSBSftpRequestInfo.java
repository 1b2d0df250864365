/*
 * Holds three public fields, Id, Request and ExtType, which start as zero, zero and null until
 * they are assigned.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TSBSftpRequestInfo extends TObject
{
    public int Id;
    public int Request;
    public String ExtType;

    public TSBSftpRequestInfo()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void
    fpc_init_typed_consts_helper()
    {
    }
}
