/*
 * Public key failures are raised as this EObnoRixError subtype so they can be caught separately
 * from other library errors. The class holds no state of its own and overrides nothing, and its
 * static initializer only calls an empty helper.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.EObnoRixError;

/**
 * All constructors forward to EObnoRixError unchanged; this subclass only lets public key
 * failures be caught apart from other errors.
 */
public class EElSSHPublicKeyError extends EObnoRixError {
   /**
    * The implicit super() call means defaults for code and message are whatever EObnoRixError's
    * parameterless constructor sets.
    */
   public EElSSHPublicKeyError() {
   }

   public EElSSHPublicKeyError(int number, int number2, String text) {
      super(number, number2, text);
   }

   public EElSSHPublicKeyError(int number, int number2, String text, int number3) {
      super(number, number2, text, number3);
   }

   public EElSSHPublicKeyError(int number, int number2, String text, int number3, int number4) {
      super(number, number2, text, number3, number4);
   }

   public EElSSHPublicKeyError(int number, int number2, String text, int number3, String text2) {
      super(number, number2, text, number3, text2);
   }

   public EElSSHPublicKeyError(int number, int number2, String text, String text2) {
      super(number, number2, text, text2);
   }

   public EElSSHPublicKeyError(int number, int number2, String text, String text2, String text3) {
      super(number, number2, text, text2, text3);
   }

   public EElSSHPublicKeyError(int number, String text) {
      super(number, text);
   }

   public EElSSHPublicKeyError(int number, String text, int number2) {
      super(number, text, number2);
   }

   public EElSSHPublicKeyError(int number, String text, int number2, int number3) {
      super(number, text, number2, number3);
   }

   public EElSSHPublicKeyError(int number, String text, int number2, int number3, int number4) {
      super(number, text, number2, number3, number4);
   }

   public EElSSHPublicKeyError(int number, String text, int number2, int number3, int number4, int number5) {
      super(number, text, number2, number3, number4, number5);
   }

   public EElSSHPublicKeyError(int number, String text, int number2, String text2) {
      super(number, text, number2, text2);
   }

   /**
    * Accepts only an Exception as cause, so an Error cause has to use the (String, Throwable) or
    * (Throwable) constructor.
    */
   public EElSSHPublicKeyError(int number, String text, Exception cause) {
      super(number, text, cause);
   }

   /**
    * A call such as new EElSSHPublicKeyError(7, "m", null) does not compile, because null matches
    * both this overload and the Exception overload; cast the null.
    */
   public EElSSHPublicKeyError(int number, String text, String text2) {
      super(number, text, text2);
   }

   public EElSSHPublicKeyError(int number, String text, String text2, int number2) {
      super(number, text, text2, number2);
   }

   public EElSSHPublicKeyError(int number, String text, String text2, int number2, int number3) {
      super(number, text, text2, number2, number3);
   }

   public EElSSHPublicKeyError(int number, String text, String text2, String text3) {
      super(number, text, text2, text3);
   }

   public EElSSHPublicKeyError(int number, String text, boolean flag) {
      super(number, text, flag);
   }

   public EElSSHPublicKeyError(String text) {
      super(text);
   }

   public EElSSHPublicKeyError(String text, Throwable cause) {
      super(text, cause);
   }

   /**
    * A bare null here also collides with the (String, Throwable) overload, so a caller must cast
    * it to Object[] or to Throwable.
    */
   public EElSSHPublicKeyError(String text, Object[] args) {
      super(text, args);
   }

   public EElSSHPublicKeyError(Throwable cause) {
      super(cause);
   }

   /**
    * The body is empty, so the one call from the static initializer at class load sets nothing up.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   static {
      fpc_init_typed_consts_helper();
   }
}
