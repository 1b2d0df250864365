/*
 * Synchronizes inspections with the server on a background worker, either one inspection or all
 * unfinished ones, and reports through in-process broadcasts. onHandleIntent reads SYNC_TYPE from
 * the extras and picks singleFileSynchronization or allFilesSynchronization. Each takes the
 * selected login from AuthenticationManager, builds a FileRepository from its token, fetches
 * inspection info with a blocking call and hands the results back to the repository to
 * synchronize. An HTTP 401 reply sends MISSING_AUTHENTICATION instead, and a finished sync sends
 * SYNC_COMPLETED carrying the same SYNC_TYPE.
 */
package dkh.https.backgroundservices;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dkh.beans.StatisticsBean;
import dkh.classes.MyApp;
import dkh.control.SharedPreferencesManager;
import dkh.database.LevelData;
import dkh.https.models.InspectionResponse;
import dkh.https.models.ServerResponse;
import dkh.https.models.TokenResponse;
import dkh.https.models.UserLogin;
import dkh.https.repositories.FileRepository;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.utilities.Constants.InspectionStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ServerSynchronizationService extends IntentService
    {
    /**
     * Intent action names and extra keys shared by the request intent and both broadcasts;
     * SYNC_TYPE travels in all three.
     */
    public interface Constants
        {
        String SYNC_COMPLETED = "dkh.idex.SyncCompleted";
        String SYNC_TYPE = "SyncType";
        int SYNC_TYPE_SINGLE_FILE = 1;
        int SYNC_TYPE_ALL_FILES = 2;
        String INSPECTION_UNIQUE_ID = "InspectionUniqueID";
        String MISSING_AUTHENTICATION = "dkh.idex.MissingAuthentication";
        }

    public ServerSynchronizationService ()
        {
        super ( "ServerSynchronizationService" );
        }

    @Override
    protected void onHandleIntent ( Intent intent )
        {
        Log.d ( "IDEX-SERVER", "Start ServerSynchronizationService" );
        Bundle extras = intent.getExtras ();
        // Without extras there is no sync type to dispatch on, so nothing runs and no broadcast is
        // sent.
        if ( extras == null ) return;

        // Bundle.getInt yields 0 for a missing key, which matches neither case and falls through
        // to default.
        int syncType = extras.getInt ( Constants.SYNC_TYPE );
        switch ( syncType)
            {
            case Constants.SYNC_TYPE_SINGLE_FILE:
                singleFileSynchronization ( extras.getString ( Constants.INSPECTION_UNIQUE_ID ) );
                break;

            case Constants.SYNC_TYPE_ALL_FILES:
                allFilesSynchronization ();
                break;

            default:
                break;
            }
        UserLogin userLogin = AuthenticationManager.getSelectedUserLogin ();
        }

    /**
     * Server synchronization of single file
     *
     * @param inspectionUniqueID unique id for the file that should be synchronized
     */
    private void singleFileSynchronization ( String inspectionUniqueID )
        {

            Log.d ( "IDEX-SERVER", "Start ServerSynchronizationService::singleFileSynchronization()" );

            // The selected login supplies both the token for FileRepository and the directory path
            // used for the file and the database below.
            UserLogin userLogin = AuthenticationManager.getSelectedUserLogin ();
            TokenResponse tokenResponse = userLogin.getTokenResponse ();

            FileRepository fileRepository = new FileRepository ( tokenResponse, this );


            MyApp myApp = (MyApp)getApplication ();
            // Room counts are read from the app's shared database for the current round before the
            // request; they later replace the counts in the server's reply.
            StatisticsBean stats = myApp.level_dbm.getStatisticsForInspection ( inspectionUniqueID,myApp.currentHead.Settings.CurrentRound);
            try {
                Response<ServerResponse<InspectionResponse>> response = fileRepository.getSingleInspectionInfoSynchronized ( userLogin, inspectionUniqueID );
                // An HTTP 401 reply ends the sync here with MISSING_AUTHENTICATION, which carries
                // the inspection ID; no completion message follows.
                if (response.code () == 401){
                    sendMissingAuthenticationMessage(Constants.SYNC_TYPE_SINGLE_FILE,inspectionUniqueID);
                    return;
                }
                if ( response.body () != null )
                    {
                    Log.d ( "IDEX-SERVER", "Body is OK" );
                    // Only a result list of exactly one entry is synchronized; an empty list,
                    // several entries or a null body end the method with no broadcast at all.
                    if ( response.body ().getResult () != null && response.body ().getResult ().size () == 1 )
                        {
                        InspectionResponse inspResp = response.body ().getResult ().get ( 0 );
                        inspResp.setTotalRooms (stats.Total);
                        inspResp.setAcceptedRooms (stats.Accepted);
                        inspResp.setRejectedRooms (stats.Rejected);
                        inspResp.setInspectedRooms (stats.Inspected);
                        File inspectionFile = new File ( userLogin.getPath () + "/" + inspResp.getInspectionFileName () );

                        // A separate LevelData is opened on the database whose name FileRepository
                        // derives from the user's path, not on the app's shared level_dbm.
                        LevelData level_dbm = new LevelData ( this, FileRepository.constructDatabaseName ( userLogin.getPath () ) );
                        SharedPreferences mySpecialPref = SharedPreferencesManager.getNormalSharedPreferences ( this );
                        String loginText = mySpecialPref.getString ( "Name", "Default" );
                        // Colons in the saved name become underscores, so "a:b" is passed on as
                        // "a_b".
                        loginText = loginText.replace ( ":", "_" );

                        fileRepository.synchronizeSingleInspectionSetActive ( inspResp, userLogin, new File[] { inspectionFile }, level_dbm, loginText );
                        sendSyncCompletedMessage ( Constants.SYNC_TYPE_SINGLE_FILE );
                        }
                    }
            } catch (IOException e){
                e.printStackTrace();
            }
        }

    /**
     * Server synchronization of all files
     */
    private void allFilesSynchronization ()
        {
        Log.d ( "IDEX-SERVER", "Start ServerSynchronizationService::allFilesSynchronization()" );

        UserLogin userLogin = AuthenticationManager.getSelectedUserLogin ();
        TokenResponse tokenResponse = userLogin.getTokenResponse ();
        FileRepository fileRepository = new FileRepository ( tokenResponse, this );
        try {
            Response<ServerResponse<InspectionResponse>> response =  fileRepository.getInspectionInfosSynchronized ( userLogin );
            if (response.code () == 401) {
                Log.d ( "IDEX-SERVER", "Start ServerSynchronizationService::allFilesSynchronization() onAuthenticationFailed" );
                sendMissingAuthenticationMessage(Constants.SYNC_TYPE_ALL_FILES,null);
                return;
            }
            if ( response.body () != null )
                {
                List<InspectionResponse> responses = new ArrayList<> ();
                // Inspections with FINISHED status are left out; all others go to
                // synchronizeInspections in the order the server sent them.
                for ( InspectionResponse inspResp : response.body ().getResult () )
                    {
                    if ( inspResp.getInspectionStatus () == InspectionStatus.FINISHED )
                        continue;
                    responses.add ( inspResp );
                    }
                fileRepository.synchronizeInspections ( responses, userLogin, this );

                // This second pass over the full result, finished inspections included, only logs
                // the global file ID of each customer that is present.
                for ( InspectionResponse inspResp : response.body ().getResult () )
                    {
                    if ( inspResp.getIdexCustomer () != null )
                        Log.d ( "IDEX-SERVER", "Customer: " + inspResp.getIdexCustomer ().getDkhGlobalUniqueFileID () );
                    }
                sendSyncCompletedMessage ( Constants.SYNC_TYPE_ALL_FILES );
                }
            else
                {
                // A null body gets a log line and no broadcast.
                Log.d ( "IDEX-SERVER", "getInspectionInfos onFailure: No response" );
                }
        } catch (IOException e){
            e.printStackTrace();
        }

        }

    /**
     * The completion broadcast names only the sync type, not which inspection was synchronized.
     */
    private void sendSyncCompletedMessage ( int syncType )
        {
        Intent intent = new Intent ( Constants.SYNC_COMPLETED );
        intent.putExtra ( Constants.SYNC_TYPE, syncType );

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance ( getApplicationContext () );
        Log.d ( "IDEX-SERVER", mgr.toString () );
        mgr.sendBroadcast ( intent );
        }

    private void sendMissingAuthenticationMessage ( int syncType, String InspectionUniqueId )
    {
        Log.d ( "IDEX-SERVER", "sendMissingAuthenticationMessage");
        Intent intent = new Intent ( Constants.MISSING_AUTHENTICATION );
        intent.putExtra ( Constants.SYNC_TYPE, syncType );
        // The ID extra is added only when one is given; the all-files path passes null, so its
        // message carries SYNC_TYPE alone.
        if (InspectionUniqueId != null) {
            intent.putExtra(Constants.INSPECTION_UNIQUE_ID, InspectionUniqueId);
        }

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance ( getApplicationContext () );
        Log.d ( "IDEX-SERVER", mgr.toString () );
        mgr.sendBroadcast ( intent );
    }

    }
