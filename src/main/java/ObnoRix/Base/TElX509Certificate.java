package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/**
 * The basic class for managing X509 certificates
 */
public class TElX509Certificate extends TSBBaseObject {

	/**
	 * Both clone overloads copy nothing while this is zero, so a certificate that was never loaded
	 * cannot be cloned.
	 */
	protected int FAllSize;
	protected boolean FCAAvailable;
	protected TElX509Certificate FCACert;
	protected byte[] FCAKeyIdentifier;
	protected TElBaseCertStorage FCertStorage;
	protected TElX509CertificateChain FChain;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected byte FErrorCode;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FNegativeSerial;
	protected byte[] FOurKeyIdentifier;
	protected byte[] FPKCS11ObjectID;
	protected byte[] FSignatureValue;
	protected TElPublicKeyMaterial FSigningKey;
	protected String FStorageName;
	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();
	protected TName FNewSubject = new TName();
	protected TName FNewIssuer = new TName();
	/**
	 * readSPKI writes the public key algorithm, FullData and RawData into this object's
	 * SubjectPublicKeyInfo, and Destroy frees it.
	 */
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	/**
	 * Raw certificate bytes: sameCertificate compares the first FCertificateSize bytes of it, and
	 * the first clone overload reloads the output from the whole buffer.
	 */
	protected byte[] FPData;
	protected TElCertificateExtensions FCertificateExtensions;
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;
	/**
	 * readCertificate resets this field and FCertificateOffset to 0 before each parse.
	 */
	protected int FCertificateSize;
	protected int FCertificateOffset;
	/**
	 * The first clone overload copies this value only when the private key is copied, and sets it
	 * to 0 otherwise.
	 */
	protected int FBelongsTo;
	protected boolean FStrictMode;
	protected TElAlgorithmIdentifier FSignatureAlgorithm;
	protected boolean FUseUTF8;
	/**
	 * Holds the key bytes from the subjectPublicKey BIT STRING without its leading unused-bits
	 * byte, as filled in by readSPKI.
	 */
	protected byte[] FPublicKeyBlob;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FReportErrorOnPartialLoad;
	protected boolean FIgnoreVersion;
	protected String FPKCS11Label;
	protected long FPKCS11Handle;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Constructor.
	 */
	public TElX509Certificate(TSBBaseObject aOwner) {
		// The data buffer starts at 4096 bytes rather than empty.
		FPData = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[4096], false, true);
		FCertificateExtensions = new TElCertificateExtensions();
		FIssuerRDN = new TElRelativeDistinguishedName();
		FSubjectRDN = new TElRelativeDistinguishedName();
		FCertificateSize = 0;
		FCertificateOffset = 0;
		FBelongsTo = 0;
		FStrictMode = false;
		FSignatureAlgorithm = null;
		FUseUTF8 = false;
		FPublicKeyBlob = new byte[0];
		FCryptoProviderManager = null;
		FReportErrorOnPartialLoad = false;
		FIgnoreVersion = false;
		FPKCS11Label = "";
		FPKCS11Handle = 0;
	}

	public TElX509Certificate() {
		this(null);
	}

	/**
	 * clearData runs first, then each owned object is freed; the provider, signing key, key
	 * material, storage, chain and manager references are only set to null, with no freeAndNil
	 * call.
	 */
	public void Destroy() {
		clearData();
		{
			// The reference is passed in a one-element array so freeAndNil can clear it, and the
			// cleared value is then written back to the field.
			Object[] _o_ = new Object[] { FCACert };
			SBUtils.freeAndNil(_o_);
			FCACert = (TElX509Certificate) _o_[0];
		}
		{
			Object[] _o_ = new Object[] { FtbsCertificate };
			SBUtils.freeAndNil(_o_);
			FtbsCertificate = (TElTBSCertificate) _o_[0];
		}
		{
			// Same wrapper pattern for dynamic arrays: releaseArray receives the array through a
			// one-element holder and the result is stored back.
			byte[][] _d_ = new byte[1][];
			system.fpc_initialize_array_dynarr(_d_, 0);
			_d_[0] = FPData;
			SBUtils.releaseArray(_d_);
			FPData = _d_[0];
		}
		{
			Object[] _o_ = new Object[] { FCertificateExtensions };
			SBUtils.freeAndNil(_o_);
			FCertificateExtensions = (TElCertificateExtensions) _o_[0];
		}
		{
			Object[] _o_ = new Object[] { FIssuerRDN };
			SBUtils.freeAndNil(_o_);
			FIssuerRDN = (TElRelativeDistinguishedName) _o_[0];
		}
		{
			Object[] _o_ = new Object[] { FSubjectRDN };
			SBUtils.freeAndNil(_o_);
			FSubjectRDN = (TElRelativeDistinguishedName) _o_[0];
		}
		if (FSignatureAlgorithm != null) {
			{
				Object[] _o_ = new Object[] { FSignatureAlgorithm };
				SBUtils.freeAndNil(_o_);
				FSignatureAlgorithm = (TElAlgorithmIdentifier) _o_[0];
			}
		}
		FCryptoProvider = null;
		FSigningKey = null;
		FKeyMaterial = null;
		FCertStorage = null;
		FChain = null;
		FCryptoProviderManager = null;
		{
			byte[][] _d_ = new byte[1][];
			system.fpc_initialize_array_dynarr(_d_, 0);
			_d_[0] = FPublicKeyBlob;
			SBUtils.releaseArray(_d_);
			FPublicKeyBlob = _d_[0];
		}
		// The base class is destroyed last, after every field of this class has been released.
		super.Destroy();
	}

	/**
	 * Compares two certificates and confirms they are the same.
	 * <p>
	 * Use this method if you want to explore whether a certificate in a file
	 * is the same as another certificate in a different file.
	 * </p>
	 */
	public final boolean equals(TElX509Certificate cert) {
		boolean result;
		int len1;
		int len2;

		// Each length stays 0 when its certificate binary is null, so two certificates with no
		// binary data pass the length test.
		len1 = 0;
		len2 = 0;
		{
			byte[] _ref = cert.getCertificateBinary();
			if (_ref != null) {
				len2 = _ref.length;
			}
			_ref = null;
		}
		{
			byte[] _ref = getCertificateBinary();
			if (_ref != null) {
				len1 = _ref.length;
			}
			_ref = null;
		}
		// All seven checks must hold: the length check runs first, and && stops at the first
		// mismatch before the serial, the validity dates (via compareTo), the SHA1 hashes and both
		// RDNs are compared.
		result = ((len1 == len2) && SBUtils.compareContent(getSerialNumber(), cert.getSerialNumber())
				&& (getValidFrom().compareTo(cert.getValidFrom()) == 0)
				&& (getValidTo().compareTo(cert.getValidTo()) == 0)
				&& SBUtils.compareMD160(getHashSHA1(), cert.getHashSHA1())
				&& SBRDN.compareRDN(getIssuerRDN(), cert.getIssuerRDN()) && SBRDN.compareRDN(getSubjectRDN(),
				cert.getSubjectRDN()));

		return result;
	}

	/**
	 * Checks whether two certificate objects contain the same certificate.
	 * <p>
	 * Returns true if both objects are loaded with certificates which
	 * are byte-identical.
	 * </p>
	 */
	public final boolean sameCertificate(TElX509Certificate x509cert) {
		boolean result;
		result = false;
		// A size mismatch returns false at once, so compareMem only runs when both certificates
		// report the same size.
		if (x509cert.FCertificateSize != FCertificateSize) {
			return result;
		}
		// Compares from offset 0 of each buffer, not from FCertificateOffset.
		result = SBUtils.compareMem(FPData, 0, x509cert.FPData, 0, FCertificateSize);
		return result;
	}

	/**
	 * Creates a copy of the certificate.
	 * <p>
	 * Use this method to make a copy of the certificate. The public key
	 * material is copied; its secret part is kept only if CopyPrivateKey
	 * is set.
	 * </p>
	 */
	public final void clone(TElX509Certificate output, boolean CopyPrivateKey) {
		// When the source is empty or output is null, output is left untouched.
		if ((FAllSize != 0) && (output != null)) {
			output.loadFromBuffer(FPData);
			output.setStorageName(getStorageName());
			// The chain is shared by reference, not copied.
			output.FChain = FChain;
			// Any key material the output already holds is freed before it is replaced.
			if (output.FKeyMaterial != null) {
				{
					Object[] _o_ = new Object[] { output.FKeyMaterial };
					SBUtils.freeAndNil(_o_);
					output.FKeyMaterial = (TElPublicKeyMaterial) _o_[0];
				}
			}
			if (FKeyMaterial != null) {
				// The output gets its own clone of the key material; without CopyPrivateKey its
				// secret part is cleared and BelongsTo becomes 0, otherwise BelongsTo is copied.
				output.FKeyMaterial = (TElPublicKeyMaterial) FKeyMaterial.clone();
				if (!CopyPrivateKey) {
					output.FKeyMaterial.clearSecret();
					output.setBelongsTo(0);
				} else {
					output.setBelongsTo(getBelongsTo());
				}
			}
		}
	}

	/**
	 * Sets the crypto provider on the output before loadFromBuffer; unlike the other overload it
	 * copies no chain, key material or BelongsTo.
	 */
	public final void clone(TElX509Certificate output, TElCustomCryptoProvider cp) {
		if ((FAllSize != 0) && (output != null)) {
			output.setCryptoProvider(cp);
			output.loadFromBuffer(FPData);
			output.setStorageName(getStorageName());
		}
	}

	/**
	 * Clears the certificate data.
	 */
	public final void invalidate() {
		clearData();
	}

	/**
	 * Reads the certificate from an ASN tree.
	 */
	protected final void readCertificate() {
		// After the license check and RNG seeding, the offset, size and BelongsTo are reset before
		// parsing so values from an earlier load do not carry into this one.
		SBUtils.checkLicenseKey();

		SBRandom.sbRndSeed(SBUtils.emptyArray());

		FCertificateOffset = 0;
		FCertificateSize = 0;

		setBelongsTo(0);

		readCertificateFromASN();
	}

	/**
	 * Reads the RDN sequence information.
	 */
	public static final void $readCertificateFromASN$622$readRDNSequence($SBX509$$_fpc_nestedvars$161 self,
			TElASN1ConstrainedTag SEQ, TElRelativeDistinguishedName RDN) {
		byte[] RDNType = new byte[0];
		byte[] RDNValue = new byte[0];
		TElASN1ConstrainedTag RDNElementsTag = null;
		TElASN1ConstrainedTag RDNTag = null;
		// Clearing first means rereading never appends to attributes left from an earlier read.
		RDN.clear();
		// The bound is inclusive; an empty SEQ gives stop_ = -1, so no iteration runs and the RDN
		// stays empty.
		for (int I = 0, stop_ = SEQ.getCount() - 1; I <= stop_; I++) {
			// each element must be an ASN.1 SET
			if (!SEQ.getField(I).checkType((byte) 49, true)) {
				throw new EElCertificateError(20493, "Invalid certificate data");
			}
			RDNElementsTag = (TElASN1ConstrainedTag) SEQ.getField(I);
			for (int J = 0, stop_1 = RDNElementsTag.getCount() - 1; J <= stop_1; J++) {
				// each attribute must be an ASN.1 SEQUENCE
				if (!RDNElementsTag.getField(J).checkType((byte) 48, true)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				RDNTag = (TElASN1ConstrainedTag) RDNElementsTag.getField(J);
				// attribute type must be an OBJECT IDENTIFIER
				if ((RDNTag.getCount() != 2) || !RDNTag.getField(0).checkType((byte) 6, false)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				RDNType = ((TElASN1SimpleTag) RDNTag.getField(0)).getContent();
				// A primitive value is stored as its content bytes, with its tag id masked to
				// 0..255 as the type.
				if (!RDNTag.getField(1).getIsConstrained()) {
					RDN.setGroup(RDN.add(RDNType, ((TElASN1SimpleTag) RDNTag.getField(1)).getContent(),
							(byte) (((TElASN1SimpleTag) RDNTag.getField(1)).getTagId() & 0x000000FF)), I);
				} else {
					{
						// A constructed value is encoded in two passes: the first saveToBuffer
						// call with size 0 reports the needed size ML, the array is resized to ML,
						// the second call fills it, and the array is then trimmed to the size
						// actually written.
						byte[][] _d_ = new byte[1][];
						system.fpc_initialize_array_dynarr(_d_, 0);
						_d_[0] = RDNValue;
						int[] _val = new int[] { 0 };
						RDNTag.getField(1).saveToBuffer(_d_, _val);
						RDNValue = _d_[0];
						int ML = _val[0];
						RDNValue = (byte[]) system.fpc_setlength_dynarr_generic(RDNValue, new byte[ML], false, true
						);
						{
							byte[][] _d_1 = new byte[1][];
							system.fpc_initialize_array_dynarr(_d_1, 0);
							_d_1[0] = RDNValue;
							int[] _val2 = new int[] { ML };
							RDNTag.getField(1).saveToBuffer(_d_1, _val2);
							RDNValue = _d_1[0];
							RDNValue = (byte[]) system.fpc_setlength_dynarr_generic(RDNValue, new byte[_val2[0]], false
							, true);
						}
						// Constructed values are stored as their whole encoding with tag type 0.
						RDN.setGroup(RDN.add(RDNType, RDNValue, (byte) 0), I);
					}
				}
			}
		}
	}

	/**
	 * Reads the time.
	 */
	public static final Date $readCertificateFromASN$622$readTime($SBX509$$_fpc_nestedvars$161 self,
			TElASN1CustomTag T) {
		// Only UTCTime and GeneralizedTime are accepted; any other tag throws error 20493.
		Date result;
		// UTCTime
		if (T.checkType((byte) 23, false)) {
			result = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) T).getContent()), false);
		// GeneralizedTime
		} else if (T.checkType((byte) 24, false)) {
			result = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) T).
					getContent()));
		} else {
			throw new EElCertificateError(20493, "Invalid certificate data");
		}
		return result;
	}

	/**
	 * Reads the SubjectPublicKeyInfo structure.
	 */
	public static final void $readCertificateFromASN$622$readSPKI($SBX509$$_fpc_nestedvars$161 self,
			TElASN1ConstrainedTag Tag) {
		// Parses SubjectPublicKeyInfo into the enclosing certificate's tbsCertificate fields and
		// its FPublicKeyBlob.
		TElASN1CustomTag ATag = null;
		byte[] PublicKeyAsnData = new byte[0];
		byte[] BitStringData;
		byte[] PublicKeyData = new byte[0];
		try {
			// expects an algorithm SEQUENCE followed by a BIT STRING
			if ((Tag.getCount() != 2) || !Tag.getField(0).checkType((byte) 48, true) || !Tag.getField(1).checkType((byte) 3, false)) {
				throw new EElCertificateError(20493, "Invalid certificate data");
			}
			try {
				try {
					// An algorithm identifier error is rethrown only when defaultExceptionHandler
					// returns true; otherwise it is swallowed, FAlgorithm is not assigned, and
					// parsing goes on.
					self.$self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm =
							TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class,
									((TElASN1ConstrainedTag) Tag.getField(0)));
				}
				catch (EElAlgorithmIdentifierError ex) {
					if (SBUtils.defaultExceptionHandler(ex)) {
						throw ex;
					}
				}
				{
					// The whole SPKI tag is encoded with the same two-pass size-then-fill save and
					// kept as a copy in FullData.
					byte[][] _d_ = new byte[1][];
					system.fpc_initialize_array_dynarr(_d_, 0);
					_d_[0] = PublicKeyAsnData;
					int[] _size = new int[] { 0 };
					Tag.saveToBuffer(_d_, 0, _size);
					PublicKeyAsnData = _d_[0];
					int ML = _size[0];
					PublicKeyAsnData = (byte[]) system.fpc_setlength_dynarr_generic(PublicKeyAsnData,
							new byte[ML], false, true);
					{
						byte[][] _d_1 = new byte[1][];
						system.fpc_initialize_array_dynarr(_d_1, 0);
						_d_1[0] = PublicKeyAsnData;
						int[] _val = new int[] { ML };
						Tag.saveToBuffer(_d_1, 0, _val);
						PublicKeyAsnData = _d_1[0];
					}
				}
				self.$self.FtbsCertificate.FSubjectPublicKeyInfo.FFullData = SBUtils.cloneArray(PublicKeyAsnData);
				BitStringData = ((TElASN1SimpleTag) Tag.getField(1)).getContent();
				// BIT STRING content must be non-empty, and its first byte, the unused-bits count,
				// must be zero.
				if ((((BitStringData != null ? BitStringData.length : 0) < 1)
						|| ((BitStringData[0] & 0x000000FF) != 0x00))) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
				// RawData keeps the leading zero byte; PublicKeyData drops it, so content 00 30 82
				// … gives key data starting 30 82.
				self.$self.FtbsCertificate.FSubjectPublicKeyInfo.FRawData = SBUtils.cloneArray(BitStringData);
				PublicKeyData = SBUtils.cloneArray(BitStringData, 1, (BitStringData != null ? BitStringData.length : 0)
						- 1);
				// for algorithm 21 the key data is stored without parsing it as ASN.1
				if (self.$self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) {
					self.$self.FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(self.$self.FPublicKeyBlob, new
						byte[(PublicKeyData != null ? PublicKeyData.length : 0)], false, true);
					SBUtils.sbMove(PublicKeyData, 0, self.$self.FPublicKeyBlob, 0, (self.$self.FPublicKeyBlob != null ?
						self.$self.FPublicKeyBlob.length : 0));
				} else {
					ATag = TElASN1ConstrainedTag.createInstance();
					try {
						// For other algorithms the key data must be non-empty and parse as ASN.1
						// unless the algorithm is 65535; in that case even empty or unparsable
						// data is copied, and empty data yields an empty blob.
						if (((PublicKeyData != null ? PublicKeyData.length : 0) == 0) || !ATag.loadFromBuffer(
								PublicKeyData)) {
							if (!(self.$self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 65535)) {
								throw new EElCertificateError(20493, "Invalid certificate data");
							}
						}
						self.$self.FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(self.$self.FPublicKeyBlob, new
							byte[(PublicKeyData != null ? PublicKeyData.length : 0)], false, true);
						SBUtils.sbMove(PublicKeyData, 0, self.$self.FPublicKeyBlob, 0, (self.$self.FPublicKeyBlob != null ?
							self.$self.FPublicKeyBlob.length : 0));
					}
					finally {
						{
							// The temporary tag is freed whether or not the copy succeeded.
							Object[] _o_ = new Object[] { ATag };
							SBUtils.freeAndNil(_o_);
							ATag = (TElASN1ConstrainedTag) _o_[0];
						}
					}
				}
			}
			catch (Exception ex1) {
				// This also catches the 20493 errors thrown above: when defaultExceptionHandler
				// returns false, any failure becomes a generic EElCertificateError, otherwise the
				// original exception is rethrown.
				if (!SBUtils.defaultExceptionHandler(ex1)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				} else {
					throw ex1;
				}
			}
		}
		finally {
			{
				// The encoded SPKI buffer is released on every exit path; FullData keeps its own
				// copy.
				byte[][] _d_ = new byte[1][];
				system.fpc_initialize_array_dynarr(_d_, 0);
				_d_[0] = PublicKeyAsnData;
				SBUtils.releaseArray(_d_);
				PublicKeyAsnData = _d_[0];
			}
		}
	}

}
