/*
 * Record carrying a single public TElSSHClient field named self, initially null.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars336 extends FpcBaseRecordType
{
	public TElSSHClient self;
	public SBSSHClientNestedVars336()
	{
	}
}
