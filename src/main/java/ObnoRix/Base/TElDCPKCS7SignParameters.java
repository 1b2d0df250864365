/*
 * Holds the settings for producing a signature and converts them to and from a
 * TElRelativeDistinguishedName, where each setting is one OID-keyed byte-array entry. saveToRDN
 * writes booleans through dcBoolToByteArray, integers as little-endian 64-bit bytes, attribute
 * sets as serialized buffers and each custom option under a prefixed OID. loadFromRDN walks the
 * entries and matches each OID back to its field. The constructor creates three owned objects, the
 * custom options and the two attribute sets, which Destroy releases, so the getters for them hand
 * out live objects that must not be used after Destroy.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/**
 * This class extends TSBBaseObject to provide a set of properties to perform
 * digital signature.
 */
public class TElDCPKCS7SignParameters extends TSBBaseObject {
    /**
     * Contains custom options for fine-tuning the signature procedures.
     */
    protected TElRelativeDistinguishedName FCustomOptions;
    /**
     * Contains attributes to be included to signature.
     */
    protected TElPKCS7Attributes FCustomSignedAttributes;
    /**
     * Counterpart of FCustomSignedAttributes: it is created in the constructor, saved as one
     * serialized buffer under its own OID and freed in Destroy.
     */
    protected TElPKCS7Attributes FCustomUnsignedAttributes;
    /**
     * Contains signed content type.
     */
    protected byte[] FContentType;
    /**
     * Starts at 0; saveToRDN writes it through getByteArrayFromInt64LE and loadFromRDN reads it
     * back with getInt64LEFromByteArray and a cast to int, so a value of 3 round-trips as 3.
     */
    protected int FSgnDataVersion;
    /**
     * Contains the signing time.
     */
    protected Date FSigningTime;
    /**
     * If set to true, the signature is timestamped.
     */
    protected boolean FTimestamp;
    /**
     * Contains the timestamp service ID for the signature to be timestamped.
     */
    protected byte[] FTimestampServiceID;
    /**
     * Contains the hash algorithm used in timestamping requests.
     */
    protected int FTimestampHashAlgorithm;
    /**
     * Contains the flag indicating whether the certificates should be included to the signature.
     */
    protected boolean FIncludeCertsToSgnData;
    /**
     * Defaults to false, unlike FIncludeCertsToSgnData and FIncludeCertChain, which default to
     * true.
     */
    protected boolean FIncludeCRLsToSgnData;
    /**
     * Also false by default; it is persisted under SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS.
     */
    protected boolean FIncludeRevInfoToAttributes;
    /**
     * Contains the flag indicating whether the certificate chain should be included to the signature.
     */
    protected boolean FIncludeCertChain;
    /**
     * These four insert flags all default to true, and each is saved and loaded as a single
     * boolean entry.
     */
    protected boolean FInsertMessageDigests;
    /**
     * Besides its own entry, this flag decides whether saveToRDN writes FSigningTime at all.
     */
    protected boolean FInsertSigningTime;
    protected boolean FInsertContentType;
    protected boolean FInsertSigningCertificateAttr;
    /**
     * Contains the flag indicating whether the signing time should be created using generalized time format.
     */
    protected boolean FUseGeneralizedTimeFormat;
    /**
     * If set to true, usage of the signing certificate V2 attribute is forced.
     */
    protected boolean FForceSigningCertificateV2Usage;
    /**
     * Defaults to true and is the last entry saveToRDN writes.
     */
    protected boolean FIgnoreTimestampFailure;
    /**
     * Defaults to true and is stored under SB_OID_DC_P7_USE_UNDEF_SIZE.
     */
    protected boolean FUseUndefSize;
    
    /**
     * Releases the three objects created in the constructor before calling the base Destroy. Each
     * field is wrapped in a one-element array because freeAndNil works on an array slot, and
     * reading the slot back stores whatever the call left there in the field.
     */
    @Override
    public void Destroy() 
    {
      Object[] options = { FCustomOptions };
      SBUtils.freeAndNil(options);
      FCustomOptions = (TElRelativeDistinguishedName) options[0];
      Object[] signedAttrs = { FCustomSignedAttributes };
      SBUtils.freeAndNil(signedAttrs);
      FCustomSignedAttributes = (TElPKCS7Attributes) signedAttrs[0];
      Object[] unsignedAttrs = { FCustomUnsignedAttributes };
      SBUtils.freeAndNil(unsignedAttrs);
      FCustomUnsignedAttributes = (TElPKCS7Attributes) unsignedAttrs[0];
      super.Destroy();
    }
    
    /**
     * Appends one OID/value pair to the RDN held by the context, with 0 as the third argument to
     * add; every other save helper funnels through here.
     */
    public static final void addParameter(RdnWriteContext rdnWrCtx, byte[] OID, byte[] value)
    {
        rdnWrCtx.Rdn.add(OID, value, (byte) 0);
    }
    
    /**
     * Encodes the flag with dcBoolToByteArray so that loadFromRDN can decode it with
     * dcByteArrayToBool.
     */
    public static final void addBooleanParameter(RdnWriteContext rdnWrCtx, byte[] OID, boolean flag)
    {
        addParameter(rdnWrCtx, OID, SBDC.dcBoolToByteArray(flag));
    }
    
    /**
     * Widens the int to the 64-bit little-endian form that getInt64LEFromByteArray reads on load;
     * for example, 2 is written as a first byte of 2 followed by zero bytes.
     */
    public static final void addIntegerParameter(RdnWriteContext rdnWrCtx, byte[] OID, int value)
    {
        addParameter(rdnWrCtx, OID, SBUtils.getByteArrayFromInt64LE(value));
    }
    
    /**
     * Serializes an attribute set in two passes: a sizing call with an empty array, then a call
     * into a buffer of the size that the first pass reported.
     */
    public static final byte[] saveAttributes(RdnWriteContext wrCtx, TElPKCS7Attributes attrs)
    {
        byte[] result = new byte[0];
        int[] size = { 0 };
        
        // the first call only reports the required buffer size
        attrs.saveToBuffer(result, size);
        // Allocates the size reported by the first pass and passes that capacity in size[0] to the
        // second.
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[size[0]], false, true);
        size[0] = result.length;
        attrs.saveToBuffer(result, size);
        // Resizes again to the count left in size[0] by the second call, so the returned array
        // matches what that call reports.
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[size[0]], false, true);
        
        return result;
    }
    
    /**
     * Writes every setting into rdn as OID-keyed entries, and loadFromRDN matches them by OID, so
     * entry order does not matter to it. The attribute sets, timestamp service ID and hash
     * algorithm are written even when empty or default, while the signing time and content type
     * are written only under the conditions below.
     */
    public final void saveToRDN(TElRelativeDistinguishedName rdn)
    {
        RdnWriteContext wrCtx = new RdnWriteContext();
        wrCtx.Rdn = rdn;
        
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME), FInsertSigningTime);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS), FInsertMessageDigests);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE), FInsertContentType);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR), FInsertSigningCertificateAttr);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT), FUseGeneralizedTimeFormat);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2), FForceSigningCertificateV2Usage);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE), FUseUndefSize);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES), FIncludeCertsToSgnData);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS), FIncludeCRLsToSgnData);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS), FIncludeRevInfoToAttributes);
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN), FIncludeCertChain);
        
        // Each attribute set becomes one opaque buffer entry, and loadFromRDN skips such an entry
        // when its value is empty.
        addParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES), saveAttributes(wrCtx, FCustomSignedAttributes));
        addParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES), saveAttributes(wrCtx, FCustomUnsignedAttributes));
        
        // Written only when signing-time insertion is on and a time is set. With
        // FInsertSigningTime false the time is not saved, so a later load keeps whatever
        // FSigningTime the target object already has.
        if (FInsertSigningTime && !SBUtils.isEmptyDateTime(FSigningTime))
        {
            // Stored as a UTF-8 generalized-time string regardless of FUseGeneralizedTimeFormat,
            // and parsed back with generalizedTimeToDateTime.
            String timeStr = SBUtils.dateTimeToGeneralizedTime(FSigningTime);
            addParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME), SBStrUtils.strToUTF8(timeStr));
        }
        
        // A null or zero-length content type writes no entry; the empty array set by the
        // constructor falls into this case.
        byte[] oct = getContentType();
        int len = (oct != null) ? oct.length : 0;
        if (len > 0)
            addParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE), FContentType);
        
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP), FTimestamp);
        addParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID), FTimestampServiceID);
        // Written via the integer helper, so it takes the 64-bit little-endian form.
        addIntegerParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION), FSgnDataVersion);
        // The numeric algorithm code is saved as its OID and mapped back with
        // getHashAlgorithmByOID on load.
        addParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FTimestampHashAlgorithm));
        
        // Each custom option is keyed by SB_OID_DC_P7_CUSTOMOP_PFX followed by its own OID, and
        // loadFromRDN recognises the prefix and strips it again. With no custom options, last is
        // -1 and the loop body never runs.
        for (int i = 0, last = FCustomOptions.getCount() - 1; i <= last; i++)
            addParameter(wrCtx, 
                         SBUtils.sbConcatArrays(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX), getCustomOptions().getOID(i)),
                         getCustomOptions().getValue(i));
                         
        addBooleanParameter(wrCtx, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE), FIgnoreTimestampFailure);
    }
    
    /**
     * Reads entries from rdn into this object and leaves any setting whose OID is absent
     * unchanged. It does not reset fields or clear custom options first, so loading into a used
     * object merges with its current state. When a predefined OID appears twice, the later entry
     * wins for scalar fields.
     */
    public final void loadFromRDN(TElRelativeDistinguishedName rdn)
    {
        String s;
        byte[] prefix = TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX);
        byte[] val;
        // Number of prefix bytes removed from custom-option keys below.
        int pfxLen = (prefix != null) ? prefix.length : 0;
        
        for (int i = 0, last = rdn.getCount() - 1; i <= last; i++)
        {
            // The chain tests the OID against each known key in turn; only an OID that matches
            // none of them reaches the custom-option branch at the end.
            if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNING_TIME)))
                FInsertSigningTime = SBDC.dcByteArrayToBool(rdn.getValue(i), FInsertSigningTime);
            else
                if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS)))
                    FInsertMessageDigests = SBDC.dcByteArrayToBool(rdn.getValue(i), FInsertMessageDigests);
                else
                    if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_CONTENT_TYPE)))
                        FInsertContentType = SBDC.dcByteArrayToBool(rdn.getValue(i), FInsertContentType);
                    else
                        if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR)))
                            FInsertSigningCertificateAttr = SBDC.dcByteArrayToBool(rdn.getValue(i), FInsertSigningCertificateAttr);
                        else
                            if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT)))
                                FUseGeneralizedTimeFormat = SBDC.dcByteArrayToBool(rdn.getValue(i), FUseGeneralizedTimeFormat);
                            else
                                if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_FORCE_SIGNINGCERT_V2)))
                                    FForceSigningCertificateV2Usage = SBDC.dcByteArrayToBool(rdn.getValue(i), FForceSigningCertificateV2Usage);
                                else
                                    if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_USE_UNDEF_SIZE)))
                                        FUseUndefSize = SBDC.dcByteArrayToBool(rdn.getValue(i), FUseUndefSize);
                                    else
                                        if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CERTIFICATES)))
                                            FIncludeCertsToSgnData = SBDC.dcByteArrayToBool(rdn.getValue(i), FIncludeCertsToSgnData);
                                        else
                                            if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CRLS)))
                                                FIncludeCRLsToSgnData = SBDC.dcByteArrayToBool(rdn.getValue(i), FIncludeCRLsToSgnData);
                                            else
                                                if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS)))
                                                    FIncludeRevInfoToAttributes = SBDC.dcByteArrayToBool(rdn.getValue(i), FIncludeRevInfoToAttributes);
                                                else
                                                    if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_INCLUDE_CHAIN)))
                                                        FIncludeCertChain = SBDC.dcByteArrayToBool(rdn.getValue(i), FIncludeCertChain);
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_SIGNED_ATTRIBUTES)))
                                                    {
                                                        // A null or empty value skips loadFromBuffer and
                                                        // leaves the existing attribute set as it is.
                                                        if (((rdn.getValue(i) != null) ? rdn.getValue(i).length : 0) > 0)
                                                            FCustomSignedAttributes.loadFromBuffer(rdn.getValue(i), 0, ((rdn.getValue(i) != null) ? rdn.getValue(i).length : 0));
                                                    }                        
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_UNSIGNED_ATTRIBUTES)))
                                                    {
                                                        if (((rdn.getValue(i) != null) ? rdn.getValue(i).length : 0) > 0)
                                                            FCustomUnsignedAttributes.loadFromBuffer(rdn.getValue(i), 0, ((rdn.getValue(i) != null) ? rdn.getValue(i).length : 0));
                                                    }
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_SIGNING_TIME)))
                                                    {
                                                        // An empty string maps to the same empty date-time
                                                        // that the constructor sets; anything else goes
                                                        // through generalizedTimeToDateTime.
                                                        s = SBStrUtils.utf8ToStr(rdn.getValue(i));
                                                        if ((s == null ? 0 : s.length()) <= 0)
                                                            FSigningTime = SBUtils.emptyDateTime();
                                                        else
                                                            FSigningTime = SBUtils.generalizedTimeToDateTime(s);
                                                    }
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_CONTENT_TYPE)))
                                                        FContentType = SBUtils.cloneArray(rdn.getValue(i));
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP)))
                                                        FTimestamp = SBDC.dcByteArrayToBool(rdn.getValue(i), FTimestamp);
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_SERVICE_ID)))
                                                        FTimestampServiceID = SBUtils.cloneArray(rdn.getValue(i));
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_SGNDATA_VERSION)))
                                                        FSgnDataVersion = (int) SBUtils.getInt64LEFromByteArray(rdn.getValue(i), 0);
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM)))
                                                        FTimestampHashAlgorithm = SBConstants.getHashAlgorithmByOID(rdn.getValue(i));
                                                    else if (SBUtils.compareContent(rdn.getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE)))
                                                        FIgnoreTimestampFailure = SBDC.dcByteArrayToBool(rdn.getValue(i), FIgnoreTimestampFailure);
                                                    else
                                                    {
                                                        // custom options are stored without the prefix
                                                        if (SBUtils.arrayStartsWith(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_P7_CUSTOMOP_PFX), rdn.getOID(i)))
                                                        {
                                                            // Copies the key bytes after the prefix: for a
                                                            // 12-byte key with a 9-byte prefix it takes 3 bytes
                                                            // from offset 9, so the option gets back the OID it
                                                            // had before saveToRDN added the prefix. An entry
                                                            // that lacks the prefix and matches no known key is
                                                            // ignored.
                                                            val = SBUtils.cloneArray(
                                                                rdn.getOID(i), pfxLen, ((rdn.getOID(i) != null) ? rdn.getOID(i).length : 0) - pfxLen);
                                                            FCustomOptions.add(val, rdn.getValue(i), (byte) 0);
                                                        }
                                                    }
        }                                            
    }
    
    /**
     * Returns the stored array itself rather than a copy, so changes to it alter what saveToRDN
     * writes.
     */
    public byte[] getContentType() {
        return FContentType;
    }

    /**
     * Returns the owned option list; callers add options to it directly, and Destroy frees it.
     */
    public TElRelativeDistinguishedName getCustomOptions() {
        return FCustomOptions;
    }

    /**
     * Live owned set, filled by loadFromRDN and freed by Destroy.
     */
    public TElPKCS7Attributes getCustomSignedAttributes() {
        return FCustomSignedAttributes;
    }

    public TElPKCS7Attributes getCustomUnsignedAttributes() {
        return FCustomUnsignedAttributes;
    }

    public boolean getForceSigningCertificateV2Usage() {
        return FForceSigningCertificateV2Usage;
    }

    public boolean getIgnoreTimestampFailure() {
        return FIgnoreTimestampFailure;
    }

    public boolean getIncludeCRLsToSgnData() {
        return FIncludeCRLsToSgnData;
    }

    public boolean getIncludeCertChain() {
        return FIncludeCertChain;
    }

    public boolean getIncludeCertsToSgnData() {
        return FIncludeCertsToSgnData;
    }

    public boolean getIncludeRevInfoToAttributes() {
        return FIncludeRevInfoToAttributes;
    }

    public boolean getInsertContentType() {
        return FInsertContentType;
    }

    public boolean getInsertMessageDigests() {
        return FInsertMessageDigests;
    }

    public boolean getInsertSigningCertificateAttr() {
        return FInsertSigningCertificateAttr;
    }

    public boolean getInsertSigningTime() {
        return FInsertSigningTime;
    }

    public int getSgnDataVersion() {
        return FSgnDataVersion;
    }

    /**
     * An empty date-time here means no signing time, and saveToRDN then writes no signing-time
     * entry.
     */
    public Date getSigningTime() {
        return FSigningTime;
    }

    public boolean getTimestamp() {
        return FTimestamp;
    }

    /**
     * Holds a numeric algorithm code rather than an OID; the OID form exists only in the saved
     * RDN.
     */
    public int getTimestampHashAlgorithm() {
        return FTimestampHashAlgorithm;
    }

    public byte[] getTimestampServiceID() {
        return FTimestampServiceID;
    }

    public boolean getUseGeneralizedTimeFormat() {
        return FUseGeneralizedTimeFormat;
    }

    public boolean getUseUndefSize() {
        return FUseUndefSize;
    }

    /**
     * Stores the caller's array reference without copying, whereas loadFromRDN stores a clone.
     */
    public void setContentType(byte[] value) {
        this.FContentType = value;
    }    

    public void setForceSigningCertificateV2Usage(boolean value) {
        this.FForceSigningCertificateV2Usage = value;
    }

    public void setIgnoreTimestampFailure(boolean value) {
        this.FIgnoreTimestampFailure = value;
    }

    public void setIncludeCRLsToSgnData(boolean value) {
        this.FIncludeCRLsToSgnData = value;
    }

    public void setIncludeCertChain(boolean value) {
        this.FIncludeCertChain = value;
    }

    public void setIncludeCertsToSgnData(boolean value) {
        this.FIncludeCertsToSgnData = value;
    }

    public void setIncludeRevInfoToAttributes(boolean value) {
        this.FIncludeRevInfoToAttributes = value;
    }

    public void setInsertContentType(boolean value) {
        this.FInsertContentType = value;
    }

    public void setInsertMessageDigests(boolean value) {
        this.FInsertMessageDigests = value;
    }

    public void setInsertSigningCertificateAttr(boolean value) {
        this.FInsertSigningCertificateAttr = value;
    }

    /**
     * Turning this off also stops saveToRDN from writing the signing time.
     */
    public void setInsertSigningTime(boolean value) {
        this.FInsertSigningTime = value;
    }

    public void setSgnDataVersion(int value) {
        this.FSgnDataVersion = value;
    }

    /**
     * Setting the empty date-time here suppresses the signing-time entry on save.
     */
    public void setSigningTime(Date value) {
        this.FSigningTime = value;
    }

    public void setTimestamp(boolean value) {
        this.FTimestamp = value;
    }

    public void setTimestampHashAlgorithm(int value) {
        this.FTimestampHashAlgorithm = value;
    }

    /**
     * Kept by reference like the content type; saveToRDN writes it even when it is empty.
     */
    public void setTimestampServiceID(byte[] value) {
        this.FTimestampServiceID = value;
    }

    public void setUseGeneralizedTimeFormat(boolean value) {
        this.FUseGeneralizedTimeFormat = value;
    }

    public void setUseUndefSize(boolean value) {
        this.FUseUndefSize = value;
    }
    
    /**
     * Creates the three owned objects that Destroy frees and sets the defaults. Timestamping, CRL
     * inclusion and revocation info start off and every other flag starts on; the content type,
     * service ID and signing time start empty, and the version starts at 0.
     */
    public TElDCPKCS7SignParameters()
    {
        super();
        FCustomOptions = new TElRelativeDistinguishedName();
        FCustomSignedAttributes = new TElPKCS7Attributes();
        FCustomUnsignedAttributes = new TElPKCS7Attributes();
        FContentType = SBUtils.emptyArray();
        FSgnDataVersion = 0;
        FSigningTime = SBUtils.emptyDateTime();
        FTimestamp = false;
        FTimestampServiceID = SBUtils.emptyArray();
        // Default timestamp hash code, saved as its OID through getOIDByHashAlgorithm.
        FTimestampHashAlgorithm = 28929;
        FIncludeCertsToSgnData = true;
        FIncludeCRLsToSgnData = false;
        FIncludeRevInfoToAttributes = false;
        FIncludeCertChain = true;
        FInsertMessageDigests = true;
        FInsertSigningTime = true;
        FInsertContentType = true;
        FInsertSigningCertificateAttr = true;
        FUseGeneralizedTimeFormat = true;
        FForceSigningCertificateV2Usage = true;
        FIgnoreTimestampFailure = true;
        FUseUndefSize = true;
    }
}
