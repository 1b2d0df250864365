/*
 * Record with one public field, self, a TElSSHClient reference defaulting null.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars255 extends FpcBaseRecordType
{
	public TElSSHClient self;
	public SBSSHClientNestedVars255()
	{
	}
}
