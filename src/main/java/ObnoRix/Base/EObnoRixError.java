package ObnoRix.Base;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The base of ObnoRix's exceptions. An error carries a code and, where given, a supplementary
 * code (the forms with two leading ints: code, supplementary code, message). The message is a
 * format string; the values after it fill its %d/%s/%x placeholders (values without a
 * placeholder are left out, and a message that does not fit its values is kept as it is).
 */
public class EObnoRixError extends RuntimeException
{
	static {fpc_init_typed_consts_helper();};
	protected int FErrorCode;
	protected int FSupplErrorCode;

	public EObnoRixError()
	{
		super();
	}

	public EObnoRixError(String message)
	{
		super(message);
	}

	public EObnoRixError(Throwable cause)
	{
		super(cause);
	}

	public EObnoRixError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EObnoRixError(String message, Object[] args)
	{
		super(format(message, args));
	}

	public EObnoRixError(int code, String message)
	{
		super(message);
		FErrorCode = code;
	}

	public EObnoRixError(int code, String message, Exception cause)
	{
		super(message, cause);
		FErrorCode = code;
	}

	// The message is taken as it is (it is never translated).
	public EObnoRixError(int code, String message, boolean disableMessageTranslation)
	{
		super(message);
		FErrorCode = code;
	}

	public EObnoRixError(int code, String message, int arg)
	{
		this(code, 0, message, new Object[]{arg});
	}

	public EObnoRixError(int code, String message, String arg)
	{
		this(code, 0, message, new Object[]{arg});
	}

	public EObnoRixError(int code, String message, int arg1, int arg2)
	{
		this(code, 0, message, new Object[]{arg1, arg2});
	}

	public EObnoRixError(int code, String message, int arg1, String arg2)
	{
		this(code, 0, message, new Object[]{arg1, arg2});
	}

	public EObnoRixError(int code, String message, String arg1, int arg2)
	{
		this(code, 0, message, new Object[]{arg1, arg2});
	}

	public EObnoRixError(int code, String message, String arg1, String arg2)
	{
		this(code, 0, message, new Object[]{arg1, arg2});
	}

	public EObnoRixError(int code, String message, int arg1, int arg2, int arg3)
	{
		this(code, 0, message, new Object[]{arg1, arg2, arg3});
	}

	public EObnoRixError(int code, String message, String arg1, int arg2, int arg3)
	{
		this(code, 0, message, new Object[]{arg1, arg2, arg3});
	}

	public EObnoRixError(int code, String message, int arg1, int arg2, int arg3, int arg4)
	{
		this(code, 0, message, new Object[]{arg1, arg2, arg3, arg4});
	}

	public EObnoRixError(int code, int supplCode, String message)
	{
		this(code, supplCode, message, new Object[0]);
	}

	public EObnoRixError(int code, int supplCode, String message, int arg)
	{
		this(code, supplCode, message, new Object[]{arg});
	}

	public EObnoRixError(int code, int supplCode, String message, String arg)
	{
		this(code, supplCode, message, new Object[]{arg});
	}

	public EObnoRixError(int code, int supplCode, String message, int arg1, int arg2)
	{
		this(code, supplCode, message, new Object[]{arg1, arg2});
	}

	public EObnoRixError(int code, int supplCode, String message, int arg1, String arg2)
	{
		this(code, supplCode, message, new Object[]{arg1, arg2});
	}

	public EObnoRixError(int code, int supplCode, String message, String arg1, String arg2)
	{
		this(code, supplCode, message, new Object[]{arg1, arg2});
	}

	private EObnoRixError(int code, int supplCode, String message, Object[] args)
	{
		super(format(message, args));
		FErrorCode = code;
		FSupplErrorCode = supplCode;
	}

	// Fills the placeholders of a Pascal-style format string.
	static String format(String message, Object[] args)
	{
		if (message == null || args == null || args.length == 0)
			return message;
		try
		{
			return String.format(Locale.ROOT, message, args);
		}
		catch (IllegalFormatException e)
		{
			return message;
		}
	}

	public int getErrorCode()
	{
		return FErrorCode;
	}

	public int getSupplErrorCode()
	{
		return FSupplErrorCode;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
