package ObnoRix.Base;

/**
 * Whether copied sources are kept, deleted one by one after each copy, or deleted when the
 * whole operation has completed.
 */
public enum TSBFileCopyMode
{
	fcmCopy,
	fcmCopyAndDeleteImmediately,
	fcmCopyAndDeleteOnCompletion;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
