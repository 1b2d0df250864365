/*
 * Describes the Korean EUC charset as two component charsets, ASCII and KS_X_1001, each paired
 * with a shift value. Both are held in static tables that are filled once when the class loads.
 * The protected accessors return table entries by index, and getCharsetsCount says how many
 * indices are valid. Instances come from the constructors or from the create family, which finds
 * create__fpcvirtualclassmethod__ by name on the class passed in and calls it through a
 * procedure-variable wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlEUC_KR extends TPlCustomEUCCharset
{
	/**
	 * Component charset classes in a fixed order; entry n pairs with entry n of charsetShifts.
	 */
	static Class<? extends TPlCharset>[] charsetClasses;
	static int[] charsetShifts;

	/**
	 * No range check: any n outside 0 to 1 throws ArrayIndexOutOfBoundsException.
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
		return "Korean";
	}

	public String getDescription()
	{
		return "Korean (EUC)";
	}

	public String getAliases()
	{
		return "euc-kr,euc_kr,euckr,csEUCKR,51949";
	}

	protected int getCharsetsCount()
	{
		// Must equal the length of both static tables; a larger value would make the accessors
		// throw.
		return 2;
	}

	public TPlEUC_KR()
	{
		super();
	}

	/**
	 * Holds a static method bound by name and calls it with an empty argument array, casting the
	 * result to TPlEUC_KR.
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

		public final TPlEUC_KR invoke()
		{
			return (TPlEUC_KR)invokeObjectFunc(new Object[] {});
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

		public final TPlEUC_KR invoke( int aItem )
		{
			return (TPlEUC_KR)invokeObjectFunc(new Object[] {aItem});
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

		public final TPlEUC_KR invoke( boolean aItem )
		{
			return (TPlEUC_KR)invokeObjectFunc(new Object[] {aItem});
		}
	}

	/**
	 * Ignores aSelf and always builds a plain TPlEUC_KR, so create returns exactly this type
	 * whenever dispatch lands here.
	 */
	public static TPlEUC_KR create__fpcvirtualclassmethod__( Class<? extends TPlEUC_KR> aSelf )
	{
		return new TPlEUC_KR();
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TPlEUC_KR create( Class<? extends TPlEUC_KR> aSelf )
	{
		CreateNoArgProc proc = new CreateNoArgProc();
		// The type list {Class} has to match the target's parameters exactly for the lookup to
		// pick this overload; the bound method is then deep-copied into proc.
		new CreateNoArgProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class} ).fpcDeepCopy( proc );
		return proc.invoke();
	}

	public TPlEUC_KR( int fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlEUC_KR create__fpcvirtualclassmethod__( Class<? extends TPlEUC_KR> aSelf , int fakeDescendantParameter )
	{
		return new TPlEUC_KR( fakeDescendantParameter );
	}

	public static TPlEUC_KR create( Class<? extends TPlEUC_KR> aSelf , int fakeDescendantParameter )
	{
		CreateIntProc proc = new CreateIntProc();
		// Integer.TYPE names primitive int, which selects the int overload; invoke boxes the
		// argument as an Integer.
		new CreateIntProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Integer.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	public TPlEUC_KR( boolean fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlEUC_KR create__fpcvirtualclassmethod__( Class<? extends TPlEUC_KR> aSelf , boolean fakeDescendantParameter )
	{
		return new TPlEUC_KR( fakeDescendantParameter );
	}

	public static TPlEUC_KR create( Class<? extends TPlEUC_KR> aSelf , boolean fakeDescendantParameter )
	{
		CreateBooleanProc proc = new CreateBooleanProc();
		new CreateBooleanProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Boolean.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__( Class<? extends TPlEUC_KR> aSelf )
	{
		return TPlCustomEUCCharset.allowSerializationData__fpcvirtualclassmethod__( aSelf );
	}

	protected static boolean allowSerializationData( Class<? extends TPlEUC_KR> aSelf )
	{
		return TPlCustomEUCCharset.allowSerializationData( aSelf );
	}

	static
	{
		charsetClasses = new Class[2];
		charsetShifts = new int[2];
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlKS_X_1001.class;
		// Fills both shift entries, from index 0, out of the packed string through the runtime
		// helper, after the class table is set.
		system.fpc_tcon_longint_array_from_string( "\0\0\0\u0080" , charsetShifts , 0 , 2 );
		fpc_init_typed_consts_helper();
	}
}
