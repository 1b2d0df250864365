package ObnoRix.SSHCommon;

/**
 * Extends Exception directly, not EObnoRixError, so it is checked and carries no error
 * code.
 */
public class EElTerminalException extends Exception {
   public EElTerminalException() {
   }

   public EElTerminalException(String message) {
      super(message);
   }

   public EElTerminalException(String message, Throwable cause) {
      super(message, cause);
   }

   public EElTerminalException(Throwable cause) {
      super(cause);
   }

   public static void fpc_init_typed_consts_helper() {
   }

   static {
      fpc_init_typed_consts_helper();
   }
}
