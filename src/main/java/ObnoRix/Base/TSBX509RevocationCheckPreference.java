package ObnoRix.Base;

/**
 * How revocation is checked: CRL first (OCSP as fallback), OCSP first (CRL as fallback), or both.
 */
public enum TSBX509RevocationCheckPreference
{
	rcpPreferCRL,
	rcpPreferOCSP,
	rcpCheckBoth;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
