/*
 * Holds a bound handler that takes a sender and two byte arrays, data and language. It is bound
 * from a Callback, a target with a method name and parameter types, or a TMethod, and invoke
 * forwards all three through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHBannerEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsshBannerEventCallback(TObject Sender, byte[] Data, byte[] Language);
	}
	
	@SuppressWarnings("unused")
	public TSSHBannerEvent() {}

	/* !
	 * Creates the event from a callback
	 */
	@SuppressWarnings("unused")
	public TSSHBannerEvent(Callback callback) throws ClassNotFoundException
	{
		// A temporary proc var is bound to the callback's method by this name and Class array,
		// which must match Callback, and its method record is then deep-copied into this event's
		// own.
		new FpcBaseProcVarType(callback, "tsshBannerEventCallback",
				new Class[]{
				TObject.class,
				byte[].class,
				byte[].class 
			}).method.fpcDeepCopy(method);
	}

	public TSSHBannerEvent(Object obj, String s, Class aclass[])
	{
	    super(obj, s, aclass);
	}

    @SuppressWarnings("unused")
	public TSSHBannerEvent(TMethod method) 
    {
        super(method);
    }

    /* !
     * Handle callback
     */
    public final void invoke(TObject sender, byte[] message, byte[] lang)
    {
        invokeObjectFunc( new Object[]{ sender, message, lang } );
    }
}
