/*
 * Holds one public int, Modes, which starts at zero; the static initializer calls an empty helper.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TSBSftpOpenRequestInfo extends TObject
{
    public int Modes;

    public TSBSftpOpenRequestInfo()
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
