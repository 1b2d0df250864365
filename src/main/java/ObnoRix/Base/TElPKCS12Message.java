/*
 * Loads and saves PFX data through the JDK PKCS12 KeyStore. loadFromBuffer fills the certificate
 * storage from every entry, giving a key entry's private key to the first certificate of its
 * chain. saveToBuffer builds a fresh key store from the storage, one entry per certificate, and
 * returns its encoding. The password, iteration count and the two algorithm ids set beforehand
 * decide how saveToBuffer protects keys and certificates.
 */
package ObnoRix.Base;

import java.security.KeyStore;

/**
 * A PKCS#12 (PFX) file: its certificates, with their private keys, under a password. Reading and
 * writing hand on to the JDK's PKCS12 key store. Key and certificate protection are the PKCS#12
 * password-based schemes with SHA-1, by id 0x7200 + n for OID 1.2.840.113549.1.12.1.n (RC4-128,
 * RC4-40, 3DES, 2-key 3DES, RC2-128, RC2-40).
 */
public class TElPKCS12Message extends TSBBaseObject
{
	protected TElMemoryCertStorage FCertificates = new TElMemoryCertStorage();
	protected String FPassword = "";
	protected int FIterations = 2048;
	/**
	 * By default keys use 29187, which is 0x7203 and maps to PBEWithSHA1AndDESede, and
	 * certificates use 29189, which is 0x7205 and maps to PBEWithSHA1AndRC2_128.
	 */
	protected int FKeyEncryptionAlgorithm = 29187;
	protected int FCertEncryptionAlgorithm = 29189;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	/**
	 * Indexed by n - 1; the null at n = 4 has no JDK name, so pbeName returns null and saving
	 * fails as unsupported.
	 */
	static final String[] PBE_NAMES = {"PBEWithSHA1AndRC4_128", "PBEWithSHA1AndRC4_40", "PBEWithSHA1AndDESede", null, "PBEWithSHA1AndRC2_128", "PBEWithSHA1AndRC2_40"};

	static {fpc_init_typed_consts_helper();};

	public TElPKCS12Message()
	{
		super();
	}

	public TElMemoryCertStorage getCertificates()
	{
		return FCertificates;
	}

	public void setPassword(String value)
	{
		FPassword = value == null ? "" : value;
	}

	public void setIterations(int value)
	{
		FIterations = value;
	}

	public void setKeyEncryptionAlgorithm(int value)
	{
		FKeyEncryptionAlgorithm = value;
	}

	public void setCertEncryptionAlgorithm(int value)
	{
		FCertEncryptionAlgorithm = value;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	static String pbeName(int algorithm)
	{
		int n = algorithm - 0x7200;
		// Ids outside 0x7201 to 0x7206 give null.
		return n >= 1 && n <= PBE_NAMES.length ? PBE_NAMES[n - 1] : null;
	}

	protected final void addCertificate(java.security.cert.X509Certificate x509, java.security.PrivateKey key) throws java.security.cert.CertificateEncodingException
	{
		TElX509Certificate cert = new TElX509Certificate(null);
		try
		{
			if (key != null)
				cert.fromX509Certificate(x509, key);
			else
				cert.fromX509Certificate(x509);
			// Skips a certificate that indexOf already finds in the storage. add stores its own
			// clone, so the temporary is freed in every case.
			if (FCertificates.indexOf(cert) < 0)
				FCertificates.add(cert, true);
		}
		finally
		{
			cert.Free();
		}
	}

	/** Reads the PFX; 0, SB_PKCS12_ERROR_INVALID_PASSWORD, or SB_PKCS12_ERROR_INVALID_DATA. */
	public int loadFromBuffer(byte[] buffer)
	{
		// The storage is emptied first, so a load that fails midway leaves only the entries added
		// before the failure.
		FCertificates.clear();
		try
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new java.io.ByteArrayInputStream(buffer), FPassword.toCharArray());
			for (java.util.Enumeration<String> e = ks.aliases(); e.hasMoreElements();)
			{
				String alias = e.nextElement();
				if (ks.isKeyEntry(alias))
				{
					java.security.cert.Certificate[] chain = ks.getCertificateChain(alias);
					java.security.Key key = ks.getKey(alias, FPassword.toCharArray());
					for (int i = 0; chain != null && i < chain.length; i++)
						addCertificate((java.security.cert.X509Certificate) chain[i], i == 0 && key instanceof java.security.PrivateKey ? (java.security.PrivateKey) key : null);
				}
				else if (ks.getCertificate(alias) instanceof java.security.cert.X509Certificate)
					addCertificate((java.security.cert.X509Certificate) ks.getCertificate(alias), null);
			}
			return 0;
		}
		catch (java.io.IOException e)
		{
			// The JDK reports a wrong password as an IOException caused by an
			// UnrecoverableKeyException; any other cause counts as bad data.
			return e.getCause() instanceof java.security.UnrecoverableKeyException ? SBPKCS12.SB_PKCS12_ERROR_INVALID_PASSWORD : SBPKCS12.SB_PKCS12_ERROR_INVALID_DATA;
		}
		catch (java.security.UnrecoverableKeyException e)
		{
			return SBPKCS12.SB_PKCS12_ERROR_INVALID_PASSWORD;
		}
		catch (java.security.GeneralSecurityException e)
		{
			return SBPKCS12.SB_PKCS12_ERROR_INVALID_DATA;
		}
	}

	/**
	 * Writes the PFX into buffer[0] (size[0] in: its room, out: the length); too little room gives
	 * SB_PKCS12_ERROR_BUFFER_TOO_SMALL with the length needed.
	 */
	public int saveToBuffer(byte[][] buffer, int[] size)
	{
		String keyAlg = pbeName(FKeyEncryptionAlgorithm);
		String certAlg = pbeName(FCertEncryptionAlgorithm);
		if (keyAlg == null || certAlg == null)
			return SBPKCS12.SB_PKCS12_ERROR_UNSUPPORTED_ALGORITHM;
		byte[] out;
		try
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			// A fresh random 20-byte salt is drawn for each save, so two saves of the same content
			// differ.
			byte[] salt = new byte[20];
			SBRandom.sbRndGenerate(salt, salt.length);
			KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(FPassword.toCharArray(), keyAlg, new javax.crypto.spec.PBEParameterSpec(salt, FIterations));
			for (int i = 0; i < FCertificates.getCount(); i++)
			{
				TElX509Certificate cert = FCertificates.getCertificate(i);
				java.security.PrivateKey key = cert.getPrivateKeyExists() ? cert.getPrivateKey() : null;
				if (key != null)
					ks.setEntry("key" + i, new KeyStore.PrivateKeyEntry(key, new java.security.cert.Certificate[]{cert.toX509Certificate()}), protection);
				else
					ks.setCertificateEntry("cert" + i, cert.toX509Certificate());
			}
			java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
			// System properties are shared by the whole JVM, so the class lock keeps concurrent
			// saves from seeing each other's settings, and finally puts the earlier values back.
			synchronized (TElPKCS12Message.class)
			{
				// the JDK takes the certificate protection and its iterations from these properties
				String oldAlg = System.getProperty("keystore.pkcs12.certProtectionAlgorithm");
				String oldIter = System.getProperty("keystore.pkcs12.certPbeIterationCount");
				System.setProperty("keystore.pkcs12.certProtectionAlgorithm", certAlg);
				System.setProperty("keystore.pkcs12.certPbeIterationCount", Integer.toString(FIterations));
				try
				{
					ks.store(os, FPassword.toCharArray());
				}
				finally
				{
					restore("keystore.pkcs12.certProtectionAlgorithm", oldAlg);
					restore("keystore.pkcs12.certPbeIterationCount", oldIter);
				}
			}
			out = os.toByteArray();
		}
		catch (java.io.IOException | java.security.GeneralSecurityException e)
		{
			return SBPKCS12.SB_PKCS12_ERROR_UNSUPPORTED_ALGORITHM;
		}
		// The size check comes after encoding, so a call with too little room still does the full
		// work and reports the length needed. A second call encodes again with a new salt.
		if (size[0] < out.length)
		{
			size[0] = out.length;
			return SBPKCS12.SB_PKCS12_ERROR_BUFFER_TOO_SMALL;
		}
		// A large enough buffer is reused; otherwise a new array is placed in buffer[0].
		if (buffer[0] == null || buffer[0].length < out.length)
			buffer[0] = new byte[out.length];
		SBUtils.sbMove(out, 0, buffer[0], 0, out.length);
		size[0] = out.length;
		return 0;
	}

	static void restore(String name, String value)
	{
		// A property that was unset before is cleared rather than given an empty value.
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
