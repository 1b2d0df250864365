/*
 * Record holding one public TElSSHClient reference, self, null until assigned.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHClientNestedVars335 extends FpcBaseRecordType
{
	public TElSSHClient self;
	public SBSSHClientNestedVars335()
	{
	}
}
