package ObnoRix.Base;

/**
 * The escape and shift sequences of the ISO 2022 CJK charsets (RFC 1468 ISO-2022-JP, RFC 2237
 * ISO-2022-JP-1, RFC 1922 ISO-2022-CN-EXT), indexed as the charset classes list their sets.
 */
public final class SBChSCJK
{
	static {fpc_init_typed_consts_helper();};

	// ISO-2022-JP, one per charset and group: ASCII, JIS X 0201 Roman, JIS X 0208-1983,
	// JIS X 0208-1978.
	public static TByteArrayConst[] ISO_2022_JPEscapes = {
		seq(0x1B, '(', 'B'), seq(0x1B, '(', 'J'), seq(0x1B, '$', 'B'), seq(0x1B, '$', '@')
	};

	// ISO-2022-JP-1: ISO-2022-JP's sets with JIS X 0201 Katakana and JIS X 0212.
	public static TByteArrayConst[] ISO_2022_JP_1Escapes = {
		seq(0x1B, '(', 'B'), seq(0x1B, '(', 'J'), seq(0x1B, '(', 'I'), seq(0x1B, '$', 'B'), seq(0x1B, '$', '@'), seq(0x1B, '$', '(', 'D')
	};

	// ISO-2022-CN-EXT, per charset: ASCII (G0 from the start), GB 2312 and CNS 11643 plane 1
	// into G1, plane 2 into G2, planes 3 to 7 into G3.
	public static TByteArrayConst[] ISO_2022_CN_EXTDesignations = {
		seq(), seq(0x1B, '$', ')', 'A'), seq(0x1B, '$', ')', 'G'), seq(0x1B, '$', '*', 'H'),
		seq(0x1B, '$', '+', 'I'), seq(0x1B, '$', '+', 'J'), seq(0x1B, '$', '+', 'K'), seq(0x1B, '$', '+', 'L'), seq(0x1B, '$', '+', 'M')
	};

	// per group: SI for G0, SO for G1; G2 and G3 are reached by single shifts only
	public static TByteArrayConst[] ISO_2022_CN_EXTShifts = {
		seq(0x0F), seq(0x0E), seq(), seq()
	};

	// per group: SS2 (ESC N) for G2, SS3 (ESC O) for G3
	public static TByteArrayConst[] ISO_2022_CN_EXTSingleShifts = {
		seq(), seq(), seq(0x1B, 'N'), seq(0x1B, 'O')
	};

	private static TByteArrayConst seq(int... bytes)
	{
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			b[i] = (byte) bytes[i];
		return TByteArrayConst.assign(b);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
