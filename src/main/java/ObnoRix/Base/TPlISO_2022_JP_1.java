/*
 * Describes ISO-2022-JP-1 to the inherited ISO-2022 coding through lookups keyed by a charset
 * index 0..5. Each index gives a charset class from the static table, its own group (the index
 * itself), a shift value from a second static table, and an escape byte string from SBChSCJK. The
 * static initializer fills both tables when the class loads, before any instance can query them.
 * Charset and group counts are both 6, so the class table, the shift table and the escape table
 * all share one order. The create overloads build instances by reflection on a given class object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlISO_2022_JP_1 extends TPlCustomISO_2022Charset
{
 /**
  * Charset class per index; TPlJIS_0201 and TPlJIS_0208 each occupy two indexes, told apart by
  * their escapes and shifts.
  */
 static Class<? extends TPlCharset>[] __fpcinit_charsetClasses;
 /**
  * Shift value per charset index, parallel to __fpcinit_charsetClasses and filled from a packed
  * string in the static block.
  */
 static int[] __fpcinit_charsetShifts;

 protected Class getCharsetClass(int charsetIndex)
 {
  // Throws ArrayIndexOutOfBoundsException for an index outside 0..5.
  return __fpcinit_charsetClasses[charsetIndex];
 }

 protected int getCharsetGroup(int charsetIndex)
 {
  // Each charset is its own group, which is why getGroupsCount equals getCharsetsCount.
  return ((int)charsetIndex);
 }

 protected int getCharsetShift(int charsetIndex)
 {
  // Reads the shift table at the same index as the class table; the casts change nothing.
  return ((int)(int)__fpcinit_charsetShifts[charsetIndex]);
 }

 protected byte[] getGroupShiftString(int groupIndex)
 {
  // Indexed by group, which here equals the charset index, so the escape table follows the class
  // table's order.
  return TByteArrayConst.assign(SBChSCJK.ISO_2022_JP_1Escapes[groupIndex]);
 }

 public TPlISO_2022_JP_1()
 {
 }

 public TPlISO_2022_JP_1(int MaxCodeRep)
 {
  super(MaxCodeRep);
 }

 public TPlISO_2022_JP_1(boolean StrictConversion)
 {
  super(StrictConversion);
 }

 protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP_1> self)
 {
  return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(self);
 }

 protected static boolean allowSerializationData(Class<? extends TPlISO_2022_JP_1> self)
 {
  return TPlCustomISO_2022Charset.allowSerializationData(self);
 }

 // The create overloads dispatch by reflection to create__fpcvirtualclassmethod__ of the given class
 public static TPlISO_2022_JP_1 create(Class<? extends TPlISO_2022_JP_1> self)
 {
  CreateNoArgProc __varFunc;

  __varFunc = new CreateNoArgProc();
  // Binds the proc to self and the one-parameter factory, then copies it into __varFunc before
  // invoking.
  new CreateNoArgProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke();
 }

 public static TPlISO_2022_JP_1 create(Class<? extends TPlISO_2022_JP_1> self, int MaxCodeRep)
 {
  CreateIntProc __varFunc;

  __varFunc = new CreateIntProc();
  new CreateIntProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class, 
   int.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke(MaxCodeRep);
 }

 public static TPlISO_2022_JP_1 create(Class<? extends TPlISO_2022_JP_1> self, boolean StrictConversion)
 {
  CreateBoolProc __varFunc;

  __varFunc = new CreateBoolProc();
  new CreateBoolProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class, 
   boolean.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke(StrictConversion);
 }

 public static TPlISO_2022_JP_1 create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP_1> self)
 {
  // self is ignored; a direct call always yields this exact class.
  return new TPlISO_2022_JP_1();
 }

 public static TPlISO_2022_JP_1 create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP_1> self, int MaxCodeRep)
 {
  return new TPlISO_2022_JP_1(MaxCodeRep);
 }

 public static TPlISO_2022_JP_1 create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP_1> self, boolean StrictConversion)
 {
  return new TPlISO_2022_JP_1(StrictConversion);
 }

 public static void fpc_init_typed_consts_helper()
 {
 }

 static
 {
  Class<? extends TPlCharset>[] __varinit_charsetClasses;
  int[] __varinit_charsetShifts;

  // Position is the charset index: ASCII 0, TPlJIS_0201 1 and 2, TPlJIS_0208 3 and 4, TPlJIS_0212
  // 5.
  __varinit_charsetClasses = new Class[]{
   TPlASCII.class, 
   TPlJIS_0201.class, 
   TPlJIS_0201.class, 
   TPlJIS_0208.class, 
   TPlJIS_0208.class, 
   TPlJIS_0212.class
  };
  // Six slots, one per entry in the class table above.
  __varinit_charsetShifts = new int[6];
  // Fills the six shift slots from the given string, starting at element 0.
  system.fpc_tcon_longint_array_from_string("", __varinit_charsetShifts, 0, 6);
  // Both tables are published together after they are fully built.
  __fpcinit_charsetClasses = __varinit_charsetClasses;
  __fpcinit_charsetShifts = __varinit_charsetShifts;
  fpc_init_typed_consts_helper();
 }

 public String getAliases()
 {
  return "";
 }

 public String getCategory()
 {
  return "Japanese";
 }

 protected int getCharsetsCount()
 {
  // Must equal the length of both static tables; a larger value would let lookups run past their
  // ends.
  return 6;
 }

 public String getDescription()
 {
  return "Japanese (ISO-2022-JP-1)";
 }

 protected int getGroupsCount()
 {
  // Equals the charset count because getCharsetGroup maps each charset index to itself.
  return 6;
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

  public final TPlISO_2022_JP_1 invoke()
  {
   // Runs the bound factory with no extra arguments and casts the result to TPlISO_2022_JP_1.
   return (TPlISO_2022_JP_1)invokeObjectFunc(new Object[]{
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

  public final TPlISO_2022_JP_1 invoke(int MaxCodeRep)
  {
   // MaxCodeRep is boxed to an Integer inside the argument array passed to the bound factory.
   return (TPlISO_2022_JP_1)invokeObjectFunc(new Object[]{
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

  public final TPlISO_2022_JP_1 invoke(boolean StrictConversion)
  {
   // StrictConversion is boxed to a Boolean inside the argument array passed to the bound factory.
   return (TPlISO_2022_JP_1)invokeObjectFunc(new Object[]{
    StrictConversion
   });
  }
 }

}
