package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject 
{
    protected TElCustomCryptoProvider FCryptoProvider;
    
    protected TElPublicKeyMaterial FKeyMaterial;

    protected byte[] FPKCS11ObjectID;

    protected TName FNewIssuer = new TName();
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

    protected TElCertificateExtensions FCertificateExtensions;

    protected TElRelativeDistinguishedName FIssuerRDN;
    
    protected TElRelativeDistinguishedName FSubjectRDN;
    
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    
    protected final void setupKeyMaterial() 
    {
        byte[] v = new byte[0];
        String input = "";

        if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) > 0) 
        {
            // key data without the first byte of the raw public key
            v = (byte[])system.fpc_setlength_dynarr_generic(v, new byte[(FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) - 1], false, true);
            SBUtils.sbMove(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 1, v, 0, v != null ? v.length : 0);

            if (FKeyMaterial != null) 
            {
                Object[] os = {FKeyMaterial};
                SBUtils.freeAndNil(os);
                FKeyMaterial = (TElPublicKeyMaterial)os[0];
            }

            try 
            {
                input = FSubjectRDN.saveToDNString();

                if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier || 
                    FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier || 
                    FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier) 
                {
                    FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);                        
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElRSAKeyMaterial)FKeyMaterial).loadPublic(v, 0, v != null ? v.length : 0);
                } else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) 
                {
                    FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)2, false)))
                            if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)48, true)))
                                throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);
                            else 
                            {
                                // a sequence of P, Q, G and Y
                                TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)(tag.getField(0));

                                if ((ctag.getCount() != 4) || 
                                    (!ctag.getField(0).checkType((byte)2, false)) || (!ctag.getField(1).checkType((byte)2, false)) || 
                                    (!ctag.getField(2).checkType((byte)2, false)) || (!ctag.getField(3).checkType((byte)2, false)))
                                    throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                                ((TElDSAKeyMaterial)FKeyMaterial).setP(((TElASN1SimpleTag)(ctag.getField(0))).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)(ctag.getField(1))).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setG(((TElASN1SimpleTag)(ctag.getField(2))).getContent());
                                ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)(ctag.getField(3))).getContent());
                            } else
                            ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)(tag.getField(0))).getContent());
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                } else if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier)) 
                {
                    if (FtbsCertificate.FSubjectPublicKeyInfo.FRawData[0] != 0)
                        v = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                    FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElECKeyMaterial)(FKeyMaterial)).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElECKeyMaterial)(FKeyMaterial)).loadPublic(v, 0, v != null ? v.length : 0);
                } else if (getPublicKeyAlgorithm() == 23) 
                {
                    FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                        ((TElGOST94KeyMaterial)FKeyMaterial).setY(SBUtils.changeByteOrder(((TElASN1SimpleTag)(tag.getField(0))).getContent()));
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                } else if (getPublicKeyAlgorithm() == 24) 
                {
                    FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                        ((TElGOST2001KeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)(tag.getField(0))).getContent());
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                } else if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDHAlgorithmIdentifier))
                {
                    FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());

                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try 
                    {
                        tag.loadFromBuffer(v, 0, v != null ? v.length : 0);

                        if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)2, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input);

                        ((TElDHKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)(tag.getField(0))).getContent());
                    } finally 
                    {
                        Object[] os = {tag};
                        SBUtils.freeAndNil(os);
                    }
                }
            } catch (Exception exception) 
            {
                try 
                {
                    if (!SBUtils.defaultExceptionHandler(exception))
                        throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", input, exception.getMessage());
                    throw exception;
                } catch (Exception exception1) 
                {
                    if (SBUtils.defaultExceptionHandler(exception1))
                        throw exception1;
                    if (FKeyMaterial != null) 
                    {
                        Object[] os = {FKeyMaterial};
                        SBUtils.freeAndNil(os);
                        FKeyMaterial = (TElPublicKeyMaterial)os[0];
                    }
                }
            }
        }
    }
    
    public final boolean getPrivateKeyExists() 
    {
        return (FKeyMaterial != null) ? FKeyMaterial.getSecretKey() : false;
    }
    
    public final void setPKCS11ObjectID(byte[] Value) 
    {
        FPKCS11ObjectID = SBUtils.cloneArray(Value);
    }
        
    public final JNI.Pointer getCertHandle()  throws IllegalAccessException, NoSuchFieldException
    {
        return (FKeyMaterial != null) ? FKeyMaterial.getCertHandle() : null;
    } 
    
    public final void setCertHandle(JNI.Pointer Value) 
    {
        if (FKeyMaterial != null) 
            FKeyMaterial.setCertHandle(Value);
    }
    
    public final String getFriendlyName()  throws IllegalAccessException, NoSuchFieldException
    {
        String result = "";
        JNI.Pointer ctx = getCertHandle();
        if (ctx != null) 
        {
            JNI.Pointer nullVal = JNI.Pointer.getNull();
            int[] sz = new int[1];
            sz[0] = 0;
            // the first call only queries the size of the property
            JNI.certGetCertificateContextProperty(ctx, 11, nullVal, sz);
            int sz1 = sz[0];
            JNI.Pointer friendlyName = JNI.Pointer.getInstance(sz1);
            try {
                sz[0] = sz1;
                if (JNI.certGetCertificateContextProperty(ctx, 11, friendlyName, sz))
                    result = friendlyName.getContentAsString(true);
            } finally {
                friendlyName.free();
            }
            
        }
        
        return result;
    }

    public final void setFriendlyName(String Value) throws Exception
    {
        JNI.Pointer ctx = getCertHandle();
        if (ctx != null) {
            JNI.CRYPTOAPI_BLOB blobFriendlyName = new JNI.CRYPTOAPI_BLOB();
            String[] strArr = new String[1];
            system.fpc_initialize_array_unicodestring(strArr, 0);
            strArr[0] = "";
            system.fpc_unicodestr_concat(strArr, Value, "\0");
            blobFriendlyName.pbData = SBUtils.byteArrayToJByteArray(SBUtils.bytesOfString(strArr[0]));
            blobFriendlyName.cbData = (((Value == null) ? 0 : Value.length()) + 1) << 1;
            JNI.Pointer nativeData = JNI.Pointer.getInstance(blobFriendlyName.serialize());
            try {
                if (!JNI.certSetCertificateContextProperty(ctx, 11, 0, nativeData))
                    throw new EElX509Error(20497, "Failed to set certificate friendly name");
            } finally { nativeData.free(); }
        }
    }
    
    
    public final byte[] writeSerialNumber() 
    {
        byte[] serNum = FtbsCertificate.getSerialNumber();
        if ((serNum != null ? serNum.length : 0) <= 0)
            return SBASN1.writeInteger(0, (byte)2);
        else 
            return SBASN1.writeInteger(FtbsCertificate.getSerialNumber(), (byte)2);
    }
    
    public final byte[] writeExtensionSubjectKeyIdentifier() 
    {
        byte[] result = null;
        TElExtensionWriter writer = new TElExtensionWriter(FCertificateExtensions, true);
        try 
        {
            result = writer.writeExtensionSubjectKeyIdentifier();
        } finally 
        {
            Object[] os = {writer};
            SBUtils.freeAndNil(os);
        }
        return result;
    }
    
    public byte[] writeIssuer() 
    {    
        byte[][] ipair = new byte[0][];
        system.fpc_initialize_array_dynarr(ipair, 0);
        byte[][] sets = new byte[0][];
        system.fpc_initialize_array_dynarr(sets, 0);

        byte[][] arr1 = new byte[2][];
        system.fpc_initialize_array_dynarr(arr1, 0);
        ipair = (byte[][])system.fpc_setlength_dynarr_generic(ipair, arr1, false, true);

        byte[][] arr2 = new byte[1][];
        system.fpc_initialize_array_dynarr(arr2, 0);
        sets = (byte[][])system.fpc_setlength_dynarr_generic(sets, arr2, false, true);

        byte[][] ipairs = new byte[0][];
        system.fpc_initialize_array_dynarr(ipairs, 0);

        if (FIssuerRDN.getCount() != 0) 
        {
            byte[][] arr3 = new byte[FIssuerRDN.getCount()][];
            system.fpc_initialize_array_dynarr(arr3, 0);
            ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr3, false, true);
            int last = FIssuerRDN.getCount() - 1;
            for (int i = 0; i <= last; i++) 
            {
                ipair[0] = SBASN1.writeOID(FIssuerRDN.getOID(i));
                if ((FIssuerRDN.getTag(i) & 0xff) != 0)
                    ipair[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(i) & 0xff), FIssuerRDN.getValue(i));
                else if (!SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), FIssuerRDN.getOID(i))) 
                {
                    if (!getUseUTF8())
                        ipair[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(i));
                    else
                        ipair[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(i));
                } else
                    ipair[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(i));
                sets[0] = SBASN1.writeArraySequence(ipair);
                ipairs[i] = SBASN1.writeSet(sets);
            }
        } else 
        {
            // country
            String country = FNewIssuer.Country;
            if ((country == null ? 0 : country.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.Country);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
                sets[0] = SBASN1.writeArraySequence(ipair);
                byte[][] arr4 = new byte[1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[0] = SBASN1.writeSet(sets);
            }

            // state or province
            String state = FNewIssuer.StateOrProvince;
            if ((state == null ? 0 : state.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // locality
            String locality = FNewIssuer.Locality;
            if ((locality == null ? 0 : locality.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // organization
            String organization = FNewIssuer.Organization;
            if ((organization == null ? 0 : organization.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // organization unit
            String organizationUnit = FNewIssuer.OrganizationUnit;
            if ((organizationUnit == null ? 0 : organizationUnit.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // common name
            String commonName = FNewIssuer.CommonName;
            if ((commonName == null ? 0 : commonName.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
                if (!getUseUTF8())
                    ipair[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
                else
                    ipair[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            // e-mail address
            String email = FNewIssuer.EMailAddress;
            if ((email == null ? 0 : email.length()) > 0) 
            {
                ipair[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
                ipair[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
                sets[0] = SBASN1.writeArraySequence(ipair);
                int length = ipairs != null ? ipairs.length : 0;
                byte[][] arr4 = new byte[length + 1][];
                system.fpc_initialize_array_dynarr(arr4, 0);
                ipairs = (byte[][])system.fpc_setlength_dynarr_generic(ipairs, arr4, false, true);
                ipairs[length] = SBASN1.writeSet(sets);
            }

            if ((ipairs != null ? ipairs.length : 0) == 0)
                throw new EElCertificateError(20490, "Issuer fields are empty");
        }
        return SBASN1.writeArraySequence(ipairs);
    }
    
};
