/*
 * Timeout exception whose constructors only forward to the matching EObnoRixError constructor, so
 * every field and message rule comes from the base class.
 */
package ObnoRix.SFTPClient;

import ObnoRix.Base.EObnoRixError;

/**
 * Adds no state. It is a separate type so a timeout can be caught apart from other
 * EObnoRixError failures.
 */
public class EElSFTPTimeout extends EObnoRixError 
{
  /**
   * Calls the empty static helper once, when the class is first loaded.
   */
  static 
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Integer error code, component code and component name, forwarded as given.
   */
  public EElSFTPTimeout(int nativeError, int componentCode, String componentName)
  {
    super(nativeError, componentCode, componentName);
  }

  public EElSFTPTimeout(int code, int component, String message, int value)
  {
    super(code, component, message, value);
  }

  public EElSFTPTimeout(int code, int component, String message, int value1, int value2)
  {
    super(code, component, message, value1, value2);
  }

  public EElSFTPTimeout(int code, int component, String message, int value, String stringValue)
  {
    super(code, component, message, value, stringValue);
  }

  public EElSFTPTimeout(int code, int component, String message, String stringValue)
  {
    super(code, component, message, stringValue);
  }

  public EElSFTPTimeout(int code, int component, String message, String value1, String value2)
  {
    super(code, component, message, value1, value2);
  }

  public EElSFTPTimeout(int code, String message)
  {
    super(code, message);
  }

  public EElSFTPTimeout(int code, String message, int value)
  {
    super(code, message, value);
  }

  public EElSFTPTimeout(int code, String message, int value2, int value)
  {
    super(code, message, value2, value);
  }

  public EElSFTPTimeout(int code, String message, int value3, int value2, int value)
  {
    super(code, message, value3, value2, value);
  }

  /**
   * Four integers reach super in the order value4, value3, value2, value, which is first to last
   * as written at the call site.
   */
  public EElSFTPTimeout(int code, String message, int value4, int value3, int value2, int value)
  {
    super(code, message, value4, value3, value2, value);
  }

  public EElSFTPTimeout(int code, String message, int value2, String stringValue)
  {
    super(code, message, value2, stringValue);
  }

  public EElSFTPTimeout(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  public EElSFTPTimeout(int code, String message, String stringValue)
  {
    super(code, message, stringValue);
  }

  public EElSFTPTimeout(int code, String message, String value, int value2)
  {
    super(code, message, value, value2);
  }

  public EElSFTPTimeout(int code, String message, String value, int value2, int value3)
  {
    super(code, message, value, value2, value3);
  }

  /**
   * Both strings pass through in order; the base decides how they combine with message.
   */
  public EElSFTPTimeout(int code, String message, String value1, String value2)
  {
    super(code, message, value1, value2);
  }

  public EElSFTPTimeout(int code, String message, boolean disableMessageTranslation)
  {
    super(code, message, disableMessageTranslation);
  }

  public EElSFTPTimeout(String message)
  {
    super(message);
  }

  /**
   * Hands innerException to the base, which takes any Throwable here, not only an Exception as in
   * the coded overload above.
   */
  public EElSFTPTimeout(String message, Throwable innerException)
  {
    super(message, innerException);
  }

  /**
   * Passes the args array reference itself to the base, which decides how args are used with
   * message.
   */
  public EElSFTPTimeout(String message, Object[] args)
  {
    super(message, args);
  }

  public EElSFTPTimeout(Throwable cause)
  {
    super(cause);
  }

  /**
   * Leaves all state to the base no-argument constructor.
   */
  public EElSFTPTimeout()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
