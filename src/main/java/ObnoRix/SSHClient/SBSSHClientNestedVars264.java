/*
 * Empty record type; it has no fields and its constructor sets nothing.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars264 extends FpcBaseRecordType
{
	public SBSSHClientNestedVars264()
	{
	}
}
