/*
 * Holds values shared across SSH code: fixed sizes and message strings, the default algorithm
 * priority template, and one lazily created TElByteArrayManager used by all callers.
 * sshEncodeString and sshDecodeString turn text into wire bytes and back. Both choose between
 * UTF-8, the default encoding and a caller-supplied converter by the same tests in the same order.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElByteArrayManager;
import ObnoRix.Base.TPlConverter;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBSSHCommon {
   /**
    * Declared volatile so that a thread which sees a non-null value outside the lock also sees the
    * fully built manager.
    */
   static volatile TElByteArrayManager G_SSHMemoryManager;
   public static final short OBFUSCATE_HASH_ITERATIONS = 6000;
   public static final byte OBFUSCATE_KEY_LENGTH = 16;
   public static final byte OBFUSCATE_SEED_LENGTH = 16;
   public static final int OBFUSCATE_MAGIC_VALUE = 200657534;
   public static final short OBFUSCATE_MAX_PADDING = 8192;
   /**
    * Curve25519 and Curve448 values are 32 and 56 bytes long.
    */
   public static final byte CURVE25519_SIZE = 32;
   public static final byte CURVE448_SIZE = 56;
   public static final String SNewPasswordRequest = "New password needed";
   public static final String SSessionRequestintTunnelsAreOnlyAllowed = "Session-requesting tunnel objects are only allowed";
   public static final short sbSSH1 = 1;
   public static final short sbSSH2 = 2;
   public static TSSHStandardAlgorithmPriorityTemplate G_DefaultAlgorithmPriorityTemplate;

   public SBSSHCommon() {
   }

   /**
    * Null and empty text both yield the empty array. When a converter is given, useUtf8 is
    * ignored: the text is first laid out as UTF-16LE bytes, and the converter's output in
    * result[0] becomes the return value.
    */
   public static final byte[] sshEncodeString(String text, boolean useUtf8, final TPlConverter converter) {
      int length = text == null ? 0 : text.length();
      if (length == 0) {
         return SBUtils.emptyArray();
      } else if (converter == null) {
         return useUtf8 ? SBStrUtils.strToUTF8(text) : SBStrUtils.strToDefEncoding(text);
      } else {
         AnsistringClass source = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(text));
         AnsistringClass[] result = new AnsistringClass[1];
         system.fpc_initialize_array_ansistring(result, 0);
         converter.convert(source, result, (short)0);
         return SBUtils.bytesOfAnsiString(result[0]);
      }
   }

   /**
    * Mirrors sshEncodeString: null or empty data gives "", and with a converter the converted
    * bytes are read back as UTF-16LE.
    */
   public static final String sshDecodeString(byte[] data, boolean useUtf8, final TPlConverter converter) {
      int length = data != null ? data.length : 0;
      if (length == 0) {
         return "";
      } else if (converter == null) {
         return useUtf8 ? SBStrUtils.utf8ToStr(data) : SBStrUtils.defEncodingToStr(data);
      } else {
         AnsistringClass source = SBUtils.ansiStringOfBytes(data);
         AnsistringClass[] result = new AnsistringClass[1];
         system.fpc_initialize_array_ansistring(result, 0);
         converter.convert(source, result, (short)0);
         AnsistringClass converted = result[0];
         // If the converter left result[0] null, a length of 0 is passed.
         return SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(converted), 0, converted == null ? 0 : converted.length());
      }
   }

   public static final TElByteArrayManager sshMemoryManager() {
      // The unlocked test skips locking once the manager exists, and the second test inside the
      // lock stops two threads that both saw null from each creating and registering a manager.
      if (G_SSHMemoryManager == null) {
         SBUtils.acquireGlobalLock();

         try {
            if (G_SSHMemoryManager == null) {
               G_SSHMemoryManager = new TElByteArrayManager();
               SBUtils.registerGlobalObject(G_SSHMemoryManager);
            }
         } finally {
            SBUtils.releaseGlobalLock();
         }
      }

      return G_SSHMemoryManager;
   }

   static {
      G_DefaultAlgorithmPriorityTemplate = TSSHStandardAlgorithmPriorityTemplate.sapDefault;
      G_DefaultAlgorithmPriorityTemplate = TSSHStandardAlgorithmPriorityTemplate.sapDefault;
      G_SSHMemoryManager = null;
   }
}
