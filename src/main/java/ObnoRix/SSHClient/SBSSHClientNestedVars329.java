/*
 * Record type without fields whose constructor performs no work at all.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars329 extends FpcBaseRecordType
{
	public SBSSHClientNestedVars329()
	{
	}
}
