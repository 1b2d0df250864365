package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * One Windows crypto provider (a CryptoAPI CSP or the CNG key storage provider): its handle and
 * the algorithms it offers, read from it when it is opened. Opening fails, and init/initCNG give
 * false, where the provider is not present.
 */
public class TElWin32ProviderInfo extends TObject
{
	static final int CRYPT_VERIFYCONTEXT = 0xF0000000;
	static final int PP_ENUMALGS_EX = 22;
	static final int CRYPT_FIRST = 1;
	static final String MS_KEY_STORAGE_PROVIDER = "Microsoft Software Key Storage Provider";

	// {ALG_ID, library algorithm id, block size in bytes}
	static final int[][] ALGORITHMS = {
		{0x6801, SBConstants.SB_ALGORITHM_CNT_RC4, 1}, {0x6601, SBConstants.SB_ALGORITHM_CNT_DES, 8},
		{0x6603, SBConstants.SB_ALGORITHM_CNT_3DES, 8}, {0x6602, SBConstants.SB_ALGORITHM_CNT_RC2, 8},
		{0x660E, SBConstants.SB_ALGORITHM_CNT_AES128, 16}, {0x660F, SBConstants.SB_ALGORITHM_CNT_AES192, 16},
		{0x6610, SBConstants.SB_ALGORITHM_CNT_AES256, 16},
		{0x8004, SBConstants.SB_ALGORITHM_DGST_SHA1, 0}, {0x8003, SBConstants.SB_ALGORITHM_DGST_MD5, 0},
		{0x8001, SBConstants.SB_ALGORITHM_DGST_MD2, 0}, {0x800C, SBConstants.SB_ALGORITHM_DGST_SHA256, 0},
		{0x800D, SBConstants.SB_ALGORITHM_DGST_SHA384, 0}, {0x800E, SBConstants.SB_ALGORITHM_DGST_SHA512, 0},
		{0x8008, SBConstants.SB_ALGORITHM_DGST_SSL3, 0}, {0x8009, SBConstants.SB_ALGORITHM_MAC_HMAC, 0},
		{0xA400, SBConstants.SB_ALGORITHM_PK_RSA, 0}, {0x2400, SBConstants.SB_ALGORITHM_PK_RSA, 0},
		{0x2200, SBConstants.SB_ALGORITHM_PK_DSA, 0}, {0xAA01, SBConstants.SB_ALGORITHM_PK_DH, 0},
		{0x2203, SBConstants.SB_ALGORITHM_PK_ECDSA, 0}, {0x2E23, SBConstants.SB_ALGORITHM_PK_GOST_R3410_2001, 0},
		{0x2E1E, SBConstants.SB_ALGORITHM_PK_GOST_R3410_1994, 0}};

	public int FProviderType;
	public String FProviderName = "";
	public boolean FFIPSCompliant;
	public boolean FCNGProviderInfo;
	public long FProvHandle;
	public ArrayList FSupportedAlgorithms = new ArrayList();

	public TElWin32ProviderInfo()
	{
		super();
	}

	/** Opens the CSP of the type and name and reads the algorithms it offers. */
	public boolean init(int providerType, String providerName, boolean verifyContext, boolean fipsCompliant)
	{
		long[] prov = {0};
		if (!SBWinCrypt.cryptAcquireContext(prov, null, providerName, providerType, verifyContext ? CRYPT_VERIFYCONTEXT : 0))
			return false;
		FProvHandle = prov[0];
		FProviderType = providerType;
		FProviderName = providerName;
		FFIPSCompliant = fipsCompliant;
		int flags = CRYPT_FIRST;
		JNI.Pointer buf = JNI.Pointer.getInstance(128);
		try
		{
			int[] len = {128};
			while (SBWinCrypt.cryptGetProvParam(FProvHandle, PP_ENUMALGS_EX, buf, len, flags))
			{
				byte[] b = buf.getContent();
				addAlgorithm(SBUtils.getDWordLEFromByteArray(b, 0), SBUtils.getDWordLEFromByteArray(b, 4),
					SBUtils.getDWordLEFromByteArray(b, 8), SBUtils.getDWordLEFromByteArray(b, 12));
				flags = 0;
				len[0] = 128;
			}
		}
		finally
		{
			buf.free();
		}
		return true;
	}

	/** Opens the CNG key storage provider, which offers RSA, DSA and ECDSA keys. */
	public boolean initCNG(boolean verifyContext, boolean fipsCompliant)
	{
		ULONG_PTR_Ref handle = new ULONG_PTR_Ref();
		if (SBCryptoProvWin32.cngCryptoProviderHandleManager().openCNGStorageProvider(handle, MS_KEY_STORAGE_PROVIDER, 0) != 0)
			return false;
		FProvHandle = handle.Value;
		FProviderType = 0;
		FProviderName = MS_KEY_STORAGE_PROVIDER;
		FCNGProviderInfo = true;
		FFIPSCompliant = fipsCompliant;
		addAlgorithm(0xA400, 2048, 512, 16384);
		addAlgorithm(0x2200, 1024, 512, 3072);
		addAlgorithm(0x2203, 256, 256, 521);
		return true;
	}

	void addAlgorithm(int win32Algorithm, int defaultLen, int minLen, int maxLen)
	{
		for (int[] a : ALGORITHMS)
			if (a[0] == win32Algorithm)
			{
				TElWin32AlgorithmInfo info = new TElWin32AlgorithmInfo();
				info.FWin32Algorithm = win32Algorithm;
				info.FAlgorithm = a[1];
				info.FDefaultKeySize = defaultLen;
				info.FBits = defaultLen;
				info.FMinKeySize = minLen;
				info.FMaxKeySize = maxLen;
				info.FDefaultBlockSize = a[2];
				info.FFIPSCompliant = FFIPSCompliant;
				FSupportedAlgorithms.add(info);
				return;
			}
	}

	/**
	 * The provider's entry for the algorithm; with a key length (symmetric keys) it must lie in the
	 * algorithm's range, and in FIPS mode the entry must be FIPS compliant. null if there is none.
	 */
	public TElWin32AlgorithmInfo getAlgorithmInfo(int algorithm, int mode, int operation, boolean fipsMode, int keyLength)
	{
		for (Object o : FSupportedAlgorithms)
		{
			TElWin32AlgorithmInfo info = (TElWin32AlgorithmInfo) o;
			if (info.FAlgorithm != algorithm || (fipsMode && !info.FFIPSCompliant))
				continue;
			if (keyLength != 0 && info.FMaxKeySize != 0 && (keyLength < info.FMinKeySize || keyLength > info.FMaxKeySize))
				continue;
			return info;
		}
		return null;
	}

	public boolean isAlgorithmSupported(int algorithm, int mode, int operation, boolean fipsMode)
	{
		return getAlgorithmInfo(algorithm, mode, operation, fipsMode, 0) != null;
	}

	@Override
	public void Destroy()
	{
		for (Object o : FSupportedAlgorithms)
			((TElWin32AlgorithmInfo) o).Free();
		FSupportedAlgorithms.clear();
		if (FProvHandle != 0)
		{
			if (FCNGProviderInfo)
				SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(FProvHandle);
			else
				SBWinCrypt.cryptReleaseContext(FProvHandle, 0);
			FProvHandle = 0;
		}
		super.Destroy();
	}
}
