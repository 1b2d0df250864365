/*
 * Represents a tunnel that registers itself with a tunnel list, tracks its live connections and
 * reports open, close and error events to optional handlers. open checks that the list and its SSH
 * owner exist and that the owner is active, raising error 701 or 702 otherwise. It then holds the
 * owner's shared resource for writing around internalOpen, which passes the request to the owner's
 * connectTunnel. Destroy detaches the tunnel from its list before it frees each remaining
 * connection. Event handlers are copied in and out with fpcDeepCopy, so getters return a new
 * instance rather than the stored field.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElCustomSSHTunnel extends ObnoRix.Base.TSBBaseObject
{
	/**
	 * Changed only through setTunnelList; null means detached. Its FSSHClass is the owner that
	 * doOpen, open and internalOpen call into.
	 */
	protected TElSSHTunnelList FTunnelList;
	protected TTunnelEvent FOnOpen = new TTunnelEvent();
	protected TTunnelEvent FOnClose = new TTunnelEvent();
	protected TTunnelErrorEvent FOnError = new TTunnelErrorEvent();
	/**
	 * Holds TElSSHTunnelConnection objects added through addConnection; Destroy frees every
	 * non-null entry still present.
	 */
	protected ObnoRix.Base.ArrayList FConnections = new ObnoRix.Base.ArrayList();
	protected boolean FAutoOpen = true;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Tells the SSH owner first, then the user handler, and only if one is assigned. FTunnelList
	 * must be non-null here.
	 */
	final public void doOpen(TElSSHTunnelConnection conn)
	{
		FTunnelList.FSSHClass.doTunnelOpen(conn);
		if (FOnOpen.method.code != null)
			FOnOpen.invoke(this, conn);
	}

	final public void doClose(TElSSHTunnelConnection conn)
	{
		if (FOnClose.method.code != null)
			FOnClose.invoke(this, conn);

	}

	final public void doError(int ErrorCode, TObject ObjectParam)
	{
		if (FOnError.method.code != null)
			FOnError.invoke(this, ErrorCode, ObjectParam);
	}

	final public void addConnection(TElSSHTunnelConnection conn)
	{
		FConnections.add_2(conn);
	}

	final public void removeConnection(TElSSHTunnelConnection conn)
	{
		FConnections.remove(conn);
	}

	public @Override void Destroy()
	{
		setTunnelList(null);
		// Each entry is removed from index 0 before it is freed, so the list never holds a freed
		// connection. Null entries are dropped without being freed.
		while (FConnections.getCount() > 0)
		{
			TElSSHTunnelConnection conn = (TElSSHTunnelConnection) FConnections.getItem(0);
			FConnections.removeAt(0);
			if (conn == null)
				continue;
			Object[] tmpConn = {conn};
			SBUtils.freeAndNil(tmpConn);
		}
		// freeAndNil gets a one-element array so it can replace the reference, and that slot is
		// copied back into the field.
		Object[] tmpConnections = {FConnections};
		SBUtils.freeAndNil(tmpConnections);
		FConnections = (ObnoRix.Base.ArrayList) tmpConnections[0];
		super.Destroy();
	}

	final protected ObnoRix.Base.ArrayList getConnectionsInt()
	{
		return FConnections;
	}

	final protected void setConnectionsInt(ObnoRix.Base.ArrayList Value)
	{
		FConnections = Value;
	}

	final public TElSSHTunnelConnection getConnectionsIntPrp(int Index)
	{
		// Only the upper bound is checked: with 3 connections, index 2 returns an item and index 3
		// returns null.
		return FConnections.getCount() > Index ? (TElSSHTunnelConnection) FConnections.getItem(Index) : null;
	}

	final public int getConnectionCount()
	{
		return FConnections.getCount();
	}

	final public void setTunnelList(TElSSHTunnelList value)
	{
		// Returning on an equal value keeps the tunnel from being added to the same list twice.
		if (FTunnelList == value)
			return;

		// The three branches move the tunnel between lists, attach it or detach it. The field is
		// set before value.add(this), so the list sees the new owner already in place.
		if ((value != null) && (FTunnelList != null))
		{
			FTunnelList.remove(this);
			FTunnelList = value;
			value.add(this);
		} 
		else 
		{
			if ((value != null) && (FTunnelList == null))
			{
				FTunnelList = value;
				value.add(this);
			} 
			else 
			{
				if ((value == null) && (FTunnelList != null))
				{
					FTunnelList.remove(this);
					FTunnelList = null;
				}
			}
		}
	}

	/**
	 * Non-final so subclasses can pass their own params; the base open passes null.
	 */
	public void internalOpen(TObject errInfo, TElCustomSSHTunnelParams tunnelParams)
	{
		FTunnelList.FSSHClass.connectTunnel(this, errInfo, tunnelParams);
	}

	final public void open(TObject errInfo)
	{
		if((FTunnelList == null) || (FTunnelList.FSSHClass == null))
		{
			doError(701, errInfo);
			return;
		}

		// After the first check the null tests always hold, so 702 means only that the owner is
		// not active.
		if ((FTunnelList != null) && (FTunnelList.FSSHClass != null) && !FTunnelList.FSSHClass.FActive)
		{
			doError(702, errInfo);
			return;
		}

		FTunnelList.FSSHClass.FSharedResource.waitToWrite();
		try
		{
			internalOpen(errInfo, null);
		} 
		finally
		{
			FTunnelList.FSSHClass.FSharedResource.done();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAutoOpen()
	{
		return FAutoOpen;
	}

	public ObnoRix.Base.ArrayList getConnectionsList()
	{
		return FConnections;
	}

	public TTunnelEvent getOnClose()
	{
		TTunnelEvent tmpVar = new TTunnelEvent();
		FOnClose.fpcDeepCopy(tmpVar);
		return tmpVar;
	}

	public TTunnelErrorEvent getOnError()
	{
		TTunnelErrorEvent tmpVar = new TTunnelErrorEvent();
		FOnError.fpcDeepCopy(tmpVar);
		return tmpVar;
	}

	public TTunnelEvent getOnOpen()
	{
		TTunnelEvent tmpVar = new TTunnelEvent();
		FOnOpen.fpcDeepCopy(tmpVar);
		return tmpVar;
	}

	public TElSSHTunnelList getTunnelList()
	{
		return FTunnelList;
	}

	public void setAutoOpen(boolean Value)
	{
		FAutoOpen = Value;
	}

	public void setOnClose(TTunnelEvent value)
	{
		// Copies into the stored field instead of replacing it; value must be non-null.
		value.fpcDeepCopy(FOnClose);
	}

	public void setOnError(TTunnelErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}

	public void setOnOpen(TTunnelEvent value)
	{
		value.fpcDeepCopy(FOnOpen);
	}

}
