/*
 * Defines the exception type this package raises for SFTP errors. It is a thin subclass of
 * EObnoRixError that adds no state or behaviour of its own, so the overloads differ only in which
 * code, sub-code, message and formatting arguments they hand up.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.EObnoRixError;

/**
 * Error type for this package; every constructor forwards its arguments unchanged to the
 * EObnoRixError constructor of the same shape.
 */
public class EElSFTPError extends EObnoRixError
{
  static {
    // The helper called here has an empty body, so loading the class runs no real initialisation
    // work.
    fpc_init_typed_consts_helper();
  }
  /**
   * The byte parameter is never read: only Code and Message reach the two-argument base
   * constructor, so this overload behaves like EElSFTPError(int, String).
   */
  public EElSFTPError(int Code, String Message, byte Unused)
  {
    super(Code, Message);
  }

  /**
   * No super call is written, so Java runs the no-argument EObnoRixError constructor implicitly.
   */
  public EElSFTPError()
  {
  }

  public EElSFTPError(int code, int subCode, String str)
  {
    super(code, subCode, str);
  }

  public EElSFTPError(int code, int subCode, String str, int p)
  {
    super(code, subCode, str, p);
  }

  public EElSFTPError(int code, int subCode, String str, int p1, int p2)
  {
    super(code, subCode, str, p1, p2);
  }

  public EElSFTPError(int code, int subCode, String str, int p, String p2)
  {
    super(code, subCode, str, p, p2);
  }

  public EElSFTPError(int code, int subCode, String str, String p)
  {
    super(code, subCode, str, p);
  }

  public EElSFTPError(int code, int subCode, String str, String p1, String p2)
  {
    super(code, subCode, str, p1, p2);
  }

  public EElSFTPError(int Code, String Message)
  {
    super(Code, Message);
  }

  public EElSFTPError(int code, String str, int p)
  {
    super(code, str, p);
  }

  public EElSFTPError(int code, String str, int p1, int p2)
  {
    super(code, str, p1, p2);
  }

  public EElSFTPError(int code, String str, int p1, int p2, int p3)
  {
    super(code, str, p1, p2, p3);
  }

  public EElSFTPError(int code, String str, int p1, int p2, int p3, int p4)
  {
    super(code, str, p1, p2, p3, p4);
  }

  public EElSFTPError(int code, String str, int p1, String p2)
  {
    super(code, str, p1, p2);
  }

  public EElSFTPError(int Code, String Message, Exception Inner)
  {
    super(Code, Message, Inner);
  }

  public EElSFTPError(int code, String str, String p)
  {
    super(code, str, p);
  }

  public EElSFTPError(int code, String str, String p1, int p2)
  {
    super(code, str, p1, p2);
  }

  public EElSFTPError(int code, String str, String p1, int p2, int p3)
  {
    super(code, str, p1, p2, p3);
  }

  public EElSFTPError(int code, String str, String p1, String p2)
  {
    super(code, str, p1, p2);
  }

  /**
   * This overload shares the (code, str) prefix with the int and String overloads, so the Java
   * type of the third argument alone decides which base constructor runs.
   */
  public EElSFTPError(int code, String str, boolean p)
  {
    super(code, str, p);
  }

  public EElSFTPError(String Message)
  {
    super(Message);
  }

  public EElSFTPError(String Message, Throwable inner)
  {
    super(Message, inner);
  }

  public EElSFTPError(String Message, Object[] params)
  {
    super(Message, params);
  }

  public EElSFTPError(Throwable inner)
  {
    super(inner);
  }

  /**
   * Left empty; the static block above calls it once, when the class loads.
   */
  static public void fpc_init_typed_consts_helper()
  {
  }
}
