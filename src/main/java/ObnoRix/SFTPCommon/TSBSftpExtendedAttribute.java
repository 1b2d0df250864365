/*
 * Base for SFTP extension attributes: a type name and payload in FExtType and FExtData, a UTF-8
 * flag, and an optional remote charset with a pair of converters. Subclasses override saveToBuffer
 * to fill the two buffers from their own fields and loadFromBuffer to parse them back. write calls
 * saveToBuffer and then serializes type and payload, each as an SSH string, one after the other.
 * assign copies state from another attribute, and setRemoteCharset keeps the converters in step
 * with the charset name.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TPlConverter;
import ObnoRix.SSHCommon.SBSSHUtils;

import org.freepascal.rtl.TObject;

public class TSBSftpExtendedAttribute extends TObject
{
	byte[] FExtType;
	byte[] FExtData;
	boolean FUseUTF8 = false;
	String FRemoteCharset = "";
	TPlConverter FRemoteEncodingToLocal = null;
	TPlConverter FRemoteEncodingFromLocal = null;

	static
	{
		fpc_init_typed_consts_helper();
	}

	
	public void Destroy()
	{
		Object[] pp0 = new Object[0];
		Object[] pp1 = new Object[0];

		// Both converters are freed under one null check, relying on setRemoteCharset creating and
		// freeing them together.
		if (FRemoteEncodingToLocal != null)
		{
			pp0 = new Object[] {FRemoteEncodingToLocal};
			SBUtils.freeAndNil(pp0);
			FRemoteEncodingToLocal = (TPlConverter) pp0[0];
			pp1 = new Object[] {FRemoteEncodingFromLocal};
			SBUtils.freeAndNil(pp1);
			FRemoteEncodingFromLocal = (TPlConverter) pp1[0];
		}
		byte[][] ExtDataRef = new byte[1][];
		ExtDataRef[0] = FExtData;
		SBUtils.releaseArray(ExtDataRef);
		FExtData = ExtDataRef[0];
		String[] CharsetRef = new String[1];
		CharsetRef[0] = FRemoteCharset;
		SBUtils.releaseString(CharsetRef);
		FRemoteCharset = CharsetRef[0];
		super.Destroy();
	}
	
	public final void  setRemoteCharset(String value)
	{
		Object[] pp0 = new Object[0];
		Object[] pp1 = new Object[0];

		// A non-empty name creates the converters once and then retargets them: the to-local one
		// converts from the remote charset into "unicode", and the from-local one does the
		// reverse. An empty or null name frees both and stores an empty string.
		if ((value == null ? 0 : value.length()) != 0)
		{
			if (FRemoteEncodingToLocal == null)
			{
				FRemoteEncodingToLocal = new TPlConverter();
				FRemoteEncodingFromLocal = new TPlConverter();
				FRemoteEncodingToLocal.setDstCharsetName("unicode");
				FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
			}
			FRemoteCharset = value;
			FRemoteEncodingToLocal.setSrcCharsetName(value);
			FRemoteEncodingFromLocal.setDstCharsetName(value);
		}
		else
		{
			if (FRemoteEncodingToLocal != null)
			{
				pp0 = new Object[] {FRemoteEncodingToLocal};
				SBUtils.freeAndNil(pp0);
				FRemoteEncodingToLocal = (TPlConverter) pp0[0];
				pp1 = new Object[] {FRemoteEncodingFromLocal};
				SBUtils.freeAndNil(pp1);
				FRemoteEncodingFromLocal = (TPlConverter) pp1[0];
			}
			FRemoteCharset = "";
		}
	}
	
	
	public void  assign(TSBSftpExtendedAttribute Source)
	{
		if (! (Source instanceof TSBSftpExtendedAttribute))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		// The buffers are cloned rather than shared, and the charset goes through the setter so
		// this object builds its own converters.
		FExtType = SBUtils.cloneArray(Source.FExtType);
		FExtData = SBUtils.cloneArray(Source.FExtData);
		FUseUTF8 = Source.FUseUTF8;
		setRemoteCharset(Source.getRemoteCharset());
	}
	
	/**
	* This method copies current extension into target extension
	* @param Dest is the target extension
	*/
	public void  assignTo(TSBSftpExtendedAttribute Dest)
	{
		if (! (Dest instanceof TSBSftpExtendedAttribute))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		// This dispatches to Dest's own assign, so a subclass Dest applies its type check to this
		// object.
		Dest.assign(this);
	}
	
	
	public void  setUseUTF8(boolean value)
	{
		FUseUTF8 = value;
	}
	
	
	public void saveToBuffer()
	{
		// With the default empty type and payload, write emits two empty SSH strings.
		FExtType = new byte[0];
		FExtData = new byte[0];
	}
	
	/**
	 * The base recognises no extension, so loading always reports failure.
	 */
	public boolean loadFromBuffer()
	{
		boolean result = false;
		result = false;
		return result;
	}
	
	
	public final byte[] write()
	{
		byte[] result = null;
		byte[] Type = null;
		byte[] Data = null;
		try
		{
			// saveToBuffer runs first so the buffers reflect the subclass's current field values.
			saveToBuffer();
			Type = SBSSHUtils.writeString(FExtType, false);
			Data = SBSSHUtils.writeString(FExtData, false);
			result = SBUtils.sbConcatArrays(Type, Data);
			byte[][] TypeRef = new byte[1][];
			TypeRef[0] = Type;
			SBUtils.releaseArray(TypeRef);
			Type = TypeRef[0];
			byte[][] DataRef = new byte[1][];
			DataRef[0] = Data;
			SBUtils.releaseArray(DataRef);
			Data = DataRef[0];
		}
		catch (Exception e1)
		{
			// When the default handler does not rethrow, the failure is reported as an empty byte
			// array instead of an exception.
			if (SBUtils.defaultExceptionHandler(e1))
				throw e1;
			result = new byte[0];
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}

	
	public byte[] getExtType()
	{
		return FExtType;
	}
	public void setExtType(byte[] value)
	{
		FExtType = value;
	}
	
	
	public byte[] getExtData()
	{
		return FExtData;
	}
	public void setExtData(byte[] value)
	{
		FExtData = value;
	}
	
	
	public String getRemoteCharset()
	{
		return FRemoteCharset;
	}
}
