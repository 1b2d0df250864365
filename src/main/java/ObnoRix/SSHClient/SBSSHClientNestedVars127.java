/*
 * Record type with no fields and an empty constructor.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars127 extends FpcBaseRecordType
{
	public SBSSHClientNestedVars127()
	{
	}
}
