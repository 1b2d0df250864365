/*
 * Describes the Simplified Chinese GBK charset as a mixed charset built from three component
 * classes, ASCII, TPlGBKData and TPlGB_2312, each with a shift value. The class and shift tables
 * are static, shared by all instances, and filled once by the class initializer. The protected
 * accessors read the tables by index. The create methods look up the matching
 * create__fpcvirtualclassmethod__ on a given class by name and parameter types and run it through
 * a procedure-variable wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlGBK extends TPlMixedCharset
{
	/**
	 * Three component classes; the index of each one is also its index in charsetShifts.
	 */
	static Class<? extends TPlCharset>[] charsetClasses;
	static int[] charsetShifts;

	/**
	 * Reads the static table directly, so every instance sees the same classes; n must lie in 0 to
	 * 2.
	 */
	protected Class getCharsetClass( int n )
	{
		return charsetClasses[n];
	}

	protected int getCharsetShift( int n )
	{
		return charsetShifts[n];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getCategory()
	{
		return "Chinese";
	}

	public String getDescription()
	{
		return "Chinese Simplified (GBK/GB2312)";
	}

	public String getAliases()
	{
		// One comma-separated string with no spaces between names.
		return "gbk,gb2312,chinese,cn-gb,csgb2312,csgb231280,csiso58,gb231280,gb_2312-80,gb2312-80,iso-ir-58,csISO58GB231280,CP936,936,MS936,windows-936";
	}

	protected int getCharsetsCount()
	{
		// Fixed at three to match both tables; the accessors fail for any higher index.
		return 3;
	}

	public TPlGBK()
	{
		super();
	}

	/**
	 * Calls a bound static factory with an empty argument array and casts the object it returns to
	 * TPlGBK.
	 */
	private static final class CreateNoArgProc extends FpcBaseProcVarType
	{

		public CreateNoArgProc()
		{
			super();
		}

		public CreateNoArgProc (TMethod m)
		{
			super( m );
		}

		public CreateNoArgProc (Object aSelf, String aName, Class[] aTypes)
		{
			super( aSelf, aName, aTypes );
		}

		public final TPlGBK invoke()
		{
			return (TPlGBK)invokeObjectFunc(new Object[] {});
		}
	}

	private static final class CreateIntProc extends FpcBaseProcVarType
	{

		public CreateIntProc()
		{
			super();
		}

		public CreateIntProc (TMethod m)
		{
			super( m );
		}

		public CreateIntProc (Object aSelf, String aName, Class[] aTypes)
		{
			super( aSelf, aName, aTypes );
		}

		public final TPlGBK invoke( int aItem )
		{
			return (TPlGBK)invokeObjectFunc(new Object[] {aItem});
		}
	}

	private static final class CreateBooleanProc extends FpcBaseProcVarType
	{

		public CreateBooleanProc()
		{
			super();
		}

		public CreateBooleanProc (TMethod m)
		{
			super( m );
		}

		public CreateBooleanProc (Object aSelf, String aName, Class[] aTypes)
		{
			super( aSelf, aName, aTypes );
		}

		public final TPlGBK invoke( boolean aItem )
		{
			return (TPlGBK)invokeObjectFunc(new Object[] {aItem});
		}
	}

	/**
	 * Always constructs a TPlGBK and never uses aSelf.
	 */
	public static TPlGBK create__fpcvirtualclassmethod__( Class<? extends TPlGBK> aSelf )
	{
		return new TPlGBK();
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TPlGBK create( Class<? extends TPlGBK> aSelf )
	{
		CreateNoArgProc proc = new CreateNoArgProc();
		new CreateNoArgProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class} ).fpcDeepCopy( proc );
		return proc.invoke();
	}

	public TPlGBK( int fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlGBK create__fpcvirtualclassmethod__( Class<? extends TPlGBK> aSelf , int fakeDescendantParameter )
	{
		return new TPlGBK( fakeDescendantParameter );
	}

	public static TPlGBK create( Class<? extends TPlGBK> aSelf , int fakeDescendantParameter )
	{
		CreateIntProc proc = new CreateIntProc();
		// The Class and Integer.TYPE pair must match the int overload's parameters, or the name
		// lookup picks no method.
		new CreateIntProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Integer.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	public TPlGBK( boolean fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlGBK create__fpcvirtualclassmethod__( Class<? extends TPlGBK> aSelf , boolean fakeDescendantParameter )
	{
		return new TPlGBK( fakeDescendantParameter );
	}

	public static TPlGBK create( Class<? extends TPlGBK> aSelf , boolean fakeDescendantParameter )
	{
		CreateBooleanProc proc = new CreateBooleanProc();
		new CreateBooleanProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Boolean.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	/**
	 * Forwards to the TPlMixedCharset version with the same aSelf.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__( Class<? extends TPlGBK> aSelf )
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__( aSelf );
	}

	protected static boolean allowSerializationData( Class<? extends TPlGBK> aSelf )
	{
		return TPlMixedCharset.allowSerializationData( aSelf );
	}

	static
	{
		charsetClasses = new Class[3];
		charsetShifts = new int[3];
		charsetClasses[0] = TPlASCII.class;
		// TPlGBKData takes index 1, ahead of TPlGB_2312 at index 2.
		charsetClasses[1] = TPlGBKData.class;
		charsetClasses[2] = TPlGB_2312.class;
		// Fills the three shift entries from index 0 out of the packed string through the runtime
		// helper.
		system.fpc_tcon_longint_array_from_string( "\0\0\0\0\0\u0080" , charsetShifts , 0 , 3 );
		fpc_init_typed_consts_helper();
	}
}
