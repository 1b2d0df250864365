/*
 * Holds one SFTP transfer block's id, offset, size, start index and state, together with its
 * cached bytes; Destroy releases the cache.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSftpTransferBlock extends TObject {
    protected byte[] FCache;
    protected int FId;
    protected long FOffset;
    protected long FSize;
    protected int FStartIndex;
    protected TSBSftpTransferBlockState FState;


    @Override
    public void Destroy()
    {
        // The cache goes through a one-slot holder so that releaseArray can replace the reference
        // before the base teardown.
        byte[][] cache = new byte[1][];
        system.fpc_initialize_array_dynarr(cache, 0);
        cache[0] = FCache;
        SBUtils.releaseArray(cache);
        FCache = cache[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}

    static {
        fpc_init_typed_consts_helper();
    }
}
