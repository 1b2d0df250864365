/*
 * Holds a handle, an offset and two byte caches; Destroy releases both caches before the base
 * Destroy runs.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TSBSftpTextHandleInfo extends TObject
{
    public byte[] Handle;
    public long RealOffset;
    public byte[] Cache;
    public byte[] DecodedCache;

    @Override
    public void Destroy()
    {
        byte[][] t1;
        // Each cache goes into a one-element array so SBUtils.releaseArray can replace the
        // reference, and whatever it leaves there is written back to the field; Handle is not
        // passed to it.
        t1 = new byte[1][];
        system.fpc_initialize_array_dynarr(t1, 0);
        t1[0] = Cache;
        SBUtils.releaseArray(t1);
        Cache = t1[0];
        byte[][] t2;
        t2 = new byte[1][];
        system.fpc_initialize_array_dynarr(t2, 0);
        t2[0] = DecodedCache;
        SBUtils.releaseArray(t2);
        DecodedCache = t2[0];

        super.Destroy();
    }

    public TSBSftpTextHandleInfo()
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
