/*
 * Comparator over TElSSHCipherSortHelper objects that compares their FPriority fields so that
 * higher values sort first; arguments of any other type throw ClassCastException at the casts.
 */
package ObnoRix.SSHCommon;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TSSHCipherSortFuncClass extends TObject implements Comparator
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TSSHCipherSortFuncClass() 
	{
	}

	// orders by descending priority
	public final int compare(Object obj1, Object obj2) 
	{
		TElSSHCipherSortHelper cipher1 = (TElSSHCipherSortHelper) obj1;
		TElSSHCipherSortHelper cipher2 = (TElSSHCipherSortHelper) obj2;

		// For example, with priorities 5 for obj1 and 2 for obj2, the result is 2 - 5 = -3, so the
		// priority-5 helper comes first.
		return cipher2.FPriority - cipher1.FPriority;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}	
}
