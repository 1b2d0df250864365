/*
 * Holds a vendor-identification extension: vendor name, product name, product version and a 64-bit
 * build number, kept in step with the serialized FExtData. The constructor parses a dotted version
 * string into four parts, packs them into the build number and serializes at once. loadFromBuffer
 * decodes FExtData back into the fields and saveToBuffer encodes the fields into it, so a setter
 * changes FExtData only after saveToBuffer is called again.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSftpVendorIDExtension extends TSBSftpExtendedAttribute
{
    /*private*/ String FVendorName = "Example Software, Inc.";
    /*private*/ String FProductName = "ObnoRix";
    /*private*/ String FProductVersion;
    /*private*/ long FBuildNumber;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TSBSftpExtendedAttribute source)
    {
        // The base part is copied before the type check, so on a wrong source type the base fields
        // have already been overwritten when the exception is thrown.
        super.assign(source);
        if (!(source instanceof TElSftpVendorIDExtension))
        {
            throw new EElSFTPError("Invalid parameter");
        }

        FVendorName = ((TElSftpVendorIDExtension)source).FVendorName;
        FProductName = ((TElSftpVendorIDExtension)source).FProductName;
        FProductVersion = ((TElSftpVendorIDExtension)source).FProductVersion;
        FBuildNumber = ((TElSftpVendorIDExtension)source).FBuildNumber;
    }

    // Reads the next dot-separated number and removes it from input[0]
    public static final int readNextInt(SBSftpCommonNestedVars Vars, String[] input)
    {
        // Returns the characters before the first dot as an integer and leaves only the text after
        // that dot in input[0]. With no dot the whole string is used and input[0] becomes empty.
        // Text that does not parse yields 0, and empty input returns 0 without a change.
        int result;
        String s = null;
        int index;
        result = 0;
        if (((input[0] == null ? 0 : input[0].length()) > 0))
        {
            index = SBStrUtils.stringIndexOf(input[0], '.');
            if ((index < 1))
            {
                s = input[0];
                input[0] = "";
            }
            else
            {
                s = SBStrUtils.stringSubstring(input[0], 1, (index - 1));
                input[0] = SBStrUtils.stringSubstring(input[0], index + 1, ((input[0] == null) ? 0 : input[0].length()));
            }

            result = SBStrUtils.strToIntDef(s, 0);
        }

        return result;
    }

    public  TElSftpVendorIDExtension() 
    {
        super();
        String[] temp = new String[1];
        SBSftpCommonNestedVars vars = new SBSftpCommonNestedVars();
        int a;
        int b;
        int c;
        int d;
        system.fpc_initialize_array_unicodestring(temp, 0);
        // Tracing this string: the four calls return 16, 0, 320 and 0, and the string is emptied.
        temp[0] = "16.0.320.0";
        a = readNextInt(vars, temp);
        b = readNextInt(vars, temp);
        c = readNextInt(vars, temp);
        d = readNextInt(vars, temp);
        // Only the first two parts make up the version text, giving "16.0" here.
        FProductVersion = SBStrUtils.intToStr(a) + "." + SBStrUtils.intToStr(b);
        // Each version part occupies 16 bits of the build number
        FBuildNumber = ((long)(a) << 48) | ((long)(b) << 32) | ((long)(c) << 16) | ((long)(d));
        // Serializes at once, so FExtData holds the defaults without any further call.
        saveToBuffer();
    }

    @Override
    public  void Destroy()
    {
        super.Destroy();
        String[] vendorName = new String[1];
        system.fpc_initialize_array_unicodestring(vendorName, 0);
        vendorName[0] = FVendorName;
        SBUtils.releaseString(vendorName);
        FVendorName = vendorName[0];
        String[] productName = new String[1];
        system.fpc_initialize_array_unicodestring(productName, 0);
        productName[0] = FProductName;
        SBUtils.releaseString(productName);
        FProductName = productName[0];
        String[] productVersion = new String[1];
        system.fpc_initialize_array_unicodestring(productVersion, 0);
        productVersion[0] = FProductVersion;
        SBUtils.releaseString(productVersion);
        FProductVersion = productVersion[0];
    }

    @Override
    public boolean loadFromBuffer()
    {
        boolean result;
        int P;
        result = false;
        // 20 bytes is the smallest valid payload: three empty strings, each with a 4-byte length
        // prefix, plus the 8-byte build number.
        if ((SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VENDOR_ID)) && (FExtData != null ? FExtData.length : 0) >= 20))
        {
            try 
            {
                P = 0;
                FVendorName = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, P, (FExtData != null ? FExtData.length : 0)), FUseUTF8, FRemoteEncodingToLocal);
                // Each string is a 4-byte length followed by its bytes, so P moves past both to
                // reach the next field.
                P += SBSSHUtils.readLength(FExtData, P, (FExtData != null ? FExtData.length : 0)) + 4;
                FProductName = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, P, (FExtData != null ? FExtData.length : 0)), FUseUTF8, FRemoteEncodingToLocal);
                P += SBSSHUtils.readLength(FExtData, P, (FExtData != null ? FExtData.length : 0)) + 4;
                FProductVersion = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, P, (FExtData != null ? FExtData.length : 0)), FUseUTF8, FRemoteEncodingToLocal);
                P += SBSSHUtils.readLength(FExtData, P, (FExtData != null ? FExtData.length : 0)) + 4;
                FBuildNumber = SBSSHUtils.readUINT64(FExtData, P, (FExtData != null ? FExtData.length : 0));
                result = true;
            }
            catch(Exception __e)
            {
                // On a parse error the fields decoded so far keep their new values. The result
                // stays false unless the handler chooses to rethrow.
                if (SBUtils.defaultExceptionHandler(__e))
                throw __e;
            } 
        }

        return result;
    }

    @Override
    public void saveToBuffer()
    {
        // Holds both the encoded text and its length-prefixed form for each string, plus the
        // 8-byte build number. All seven are released after concatenation.
        byte[][] bFn = new byte[7][];
        system.fpc_initialize_array_dynarr(bFn, 0);
        FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VENDOR_ID);
        bFn[0] = SBSSHCommon.sshEncodeString(FVendorName, FUseUTF8, FRemoteEncodingFromLocal);
        bFn[1] = SBSSHUtils.writeString(bFn[0], false);
        bFn[2] = SBSSHCommon.sshEncodeString(FProductName, FUseUTF8, FRemoteEncodingFromLocal);
        bFn[3] = SBSSHUtils.writeString(bFn[2], false);
        bFn[4] = SBSSHCommon.sshEncodeString(FProductVersion, FUseUTF8, FRemoteEncodingFromLocal);
        bFn[5] = SBSSHUtils.writeString(bFn[4], false);
        bFn[6] = SBUtils.getBytes64(FBuildNumber);
        // The payload order matches what loadFromBuffer reads: vendor, product, version, then
        // build number.
        FExtData = SBUtils.sbConcatMultipleArrays(new byte[][]{bFn[1], bFn[3], bFn[5], bFn[6]});
        for (int i = 0; i<=6; ++i)
        {
            byte[][] item = new byte[1][];
            system.fpc_initialize_array_dynarr(item, 0);
            item[0] = bFn[i];
            SBUtils.releaseArray(item);
            bFn[i] = item[0];
        }

    }

    /**
     * Builds a CreateMethod from cls and the method name below and invokes it with no arguments.
     * The base method simply constructs a default instance.
     */
    public static TElSftpVendorIDExtension create(Class<? extends TElSftpVendorIDExtension> cls)
    {
        CreateMethod result = new CreateMethod();
        new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(result);
        return result.invoke();
    }

    public static TElSftpVendorIDExtension create__fpcvirtualclassmethod__(Class<? extends TElSftpVendorIDExtension> cls)
    {
        return new TElSftpVendorIDExtension();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public long getBuildNumber()
    {
        long result;
        result = 0;
        result = FBuildNumber;
        return result;
    }

    public String getProductName()
    {
        String result;
        result = "";
        result = FProductName;
        return result;
    }

    public String getProductVersion()
    {
        String result;
        result = "";
        result = FProductVersion;
        return result;
    }

    public String getVendorName()
    {
        String result;
        result = "";
        result = FVendorName;
        return result;
    }

    public void setBuildNumber(long value)
    {
        FBuildNumber = value;
    }

    public void setProductName(String value)
    {
        FProductName = value;
    }

    public void setProductVersion(String value)
    {
        FProductVersion = value;
    }

    public void setVendorName(String value)
    {
        FVendorName = value;
    }

    /*private*/private static final class CreateMethod extends FpcBaseProcVarType
    {
        public  CreateMethod() 
        {
            super();
        }

        public  CreateMethod(Object aCode, String aData, Class[] aParamTypes) 
        {
            super(aCode, aData, aParamTypes);
        }

        public  CreateMethod(TMethod value) 
        {
            super(value);
        }

        public final TElSftpVendorIDExtension invoke()
        {
            // The object from invokeObjectFunc is cast to this class, so the bound method has to
            // return an instance of it.
            final TElSftpVendorIDExtension result = (TElSftpVendorIDExtension)invokeObjectFunc(new Object[] { });
            return result;
        }
    }

}
