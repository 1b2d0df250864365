package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.SBSftpCommon;
import ObnoRix.SFTPCommon.TElSftpCheckFileReply;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpRemovalManager;
import ObnoRix.SFTPCommon.TElSftpSpaceAvailableReply;
import ObnoRix.SFTPCommon.TElSftpStatVFSReply;
import ObnoRix.SFTPCommon.TElSftpTransferManager;
import ObnoRix.SFTPCommon.TSBSftpAbsolutePathEvent;
import ObnoRix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import ObnoRix.SFTPCommon.TSBSftpDataEvent;
import ObnoRix.SFTPCommon.TSBSftpDirectoryListingEvent;
import ObnoRix.SFTPCommon.TSBSftpFileAttributesEvent;
import ObnoRix.SFTPCommon.TSBSftpFileHashEvent;
import ObnoRix.SFTPCommon.TSBSftpNameEvent;
import ObnoRix.SFTPCommon.TSBSftpRequestInfo;
import ObnoRix.SFTPCommon.TSBSftpStatvfsEvent;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import org.freepascal.rtl.system;

public class TElSftpClient extends TSBBaseObject
{
	protected int FSFTPVersion;
	protected int FLastSyncError;
	protected ArrayList FTransfers;
	protected TElSharedResource FTransferCS;
	protected TElSftpRemovalManager FRemovalManager;
	protected String FLastSyncText;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected TElSftpOperation FSyncRequest;
	
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();

	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();

	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();

	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();

	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();

	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();

	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();

	protected TElSftpOperation FSyncRequestComplete;

	protected boolean FSBB3Compatible;

	protected TSBOperationErrorHandling FOperationErrorHandling;


	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();


	/**
	 * Each parse method removes the pending request entry that matches the reply's request id.
	 * Replies are then routed by the request code stored in that entry.
	 */
	protected final void  parseStatus(byte[] PacketBuffer, int Length)
	{
		int ReqId = 0;
		int status;
		String errstr;
		byte[] errstrBuf = new byte[0];
		TSBSftpRequestInfo curinfo;

		try
		{
			ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
			status = SBSSHUtils.readLength(PacketBuffer, 4, Length);
			// The message string is optional. It is read only when bytes follow the request id and
			// the status code.
			if (Length > 8)
			{
				errstrBuf = SBSSHUtils.readBuffer(PacketBuffer, 8, Length);
			}
		}
		catch (java.lang.Exception e)
		{
			// When defaultExceptionHandler returns true the exception is rethrown. Otherwise the
			// malformed packet is reported as error 101 and the connection is closed.
			if (SBUtils.defaultExceptionHandler(e))
			{
				throw e;
			}
			doError(101, "Invalid Packet");
			doCloseConnection();
			FTunnelConnection.close(false);
			return;
		}

		TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
		popRequest(ReqId, tempVar);
		curinfo = tempVar[0];
		if (curinfo != null)
		{
			int tmp_request = curinfo.Request;
			Object[] tempObj = {curinfo};
			// Only the request code is needed after this point, so the request info is freed
			// early.
			SBUtils.freeAndNil(tempObj);
			curinfo = (TSBSftpRequestInfo)tempObj[0];
			// The message is decoded before its buffer is released.
			errstr = decodeString(errstrBuf);
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = errstrBuf;
			SBUtils.releaseArray(tempBuf);
			errstrBuf = tempBuf[0];
			if ((tmp_request == 13) && (FRemovalManager != null))
			{
				 // removal requests are handled by the removal manager
				if ((status == 0) || (FOperationErrorHandling.fpcOrdinal() != 1))
				{
					FRemovalManager.processStatus(ReqId, status, errstr);
				}
				else
				{
					 // we have the error here. Notify the RM immediately and destroy it
					FRemovalManager.terminate();
					Object[] tempRM = {FRemovalManager};
					SBUtils.freeAndNil(tempRM);
					FRemovalManager = (TElSftpRemovalManager)tempRM[0];
				}
			}
			else
			{
				int i = -1;
				if (tmp_request == 5)
				{
					// The status is offered to each transfer manager until one claims it.
					int last = FTransfers.getCount() - 1;
					if (last >= 0)
					{
						int j = -1;
						do
						{
							j++;
							if (((TElSftpTransferManager)FTransfers.getItem(j)).processStatus(ReqId, status, errstr))
							{
								 // status is reported as success while the last sync error is 0 or 1
								if ((FLastSyncError == 0) || (FLastSyncError == 1))
								{
									status = 0;
								}
								break;
							}
						}
						while (last > j);
					}
				}
				// In SBB3-compatible mode, statuses for requests 5 and 6 are not reported through
				// doSuccess or doError. Only the transfer managers see them.
				if (((tmp_request != 5) && (tmp_request != 6)) || (!FSBB3Compatible))
				{
					if (status == 0)
					{
						doSuccess(errstr);
					}
					else
					{
						doError(status, errstr);
					}
				}
				// For request 6, the transfer managers get the status after doSuccess or doError
				// has run. The status is passed unchanged.
				if (tmp_request == 6)
				{
					int last = FTransfers.getCount() - 1;
					if (last >= 0)
					{
						do
						{
							i++;
						}
						while (!((TElSftpTransferManager)FTransfers.getItem(i)).processStatus(ReqId, status, errstr) && (last > i));
					}
				}
				// A status reply to an open request still pops one entry from the open-flags
				// queue, just as a handle reply does. This keeps the flags of later opens matched
				// to their replies.
				if (tmp_request == 3)
				{
					int[] XFlags = {0};
					popOpenRequest(XFlags);
				}
			}
		}
	}
	protected final void  parseHandle(byte[] ErrData, int Length)
	{
		int ReqId = 0;
		byte[] handle = new byte[0];

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(ErrData, 0, Length);
				handle = SBSSHUtils.readBuffer(ErrData, 4, Length);
			}
			catch (java.lang.Exception e2)
			{
				if (SBUtils.defaultExceptionHandler(e2))
				{
					throw e2;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}

			TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
			popRequest(ReqId, tempVar);
			Object[] tempObj = {tempVar[0]};
			SBUtils.freeAndNil(tempObj);
			int[] XFlags = {0};
			popOpenRequest(XFlags);
			 // handles of files opened in text mode are kept in a separate list
			if ((XFlags[0] & 0x40) == 0x40)
			{
				// The text handle is registered before doOpenFile exposes the handle to the
				// caller.
				addTextHandleToList(handle);
			}
			doOpenFile(handle);
		}
		finally
		{
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = handle;
			SBUtils.releaseArray(tempBuf);
			handle = tempBuf[0];
		}
	}

	protected final void  parseName(byte[] PacketBuffer, int Length)
	{
		int ReqId = 0;
		int count = 0;
		int I;
		byte[] strbuf = new byte[0];
		byte[] pbuf = new byte[0];
		TElSftpFileInfo[] ar = new TElSftpFileInfo[0];
		TSBSftpRequestInfo currequest;

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
				count = SBSSHUtils.readLength(PacketBuffer, 4, Length);
				 // every name entry takes at least a 4-byte length field in the packet
				if ((count < 0) || (count > (Length - 8) / 4))
				{
					doError(101, "Invalid Packet");
					doCloseConnection();
					FTunnelConnection.close(false);
					return;
				}
				// All entries are created before any parsing starts, so the error path can free
				// every one of the count entries.
				ar = (TElSftpFileInfo[])system.fpc_setlength_dynarr_generic(ar, new TElSftpFileInfo[count], false, true);
				if (count - 1 >= 0)
				{
					I = -1;
					do
					{
						I++;
						ar[I] = new TElSftpFileInfo();
					}
					while (!(count - 1 <= I));
				}

				int offset = 8;
				if (count - 1 >= 0)
				{
					I = -1;
					do
					{
						int rd = 0;
						I++;
						pbuf = SBSSHUtils.readBuffer(PacketBuffer, offset, Length);
						rd = pbuf != null ? pbuf.length : 0;
						ar[I].setName(decodeString(pbuf));
						// Each string takes its 4-byte length prefix plus its bytes. For example,
						// the name "abc" advances offset by 7.
						offset += rd + 4;
						 // long names are only sent by protocol versions below 4
						if ((FSFTPVersion >= 0) && (FSFTPVersion < 4))
						{
							pbuf = SBSSHUtils.readBuffer(PacketBuffer, offset, Length);
							rd = pbuf != null ? pbuf.length : 0;
							ar[I].setLongName(decodeString(pbuf));
							offset += rd + 4;
						}
						// The remaining bytes are copied to the start of strbuf so the attribute
						// parser reads from offset 0. Its return value is the number of bytes
						// consumed.
						strbuf = (byte[])system.fpc_setlength_dynarr_generic(strbuf, new byte[Length - offset], false, true);
						 // move the attributes
						SBUtils.sbMove(PacketBuffer, offset, strbuf, 0, Length - offset);
						offset += parseFileAttributes(strbuf, Length, ar[I].getAttributes());
					}
					while (!(count - 1 <= I));
				}
			}
			catch (java.lang.Exception e9)
			{
				if (SBUtils.defaultExceptionHandler(e9))
				{
					throw e9;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				if (count - 1 >= 0)
				{
					I = -1;
					do
					{
						I++;
						ar[I].Free();
					}
					while (!(count - 1 <= I));
				}
				return;
			}

			currequest = null;
			TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
			popRequest(ReqId, tempVar);
			currequest = tempVar[0];
			if ((currequest.Request == 12) && (((TSBSftpDirectoryListingEvent)FOnDirectoryListing).method.code != null))
			{
				 // check whether this request is readdir or realpath
				 // pass name list to the client through OnDirectoryListing
				((TSBSftpDirectoryListingEvent)FOnDirectoryListing).invoke(this, ar);
			}
			else
			{
				if (currequest.Request == 16)
				{
					 // check whether this request is readdir or realpath
					if (((TSBSftpAbsolutePathEvent)FOnAbsolutePath).method.code != null)
					{
						((TSBSftpAbsolutePathEvent)FOnAbsolutePath).invoke(this, ar[0].getName());
					}
					// The resolved path is stored for synchronous callers whether or not
					// OnAbsolutePath is assigned.
					FLastSyncText = ar[0].getName();
				}
				else
				{
					if (currequest.Request == 200)
					{
						// A request-200 reply with more than one name goes to OnDirectoryListing
						// and a single name goes to OnName. An empty reply raises no event.
						if ((ar != null ? ar.length : 0) > 1)
						{
							 // for non-standard replies with multiple names
							if (((TSBSftpDirectoryListingEvent)FOnDirectoryListing).method.code != null)
							{
								((TSBSftpDirectoryListingEvent)FOnDirectoryListing).invoke(this, ar);
							}
						}
						else
						{
							 // for non-standard replies with a single name
							if (((ar != null ? ar.length : 0) == 1) && (((TSBSftpNameEvent)FOnName).method.code != null))
							{
								((TSBSftpNameEvent)FOnName).invoke(this, ar[0]);
							}
						}
					}
					else
					{
						if ((currequest.Request == 19) && (((TSBSftpDirectoryListingEvent)FOnDirectoryListing).method.code != null))
						{
							((TSBSftpDirectoryListingEvent)FOnDirectoryListing).invoke(this, ar);
						}
					}
				}
			}

			if (currequest != null)
			{
				Object[] tempObj = {currequest};
				SBUtils.freeAndNil(tempObj);
				currequest = (TSBSftpRequestInfo)tempObj[0];
			}
			// Entries are freed as soon as the handlers return. Handlers must copy anything they
			// need to keep.
			if (count - 1 >= 0)
			{
				I = -1;
				do
				{
					I++;
					ar[I].Free();
				}
				while (!(count - 1 <= I));
			}
			// This is reached only when the packet parsed. Early returns on malformed data leave
			// FSyncRequestComplete unchanged.
			FSyncRequestComplete = FSyncRequest;
		}
		finally
		{
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = pbuf;
			SBUtils.releaseArray(tempBuf);
			pbuf = tempBuf[0];
			byte[][] tempBuf2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf2, 0);
			tempBuf2[0] = strbuf;
			SBUtils.releaseArray(tempBuf2);
			strbuf = tempBuf2[0];
		}
	}
	protected final void  parseAttrs(byte[] PacketBuffer, int Length)
	{
		int ReqId = 0;
		boolean Failure = false;
		byte[] pbuf = new byte[0];
		TElSftpFileAttributes attrs = new TElSftpFileAttributes();
		int flen;
		TSBSftpRequestInfo[] tempVar;

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
				// The attributes start after the 4-byte request id. Only flen = Length - 4 bytes
				// are copied and parsed.
				pbuf = (byte[])system.fpc_setlength_dynarr_generic(pbuf, new byte[Length], false, true);
				flen = Length - 4;
				SBUtils.sbMove(PacketBuffer, 4, pbuf, 0, flen);
				parseFileAttributes(pbuf, flen, attrs);
			}
			catch (java.lang.Exception e2)
			{
				if (SBUtils.defaultExceptionHandler(e2))
				{
					throw e2;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				// Failure also keeps FSyncRequestComplete from being set once the cleanup in
				// finally has run.
				Failure = true;
			}


			if (!Failure)
			{
				tempVar = new TSBSftpRequestInfo[1];
				popRequest(ReqId, tempVar);
				Object[] tempObj = {tempVar[0]};
				SBUtils.freeAndNil(tempObj);

				if (((TSBSftpFileAttributesEvent)FOnFileAttributes).method.code != null)
				{
					((TSBSftpFileAttributesEvent)FOnFileAttributes).invoke(this, attrs);
				}
			}
		}
		finally
		{
			// attrs is freed after the event returns, so OnFileAttributes must not keep the
			// object.
			Object[] tempAttrs = {attrs};
			SBUtils.freeAndNil(tempAttrs);
			attrs = (TElSftpFileAttributes)tempAttrs[0];
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = pbuf;
			SBUtils.releaseArray(tempBuf);
			pbuf = tempBuf[0];
		}
		if (!Failure)
		{
			FSyncRequestComplete = FSyncRequest;
		}
	}


	protected final int  parseExtendedReply(byte[] PacketBuffer, int Length)
	{
		int res = 0;
		int ReqId;
		String ExtType = "";
		byte[] pbuf = new byte[0];
		int flen = 0;
		TSBSftpRequestInfo[] tempVar;
		TSBSftpRequestInfo CurRequest;
		TElSftpCheckFileReply sftpCheckFileReply;
		TElSftpSpaceAvailableReply sftpAvailReply;
		TElSftpStatVFSReply statVFSReply;
		TSBBoolean doDefault = new TSBBoolean();
		byte[] extBytes;

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
			}
			catch (java.lang.Exception e2)
			{
				if (SBUtils.defaultExceptionHandler(e2))
				{
					throw e2;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return res;
			}


			tempVar = new TSBSftpRequestInfo[1];
			popRequest(ReqId, tempVar);
			CurRequest = tempVar[0];
			if (CurRequest != null)
			{
				ExtType = CurRequest.ExtType;
			}
			else
			{
				// An extended reply carries no extension name, so its type comes from the pending
				// request. An unknown request id raises EElSFTPError to the caller.
				throw new EElSFTPError(5, "Invalid request id", (byte)0);
			}

			pbuf = (byte[])system.fpc_setlength_dynarr_generic(pbuf, new byte[Length - 4], false, true);
			flen = Length - 4;
			SBUtils.sbMove(PacketBuffer, 4, pbuf, 0, flen);
			// doDefault starts true so that replies without a matching assigned handler reach
			// OnExtendedReply as raw data.
			TSBBoolean.assign(true).fpcDeepCopy(doDefault);
			extBytes = SBUtils.bytesOfString(ExtType);
			if (SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)) || SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE)))
			{
				if (((TSBSftpFileHashEvent)FOnFileHash).method.code != null)
				{
					sftpCheckFileReply = new TElSftpCheckFileReply();
					try
					{
						sftpCheckFileReply.setReplyData(pbuf);
						if (!sftpCheckFileReply.loadFromBuffer())
						{
							doError(101, "Invalid Packet");
							doCloseConnection();
							FTunnelConnection.close(false);
						}
						else
						{
							// The check-file handler receives doDefault and can set it back to
							// true to forward the raw reply as well. The space and statvfs
							// handlers cannot do this.
							TSBBoolean.assign(false).fpcDeepCopy(doDefault);
							((TSBSftpFileHashEvent)FOnFileHash).invoke(this, sftpCheckFileReply, doDefault);
						}
					}
					finally
					{
						Object[] tempObj = {sftpCheckFileReply};
						SBUtils.freeAndNil(tempObj);
						sftpCheckFileReply = (TElSftpCheckFileReply)tempObj[0];
					}
				}
			}
			else
			{
				if (SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)))
				{
					if (((TSBSftpAvailableSpaceEvent)FOnAvailableSpace).method.code != null)
					{
						sftpAvailReply = new TElSftpSpaceAvailableReply();
						try
						{
							sftpAvailReply.setReplyData(pbuf);
							if (!sftpAvailReply.loadFromBuffer())
							{
								// A failed parse leaves doDefault true, so the raw payload still
								// goes to OnExtendedReply after the connection is closed.
								doError(101, "Invalid Packet");
								doCloseConnection();
								FTunnelConnection.close(false);
							}
							else
							{
								TSBBoolean.assign(false).fpcDeepCopy(doDefault);
								((TSBSftpAvailableSpaceEvent)FOnAvailableSpace).invoke(this, sftpAvailReply);
							}
						}
						finally
						{
							Object[] tempObj = {sftpAvailReply};
							SBUtils.freeAndNil(tempObj);
							sftpAvailReply = (TElSftpSpaceAvailableReply)tempObj[0];
						}
					}
				}
				else
				{
					if (SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_STATVFS)))
					{
						if (((TSBSftpStatvfsEvent)FOnStatVFS).method.code != null)
						{
							statVFSReply = new TElSftpStatVFSReply();
							try
							{
								statVFSReply.setReplyData(pbuf);
								if (!statVFSReply.loadFromBuffer())
								{
									doError(101, "Invalid Packet");
									doCloseConnection();
									FTunnelConnection.close(false);
								}
								else
								{
									TSBBoolean.assign(false).fpcDeepCopy(doDefault);
									((TSBSftpStatvfsEvent)FOnStatVFS).invoke(this, statVFSReply);
								}
							}
							finally
							{
								Object[] tempObj = {statVFSReply};
								SBUtils.freeAndNil(tempObj);
								statVFSReply = (TElSftpStatVFSReply)tempObj[0];
							}
						}
					}
				}
			}

			if (TSBBoolean.and(doDefault, ((TSBSftpDataEvent)FOnExtendedReply).method.code != null))
			{
				((TSBSftpDataEvent)FOnExtendedReply).invoke(this, pbuf);
			}
			FSyncRequestComplete = FSyncRequest;
		}
		finally
		{
			String[] tempStr = new String[1];
			system.fpc_initialize_array_unicodestring(tempStr, 0);
			tempStr[0] = ExtType;
			SBUtils.releaseString(tempStr);
			ExtType = tempStr[0];
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = pbuf;
			SBUtils.releaseArray(tempBuf);
			pbuf = tempBuf[0];
			// The result is always 0.
			res = 0;
		}
		return res;
	}
	protected final int  parseFileAttributes(byte[] ABuffer, int ALength, TElSftpFileAttributes AAttributes)
	{
		// The attribute layout depends on the negotiated protocol version. The return value is the
		// number of bytes consumed.
		return AAttributes.loadFromBuffer(ABuffer, ALength, FSFTPVersion);
	}

	protected final void  parseData(byte[] ErrData, int Length)
	{
		int ReqId = 0;
		int status = 0;

		try
		{
			// In a data packet the value at offset 4 is the length prefix of the data string. The
			// data itself starts at offset 8.
			ReqId = SBSSHUtils.readLength(ErrData, 0, Length);
			status = SBSSHUtils.readLength(ErrData, 4, Length);
		}
		catch (java.lang.Exception e2)
		{
			if (SBUtils.defaultExceptionHandler(e2))
			{
				throw e2;
			}
			doError(101, "Invalid Packet");
			doCloseConnection();
			FTunnelConnection.close(false);
			return;
		}


		TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
		popRequest(ReqId, tempVar);
		Object[] tempObj = {tempVar[0]};
		SBUtils.freeAndNil(tempObj);
		// The transfer list is locked for writing while managers are searched. The first manager
		// that claims ReqId ends the search, and data no manager claims is dropped.
		FTransferCS.waitToWrite();
		try
		{
			int last = FTransfers.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
				}
				while (!((TElSftpTransferManager)FTransfers.getItem(i)).processData(ReqId, ErrData, 8, status) && (last > i));
			}
		}
		finally
		{
			FTransferCS.done();
		}
	}
}
