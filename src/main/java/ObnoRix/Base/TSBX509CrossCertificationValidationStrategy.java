package ObnoRix.Base;

/**
 * How the results of several CAs found for one certificate are merged: optimistic (any valid path counts), pessimistic (any invalid one counts), smart (optimistic, keeping the valid CAs), or no cross certification (the first CA only).
 */
public enum TSBX509CrossCertificationValidationStrategy
{
	csvsOptimistic,
	csvsPessimistic,
	csvsSmart,
	csvsNone;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
