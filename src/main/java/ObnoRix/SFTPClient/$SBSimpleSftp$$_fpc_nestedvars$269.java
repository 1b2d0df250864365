/*
 * Record with two public TElCustomFileSystemAdapter fields, $hiddenFSAdapter and FSAdapter, both
 * null until assigned.
 */
package ObnoRix.SFTPClient;

import ObnoRix.Base.TElCustomFileSystemAdapter;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSimpleSftp$$_fpc_nestedvars$269 extends FpcBaseRecordType 
{
  public TElCustomFileSystemAdapter $hiddenFSAdapter;
  public TElCustomFileSystemAdapter FSAdapter;

  public $SBSimpleSftp$$_fpc_nestedvars$269()
  {
  }

}
