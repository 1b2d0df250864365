/*
 * Subtype of EObnoRixError that holds no fields and overrides no methods. Any special treatment it
 * receives comes from code that catches it by type, and loading the class runs only an empty
 * static helper.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.EObnoRixError;

/**
 * All constructors forward to EObnoRixError unchanged; callers tell this error apart by its
 * type alone, since it adds no state.
 */
public class EElSSHSilentException extends EObnoRixError {
   /**
    * Uses the parent's parameterless constructor through the implicit super() call, so code and
    * message start at EObnoRixError's defaults.
    */
   public EElSSHSilentException() {
   }

   public EElSSHSilentException(int number, int number2, String text) {
      super(number, number2, text);
   }

   public EElSSHSilentException(int number, int number2, String text, int number3) {
      super(number, number2, text, number3);
   }

   public EElSSHSilentException(int number, int number2, String text, int number3, int number4) {
      super(number, number2, text, number3, number4);
   }

   public EElSSHSilentException(int number, int number2, String text, int number3, String text2) {
      super(number, number2, text, number3, text2);
   }

   public EElSSHSilentException(int number, int number2, String text, String text2) {
      super(number, number2, text, text2);
   }

   public EElSSHSilentException(int number, int number2, String text, String text2, String text3) {
      super(number, number2, text, text2, text3);
   }

   public EElSSHSilentException(int number, String text) {
      super(number, text);
   }

   public EElSSHSilentException(int number, String text, int number2) {
      super(number, text, number2);
   }

   public EElSSHSilentException(int number, String text, int number2, int number3) {
      super(number, text, number2, number3);
   }

   public EElSSHSilentException(int number, String text, int number2, int number3, int number4) {
      super(number, text, number2, number3, number4);
   }

   public EElSSHSilentException(int number, String text, int number2, int number3, int number4, int number5) {
      super(number, text, number2, number3, number4, number5);
   }

   public EElSSHSilentException(int number, String text, int number2, String text2) {
      super(number, text, number2, text2);
   }

   /**
    * The cause parameter is Exception, so an Error cause has to be passed through the (String,
    * Throwable) or (Throwable) overloads.
    */
   public EElSSHSilentException(int number, String text, Exception cause) {
      super(number, text, cause);
   }

   /**
    * With new EElSSHSilentException(2, "m", null), null matches both this overload and the
    * Exception one, so the call is ambiguous and must cast the null.
    */
   public EElSSHSilentException(int number, String text, String text2) {
      super(number, text, text2);
   }

   public EElSSHSilentException(int number, String text, String text2, int number2) {
      super(number, text, text2, number2);
   }

   public EElSSHSilentException(int number, String text, String text2, int number2, int number3) {
      super(number, text, text2, number2, number3);
   }

   public EElSSHSilentException(int number, String text, String text2, String text3) {
      super(number, text, text2, text3);
   }

   public EElSSHSilentException(int number, String text, boolean flag) {
      super(number, text, flag);
   }

   public EElSSHSilentException(String text) {
      super(text);
   }

   public EElSSHSilentException(String text, Throwable cause) {
      super(text, cause);
   }

   /**
    * A bare null second argument is ambiguous with the (String, Throwable) overload; a cast to
    * Object[] or Throwable resolves it.
    */
   public EElSSHSilentException(String text, Object[] args) {
      super(text, args);
   }

   public EElSSHSilentException(Throwable cause) {
      super(cause);
   }

   /**
    * It has an empty body, and the static block calls it once at class initialization without
    * setting any state.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   static {
      fpc_init_typed_consts_helper();
   }
}
