/*
 * Holds the source path, destination path and overwrite flag of a copy-file extension and converts
 * them to and from the inherited payload. saveToBuffer encodes each path with sshEncodeString,
 * using FUseUTF8 and FRemoteEncodingFromLocal, writes each one length-prefixed, and ends with the
 * boolean. loadFromBuffer reverses this with FRemoteEncodingToLocal. Those encoding settings are
 * inherited state, so they must be set before either call or the paths decode differently.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.SBSSHUtils;

public class TElSftpCopyFileExtension extends TSBSftpExtendedAttribute
{
  String FSource;
  String FDestination;
  boolean FOverwrite;
  public void assign(TSBSftpExtendedAttribute anAttribute)
{
  super.assign(anAttribute);
  if (!(anAttribute instanceof TElSftpCopyFileExtension))
    throw new EElSFTPError("Invalid parameter");
  TElSftpCopyFileExtension srcObj = (TElSftpCopyFileExtension)(anAttribute);
  FSource = srcObj.FSource;
  FDestination = srcObj.FDestination;
  FOverwrite = srcObj.FOverwrite;
}


/**
 * Releases both path strings through single-element holders, then calls the base Destroy last.
 */
public void Destroy()
{
  String[] sourceRef = new String[] {FSource};
  SBUtils.releaseString(sourceRef);
  FSource = sourceRef[0];
  String[] destinationRef = new String[] {FDestination};
  SBUtils.releaseString(destinationRef);
  FDestination = destinationRef[0];
  super.Destroy();
}


/**
 * Result starts true and becomes false only on a type mismatch or a swallowed exception.
 */
public boolean loadFromBuffer()
{
  boolean Result;
  byte[] tmp = null;
  int pos = 0;
  int len = 0;
  Result = true;
  if (SBUtils.compareContent(FExtType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_COPY_FILE)))
  {
    if (FExtData != null)
      				len = FExtData.length;
    else
      				len = 0;
    try 
    {
    	tmp = SBSSHUtils.readBuffer(FExtData, pos, len);
    	FSource = SBSSHCommon.sshDecodeString(tmp, FUseUTF8, FRemoteEncodingToLocal);
    	SBUtils.releaseArray(new byte[][] {tmp});
    	// The advance is measured from FExtData at pos, not from the decoded string, so multibyte
    	// encodings do not shift the position.
    	pos += 4 + SBSSHUtils.readLength(FExtData, pos, len);
    	tmp = SBSSHUtils.readBuffer(FExtData, pos, len);
    	FDestination = SBSSHCommon.sshDecodeString(tmp, FUseUTF8, FRemoteEncodingToLocal);
    	SBUtils.releaseArray(new byte[][] {tmp});
    	pos += 4 + SBSSHUtils.readLength(FExtData, pos, len);
    	// The overwrite flag directly follows the second string; a truncated payload makes
    	// readBoolean fail into the catch below.
    	FOverwrite = SBSSHUtils.readBoolean(FExtData, pos, len);
    }
    catch (Exception __e)
    {
    	// If the handler does not rethrow, the method returns false, but FSource or FDestination
    	// may already hold new values.
    	if (SBUtils.defaultExceptionHandler(__e))
    		throw __e;
    	Result = false;
    }
    return Result;
  }
  Result = false;
  return Result;
}


public void saveToBuffer()
{
  byte[] str1 = null;
  byte[] str2 = null;
  byte[] str1Length = null;
  byte[] str2Length = null;
  byte[] boolValue = null;
  FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_COPY_FILE);
  // Paths are encoded before length-prefixing, so the prefix counts encoded bytes rather than
  // characters.
  str1 = SBSSHCommon.sshEncodeString(FSource, FUseUTF8, FRemoteEncodingFromLocal);
  str1Length = SBSSHUtils.writeString(str1, false);
  str2 = SBSSHCommon.sshEncodeString(FDestination, FUseUTF8, FRemoteEncodingFromLocal);
  str2Length = SBSSHUtils.writeString(str2, false);
  boolValue = SBSSHUtils.writeBoolean(FOverwrite);
  FExtData = SBUtils.sbConcatMultipleArrays(new byte[][] {str1Length, str2Length, boolValue});
  SBUtils.releaseArray(new byte[][] {str1});
  SBUtils.releaseArray(new byte[][] {str1Length});
  SBUtils.releaseArray(new byte[][] {str2});
  SBUtils.releaseArray(new byte[][] {str2Length});
  SBUtils.releaseArray(new byte[][] {boolValue});
}
public String getDestination(){ return FDestination;}
public boolean getOverwrite(){ return FOverwrite;}
public String getSource(){ return FSource;}
public void setDestination(String newValue){ FDestination = newValue;}
public void setOverwrite(boolean newValue){ FOverwrite = newValue;}
public void setSource(String newValue){ FSource = newValue;}
  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
