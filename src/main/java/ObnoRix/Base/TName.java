/*
 * Holds the usual attributes of a distinguished name as strings, each starting empty rather than
 * null. fpcDeepCopy copies every field into another TName; strings are immutable, so the copy and
 * the source cannot change each other.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A distinguished name as its commonly used attributes, each as text.
 */
public final class TName extends FpcBaseRecordType
{
	public String Country = "";
	public String StateOrProvince = "";
	public String Locality = "";
	public String Organization = "";
	public String OrganizationUnit = "";
	public String CommonName = "";
	public String EMailAddress = "";

	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		// A destination that is not a TName throws ClassCastException.
		TName Dest = (TName) _Dest;
		Dest.Country = Country;
		Dest.StateOrProvince = StateOrProvince;
		Dest.Locality = Locality;
		Dest.Organization = Organization;
		Dest.OrganizationUnit = OrganizationUnit;
		Dest.CommonName = CommonName;
		Dest.EMailAddress = EMailAddress;
	}
}
