/*
 * Describes the Traditional Chinese EUC charset as three component charsets, ASCII, TPlCNS_11643_1
 * and TPlCNS_11643, each with a shift value. The values sit in two parallel static tables built in
 * the class initializer and read by index through the protected accessors. getCharsetsCount gives
 * how many indices are valid. Creation works as in the other charset classes: create binds
 * create__fpcvirtualclassmethod__ on the given class by name and parameter types, then invokes it
 * through a typed wrapper that casts the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlEUC_TW extends TPlCustomEUCCharset
{
	/**
	 * Order matters: the position of a class here is the index used for its shift in
	 * charsetShifts.
	 */
	static Class<? extends TPlCharset>[] charsetClasses;
	static int[] charsetShifts;

	protected Class getCharsetClass( int n )
	{
		return charsetClasses[n];
	}

	/**
	 * Returns the shift stored for component n; valid n runs from 0 to 2.
	 */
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
		return "Chinese Traditional (EUC-TW)";
	}

	public String getAliases()
	{
		return "euc-tw,euc_tw,euctw,csEUCTW";
	}

	protected int getCharsetsCount()
	{
		// Kept equal to the three entries written in the static block; changing one without the
		// other breaks the index range.
		return 3;
	}

	public TPlEUC_TW()
	{
		super();
	}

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

		public final TPlEUC_TW invoke()
		{
			return (TPlEUC_TW)invokeObjectFunc(new Object[] {});
		}
	}

	/**
	 * Wrapper whose invoke takes one int, boxes it into the argument array and casts the reply to
	 * TPlEUC_TW.
	 */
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

		public final TPlEUC_TW invoke( int aItem )
		{
			return (TPlEUC_TW)invokeObjectFunc(new Object[] {aItem});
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

		public final TPlEUC_TW invoke( boolean aItem )
		{
			return (TPlEUC_TW)invokeObjectFunc(new Object[] {aItem});
		}
	}

	/**
	 * Returns a new plain TPlEUC_TW whatever class aSelf names.
	 */
	public static TPlEUC_TW create__fpcvirtualclassmethod__( Class<? extends TPlEUC_TW> aSelf )
	{
		return new TPlEUC_TW();
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TPlEUC_TW create( Class<? extends TPlEUC_TW> aSelf )
	{
		CreateNoArgProc proc = new CreateNoArgProc();
		new CreateNoArgProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class} ).fpcDeepCopy( proc );
		return proc.invoke();
	}

	public TPlEUC_TW( int fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlEUC_TW create__fpcvirtualclassmethod__( Class<? extends TPlEUC_TW> aSelf , int fakeDescendantParameter )
	{
		return new TPlEUC_TW( fakeDescendantParameter );
	}

	public static TPlEUC_TW create( Class<? extends TPlEUC_TW> aSelf , int fakeDescendantParameter )
	{
		CreateIntProc proc = new CreateIntProc();
		// Declares Class plus primitive int, so the lookup finds the int overload rather than the
		// boolean or no-argument one.
		new CreateIntProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Integer.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	public TPlEUC_TW( boolean fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlEUC_TW create__fpcvirtualclassmethod__( Class<? extends TPlEUC_TW> aSelf , boolean fakeDescendantParameter )
	{
		return new TPlEUC_TW( fakeDescendantParameter );
	}

	public static TPlEUC_TW create( Class<? extends TPlEUC_TW> aSelf , boolean fakeDescendantParameter )
	{
		CreateBooleanProc proc = new CreateBooleanProc();
		// Boolean.TYPE selects the boolean overload; the value passed to invoke is boxed as a
		// Boolean.
		new CreateBooleanProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Boolean.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	/**
	 * Adds nothing: forwards aSelf to the superclass's static method and returns its answer.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__( Class<? extends TPlEUC_TW> aSelf )
	{
		return TPlCustomEUCCharset.allowSerializationData__fpcvirtualclassmethod__( aSelf );
	}

	protected static boolean allowSerializationData( Class<? extends TPlEUC_TW> aSelf )
	{
		return TPlCustomEUCCharset.allowSerializationData( aSelf );
	}

	static
	{
		charsetClasses = new Class[3];
		charsetShifts = new int[3];
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlCNS_11643_1.class;
		charsetClasses[2] = TPlCNS_11643.class;
		// Writes three shift entries from index 0 out of the packed string via the runtime helper,
		// so the count argument must track the table length.
		system.fpc_tcon_longint_array_from_string( "\0\0\0\u0080\0\0" , charsetShifts , 0 , 3 );
		fpc_init_typed_consts_helper();
	}
}
