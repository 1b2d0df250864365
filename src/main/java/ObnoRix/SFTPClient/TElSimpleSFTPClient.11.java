package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElBuiltinExpressionEvaluator;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElStringTokenizer;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Wraps a TElSftpClient with blocking calls. Each operation here takes FSR for writing, so only
 * one operation runs at a time, and records which operation is in progress before it starts.
 */
public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer {
  protected TElSftpClient FSFTPClient;
  protected TElSharedResource FSR;
  protected TElSftpOperation FCurOp;
  protected int FLastOpTick;
  protected Object FOpParams;

  public final void listDirectory(String path, ArrayList out, boolean recursive) throws Exception {
    // Starts as an empty array, not null, so the outer finally always has a value to pass to
    // closeHandle, even when openDirectory throws.
    byte[] handle = new byte[0];
    if (out == null) {
      throw new Exception("Listing argument shouldn\'t be equal to null");
    }
    try {
      handle = openDirectory(path);
      if (!recursive) {
        readDirectory(handle, out);
      } else {
        ArrayList files = new ArrayList();
        try {
          readDirectory(handle, files);
          int last = files.getCount() - 1;
          int i = -1;
          if (last >= 0) {
            String newpath = "";
            do {
              i++;
              TElSftpFileInfo info = (TElSftpFileInfo) files.getItem(i);
              // Skipping "." and ".." stops the recursion from reopening the same directory or its
              // parent without end.
              if ((system.fpc_unicodestr_compare_equal(info.getName(), ".") != 0 && system.fpc_unicodestr_compare_equal(info.getName(), "..") != 0)) {
                if (!info.getAttributes().getDirectory()) {
                  // The stored path is the parent directory with a trailing slash, e.g. "/home"
                  // becomes "/home/". The root "/" already ends in a slash, so it is kept as is.
                  info.setPath(path);
                  if (system.fpc_unicodestr_compare_equal(path, "/") != 0) {
                    String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                    sv[0] = "";
                    system.fpc_unicodestr_concat(sv, info.getPath(), "/");
                    info.setPath(sv[0]);
                  }
                  // Ownership of the entry passes to out. Only the list container is freed below.
                  out.add_2(info);
                } else {
                  info.setPath(path);
                  if (system.fpc_unicodestr_compare_equal(path, "/") != 0) {
                    String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                    sv[0] = "";
                    system.fpc_unicodestr_concat(sv, info.getPath(), "/");
                    info.setPath(sv[0]);
                  }
                  out.add_2(info);
                  // Child path, e.g. "/" + "docs" gives "/docs", but "/home" + "/" + "docs" gives
                  // "/home/docs".
                  if (system.fpc_unicodestr_compare_equal(path, "/") == 0) {
                    String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                    sv[0] = newpath;
                    system.fpc_unicodestr_concat(sv, path, info.getName());
                    newpath = sv[0];
                  } else {
                  String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                  sv[0] = newpath;
                  String[] parts = new String[3]; system.fpc_initialize_array_unicodestring(parts, 0);
                  parts[0] = path;
                  parts[1] = "/";
                  parts[2] = info.getName();
                  system.fpc_unicodestr_concat_multi(sv, parts);
                  newpath = sv[0];
                  }
                  // Depth first: a directory's entry is added to out before everything under it.
                  listDirectory(newpath, out, true);
                }
              }
            } while (last > i);
          }
        } finally {
          Object[] ref = new Object[1]; ref[0] = files;
          SBUtils.freeAndNil(ref);
          files = (ArrayList) ref[0];
        }
      }
    } finally {
      closeHandle(handle);
    }
  }

  public final void readDirectory(byte[] handle, ArrayList items, String mask, boolean matchCase, boolean includeFiles, boolean includeDirs) {
    readDirectory(handle, items, mask, mask, matchCase, includeFiles, includeDirs);
  }

  public final void readDirectory(byte[] handle, ArrayList items, String mask, String fileSysMask, boolean matchCase, boolean includeFiles, boolean includeDirs) {
    try {
      String s = "";
      String regexMask = "";
      TElStringTokenizer tokenizer = null;
      TElStringList masks = null;
      TElBuiltinExpressionEvaluator eval = null;
      // A mask starting with "expr:" is taken as a boolean expression over file properties.
      // Anything else, except a "regex:" mask, which is rejected, is a list of wildcard masks.
      if (!SBStrUtils.stringStartsWith(mask, "expr:", true)) {
        if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        } else {
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        // "|" separates alternative masks, e.g. "*.txt|*.log" keeps an entry that matches either
        // one.
        tokenizer.setSourceString(mask);
        masks = tokenizer.getAll();
        }
      } else {
        int len = mask == null ? 0 : mask.length();
        // len becomes the number of characters after the five-character "expr:" prefix, e.g. 3 for
        // "expr:a>1".
        len -= 5;
        s = SBStrUtils.stringSubstring(mask, 6, len);
        eval = new TElBuiltinExpressionEvaluator();
        eval.setExpression(s);
      }

      try {
        ArrayList files = new ArrayList();
        try {
          readDirectory(handle, files);
          int last = files.getCount() - 1;
          int i = -1;
          if (last >= 0) {
            do {
              i++;
              TElSftpFileInfo si = (TElSftpFileInfo) files.getItem(i);
              boolean matches = false;
              if ((!si.getAttributes().getDirectory() && includeFiles) || (si.getAttributes().getDirectory() && includeDirs)) {
                if (!SBStrUtils.stringIsEmpty(s)) {
                  // Cleared for each entry so an attribute missing from this entry cannot keep the
                  // previous entry's value.
                  eval.getVariables().clear();
                  eval.getVariables().add("CurrentTime", (TObject) (Object) SBUtils.utcNow());
                  eval.getVariables().add("FileName", (TObject) (Object) si.getName());
                  // attribute flags: 1 = size, 256 = creation time, 128 = modification time
                  if (si.getAttributes().isAttributeIncluded(1)) {
                    // The narrowing cast keeps only the low 32 bits of the size, so 2^32 + 5 bytes
                    // is seen as 5.
                    eval.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) si.getAttributes().getSize()));
                  }

                  if (si.getAttributes().isAttributeIncluded(256)) {
                    eval.getVariables().add("FileCTime", (TObject) (Object) si.getAttributes().getCTime());
                  }

                  if (si.getAttributes().isAttributeIncluded(128)) {
                    eval.getVariables().add("FileMTime", (TObject) (Object) si.getAttributes().getMTime());
                  }

                  // The expression must evaluate to a Boolean, otherwise this cast throws.
                  matches = (Boolean) eval.getResultValue();
                } else if (!SBStrUtils.stringIsEmpty("")) {
                  matches = false;
                } else {
                  matches = false;
                  int lastMask = masks.getCount() - 1;
                  int i1 = -1;
                  if (lastMask >= 0) {
                    do {
                      i1++;
                      if (SBStrUtils.filenameMatchesMask(si.getName(), masks.getString(i1), matchCase)) {
                        matches = true;
                        break;
                      }
                    } while (lastMask > i1);
                  }

                }
              }
              // Entries that fail the filter, or are of an excluded kind, are freed here. Matching
              // ones are owned by items from now on.
              if (!matches) {
                Object[] ref = new Object[1]; ref[0] = si;
                SBUtils.freeAndNil(ref);
                si = (TElSftpFileInfo) ref[0];
              } else {
                items.add_2(si);
              }
            } while (last > i);
          }
        } finally {
          Object[] ref = new Object[1]; ref[0] = files;
          SBUtils.freeAndNil(ref);
          files = (ArrayList) ref[0];
        }
      } finally {
        Object[] ref = new Object[1]; ref[0] = eval;
        SBUtils.freeAndNil(ref);
        eval = (TElBuiltinExpressionEvaluator) ref[0];
        ref = new Object[1]; ref[0] = tokenizer;
        SBUtils.freeAndNil(ref);
        tokenizer = (TElStringTokenizer) ref[0];
        ref = new Object[1]; ref[0] = masks;
        SBUtils.freeAndNil(ref);
        masks = (TElStringList) ref[0];
        String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
        sv[0] = s;
        SBUtils.releaseString(sv);
        s = sv[0];
        String[] sv2 = new String[1]; system.fpc_initialize_array_unicodestring(sv2, 0);
        sv2[0] = regexMask;
        SBUtils.releaseString(sv2);
        regexMask = sv2[0];
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public final void readDirectory(byte[] handle, ArrayList items, String mask, String fileSysMask, boolean matchCase, boolean includeFiles, boolean includeDirs, boolean recursive, String basepath) {
    try {
      String s = "";
      String regexMask = "";
      TElStringTokenizer tokenizer = null;
      TElStringList masks = null;
      TElBuiltinExpressionEvaluator eval = null;
      if (!SBStrUtils.stringStartsWith(mask, "expr:", true)) {
        if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        } else {
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        tokenizer.setSourceString(mask);
        masks = tokenizer.getAll();
        }
      } else {
        int len = mask == null ? 0 : mask.length();
        len -= 5;
        s = SBStrUtils.stringSubstring(mask, 6, len);
        eval = new TElBuiltinExpressionEvaluator();
        eval.setExpression(s);
      }

      try {
        ArrayList files = new ArrayList();
        try {
          readDirectory(handle, files);
          int last = files.getCount() - 1;
          int i = -1;
          if (last >= 0) {
            String newpath = "";
            do {
              i++;
              TElSftpFileInfo si = (TElSftpFileInfo) files.getItem(i);
              // Subdirectories are walked whatever the mask and includeDirs say. The filter only
              // decides which entries are returned, not where the search goes.
              if (recursive && (si.getAttributes().getDirectory() && (system.fpc_unicodestr_compare_equal(si.getName(), ".") != 0 && system.fpc_unicodestr_compare_equal(si.getName(), "..") != 0))) {
                if (system.fpc_unicodestr_compare_equal(basepath, "/") == 0) {
                  String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                  sv[0] = newpath;
                  system.fpc_unicodestr_concat(sv, basepath, si.getName());
                  newpath = sv[0];
                } else {
                String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                sv[0] = newpath;
                String[] parts = new String[3]; system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = basepath;
                parts[1] = "/";
                parts[2] = si.getName();
                system.fpc_unicodestr_concat_multi(sv, parts);
                newpath = sv[0];
                }
                // The child handle is closed in finally, so an error deeper in the tree does not
                // leave it open.
                byte[] newhandle = openDirectory(newpath);
                try {
                  // The descent happens before this directory's own entry is tested, so its
                  // contents land in items ahead of the entry itself.
                  readDirectory(newhandle, items, mask, fileSysMask, matchCase, includeFiles, includeDirs, recursive, newpath);
                } finally {
                  closeHandle(newhandle);
                }
              }
              boolean matches = false;
              if ((!si.getAttributes().getDirectory() && includeFiles) || (si.getAttributes().getDirectory() && includeDirs)) {
                if (!SBStrUtils.stringIsEmpty(s)) {
                  eval.getVariables().clear();
                  eval.getVariables().add("CurrentTime", (TObject) (Object) SBUtils.utcNow());
                  eval.getVariables().add("FileName", (TObject) (Object) si.getName());
                  // attribute flags: 1 = size, 256 = creation time, 128 = modification time
                  if (si.getAttributes().isAttributeIncluded(1)) {
                    eval.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) si.getAttributes().getSize()));
                  }

                  if (si.getAttributes().isAttributeIncluded(256)) {
                    eval.getVariables().add("FileCTime", (TObject) (Object) si.getAttributes().getCTime());
                  }

                  if (si.getAttributes().isAttributeIncluded(128)) {
                    eval.getVariables().add("FileMTime", (TObject) (Object) si.getAttributes().getMTime());
                  }

                  matches = (Boolean) eval.getResultValue();
                } else if (!SBStrUtils.stringIsEmpty("")) {
                  matches = false;
                } else {
                  matches = false;
                  int lastMask = masks.getCount() - 1;
                  int i1 = -1;
                  if (lastMask >= 0) {
                    do {
                      i1++;
                      if (SBStrUtils.filenameMatchesMask(si.getName(), masks.getString(i1), matchCase)) {
                        matches = true;
                        break;
                      }
                    } while (lastMask > i1);
                  }

                }
              }
              if (!matches) {
                Object[] ref = new Object[1]; ref[0] = si;
                SBUtils.freeAndNil(ref);
                si = (TElSftpFileInfo) ref[0];
              } else {
                // Same path rule as in listDirectory: basepath plus a trailing slash, except at
                // the root.
                si.setPath(basepath);
                if (system.fpc_unicodestr_compare_equal(basepath, "/") != 0) {
                  String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                  sv[0] = "";
                  system.fpc_unicodestr_concat(sv, si.getPath(), "/");
                  si.setPath(sv[0]);
                }
                items.add_2(si);
              }
            } while (last > i);
          }
        } finally {
          Object[] ref = new Object[1]; ref[0] = files;
          SBUtils.freeAndNil(ref);
          files = (ArrayList) ref[0];
        }
      } finally {
        Object[] ref = new Object[1]; ref[0] = eval;
        SBUtils.freeAndNil(ref);
        eval = (TElBuiltinExpressionEvaluator) ref[0];
        ref = new Object[1]; ref[0] = tokenizer;
        SBUtils.freeAndNil(ref);
        tokenizer = (TElStringTokenizer) ref[0];
        ref = new Object[1]; ref[0] = masks;
        SBUtils.freeAndNil(ref);
        masks = (TElStringList) ref[0];
        String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
        sv[0] = s;
        SBUtils.releaseString(sv);
        s = sv[0];
        String[] sv2 = new String[1]; system.fpc_initialize_array_unicodestring(sv2, 0);
        sv2[0] = regexMask;
        SBUtils.releaseString(sv2);
        regexMask = sv2[0];
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public final void listDirectory(String path, ArrayList out, String mask, boolean matchCase, boolean includeFiles, boolean includeDirs) throws Exception {
    // Checked before openDirectory, so a null list never leaves a handle open.
    if (out == null) {
      throw new Exception("Listing argument shouldn\'t be equal to null");
    }
    // The handle is opened outside the try, so closeHandle runs only if the open succeeded.
    byte[] handle = openDirectory(path);
    try {
      readDirectory(handle, out, mask, matchCase, includeFiles, includeDirs);
    } finally {
      closeHandle(handle);
    }
  }

  public final void listDirectory(String path, ArrayList out, String mask, boolean matchCase, boolean includeFiles, boolean includeDirs, boolean recursive) throws Exception {
    if (out == null) {
      throw new Exception("Listing argument shouldn\'t be equal to null");
    }
    byte[] handle = openDirectory(path);
    try {
      readDirectory(handle, out, mask, mask, matchCase, includeFiles, includeDirs, recursive, path);
    } finally {
      closeHandle(handle);
    }
  }

  public final void readSymLink(String path, TElSftpFileInfo info) {
    FSR.waitToWrite();
    try {
      // The operation kind and the target info are stored before the synchronous call, so the
      // result can be written into info while the lock is held.
      FCurOp = TElSftpOperation.soReadSymLink;
      FOpParams = info;
      // Tick counts are narrowed to int, so this value wraps after about 24.8 days of uptime in
      // milliseconds.
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.readSymLinkSync(path);
    } finally {
      // Released in finally so a failed operation does not block every later call.
      FSR.done();
    }
  }

  /**
   * buffer is a one-element holder. Data is written into buffer[0] from index 0, and the return
   * value is whatever readSync reports for the read.
   */
  public final int read(byte[] handle, long offset, byte[][] buffer, int bytesNeeded) {
    FSR.waitToWrite();
    try {
      FCurOp = TElSftpOperation.soRead;
      FLastOpTick = (int) SBUtils.getTickCount();
      return FSFTPClient.readSync(handle, offset, buffer[0], 0, bytesNeeded);
    } finally {
      FSR.done();
    }
  }

}
