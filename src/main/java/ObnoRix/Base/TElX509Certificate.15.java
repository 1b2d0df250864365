/*
 * Holds an X.509 certificate's settings: its storage and name, chain, crypto provider and manager,
 * PKCS#11 label and handle, and parsing flags. Each setter assigns its field with no checks.
 * Fields are protected, so subclasses read them directly. A private generic helper throws a caught
 * throwable on without wrapping it.
 */
package ObnoRix.Base;

public class TElX509Certificate extends TSBBaseObject {
    protected TElBaseCertStorage FCertStorage;
    protected String FStorageName;
    protected boolean FCAAvailable;
    protected int FBelongsTo;
    protected TElX509CertificateChain FChain;
    protected TElCustomCryptoProvider FCryptoProvider;
    protected boolean FStrictMode;
    protected boolean FUseUTF8;

    protected boolean FReportErrorOnPartialLoad;
    protected boolean FIgnoreVersion;

    protected String FPKCS11Label;
    protected long FPKCS11Handle;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    public void setBelongsTo(int belongsTo) {
        FBelongsTo = belongsTo;
    }

    public void setCAAvailable(boolean available) {
        FCAAvailable = available;
    }

    /**
     * Keeps the caller's reference as is, so later changes made through that storage object are
     * seen through this field too.
     */
    public void setCertStorage(TElBaseCertStorage storage) {
        FCertStorage = storage;
    }

    /**
     * Keeps the caller's chain reference; passing null clears it.
     */
    public void setChain(TElX509CertificateChain chain) {
        FChain = chain;
    }

    public void setCryptoProvider(TElCustomCryptoProvider provider) {
        FCryptoProvider = provider;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager manager) {
        FCryptoProviderManager = manager;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        FIgnoreVersion = ignoreVersion;
    }

    public void setPKCS11Handle(long handle) {
        FPKCS11Handle = handle;
    }

    public void setPKCS11Label(String label) {
        FPKCS11Label = label;
    }

    public void setReportErrorOnPartialLoad(boolean reportError) {
        FReportErrorOnPartialLoad = reportError;
    }

    public void setStorageName(String storageName) {
        FStorageName = storageName;
    }

    public void setStrictMode(boolean strictMode) {
        FStrictMode = strictMode;
    }

    public void setUseUTF8(boolean useUtf8) {
        FUseUTF8 = useUtf8;
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at runtime, so the same throwable object
        // is thrown unchanged. The RuntimeException return type lets a caller write throw
        // rethrow$(e), so the compiler treats that path as ending.
        throw (T) thrown;
    }

}
