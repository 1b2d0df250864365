/*
 * Interface for objects that hold authentication handlers, read them back by index and expose a
 * TElSSHClass control.
 */
package ObnoRix.SSHCommon;

public interface IElSSHAuthHandlerContainer {
   void addAuthHandler(TElSSHAuthHandler handler);

   TElSSHAuthHandler getAuthHandler(int index);

   TElSSHClass getControl();

   void removeAuthHandler(TElSSHAuthHandler handler);
}
