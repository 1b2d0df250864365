package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSSHForwardingNestedVars1099 extends FpcBaseRecordType
{
	public TElSSHForwardingIntercept hiddenIntercept;
	public TElSSHForwardedConnection self;
	public TElSSHForwardingIntercept Intercept;
	public SBSSHForwardingNestedVars1099()
	{
	}
}
