/*
 * Base for signature checks, key lookup and key-blob conversion, which subclasses implement.
 * setSSHClass links it to a container and keeps that container's handler list in step.
 * getSSH2Params and doKeyValidate give subclasses access to the container's control object.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBBoolean;

public abstract class TElSSHAuthHandler extends ObnoRix.Base.TSBBaseObject
{
	protected IElSSHAuthHandlerContainer FSSHClass;

	static
	{
		fpc_init_typed_consts_helper();
	}

	final public void setSSHClass(IElSSHAuthHandlerContainer value)
	{
		// Returning on an equal value avoids removing and re-adding the same handler.
		if (FSSHClass == value)
			return;

		// The handler leaves the old container before the field changes and joins the new one
		// after, so at most one container lists it.
		if (FSSHClass != null)
			FSSHClass.removeAuthHandler(this);

		FSSHClass = value;
		if (value != null)
			value.addAuthHandler(this);
	}

	/**
	 * Returns a copy of the control's FSSH2Params. FSSHClass must be non-null.
	 */
	final protected TSSH2Params getSSH2Params()
	{
		TSSH2Params tmpVar = new TSSH2Params();
		FSSHClass.getControl().FSSH2Params.fpcDeepCopy(tmpVar);
		return tmpVar;
	}

	final protected void doKeyValidate(TElSSHKey key, TSBBoolean result)
	{
		// The result object is passed through for the control to fill in.
		FSSHClass.getControl().doKeyValidate(key, result);
	}

	public static void  fpc_init_typed_consts_helper()
	{
	}

	public abstract byte[] calculateServerSignature(TElSSHKey key, byte[] data);

	public abstract int findKeyByAlgorithm(TElSSHCustomKeyStorage storage, int algorithm);

	public abstract int getAlgorithmFromClientKexDHReply(byte[] reply);

	public abstract byte[] getKeyBlob(TElSSHKey key);

	public IElSSHAuthHandlerContainer getSSHClass()
	{
		return FSSHClass;
	}

	public abstract int hashAlgFromKey(TElSSHKey key);

	public abstract TElSSHKey keyBlobToKey(String algorithmName, byte[] keyBlob);

	public abstract boolean serverValidateClientSignature(byte[] keyBlob, byte[] data, byte[] additionalData, byte[] signature, TSBBoolean result);

	public abstract boolean validateServerSignature(int keyType, byte[] keyBlob, byte[] data, byte[] signature, int param,
			int[] intResult, String[] strResult);

}
