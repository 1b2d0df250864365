/*
 * Fixed-length array of long values kept in a ByteBuffer, with bounds-checked get and set.
 */
package ObnoRix.Base;

import java.nio.ByteBuffer;

import org.freepascal.rtl.TObject;

public class TSBDataArray extends TObject
{
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  ByteBuffer Data_Array;
  int Data_Length;

  public TSBDataArray(int len1) {
    Data_Length = len1;
    // Each long takes eight bytes. A length of 4 allocates 32 bytes, and index 3 occupies bytes 24
    // to 31 of the big-endian long view.
    Data_Array = ByteBuffer.allocate(len1 << 3);
    // Writes zero to every slot through the checked setter.
    for (int i = 0; i <= Data_Length-1; i++)
      setArrayData(0, i);
  }

  @Override
  public void Destroy() {
    // Data_Length is left as is, so later in-range get or set calls reach a null buffer.
    Data_Array = null;
    super.Destroy();
  }

  public final long getArrayData(int index) {
    // Only indexes from 0 to Data_Length-1 pass. An instance built with no arguments has length 0,
    // so every index throws ERangeError.
    if (index < Data_Length && index >= 0){
      return Data_Array.asLongBuffer().get(index);
    }
    else {
      throw new ERangeError("Out of index!");
    }
  }

  public final void setArrayData(long value, int index){
    if (index < Data_Length && index >= 0){
      Data_Array.asLongBuffer().put(index, value);
    }
    else {
      throw new ERangeError("Out of index!");
    }
  }

  public TSBDataArray() {

  }
}
