/*
 * Holds a bound handler that takes a sender, a certificate storage, an OCSP response storage and a
 * TSBBoolean. It is bound from a Callback, a target with a method name and parameter types, or a
 * TMethod, and invoke forwards all four through invokeObjectFunc without reading any result.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElOCSPResponseStorage;
import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHCertificateValidateEvent extends FpcBaseProcVarType 
{

	public interface Callback
	{
		public void tsshCertificateValidateEventCallback(TObject Sender, TElCustomCertStorage CertStorage, TElOCSPResponseStorage OCSPStorage, TSBBoolean Validate);
	}

	@SuppressWarnings("unused")
	public TSSHCertificateValidateEvent() 
	{
	}

	/**
	 * The Class array lists the four parameter types in the Callback method's order, so the
	 * handler can be found by its name and signature.
	 */
	public TSSHCertificateValidateEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsshCertificateValidateEventCallback",new Class[]{TObject.class,TElCustomCertStorage.class,TElOCSPResponseStorage.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSSHCertificateValidateEvent(Object target, String methodName, Class[] parameters)
	{
		super(target, methodName, parameters);
	}	

	@SuppressWarnings("unused")	
	public TSSHCertificateValidateEvent(TMethod tmethod)
	{
		super(tmethod);
	}
	
	public final void invoke(TObject Sender, TElCustomCertStorage CertStorage, TElOCSPResponseStorage OCSPStorage, TSBBoolean Validate)
	{
		invokeObjectFunc(new Object[]{ Sender, CertStorage, OCSPStorage, Validate });
	}		

}
