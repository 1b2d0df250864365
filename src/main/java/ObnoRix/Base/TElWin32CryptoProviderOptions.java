package ObnoRix.Base;

//*
// * The additional options for Windows CryptoAPI provider.
// */
public class TElWin32CryptoProviderOptions extends TElCustomCryptoProviderOptions
{
	/**
	 * Each field must also be set in init() and copied in assign(). A field left out of assign
	 * keeps its old value on copy, and one left out of init starts as false. These are plain
	 * booleans without volatile or locking, so this class alone does not make a change on one
	 * thread visible to another. Subclasses may write them directly and bypass the setters.
	 */
	protected boolean FUseForPublicKeyOperations;
	protected boolean FUseForSymmetricKeyOperations;
	protected boolean FUseForHashingOperations;
	protected boolean FUseForNonPrivateOperations;
	/**
	 * Read and written like any other flag; this class does no locking of its own.
	 */
	protected boolean FThreadSafe;
	protected boolean FUseBaseCSP;
	protected boolean FUseStrongCSP;
	protected boolean FUseEnhancedCSP;
	protected boolean FUseAESCSP;
	protected boolean FUseDSSCSP;
	protected boolean FUseBaseDSSDHCSP;
	protected boolean FUseEnhancedDSSDHCSP;
	protected boolean FUseRSASchannelCSP;
	protected boolean FUseDHSchannelCSP;
	protected boolean FUseCPGOST;
	protected boolean FFIPSMode;
	protected boolean FCacheKeyContexts;
	protected boolean FStorePublicKeysInMemoryContainers;
	protected boolean FForceEnhancedCSPForLongKeys;
	protected boolean FAutoSelectEnhancedCSP;
	protected boolean FTryAlternativeKeySpecOnFailure;
	protected boolean FGenerateExportablePrivateKeys;
	protected boolean FUseRSASignatureCSP;
	protected boolean FUseECDSASigCSP;
	protected boolean FUseECNRASigCSP;
	protected boolean FUseECDSAFullCSP;
	protected boolean FUseECNRAFullCSP;
	protected boolean FUseLocalMachineAccount;
	protected boolean FUseCNGProvider;
	/**
	 * Runs once when the class is loaded, before any instance exists. The helper it calls has an
	 * empty body, so this has no effect on field values.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	//* 
	// * Includes default initialization for the object.
	// */
	@Override
	protected void init()
	{
		// Base defaults are set first so the values below are applied on top of them. The
		// assignments that follow are independent, so their order does not matter.
		super.init();
		// In the default profile only public key operations go through this provider; symmetric,
		// hashing and non-private operations start off.
		FUseForPublicKeyOperations = true;
		FUseForSymmetricKeyOperations = false;
		FUseForHashingOperations = false;
		FUseForNonPrivateOperations = false;
		FThreadSafe = false;
		// The base, strong, enhanced, AES, DSS, DSS/DH and SChannel CSP flags all start enabled.
		FUseBaseCSP = true;
		FUseStrongCSP = true;
		FUseEnhancedCSP = true;
		FUseAESCSP = true;
		FUseDSSCSP = true;
		FUseBaseDSSDHCSP = true;
		FUseEnhancedDSSDHCSP = true;
		FUseRSASchannelCSP = true;
		// The RSA signature CSP and the four EC CSP flags are the only CSP flags that start
		// disabled.
		FUseRSASignatureCSP = false;
		FUseECDSASigCSP = false;
		FUseECNRASigCSP = false;
		FUseECDSAFullCSP = false;
		FUseECNRAFullCSP = false;
		FUseDHSchannelCSP = true;
		FUseCPGOST = true;
		FFIPSMode = false;
		FCacheKeyContexts = false;
		FStorePublicKeysInMemoryContainers = true;
		FForceEnhancedCSPForLongKeys = false;
		FAutoSelectEnhancedCSP = true;
		FTryAlternativeKeySpecOnFailure = true;
		FGenerateExportablePrivateKeys = false;
		FUseLocalMachineAccount = false;
		// CNG starts enabled together with the CSP flags; nothing here makes the two exclusive.
		FUseCNGProvider = true;
	}
	
	//* 
	// * Assigns all properties from a different object of the same type.
	// * 
	// * @param source The object whose property values will be assigned to this object.
	// */
	@Override
	public void assign(TElCustomCryptoProviderOptions source)
	{
		// Base properties are copied first and for any source type, so a source of a different
		// options subclass still passes on the shared settings.
		super.assign(source);
		TElWin32CryptoProviderOptions temp;
		// If source is another options type, this branch is skipped and the Windows-specific flags
		// keep their current values rather than being reset to the defaults from init().
		if (source instanceof TElWin32CryptoProviderOptions)
		{
			// Every field declared in this class must be copied here. The copy is a plain value
			// copy of booleans, so later changes to source do not affect this object.
			temp = (TElWin32CryptoProviderOptions)(source);
			FUseForPublicKeyOperations = temp.FUseForPublicKeyOperations;
			FUseForSymmetricKeyOperations = temp.FUseForSymmetricKeyOperations;
			FUseForHashingOperations = temp.FUseForHashingOperations;
			FUseForNonPrivateOperations = temp.FUseForNonPrivateOperations;
			FThreadSafe = temp.FThreadSafe;
			FUseBaseCSP = temp.FUseBaseCSP;
			FUseStrongCSP = temp.FUseStrongCSP;
			FUseEnhancedCSP = temp.FUseEnhancedCSP;
			FUseAESCSP = temp.FUseAESCSP;
			FUseDSSCSP = temp.FUseDSSCSP;
			FUseBaseDSSDHCSP = temp.FUseBaseDSSDHCSP;
			FUseEnhancedDSSDHCSP = temp.FUseEnhancedDSSDHCSP;
			FUseRSASchannelCSP = temp.FUseRSASchannelCSP;
			FUseRSASignatureCSP = temp.FUseRSASignatureCSP;
			FUseECDSASigCSP = temp.FUseECDSASigCSP;
			FUseECNRASigCSP = temp.FUseECNRASigCSP;
			FUseECDSAFullCSP = temp.FUseECDSAFullCSP;
			FUseECNRAFullCSP = temp.FUseECNRAFullCSP;
			FUseDHSchannelCSP = temp.FUseDHSchannelCSP;
			FUseCPGOST = temp.FUseCPGOST;
			FFIPSMode = temp.FFIPSMode;
			FCacheKeyContexts = temp.FCacheKeyContexts;
			FStorePublicKeysInMemoryContainers = temp.FStorePublicKeysInMemoryContainers;
			FForceEnhancedCSPForLongKeys = temp.FForceEnhancedCSPForLongKeys;
			FAutoSelectEnhancedCSP = temp.FAutoSelectEnhancedCSP;
			FTryAlternativeKeySpecOnFailure = temp.FTryAlternativeKeySpecOnFailure;
			FGenerateExportablePrivateKeys = temp.FGenerateExportablePrivateKeys;
			FUseLocalMachineAccount = temp.FUseLocalMachineAccount;
			FUseCNGProvider = temp.FUseCNGProvider;
		}
	}
	
	/**
	 * Public and static so the class initializer can call it. It takes no arguments and changes no
	 * state.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	//* 
	// * Controls whether the enhanced CSP is selected automatically.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getAutoSelectEnhancedCSP()
	{
		// Getters return the stored flag as it is, with no fallback to the defaults set in init().
		return FAutoSelectEnhancedCSP;
	}
	
	//* 
	// * Controls whether the key contexts (handles) are cached 
	// * rather than recreated over and over.
	// *
	// * By default, this property is set to <B>false</B>.
	// */
	public boolean getCacheKeyContexts()
	{
		return FCacheKeyContexts;
	}
	
	//* 
	// * Controls the FIPS mode.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getFIPSMode()
	{
		return FFIPSMode;
	}
	
	//* 
	// * Controls whether the 'enhanced' Windows CSP should be auto-used with long keys when the 'base' one fails.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getForceEnhancedCSPForLongKeys()
	{
		return FForceEnhancedCSPForLongKeys;
	}
	
	//* 
	// * Specifies whether the private keys generated by the provider must be exportable.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getGenerateExportablePrivateKeys()
	{
		return FGenerateExportablePrivateKeys;
	}
	
	//* 
	// * Controls whether the provider stores public keys in memory blobs or in Windows keystore.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getStorePublicKeysInMemoryContainers()
	{
		return FStorePublicKeysInMemoryContainers;
	}
	
	//* 
	// * Specifies whether the provider is thread-safe.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getThreadSafe()
	{
		return FThreadSafe;
	}
	
	//* 
	// * Controls whether to try default key spec when the key spec specified by the customer causes an error.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getTryAlternativeKeySpecOnFailure()
	{
		return FTryAlternativeKeySpecOnFailure;
	}
	
	//* 
	// * Controls whether the AES capable CSP should be used if it is available on the system.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseAESCSP()
	{
		return FUseAESCSP;
	}
	
	//* 
	// * Controls whether the "base" Microsoft CSP should be used.
	// * <P>By default, this is set to <B>True</B>.</P>
	// */
	public boolean getUseBaseCSP()
	{
		return FUseBaseCSP;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft base DSS and DH CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseBaseDSSDHCSP()
	{
		return FUseBaseDSSDHCSP;
	}
	
	//*
	// * Determines whether CNG provider should be used.
	// *
	// * By default, this property is set to <B>true</B>.
	// */
	public boolean getUseCNGProvider()
	{
		return FUseCNGProvider;
	}
	
	//* 
	// * Controls whether the provider uses GOST implementation by Crypto Pro.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseCPGOST()
	{
		return FUseCPGOST;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft DH SChannel CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseDHSchannelCSP()
	{
		return FUseDHSchannelCSP;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft DSS CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseDSSCSP()
	{
		return FUseDSSCSP;
	}
	
	//* 
	// * Controls whether the full ECDSA CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseECDSAFullCSP()
	{
		return FUseECDSAFullCSP;
	}
	
	//* 
	// * Controls whether the ECDSA signature CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseECDSASigCSP()
	{
		return FUseECDSASigCSP;
	}
	
	//* 
	// * Controls whether the full ECNRA CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseECNRAFullCSP()
	{
		return FUseECNRAFullCSP;
	}
	
	//* 
	// * Controls whether the ECNRA signature CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseECNRASigCSP()
	{
		return FUseECNRASigCSP;
	}
	
	//* 
	// * Controls whether the "enhanced" Microsoft CSP should be used.
	// * <P>By default, this is set to <B>True</B>.</P>
	// */
	public boolean getUseEnhancedCSP()
	{
		return FUseEnhancedCSP;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft enhanced DSS and DH CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseEnhancedDSSDHCSP()
	{
		return FUseEnhancedDSSDHCSP;
	}
	
	//* 
	// * Controls whether the provider is used for hashing operations.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseForHashingOperations()
	{
		return FUseForHashingOperations;
	}
	
	//* 
	// * Controls whether the provider is used for non-private operations.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseForNonPrivateOperations()
	{
		return FUseForNonPrivateOperations;
	}
	
	//* 
	// * Controls whether the provider is used for public key operations.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseForPublicKeyOperations()
	{
		return FUseForPublicKeyOperations;
	}
	
	//* 
	// * Controls whether the provider is used for symmetric key operations.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseForSymmetricKeyOperations()
	{
		return FUseForSymmetricKeyOperations;
	}
	
	//* 
	// * Controls whether the provider uses the local machine account.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseLocalMachineAccount()
	{
		return FUseLocalMachineAccount;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft RSA SChannel CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public boolean getUseRSASchannelCSP()
	{
		return FUseRSASchannelCSP;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft RSA signature CSP.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public boolean getUseRSASignatureCSP()
	{
		return FUseRSASignatureCSP;
	}
	
	//* 
	// * Controls whether the "strong" Microsoft CSP should be used.
	// * <P>By default, this is set to <B>True</B>.</P>
	// */
	public boolean getUseStrongCSP()
	{
		return FUseStrongCSP;
	}
	
	//* 
	// * Controls whether the "base" Microsoft CSP should be used.
	// * <P>By default, this is set to <B>True</B>.</P>
	// */
	public void setUseBaseCSP(boolean value)
	{
		// Setters store the value as given and change no related flag. For example, turning off
		// every CSP flag is not rejected here.
		FUseBaseCSP = value;
	}
	
	//* 
	// * Controls whether the "strong" Microsoft CSP should be used.
	// * <P>By default, this is set to <B>True</B>.</P>
	// */
	public void setUseStrongCSP(boolean value)
	{
		FUseStrongCSP = value;
	}
	
	//* 
	// * Controls whether the "enhanced" Microsoft CSP should be used.
	// * <P>By default, this is set to <B>True</B>.</P>
	// */
	public void setUseEnhancedCSP(boolean value)
	{
		FUseEnhancedCSP = value;
	}
	
	//* 
	// * Controls whether the AES capable CSP should be used if it is available on the system.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseAESCSP(boolean value)
	{
		FUseAESCSP = value;
	}
	
	//* 
	// * Controls whether the full ECNRA CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseECNRAFullCSP(boolean value)
	{
		FUseECNRAFullCSP = value;
	}
	
	//* 
	// * Controls whether the ECNRA signature CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseECNRASigCSP(boolean value)
	{
		FUseECNRASigCSP = value;
	}
	
	//* 
	// * Controls whether the full ECDSA CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseECDSAFullCSP(boolean value)
	{
		FUseECDSAFullCSP = value;
	}
	
	//* 
	// * Controls whether the ECDSA signature CSP is used if available.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseECDSASigCSP(boolean value)
	{
		FUseECDSASigCSP = value;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft RSA signature CSP.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseRSASignatureCSP(boolean value)
	{
		FUseRSASignatureCSP = value;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft RSA SChannel CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseRSASchannelCSP(boolean value)
	{
		FUseRSASchannelCSP = value;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft DH SChannel CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseDHSchannelCSP(boolean value)
	{
		FUseDHSchannelCSP = value;
	}
	
	//* 
	// * Controls whether the provider uses GOST implementation by Crypto Pro.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseCPGOST(boolean value)
	{
		FUseCPGOST = value;
	}
	
	//* 
	// * Controls the FIPS mode.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setFIPSMode(boolean value)
	{
		// Only this flag is stored; no CSP flag is switched on or off to match it.
		FFIPSMode = value;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft DSS CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseDSSCSP(boolean value)
	{
		FUseDSSCSP = value;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft base DSS and DH CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseBaseDSSDHCSP(boolean value)
	{
		FUseBaseDSSDHCSP = value;
	}
	
	//* 
	// * Controls whether the provider uses the Microsoft enhanced DSS and DH CSP.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseEnhancedDSSDHCSP(boolean value)
	{
		FUseEnhancedDSSDHCSP = value;
	}
	
	//* 
	// * Specifies whether the provider is thread-safe.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setThreadSafe(boolean value)
	{
		// This only records the choice; no code in this class takes a lock based on it.
		FThreadSafe = value;
	}
	
	//* 
	// * Controls whether the provider is used for public key operations.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setUseForPublicKeyOperations(boolean value)
	{
		FUseForPublicKeyOperations = value;
	}
	
	//* 
	// * Controls whether the provider is used for symmetric key operations.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseForSymmetricKeyOperations(boolean value)
	{
		FUseForSymmetricKeyOperations = value;
	}
	
	//* 
	// * Controls whether the provider is used for hashing operations.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseForHashingOperations(boolean value)
	{
		FUseForHashingOperations = value;
	}
	
	//* 
	// * Controls whether the provider is used for non-private operations.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseForNonPrivateOperations(boolean value)
	{
		FUseForNonPrivateOperations = value;
	}
	
	//* 
	// * Controls whether the provider stores public keys in memory blobs or in Windows keystore.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setStorePublicKeysInMemoryContainers(boolean value)
	{
		FStorePublicKeysInMemoryContainers = value;
	}
	
	//* 
	// * Controls whether the key contexts (handles) are cached 
	// * rather than recreated over and over.
	// *
	// * By default, this property is set to <B>false</B>.
	// */
	public void setCacheKeyContexts(boolean value)
	{
		FCacheKeyContexts = value;
	}
	
	//*
	// * Determines whether CNG provider should be used.
	// *
	// * By default, this property is set to <B>true</B>.
	// */
	public void setUseCNGProvider(boolean value)
	{
		FUseCNGProvider = value;
	}
	
	//* 
	// * Controls whether the 'enhanced' Windows CSP should be auto-used with long keys when the 'base' one fails.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setForceEnhancedCSPForLongKeys(boolean value)
	{
		FForceEnhancedCSPForLongKeys = value;
	}
	
	//* 
	// * Controls whether the enhanced CSP is selected automatically.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setAutoSelectEnhancedCSP(boolean value)
	{
		// Independent of setForceEnhancedCSPForLongKeys; both flags can be set together, and this
		// class does not reconcile them.
		FAutoSelectEnhancedCSP = value;
	}
	
	//* 
	// * Controls whether to try default key spec when the key spec specified by the customer causes an error.
	// *
	// * By default, this is set to <B>True</B>.
	// */
	public void setTryAlternativeKeySpecOnFailure(boolean value)
	{
		FTryAlternativeKeySpecOnFailure = value;
	}
	
	//* 
	// * Specifies whether the private keys generated by the provider must be exportable.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setGenerateExportablePrivateKeys(boolean value)
	{
		// Stores the request only; it has effect only where other code reads this flag.
		FGenerateExportablePrivateKeys = value;
	}
	
	//* 
	// * Controls whether the provider uses the local machine account.
	// *
	// * By default, this is set to <B>False</B>.
	// */
	public void setUseLocalMachineAccount(boolean value)
	{
	// Stores the flag only; the choice of account depends on code that reads it.
	FUseLocalMachineAccount = value;
	}
}
