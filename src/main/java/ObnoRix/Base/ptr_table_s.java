package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An entry of the compression unit's pointer table (SBZCommonUnit.table). Nothing reads or sets
 * its contents: empty record type with no fields to set.
 */
public final class ptr_table_s extends FpcBaseRecordType {
   public ptr_table_s() {
   }
}
