/*
 * Holds a bound handler that takes a sender, a command string and an int exit code. It is bound
 * from a Callback, a target with a method name and parameter types, or a TMethod, and invoke
 * forwards the three values through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHCommandExecutionEvent extends FpcBaseProcVarType 
{
	public interface Callback
	{
        public void tsshCommandExecutionEventCallback(TObject Sender, String Command, int ExitCode);
	}
	
	@SuppressWarnings("unused")
	public TSSHCommandExecutionEvent() {}
	
	/**
	 * The parameter types run TObject, String, Integer.TYPE, in the same order as the Callback
	 * method.
	 */
	@SuppressWarnings("unused")
	public TSSHCommandExecutionEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsshCommandExecutionEventCallback", new Class[]{
			TObject.class,
			String.class,
			Integer.TYPE
		}).method.fpcDeepCopy(method);
	}
		
	public TSSHCommandExecutionEvent(Object obj, String s, Class aclass[])
	{
	    super(obj, s, aclass);
	}

	@SuppressWarnings("unused")
	public TSSHCommandExecutionEvent(TMethod tmethod)
	{
	    super(tmethod);
	}

    public final void invoke(TObject Sender, String command, int exitCode)
    {
		invokeObjectFunc(new Object[]{ Sender, command, exitCode });
    }
 
	
}
