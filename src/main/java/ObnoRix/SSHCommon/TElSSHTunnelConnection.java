/*
 * Models one SSH channel inside a tunnel and the bookkeeping around it: channel numbers, closed
 * flags, window sizes, buffered outgoing data, exit status or signal details, and user event
 * handlers. Closing and signalling take the parent's FSharedResource write lock, do their work,
 * and release the lock in a finally block, leaving the protocol work to FParent. Each do* method
 * fires its stored handler only when that handler's method code is set. doClose tells the owning
 * tunnel before the OnClose handler runs. Concrete subclasses supply the sendData and
 * sendExtendedData variants.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElSSHTunnelConnection extends TObject 
{
    protected int FLocalChannel;
    protected int FRemoteChannel;
    protected TElSSHClass FParent = null;
    protected TSSHDataEvent FOnData = new TSSHDataEvent();
    protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
    protected TSSHChannelCloseEvent FOnClose = new TSSHChannelCloseEvent();
    protected TSSHDataEvent FOnExtendedData = new TSSHDataEvent();
    protected TSSHWindowChangedEvent FOnWindowChanged = new TSSHWindowChangedEvent();
    protected TSSHEOFEvent FOnEOF = new TSSHEOFEvent();
    
    protected TObject FData = null;
    protected boolean FLocalChannelClosed = false;
    protected boolean FRemoteChannelClosed = false;
    
    protected int FInternalType;
    protected int FInternalState;
    /**
     * Deferred actions: when set, the channel is to be closed, or EOF sent, once the buffered data
     * has gone out; in this class only closeLocal sets the EOF flag.
     */
    protected boolean FCloseWhenDataIsSent = false;
    protected boolean FSendEOFWhenDataIsSent = false;
    protected int FWindowSize = 0;
    protected int FLocalWindowSize = 0;
    protected int FMaxPacketSize;
    /**
     * Holds outgoing bytes not yet sent; each array may be longer than its meaningful data, whose
     * size is kept in FWindowBufferLength or FExtWindowBufferLength.
     */
    protected byte[] FWindowBuffer = new byte[0];
    protected byte[] FExtWindowBuffer = new byte[0];
    protected int FWindowBufferLength = 0;
    protected int FExtWindowBufferLength = 0;
    
    protected boolean FUseUTF8 = true;

    protected TSSHCloseType FCloseType = TSSHCloseType.ctReturn;
    
	protected boolean FReturnExitStatus = false;
	protected boolean FReturnExitSignal = false;
	protected String FExitSignal;
	protected String FExitMessage;
	protected int FExitStatus;

	protected TElCustomSSHTunnel FTunnel;

    public boolean FLockFlag;
    public boolean FDirtyFlag;
    
    /**
     * Set true only by closeLocal in this class, and only when the EOF is actually sent rather
     * than deferred.
     */
    protected boolean FEOFSent = false;

    static {
        fpc_init_typed_consts_helper();
    }
    

    // Dispatches to the create__fpcvirtualclassmethod__ implementation of the given class
    public static TElSSHTunnelConnection create(Class<? extends TElSSHTunnelConnection> cls) 
    {
        ClassMethodProcVar procVar = new ClassMethodProcVar();
        // Builds a proc var bound to cls and its static create__fpcvirtualclassmethod__, copies it
        // into procVar and invokes that copy; the base version of that method returns null.
        new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
        return procVar.invoke();
    }
    
    
    public static TElSSHTunnelConnection create__fpcvirtualclassmethod__(Class<? extends TElSSHTunnelConnection> cls) 
    {
        return null;
    }
    
    
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    
    public void Destroy() {
    	// Unregisters from the parent's channel collection first, so the parent no longer reaches
    	// this object while its fields are being released.
    	if (FParent != null)
    		FParent.FChannels.remove(this);
    	
    	// The SBUtils release helpers take a one-element array holder, and whatever is left in
    	// slot 0 after the call is written back to the field; both strings and both buffers follow
    	// this pattern.
    	String[] exitSignal = {FExitSignal};
    	SBUtils.releaseString(exitSignal);
    	FExitSignal = exitSignal[0];
    	String[] exitMessage = {FExitMessage};
    	SBUtils.releaseString(exitMessage);
    	FExitMessage = exitMessage[0];

        byte[][] windowBuffer = {FWindowBuffer};
        SBUtils.releaseArray(windowBuffer);
        FWindowBuffer = windowBuffer[0];
        byte[][] extWindowBuffer = {FExtWindowBuffer};
        SBUtils.releaseArray(extWindowBuffer);
        FExtWindowBuffer = extWindowBuffer[0];
        // Base-class teardown runs last, after this class's own fields are released.
        super.Destroy();
    }
    
    
    /**
     * Sends EOF only and leaves the channel open. With waitForData and bytes still in either
     * buffer, the EOF is deferred through FSendEOFWhenDataIsSent, and FEOFSent stays false until
     * then.
     */
    public final void closeLocal(boolean waitForData) 
    {
    	// Requires FParent to be set; the write lock covers both the buffer check and the send,
    	// and finally releases it even if sendTunnelEOF throws.
    	FParent.FSharedResource.waitToWrite();
        try {
        	if (!waitForData || ((FWindowBufferLength <= 0) && (FExtWindowBufferLength <= 0))) {
                FParent.sendTunnelEOF(FRemoteChannel);
                FEOFSent = true;
        	}
            else
                FSendEOFWhenDataIsSent = true;
        } 
        finally {
        	FParent.FSharedResource.done();
        }
    }
    
    public final void close(boolean waitForData) 
    {
    	FParent.FSharedResource.waitToWrite();
        try {        	
			// Example: close(true) with 10 bytes still counted in FWindowBufferLength skips
			// doClose here, so neither the tunnel nor the OnClose handler is told yet;
			// close(false), or empty buffers, fires doClose with ctReturn at once. The parent's
			// closeTunnel is called in either case, with waitForData passed on.
			if (!waitForData || ((FWindowBufferLength == 0) && (FExtWindowBufferLength == 0)))
                doClose(TSSHCloseType.ctReturn);
			FParent.closeTunnel(this, waitForData);
        } 
        finally {
        	FParent.FSharedResource.done();
        }
    }
    
    public final void close(int exitStatus, boolean waitForData) 
    {
        // The status and FReturnExitStatus are stored before delegating, so they are already in
        // place when close and the parent's closeTunnel run.
        FExitStatus = exitStatus;
        FReturnExitStatus = true;
        close(waitForData);
    }
    
    public final void close(String exitSignal, String exitMessage, boolean waitForData) 
    {
        // As in the status overload, the signal name, message and FReturnExitSignal flag are
        // stored before close(waitForData) runs.
        FExitSignal = exitSignal;
        FExitMessage = exitMessage;

        FReturnExitSignal = true;
        close(waitForData);
    }

    protected void doData(byte[] data) 
    {
        // With no handler assigned (method code null) the incoming data is dropped silently;
        // doExtendedData behaves the same for the extended stream.
        if (FOnData.method.code != null)
        	FOnData.invoke(this, data);
    }
    

    protected void doExtendedData(byte[] data) 
    {
        if (FOnExtendedData.method.code != null)
        	FOnExtendedData.invoke(this, data);
    }
    

    protected void doClose(TSSHCloseType closeType) 
    {
        // The tunnel is notified before the user's OnClose handler, and that call is skipped when
        // no tunnel is attached.
        if (FTunnel != null)
            FTunnel.doClose(this);
        if (FOnClose.method.code != null)
            FOnClose.invoke(this, closeType);
    }
    
    
    protected void doWindowChanged(int cols, int rows, int width, int height) 
    {
    	if (FOnWindowChanged.method.code != null)
    		FOnWindowChanged.invoke(this, cols, rows, width, height);
    }
    

    protected void doEOF(TSBBoolean cont) 
    {
        if (FOnEOF.method.code != null)
            FOnEOF.invoke(this, cont);
    }


    public final void sendSignal(byte[] name) 
    {
        // Same locking pattern as close: the signal goes out on FRemoteChannel under the parent's
        // write lock, which finally releases.
        FParent.FSharedResource.waitToWrite();
        try {
        	FParent.sendTunnelSignal(FRemoteChannel, name);
        } 
        finally {
        	FParent.FSharedResource.done();
	    }
    }
    
    
    public abstract void sendData(byte[] data);
    
    
    public abstract void sendData(byte[] data, int offset, int length);
    
    
    public abstract void sendExtendedData(byte[] data);

    
    public abstract void sendExtendedData(byte[] data, int offset, int length);
    
    
    /**
     * Overridable defaults: the base class always reports that it can send and never reports
     * unsent data.
     */
    public boolean canSend() 
    {
        return true;
    }
    
    
    public boolean getHasUnsentData() 
    {
        return false;
    }
    

    public void setExitStatus(int value) 
    {
        FExitStatus = value;
    }
    
    
    public void setExitSignal(String value) 
    {
        FExitSignal = value;
    }
    
    
    public void setExitMessage(String value) 
    {
        FExitMessage = value;
    }
    

    public int getExitStatus() 
    {
        return FExitStatus;
    }
    
    
    public String getExitSignal() 
    {
        return FExitSignal;
    }
 
    
    public String getExitMessage() 
    {
        return FExitMessage;
    }
    
    
    public boolean getEOFSent() 
    {
        return FEOFSent;
    }
    

    public TObject getData() 
    {
        return FData;
    }
    

    public TElSSHClass getParent() 
    {
        return FParent;
    }


    public void setData(TObject value) 
    {
        FData = value;
    }
    

    public TElCustomSSHTunnel getTunnel() 
    {
        return FTunnel;
    }
    
    
    public void setTunnel(TElCustomSSHTunnel value) 
    {
        FTunnel = value;
    }
    

    public boolean getReturnExitStatus() 
    {
        return FReturnExitStatus;
    }
    
    
    public void setReturnExitStatus(boolean value) 
    {
        FReturnExitStatus = value;
    }
    
    
    public boolean getReturnExitSignal() 
    {
        return FReturnExitSignal;
    }
    
    
    public void setReturnExitSignal(boolean value) 
    {
        FReturnExitSignal = value;
    }
    
    
    public int getLocalChannel() 
    {
        return FLocalChannel;
    }
    
    
    public void setLocalChannel(int value) 
    {
        FLocalChannel = value;
    }
    

    public int getRemoteChannel() 
    {
        return FRemoteChannel;
    }
    
    
    public void setRemoteChannel(int value) 
    {
        FRemoteChannel = value;
    }
    

    public boolean getLocalChannelClosed() 
    {
        return FLocalChannelClosed;
    }
    
    
    public void setLocalChannelClosed(boolean value) 
    {
        FLocalChannelClosed = value;
    }
    
   
    public boolean getRemoteChannelClosed() 
    {
        return FRemoteChannelClosed;
    }
    
    
    public void setRemoteChannelClosed(boolean value) 
    {
        FRemoteChannelClosed = value;
    }
    

    public int getInternalType() 
    {
        return FInternalType;
    }
    
    
    public void setInternalType(int value) 
    {
        FInternalType = value;
    }
    

    public int getInternalState() 
    {
        return FInternalState;
    }
    
   
    public void setInternalState(int value) 
    {
        FInternalState = value;
    }
    

    public TSSHCloseType getCloseType() 
    {
        return FCloseType;
    }
    
    
    public void setCloseType(TSSHCloseType value) 
    {
        FCloseType = value;
    }
   
    
    public int getWindowSize() 
    {
        return FWindowSize;
    }
    

    public void setWindowSize(int value) 
    {
        FWindowSize = value;
    }
    
     
    public int getMaxPacketSize() 
    {
        return FMaxPacketSize;
    }
    
    
    public void setMaxPacketSize(int value) 
    {
        FMaxPacketSize = value;
    }
 
    
    // The buffer only grows; the logical length is kept separately
    public void setWindowBufferLength(int value) 
    {
        // Example: with a 16-byte buffer, a value of 8 keeps the array and sets the length to 8,
        // while 32 replaces it through fpc_setlength_dynarr_generic with a 32-byte array; a null
        // buffer counts as length 0. setExtWindowBufferLength applies the same rule to the
        // extended buffer.
        if ((FWindowBuffer != null ? FWindowBuffer.length : 0) < value)
            FWindowBuffer = (byte[])system.fpc_setlength_dynarr_generic(FWindowBuffer, new byte[value], false, true);
        FWindowBufferLength = value;
    }
    
    
    public void setExtWindowBufferLength(int value) 
    {
        if ((FExtWindowBuffer != null ? FExtWindowBuffer.length : 0) < value)
            FExtWindowBuffer = (byte[])system.fpc_setlength_dynarr_generic(FExtWindowBuffer, new byte[value], false, true);
        FExtWindowBufferLength = value;
    }
     
    
    public int getWindowBufferLength() 
    {
        return FWindowBufferLength;
    }
    
    
    public int getExtWindowBufferLength() 
    {
        return FExtWindowBufferLength;
    }
    

    public int getLocalWindowSize() 
    {
        return FLocalWindowSize;
    }
    
    
    public void setLocalWindowSize(int value) 
    {
        FLocalWindowSize = value;
    }
    

    public boolean getCloseWhenDataIsSent() 
    {
        return FCloseWhenDataIsSent;
    }
    
    
    public void setCloseWhenDataIsSent(boolean value) 
    {
        FCloseWhenDataIsSent = value;
    }
    

    public boolean getSendEOFWhenDataIsSent() 
    {
        return FSendEOFWhenDataIsSent;
    }
    
   
    public void setSendEOFWhenDataIsSent(boolean value) 
    {
        FSendEOFWhenDataIsSent = value;
    }

    
    public boolean getUseUTF8() 
    {
        return FUseUTF8;
    }
    

    public void setUseUTF8(boolean value) 
    {
        FUseUTF8 = value;
    }
    

    public void setParent(TElSSHClass value) 
    {
        // value must be non-null because its UTF-8 setting is read at once; the flag is copied
        // when the parent is attached, so later changes on the parent are not picked up here.
        FParent = value;
        FUseUTF8 = value.getUseUTF8();
    }
    

    public TSSHChannelCloseEvent getOnClose() 
    {
        // Returns a fresh holder filled by fpcDeepCopy, so the field object itself never leaves
        // this class; the other event getters follow the same pattern.
        TSSHChannelCloseEvent result = new TSSHChannelCloseEvent();
        FOnClose.fpcDeepCopy(result);
        return result;
    }

    
    public void setOnClose(TSSHChannelCloseEvent value) 
    {
    	// Copies into the existing FOnClose object rather than replacing it, so value must be
    	// non-null; the other event setters do the same.
    	value.fpcDeepCopy(FOnClose);
    }
    

    public TSSHDataEvent getOnData() 
    {
        TSSHDataEvent result = new TSSHDataEvent();
        FOnData.fpcDeepCopy(result);
        return result;
    }
    
    
    public void setOnData(TSSHDataEvent value) 
    {
        value.fpcDeepCopy(FOnData);
    }

    
    public TSSHEOFEvent getOnEOF() 
    {
        TSSHEOFEvent result = new TSSHEOFEvent();
        FOnEOF.fpcDeepCopy(result);
        return result;
    }
    
    
    public void setOnEOF(TSSHEOFEvent value) 
    {
    	value.fpcDeepCopy(FOnEOF);
    }
    

    public TSSHErrorEvent getOnError() 
    {
        TSSHErrorEvent result = new TSSHErrorEvent();
        FOnError.fpcDeepCopy(result);
        return result;
    }

    
    public void setOnError(TSSHErrorEvent value) 
    {
    	value.fpcDeepCopy(FOnError);
    }

    
    public TSSHDataEvent getOnExtendedData() 
    {
        TSSHDataEvent result = new TSSHDataEvent();
        FOnExtendedData.fpcDeepCopy(result);
        return result;
    }

 
    public void setOnExtendedData(TSSHDataEvent value) 
    {
        value.fpcDeepCopy(FOnExtendedData);
    }

    
    public TSSHWindowChangedEvent getOnWindowChanged() 
    {
        TSSHWindowChangedEvent result = new TSSHWindowChangedEvent();
        FOnWindowChanged.fpcDeepCopy(result);
        return result;
    }
    
    
    public void setOnWindowChanged(TSSHWindowChangedEvent value) 
    {
    	value.fpcDeepCopy(FOnWindowChanged);
    }


    /**
     * Reflective wrapper used only by create; invoke calls the bound method with an empty argument
     * array and casts the result to TElSSHTunnelConnection.
     */
    private static final class ClassMethodProcVar extends FpcBaseProcVarType 
    {
        public ClassMethodProcVar() 
        {
        }

        public ClassMethodProcVar(Object target, String methodName, Class[] paramTypes) 
        {
            super(target, methodName, paramTypes);
        }

        public ClassMethodProcVar(TMethod method) 
        {
            super(method);
        }

        public final TElSSHTunnelConnection invoke() 
        {
            return (TElSSHTunnelConnection)invokeObjectFunc(new Object[0]);
        }
    }
}
