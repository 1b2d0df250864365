package ObnoRix.Base;

/**
 * The callback TElWinCertStorage hands certEnumSystemStore; where no Windows store exists it is
 * never called.
 */
public class CBF extends JNI.PFN_CERT_ENUM_SYSTEM_STORE
{
	public CBF()
	{
		super();
	}
}
