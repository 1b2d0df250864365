/*
 * Holds a message code together with the bytes that SBUtils.cloneArray returns for the range of
 * Size bytes that starts at DataOffs in Data.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElSSHScheduledSpecialMessage extends TObject 
{
   protected int FCode;
   protected byte[] FData;

   static {
      fpc_init_typed_consts_helper();
   }

   public TElSSHScheduledSpecialMessage(int Code, byte[] Data, int DataOffs, int Size)
   {
      FCode = Code;
      FData = SBUtils.cloneArray(Data, DataOffs, Size);
   }

   public TElSSHScheduledSpecialMessage()
   {
   }
   
   public static void fpc_init_typed_consts_helper() {
   }
}
