/*
 * Exception type for simple client errors that adds nothing of its own to EObnoRixError. Each
 * constructor hands its arguments, in the same order and types, to the matching superclass
 * constructor, so the code, sub-code, message, format arguments, sensitivity flag and cause are
 * all kept by the superclass. A static block calls a helper whose body is a bare return.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.EObnoRixError;

public class EElSimpleSSHClientError extends EObnoRixError
{
	/**
	 * Executes once at class load; because the helper does nothing, loading has no side effect.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElSimpleSSHClientError()
	{
		super();
	}

	/**
	 * From here on, each overload takes an int code and a message, optionally a sub-code in front
	 * and up to four int or String arguments after, and its order must match a superclass overload
	 * exactly.
	 */
	public EElSimpleSSHClientError(int code, String message)
	{
		super(code, message);
	}

	public EElSimpleSSHClientError(int code, int subCode, String message)
	{
		super(code, subCode, message);
	}

	public EElSimpleSSHClientError(int code, String message, boolean isSensitive)
	{
		super(code, message, isSensitive);
	}

	public EElSimpleSSHClientError(int code, String message, int arg1)
	{
		super(code, message, arg1);
	}

	public EElSimpleSSHClientError(int code, String message, String arg1)
	{
		super(code, message, arg1);
	}

	public EElSimpleSSHClientError(int code, String message, int arg1, int arg2)
	{
		super(code, message, arg1, arg2);
	}

	public EElSimpleSSHClientError(int code, String message, int arg1, String arg2)
	{
		super(code, message, arg1, arg2);
	}

	public EElSimpleSSHClientError(int code, String message, String arg1, int arg2)
	{
		super(code, message, arg1, arg2);
	}

	public EElSimpleSSHClientError(int code, String message, String arg1, String arg2)
	{
		super(code, message, arg1, arg2);
	}

	public EElSimpleSSHClientError(int code, int subCode, String message, String arg1)
	{
		super(code, subCode, message, arg1);
	}

	public EElSimpleSSHClientError(int code, int subCode, String message, int arg1)
	{
		super(code, subCode, message, arg1);
	}

	public EElSimpleSSHClientError(int code, String message, int arg1, int arg2, int arg3)
	{
		super(code, message, arg1, arg2, arg3);
	}

	public EElSimpleSSHClientError(int code, String message, int arg1, int arg2, int arg3, int arg4)
	{
		super(code, message, arg1, arg2, arg3, arg4);
	}

	public EElSimpleSSHClientError(int code, int subCode, String message, String arg1, String arg2)
	{
		super(code, subCode, message, arg1, arg2);
	}

	public EElSimpleSSHClientError(int code, String message, String arg1, int arg2, int arg3)
	{
		super(code, message, arg1, arg2, arg3);
	}

	public EElSimpleSSHClientError(int code, int subCode, String message, int arg1, String arg2)
	{
		super(code, subCode, message, arg1, arg2);
	}

	public EElSimpleSSHClientError(int code, int subCode, String message, int arg1, int arg2)
	{
		super(code, subCode, message, arg1, arg2);
	}

	/**
	 * This is the only overload that takes a code and a message along with a cause; the later ones
	 * accept any Throwable but no code.
	 */
	public EElSimpleSSHClientError(int code, String message, Exception innerException)
	{
		super(code, message, innerException);
	}

	public EElSimpleSSHClientError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElSimpleSSHClientError(Throwable cause)
	{
		super(cause);
	}

	public EElSimpleSSHClientError(String message)
	{
		super(message);
	}

	public EElSimpleSSHClientError(String message, Throwable cause)
	{
		super(message, cause);
	}

	static public void fpc_init_typed_consts_helper()
	{
		return;
	}

}
