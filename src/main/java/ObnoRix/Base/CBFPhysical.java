package ObnoRix.Base;

/**
 * The callback TElWinCertStorage hands certEnumPhysicalStore; where no Windows store exists it is
 * never called.
 */
public class CBFPhysical extends JNI.PFN_CERT_ENUM_PHYSICAL_STORE
{
	public CBFPhysical()
	{
		super();
	}
}
