package ObnoRix.Base;

/**
 * How a multi-file operation treats a failing item.
 */
public enum TSBOperationErrorHandling
{
	oehTryAllItems,	// go on, and raise the last error at the end
	oehStopOnFailure,	// raise at once
	oehIgnoreErrors;	// go on and raise nothing

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
