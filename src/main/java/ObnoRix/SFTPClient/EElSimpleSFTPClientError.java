/*
 * Exception type that can be raised with any of the EObnoRixError argument shapes. Each
 * constructor hands its parameters to super and keeps nothing of its own, and a class-load step
 * runs an empty helper first.
 */
package ObnoRix.SFTPClient;

import ObnoRix.Base.EObnoRixError;

/**
 * Adds no fields or logic; every constructor forwards its arguments to EObnoRixError in the
 * order received. The distinct type lets callers single out these errors.
 */
public class EElSimpleSFTPClientError extends EObnoRixError 
{
  /**
   * Invoked once per class load; the helper body is empty.
   */
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public EElSimpleSFTPClientError(int nativeError, int componentCode, String componentName)
  {
    super(nativeError, componentCode, componentName);
  }

  /**
   * Takes a code, a component, a message and one integer. Here component is an int, unlike the
   * three-argument form above, where the first int is a native error.
   */
  public EElSimpleSFTPClientError(int code, int component, String message, int value)
  {
    super(code, component, message, value);
  }

  public EElSimpleSFTPClientError(int code, int component, String message, int value1, int value2)
  {
    super(code, component, message, value1, value2);
  }

  public EElSimpleSFTPClientError(int code, int component, String message, int value, String stringValue)
  {
    super(code, component, message, value, stringValue);
  }

  public EElSimpleSFTPClientError(int code, int component, String message, String stringValue)
  {
    super(code, component, message, stringValue);
  }

  public EElSimpleSFTPClientError(int code, int component, String message, String value1, String value2)
  {
    super(code, component, message, value1, value2);
  }

  public EElSimpleSFTPClientError(int code, String message)
  {
    super(code, message);
  }

  /**
   * Numeric code and message with one integer value; this is the simplest form that carries a
   * value for the base to use with message.
   */
  public EElSimpleSFTPClientError(int code, String message, int value)
  {
    super(code, message, value);
  }

  public EElSimpleSFTPClientError(int code, String message, int value2, int value)
  {
    super(code, message, value2, value);
  }

  public EElSimpleSFTPClientError(int code, String message, int value3, int value2, int value)
  {
    super(code, message, value3, value2, value);
  }

  public EElSimpleSFTPClientError(int code, String message, int value4, int value3, int value2, int value)
  {
    super(code, message, value4, value3, value2, value);
  }

  /**
   * Mixes types: integer value2 comes before stringValue, matching the base signature of int,
   * String, int, String.
   */
  public EElSimpleSFTPClientError(int code, String message, int value2, String stringValue)
  {
    super(code, message, value2, stringValue);
  }

  /**
   * Wraps an Exception; a plain Throwable needs the message-and-Throwable overload further down.
   */
  public EElSimpleSFTPClientError(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  public EElSimpleSFTPClientError(int code, String message, String stringValue)
  {
    super(code, message, stringValue);
  }

  public EElSimpleSFTPClientError(int code, String message, String value, int value2)
  {
    super(code, message, value, value2);
  }

  public EElSimpleSFTPClientError(int code, String message, String value, int value2, int value3)
  {
    super(code, message, value, value2, value3);
  }

  public EElSimpleSFTPClientError(int code, String message, String value1, String value2)
  {
    super(code, message, value1, value2);
  }

  /**
   * Passes disableMessageTranslation straight to the base, which alone acts on it.
   */
  public EElSimpleSFTPClientError(int code, String message, boolean disableMessageTranslation)
  {
    super(code, message, disableMessageTranslation);
  }

  public EElSimpleSFTPClientError(String message)
  {
    super(message);
  }

  public EElSimpleSFTPClientError(String message, Throwable innerException)
  {
    super(message, innerException);
  }

  /**
   * Hands the args array to the base; a null array is passed through as null.
   */
  public EElSimpleSFTPClientError(String message, Object[] args)
  {
    super(message, args);
  }

  /**
   * Takes only a cause; any message comes from the base constructor.
   */
  public EElSimpleSFTPClientError(Throwable cause)
  {
    super(cause);
  }

  public EElSimpleSFTPClientError()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
