package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A var parameter holding a native handle (ULONG_PTR).
 */
public final class ULONG_PTR_Ref extends FpcBaseRecordType
{
	public long Value;

	public ULONG_PTR_Ref()
	{
	}
}
