/*
 * Holds an index and a priority, both set by the two-argument constructor. The no-argument
 * constructor leaves both 0.
 */
package ObnoRix.SSHCommon;

class TElSSHCipherSortHelper extends org.freepascal.rtl.TObject
{
	int FIndex;
	int FPriority;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHCipherSortHelper(int index, int priority)
	{
		this.FIndex = index;
		this.FPriority = priority;
	}

	public TElSSHCipherSortHelper()
	{
	}

	public static void  fpc_init_typed_consts_helper()
	{
	}

}
