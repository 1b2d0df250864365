package ObnoRix.Base;

/**
 * Where a Windows certificate storage keeps its certificates: the system stores, a memory store,
 * the registry or an LDAP directory.
 */
public enum TSBStorageType
{
	stSystem,
	stRegistry,
	stLDAP,
	stMemory;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
