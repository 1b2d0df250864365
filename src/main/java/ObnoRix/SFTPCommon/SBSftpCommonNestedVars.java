/*
 * Declares an empty, package-private record type with no fields.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBSftpCommonNestedVars extends FpcBaseRecordType
{
  public SBSftpCommonNestedVars()
  {
  }
}
