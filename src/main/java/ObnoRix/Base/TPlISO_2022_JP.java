/*
 * Describes ISO-2022-JP to the inherited ISO-2022 coding through small lookups: each of four
 * charset indexes names a charset class and forms its own group, and each group's escape bytes
 * come from the SBChSCJK table. The static initializer fills the class table when the class loads.
 * Because group equals charset index, getGroupsCount and getCharsetsCount both return 4, and the
 * class table and the escape table must stay in the same order. The create overloads build
 * instances by reflection on a given class object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_2022_JP extends TPlCustomISO_2022Charset
{
 /**
  * Charset class for each charset index 0..3; TPlJIS_0208 appears twice, under two indexes with
  * different escapes.
  */
 static Class<? extends TPlCharset>[] __fpcinit_charsetClasses;

 protected Class getCharsetClass(int charsetIndex)
 {
  // An index outside 0..3 throws ArrayIndexOutOfBoundsException; there is no range check.
  return __fpcinit_charsetClasses[charsetIndex];
 }

 protected int getCharsetGroup(int charsetIndex)
 {
  // Identity mapping: charset 2 is group 2, so every charset is reached through its own escape
  // sequence.
  return ((int)charsetIndex);
 }

 protected byte[] getGroupShiftString(int groupIndex)
 {
  // Because groups equal charsets, this escape table is effectively indexed by charset, in the
  // same order as the class table.
  return TByteArrayConst.assign(SBChSCJK.ISO_2022_JPEscapes[groupIndex]);
 }

 public TPlISO_2022_JP()
 {
 }

 public TPlISO_2022_JP(int MaxCodeRep)
 {
  super(MaxCodeRep);
 }

 public TPlISO_2022_JP(boolean StrictConversion)
 {
  super(StrictConversion);
 }

 protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP> self)
 {
  return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(self);
 }

 protected static boolean allowSerializationData(Class<? extends TPlISO_2022_JP> self)
 {
  return TPlCustomISO_2022Charset.allowSerializationData(self);
 }

 // The create overloads dispatch by reflection to create__fpcvirtualclassmethod__ of the given class
 public static TPlISO_2022_JP create(Class<? extends TPlISO_2022_JP> self)
 {
  CreateNoArgProc __varFunc;

  __varFunc = new CreateNoArgProc();
  // The proc is bound to self, the factory name and a lone Class parameter, then copied into
  // __varFunc before it is invoked.
  new CreateNoArgProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke();
 }

 public static TPlISO_2022_JP create(Class<? extends TPlISO_2022_JP> self, int MaxCodeRep)
 {
  CreateIntProc __varFunc;

  __varFunc = new CreateIntProc();
  new CreateIntProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class, 
   int.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke(MaxCodeRep);
 }

 public static TPlISO_2022_JP create(Class<? extends TPlISO_2022_JP> self, boolean StrictConversion)
 {
  CreateBoolProc __varFunc;

  __varFunc = new CreateBoolProc();
  new CreateBoolProc(self, "create__fpcvirtualclassmethod__", new Class[]{
   Class.class, 
   boolean.class
  }).fpcDeepCopy(__varFunc);
  return __varFunc.invoke(StrictConversion);
 }

 public static TPlISO_2022_JP create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP> self)
 {
  // self is ignored; a direct call always returns a plain TPlISO_2022_JP.
  return new TPlISO_2022_JP();
 }

 public static TPlISO_2022_JP create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP> self, int MaxCodeRep)
 {
  return new TPlISO_2022_JP(MaxCodeRep);
 }

 public static TPlISO_2022_JP create__fpcvirtualclassmethod__(Class<? extends TPlISO_2022_JP> self, boolean StrictConversion)
 {
  return new TPlISO_2022_JP(StrictConversion);
 }

 public static void fpc_init_typed_consts_helper()
 {
 }

 static
 {
  Class<? extends TPlCharset>[] __varinit_charsetClasses;

  // Position is the charset index: ASCII 0, TPlJIS_0201 1, and TPlJIS_0208 at both 2 and 3.
  __varinit_charsetClasses = new Class[]{
   TPlASCII.class, 
   TPlJIS_0201.class, 
   TPlJIS_0208.class, 
   TPlJIS_0208.class
  };
  // Publishes the array only once it is fully built.
  __fpcinit_charsetClasses = __varinit_charsetClasses;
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
  // Must equal the length of __fpcinit_charsetClasses; a larger value would let lookups run past
  // its end.
  return 4;
 }

 public String getDescription()
 {
  return "Japanese (ISO-2022-JP)";
 }

 protected int getGroupsCount()
 {
  // Equals the charset count, since getCharsetGroup maps each charset to itself.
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

  public final TPlISO_2022_JP invoke()
  {
   // Runs the bound factory and casts the result; a factory returning another type would fail the
   // cast.
   return (TPlISO_2022_JP)invokeObjectFunc(new Object[]{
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

  public final TPlISO_2022_JP invoke(int MaxCodeRep)
  {
   return (TPlISO_2022_JP)invokeObjectFunc(new Object[]{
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

  public final TPlISO_2022_JP invoke(boolean StrictConversion)
  {
   return (TPlISO_2022_JP)invokeObjectFunc(new Object[]{
    StrictConversion
   });
  }
 }

}
