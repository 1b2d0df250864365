package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record whose only field is the owning TElSSHClass.
 */
final class SBSSHCommonScope extends FpcBaseRecordType {
   public TElSSHClass owner;

   public SBSSHCommonScope() {
   }
}
