/*
 * Base for SFTP extended replies, holding raw FReplyData and the string-encoding settings. write
 * calls the overridable saveToBuffer (which produces empty data here) and returns FReplyData.
 * setRemoteCharset manages a pair of converters between the remote charset and "unicode": a
 * non-empty name creates or retargets them, and an empty name frees them.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TPlConverter;

import org.freepascal.rtl.TObject;

public class TElSftpExtendedReply extends TObject
{
  byte[] FReplyData;
  boolean FUseUTF8;
  TPlConverter FRemoteEncodingToLocal;
  TPlConverter FRemoteEncodingFromLocal;
  String FRemoteCharset;
  public void Destroy()
{
  // The two converters are always created and freed together, so checking one covers both.
  if (FRemoteEncodingToLocal != null)
  {
    Object[] toLocalRef = new Object[] {FRemoteEncodingToLocal};
    SBUtils.freeAndNil(toLocalRef);
    FRemoteEncodingToLocal = (TPlConverter) toLocalRef[0];
    Object[] fromLocalRef = new Object[] {FRemoteEncodingFromLocal};
    SBUtils.freeAndNil(fromLocalRef);
    FRemoteEncodingFromLocal = (TPlConverter) fromLocalRef[0];
  }
  byte[][] replyDataRef = new byte[][] {FReplyData};
  SBUtils.releaseArray(replyDataRef);
  FReplyData = replyDataRef[0];
  String[] charsetRef = new String[] {FRemoteCharset};
  SBUtils.releaseString(charsetRef);
  FRemoteCharset = charsetRef[0];
  super.Destroy();
}


/**
 * Example: the first call with a non-empty name creates both converters; a later call with another
 * name reuses them and only swaps the remote charset name; null or "" frees them and stores "".
 */
public final void setRemoteCharset(String newValue)
{
  String lCharset = "";
  lCharset = newValue;
  if (((lCharset == null) ? 0 : lCharset.length()) != 0)
  {
    if (FRemoteEncodingToLocal == null)
    {	
      FRemoteEncodingToLocal = new TPlConverter();
      FRemoteEncodingFromLocal = new TPlConverter();
      FRemoteEncodingToLocal.setDstCharsetName("unicode");
      FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
    }
    FRemoteCharset = newValue;
    FRemoteEncodingToLocal.setSrcCharsetName(newValue);
    FRemoteEncodingFromLocal.setDstCharsetName(newValue);
  }
  else
  {
    if (FRemoteEncodingToLocal != null)
    {
      Object[] toLocalRef = new Object[] {FRemoteEncodingToLocal};
      SBUtils.freeAndNil(toLocalRef);
      FRemoteEncodingToLocal = (TPlConverter) toLocalRef[0];
      Object[] fromLocalRef = new Object[] {FRemoteEncodingFromLocal};
      SBUtils.freeAndNil(fromLocalRef);
      FRemoteEncodingFromLocal = (TPlConverter) fromLocalRef[0];
    }
    FRemoteCharset = "";
  }
}


public void assignTo(TElSftpExtendedReply anAttribute)
{
}
/**
 * The charset is applied through setRemoteCharset, so this object gets its own converters instead
 * of sharing the source's.
 */
public void assign(TElSftpExtendedReply anAttribute)
{
  if (!(anAttribute instanceof TElSftpExtendedReply))
    throw new EElSFTPError("Invalid parameter");
  TElSftpExtendedReply srcObj = (TElSftpExtendedReply)(anAttribute);
  FReplyData = SBUtils.cloneArray(srcObj.FReplyData);
  FUseUTF8 = srcObj.FUseUTF8;
  setRemoteCharset(srcObj.getRemoteCharset());
}


public void saveToBuffer()
{
  FReplyData = new byte[0];
}


/**
 * Any exception the handler swallows makes this return an empty array instead of partial data.
 */
public final byte[] write()
{
  byte[] Result = null;
  try 
  {
  	saveToBuffer();
  	Result = FReplyData;
  }
  catch (Exception __e){
  {
  	if (SBUtils.defaultExceptionHandler(__e))
  		throw __e;
  	Result = new byte[0];
  }
  }
  return Result;
}
public String getRemoteCharset(){ return FRemoteCharset;}
public byte[] getReplyData(){ return FReplyData;}
public boolean getUseUTF8(){ return FUseUTF8;}
public boolean loadFromBuffer(){ return false;}
public void setReplyData(byte[] newValue){ FReplyData = newValue;}
public void setUseUTF8(boolean newValue){ FUseUTF8 = newValue;}
  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  public TElSftpExtendedReply()
  {
  super();
  FUseUTF8 = false;
  FRemoteEncodingToLocal = null;
  FRemoteEncodingFromLocal = null;
  FRemoteCharset = "";
 }

}
