package ObnoRix.SFTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Plain record with one public TElSftpClient field and no behaviour.
 */
final class SBSftpNestedVars extends FpcBaseRecordType 
{
  public TElSftpClient self;

  public SBSftpNestedVars()
  {
  }

}
