/*
 * Gives SSH failures their own exception type under EObnoRixError, so a catch clause can target
 * them without catching every library error. The class declares no fields and overrides nothing,
 * and loading it runs only an empty static helper.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.EObnoRixError;

/**
 * Every constructor passes its arguments unchanged to EObnoRixError, so code and message
 * handling live in that class.
 */
public class EElSSHError extends EObnoRixError {
   /**
    * Implicitly calls the no-argument EObnoRixError constructor, so the error starts with whatever
    * defaults that parent sets.
    */
   public EElSSHError() {
   }

   public EElSSHError(int number, int number2, String text) {
      super(number, number2, text);
   }

   public EElSSHError(int number, int number2, String text, int number3) {
      super(number, number2, text, number3);
   }

   public EElSSHError(int number, int number2, String text, int number3, int number4) {
      super(number, number2, text, number3, number4);
   }

   public EElSSHError(int number, int number2, String text, int number3, String text2) {
      super(number, number2, text, number3, text2);
   }

   public EElSSHError(int number, int number2, String text, String text2) {
      super(number, number2, text, text2);
   }

   public EElSSHError(int number, int number2, String text, String text2, String text3) {
      super(number, number2, text, text2, text3);
   }

   public EElSSHError(int number, String text) {
      super(number, text);
   }

   public EElSSHError(int number, String text, int number2) {
      super(number, text, number2);
   }

   public EElSSHError(int number, String text, int number2, int number3) {
      super(number, text, number2, number3);
   }

   public EElSSHError(int number, String text, int number2, int number3, int number4) {
      super(number, text, number2, number3, number4);
   }

   public EElSSHError(int number, String text, int number2, int number3, int number4, int number5) {
      super(number, text, number2, number3, number4, number5);
   }

   public EElSSHError(int number, String text, int number2, String text2) {
      super(number, text, number2, text2);
   }

   /**
    * Takes Exception, not Throwable, so a cause that is an Error must go through the (String,
    * Throwable) or (Throwable) overload instead.
    */
   public EElSSHError(int number, String text, Exception cause) {
      super(number, text, cause);
   }

   /**
    * A bare null third argument, as in new EElSSHError(5, "m", null), is ambiguous between this
    * overload and the Exception one and will not compile; cast the null to choose one.
    */
   public EElSSHError(int number, String text, String text2) {
      super(number, text, text2);
   }

   public EElSSHError(int number, String text, String text2, int number2) {
      super(number, text, text2, number2);
   }

   public EElSSHError(int number, String text, String text2, int number2, int number3) {
      super(number, text, text2, number2, number3);
   }

   public EElSSHError(int number, String text, String text2, String text3) {
      super(number, text, text2, text3);
   }

   public EElSSHError(int number, String text, boolean flag) {
      super(number, text, flag);
   }

   public EElSSHError(String text) {
      super(text);
   }

   public EElSSHError(String text, Throwable cause) {
      super(text, cause);
   }

   /**
    * A bare null second argument is likewise ambiguous with the (String, Throwable) overload, so
    * write (Object[]) null or (Throwable) null.
    */
   public EElSSHError(String text, Object[] args) {
      super(text, args);
   }

   public EElSSHError(Throwable cause) {
      super(cause);
   }

   /**
    * The body is empty, and the static initializer below calls it once when the class is first
    * initialized, so no state is set up.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   static {
      fpc_init_typed_consts_helper();
   }
}
