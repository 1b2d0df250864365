package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.ManualResetEvent;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElBuiltinExpressionEvaluator;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElStringTokenizer;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TSBSftpRealpathControl;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Wraps an SSH client and an SFTP client behind blocking calls. Every SFTP request goes through
 * the FSR lock one at a time.
 */
public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer {
  protected TElSSHClient FClient;
  protected TElSftpClient FSFTPClient;
  protected long FCurrUploadDelta;
  protected TElSharedResource FSR;
  protected TElSftpOperation FCurOp;
  protected Object FOpParams;
  protected String FOpStrParams;
  protected int FLastOpTick;
  protected ManualResetEvent FKeepInProgressEvent;

  /*! <summary>Reads data from a file.</summary>
    <param name="handle">The handle of the source file.</param>
    <param name="offset">The offset within the file to read from.</param>
    <param name="buffer">The buffer to read the data into.</param>
    <param name="startIndex">The index in the buffer where the data is placed.</param>
    <param name="count">The number of bytes to read.</param>
    <returns>The value returned by the underlying SFTP client read.</returns> */
  public final int read(byte[] handle, long offset, byte[] buffer, int startIndex, int count) {
    // Every SFTP call holds the FSR write lock, released in finally even when the call throws.
    // FLastOpTick records the tick at which the latest call started, narrowed to int.
    FSR.waitToWrite();
    try {
      // read records its operation in FCurOp and returns the readSync result unchanged.
      FCurOp = TElSftpOperation.soRead;
      FLastOpTick = (int) SBUtils.getTickCount();
      return FSFTPClient.readSync(handle, offset, buffer, startIndex, count);
    } finally {
      FSR.done();
    }
  }


  public final void textSeek(byte[] handle, long position) throws InterruptedException {
    FSR.waitToWrite();
    try {
      // Unlike read, textSeek leaves FCurOp as it was.
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.textSeekSync(handle, position);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Removes the directory located at the specified path.</summary>
    <param name="path">Target directory path.</param> */
  public final void removeDirectory(String path) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.removeDirectorySync(path);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Removes the directory located at the specified path, optionally recursively.</summary>
    <param name="path">Target directory path.</param>
    <param name="recursive">Either true to delete all subfolders as well, or false otherwise.</param>
    <remarks><para>The recursive version of this method deletes the files from the
    directory and its subdirectories, and then removes all subdirectories.</para></remarks> */
  public final void removeDirectory(String path, boolean recursive) {
    // A null or empty path does nothing in either mode.
    if ((path == null ? 0 : path.length()) != 0) {
      if (!recursive) {
        removeDirectory(path);
      } else {
        
        // Adds a trailing '/' so the file removal and the subtree walk can append names directly;
        // "/tmp/a" becomes "/tmp/a/".
        if (path.charAt((path == null ? 0 : path.length()) - 1) != '/') {
          String[] ts = new String[1];
          system.fpc_initialize_array_unicodestring(ts, 0);
          ts[0] = "";
          system.fpc_unicodestr_concat(ts, path, "/");
          path= (ts[0]);
        }
        // Files directly in path go first (mask "*", not case sensitive, not recursive).
        // Subdirectories follow in removeDirectorySubtree.
        removeFiles(path, "*", false, true);
        removeDirectorySubtree(path);
      }
    }
  }


  /*! <summary>Removes the directory and all sub directories located at the specified path.</summary>
    <param name="path">Target directory path.</param> */
  protected final void removeDirectorySubtree(String path) {
    // Subdirectories are removed depth first. Then path itself is removed, once its listing is
    // released and its handle closed. Files are not removed here.
    try {
      try {
        SBUtils.emptyArray();
        byte[] h = openDirectory(path);
        try {
          ArrayList ftstr = new ArrayList();
          try {
            readDirectory(h, ftstr);
            // HighInd is count minus 1, so an empty listing skips the loop. Ind starts at -1 and
            // is incremented before use.
            int HighInd = ftstr.getCount() - 1;
            int Ind = -1;
            if (HighInd >= 0) {
              String t = "";
              do {
                Ind++;
                TElSftpFileInfo e = (TElSftpFileInfo) ftstr.getItem(Ind);
                // "." and ".." are skipped; following them would recurse into the same or parent
                // directory without end.
                if (system.fpc_unicodestr_compare_equal(e.getName(), ".") != 0
                    && system.fpc_unicodestr_compare_equal(e.getName(), "..") != 0
                    && e.getAttributes().getDirectory()) {
                  String[] ts = new String[1];
                  system.fpc_initialize_array_unicodestring(ts, 0);
                  ts[0] = t;
                  // path must end with '/' for this concatenation. "/a/" plus "b" gives "/a/b",
                  // and the slash added below turns it into "/a/b/".
                  system.fpc_unicodestr_concat(ts, path, e.getName());
                  t= (ts[0]);
                  if (((t == null ? 0 : t.length()) > 0) && (t.charAt((t == null ? 0 : t.length()) - 1) != '/')) {
                    String[] ts1 = new String[1];
                    system.fpc_initialize_array_unicodestring(ts1, 0);
                    ts1[0] = t;
                    system.fpc_unicodestr_concat(ts1, t, "/");
                    t= (ts1[0]);
                  }
                  removeDirectorySubtree(t);
                }
              } while (!(HighInd <= Ind));
            }
            // Each entry object is freed here, before the list itself is freed in the finally
            // block.
            HighInd = ftstr.getCount() - 1;
            if (HighInd >= 0) {
              Ind = -1;
              do {
                Ind++;
                ((TElSftpFileInfo)(ftstr.getItem(Ind))).Free();
              } while (!(HighInd <= Ind));
            }
          } finally {
            // freeAndNil takes a one-element array so that it can clear the variable, standing in
            // for a by-reference argument.
            Object[] ftstr1 = {ftstr};
            SBUtils.freeAndNil(ftstr1);
            ftstr= ((ArrayList) ftstr1[0]);
          }
        } finally {
          // The handle is closed even if reading fails, and always before removeDirectory(path)
          // runs below.
          closeHandle(h);
        }
        removeDirectory(path);
      } catch (Exception exc) {
        // ordinal 1 of the error handling mode always propagates the error
        if ((getOperationErrorHandling().fpcOrdinal() == 1) ||
            SBUtils.defaultExceptionHandler(exc)) {
          // In any other mode the error is rethrown only when defaultExceptionHandler returns
          // true. Otherwise it is dropped and the method returns normally.
          throw exc;
        }
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

 
  /*! <summary>Removes the file located at the specified path (see <see cref="RemoveFiles(TElStringList)"/> overload method for batch operation).</summary>
    <param name="path">Target file path.</param>
    <remarks>For batch file deletion operation please refer to the <see
    cref="RemoveFiles(TElStringList)"/> overloaded method.</remarks> */
  public final void removeFile(String path) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.removeFileSync(path);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Collects the paths of the files in a directory whose names match a mask.</summary>
    <param name="directory">The directory to list.</param>
    <param name="mask">One or more masks separated by the pipe (|) symbol, or an
    expression prefixed with "expr:".</param>
    <param name="caseSensitive">Whether the masks should be case sensitive.</param>
    <param name="recursive">Whether to look for files in subfolders.</param>
    <param name="filenames">The list the matching paths are added to.</param> */
  protected final void getFilenamesMatchingTheMask(String directory, String mask, boolean caseSensitive, boolean recursive, TElStringList filenames) {
    try {
      String dir = directory;
      TElStringTokenizer tokenizer;
      TElBuiltinExpressionEvaluator evaluator;
      TElStringList masks;
      String expression;
      // There are three mask forms. "expr:" selects the expression evaluator, and "regex:" is
      // rejected with EElSimpleSFTPClientError. Anything else is split on '|' into plain masks, so
      // "*.txt|*.log" gives two masks.
      if (!SBStrUtils.stringStartsWith(mask, "expr:", true)) {
        if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        }
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        tokenizer.setSourceString(mask);
        masks = tokenizer.getAll();
        evaluator = null;
        expression = "";
      } else {
        // the expression follows the "expr:" prefix
        expression = SBStrUtils.stringSubstring(mask, 6, (mask == null ? 0 : mask.length()) - 5);
        evaluator = new TElBuiltinExpressionEvaluator();
        evaluator.setExpression(expression);
        masks = null;
        tokenizer = null;
      }
      try {
        // Appending '/' lets dir plus name form a full path. "/data" becomes "/data/", while ""
        // and "/data/" stay as they are.
        if (((directory == null ? 0 : directory.length()) > 0) && (directory.charAt((directory == null ? 0 : directory.length()) - 1) != '/')) {
          String[] ts = new String[1];
          system.fpc_initialize_array_unicodestring(ts, 0);
          ts[0] = "";
          system.fpc_unicodestr_concat(ts, directory, "/");
          dir= (ts[0]);
        }
        byte[] h = openDirectory(dir);
        try {
          ArrayList entries = new ArrayList();
          try {
            readDirectory(h, entries);
            int HighInd = entries.getCount() - 1;
            int Ind = -1;
            if (HighInd >= 0) {
              String t = "";
              do {
                Ind++;
                TElSftpFileInfo e = (TElSftpFileInfo) entries.getItem(Ind);
                // "." and ".." are skipped so the walk never revisits the current or parent
                // directory.
                if (system.fpc_unicodestr_compare_equal(e.getName(), ".") != 0
                    && system.fpc_unicodestr_compare_equal(e.getName(), "..") != 0) {
                  if (!e.getAttributes().getDirectory()) {
                    boolean matches = false;
                    // The variables are rebuilt for every file, so values from the previous entry
                    // never carry over. FileSize, FileCTime and FileMTime are added only when the
                    // entry reports that attribute, so an expression may find them absent.
                    if (!SBStrUtils.stringIsEmpty(expression)) {
                      evaluator.getVariables().clear();
                      evaluator.getVariables().add("CurrentTime", (TObject) (Object) SBUtils.utcNow());
                      evaluator.getVariables().add("FileName", (TObject) (Object) e.getName());
                      if (e.getAttributes().isAttributeIncluded(1)) {
                        evaluator.getVariables().add("FileSize",
                            (TObject) (Object) Integer.valueOf((int) e.getAttributes().getSize()));
                      }
                      if (e.getAttributes().isAttributeIncluded(256)) {
                        evaluator.getVariables().add("FileCTime", (TObject) (Object) e.getAttributes().getCTime());
                      }
                      if (e.getAttributes().isAttributeIncluded(128)) {
                        evaluator.getVariables().add("FileMTime", (TObject) (Object) e.getAttributes().getMTime());
                      }
                      // The expression must yield a Boolean; any other result type makes this cast
                      // throw.
                      matches = (Boolean) evaluator.getResultValue();
                    } else if (SBStrUtils.stringIsEmpty("")) {
                      int MaskHigh = masks.getCount() - 1;
                      // Masks are alternatives: the first match accepts the file and the rest are
                      // not tried.
                      for (int j = 0; j <= MaskHigh; j++) {
                        if (SBStrUtils.filenameMatchesMask(e.getName(), masks.getString(j), caseSensitive)) {
                          matches = true;
                          break;
                        }
                      }
                    }
                    if (matches) {
                      String[] ts = new String[1];
                      system.fpc_initialize_array_unicodestring(ts, 0);
                      ts[0] = "";
                      system.fpc_unicodestr_concat(ts, dir, e.getName());
                      // Only non-directory entries are collected, each as dir plus name.
                      filenames.add(ts[0]);
                    }
                  } else if (recursive) {
                    // This subdirectory path has no trailing slash; the recursive call adds one.
                    // Results from every level go into the same filenames list.
                    String[] ts = new String[1];
                    system.fpc_initialize_array_unicodestring(ts, 0);
                    ts[0] = t;
                    system.fpc_unicodestr_concat(ts, dir, e.getName());
                    t= (ts[0]);
                    getFilenamesMatchingTheMask(t, mask, caseSensitive, recursive, filenames);
                  }
                }
              } while (!(HighInd <= Ind));
            }
            HighInd = entries.getCount() - 1;
            if (HighInd >= 0) {
              Ind = -1;
              do {
                Ind++;
                ((TElSftpFileInfo)(entries.getItem(Ind))).Free();
              } while (!(HighInd <= Ind));
            }
          } finally {
            Object[] entries1 = {entries};
            SBUtils.freeAndNil(entries1);
            entries= ((ArrayList) entries1[0]);
          }
        } finally {
          closeHandle(h);
        }
      } finally {
        // Only one side was created, either the evaluator or the tokenizer and masks; the other
        // stays null here.
        Object[] evaluator1 = {evaluator};
        SBUtils.freeAndNil(evaluator1);
        evaluator= ((TElBuiltinExpressionEvaluator) evaluator1[0]);
        Object[] tokenizer1 = {tokenizer};
        SBUtils.freeAndNil(tokenizer1);
        tokenizer= ((TElStringTokenizer) tokenizer1[0]);
        Object[] masks1 = {masks};
        SBUtils.freeAndNil(masks1);
        masks= ((TElStringList) masks1[0]);
        String[] ts = new String[1];
        system.fpc_initialize_array_unicodestring(ts, 0);
        ts[0] = expression;
        SBUtils.releaseString(ts);
        expression= (ts[0]);
        String[] ts1 = new String[1];
        system.fpc_initialize_array_unicodestring(ts1, 0);
        ts1[0] = "";
        SBUtils.releaseString(ts1);
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }


  /*! <summary>Removes files matching a mask in the directory located at the specified path.</summary>
    <param name="directory">The directory from which the files will be deleted.</param>
    <param name="mask">A mask to be applied for filename matching. The mask can
    contain asterisks. Several masks can be specified, separated by the pipe (|)
    symbol.</param>
    <param name="caseSensitive">Whether the masks should be case sensitive.</param>
    <param name="recursive">Whether to remove files in subforders.</param> */
  public final void removeFiles(String directory, String mask, boolean caseSensitive, boolean recursive) {
    // A null or empty directory does nothing, and the mask is never examined.
    if ((directory == null ? 0 : directory.length()) != 0) {
      TElStringList filenames = new TElStringList();
      try {
        // Names are collected before FSR is taken here; only the batch removal runs under this
        // lock.
        getFilenamesMatchingTheMask(directory, mask, caseSensitive, recursive, filenames);
        FSR.waitToWrite();
        try {
          FLastOpTick = (int) SBUtils.getTickCount();
          FSFTPClient.removeFilesSync(filenames);
        } finally {
          FSR.done();
        }
      } finally {
        Object[] filenames1 = {filenames};
        SBUtils.freeAndNil(filenames1);
        filenames= ((TElStringList) filenames1[0]);
      }
    }
  }


  /*! <summary>Removes files specified in the list (see <see cref="RemoveFile(String)"/> overload method for single file operation).</summary>
    <param name="files">The list of files to delete.</param> */
  public final void removeFiles(TElStringList files) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.removeFilesSync(files);
    } finally {
      FSR.done();
    }
  }

  /*! <summary>Removes files specified in the list (see <see cref="RemoveFile(String)"/> overload method for single file operation).</summary>
    <param name="files">The list of files to delete.</param> */
  public final void removeFiles(String[] files) {
    // A null array is treated as empty and still leads to a removeFiles call with an empty list.
    int count = (files == null ? 0 : files.length);
    String[] filesCopy = new String[count];
    system.fpc_initialize_array_unicodestring(filesCopy, 0);
    system.fpc_copy_shallow_array(files, filesCopy, -1, -1);
    TElStringList fl = new TElStringList();
    try {
      for (int i = 0, stop = count - 1; i <= stop; i++) {
        fl.add(filesCopy[i]);
      }
      removeFiles(fl);
    } finally {
      Object[] fl1 = {fl};
      SBUtils.freeAndNil(fl1);
      fl= ((TElStringList) fl1[0]);
    }
  }


  /*! <summary>Renames a file.</summary>
    <param name="oldPath">The file's old name (path).</param>
    <param name="newPath">The file's new name (path).</param> */
  public final void renameFile(String oldPath, String newPath) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.renameFileSync(oldPath, newPath);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Returns the absolute path for the specified file/directory name.</summary>
    <param name="filename">The directory to convert to fully qualified path.</param> */
  public final String requestAbsolutePath(String filename) {
    String result = "";
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      // The result is read from FOpStrParams after the call, not from requestAbsolutePathSync;
      // FCurOp marks which operation it belongs to.
      FCurOp = TElSftpOperation.soRequestAbsolutePath;
      FSFTPClient.requestAbsolutePathSync(filename);
    } finally {
      FSR.done();
    }
    result = FOpStrParams;
    return result;
  }


  /*! <summary>Returns the absolute path for the specified file/directory name,
    using the given realpath control.</summary>
    <param name="filename">The directory to convert to fully qualified path.</param>
    <param name="controlByte">Control value for the realpath request.</param>
    <param name="composePath">Path components for the request.</param> */
  public final String requestAbsolutePathEx(String filename, TSBSftpRealpathControl controlByte, TElStringList composePath) {
    String result = "";
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      // As in requestAbsolutePath, the returned text comes from FOpStrParams.
      FCurOp = TElSftpOperation.soRequestAbsolutePath;
      FSFTPClient.requestAbsolutePathExSync(filename, controlByte, composePath);
    } finally {
      FSR.done();
    }
    result = FOpStrParams;
    return result;
  }


  /*! <summary>Request file attributes by file path.</summary>
    <param name="path">The path of the file to get the attributes for.</param>
    <param name="FollowLinks">Whether to follow links or not.</param>
    <param name="ReturnFileAttributes">The location to save the attributes into.</param> */
  public final void requestAttributes(String path, boolean followLinks, TElSftpFileAttributes returnFileAttributes) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAttributes;
      // FOpParams holds the caller's attributes object for this request, tagged by FCurOp.
      FOpParams = returnFileAttributes;
      FSFTPClient.requestAttributesSync(path, followLinks);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Request file attributes by handle.</summary>
    <param name="fileHandle">The handle of the file to get the attributes for.</param>
    <param name="ReturnFileAttributes">The location to save the attributes into.</param>
    <remarks>The file needs to be opened before an operation on its
    attributes can be requested.</remarks> */
  public final void requestAttributes(byte[] fileHandle, TElSftpFileAttributes returnFileAttributes) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAttributes;
      FOpParams = returnFileAttributes;
      FSFTPClient.requestAttributesSync(fileHandle);
    } finally {
      FSR.done();;
    }
  }


  /*! <summary>Set file attributes by file path.</summary>
    <param name="path">The path of the file to change the attributes of.</param>
    <param name="FileAttributes">The attributes to apply to the file.</param> */
  public final void setAttributes(String path, TElSftpFileAttributes fileAttributes) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.setAttributesSync(path, fileAttributes);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Set file attributes by file handle.</summary>
    <param name="fileHandle">The handle of the file to change the attributes of.</param>
    <param name="FileAttributes">The attributes to apply to the file.</param>
    <remarks>The file needs to be opened before an operation on its attributes can
    be requested.</remarks> */
  public final void setAttributesByHandle(byte[] fileHandle, TElSftpFileAttributes fileAttributes) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.setAttributesByHandleSync(fileHandle, fileAttributes);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Sets the client's authentication types.</summary>
    <param name="Value">A combination of authentication types.</param> */
  public final void setAuthenticationTypes(int value) {
    // The configuration setters pass straight to FClient without taking the FSR lock.
    FClient.setAuthenticationTypes(value);
  }


  /*! <summary>Sets the client host name.</summary>
    <param name="Value">The new client host name.</param> */
  public final void setClientHostname(String value) {
    FClient.setClientHostName(value);
  }


  /*! <summary>Sets the client user name.</summary>
    <param name="Value">The new client user name.</param> */
  public final void setClientUsername(String value) {
    FClient.setClientUserName(value);
  }


  /*! <summary>Enables or disables the compression algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setCompressionAlgorithm(short algorithm, boolean value) {
    FClient.setCompressionAlgorithm(algorithm, value);
  }


  /*! <summary>Adjusts compression level.</summary>
    <param name="Value">The new compression level.</param> */
  public final void setCompressionLevel(int value) {
    FClient.setCompressionLevel(value);
  }


  /*! <summary>Enables or disables encryption algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setEncryptionAlgorithm(short algorithm, boolean value) {
    FClient.setEncryptionAlgorithm(algorithm, value);
  }


  /*! <summary>Enables or disables compression for outgoing streams.</summary>
    <param name="Value">Specifies whether compression should be forced on all outgoing streams.</param> */
  public final void setForceCompression(boolean value) {
    FClient.setForceCompression(value);
  }


  /*! <summary>Enables or disables Key Exchange algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setKexAlgorithm(short algorithm, boolean value) {
    FClient.setKexAlgorithm(algorithm, value);
  }


  /*! <summary>Links a key storage object and makes it available in the current
    client.</summary>
    <param name="Value">The key storage object.</param> */
  public final void setKeyStorage(TElSSHCustomKeyStorage value) {
    FClient.setKeyStorage(value);
  }


  /*! <summary>Enables or disables MAC algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setMACAlgorithm(short algorithm, boolean value) {
    FClient.setMACAlgorithm(algorithm, value);
  }


  /*! <summary>Sets the user password.</summary>
    <param name="Value">The new user password.</param> */
  public final void setPassword(String value) {
    FClient.setPassword(value);
  }


  /*! <summary>Enables or disables Public Key algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setPublicKeyAlgorithm(short algorithm, boolean value) {
    FClient.setPublicKeyAlgorithm(algorithm, value);
  }


  /*! <summary>Sets the Client's software name.</summary>
    <param name="Value">The new software name.</param> */
  public final void setSoftwareName(String value) {
    FClient.setSoftwareName(value);
  }


  /*! <summary>Sets the username.</summary>
    <param name="Value">The new username.</param> */
  public final void setUsername(String value) {
    FClient.setUserName(value);
  }


  /*! <summary>Sets the SFTP protocol versions supported by this implementation.</summary>
    <param name="Value">A combination of protocol versions.</param> */
  public final void setVersions(short value) {
    // Protocol versions are set on FSFTPClient, not on the SSH client.
    FSFTPClient.setVersions(value);
  }


  /*! <summary>Writes data to a file.</summary>
    <param name="fileHandle">The handle of the destination file.</param>
    <param name="fileOffset">The offset within the file where the data should be written.</param>
    <param name="buffer">The bytes to write to the file.</param>
    <remarks>This is a synchronous method.</remarks> */
  public final void write(byte[] fileHandle, long fileOffset, byte[] buffer) {
    // Sends the buffer in chunks of at most 131072 bytes. Each chunk takes the FSR lock on its
    // own, so other calls can run between chunks. A 300000-byte buffer goes out as 131072, 131072
    // and 37856 bytes, at fileOffset, fileOffset+131072 and fileOffset+262144. A null or empty
    // buffer sends nothing.
    byte[] r = new byte[0];
    int offset = 0, i = 0;
    // FCurrUploadDelta counts only the bytes of this call. It is reset here and raised after each
    // chunk succeeds, so after a failure it holds the bytes written before the failing chunk.
    FCurrUploadDelta = 0;
    offset = (buffer == null ? 0 : buffer.length);
    long t = 0, w = 0;
    int q = 0;
    while (offset > i) {
      try {
        w = offset - i;
        t = 131072;
        q = (int) SBUtils.min(w, t);
        // r is resized to exactly q bytes on each pass, so the last, shorter chunk is not padded
        // with bytes from the previous one.
        r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[q], false, true);
        SBUtils.sbMove(buffer, i + 0, r, 0, q + 0);
        FSR.waitToWrite();
        try {
          FLastOpTick = (int) SBUtils.getTickCount();
          FSFTPClient.writeSync(fileHandle, fileOffset, r);
        } finally {
          FSR.done();
        }
        i = i + q;
        fileOffset = fileOffset + q;
        FCurrUploadDelta = FCurrUploadDelta + q;
      } catch (Throwable e) {
        {
          // On any failure the chunk buffer is released before the same error is thrown again.
          byte[][] v = new byte[1][];
          system.fpc_initialize_array_dynarr(v, 0);
          v[0] = r;
          SBUtils.releaseArray(v);
          r= (v[0]);
        }
        throw e;
      }
    }
    {
      byte[][] v = new byte[1][];
      system.fpc_initialize_array_dynarr(v, 0);
      v[0] = r;
      SBUtils.releaseArray(v);
      r= (v[0]);
    }
  }


  /**
   * Blocks with no timeout until FKeepInProgressEvent is set.
   */
  protected final void waitKeepAliveComplete() {
    FKeepInProgressEvent.waitOne();
  }

}
