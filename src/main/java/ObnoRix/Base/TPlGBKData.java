/*
 * Serves as a component charset that TPlGBK lists at index 1 of its table. It adds no tables,
 * category or aliases, so all charset behaviour is whatever TPlTableCharset supplies. The file's
 * own code covers construction: three constructors and a matching create method for each. Each
 * create method binds create__fpcvirtualclassmethod__ on the given class by name and parameter
 * types and calls it through a small wrapper class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGBKData extends TPlTableCharset
{
	/**
	 * Empty; the static initializer calls it and nothing else.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	public TPlGBKData()
	{
		super();
	}

	/**
	 * Wrapper for a bound static factory that takes no extra arguments and whose result is cast to
	 * TPlGBKData.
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

		public final TPlGBKData invoke()
		{
			// A ClassCastException follows if the bound method returns anything other than a
			// TPlGBKData.
			return (TPlGBKData)invokeObjectFunc(new Object[] {});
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

		public final TPlGBKData invoke( int aItem )
		{
			return (TPlGBKData)invokeObjectFunc(new Object[] {aItem});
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

		public final TPlGBKData invoke( boolean aItem )
		{
			return (TPlGBKData)invokeObjectFunc(new Object[] {aItem});
		}
	}

	/**
	 * Builds a new TPlGBKData and does not read aSelf.
	 */
	public static TPlGBKData create__fpcvirtualclassmethod__( Class<? extends TPlGBKData> aSelf )
	{
		return new TPlGBKData();
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TPlGBKData create( Class<? extends TPlGBKData> aSelf )
	{
		CreateNoArgProc proc = new CreateNoArgProc();
		// The type list names only Class, so the name lookup matches the single-argument factory
		// above.
		new CreateNoArgProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class} ).fpcDeepCopy( proc );
		return proc.invoke();
	}

	public TPlGBKData( int fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlGBKData create__fpcvirtualclassmethod__( Class<? extends TPlGBKData> aSelf , int fakeDescendantParameter )
	{
		return new TPlGBKData( fakeDescendantParameter );
	}

	public static TPlGBKData create( Class<? extends TPlGBKData> aSelf , int fakeDescendantParameter )
	{
		CreateIntProc proc = new CreateIntProc();
		// Integer.TYPE, the primitive int, is what distinguishes this lookup from the boolean one.
		new CreateIntProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Integer.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	public TPlGBKData( boolean fakeDescendantParameter )
	{
		super(fakeDescendantParameter);
	}

	public static TPlGBKData create__fpcvirtualclassmethod__( Class<? extends TPlGBKData> aSelf , boolean fakeDescendantParameter )
	{
		return new TPlGBKData( fakeDescendantParameter );
	}

	public static TPlGBKData create( Class<? extends TPlGBKData> aSelf , boolean fakeDescendantParameter )
	{
		CreateBooleanProc proc = new CreateBooleanProc();
		// Boolean.TYPE selects the boolean factory; invoke boxes the flag into the argument array.
		new CreateBooleanProc( aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Boolean.TYPE} ).fpcDeepCopy( proc );
		return proc.invoke( fakeDescendantParameter );
	}

	/**
	 * Delegates unchanged to the TPlTableCharset version.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__( Class<? extends TPlGBKData> aSelf )
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__( aSelf );
	}

	protected static boolean allowSerializationData( Class<? extends TPlGBKData> aSelf )
	{
		return TPlTableCharset.allowSerializationData( aSelf );
	}

	/**
	 * Only calls the empty helper, as the class has no static tables to fill.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
