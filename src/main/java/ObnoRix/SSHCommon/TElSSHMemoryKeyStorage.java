/*
 * Keeps SSH keys in an in-memory list guarded by the shared resource lock inherited from the base
 * class: writers (add, remove, clear) take the write lock and readers (getCount, getKey) take the
 * read lock. The loadPublic overloads all funnel into the TElStream version, which splits the
 * bytes into lines and parses each one as a public key before passing it to add. The savePublic
 * overloads all funnel into the TElStream version, which writes every stored key in OpenSSH form
 * with CRLF line ends. Any key stored in the list is freed when it is removed, cleared or
 * destroyed.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElFileStream;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBEOLMarker;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElSSHMemoryKeyStorage extends TElSSHCustomKeyStorage
{
    /**
     * Holds the stored TElSSHKey objects in insertion order; the indices used by remove, getKey
     * and indexOf refer to this list.
     */
    ArrayList FList = new ArrayList();
    
    public TElSSHMemoryKeyStorage()
    {
        super();
    }
    
    @Override
	public void Destroy() 
    {
        // The keys must be freed through clear while the list still exists, before the list itself
        // is released.
        clear();
        Object[] os = {FList};
        SBUtils.freeAndNil(os);
        FList = (ArrayList) os[0];
        super.Destroy();
    }
    
    @Override
    public void add(TElSSHKey key)
    {
        TSBObject k = new TSBObject();
        licensed:
        {
            // The key is stored only if package 13 or 14 is enabled; otherwise control leaves the
            // labelled block and reaches the license error below.
            SBUtils.checkLicenseKey(3);
            if (!SBUtils.swSPackageIncluded(13))
            {
                if (!SBUtils.swSPackageIncluded(14))
                    break licensed;
            }
            // A null key is ignored silently once the license check has passed.
            if (key == null)
                return;
            FSharedResource.waitToWrite();
            try 
            {
                // The stored entry is a fresh instance of the key's own type, bound to this
                // storage's crypto provider manager, with the caller's key copied into it through
                // the holder k; the list receives the object left in k rather than key itself,
                // which is why loadPublic can free its temporary key after calling add.
                TElSSHKey KeyClone = (TElSSHKey)(key.createObjectInstance());
                KeyClone.setCryptoProviderManager(FCryptoProviderManager);
                TSBObject.assign((Object) KeyClone).fpcDeepCopy(k);
                key.copy(k);
                KeyClone = (TElSSHKey)k.value;
                FList.add_2(KeyClone);
                return;
            }
            finally
            {
                FSharedResource.done();
            }
        }
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    
    @Override
    public void remove(int index)
    {
        TElSSHKey key;
        SBUtils.checkLicenseKey(3);
        if (!SBUtils.swSPackageIncluded(13))
            if (!SBUtils.swSPackageIncluded(14))
                throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        FSharedResource.waitToWrite();
        try 
        {
            // An index at or past the end is ignored without error; an entry that is found is
            // removed from the list before it is freed.
            if (FList.getCount() > index)
            {
                key = (TElSSHKey)FList.getItem(index);
                FList.removeAt(index);
                if (key == null)
                    return;
                SBUtils.freeAndNil(new Object[] { key });
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }
    
    @Override
    public void clear()
    {
        TElSSHKey key;
        FSharedResource.waitToWrite();
        try 
        {
            // Always takes the entry at position 0, so the list shrinks by one on each pass until
            // it is empty; null entries are dropped without being freed.
            while (true)
            {
                if (FList.getCount() <= 0)
                    break;
                key = (TElSSHKey)FList.getItem(0);
                FList.removeAt(0);
                if (key == null)
                    continue;
                SBUtils.freeAndNil(new Object[] { key });
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }
    
    @Override
    public int loadPublic(InputStream stream, int count)
    {
        TElMemoryStream ms = new TElMemoryStream(stream);
        try 
        {
            // A count of 0 reads from the wrapped stream's current position to its end.
            return loadPublic(ms, count);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { ms });
        }
    }
    
    // Skips leading line breaks and returns the next line; lineBreakLen receives the number of bytes consumed.
    public static final byte[] readLine($SBSSHKeyStorage$$_fpc_nestedvars$251 _self_ , byte[] buf, int offset, int count, int[] lineBreakLen)
    {
        // lineBreakLen counts the leading CR/LF bytes skipped plus the line's own bytes, but not
        // the break that ends it. For example, with "\r\nabc\nX" at offset 0 and count 7, two
        // bytes are skipped, "abc" is returned and lineBreakLen becomes 5; the next call starts at
        // that "\n" and skips it.
        lineBreakLen[0] = 0;
        while (count > 0)
        {
            if (((int)buf[offset] & 0xFF) == 0xA || ((int)buf[offset] & 0xFF) == 0xD)
            {
                offset++;
                count--;
                lineBreakLen[0]++;
            } 
            else
            {
                break;
            }
             
        }
        int CurrentTokenStart = offset;
        int TokenLength = 0;
        while (count > 0)
        {
            if (((int)buf[offset] & 0xFF) == 0xA || ((int)buf[offset] & 0xFF) == 0xD)
            {
                break;
            }
             
            TokenLength++;
            offset++;
            count--;
            lineBreakLen[0]++;
        }
        return SBUtils.cloneArray(buf, CurrentTokenStart, TokenLength);
    }
    
    @Override
    public int loadPublic(TElStream stream, int count)
    {
        $SBSSHKeyStorage$$_fpc_nestedvars$251 _self_ = new $SBSSHKeyStorage$$_fpc_nestedvars$251();
        int result;
        result = 0;
        byte[] buf = new byte[0];
        byte[] tmp = new byte[0];
        int lineBreakLen = 0;
        int curpos = 0;
        // A count of 0 means everything from the current position to the end of the stream.
        if (count == 0)
            count = (int)(stream.getLength() - stream.getPosition());
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[count], false, true);
        stream.read(buf, 0, (buf!=null ? buf.length : 0));
        curpos = 0;
        lineBreakLen = 0;
        // curpos advances by the bytes readLine consumed, so each pass handles one line until the
        // buffer is used up.
        while  ((buf!=null ? buf.length : 0) > curpos)
        {
            int[] trmp1 = new int[1];
            trmp1[0] = lineBreakLen;
            tmp = readLine(_self_, buf, curpos, (buf!=null ? buf.length : 0)- curpos, trmp1);
            lineBreakLen = trmp1[0];
            // Empty lines, such as the tail after a final line break, are not parsed.
            if ((tmp!=null ? tmp.length : 0) > 0)
            {
                try 
                {
                    TElSSHKey key = new TElSSHKey();
                    try 
                    {
                        key.setCryptoProviderManager(FCryptoProviderManager);
                        int loadResult = key.loadPublicKey(tmp, tmp!=null ? tmp.length : 0);
                        // A line that fails to parse does not stop the loop: its nonzero code
                        // replaces result, so the caller gets the code of the last failing line,
                        // or 0 when every line loaded.
                        if (loadResult != 0)
                            result = loadResult;
                        else
                            add(key);
                    }
                    finally
                    {
                        // The temporary key is freed in every case; a successful add has already
                        // stored its own copy.
                        SBUtils.freeAndNil(new Object[] { key });
                    }
                }
                catch (Exception SBUlE)
                {
                    // Exceptions the default handler does not ask to rethrow are swallowed, and
                    // parsing continues with the next line.
                    if (SBUtils.defaultExceptionHandler(SBUlE))
                        throw SBUlE;
                }
            }
             
            curpos = curpos + lineBreakLen;
            lineBreakLen = 0;
        }
        SBUtils.releaseArray(new byte[][] { buf });
        SBUtils.releaseArray(new byte[][] { tmp });
        return result;
    }
    
    @Override
    public int loadPublic(String fileName)
    {
        int result;
        result = 0;
        try 
        {
            TElFileStream fs = new TElFileStream(fileName, "r", true);
            try 
            {
                // Passing 0 makes the stream overload read the whole file.
                result = loadPublic(fs, 0);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { fs });
            }
        }
        catch (Exception SBUlE)
        {
            if (SBUtils.defaultExceptionHandler(SBUlE))
                throw SBUlE;
            // An open or read failure that the handler does not rethrow is reported as the fixed
            // value 3331 instead of an exception.
            result = 3331;
        }
        return result;
    }
    
    @Override
    public int savePublic(TElStream stream)
    {
        TSBInteger offset = new TSBInteger();
        TElSSHKey key;
        byte[] data = new byte[0];
        int i;
        i = 0;
        if (getCount() > 0)
            for ( int stop = getCount() - 1,  i2 = 0; i2 <= stop; i2 += 1)
            {
                // The format is changed on a clone, so the stored key keeps its own format.
                key = getKey(i2).clone_2();
                try 
                {
                    key.setKeyFormat(TSBSSHKeyFormat.kfOpenSSH);
                    TSBInteger.assign(0).fpcDeepCopy(offset);
                    // The first call, made with the empty buffer, only sets offset to the size
                    // needed; the buffer is then sized to that value and the second call fills it.
                    key.savePublicKey(data, offset, TSBEOLMarker.emCRLF);
                    data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(offset)], false, true);
                    i = key.savePublicKey(data, offset, TSBEOLMarker.emCRLF);
                    // A key whose save returns nonzero is skipped without being written, and the
                    // method still returns 0.
                    if (i == 0)
                        stream.write(data, 0, TSBInteger.assign(offset));
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] { key });
                }
            }
        SBUtils.releaseArray(new byte[][] { data });
        return 0;
    }
    
    @Override
    public int savePublic(OutputStream stream)
        throws IOException
    {
        TElMemoryStream ms = new TElMemoryStream();
        try 
        {
            int result;
            result = savePublic(ms);
            ms.setPosition(0L);
            // The whole memory buffer is copied to the output stream in a single write, limited to
            // the stream's size.
            stream.write(SBUtils.byteArrayToJByteArray(ms.getBuffer()), 0, (int)ms.getSize());
            return result;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { ms });
        }
    }
    
    @Override
    public int savePublic(String fileName)
    {
        int result = 0;
        try 
        {
            // Read-write mode is used here, while loadPublic opens its file read-only.
            TElFileStream fs = new TElFileStream(fileName, "rw", false);
            try 
            {
                result = savePublic(fs);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { fs });
            }
        }
        catch (Exception SBUlE)
        {
            if (SBUtils.defaultExceptionHandler(SBUlE))
                throw SBUlE;
            result = 3331;
        }
        return result;
    }
    
    @Override
    public int getCount()
    {
        FSharedResource.waitToRead();
        try 
        {
            return FList.getCount();
        }
        finally
        {
            FSharedResource.done();
        }
    }
    
    @Override
    public TElSSHKey getKey(int index)
    {
        FSharedResource.waitToRead();
        try 
        {
            // An index at or past the end gives null; a key that is found is the stored object
            // itself, not a copy.
            if (FList.getCount() <= index)
                return null;
            else
                return (TElSSHKey)FList.getItem(index);
        }
        finally
        {
            FSharedResource.done();
        }
    }
    
    @Override
    public int indexOf(TElSSHKey key)
    {
        int result;
        result = -1;
        byte[] MD5 = new byte[0];
        byte[] SHA1 = new byte[0];
        byte[] KeyMD5 = new byte[0];
        byte[] KeySHA1 = new byte[0];
        MD5 = SBUtils.digestToBinary128(key.getFingerprintMD5());
        SHA1 = SBUtils.digestToBinary160(key.getFingerprintSHA1());
        if (getCount() > 0)
            for ( int stop = getCount() - 1,  i = 0; i <= stop; i++)
            {
                KeyMD5 = SBUtils.digestToBinary128(getKey(i).getFingerprintMD5());
                KeySHA1 = SBUtils.digestToBinary160(getKey(i).getFingerprintSHA1());
                // A key counts as a match only when both its MD5 and its SHA-1 fingerprints equal
                // those of the given key; the first match wins and -1 means none was found.
                if (SBUtils.compareContent(MD5, KeyMD5) && SBUtils.compareContent(SHA1, KeySHA1))
                {
                    result = i;
                    break;
                }
            }
        SBUtils.releaseArray(new byte[][] { MD5 });
        SBUtils.releaseArray(new byte[][] { SHA1 });
        SBUtils.releaseArray(new byte[][] { KeyMD5 });
        SBUtils.releaseArray(new byte[][] { KeySHA1 });
        return result;
    }

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
    
}
