package ObnoRix.Base;

/**
 * MD5 (RFC 1321) as a digest record: the four words A..D, each read little-endian.
 */
public final class SBMD
{
	public static TMessageDigest128 hashMD5(byte[] data, int size)
	{
		TElBuiltInHashFunction f = new TElBuiltInHashFunction(SBConstants.SB_ALGORITHM_DGST_MD5, null, null);
		f.update(data, 0, size);
		byte[] h = f.finish();
		TMessageDigest128 r = new TMessageDigest128();
		r.A = SBUtils.getDWordLEFromByteArray(h, 0);
		r.B = SBUtils.getDWordLEFromByteArray(h, 4);
		r.C = SBUtils.getDWordLEFromByteArray(h, 8);
		r.D = SBUtils.getDWordLEFromByteArray(h, 12);
		return r;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
