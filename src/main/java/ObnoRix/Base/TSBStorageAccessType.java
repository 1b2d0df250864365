package ObnoRix.Base;

/**
 * Which Windows system store location a storage opens (CERT_SYSTEM_STORE_*): current service,
 * current user, current user group policy, local machine, local machine enterprise, local machine
 * group policy, services, users.
 */
public enum TSBStorageAccessType
{
	atCurrentService,
	atCurrentUser,
	atCurrentUserGroupPolicy,
	atLocalMachine,
	atLocalMachineEnterprise,
	atLocalMachineGroupPolicy,
	atServices,
	atUsers;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
