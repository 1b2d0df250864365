/*
 * Runs one forwarded connection as its own thread, moving bytes between a TElSocket and an SSH
 * tunnel channel. Bytes read from the socket are cached in the channel buffer, or handed to the
 * owner's intercept, and are then sent on the channel. Channel data arrives through
 * onConnectionData and is cached in the socket buffer, which execute drains to the socket. The
 * socket and the channel each have a state, and one side is closed after the other closes and its
 * cache drains; the loop ends when both are closed or the thread is terminated. DNS and SOCKS
 * events are passed on to the owning session, and the DNS ones run through the session's
 * doSynchronize.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCriticalSection;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElThread;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBSocksAuthMethodChooseEvent;
import ObnoRix.Base.TSBSocksAuthPasswordEvent;
import ObnoRix.Base.TSBSocksConnectEvent;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;

import java.io.IOException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The session constructor creates the thread suspended, so setHost, setPort,
 * setEstablishSocketConnection, setSocket and setConnection can be applied before execute starts
 * reading those fields.
 */
public class TElSSHForwardedConnection extends TElThread {
 TElSSHForwardingSession FOwner;
 TElSSHForwardingTunnel FTunnel;
 int FBoundPort;
 String FDestHost;
 int FDestPort;
 boolean FDestUsingIPv6;
 int FForwardedPort;
 String FForwardedHost;
 boolean FForwardedUsingIPv6;
 /**
  * Guards FConnection, the channel state changes in setConnection and connClosed, the termination
  * flags, socket assignment and onConnectionData.
  */
 TElCriticalSection FCS;
 /**
  * Read/write guard for FSocketBuffer, taken by readFromSocketBuffer and writeToSocketBuffer.
  */
 TElSharedResource FSharedResource;
 /**
  * Passed to socksAccept during SOCKS negotiation, wrapped in a new TSBBoolean by
  * TSBBoolean.assign.
  */
 TSBBoolean FResolveDynamicForwardingAddresses = new TSBBoolean();
 TElSSHTunnelConnection FConnection;
 /**
  * Capacity grows but is never shrunk; only the first FChannelBufferLen bytes hold data waiting to
  * be sent on the channel.
  */
 byte[] FChannelBuffer;
 int FChannelBufferLen;
 /**
  * Sized exactly to the bytes waiting for the socket; FSocketBufferEmpty is true when its length
  * is zero.
  */
 byte[] FSocketBuffer;
 boolean FSocketBufferEmpty;
 long FReceivedFromSocket;
 long FReceivedFromChannel;
 long FSentToSocket;
 long FSentToChannel;
 TSBSSHForwardingSocketState FSocketState;
 TSBSSHForwardingChannelState FChannelState;
 /**
  * When true and FHost is non-empty, execute opens an outgoing socket to FHost:FPort before
  * entering its loop.
  */
 boolean FEstablishSocketConnection;
 String FHost;
 int FPort;
 /**
  * When true, connectViaSocket copies the owner's SOCKS and web tunnel settings onto the new
  * socket.
  */
 boolean FUseOwnerProxySettings;
 boolean FAutoAdjustPriority;
 /**
  * Compared with differences of SBUtils.getTickCount in execute; 0 turns keep-alives off.
  */
 int FKeepAlivePeriod;
 /**
  * Set together with FTerminating by startTermination; when false, the socket may be closed with
  * cached data still unsent.
  */
 boolean FFlushCachedData;
 boolean FTerminating;
 boolean FUseDynamicForwarding;
 /**
  * Destination received from the SOCKS client in socksConnect and used by connectLocalTunnel.
  */
 String FDynDestHost;
 int FDynDestPort;
 TElLocalPortForwardSSHTunnel FDynForwardingTunnel;
 TObject FData;
 /**
  * Read once at the start of execute to size the receive buffer, so changes after the thread
  * starts have no effect.
  */
 int FSocketReadBufSize;
 int FSocketWriteBufSize;
 /**
  * Upper bound on FChannelBufferLen used to stop reading from the socket while the channel lags.
  */
 int FMaxCacheSize;
 /**
  * Filled in connClosed from the channel before FConnection is cleared, so they stay readable
  * afterwards.
  */
 int FExitStatus;
 String FExitSignal;
 String FExitMessage;
 TElSocket FSocket;

 /**
  * Only this constructor allocates FCS, FSharedResource and the empty buffers and sets the default
  * sizes and states. The other two constructors leave those fields at Java defaults.
  */
 public TElSSHForwardedConnection(TElSSHForwardingSession session) {
  super(true);
  FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
  FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
  FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
  FOwner = session;

  FSharedResource = new TElSharedResource();
  FChannelBuffer = new byte[]{};
  FChannelBufferLen = 0;
  FSocketBuffer = new byte[]{};
  FSocketBufferEmpty = true;

  FReceivedFromSocket = 0;
  FReceivedFromChannel = 0;
  FSentToSocket = 0;
  FSentToChannel = 0;

  // Both sides start as establishing; connectViaSocket or setSocket moves the socket on, and
  // setConnection marks the channel active.
  FSocketState = TSBSSHForwardingSocketState.fssEstablishing;
  FChannelState = TSBSSHForwardingChannelState.fcsEstablishing;

  FCS = new TElCriticalSection();

  FEstablishSocketConnection = false;
  FHost = "";
  FPort = 0;
  FUseOwnerProxySettings = false;

  FAutoAdjustPriority = true;

  FKeepAlivePeriod = 0;

  FFlushCachedData = true;
  FTerminating = false;
  FUseDynamicForwarding = false;
  FDynForwardingTunnel = null;
  FExitStatus = 0;
  FExitSignal = "";
  FExitMessage = "";
 }

 /**
  * Leaves every field at its Java default, including a null FCS and FSharedResource.
  */
 public TElSSHForwardedConnection() {
 }

 /**
  * Used by create__fpcvirtualclassmethod__; like the no-argument constructor, it sets none of the
  * fields.
  */
 public TElSSHForwardedConnection(boolean suspended) {
  super(suspended);
 }

 /**
  * Frees the socket if one exists, then both locks. freeAndNil works through a one-element array
  * so the field can be written back as null.
  */
 @Override
 public void Destroy() {

  Object[] Dest0 = new Object[1];
  if (FSocket != null) {
   Dest0[0] = FSocket;
   SBUtils.freeAndNil(Dest0);
   FSocket = (TElSocket) Dest0[0];
  }
  Object[] Dest1 = new Object[1];
  Dest1[0] = FCS;
  SBUtils.freeAndNil(Dest1);
  FCS = (TElCriticalSection) Dest1[0];
  Object[] Dest2 = new Object[1];
  Dest2[0] = FSharedResource;
  SBUtils.freeAndNil(Dest2);
  FSharedResource = (TElSharedResource) Dest2[0];

  super.Destroy();
 }

 /**
  * Only requests termination; execute sees getTerminated on its next pass and then closes
  * whichever side is still active.
  */
 public final void close() {
  terminate();
 }

 /**
  * Same lookup-and-notify step that execute repeats inline: refreshes the shared Intercept slot,
  * then reports the socket close if an intercept exists.
  */
 public static final void socketCloseNested($SBSSHForwarding$$_fpc_nestedvars$1099 nestedVars) {
  nestedVars.Intercept = nestedVars.$self.getIntercept();
  if (nestedVars.Intercept != null) {
   nestedVars.Intercept.socketClose(nestedVars.$self);
  }
 }

 @Override
 protected void execute() {
  try {
   $SBSSHForwarding$$_fpc_nestedvars$1099 nestedVars = new $SBSSHForwarding$$_fpc_nestedvars$1099();
   byte[] ErrorBuffer = new byte[]{};
   byte[] AnswerBuffer = new byte[]{};
   int LastIdleThred;
   int GuaranteedCPUThred;

   int sendPos;
   int sendSize;
   int count = 0;
   int tm2;
   int tm1;
   int now;
   int idleCount;

   int j;

   int bytesSent = 0;
   nestedVars.$hiddenIntercept = null;
   nestedVars.$self = this;
   if (nestedVars.$self.FEstablishSocketConnection && (nestedVars.$self.FHost != null ? nestedVars.$self.FHost.length() : 0) > 0) {

    nestedVars.$self.FSocket = new TElSocket();

    try {
     nestedVars.$self.FSocket.setSocketType(0);

     // The handlers are bound by method name and parameter types, so they must match the onDNS*
     // method signatures below exactly.
     nestedVars.$self.FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(nestedVars.$self, "onDNSKeyNeeded", new Class[]{TObject.class, String.class, short.class, byte.class, Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));
     nestedVars.$self.FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(nestedVars.$self, "onDNSKeyValidate", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
     nestedVars.$self.FSocket.setOnDNSResolve(new TSBDNSResolveEvent(nestedVars.$self, "onDNSResolve", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
     nestedVars.$self.connectViaSocket();
    } catch (EElDNSSECError E) {
     nestedVars.$self.onDNSError(E.getErrorCode());
     nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
     nestedVars.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
    } catch (Exception E) {
     // defaultExceptionHandler decides whether the exception propagates. Otherwise the error,
     // including the EElSSHForwardingError that connectViaSocket throws for a non-zero connect
     // result, just closes both sides.
     if (SBUtils.defaultExceptionHandler(E)) {
      throw E;
     }
     nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
     nestedVars.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
    }

   }

   // The SOCKS handshake must finish first, because socksConnect stores the destination that
   // connectLocalTunnel then opens.
   if (nestedVars.$self.FUseDynamicForwarding) {
    try {
     nestedVars.$self.performSocksNegotiation();
     nestedVars.$self.connectLocalTunnel();
    } catch (Exception E) {
     if (SBUtils.defaultExceptionHandler(E)) {
      throw E;
     }
     nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
     nestedVars.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
    }
   }
   // The owner's priority sets throttling. For ordinal 1, idleCount passes 2000 on the 2001st
   // pass, and the loop then sleeps 10 and resets the count. The default case gives LastIdleThred
   // 0, so the check at the end of the loop sleeps 0 on every pass.
   switch (nestedVars.$self.FOwner.FOwner.FPriority.fpcOrdinal()) {
    case 0:
    {
     LastIdleThred = 1000;
     GuaranteedCPUThred = 10;
     break;
    }
    case 1:
    {
     LastIdleThred = 2000;
     GuaranteedCPUThred = 10;
     break;
    }

    default:
    {
     LastIdleThred = 0;
     GuaranteedCPUThred = 0;
    }
   }
   sendPos = 0;
   sendSize = 0;
   // AnswerBuffer receives socket data, ErrorBuffer holds data to be sent to the socket
   AnswerBuffer = (byte[]) system.fpc_setlength_dynarr_generic(AnswerBuffer, new byte[nestedVars.$self.FSocketReadBufSize], false, true);
   ErrorBuffer = (byte[]) system.fpc_setlength_dynarr_generic(ErrorBuffer, new byte[nestedVars.$self.FSocketWriteBufSize], false, true);
   // tm2 marks the last activity, used for the inactivity sleep; tm1 marks the last activity or
   // keep-alive, used for the keep-alive period.
   tm2 = (int) SBUtils.getTickCount();
   tm1 = tm2;

   idleCount = 0;


   // Runs until the thread is terminated or both the socket and the channel have reached the
   // closed state.
   while (!(nestedVars.$self.getTerminated()) && !((nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssClosed) && (nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsClosed))) {

    // Stays true only when nothing was read, sent or changed in this pass; it chooses between idle
    // handling and refreshConnection.
    boolean doIdle = true;

    // socket state 4 means the socket is connected
    if ((nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssActive) && (nestedVars.$self.FSocket.getState() == 4)) {

     try {
      // Back-pressure check: socket reads pause once the channel cache reaches FMaxCacheSize. A
      // single read can overshoot it. With FMaxCacheSize 1000, a cache of 900 and a 4096-byte
      // buffer, one read can raise the cache to 4996, and reading then waits until the cache drops
      // below 1000.
      if ((nestedVars.$self.FMaxCacheSize > nestedVars.$self.FChannelBufferLen) && nestedVars.$self.FSocket.canReceive(0)) {

       // receive returns the buffer and the byte count through one-element arrays.
       byte[][] receiveBuffer = new byte[][]{AnswerBuffer};
       int[] received = new int[]{count};
       nestedVars.$self.FSocket.receive(receiveBuffer, AnswerBuffer != null ? AnswerBuffer.length : 0, received);
       AnswerBuffer = receiveBuffer[0];
       count = received[0];

       // With an intercept, it gets a copy of exactly count bytes and is responsible for the data;
       // nothing is cached here.
       if (count > 0) {

        if (((nestedVars.Intercept = nestedVars.$self.getIntercept())) != null) {

         nestedVars.Intercept.socketRead(nestedVars.$self, SBUtils.cloneArray(AnswerBuffer, 0, count));
        } else {
         nestedVars.$self.writeToChannelBuffer(AnswerBuffer, 0, count);
        }
       } else {

        // A read of zero bytes is treated as the peer closing: the socket is closed at once and
        // the intercept is told.
        nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
        nestedVars.$self.FSocket.close(true);

        nestedVars.Intercept = nestedVars.$self.getIntercept();
        if (nestedVars.Intercept != null) {

         nestedVars.Intercept.socketClose(nestedVars.$self);
        }
       }

       // Counted whichever branch ran, including the intercept case.
       nestedVars.$self.FReceivedFromSocket += count;
       doIdle = false;
      }

      // send the data cached for the socket while nothing waits to go to the channel
      if ((sendPos < sendSize) || !(nestedVars.$self.FSocketBufferEmpty)) {
       do {
        // The previous chunk is fully sent, so refill ErrorBuffer from the socket cache. With a
        // 10000-byte cache and a write buffer of 8192, the first refill takes 8192 bytes and the
        // next takes 1808.
        if (sendSize <= sendPos) {
         count = nestedVars.$self.readFromSocketBuffer(ErrorBuffer, 0, ErrorBuffer != null ? ErrorBuffer.length : 0);
         sendSize = count;
         sendPos = 0;
        }

        if (sendSize > sendPos) {
         j = 0;

         count = sendSize - sendPos;
         int bytesLeft = count;
         while (bytesLeft > 0) {

          // After more than 10 waits for the socket to become writable, it stops this attempt with
          // sendPos still behind sendSize. The do-while retries the rest only while the channel
          // cache is empty; otherwise the next pass does.
          if (!nestedVars.$self.FSocket.canSend(100)) {

           SBThreading.sleep(100);
           if (++j > 10) {

            break;
           }
          } else {

           int[] sent = new int[]{bytesSent};
           nestedVars.$self.FSocket.send(ErrorBuffer, sendPos, bytesLeft, sent);
           bytesSent = sent[0];

           // A send result of zero or less closes the socket. The do-while then stops, because the
           // socket is no longer active.
           if (bytesSent <= 0) {

            nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
            nestedVars.$self.FSocket.close(true);

            nestedVars.Intercept = nestedVars.$self.getIntercept();
            if (nestedVars.Intercept != null) {

             nestedVars.Intercept.socketClose(nestedVars.$self);
            }


            break;
           }

           // Partial sends advance sendPos, so the same chunk continues from where the socket
           // stopped.
           sendPos += bytesSent;
           bytesLeft -= bytesSent;

           nestedVars.$self.FSentToSocket += bytesSent;
          }
         }


         doIdle = false;

        }
       } while ((nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssActive) && (nestedVars.$self.FSocket.getState() == 4) && (count != 0) && (nestedVars.$self.FChannelBufferLen <= 0));
      }

     } catch (Exception E) {
      // Unlike the other close paths, this one marks the socket closed without calling
      // FSocket.close.
      if (SBUtils.defaultExceptionHandler(E)) {

       throw E;
      }


      nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;

      nestedVars.Intercept = nestedVars.$self.getIntercept();
      if (nestedVars.Intercept != null) {

       nestedVars.Intercept.socketClose(nestedVars.$self);
      }

      doIdle = false;


     }
    }

    if ((nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsActive) && (nestedVars.$self.FChannelBufferLen > 0)) {

     // Channel calls are made under the owner session's FCS, the single lock of that session
     // object, not this connection's FCS.
     nestedVars.$self.FOwner.FCS.acquire();

     boolean canSend = false;
     try {

      canSend = (!(nestedVars.$self.FConnection == null)) && (nestedVars.$self.FConnection.canSend());
     } finally {
      nestedVars.$self.FOwner.FCS.release();
     }

     if (canSend) {
      do {
       // Reuses AnswerBuffer as the chunk buffer, since socket reading for this pass is done; each
       // chunk is at most FSocketReadBufSize bytes.
       count = nestedVars.$self.readFromChannelBuffer(AnswerBuffer, 0, AnswerBuffer != null ? AnswerBuffer.length : 0);
       if (count > 0) {
        boolean success = false;
        // Retries the chunk, sleeping GuaranteedCPUThred between tries, until it is sent, the
        // thread is terminated or the channel leaves the active state. In the last two cases the
        // chunk has already left the cache and is not added to FSentToChannel.
        while (!(success) && !(nestedVars.$self.getTerminated()) && (nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsActive)) {

         nestedVars.$self.FOwner.FCS.acquire();

         try {

          if (!(nestedVars.$self.FConnection == null) && (nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsActive)) {

           nestedVars.$self.FConnection.sendData(AnswerBuffer, 0, count);
           success = true;
          }
         } finally {
          nestedVars.$self.FOwner.FCS.release();
         }

         if (!(success)) {

          SBThreading.sleep(GuaranteedCPUThred);
         }
        }
        if (success) {

         nestedVars.$self.FSentToChannel += count;
        }
        doIdle = false;
       }
      } while (count != 0);
     }
    }

    // removeSelf is true only when termination was requested without flushing.
    nestedVars.$self.FCS.acquire();
    boolean removeSelf = false;
    try {
     removeSelf = nestedVars.$self.FTerminating && !(nestedVars.$self.FFlushCachedData);
    } finally {
     nestedVars.$self.FCS.release();
    }


    // At most one of the three close steps runs per pass. In this one, the channel has closed or
    // is closing, so the socket is closed once its cache is empty, or at once when removeSelf is
    // true.
    if ((nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssActive) && ((nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsClosing) || (nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsClosed)) && (((nestedVars.$self.FSocketBuffer != null ? nestedVars.$self.FSocketBuffer.length : 0) == 0) || removeSelf)) {

     nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosing;
     nestedVars.$self.FSocket.close(true);

     nestedVars.Intercept = nestedVars.$self.getIntercept();
     if (nestedVars.Intercept != null) {

      nestedVars.Intercept.socketClose(nestedVars.$self);
     }
     doIdle = false;

    } else if ((nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsActive) && ((nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssClosing) || (nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssClosed)) && nestedVars.$self.FChannelBufferLen == 0) {

     nestedVars.$self.FOwner.FCS.acquire();
     try {

      if (!(nestedVars.$self.FConnection == null)) {

       nestedVars.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
       nestedVars.$self.FConnection.close(true);
      }
     } finally {
      nestedVars.$self.FOwner.FCS.release();
     }
     doIdle = false;

    } else if ((nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssClosing) && (nestedVars.$self.FSocket.getState() != 4)) {

     nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;

     nestedVars.Intercept = nestedVars.$self.getIntercept();
     if (nestedVars.Intercept != null) {

      nestedVars.Intercept.socketClose(nestedVars.$self);
     }

     doIdle = false;
    }

    now = (int) SBUtils.getTickCount();
    if (doIdle) {

     // Sent only on idle passes and only when the period has passed since the last keep-alive or
     // activity. With a period of 30000 and last activity at tick 100000, the first keep-alive
     // goes out on an idle pass after tick 130000, and tm1 then restarts the count.
     if (nestedVars.$self.getKeepAlivePeriod() > 0 && (now - tm1) > nestedVars.$self.getKeepAlivePeriod() && nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsActive) {

      nestedVars.$self.FOwner.FCS.acquire();
      try {

       nestedVars.$self.FOwner.FClient.sendKeepAlive(nestedVars.$self.FConnection);
      } finally {
       nestedVars.$self.FOwner.FCS.release();
      }
      tm1 = (int) SBUtils.getTickCount();
     }

     if (nestedVars.$self.FAutoAdjustPriority) {

      // sleep longer the longer the connection has been idle
      j = 4;
      do {
       --j;

       // Checks indices 3 down to 0 and sleeps only for the first threshold the idle time exceeds,
       // so each pass has at most one such sleep. The masks compare the tick values as unsigned
       // 32-bit numbers.
       if ((((0xFFFFFFFFL & now)) - ((0xFFFFFFFFL & tm2))) > (0xFFFFFFFFL & INACTIVITY_THRESHOLDS[j])) {

        SBThreading.sleep(INACTIVITY_SLEEP_PERIODS[j]);


        break;
       }
      } while ((j > 0));
     }

    } else {

     // Any activity reports to the owner and resets both the keep-alive and the inactivity timers.
     nestedVars.$self.FOwner.refreshConnection(nestedVars.$self);
     tm1 = now;
     tm2 = tm1;
    }

    // Runs on every pass, idle or not.
    nestedVars.$self.FOwner.doConnectionWork(nestedVars.$self);

    if ((LastIdleThred == 0) || (++idleCount > LastIdleThred)) {

     SBThreading.sleep(GuaranteedCPUThred);
     idleCount = 0;
    }


   }

   if (nestedVars.$self.getTerminated()) {

    if (nestedVars.$self.FSocketState == TSBSSHForwardingSocketState.fssActive) {

     nestedVars.$self.FSocketState = TSBSSHForwardingSocketState.fssClosing;
     nestedVars.$self.FSocket.close(true);
     nestedVars.Intercept = nestedVars.$self.getIntercept();
     if (nestedVars.Intercept != null) {

      nestedVars.Intercept.socketClose(nestedVars.$self);
     }
    }


    if (nestedVars.$self.FChannelState == TSBSSHForwardingChannelState.fcsActive) {

     nestedVars.$self.FOwner.FCS.acquire();
     try {

      if (!(nestedVars.$self.FConnection == null)) {

       nestedVars.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
       nestedVars.$self.FConnection.close(false);
      }
     } finally {
      nestedVars.$self.FOwner.FCS.release();
     }
    }
   }

   // Installing an empty TSSHDataEvent detaches onConnectionData, so data arriving late is no
   // longer cached for a socket that is gone.
   nestedVars.$self.FCS.acquire();
   try {

    if (!(nestedVars.$self.FConnection == null)) {

     nestedVars.$self.FConnection.setOnData(new TSSHDataEvent());

    }
   } finally {
    nestedVars.$self.FCS.release();
   }

   // Last step, reached both when terminated and when both sides closed on their own.
   nestedVars.$self.FOwner.removeConnectionFromList(nestedVars.$self);

  } catch (Throwable thrown) {

   // rethrow lets checked exceptions raised inside run pass through execute without being
   // declared.
   throw rethrow(thrown);
  }

 }

 /**
  * Maps the socket's numeric state to FSocketState: 4 becomes active, 6 becomes establishing, and
  * any other value becomes closed.
  */
 public final void setSocket(TElSocket newSocket) {


  FCS.acquire();
  try {

   FSocket = newSocket;
   if (newSocket.getState() == 4) {

    FSocketState = TSBSSHForwardingSocketState.fssActive;

   } else if (FSocket.getState() == 6) {

    FSocketState = TSBSSHForwardingSocketState.fssEstablishing;
   } else {

    FSocketState = TSBSSHForwardingSocketState.fssClosed;
   }
  } finally {
   FCS.release();
  }

 }

 /**
  * Binds onConnectionData by name and parameter types, and marks the channel active, which lets
  * the loop send cached socket data.
  */
 protected final void setConnection(TElSSHTunnelConnection newConnection) throws ClassNotFoundException {
  FCS.acquire();
  try {

   FConnection = newConnection;
   newConnection.setOnData(new TSSHDataEvent(this, "onConnectionData", new Class[]{TObject.class, byte[].class}));
   FChannelState = TSBSSHForwardingChannelState.fcsActive;
  } finally {
   FCS.release();
  }


 }

 /**
  * Sets only the flags; the loop reads them under FCS on its next pass. With flushCachedData
  * false, the socket closes even with cached data unsent once the channel is closing or closed.
  */
 final void startTermination(boolean flushCachedData) {
  FCS.acquire();
  try {

   FFlushCachedData = flushCachedData;
   FTerminating = true;
  } finally {
   FCS.release();
  }

 }

 /**
  * Detaches the data handler and keeps the exit status, signal and message before clearing
  * FConnection, then tells the intercept. Setting the channel to closed lets the loop close the
  * socket after its cache drains.
  */
 protected final void connClosed() {
  FCS.acquire();
  try {

   FChannelState = TSBSSHForwardingChannelState.fcsClosed;
   if (!(FConnection == null)) {

    FConnection.setOnData(new TSSHDataEvent());

    FExitStatus = FConnection.getExitStatus();
    FExitSignal = FConnection.getExitSignal();
    FExitMessage = FConnection.getExitMessage();

   }
   FConnection = null;
   TElSSHForwardingIntercept intercept = getIntercept();
   if (intercept != null) {

    intercept.channelClose(this);
   }
  } finally {
   FCS.release();
  }

 }

 /**
  * With an intercept, len stays 0, so FReceivedFromChannel counts only bytes cached here for the
  * socket.
  */
 final void onConnectionData(TObject sender, byte[] data) {
  FCS.acquire();
  try {

   TElSSHForwardingIntercept intercept = getIntercept();
   int len = 0;

   if ((intercept) != null) {

    intercept.channelRead(this, data);

   } else {

    len = data != null ? data.length : 0;
    writeToSocketBuffer(data, 0, len);
   }

   FReceivedFromChannel += len;

  } finally {
   FCS.release();
  }


 }

 /**
  * Does nothing unless the owner's owner has an OnDNSError handler. The error code travels through
  * FOwner.FLastInt, and FGuiCS keeps other threads from overwriting it before doDNSError runs.
  */
 final void onDNSError(int ErrorCode) {
  if (((TSSHErrorEvent) FOwner.FOwner.getOnDNSError()).method.code != null) {
   FOwner.FGuiCS.acquire();
   try {

    FOwner.FLastInt = ErrorCode;
    FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSError", new Class[]{}));
   } finally {
    FOwner.FGuiCS.release();
   }

  }
 }

 /**
  * The masks read the class and type as unsigned, so a dnsClass of (short)-1 becomes 65535 and a
  * dnsType of (byte)-1 becomes 255. The key record and the trusted flag are in/out values: they
  * are placed in the owner's FLast* fields, and the handler's results are copied back after
  * doSynchronize returns.
  */
 final void onDNSKeyNeeded(TObject sender, String name, short dnsClass, byte dnsType, TElDNSPublicKeyRecord[] publicKeyRec, TSBBoolean ftrusted) {
  int CLS = dnsClass & 0xFFFF;
  int TP = dnsType & 0xFF;
  if (((TSBDNSKeyNeededEvent) FOwner.FOwner.getOnDNSKeyNeeded()).method.code != null) {
   FOwner.FGuiCS.acquire();
   try {

    FOwner.FLastStr1 = name;
    FOwner.FLastInt = CLS;
    FOwner.FLastInt2 = TP;
    FOwner.FLastObj = publicKeyRec[0];
    ftrusted.fpcDeepCopy(FOwner.FLastBool);
    FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSKeyNeeded", new Class[]{}));
    publicKeyRec[0] = (TElDNSPublicKeyRecord) FOwner.FLastObj;
    FOwner.FLastBool.fpcDeepCopy(ftrusted);
   } finally {
    FOwner.FGuiCS.release();
   }

  }
 }

 /**
  * isValid is in/out: it is copied into FLastBool before the synchronized call and copied back
  * from it afterwards.
  */
 final void onDNSKeyValidate(TObject sender, TElDNSPublicKeyRecord keyRec, TSBBoolean isValid) {
  if (((TSBDNSKeyValidateEvent) FOwner.FOwner.getOnDNSKeyValidate()).method.code != null) {
   FOwner.FGuiCS.acquire();
   try {

    FOwner.FLastObj = keyRec;
    isValid.fpcDeepCopy(FOwner.FLastBool);
    FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSKeyValidate", new Class[]{}));
    FOwner.FLastBool.fpcDeepCopy(isValid);
   } finally {
    FOwner.FGuiCS.release();
   }

  }
 }

 /**
  * Only passes the result on; nothing is copied back from the handler.
  */
 final void onDNSResolve(TObject sender, String host, TElDNSResourceRecordSet records, int id, byte returnCode) {
  int RC = returnCode & 0xFF;
  if (((TSBDNSResolveEvent) FOwner.FOwner.getOnDNSResolve()).method.code != null) {
   FOwner.FGuiCS.acquire();
   try {

    FOwner.FLastStr1 = host;
    FOwner.FLastObj = records;
    FOwner.FLastInt = id;
    FOwner.FLastInt2 = RC;
    FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSResolve", new Class[]{}));
   } finally {
    FOwner.FGuiCS.release();
   }

  }
 }

 /**
  * Configures the socket from the owner's settings and connects with the owner's socket timeout,
  * where 0 means success. On success it records the IP version actually used, copies it to the
  * tunnel, and notifies the intercept. Any other result throws, and execute then closes both
  * sides.
  */
 final void connectViaSocket() {

  FSocket.setAddress(FHost);
  FSocket.setPort(FPort);
  FSocket.applySettings(FOwner.FOwner.FSocketSettings);
  FSocket.setUseIPv6(FOwner.FOwner.getDestUseIPv6());
  // DNS settings are copied and enabled only when the owner asks for DNS on the destination.
  if (FOwner.FOwner.FDestUseDNS) {
   FSocket.getDNS().assign(FOwner.FOwner.getDNS());
   FSocket.getDNS().setEnabled(true);
  }
  if (FUseOwnerProxySettings) {
   FSocket.setUseSocks(FOwner.FOwner.getUseSocks());
   FSocket.setSocksAuthentication(FOwner.FOwner.getSocksAuthentication());
   FSocket.setSocksPassword(FOwner.FOwner.getSocksPassword());
   FSocket.setSocksUserCode(FOwner.FOwner.getSocksUserCode());
   FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
   FSocket.setSocksResolveAddress(FOwner.FOwner.getSocksResolveAddress());
   FSocket.setSocksServer(FOwner.FOwner.getSocksServer());
   FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
   FSocket.setSocksVersion(FOwner.FOwner.getSocksVersion());
   FSocket.setSocksUseIPv6(FOwner.FOwner.getSocksUseIPv6());


   FSocket.setUseWebTunneling(FOwner.FOwner.getUseWebTunneling());
   FSocket.setWebTunnelAddress(FOwner.FOwner.getWebTunnelAddress());
   FSocket.setWebTunnelPort(FOwner.FOwner.getWebTunnelPort());
   FSocket.setWebTunnelAuthentication(FOwner.FOwner.getWebTunnelAuthentication());
   FSocket.setWebTunnelUserId(FOwner.FOwner.getWebTunnelUserId());
   FSocket.setWebTunnelPassword(FOwner.FOwner.getWebTunnelPassword());
   FSocket.getWebTunnelRequestHeaders().assign(FOwner.FOwner.getWebTunnelRequestHeaders());


  }

  int res = FSocket.connect(FOwner.FOwner.getSocketTimeout());

  if (res == 0) {

   FSocketState = TSBSSHForwardingSocketState.fssActive;
   FDestUsingIPv6 = FSocket.getUsingIPv6();
   if (FTunnel != null) {

    FTunnel.FUsingIPv6 = FDestUsingIPv6;
   }


   TElSSHForwardingIntercept intercept = getIntercept();
   if (intercept != null) {

    intercept.socketOpen(this);
   }
  } else {
   throw new EElSSHForwardingError(SBStrUtils.format("SSH connection error (%d)", new Object[]{Integer.valueOf(res)}));
  }
 }

 final void performSocksNegotiation() throws IOException, ClassNotFoundException {


  // Runs the server side of a SOCKS handshake on the accepted socket, with the three handlers
  // below bound by name.
  FSocket.socksAccept(FOwner.FOwner.getSocketTimeout(), new TSBSocksAuthMethodChooseEvent(this, "socksAuthMethodChoose", new Class[]{TObject.class, int[].class, int[].class, TSBBoolean.class}), new TSBSocksAuthPasswordEvent(this, "socksAuthPassword", new Class[]{TObject.class, String.class, String.class, TSBBoolean.class}), new TSBSocksConnectEvent(this, "socksConnect", new Class[]{TObject.class, String.class, int.class, TSBBoolean.class}), true, TSBBoolean.assign(FResolveDynamicForwardingAddresses));
 }

 /**
  * Only acts for a local forwarding session whose owner is a TElSSHLocalPortForwarding and when
  * FDynForwardingTunnel is set; otherwise the channel stays establishing.
  */
 final void connectLocalTunnel() {
  if ((FOwner instanceof TElSSHLocalPortForwardingSession) && (FOwner.FOwner instanceof TElSSHLocalPortForwarding) && (FDynForwardingTunnel != null)) {

   FOwner.FCS.acquire();
   try {

    FDynForwardingTunnel.setToHost(FDynDestHost);
    FDynForwardingTunnel.setToPort(FDynDestPort);

    // When the owner asks to report the real client location, the tunnel is opened with the
    // socket's remote address and port value instead of the default.
    if (!(((TElSSHLocalPortForwarding) FOwner.FOwner).getReportRealClientLocationToServer())) {


     FDynForwardingTunnel.open(this);
    } else {


     String host = FSocket.getRemoteAddress();
     int port = FSocket.getPort();
     FDynForwardingTunnel.open(this, host, port);
    }
   } finally {
    FOwner.FCS.release();
   }


  }
 }

 /**
  * The session gets a copy of the allowed methods, and the chosen method goes in and out through a
  * one-element array. Any owner other than a local forwarding session drops the connection.
  */
 final void socksAuthMethodChoose(TObject sender, int[] allowedMethods, int[] chosenMethodRef, TSBBoolean dropConn) {

  int[] allowedMethodsCopy = new int[allowedMethods != null ? allowedMethods.length : 0];
  system.fpc_copy_shallow_array(allowedMethods, allowedMethodsCopy, -1, -1);
  if (!(FOwner instanceof TElSSHLocalPortForwardingSession)) {
   TSBBoolean.assign(true).fpcDeepCopy(dropConn);
  } else {
   int[] chosenMethod = new int[]{chosenMethodRef[0]};
   ((TElSSHLocalPortForwardingSession) FOwner).doConnectionSocksAuthMethodChoose(this, allowedMethodsCopy, chosenMethod, dropConn);
   chosenMethodRef[0] = chosenMethod[0];
  }

 }

 final void socksAuthPassword(TObject sender, String userName, String password, TSBBoolean dropConn) {

  // Any owner other than a local forwarding session sets dropConn to false, so the password step
  // does not drop the connection.
  if (!(FOwner instanceof TElSSHLocalPortForwardingSession)) {
   TSBBoolean.assign(false).fpcDeepCopy(dropConn);
  } else {
   ((TElSSHLocalPortForwardingSession) FOwner).doConnectionSocksAuthPassword(this, userName, password, dropConn);
  }
 }

 final void socksConnect(TObject sender, String host, int port, TSBBoolean dropConn) {

  // The destination is stored before the session decides, so it is kept even when the connection
  // is dropped.
  FDynDestHost = host;
  FDynDestPort = port;

  if (!(FOwner instanceof TElSSHLocalPortForwardingSession)) {
   TSBBoolean.assign(false).fpcDeepCopy(dropConn);
  } else {
   ((TElSSHLocalPortForwardingSession) FOwner).doConnectionSocksConnect(this, host, port, dropConn);
  }
 }

 /**
  * Takes up to maxLen bytes from the front and shrinks the cache to what is left. With 10 cached
  * bytes and maxLen 4, it copies 4, moves the other 6 to the front, resizes to 6, and leaves the
  * empty flag false.
  */
 final int readFromSocketBuffer(byte[] buf, int bufOfs, int maxLen) {
  int result;

  FSharedResource.waitToRead();
  try {

   result = (int) SBUtils.min(maxLen, (FSocketBuffer != null ? FSocketBuffer.length : 0));

   SBUtils.sbMove(FSocketBuffer, 0, buf, bufOfs, result);
   SBUtils.sbMove(FSocketBuffer, result, FSocketBuffer, 0, (FSocketBuffer != null ? FSocketBuffer.length : 0) - result);
   FSocketBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FSocketBuffer, new byte[(FSocketBuffer != null ? FSocketBuffer.length : 0) - result], false, true);

   if ((FSocketBuffer != null ? FSocketBuffer.length : 0) == 0) {

    FSocketBufferEmpty = true;

   } else {
    FSocketBufferEmpty = false;
   }
  } finally {
   FSharedResource.done();
  }

  return result;
 }

 /**
  * Keeps the capacity and only lowers the length. With capacity 100, length 30 and maxLen 20, it
  * copies 20, shifts bytes 20..99 down to 0..79, and leaves a length of 10.
  */
 final int readFromChannelBuffer(byte[] buf, int bufOfs, int maxLen) {
  int result;

  result = (int) SBUtils.min(maxLen, FChannelBufferLen);

  SBUtils.sbMove(FChannelBuffer, 0, buf, bufOfs, result);
  SBUtils.sbMove(FChannelBuffer, result, FChannelBuffer, 0, (FChannelBuffer != null ? FChannelBuffer.length : 0) - result);
  FChannelBufferLen -= result;
  return result;

 }

 /**
  * Appends by resizing to exactly oldSize + count, so each write reallocates the cache.
  */
 final void writeToSocketBuffer(byte[] data, int dataOfs, int count) {

  FSharedResource.waitToWrite();
  try {

   int oldSize = FSocketBuffer != null ? FSocketBuffer.length : 0;
   FSocketBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FSocketBuffer, new byte[oldSize + count], false, true);
   SBUtils.sbMove(data, dataOfs, FSocketBuffer, oldSize, count);
   FSocketBufferEmpty = false;
  } finally {
   FSharedResource.done();
  }

 }

 /**
  * Grows only when the data does not fit, and then to exactly the needed size. With length 10 and
  * capacity 100, adding 50 needs no growth and gives length 60; adding 200 raises the capacity to
  * 210.
  */
 final void writeToChannelBuffer(byte[] data, int dataOfs, int count) {

  int oldSize = FChannelBufferLen;
  int allocatedSize = FChannelBuffer != null ? FChannelBuffer.length : 0;
  int newSize = oldSize + count;
  if (newSize > allocatedSize) {

   FChannelBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FChannelBuffer, new byte[newSize], false, true);
  }
  SBUtils.sbMove(data, dataOfs, FChannelBuffer, oldSize, count);
  FChannelBufferLen += count;

 }

 /**
  * Returns null when either the session or the session's owner is missing.
  */
 protected final TElSSHForwardingIntercept getIntercept() {
  return ((FOwner == null) || (FOwner.FOwner == null)) ? null : FOwner.FOwner.FIntercept;
 }

 public static void fpc_init_typed_consts_helper() {
 }

 public boolean getAutoAdjustPriority() {
  return FAutoAdjustPriority;
 }

 public int getBoundPort() {
  return FBoundPort;
 }

 public TSBSSHForwardingChannelState getChannelState() {
  return FChannelState;
 }

 protected TElSSHTunnelConnection getConnection() {
  return FConnection;
 }

 public TObject getData() {
  return FData;
 }

 public String getDestHost() {
  return FDestHost;
 }

 public int getDestPort() {
  return FDestPort;
 }

 public boolean getDestUsingIPv6() {
  return FDestUsingIPv6;
 }

 protected boolean getEstablishSocketConnection() {
  return FEstablishSocketConnection;
 }

 public String getExitMessage() {
  return FExitMessage;
 }

 public String getExitSignal() {
  return FExitSignal;
 }

 public int getExitStatus() {
  return FExitStatus;
 }

 public String getForwardedHost() {
  return FForwardedHost;
 }

 public int getForwardedPort() {
  return FForwardedPort;
 }

 public boolean getForwardedUsingIPv6() {
  return FForwardedUsingIPv6;
 }

 protected String getHost() {
  return FHost;
 }

 public int getKeepAlivePeriod() {
  return FKeepAlivePeriod;
 }

 public int getMaxCacheSize() {
  return FMaxCacheSize;
 }

 protected int getPort() {
  return FPort;
 }

 public long getReceivedFromChannel() {
  return FReceivedFromChannel;
 }

 public long getReceivedFromSocket() {
  return FReceivedFromSocket;
 }

 public long getSentToChannel() {
  return FSentToChannel;
 }

 public long getSentToSocket() {
  return FSentToSocket;
 }

 public TElSocket getSocket() {
  return FSocket;
 }

 public int getSocketReadBufSize() {
  return FSocketReadBufSize;
 }

 public TSBSSHForwardingSocketState getSocketState() {
  return FSocketState;
 }

 public int getSocketWriteBufSize() {
  return FSocketWriteBufSize;
 }

 protected boolean getUseOwnerProxySettings() {
  return FUseOwnerProxySettings;
 }

 public void setAutoAdjustPriority(boolean Value) {
  FAutoAdjustPriority = Value;
 }

 public void setData(TObject Value) {
  FData = Value;
 }

 protected void setEstablishSocketConnection(boolean Value) {
  FEstablishSocketConnection = Value;
 }

 protected void setHost(String Value) {
  FHost = Value;
 }

 public void setKeepAlivePeriod(int Value) {
  FKeepAlivePeriod = Value;
 }

 public void setMaxCacheSize(int Value) {
  FMaxCacheSize = Value;
 }

 protected void setPort(int Value) {
  FPort = Value;
 }

 public void setSocketReadBufSize(int Value) {
  FSocketReadBufSize = Value;
 }

 public void setSocketWriteBufSize(int Value) {
  FSocketWriteBufSize = Value;
 }

 protected void setUseOwnerProxySettings(boolean Value) {
  FUseOwnerProxySettings = Value;
 }

 // dispatches to create__fpcvirtualclassmethod__ of the given class
 public static TElSSHForwardedConnection create(Class<? extends TElSSHForwardedConnection> ClassType, boolean suspended) {
  // Resolves create__fpcvirtualclassmethod__ on ClassType by name, so a subclass that declares its
  // own static method of that name is built through it.
  CreateProcVar method = new CreateProcVar();
  new CreateProcVar(ClassType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(method);
  return method.invoke(suspended);
 }

 /**
  * Ignores ClassType and always builds this class with the given suspended flag.
  */
 public static TElSSHForwardedConnection create__fpcvirtualclassmethod__(Class<? extends TElSSHForwardedConnection> ClassType, boolean suspended) {
  return new TElSSHForwardedConnection(suspended);
 }

 // idle-time thresholds and the sleep periods applied once they are exceeded
 static int[] INACTIVITY_THRESHOLDS;

 /**
  * Paired by index with INACTIVITY_THRESHOLDS; both arrays hold four entries, and execute reads
  * them from index 3 down to 0.
  */
 static int[] INACTIVITY_SLEEP_PERIODS;

 static {
  INACTIVITY_THRESHOLDS = new int[4];
  INACTIVITY_SLEEP_PERIODS = new int[4];
  system.fpc_tcon_cardinal_array_from_string("", INACTIVITY_THRESHOLDS, 0, 4);
  system.fpc_tcon_longint_array_from_string("", INACTIVITY_SLEEP_PERIODS, 0, 4);
  fpc_init_typed_consts_helper();
 }

 /**
  * Wraps a method reference bound by name; invoke passes the suspended flag and casts the result
  * to this class.
  */
 private static final class CreateProcVar extends FpcBaseProcVarType {
  public CreateProcVar() {
  }

  public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
   super(target, methodName, paramTypes);
  }

  public CreateProcVar(TMethod method) {
   super(method);
  }

  public final TElSSHForwardedConnection invoke(boolean suspended) {
   return (TElSSHForwardedConnection) invokeObjectFunc(new Object[]{suspended});
  }
 }

 /**
  * The unchecked generic cast lets any Throwable, checked or not, leave a method that declares
  * none.
  */
 private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
  throw (T) t;
 }

}
