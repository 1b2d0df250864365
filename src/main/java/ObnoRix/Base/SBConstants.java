package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * Shared byte constants.
 */
public final class SBConstants
{
	public static TByteArrayConst CRLFByteArray = new TByteArrayConst();

	static
	{
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\r\n",(short)0))).fpcDeepCopy(CRLFByteArray);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
