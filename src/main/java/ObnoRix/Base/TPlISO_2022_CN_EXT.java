/*
 * Describes the ISO-2022-CN-EXT charset to the inherited ISO-2022 coding through lookup methods
 * indexed by charset index (0..8) or group index (0..3). Each charset index maps to a charset
 * class, a group number and a designation byte string, and each group maps to a shift and a
 * single-shift byte string held in SBChSCJK. The static initializer fills the class and group
 * tables when the class loads, so they are ready before any instance exists. The create overloads
 * build instances by reflection on a class object, and the remaining getters give fixed names and
 * the table sizes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlISO_2022_CN_EXT extends TPlCustomISO_2022Charset
{
 /**
  * Charset class for each charset index; the position in this array is the index every other
  * lookup method uses.
  */
 static Class<? extends TPlCharset>[] __fpcinit_charsetClasses;
 /**
  * Group number for each charset, at the same index as __fpcinit_charsetClasses; filled from a
  * packed string in the static block.
  */
 static int[] __fpcinit_charsetGroups;

 protected Class getCharsetClass(int charsetIndex)
 {
  // No range check here: an index outside 0..8 throws ArrayIndexOutOfBoundsException.
  return __fpcinit_charsetClasses[charsetIndex];
 }

 protected byte[] getCharsetDesignationString(int charsetIndex)
 {
  // Indexes the SBChSCJK designation table with the same charset index as the class table, so the
  // two must stay in the same order.
  return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTDesignations[charsetIndex]);
 }

 protected int getCharsetGroup(int charsetIndex)
 {
  // The casts change nothing; the result is the stored group number for this charset.
  return ((int)(int)__fpcinit_charsetGroups[charsetIndex]);
 }

 protected byte[] getGroupShiftString(int groupIndex)
 {
  // Group indexes run 0..3, matching getGroupsCount.
  return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTShifts[groupIndex]);
 }

 protected byte[] getGroupSingleShiftString(int groupIndex)
 {
  // Uses the same group index as getGroupShiftString, but reads the single-shift table instead.
  return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTSingleShifts[groupIndex]);
 }

 public TPlISO_2022_CN_EXT()
 {
 }

 public TPlISO_2022_CN_EXT(int MaxCodeRep)
 {
  super(MaxCodeRep);
 }

 public TPlISO_2022_CN_EXT(boolean StrictConversion)
 {
  super(StrictConversion);
 }

 protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_CN_EXT> self)
 {
  return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(self);
 }

 protected static boolean allowSerializationData(Class<? extends TPlISO_2022_CN_EXT> self)
 {
  return TPlCustomISO_2022Charset.allowSerializationData(self);
 }

 // The create overloads dispatch by reflection to create__fpcvirtualclassmethod__ of the given class
 public static TPlISO_2022_CN_EXT create(Class<? extends TPlISO_2022_CN_EXT> self)
 {
  CreateNoArgProc __varFunc;

  __varFunc = new CreateNoArgProc();
  // Binds the proc to self, the factory name and its parameter types with the Class parameter
  // first, then copies it into __varFunc, whose invoke supplies the remaining arguments.
  new CreateNoArgProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke();
 }

 public static TPlISO_2022_CN_EXT create(Class<? extends TPlISO_2022_CN_EXT> self, int MaxCodeRep)
 {
  CreateIntProc __varFunc;

  __varFunc = new CreateIntProc();
  new CreateIntProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class, 
   int.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke(MaxCodeRep);
 }

 public static TPlISO_2022_CN_EXT create(Class<? extends TPlISO_2022_CN_EXT> self, boolean StrictConversion)
 {
  CreateBoolProc __varFunc;

  __varFunc = new CreateBoolProc();
  new CreateBoolProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class, 
   boolean.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke(StrictConversion);
 }

 public static TPlISO_2022_CN_EXT create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_CN_EXT> self)
 {
  // self is ignored, so a direct call always builds this exact class, whatever class object is
  // passed.
  return new TPlISO_2022_CN_EXT();
 }

 public static TPlISO_2022_CN_EXT create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_CN_EXT> self, int MaxCodeRep)
 {
  return new TPlISO_2022_CN_EXT(MaxCodeRep);
 }

 public static TPlISO_2022_CN_EXT create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_CN_EXT> self, boolean StrictConversion)
 {
  return new TPlISO_2022_CN_EXT(StrictConversion);
 }

 public static void fpc_init_typed_consts_helper()
 {
 }

 static
 {
  Class<? extends TPlCharset>[] __varinit_charsetClasses;
  int[] __varinit_charsetGroups;

  // Order sets the charset indexes: ASCII is 0, TPlGB_2312 is 1, and the seven TPlCNS_11643
  // classes fill 2..8.
  __varinit_charsetClasses = new Class[]{
   TPlASCII.class, 
   TPlGB_2312.class, 
   TPlCNS_11643_1.class, 
   TPlCNS_11643_2.class, 
   TPlCNS_11643_3.class, 
   TPlCNS_11643_4.class, 
   TPlCNS_11643_5.class, 
   TPlCNS_11643_6.class, 
   TPlCNS_11643_7.class
  };
  __varinit_charsetGroups = new int[9];
  // Unpacks nine integers from the string into the group array, starting at element 0, one per
  // charset class above.
  system.fpc_tcon_longint_array_from_string("\0\0\0\1\0\1\0\2\0\3\0\3\0\3\0\3\0\3", __varinit_charsetGroups, 0, 9);
  // Publishes the filled locals to the static fields only after both tables are complete.
  __fpcinit_charsetClasses = __varinit_charsetClasses;
  __fpcinit_charsetGroups = __varinit_charsetGroups;
  fpc_init_typed_consts_helper();
 }

 public String getAliases()
 {
  return "";
 }

 public String getCategory()
 {
  return "Chinese";
 }

 protected int getCharsetsCount()
 {
  // Must equal the length of both static tables; a larger value would let lookups run past their
  // ends.
  return 9;
 }

 public String getDescription()
 {
  return "Chinese Simplified (ISO-2022-CN-EXT)";
 }

 protected int getGroupsCount()
 {
  // Number of distinct groups that getCharsetGroup can return, and the valid range of groupIndex.
  return 4;
 }


 private static final class CreateNoArgProc extends FpcBaseProcVarType
 {
  public CreateNoArgProc()
  {}

  public CreateNoArgProc(TMethod m)
  {
   super(m);
  }

  public CreateNoArgProc(Object target, String methodName, Class[] argTypes)
  {
   super(target, methodName, argTypes);
  }

  public final TPlISO_2022_CN_EXT invoke()
  {
   // Runs the bound factory with an empty argument list and casts its result to this class.
   return (TPlISO_2022_CN_EXT)invokeObjectFunc(new Object[]{
   });
  }
 }

 private static final class CreateIntProc extends FpcBaseProcVarType
 {
  public CreateIntProc()
  {}

  public CreateIntProc(TMethod m)
  {
   super(m);
  }

  public CreateIntProc(Object target, String methodName, Class[] argTypes)
  {
   super(target, methodName, argTypes);
  }

  public final TPlISO_2022_CN_EXT invoke(int MaxCodeRep)
  {
   // MaxCodeRep is boxed into the argument array and passed on to the bound factory.
   return (TPlISO_2022_CN_EXT)invokeObjectFunc(new Object[]{
    MaxCodeRep
   });
  }
 }

 private static final class CreateBoolProc extends FpcBaseProcVarType
 {
  public CreateBoolProc()
  {}

  public CreateBoolProc(TMethod m)
  {
   super(m);
  }

  public CreateBoolProc(Object target, String methodName, Class[] argTypes)
  {
   super(target, methodName, argTypes);
  }

  public final TPlISO_2022_CN_EXT invoke(boolean StrictConversion)
  {
   // StrictConversion is boxed into the argument array and passed on to the bound factory.
   return (TPlISO_2022_CN_EXT)invokeObjectFunc(new Object[]{
    StrictConversion
   });
  }
 }

}
