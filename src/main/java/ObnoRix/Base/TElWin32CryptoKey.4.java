package ObnoRix.Base;
import org.freepascal.rtl.system;

class TElWin32CryptoKey extends TElCustomCryptoKey
{
    public final void importDSAPrivateKey(byte[] buffer, int offset, int count) 
    {
        // Each variable starts as a non-null array so the finally block can release all of them on
        // every exit path.
        byte[] _p = SBUtils.emptyArray();
        byte[] _q = SBUtils.emptyArray();
        byte[] _g = SBUtils.emptyArray();
        byte[] _y = SBUtils.emptyArray();
        byte[] _x = SBUtils.emptyArray();
        byte[] blob = new byte[0];
        try
        {
            int plen, qlen, glen, ylen, xlen;
            // the first call only reports the component sizes
            byte[] buf = SBUtils.cloneArray(buffer, offset, count);
            byte[][] arrWrapper = new byte[][] { _p };
            int[] arrWrapper2 = new int[] { 0 };
            byte[][] arrWrapper3 = new byte[][] { _q };
            int[] arrWrapper4 = new int[] { 0 };
            byte[][] arrWrapper5 = new byte[][] { _g };
            int[] arrWrapper6 = new int[] { 0 };
            byte[][] arrWrapper7 = new byte[][] { _y };
            int[] arrWrapper8 = new int[] { 0 };
            byte[][] arrWrapper9 = new byte[][] { _x };
            int[] arrWrapper10 = new int[] { 0 };
            // The decoder is called twice. This first pass, with empty arrays, only reports the
            // length of each component.
            boolean res = SBDSA.decodePrivateKey(buf,
                arrWrapper, arrWrapper2,
                arrWrapper3, arrWrapper4,
                arrWrapper5, arrWrapper6,
                arrWrapper7, arrWrapper8,
                arrWrapper9, arrWrapper10);
            _p = arrWrapper[0];
            plen = arrWrapper2[0];
            _q = arrWrapper3[0];
            qlen = arrWrapper4[0];
            _g = arrWrapper5[0];
            glen = arrWrapper6[0];
            _y = arrWrapper7[0];
            ylen = arrWrapper8[0];
            _x = arrWrapper9[0];
            xlen = arrWrapper10[0];

            // Size each component to the length the first pass reported, so the second pass has
            // room to write into.
            _p = (byte[])system.fpc_setlength_dynarr_generic(_p, new byte[plen], false, true);
            _q = (byte[])system.fpc_setlength_dynarr_generic(_q, new byte[qlen], false, true);
            _g = (byte[])system.fpc_setlength_dynarr_generic(_g, new byte[glen], false, true);
            _y = (byte[])system.fpc_setlength_dynarr_generic(_y, new byte[ylen], false, true);
            _x = (byte[])system.fpc_setlength_dynarr_generic(_x, new byte[xlen], false, true);

            // Each decoder call gets its own fresh copy of buffer[offset, offset+count), so the
            // caller's array is never passed in directly.
            buf = SBUtils.cloneArray(buffer, offset, count);

            arrWrapper = new byte[][] { _p };
            arrWrapper2 = new int[] { plen };
            arrWrapper3 = new byte[][] { _q };
            arrWrapper4 = new int[] { qlen };
            arrWrapper5 = new byte[][] { _g };
            arrWrapper6 = new int[] { glen };
            arrWrapper7 = new byte[][] { _y };
            arrWrapper8 = new int[] { ylen };
            arrWrapper9 = new byte[][] { _x };
            arrWrapper10 = new int[] { xlen };
            res = SBDSA.decodePrivateKey(buf,
                arrWrapper, arrWrapper2,
                arrWrapper3, arrWrapper4,
                arrWrapper5, arrWrapper6,
                arrWrapper7, arrWrapper8,
                arrWrapper9, arrWrapper10);

            _p = arrWrapper[0];
            plen = arrWrapper2[0];
            _q = arrWrapper3[0];
            qlen = arrWrapper4[0];
            _g = arrWrapper5[0];
            glen = arrWrapper6[0];
            _y = arrWrapper7[0];
            ylen = arrWrapper8[0];
            _x = arrWrapper9[0];
            xlen = arrWrapper10[0];

            // Only the second pass's result is checked. The first pass's result is overwritten
            // unchanged.
            if (!res)
                throw new EElWin32CryptoProviderError(88085, "Invalid key format");

            // Trim each component to the length the second pass actually wrote.
            _p = (byte[])system.fpc_setlength_dynarr_generic(_p, new byte[plen], false, true);
            _q = (byte[])system.fpc_setlength_dynarr_generic(_q, new byte[qlen], false, true);
            _g = (byte[])system.fpc_setlength_dynarr_generic(_g, new byte[glen], false, true);
            _y = (byte[])system.fpc_setlength_dynarr_generic(_y, new byte[ylen], false, true);
            _x = (byte[])system.fpc_setlength_dynarr_generic(_x, new byte[xlen], false, true);

            int providerIndex = -1;
            TElWin32ProviderInfo providerInfo = null;
            boolean foundProvider = false;
            // Take the first provider, in list order, that supports the algorithm. In FIPS mode it
            // must also be FIPS-compliant. An empty list skips the loop, and the import fails with
            // "Unsupported algorithm".
            if (((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1 >= 0)
            {
                do {
                    // providerIndex starts at -1, so this increment makes the first item read
                    // index 0.
                    providerIndex++;
                    providerInfo = (TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(providerIndex);
                    if ((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode || providerInfo.FFIPSCompliant) && 
                        providerInfo.isAlgorithmSupported(29698, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
                    {
                        foundProvider = true;
                        break;
                    }
                } while (((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1 > providerIndex);
            }

            if (!foundProvider)
            {
                throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29698);
            }

            // The container is created before the import, and the import below targets FProv.
            this.createPrivateKeyContainer(providerInfo.FProviderType, providerInfo.FProviderName, "", false);

            blob = new byte[0];
            int bloblen = 0;

            // the first call only reports the blob size
            buf = SBUtils.cloneArray(buffer, offset, count);
            // Same two-pass pattern as the decoder: this call reports bloblen, and the next call
            // fills the blob.
            arrWrapper = new byte[][] { blob };
            arrWrapper2 = new int[] { bloblen };
            boolean r = SBMSKeyBlob.writeMSKeyBlob(buf, arrWrapper, arrWrapper2, (byte) 2);
            blob = arrWrapper[0];
            bloblen = arrWrapper2[0];

            blob = (byte[])system.fpc_setlength_dynarr_generic(blob, new byte[bloblen], false, true);

            buf = SBUtils.cloneArray(buffer, offset, count);
            arrWrapper = new byte[][] { blob };
            arrWrapper2 = new int[] { bloblen };

            r = SBMSKeyBlob.writeMSKeyBlob(buf, arrWrapper, arrWrapper2, (byte) 2);

            blob = arrWrapper[0];
            bloblen = arrWrapper2[0];

            if (!r)
                throw new EElWin32CryptoProviderError(88085, "Invalid key format");

            blob = (byte[])system.fpc_setlength_dynarr_generic(blob, new byte[bloblen], false, true);

            // pBlob is freed in the finally block below, even if cryptImportKey throws.
            JNI.Pointer pBlob = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(blob));

            long[] hKey = new long[] { 0L };
            try
            {
                r = SBWinCrypt.cryptImportKey(FProv, pBlob, 
                    blob != null ? blob.length : 0, 0L, 0, hKey);
            }
            finally
            {
                pBlob.free();
            }

            if (!r)
            {
                // Read the last error straight after the failed call, before any other Win32 call
                // can replace it.
                int lastError = SBWinCrypt.getLastError();
                throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
            }

            // The handle and FReleaseProv are set only after a successful import.
            FHandle = hKey[0];
            FReleaseProv = true;

            // Only p, q, g and y are kept in fields. The private value x is not stored on this
            // object.
            FDSAP = SBUtils.cloneArray(_p);
            FDSAQ = SBUtils.cloneArray(_q);
            FDSAG = SBUtils.cloneArray(_g);
            FDSAY = SBUtils.cloneArray(_y);
        }
        finally
        {
            // releaseArrays takes byte[][] arguments, so each array is wrapped. This also runs
            // when a step above throws.
            byte[][] blobWrapper = new byte[][] { blob };
            byte[][] pWrapper = new byte[][] { _p };
            byte[][] qWrapper = new byte[][] { _q };
            byte[][] gWrapper = new byte[][] { _g };
            byte[][] yWrapper = new byte[][] { _y };
            byte[][] xWrapper = new byte[][] { _x };
            SBUtils.releaseArrays(blobWrapper, pWrapper, qWrapper, gWrapper, yWrapper, xWrapper);
        }
    }

    protected long FHandle;
    protected long FProv;
    protected boolean FReleaseProv;
    protected byte[] FDSAY;
    protected byte[] FDSAG;
    protected byte[] FDSAQ;
    protected byte[] FDSAP;
}
