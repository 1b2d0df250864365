package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpRemovalManager;
import ObnoRix.SFTPCommon.TSBSftpErrorEvent;
import ObnoRix.SFTPCommon.TSBSftpExtendedAttribute;
import ObnoRix.SFTPCommon.TSBSftpFileOpenEvent;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpOpenRequestInfo;
import ObnoRix.SFTPCommon.TSBSftpRequestInfo;
import ObnoRix.SFTPCommon.TSBSftpSuccessEvent;
import ObnoRix.SFTPCommon.TSBSftpTextHandleInfo;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * This is an SFTP client run over an SSH tunnel connection. In synchronous mode, a finished
 * request is marked by copying FSyncRequest into FSyncRequestComplete, with the result left in
 * FLastSyncError and FLastSyncComment.
 */
public class TElSftpClient extends TSBBaseObject {
    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected byte[] FLastSyncHandle;

    protected int FSFTPVersion;
    protected TElSftpOperation FSyncRequestComplete;
    protected TElCustomSSHTunnel FTunnel;
    protected TElSSHTunnelConnection FTunnelConnection;
    protected TNotifyEvent FOnOpenConnection =		new TNotifyEvent();
    protected TSBSftpFileOpenEvent FOnOpenFile =				new TSBSftpFileOpenEvent();
    protected TSBSftpErrorEvent FOnError =																	new TSBSftpErrorEvent();
    protected TSBSftpSuccessEvent FOnSuccess = 			new TSBSftpSuccessEvent();
    protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
    protected TSBSftpMessageLoopEvent FMessageLoop =   new TSBSftpMessageLoopEvent();
    
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected int FSftpBufferSize = 0x20000;
    protected byte[] FOutBuffer;
    protected byte[] FInBuffer; 

    protected ArrayList FRequests;
    protected ArrayList FOpenRequests;
    protected ArrayList FTextHandles;
    protected ArrayList FSFTPExt;
    protected boolean FActive;
    protected TElSftpExtendedProperties FExtendedProperties;
    protected TElSftpRemovalManager FRemovalManager;
    protected byte  [] FNewLineConvention;
    protected TSBOperationErrorHandling FOperationErrorHandling;
    protected TElSftpOperation FSyncRequest;
    protected boolean FSynchronousMode;

    final void handleRemovalManagerFinish(TObject Sender) {
        if (FSynchronousMode) {
          FSyncRequestComplete = FSyncRequest;
        }
        TElStringList tmpErrorList = new TElStringList();
        try {
          TElStringList tmpErrorFilenames = new TElStringList();
          try {
            // The errors are copied before the manager is freed below; after freeing, its lists
            // can no longer be read.
            tmpErrorList.assignDeep(FRemovalManager.getErrorList());
            tmpErrorFilenames.assign(FRemovalManager.getErrorFilenames());
            Object[] tmpRef = {FRemovalManager};
            SBUtils.freeAndNil(tmpRef);
            FRemovalManager = (TElSftpRemovalManager) tmpRef[0];
            // Errors are reported only when the error-handling ordinal is 0; any other ordinal
            // reports success even if some removals failed.
            if (tmpErrorList.getCount() <= 0 || FOperationErrorHandling.fpcOrdinal() != 0) {
              // FRemovalManager is already freed and null here, so the ordinal-10 exclusion in
              // doSuccess no longer applies and the synchronous request completes with
              // FLastSyncComment.
              this.doSuccess(FLastSyncComment);
            } else {
              // collect every failed removal into one error message
              String tmpComment = "Failed to remove files:\r\n";
              int j = 0;
              for (int i = 0, tmpForTarget = tmpErrorList.getCount() - 1;
                  i <= tmpForTarget; i++) {
                // Each error entry carries its numeric code as an Integer object.
                j = (Integer) tmpErrorList.getObject(i);
                String tmpMessage = tmpErrorList.getString(i);
                if (SBStrUtils.stringIsEmpty(tmpMessage)) {
                  tmpMessage = "no message";
                }
                // The filename list is read by the same index as the error list, so both lists
                // must have the same count and order.
                tmpComment = tmpComment + tmpErrorFilenames.getString(i) + " (error "
                    + SBStrUtils.intToStr(j) + ", " + tmpMessage + ")";
                // A line break goes only between entries. Two failures give "Failed to remove
                // files:\r\nA (error 2, no message)\r\nB (error 5, denied)".
                if (tmpErrorList.getCount() - 1 != i) {
                  tmpComment = tmpComment + "\r\n";
                }
              }
              // j still holds the code of the last entry, so the reported error code is that of
              // the last failed file, while the comment lists them all.
              FLastSyncError = j;
              FLastSyncComment = tmpComment;

              FSyncRequestComplete = FSyncRequest;
              // In synchronous mode this error event is not raised; the caller reads
              // FLastSyncError and FLastSyncComment instead.
              if (!(getSynchronousMode()) && ((TSBSftpErrorEvent) FOnError).method.code != null)
              ((TSBSftpErrorEvent) FOnError).invoke(this, j, tmpComment);
            }
          } finally {
            Object[] tmpRef = {tmpErrorFilenames};
            SBUtils.freeAndNil(tmpRef);
          }
        } finally {
          Object[] tmpRef = {tmpErrorList};
          SBUtils.freeAndNil(tmpRef);
        }
    }

    final void handleRemovalManagerProgress(TObject Sender, long Total, long Current, TSBBoolean Cancel) {

      if (((TSBProgressEvent) FOnProgress).method.code != null) {

          ((TSBProgressEvent) FOnProgress).invoke(this, Total, Current, Cancel);
      }
    }

    public final void setTunnel(TElCustomSSHTunnel value) {
      // The old tunnel gets empty events so it stops calling back into this client. When the same
      // tunnel is passed again, its handlers are simply bound again.
      if ((FTunnel != value) && (FTunnel!= null)) {

          FTunnel.setOnOpen(new TTunnelEvent());

          FTunnel.setOnClose(new TTunnelEvent());

          FTunnel.setOnError(new TTunnelErrorEvent());
           
      }
      FTunnel = value;
      if (FTunnel!= null) {
        // The handlers are bound by method name and parameter types, so renaming handleTunnelOpen,
        // handleTunnelClose or handleTunnelError, or changing their signatures, breaks the
        // binding.
        FTunnel.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));

        FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));

        FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{TObject.class, int.class, TObject.class}));

        // Only subsystem tunnels get their subsystem set to "sftp".
        if (FTunnel instanceof TElSubsystemSSHTunnel) {
          ((TElSubsystemSSHTunnel)FTunnel).setSubsystem("sftp");
        }
      }
    }

    public final TElCustomSSHTunnel getTunnel() {
      return FTunnel;
    }

    public final int getSFTPExtCount() {
      return FSFTPExt.getCount();
    }

    public final TSBSftpExtendedAttribute getSFTPExt(int Index) {
      // An out-of-range index returns null rather than throwing.
      if (Index >= 0 && FSFTPExt.getCount() > Index) {
        return (TSBSftpExtendedAttribute)FSFTPExt.getItem(Index);
      } else {
        return null;
      }
    }

    public final void setMessageLoop(TSBSftpMessageLoopEvent Value)  {
        FpcBaseProcVarType tmpSender = new TSBSftpMessageLoopEvent();
        // Value must not be null; it is dereferenced here.
        Value.fpcDeepCopy(tmpSender);
      if (((TSBSftpMessageLoopEvent) tmpSender).method.code != null) {
        tmpSender.fpcDeepCopy(FMessageLoop);
      } else {
          // When Value is unassigned, the internal intMessageLoop is installed, so FMessageLoop is
          // never left empty.
          TSBSftpMessageLoopEvent tmpObject = new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]);
          tmpObject.fpcDeepCopy(FMessageLoop);
      } 
    }
    
    protected final void doSend(byte[] Buffer, int Offset, int Count) {
      // This requires an open tunnel connection; FTunnelConnection must not be null.
      FTunnelConnection.sendData(Buffer, Offset, Count);
    }
    
    protected final void doOpenConnection() {
     FActive = true;
      // The open-connection event fires only in asynchronous mode, and FActive is already true
      // when it does.
      if ((((TNotifyEvent) FOnOpenConnection).method.code != null) && (!FSynchronousMode)) {
        ((TNotifyEvent) FOnOpenConnection).invoke(this);
      }
      
      if (getSynchronousMode()) {
        FLastSyncError = 0;
      	FLastSyncComment = "";
      	FSyncRequestComplete = FSyncRequest;
      }
    };
    
    protected final void doOpenFile(byte[] handle) {
          if (((TSBSftpFileOpenEvent) FOnOpenFile).method.code != null) {
            ((TSBSftpFileOpenEvent) FOnOpenFile).invoke(this, handle);
          }

          if (getSynchronousMode()) {
        	  FLastSyncError = 0;
        	  FLastSyncComment = "";
        	  FSyncRequestComplete = FSyncRequest;
        	  // The handle is stored as a copy, so later changes to the caller's array do not
        	  // affect FLastSyncHandle.
        	  FLastSyncHandle = SBStrUtils.sbCopy(handle);
          }
    };
    protected final void doError(int ErrorCode, String ErrorText) {

          if (((TSBSftpErrorEvent) FOnError).method.code != null) {
            ((TSBSftpErrorEvent) FOnError).invoke(this, ErrorCode, ErrorText);
          }

          // In synchronous mode, ordinals 6 and 15 never complete here, and ordinal 10 completes
          // only when no removal manager is live; those requests are completed elsewhere.
          if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) &&
                  (FSyncRequest.fpcOrdinal() != 15) &&
                 ((FSyncRequest.fpcOrdinal() != 10) ||
                  (FRemovalManager == null))) {
            FLastSyncError = ErrorCode;
      	      FLastSyncComment = ErrorText;
      	      FSyncRequestComplete = FSyncRequest;
          }
    };
    
    protected final void doSuccess(String Comment) {

          if (((TSBSftpSuccessEvent) FOnSuccess).method.code != null) {
            ((TSBSftpSuccessEvent) FOnSuccess).invoke(this, Comment);
          }

          // This uses the same completion rule as doError, so success and failure complete exactly
          // the same set of synchronous requests.
          if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) &&
                  (FSyncRequest.fpcOrdinal() != 15) &&
                 ((FSyncRequest.fpcOrdinal() != 10) ||
                  (FRemovalManager == null))) {
            FLastSyncError = 0;
      			FLastSyncComment = Comment;
      			FSyncRequestComplete = FSyncRequest;
          }
    };
    
    protected final void doCloseConnection() {
      FActive = false;
      if (((TNotifyEvent) FOnCloseConnection).method.code != null) {
        ((TNotifyEvent) FOnCloseConnection).invoke(this);
      }
      // Transfers are cleared after the close event and before the synchronous request completes.
      clearTransfers();
      
      if (getSynchronousMode()) {
		FLastSyncError = 0;
		FLastSyncComment = "";
		FSyncRequestComplete = FSyncRequest;
      }
    };
    
    final void pushRequest(TSBSftpRequestInfo req) {
      FRequests.add_2(req);
    }

    /**
     * info[0] stays null when no pending request has this id.
     */
    final void popRequest(int id, TSBSftpRequestInfo[] info) {
        info[0] = null;
        info[0] = null;
        for (int i = 0; FRequests.getCount() > i; i++) {
          TSBSftpRequestInfo temp = (TSBSftpRequestInfo)FRequests.getItem(i);
          if (temp.Id == id) {
            info[0] = temp;
            FRequests.remove(temp);
          }
    	  }
      }

    final void intPushOpenRequest(TSBSftpOpenRequestInfo req) {
      FOpenRequests.add_2(req);
    }

    /**
     * Open requests are handled first in, first out; info[0] is null when the queue is empty.
     */
    final void intPopOpenRequest(TSBSftpOpenRequestInfo[] info) {
        info[0] = null;
        if (FOpenRequests.getCount() <= 0) {
          info[0] = null;
        } else {
          info[0] = (TSBSftpOpenRequestInfo)FOpenRequests.getItem(0);
          FOpenRequests.removeAt(0);
        }
    }

    final void pushOpenRequest(int modes) {
        TSBSftpOpenRequestInfo tmpObject = new TSBSftpOpenRequestInfo();
        TSBSftpOpenRequestInfo tmp_info = tmpObject;
        tmp_info.Modes = modes;
        intPushOpenRequest(tmpObject);
    }

    
    /**
     * An empty queue yields modes 0, the same result as a request whose modes were 0. The request
     * object is freed after its modes are read.
     */
    final void popOpenRequest(int[] modes) {
        TSBSftpOpenRequestInfo[] info = new TSBSftpOpenRequestInfo[1];
        info[0] = null;
        intPopOpenRequest(info);
        TSBSftpOpenRequestInfo tmp_info = info[0];
        if (tmp_info == null) {
          modes[0] = 0;
        } else {
          modes[0] = tmp_info.Modes;

          Object[] tmpRef = {tmp_info};
          SBUtils.freeAndNil(tmpRef);
        }
    }
    
    /**
     * The handle is stored as a copy, with an empty cache and offset 0.
     */
    final void addTextHandleToList(byte[] Handle)  {
        TSBSftpTextHandleInfo info = new TSBSftpTextHandleInfo();
	    info.Handle = SBUtils.cloneArray(Handle);
        info.Cache = SBUtils.emptyArray();
        info.RealOffset = 0;
        FTextHandles.add_2(info);
    }

    /**
     * Handles are compared by content, and only the first match is removed; an unknown handle is
     * ignored.
     */
    final void removeTextHandleFromList(byte[] Handle)  {
      int i = 0;
      int Index = 0;
      Index = -1;
      TSBSftpTextHandleInfo tmpInfo = null;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++)
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          tmpInfo = (TSBSftpTextHandleInfo)FTextHandles.getItem(i);
          Index = i;
          break;
        }

      if (Index >= 0) {

        Object[] tmpRef = {tmpInfo};
        SBUtils.freeAndNil(tmpRef);
        FTextHandles.removeAt(Index);
      }
    }
    
    final boolean isTextHandle(byte[] Handle) {
      int i = 0;
      boolean result = false;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = true;
          return result;
        }
      }
      return result;
    }

    /**
     * An unknown handle yields an empty array, and the caller gets a copy of the cache.
     */
    final byte[] getCacheForTextHandle(byte[] Handle) {
      byte[] result;
      int i = 0;
      result = SBUtils.emptyArray();
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Cache);
          break;
        }
      }
      return result;
    }

    final byte[] getDecodedCacheForTextHandle(byte[] Handle)   {
      byte[] result;
      int i = 0;
      result = SBUtils.emptyArray();
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).DecodedCache);
          break;
        }
      }
      return result;
    }

    /**
     * An unknown handle is ignored. The stored cache is a copy of Value.
     */
    final void setCacheForTextHandle(byte[] Handle, byte[] Value)  {
      int i = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Cache = SBUtils.cloneArray(Value);
          return;
        }
      }
    }

    final void setDecodedCacheForTextHandle(byte[] Handle, byte[] Value)  {
      int i = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).DecodedCache = SBUtils.cloneArray(Value);
          return;
        }
      }
    }
    
    /**
     * This appends BUF[OFS .. OFS+CNT) to the end of the cache. A 10-byte cache with CNT 5 grows
     * to 15 bytes, with the new data at 10..14. A null cache counts as length 0.
     */
    final void appendToTextHandleCache(byte [] Handle, byte[] BUF, int OFS, int CNT)  {
      int i = 0;
      int l = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          TSBSftpTextHandleInfo tmpInfo = (TSBSftpTextHandleInfo)FTextHandles.getItem(i);
          l = tmpInfo.Cache != null ? tmpInfo.Cache.length : 0;
          tmpInfo.Cache = (byte[]) system.fpc_setlength_dynarr_generic(tmpInfo.Cache, new byte[l + CNT], false, true);
          SBUtils.sbMove(BUF, OFS, tmpInfo.Cache, l, CNT);
          return;
        }
      }
    }
    
    

    final void appendToTextHandleDecodedCache(byte[] Handle, byte[] BUF, int OFS, int CNT)  {
      int i = 0;
      int l = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          TSBSftpTextHandleInfo tmpInfo = (TSBSftpTextHandleInfo)FTextHandles.getItem(i);
          l = tmpInfo.DecodedCache != null ? tmpInfo.DecodedCache.length : 0;
		  tmpInfo.DecodedCache = (byte[]) system.fpc_setlength_dynarr_generic(tmpInfo.DecodedCache, new byte[l + CNT], false, true);
          SBUtils.sbMove(BUF, OFS, tmpInfo.DecodedCache, l, CNT);
          return;
        }
      }
    }
    

    /**
     * An unknown handle yields offset 0.
     */
    final long getRealOffsetForTextHandle(byte[] Handle)    {
      long result;
      int i = 0;
      result = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset;
          return result;
    		}
      }
      return result;
    }
    
    final void setRealOffsetForTextHandle(byte[] Handle, long Value) {
      int i = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
    	  if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
    	  ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset = Value;
          return;
        }
      }
    }
    
    public final void setSynchronousMode(boolean value) {

      FSynchronousMode = value;
    };
    
    public final boolean getActive()
    {
      // Active requires both the flag and a live tunnel connection.
      return FActive && FTunnelConnection != null;
    }
    

    public final void setExtendedProperties (TElSftpExtendedProperties value) {
      // The content is copied into the existing object; value itself is not kept.
      FExtendedProperties.assign(value);
    }    

    public final void setSftpBufferSize(int value) {
    	 // The new size is taken only when it differs, the client is inactive, and it is at least
    	 // 65536. The default is 0x20000 = 131072. Both buffers are resized to the new size.
    	 if (!(FSftpBufferSize != value && !(getActive()) && value > 0xFFFF)) {
    		    return;
    		  }
    		  FSftpBufferSize = value;
    		   FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[value], false, true);
    		   FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[FSftpBufferSize], false, true);
    }
    
    public final void setNewLineConvention (byte[] value) {
      
      // only accepted while the negotiated version, taken as unsigned, is at most 3
      if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
        FNewLineConvention = value;
    }
}
