package ObnoRix.Base;
import org.freepascal.rtl.system;

/**
 * Windows CryptoAPI backed key that keeps the RSA modulus and public exponent alongside the native
 * key handle and provider context.
 */
class TElWin32CryptoKey extends TElCustomCryptoKey 
{
	protected byte[] FRSAE;
	protected byte[] FRSAM;
	protected long FHandle;
	protected long FProv;
	protected boolean FReleaseProv;

	public final void importRSAPrivateKey(byte[] Blob, int Offset, int Count, boolean UseDefaultProv, boolean Exportable, boolean ephemeral)
	{
		try
		{
			byte[] n = SBUtils.emptyArray(), e = SBUtils.emptyArray(), p = SBUtils.emptyArray(), q = SBUtils.emptyArray();
			byte[] dp = SBUtils.emptyArray(), dq = SBUtils.emptyArray(), qinv = SBUtils.emptyArray(), privexp = SBUtils.emptyArray();
			byte[] msKeyBlob = new byte[0];
			try
			{
				// The first call only reports the sizes of the key components
				byte[] keyBlob = SBUtils.cloneArray(Blob, Offset, Count);
				byte[][] nKeyRef = new byte[][]{n};
				int[] nLenKeyRef = new int[]{0};
				byte[][] eKeyRef = new byte[][]{e};
				int[] eLenKeyRef = new int[]{0};
				byte[][] pKeyRef = new byte[][]{p};
				int[] pLenKeyRef = new int[]{0};
				byte[][] qKeyRef = new byte[][]{q};
				int[] qLenKeyRef = new int[]{0};
				byte[][] dpKeyRef = new byte[][]{dp};
				int[] dpLenKeyRef = new int[]{0};
				byte[][] dqKeyRef = new byte[][]{dq};
				int[] dqLenKeyRef = new int[]{0};
				byte[][] qInvKeyRef = new byte[][]{qinv};
				int[] qInvLenKeyRef = new int[]{0};
				byte[][] privexpKeyRef = new byte[][]{privexp};
				int[] privexpLenKeyRef = new int[]{0};
				SBRSA.decodePrivateKey(keyBlob, nKeyRef, nLenKeyRef, eKeyRef, eLenKeyRef, pKeyRef, pLenKeyRef, qKeyRef, qLenKeyRef, dpKeyRef, dpLenKeyRef, dqKeyRef, dqLenKeyRef, qInvKeyRef, qInvLenKeyRef, privexpKeyRef, privexpLenKeyRef);
				n = nKeyRef[0];
				int nLen = nLenKeyRef[0];
				e = eKeyRef[0];
				int eLen = eLenKeyRef[0];
				p = pKeyRef[0];
				int pLen = pLenKeyRef[0];
				q = qKeyRef[0];
				int qLen = qLenKeyRef[0];
				dp = dpKeyRef[0];
				int dpLen = dpLenKeyRef[0];
				dq = dqKeyRef[0];
				int dqLen = dqLenKeyRef[0];
				qinv = qInvKeyRef[0];
				int qInvLen = qInvLenKeyRef[0];
				privexp = privexpKeyRef[0];
				int privexpLen = privexpLenKeyRef[0];
				n = (byte[]) system.fpc_setlength_dynarr_generic(n, new byte[nLen], false, true);
				e = (byte[]) system.fpc_setlength_dynarr_generic(e, new byte[eLen], false, true);
				p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[pLen], false, true);
				q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[qLen], false, true);
				dp = (byte[]) system.fpc_setlength_dynarr_generic(dp, new byte[dpLen], false, true);
				dq = (byte[]) system.fpc_setlength_dynarr_generic(dq, new byte[dqLen], false, true);
				qinv = (byte[]) system.fpc_setlength_dynarr_generic(qinv, new byte[qInvLen], false, true);
				privexp = (byte[]) system.fpc_setlength_dynarr_generic(privexp, new byte[privexpLen], false, true);
				{
					// Second pass with buffers sized from the first pass. The lengths reported
					// back can be smaller than the buffers, so n and e are trimmed to them below.
					byte[] keyBlob1 = SBUtils.cloneArray(Blob, Offset, Count);
					nKeyRef = new byte[][]{n};
					nLenKeyRef = new int[]{nLen};
					eKeyRef = new byte[][]{e};
					eLenKeyRef = new int[]{eLen};
					pKeyRef = new byte[][]{p};
					pLenKeyRef = new int[]{pLen};
					qKeyRef = new byte[][]{q};
					qLenKeyRef = new int[]{qLen};
					dpKeyRef = new byte[][]{dp};
					dpLenKeyRef = new int[]{dpLen};
					dqKeyRef = new byte[][]{dq};
					dqLenKeyRef = new int[]{dqLen};
					qInvKeyRef = new byte[][]{qinv};
					qInvLenKeyRef = new int[]{qInvLen};
					privexpKeyRef = new byte[][]{privexp};
					privexpLenKeyRef = new int[]{privexpLen};
					boolean decoded = SBRSA.decodePrivateKey(keyBlob1, nKeyRef, nLenKeyRef, eKeyRef, eLenKeyRef, pKeyRef, pLenKeyRef, qKeyRef, qLenKeyRef, dpKeyRef, dpLenKeyRef, dqKeyRef, dqLenKeyRef, qInvKeyRef, qInvLenKeyRef, privexpKeyRef, privexpLenKeyRef);
					n = nKeyRef[0];
					e = eKeyRef[0];
					p = pKeyRef[0];
					q = qKeyRef[0];
					dp = dpKeyRef[0];
					dq = dqKeyRef[0];
					qinv = qInvKeyRef[0];
					privexp = privexpKeyRef[0];
					if (!decoded)
						throw new EElWin32CryptoProviderError(88085, "Invalid key format");
					// Only n and e are trimmed because only these two outlive the method, as FRSAM
					// and FRSAE.
					n = (byte[]) system.fpc_setlength_dynarr_generic(n, new byte[nLenKeyRef[0]], false, true);
					e = (byte[]) system.fpc_setlength_dynarr_generic(e, new byte[eLenKeyRef[0]], false, true);
				}
				{
					int lenN = 0;
					if (n != null)
						lenN = n.length;
					// The modulus bit count, e.g. 2048 for a 256-byte modulus, is passed on to
					// choose a substitute provider.
					int keyLength = SBUtils.bufferBitCount(n, 0, lenN);
					if (!UseDefaultProv)
					{
						boolean providerFound = false;
						TElWin32ProviderInfo info = null;
						int lastIndex = ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1;
						for (int index = 0; index <= lastIndex; index++)
						{
							info = (TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(index);
							// The first listed provider supporting algorithm 29697 wins. In FIPS
							// mode it must also be FIPS compliant.
							if (((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode) || info.FFIPSCompliant) && info.isAlgorithmSupported(29697, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
							{
								providerFound = true;
								break;
							}
						}
						// After a failed search, info still holds the last entry checked, so this
						// flag must be tested rather than info.
						if (!providerFound)
							throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29697);
						TElWin32ProviderInfo fpcInfo2 = substituteRSAProviderIfNeeded(info, keyLength);
						createPrivateKeyContainer(fpcInfo2.FProviderType, fpcInfo2.FProviderName, "", false);
					}
					msKeyBlob = new byte[0];
					int msKeyBlobLen;
					{
						// The first call only reports the size of the MS key blob
						byte[] keyBlob2 = SBUtils.cloneArray(Blob, Offset, Count);
						byte[][] msKeyBlobKeyRef = new byte[][]{msKeyBlob};
						int[] msKeyBlobLenKeyRef = new int[]{0};
						SBMSKeyBlob.writeMSKeyBlob(keyBlob2, msKeyBlobKeyRef, msKeyBlobLenKeyRef, (byte)1);
						msKeyBlob = msKeyBlobKeyRef[0];
						msKeyBlobLen = msKeyBlobLenKeyRef[0];
						msKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(msKeyBlob, new byte[msKeyBlobLen], false, true);
					}
					{
						byte[] keyBlob3 = SBUtils.cloneArray(Blob, Offset, Count);
						byte[][] msKeyBlobKeyRef = new byte[][]{msKeyBlob};
						int[] msKeyBlobLenKeyRef = new int[]{msKeyBlobLen};
						boolean written = SBMSKeyBlob.writeMSKeyBlob(keyBlob3, msKeyBlobKeyRef, msKeyBlobLenKeyRef, (byte)1);
						msKeyBlob = msKeyBlobKeyRef[0];
						if (!written)
							throw new EElWin32CryptoProviderError(88085, "Invalid key format");
						msKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(msKeyBlob, new byte[msKeyBlobLenKeyRef[0]], false, true);
					}
					// Bit 1 comes from ephemeral and bit 2 from Exportable; both together give 3.
					int importFlags = 0;
					if (ephemeral)
						importFlags = importFlags | 1;
					if (Exportable)
						importFlags = importFlags | 2;
					JNI.Pointer key = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(msKeyBlob));
					long[] FHandleRef = new long[]{0L};
					boolean imported;
					try
					{
						imported = SBWinCrypt.cryptImportKey(FProv, key, msKeyBlob != null ? msKeyBlob.length : 0, 0L, importFlags, FHandleRef);
					}
					finally
					{
						// The native copy of the blob is freed even when the import throws.
						key.free();
					}
					if (!imported)
					{
						// The error code is read right after the failed call, before any other
						// call can replace it.
						int err = SBWinCrypt.getLastError();
						throw new EElWin32CryptoProviderError(88265, err, "Win32 error: %d", err);
					}
					FHandle = FHandleRef[0];
					// Only a provider context opened by this method is marked for release. With
					// UseDefaultProv the existing FProv is used and left as it is.
					if (!UseDefaultProv)
						FReleaseProv = true;
					// Copies are kept because the finally block releases the working arrays.
					FRSAM = SBUtils.cloneArray(n);
					FRSAE = SBUtils.cloneArray(e);
				}
			}
			finally
			{
				// Runs on success and on every failure, so the private components and the MS blob
				// never outlive the call. The arrays start empty for the case where decoding
				// throws early.
				byte[][] msKeyBlobRef = new byte[][]{msKeyBlob};
				byte[][] nRef = new byte[][]{n};
				byte[][] eRef = new byte[][]{e};
				byte[][] pRef = new byte[][]{p};
				byte[][] qRef = new byte[][]{q};
				byte[][] dpRef = new byte[][]{dp};
				byte[][] dqRef = new byte[][]{dq};
				byte[][] qInvRef = new byte[][]{qinv};
				byte[][] privexpRef = new byte[][]{privexp};
				SBUtils.releaseArrays(msKeyBlobRef, nRef, eRef, pRef, qRef, dpRef, dqRef, qInvRef, privexpRef);
			}
		}
		catch (Throwable undeclared$)
		{
			// Checked exceptions leave the method without being declared.
			throw rethrow$(undeclared$);
		}
	}

}
