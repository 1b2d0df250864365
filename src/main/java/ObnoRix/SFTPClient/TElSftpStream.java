/*
 * Presents a remote SFTP file as a TElStream by turning each read, write, size query and close
 * into a synchronous TElSftpClient call on the handle opened in the constructor. Each call saves
 * the owner's synchronous mode, forces it on and restores it in finally. FPosition is kept
 * locally, and the size is cached until a write sets FModified.
 */
package ObnoRix.SFTPClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBSeekOrigin;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TSBSftpFileAttributesEvent;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSftpStream extends TElStream 
{
  TElSftpFileAttributes FAttributes;
  TElSftpClient FOwner;
  long FPosition;
  long FSize;
  boolean FModified;
  byte[] FHandle;

  static 
  {
    fpc_init_typed_consts_helper();
  }

  final void handleAttributes(TObject sender, TElSftpFileAttributes attrs)
  {
    attrs.copyTo(FAttributes);
  }

  /**
   * Returns FSize while FModified is false. Otherwise it swaps the owner's OnFileAttributes
   * handler for handleAttributes, requests attributes by handle, restores the old handler and
   * mode, then caches the reported size. The old handler is copied before being replaced so the
   * finally block can put it back.
   */
  final long getFileSize()
  {
    long result = 0L;
    if (!FModified)
    {
      result = FSize;
    }
    else
    {
      TSBSftpFileAttributesEvent event = new TSBSftpFileAttributesEvent();
      boolean b = FOwner.getSynchronousMode();
      FOwner.setSynchronousMode(true);
      FOwner.getOnFileAttributes().fpcDeepCopy(event);
      FOwner.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[] { TObject.class, TElSftpFileAttributes.class }));
      try
      {
        try
        {
          FOwner.requestAttributesSync(FHandle);
        }
        catch (EElSFTPError e)
        {
          throw sneakyThrow(new IOException());
        }
      }
      finally
      {
        FOwner.setSynchronousMode(b);
        FOwner.setOnFileAttributes(event);
      }
      result = FAttributes.getSize();
      FSize = result;
      FModified = false;
    }
    return result;
  }

  /**
   * Only grows the file: shrinking throws and an equal size does nothing. It seeks to the end and
   * writes the gap in 1 MiB blocks, then the remainder. Growing from 100 to 1,500,100 bytes gives
   * one full block and a 451,424-byte tail.
   */
  final void setFileSize(long newSize)
  {
    byte[] tmpBuf = new byte[0];
    long oldSize = getFileSize();
    if (oldSize != newSize)
    {
      if (oldSize > newSize)
      {
        throw new UnsupportedOperationException();
      }
      else
      {
        tmpBuf = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf, new byte[1048576], false, true);
        long tmpCnt = newSize - oldSize;
        long blocks = tmpCnt / 1048576;
        long remainder = tmpCnt % 1048576;
        this.seek(0, TSBSeekOrigin.soFromEnd);
        while (blocks-- > 0)
        {
          this.write(tmpBuf, 0, 1048576);
        }
        if (remainder > 0)
        {
          this.write(tmpBuf, 0, (int)remainder);
        }
      }
    }
  }

  /**
   * Closes the handle with synchronous mode forced on, rethrowing a close failure only when
   * defaultExceptionHandler returns true. FAttributes is then freed through a one-element array so
   * freeAndNil can write the cleared reference back.
   */
  final void cleanup()
  {
    boolean b = FOwner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      try
      {
        FOwner.closeHandleSync(FHandle);
      }
      catch (Exception e)
      {
        if (SBUtils.defaultExceptionHandler(e))
        {
          throw e;
        }
      }
      Object[] attributesRef = new Object[]{ FAttributes };
      SBUtils.freeAndNil(attributesRef);
      FAttributes = (TElSftpFileAttributes)attributesRef[0];
    }
    finally
    {
      FOwner.setSynchronousMode(b);
    }
  }

  protected TElSftpStream(TElSftpClient owner, String fileName, int flags)
  {
    FAttributes = new TElSftpFileAttributes();
    FOwner = owner;
    FPosition = 0L;
    FSize = 0L;
    // True, so the first size query asks the server instead of trusting the zero in FSize.
    FModified = true;
    boolean b = owner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      try
      {
        FHandle = FOwner.openFileSync(fileName, flags, null);
      }
      catch (EElSFTPError e)
      {
        // Open failures surface as FileNotFoundException carrying the SFTP error's message.
        throw sneakyThrow(new FileNotFoundException(e.getMessage()));
      }
    }
    finally
    {
      FOwner.setSynchronousMode(b);
    }
  }

  @Override 
  public void Destroy()
  {
    cleanup();
    super.Destroy();
  }

  @Override 
  public int read(byte[] buf, int offset, int count)
  {
    int result = 0;
    boolean b = FOwner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      try
      {
        result = FOwner.readSync(FHandle, FPosition, buf, offset, count);
        // Advances by the count readSync returns, not by the requested count.
        FPosition += result;
      }
      catch (EElSFTPError e)
      {
        throw sneakyThrow(new IOException());
      }
      catch (Exception e)
      {
        if (SBUtils.defaultExceptionHandler(e))
        {
          throw e;
        }
        // Reached when defaultExceptionHandler returns false; the read then reports zero bytes and
        // FPosition stays put.
        result = 0;
      }
    }
    finally
    {
      FOwner.setSynchronousMode(b);
    }
    return result;
  }

  @Override 
  public void write(byte[] buf, int offset, int count)
  {
    boolean b = FOwner.getSynchronousMode();
    FOwner.setSynchronousMode(true);
    try
    {
      try
      {
        FOwner.writeSync(FHandle, FPosition, buf, offset, count);
        FPosition += count;
      }
      catch (EElSFTPError e)
      {
        throw sneakyThrow(new IOException());
      }
    }
    finally
    {
      FOwner.setSynchronousMode(b);
      // Set even when the write fails, so the next size query goes to the server.
      FModified = true;
    }
  }

  @Override 
  public long seek(long offset, TSBSeekOrigin origin)
  {
    switch (origin.fpcOrdinal())
    {
      case 0:
        FPosition = offset;
        break;
      case 1:
        FPosition += offset;
        break;
      case 2:
        // From the end, the offset is added to the current file size, which may cost a server
        // round trip; any other origin ordinal leaves FPosition unchanged.
        FPosition = getFileSize() + offset;
        break;
    }
    return FPosition;
  }

  @Override 
  public long getLength()
  {
    return getFileSize();
  }

  @Override 
  public void setLength(long value)
  {
    setFileSize(value);
  }

  public TElSftpStream()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public byte[] getHandle()
  {
    return FHandle;
  }

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }

}
