/*
 * Holds the fields of a copy-data extended request (a read handle, read offset, write handle,
 * write offset and data length) and converts them to and from the raw extension payload kept in
 * the inherited FExtType and FExtData. saveToBuffer sets the type and writes the fields in a fixed
 * order: length-prefixed string, 64-bit value, string, 64-bit value, 64-bit value. loadFromBuffer
 * reads them back in that same order, but only when the stored type matches, so the two methods
 * must change together.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHUtils;

public class TElSftpCopyDataExtension extends TSBSftpExtendedAttribute
{
  byte[] FReadHandle;
  long FReadOffset;
  byte[] FWriteHandle;
  long FWriteOffset;
  long FDataLength;
  /**
   * Runs the base assign first, then throws EElSFTPError for a null source or one of another
   * class; handles go through SBUtils.cloneArray while the numbers are copied directly.
   */
  public void assign(TSBSftpExtendedAttribute anAttribute)
{
  super.assign(anAttribute);
  if (!(anAttribute instanceof TElSftpCopyDataExtension))
    throw new EElSFTPError("Invalid parameter");
  TElSftpCopyDataExtension srcObj = (TElSftpCopyDataExtension)(anAttribute);
  FReadHandle = SBUtils.cloneArray(srcObj.FReadHandle);
  FReadOffset = srcObj.FReadOffset;
  FWriteHandle = SBUtils.cloneArray(srcObj.FWriteHandle);
  FWriteOffset = srcObj.FWriteOffset;
  FDataLength = srcObj.FDataLength;
}


/**
 * Returns false without touching any field when FExtType is not the copy-data type.
 */
public boolean loadFromBuffer()
{
  boolean Result;
  int pos = 0;
  int len = 0;
  Result = false;
  if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_COPY_DATA)))
  {
    // A null payload is treated as length 0, so every read below is bounded by len.
    if (FExtData != null)
      				len = FExtData.length;
    else
      				len = 0;
    try 
    {
    	FReadHandle = SBSSHUtils.readBuffer(FExtData, pos, len);
    	// Skips the 4-byte length prefix plus the handle bytes; for example, a 6-byte handle moves
    	// pos from 0 to 10, the offset is read at 10 and pos becomes 18.
    	pos += 4 + SBSSHUtils.readLength(FExtData, pos, len);
    	FReadOffset = SBSSHUtils.readUINT64(FExtData, pos, len);
    	pos += 8;
    	FWriteHandle = SBSSHUtils.readBuffer(FExtData, pos, len);
    	pos += 4 + SBSSHUtils.readLength(FExtData, pos, len);
    	FWriteOffset = SBSSHUtils.readUINT64(FExtData, pos, len);
    	pos += 8;
    	FDataLength = SBSSHUtils.readUINT64(FExtData, pos, len);
    	Result = true;
    }
    catch (Exception __e)
    {
    	// Exceptions the handler does not rethrow are swallowed, and Result stays false; fields
    	// read before the failure keep their new values.
    	if (SBUtils.defaultExceptionHandler(__e))
    		throw __e;
    }
    return Result;
  }
  return Result;
}


public void saveToBuffer()
{
  byte[] rBLength = null;
  byte[] rWLength = null;
  byte[] rRoff = null;
  byte[] rWoff = null;
  byte[] dataLength = null;
  FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_COPY_DATA);
  rBLength = SBSSHUtils.writeString(FReadHandle, false);
  rRoff = SBUtils.getBytes64(FReadOffset);
  rWLength = SBSSHUtils.writeString(FWriteHandle, false);
  rWoff = SBUtils.getBytes64(FWriteOffset);
  dataLength = SBUtils.getBytes64(FDataLength);
  FExtData = SBUtils.sbConcatMultipleArrays(new byte[][] {rBLength, rRoff, rWLength, rWoff, dataLength});
  // The temporaries are released only after the concatenation has used them.
  SBUtils.releaseArray(new byte[][] {rBLength});
  SBUtils.releaseArray(new byte[][] {rRoff});
  SBUtils.releaseArray(new byte[][] {rWLength});
  SBUtils.releaseArray(new byte[][] {rWoff});
  SBUtils.releaseArray(new byte[][] {dataLength});
}
public long getDataLength(){ return FDataLength;}
public byte[] getReadHandle(){ return FReadHandle;}
public long getReadOffset(){ return FReadOffset;}
public byte[] getWriteHandle(){ return FWriteHandle;}
public long getWriteOffset(){ return FWriteOffset;}
public void setDataLength(long newValue){ FDataLength = newValue;}
public void setReadHandle(byte[] newValue){ FReadHandle = newValue;}
public void setReadOffset(long newValue){ FReadOffset = newValue;}
public void setWriteHandle(byte[] newValue){ FWriteHandle = newValue;}
public void setWriteOffset(long newValue){ FWriteOffset = newValue;}
  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
