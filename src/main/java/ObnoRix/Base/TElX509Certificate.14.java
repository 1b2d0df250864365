package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject
{
  protected TName FNewSubject = new TName();
  protected String FPKCS11Label;
  protected byte[] FPKCS11ObjectID;
  protected long FPKCS11Handle;
  protected TElAlgorithmIdentifier FSignatureAlgorithm;
  protected TElCustomCryptoProviderManager FCryptoProviderManager;
  protected TElBaseCertStorage FCertStorage;
  protected int FBelongsTo;
  protected TName FIssuerName = new TName();
  protected TName FSubjectName = new TName();
  protected String FStorageName;
  protected TElCustomCryptoProvider FCryptoProvider;
  protected TElX509CertificateChain FChain;
  protected int FAllSize;
  protected TElPublicKeyMaterial FKeyMaterial;
  protected boolean FNegativeSerial;
  protected boolean FStrictMode;
  protected boolean FReportErrorOnPartialLoad;
  protected boolean FUseUTF8;
  protected boolean FIgnoreVersion;
  protected TElRelativeDistinguishedName FIssuerRDN;
  protected TElRelativeDistinguishedName FSubjectRDN;
  protected byte[] FSignatureValue;
  protected TElCertificateExtensions FCertificateExtensions;
  protected boolean FCAAvailable;
  protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
  protected byte[] FPData;

  public byte[] writeSubject() {
    byte[][] subjValsArr = new byte[0][];
    subjValsArr = (byte[][]) system.fpc_setlength_dynarr_generic(subjValsArr, new byte[2][], false, true);
    byte[][] subjAttrArr = new byte[0][];
    subjAttrArr = (byte[][]) system.fpc_setlength_dynarr_generic(subjAttrArr, new byte[1][], false, true);
    byte[][] Result = new byte[0][];
    // every RDN entry is written as SET { SEQUENCE { OID, value } }
    if (FSubjectRDN.getCount() != 0) {
      Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, new byte[FSubjectRDN.getCount()][], false, true);
      int i = FSubjectRDN.getCount() - 1;
      if (i >= 0) {
        int i2 = -1;
        do {
          i2++;
          subjValsArr[0] = SBASN1.writeOID(FSubjectRDN.getOID(i2));
          if ((FSubjectRDN.getTag(i2) & 0xff) != 0) {
            subjValsArr[1] = SBASN1.writePrimitive((byte) (FSubjectRDN.getTag(i2) & 0xff), FSubjectRDN.getValue(i2));
          }
          else {
            if (SBUtils.compareContent(FSubjectRDN.getOID(i2), TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL))) {
              subjValsArr[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(i2));
            }
            else {
              if (!getUseUTF8()) {
                subjValsArr[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(i2));
              }
              else {
                subjValsArr[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(i2));
              }
            }
          }
          subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
          Result[i2] = SBASN1.writeSet(subjAttrArr);
        } while (i > i2);
      }
    }
    else {
      if ((FNewSubject.Country != null ? FNewSubject.Country.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.Country);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.Country);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        byte[][] arr = new byte[1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[0] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.StateOrProvince != null ? FNewSubject.StateOrProvince.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.Locality != null ? FNewSubject.Locality.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.Locality);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.Organization != null ? FNewSubject.Organization.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.Organization);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.OrganizationUnit != null ? FNewSubject.OrganizationUnit.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.CommonName != null ? FNewSubject.CommonName.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
        if (!getUseUTF8()) {
          subjValsArr[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
        }
        else {
          subjValsArr[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
        }
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((FNewSubject.EMailAddress != null ? FNewSubject.EMailAddress.length() : 0) > 0) {
        subjValsArr[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
        subjValsArr[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
        subjAttrArr[0] = SBASN1.writeArraySequence(subjValsArr);
        int len = Result != null ? Result.length : 0;
        byte[][] arr = new byte[len + 1][];
        Result = (byte[][]) system.fpc_setlength_dynarr_generic(Result, arr, false, true);
        Result[len] = SBASN1.writeSet(subjAttrArr);
      }
      if ((Result != null ? Result.length : 0) == 0 || (Result[0] != null ? Result[0].length : 0) == 0) {
        throw new EElCertificateError(20491, "Subject fields are empty");
      }
    }
    return SBASN1.writeArraySequence(Result);
  }

  public final void setKeyMaterial(TElPublicKeyMaterial Value) {
    if (FKeyMaterial != null) {
      Object[] tmp0 = new Object[]{FKeyMaterial};
      SBUtils.freeAndNil(tmp0);
      FKeyMaterial = (TElPublicKeyMaterial) tmp0[0];
    }

    FKeyMaterial = (TElPublicKeyMaterial) Value.clone();
    if (FKeyMaterial instanceof TElRSAKeyMaterial) {
      ((TElRSAKeyMaterial) (FKeyMaterial)).setRawPublicKey(true);
    }

    FtbsCertificate.getSubjectPublicKeyInfo().FRawData = SBUtils.emptyArray();
    FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm());
    if ((FKeyMaterial instanceof TElECKeyMaterial)) {
      TElECAlgorithmIdentifier algid = new TElECAlgorithmIdentifier();
      try {
        ((TElECKeyMaterial) (FKeyMaterial)).saveParameters(algid);
        FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm.assign((TElAlgorithmIdentifier) algid);
      }
      finally {
        Object[] tmp0 = new Object[]{algid};
        SBUtils.freeAndNil(tmp0);
        algid = (TElECAlgorithmIdentifier) tmp0[0];
      }


    }

  }

  public final void fromX509Certificate(java.security.cert.X509Certificate Value) throws java.security.cert.CertificateEncodingException {
    byte[] Buf;
    Buf = SBUtils.jByteArrayToByteArray(Value.getEncoded());
    loadFromBuffer(Buf);
  }

  public final int fromX509Certificate(java.security.cert.X509Certificate Value, java.security.PrivateKey Key) throws java.security.cert.CertificateEncodingException {
    int Result = 0;
    Object[] paramsArr = new Object[0];
    byte[] Buf;
    Buf = SBUtils.jByteArrayToByteArray(Value.getEncoded());
    loadFromBuffer(Buf);
    int err = -1;
    boolean data_method_called = false;
    if (Key != null) {
      try {
        byte[] locTemp = Key.getEncoded();
        data_method_called = !((locTemp != null ? locTemp.length : 0) == 0 || (locTemp != null ? locTemp.length : 0) <= 0);
        if (data_method_called) {
          err = loadKeyFromBufferPKCS8(SBUtils.jByteArrayToByteArray(Key.getEncoded()), "");
          if (err == 0) {
            data_method_called = true;
          }
          else {
            data_method_called = false;
          }
        }

      }
      catch (Exception tmp) {
        if (SBUtils.defaultExceptionHandler(tmp)) {
          throw tmp;
        }
        else {
          data_method_called = false;
        }
      }

      if (!data_method_called) {
        TElJCECryptoProvider JCEProvider = (TElJCECryptoProvider) (SBCryptoProvJCE.jceCryptoProvider());
        String alg_name = Value.getPublicKey().getAlgorithm();
        TElPublicKeyMaterial km;
        if (system.Pos("RSA", alg_name) >= 1) {
          km = new TElRSAKeyMaterial(JCEProvider);
        }
        else {
          if (system.Pos("DSA", alg_name) >= 1) {
            km = new TElDSAKeyMaterial(JCEProvider);
          }
          else {
            paramsArr = (Object[]) system.fpc_setlength_dynarr_generic(paramsArr, new Object[1], false, true);
            paramsArr[0] = Key.getClass().getName();
            throw new EElCertStorageError(20498, String.format("Key type is not supported [%s]", paramsArr));
          }
        }

        km.setKeyPair(new java.security.KeyPair(Value.getPublicKey(), Key));
        setKeyMaterial(km);
      }
      else {
        Result = err;
      }
    }
    else {
      Result = -1;
    }

    return Result;
  }

  public final java.security.cert.X509Certificate toX509Certificate() throws java.io.IOException, java.security.cert.CertificateException {
    java.io.ByteArrayOutputStream s = new java.io.ByteArrayOutputStream();
    saveToStream(s);
    java.io.ByteArrayInputStream input = new java.io.ByteArrayInputStream(s.toByteArray());
    return (java.security.cert.X509Certificate) ((java.security.cert.CertificateFactory.getInstance("X.509")).generateCertificate(input));
  }

  public final java.security.PrivateKey getPrivateKey() throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException {
    java.security.PrivateKey result = null;
    byte[] buf;
    if (FKeyMaterial != null) {
      String alg;
      if (FKeyMaterial instanceof TElDSAKeyMaterial) {
        alg = "DSA";
      }
      else if (FKeyMaterial instanceof TElRSAKeyMaterial) {
        alg = "RSA";
      }
      else {
        return result;
      }
      java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
      int err = saveKeyToStreamPKCS8(stream, "");
      buf = stream.toByteArray();
      if (err != 0 || (buf != null ? buf.length : 0) == 0) {
      }
      else {
        try {
          java.security.spec.PKCS8EncodedKeySpec spec = new java.security.spec.PKCS8EncodedKeySpec(buf);
          result = (java.security.KeyFactory.getInstance(alg)).generatePrivate(spec);
        }
        catch (Exception tmp) {
          if (SBUtils.defaultExceptionHandler(tmp)) {
            throw tmp;
          }
          else {
            java.security.KeyPair kp = FKeyMaterial.getKeyPair();
            if (kp != null) {
              result = kp.getPrivate();
            }
          }
        }

      }

    }

    return result;
  }

  public final boolean view(long owner_wnd) throws Exception {
    boolean result = false;
    TElWinCertStorage wstorage;
    TElX509Certificate wcert;
    if ((getCertHandle() == null) || (getCertHandle().isNull())) {
      try {
        wstorage = new TElWinCertStorage();
        wstorage.setStorageType(TSBStorageType.stMemory);
        wstorage.add(this, true);
        wcert = wstorage.getCertificate(0);
      }
      catch (Exception tmp) {
        if (SBUtils.defaultExceptionHandler(tmp)) {
          throw tmp;
        }
        else {
          return result;
        }
      }

    }
    else {
      wstorage = null;
      wcert = this;
    }

      try {
        JNI.CRYPTUI_VIEWCERTIFICATE_STRUCT certinfo = new JNI.CRYPTUI_VIEWCERTIFICATE_STRUCT();
        try {
          certinfo.dwSize = certinfo.getSize();
          certinfo.hwndParent = owner_wnd;
          certinfo.dwFlags = 0;
          certinfo.szTitle = null;
          certinfo.pCertContext = wcert.getCertHandle().getValue();
          certinfo.cPurposes = 0;
          certinfo.Union = 0L;
          certinfo.rgszPurposes = new long[0];
          certinfo.fpCryptProviderDataTrustedUsage = false;
          certinfo.idxSigner = 0;
          certinfo.idxCert = 0;
          certinfo.fCounterSigner = false;
          certinfo.idxCounterSigner = 0;
          certinfo.cStores = 0;
          certinfo.rghStores = new long[0];
          certinfo.cPropSheetPages = 0;
          certinfo.rgPropSheetPages = new long[0];
          certinfo.nStartPage = 0;
          {
            JNI.Pointer pptr = certinfo.getPointer();
            try {
              boolean Cancelled = false;
              boolean[] value = new boolean[]{Cancelled};
              result = SBWinCrypt.cryptUIDlgViewCertificate(pptr, value);
              Cancelled = value[0];
            }
            finally {
              pptr.free();
            }
          }
        }
        finally {
          Object[] tmp0 = new Object[]{certinfo};
          SBUtils.freeAndNil(tmp0);
          certinfo = (JNI.CRYPTUI_VIEWCERTIFICATE_STRUCT) tmp0[0];
        }
      }
      finally {
        if (wstorage != null) {
          Object[] tmp0 = new Object[]{wstorage};
          SBUtils.freeAndNil(tmp0);
          wstorage = (TElWinCertStorage) tmp0[0];
        }

      }

    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public int getBelongsTo() {
    int result;
    result = FBelongsTo;
    return result;
  }

  public boolean getCAAvailable() {
    boolean result;
    result = FCAAvailable;
    return result;
  }

  public TElBaseCertStorage getCertStorage() {
    TElBaseCertStorage result;
    result = FCertStorage;
    return result;
  }

  public byte[] getCertificateBinary() {
    byte[] result = null;
    result = FPData;
    return result;
  }

  public int getCertificateSize() {
    int result;
    result = FAllSize;
    return result;
  }

  public TElX509CertificateChain getChain() {
    TElX509CertificateChain result;
    result = FChain;
    return result;
  }

  public TElCustomCryptoProvider getCryptoProvider() {
    TElCustomCryptoProvider result;
    result = FCryptoProvider;
    return result;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    TElCustomCryptoProviderManager result;
    result = FCryptoProviderManager;
    return result;
  }

  public TElCertificateExtensions getExtensions() {
    TElCertificateExtensions result;
    result = FCertificateExtensions;
    return result;
  }

  public boolean getIgnoreVersion() {
    boolean result;
    result = FIgnoreVersion;
    return result;
  }

  public TName getIssuerName() {
    TName result = new TName();
    FIssuerName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getIssuerRDN() {
    TElRelativeDistinguishedName result;
    result = FIssuerRDN;
    return result;
  }

  public TElPublicKeyMaterial getKeyMaterial() {
    TElPublicKeyMaterial result;
    result = FKeyMaterial;
    return result;
  }

  public boolean getNegativeSerial() {
    boolean result;
    result = FNegativeSerial;
    return result;
  }

  public long getPKCS11Handle() {
    long result;
    result = FPKCS11Handle;
    return result;
  }

  public String getPKCS11Label() {
    String result = "";
    result = FPKCS11Label;
    return result;
  }

  public byte[] getPKCS11ObjectID() {
    byte[] result = null;
    result = FPKCS11ObjectID;
    return result;
  }

  public boolean getReportErrorOnPartialLoad() {
    boolean result;
    result = FReportErrorOnPartialLoad;
    return result;
  }

  public final boolean getSelfSigned() {
    boolean result;
    result = getCertificateSelfSigned();
    return result;
  }

  public byte[] getSignature() {
    byte[] result = null;
    result = FSignatureValue;
    return result;
  }

  public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
    TElAlgorithmIdentifier result;
    result = FSignatureAlgorithm;
    return result;
  }

  public String getStorageName() {
    String result = "";
    result = FStorageName;
    return result;
  }

  public boolean getStrictMode() {
    boolean result;
    result = FStrictMode;
    return result;
  }

  public TName getSubjectName() {
    TName result = new TName();
    FSubjectName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getSubjectRDN() {
    TElRelativeDistinguishedName result;
    result = FSubjectRDN;
    return result;
  }

  public boolean getUseUTF8() {
    boolean result;
    result = FUseUTF8;
    return result;
  }

  public final int loadKeyFromBufferNET(byte[] Buffer, int offset, int count, String Password) {
    return -1;
  }

  public final int loadKeyFromStreamNET(TElStream Stream, String Password, int count) {
    return -1;
  }

  public final int loadKeyFromStreamNET(java.io.InputStream Stream, String Password, int count) {
    return -1;
  }

  public final int saveKeyToBufferNET(byte[][] Buffer, int[] count) {
    return -1;
  }

  public final int saveKeyToStreamNET(TElStream Stream, String Password) {
    return -1;
  }

  public final int saveKeyToStreamNET(java.io.OutputStream Stream, String Password) {
    return -1;
  }

}
