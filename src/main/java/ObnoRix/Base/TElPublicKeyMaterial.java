package ObnoRix.Base;

import java.security.KeyPair;

/**
 * A public/private key pair held as a key of a crypto provider. The secret key is saved and loaded
 * in the key's own export format; savePublic/saveSecret size their output as the provider keys do
 * (a too small size only gets the size needed).
 */
public class TElPublicKeyMaterial extends TElKeyMaterial implements Cloneable
{
	protected TSBKeyStoreFormat FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	protected KeyPair FKeyPair;
	protected JNI.Pointer FCertHandle;

	public TElPublicKeyMaterial()
	{
		super();
	}

	/** Makes the key in the provider given, or the one the manager (or the default manager) finds. */
	protected void createKey(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		if (provider == null)
			provider = (manager != null ? manager : SBCryptoProvManager.defaultCryptoProviderManager()).getSuitableProvider(algorithm, 0);
		FProvider = provider;
		FCryptoKey = provider.createKey(algorithm, 0, null);
	}

	/** A material of the same kind holding a copy of this one's key. */
	@Override
	public TElPublicKeyMaterial clone()
	{
		try
		{
			TElPublicKeyMaterial r = (TElPublicKeyMaterial) super.clone();
			r.FCryptoKey = FCryptoKey != null ? FCryptoKey.clone((TElCPParameters) null) : null;
			return r;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Takes the key parameters an algorithm identifier carries (none for most algorithms). */
	public void loadParameters(TElAlgorithmIdentifier algorithm)
	{
	}

	/** Takes a copy of the other material's key. */
	public void assign(TElPublicKeyMaterial source)
	{
		FProvider = source.FProvider;
		FCryptoKey = source.FCryptoKey != null ? source.FCryptoKey.clone((TElCPParameters) null) : null;
		FStoreFormat = source.FStoreFormat;
	}

	byte[] prop(TByteArrayConst id)
	{
		return FCryptoKey.getKeyProp(TByteArrayConst.assign(id), SBUtils.emptyArray());
	}

	void setProp(TByteArrayConst id, byte[] value)
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign(id), value);
	}

	public boolean getSecretKey()
	{
		return FCryptoKey != null && FCryptoKey.getIsSecret();
	}

	public boolean getPublicKey()
	{
		return FCryptoKey != null && FCryptoKey.getIsPublic();
	}

	public boolean getExportable()
	{
		return FCryptoKey != null && FCryptoKey.getIsExportable();
	}

	public void clearSecret()
	{
		if (FCryptoKey != null)
			FCryptoKey.clearSecret();
	}

	public void setStoreFormat(TSBKeyStoreFormat value)
	{
		FStoreFormat = value;
	}

	public TSBKeyStoreFormat getStoreFormat()
	{
		return FStoreFormat;
	}

	public KeyPair getKeyPair()
	{
		return FKeyPair;
	}

	public void setKeyPair(KeyPair value)
	{
		FKeyPair = value;
	}

	public JNI.Pointer getCertHandle()
	{
		return FCertHandle;
	}

	public void setCertHandle(JNI.Pointer value)
	{
		FCertHandle = value;
	}

	public void loadSecret(byte[] buffer, int offset, int size)
	{
		FCryptoKey.importSecret(buffer, offset, size, null);
	}

	public void loadPublic(byte[] buffer, int offset, int size)
	{
		FCryptoKey.importPublic(buffer, offset, size, null);
	}

	public void saveSecret(byte[] buffer, int offset, TSBInteger size)
	{
		byte[][] b = {buffer};
		int[] s = {size.value};
		FCryptoKey.exportSecret(b, offset, s, null);
		size.value = s[0];
	}

	public void savePublic(byte[] buffer, int offset, TSBInteger size)
	{
		byte[][] b = {buffer};
		int[] s = {size.value};
		FCryptoKey.exportPublic(b, offset, s, null);
		size.value = s[0];
	}
}
