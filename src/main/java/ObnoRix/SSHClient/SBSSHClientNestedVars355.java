/*
 * Empty record type with no fields and a constructor that does nothing.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars355 extends FpcBaseRecordType
{
	public SBSSHClientNestedVars355()
	{
	}
}
