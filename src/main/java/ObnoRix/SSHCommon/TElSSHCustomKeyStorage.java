/*
 * Base for key storages. Subclasses supply list access and public-key save and load to file paths,
 * Java streams and TElStream, each returning an int result. The base owns a shared resource, which
 * it frees in Destroy, and keeps a crypto provider manager reference that it only stores and
 * returns.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElStream;

public abstract class TElSSHCustomKeyStorage extends ObnoRix.Base.TSBBaseObject
{
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Created along with the object and freed in Destroy, so it must not be used after that.
	 */
	protected TElSharedResource FSharedResource = new TElSharedResource();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public abstract void clear();
	public abstract int savePublic(String filePath);
	public abstract int loadPublic(String filePath);
	public abstract int savePublic(java.io.OutputStream stream) throws java.io.IOException;
	public abstract int loadPublic(java.io.InputStream stream, int offset);
	public abstract int savePublic(TElStream stream);
	public abstract int loadPublic(TElStream stream, int offset);
	public abstract int getCount();
	public abstract TElSSHKey getKey(int index);
	public abstract void remove(int index);
	public abstract int indexOf(TElSSHKey key);
	public abstract void add(TElSSHKey key);
	/**
	 * Frees the shared resource before super.Destroy runs.
	 */
	public @Override void Destroy()
	{
		Object[] tmpFSharedResource = {FSharedResource};
		SBUtils.freeAndNil(tmpFSharedResource);
		FSharedResource = (TElSharedResource) tmpFSharedResource[0];
		super.Destroy();
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		// Only stores the reference; this class never frees it.
		FCryptoProviderManager = value;
	}

	public static void  fpc_init_typed_consts_helper()
	{
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

}
