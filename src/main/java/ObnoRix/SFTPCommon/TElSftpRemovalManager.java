/*
 * Runs the removal of a list of remote paths while capping how many requests are outstanding at
 * once. Each path becomes a TElSftpRemovalTarget that starts postponed; run calls
 * flushNextRequestSet, which raises OnRemovalRequest for postponed entries until FMaxActiveCount
 * are active and stores the id each call returns. processStatus matches a reply by id, drops that
 * entry, records failures in two parallel lists and reports progress. Once no request is active it
 * sends the next batch, or fires OnFinish when the list is empty. A progress handler that sets its
 * flag to true cancels every entry not yet sent.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBProgressEvent;

import org.freepascal.rtl.TObject;

public class TElSftpRemovalManager extends TObject
{
    /**
     * Requests sent and not yet answered; flushNextRequestSet raises it and processStatus lowers
     * it.
     */
    int FActiveCount;
    TNotifyEvent FOnFinish;
    TSBProgressEvent FOnProgress;
    TSBSftpRemovalRequestEvent FOnRemovalRequest;
    ArrayList FFiles;
    /**
     * Replies handled so far, reported against FTotal to the progress handler.
     */
    int FProcessed;
    int FMaxActiveCount;
    /**
     * Fixed at the input list's count; it does not shrink when entries are cancelled or
     * terminated.
     */
    int FTotal;
    /**
     * Each failing status adds its reason here with the status as the object, and the path at the
     * same index in FErrorFilenames.
     */
    TElStringList FErrorList;
    TElStringList FErrorFilenames;


    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSftpRemovalManager(TElStringList list, int aMaxActiveCount)
    {
        super();
        FOnFinish = new TNotifyEvent();
        FOnProgress = new TSBProgressEvent();
        FOnRemovalRequest = new TSBSftpRemovalRequestEvent();
        FFiles = new ArrayList();
        int tmp;
        int i;
        {
            i = 0;
            tmp = list.getCount() - 1;
            // The do-while covers indexes 0 to count-1; the check against -1 skips it for an empty
            // list.
            if (tmp != -1)
            do
            {
                TElSftpRemovalTarget file = new TElSftpRemovalTarget();
                // Id -1 marks an entry with no request sent, and it stays -1 if no
                // OnRemovalRequest handler is set when the entry is flushed.
                file.FId = -1;
                file.FName = list.getString(i);
                file.FState = TSBSftpTransferBlockState.bsPostponed;
                FFiles.add_2(file);
            }
            while(!(tmp == i++));
        }
        FProcessed = 0;
        FMaxActiveCount = aMaxActiveCount;
        FTotal = list.getCount();
        FErrorList = new TElStringList();
        FErrorFilenames = new TElStringList();
    }

    @Override
    public void Destroy()
    {
        // Each owned list is freed through a one-element array so freeAndNil can clear the
        // reference, which the field then takes back.
        Object[] filesRef = {FFiles};
        SBUtils.freeAndNil(filesRef);
        FFiles = (ArrayList) filesRef[0];
        Object[] errorListRef = {FErrorList};
        SBUtils.freeAndNil(errorListRef);
        FErrorList = (TElStringList) errorListRef[0];
        Object[] errorFilenamesRef = {FErrorFilenames};
        SBUtils.freeAndNil(errorFilenamesRef);
        FErrorFilenames = (TElStringList) errorFilenamesRef[0];

        super.Destroy();
    }

    final void flushNextRequestSet()
    {
        // An empty list means every entry has been answered, cancelled or terminated, so OnFinish
        // fires if a handler is assigned.
        if (FFiles.getCount() == 0)
        {
            if (FOnFinish.method.code != null)
            {
                FOnFinish.invoke(this);
            }
        }
        else
        {
            int i;
            {
                i = 0;
                // Scans from the start and stops at the end of the list or when active requests
                // reach the cap; with a cap of 2 and none active, the first two matching entries
                // are sent.
                while (!(FFiles.getCount() <= i) && FMaxActiveCount > FActiveCount)
                {
                    TElSftpRemovalTarget file = (TElSftpRemovalTarget) FFiles.getItem(i);
                    // Entries in any other state are passed over; a sent entry becomes bsRequested
                    // and counts as active even when no handler is assigned.
                    if (file.FState.fpcOrdinal() == 1)
                    {
                        if (FOnRemovalRequest.method.code != null)
                        {
                            // The handler's return value becomes the id that processStatus matches
                            // replies against.
                            file.FId = FOnRemovalRequest.invoke(this, file.FName);
                        }
                        file.FState = TSBSftpTransferBlockState.bsRequested;
                        FActiveCount++;
                    }
                    i++;
                }
            }
        }
    }

    final void cancelAllRequests()
    {
        int it_t;
        {
            it_t = 0;
            while (!(FFiles.getCount() <= it_t))
            {
                // The index advances only when nothing is removed, because removeAt shifts the
                // next entry into the current slot.
                if (((TElSftpRemovalTarget) FFiles.getItem(it_t)).FState.fpcOrdinal() != 1)
                {
                    it_t++;
                }
                else
                {
                    ((TElSftpRemovalTarget) FFiles.getItem(it_t)).Free();
                    FFiles.removeAt(it_t);
                }
            }
        }
    }

    final boolean doProgress(long totalProgress, long currentProgress)
    {
        TSBBoolean result = new TSBBoolean();
        boolean doProgress;
        // With no handler, progress always continues.
        if (FOnProgress.method.code == null)
            doProgress = true;
        else
        {
            // The flag is reset to false before each call; a handler that sets it to true makes
            // this return false, which stops the run.
            TSBBoolean.assign(false).fpcDeepCopy(result);
            FOnProgress.invoke(this, totalProgress, currentProgress, result);
            doProgress = TSBBoolean.not(result);
        }
        return doProgress;
    }

    public final void run()
    {
        flushNextRequestSet();
    }

    public final boolean processStatus(int id, int status, final String reason)
    {
        boolean processStatus;
        String path;
        path = "";
        processStatus = false;
        int i;
        {
            i = 0;
            while (!(FFiles.getCount() <= i))
            {
                // Linear search by id; only the first matching entry is handled.
                if (((TElSftpRemovalTarget) FFiles.getItem(i)).FId != id)
                {
                    i++;
                }
                else
                {
                    path = ((TElSftpRemovalTarget) FFiles.getItem(i)).FName;
                    FProcessed++;
                    // The entry is freed through freeAndNil before its slot is removed from the
                    // list.
                    Object[] fileRef = {FFiles.getItem(i)};
                    SBUtils.freeAndNil(fileRef);
                    FFiles.removeAt(i);
                    FActiveCount--;
                    // For example, the 3rd reply out of 10 paths reports (10, 3).
                    if (!doProgress(FTotal, FProcessed))
                    {
                        cancelAllRequests();
                    }
                    processStatus = true;
                    break;
                }
            }
        }
        // Failures are recorded even when the id matched no entry, in which case the stored path
        // is empty.
        if (status != 0)
        {
            FErrorList.addObject(reason, status);
            FErrorFilenames.add(path);
        }
        // New requests go out only after every active one is answered, so batches of up to
        // FMaxActiveCount run one after another instead of refilling each freed slot.
        if (FActiveCount == 0)
            flushNextRequestSet();

        return processStatus;
    }

    /**
     * True once every entry has been answered, cancelled or terminated.
     */
    public final boolean operationFinished()
    {
        return FFiles.getCount() == 0;
    }

    public final void terminate()
    {
        // Frees and removes every entry whatever its state, without changing FActiveCount or
        // firing OnFinish.
        while (FFiles.getCount() > 0)
        {
            ((TElSftpRemovalTarget) FFiles.getItem(0)).Free();
            FFiles.removeAt(0);
        }
    }

    /**
     * FFiles and both error lists stay null here, and FMaxActiveCount stays 0, unlike in the list
     * constructor.
     */
    public TElSftpRemovalManager()
    {
        super();
        FOnFinish = new TNotifyEvent();
        FOnProgress = new TSBProgressEvent();
        FOnRemovalRequest = new TSBSftpRemovalRequestEvent();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    public TElStringList getErrorFilenames()
    {
        return FErrorFilenames;
    }

    public TElStringList getErrorList()
    {
        return FErrorList;
    }

    /**
     * Returns a copy of the stored handler, so rebinding the result leaves this manager's event
     * unchanged.
     */
    public TNotifyEvent getOnFinish()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(result);
        return result;
    }
    public TSBProgressEvent getOnProgress()
    {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }
    public TSBSftpRemovalRequestEvent getOnRemovalRequest()
    {
        TSBSftpRemovalRequestEvent result = new TSBSftpRemovalRequestEvent();
        FOnRemovalRequest.fpcDeepCopy(result);
        return result;
    }
    /**
     * Copies the given handler into the existing field object rather than replacing the field.
     */
    public void setOnFinish(TNotifyEvent Value)
    {
        Value.fpcDeepCopy(FOnFinish);
    }
    public void setOnProgress(TSBProgressEvent Value)
    {
        Value.fpcDeepCopy(FOnProgress);
    }
    public void setOnRemovalRequest(TSBSftpRemovalRequestEvent Value)
    {
        Value.fpcDeepCopy(FOnRemovalRequest);
    }
}
