/*
 * Exception type whose constructors mirror the EObnoRixError overloads one for one. Each passes
 * its arguments to super unchanged, so the base class alone builds the message, codes, values and
 * cause. Callers pick an overload by argument shape, and the static initialiser runs an empty
 * helper when the class loads.
 */
package ObnoRix.SFTPClient;

import ObnoRix.Base.EObnoRixError;

/**
 * Adds no fields or behaviour. It exists as a distinct type so it can be caught apart from other
 * EObnoRixError subclasses.
 */
public class EElInternalMultipleFileOperationCancellationException extends EObnoRixError 
{
  /**
   * Runs at class load, before any instance exists; the helper it calls has an empty body, so
   * loading has no side effect here.
   */
  static 
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Takes a native error and component details rather than a message; the three values reach the
   * base constructor in this order.
   */
  public EElInternalMultipleFileOperationCancellationException(int nativeError, int componentCode, String componentName)
  {
    super(nativeError, componentCode, componentName);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, int component, String message, int value)
  {
    super(code, component, message, value);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, int component, String message, int value1, int value2)
  {
    super(code, component, message, value1, value2);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, int component, String message, int value, String stringValue)
  {
    super(code, component, message, value, stringValue);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, int component, String message, String stringValue)
  {
    super(code, component, message, stringValue);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, int component, String message, String value1, String value2)
  {
    super(code, component, message, value1, value2);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message)
  {
    super(code, message);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, int value)
  {
    super(code, message, value);
  }

  /**
   * Arguments go to super in declaration order, value2 first and then value, so value2 is the
   * first integer the base receives.
   */
  public EElInternalMultipleFileOperationCancellationException(int code, String message, int value2, int value)
  {
    super(code, message, value2, value);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, int value3, int value2, int value)
  {
    super(code, message, value3, value2, value);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, int value4, int value3, int value2, int value)
  {
    super(code, message, value4, value3, value2, value);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, int value2, String stringValue)
  {
    super(code, message, value2, stringValue);
  }

  /**
   * Accepts an Exception as the inner cause; the overload taking String and Throwable below serves
   * any other Throwable.
   */
  public EElInternalMultipleFileOperationCancellationException(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, String stringValue)
  {
    super(code, message, stringValue);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, String value, int value2)
  {
    super(code, message, value, value2);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, String value, int value2, int value3)
  {
    super(code, message, value, value2, value3);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String message, String value2, String value)
  {
    super(code, message, value2, value);
  }

  /**
   * The boolean goes to the base unchanged, and the base alone decides what it means for how
   * message appears.
   */
  public EElInternalMultipleFileOperationCancellationException(int code, String message, boolean disableMessageTranslation)
  {
    super(code, message, disableMessageTranslation);
  }

  public EElInternalMultipleFileOperationCancellationException(String message)
  {
    super(message);
  }

  public EElInternalMultipleFileOperationCancellationException(String message, Throwable innerException)
  {
    super(message, innerException);
  }

  public EElInternalMultipleFileOperationCancellationException(String message, Object[] args)
  {
    super(message, args);
  }

  public EElInternalMultipleFileOperationCancellationException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Relies on the base class no-argument constructor, so no code, message or cause is set here.
   */
  public EElInternalMultipleFileOperationCancellationException()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
