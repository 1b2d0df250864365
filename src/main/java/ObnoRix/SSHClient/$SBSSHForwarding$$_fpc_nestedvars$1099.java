/*
 * A plain record holding one forwarded connection and two forwarding-intercept references; it has
 * no behaviour of its own.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHForwarding$$_fpc_nestedvars$1099 extends FpcBaseRecordType
{
	public TElSSHForwardingIntercept $hiddenIntercept;
	public TElSSHForwardedConnection $self;
	public TElSSHForwardingIntercept Intercept;
	public $SBSSHForwarding$$_fpc_nestedvars$1099()
	{
	}
}
