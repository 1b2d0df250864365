/*
 * Record holding one TElSftpClient reference in its public $self field.
 */
package ObnoRix.SFTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSftp$$_fpc_nestedvars$56 extends FpcBaseRecordType 
{
  public TElSftpClient $self;

  public $SBSftp$$_fpc_nestedvars$56()
  {
  }

}
