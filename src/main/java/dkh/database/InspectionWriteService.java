/*
 * Writes one inspection to the database on a background worker, then tells in-process listeners it
 * is done. onHandleIntent reads the saved login name (default "Default"), takes the inspection ID
 * from the intent, finds its Header in the MyApp application object and passes both to
 * WriteInspectionFile on the shared LevelData. Only after that call returns does
 * sendCompletedMessage broadcast COMPLETED_MESSAGE with COMPLETED_OK and the inspection's unique
 * ID. With the database closed, nothing is written and no message goes out. IntentService handles
 * queued intents one at a time, so two writes from this service never overlap.
 */
package dkh.database;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dkh.classes.Header;
import dkh.classes.MyApp;

public class InspectionWriteService extends IntentService
    {
    /**
     * Action and extra keys of the completion broadcast; receivers register for COMPLETED_MESSAGE
     * and read the status and the unique ID by these keys.
     */
    public interface Constants
        {
        String COMPLETED_MESSAGE = "dkh.idex.CompletedMessage";
        String COMPLETED_STATUS = "dkh.idex.CompletedStatus";
        String COMPLETED_INSPECTION_UNIQUE_ID = "dkh.idex.CompletedInspectionUniqueID";

        int COMPLETED_OK = 1;
        int COMPLETED_ERROR = 2;
        }

    public InspectionWriteService ()
        {
        super ("InspectionWriteService");
        }

    @Override
    protected void onHandleIntent ( Intent intent )
        {
        SharedPreferences mySpecialPref = getSharedPreferences ("MyPrefsFile", Context.MODE_PRIVATE);
        String loginText = mySpecialPref.getString ( "Name", "Default" );
        // SaveCount only labels the log lines, so successive save requests can be told apart.
        int saveCount = intent.getExtras ().getInt ( "SaveCount" );
        Log.d ( "IntentService", "onHandleIntent<" + saveCount + ">" );
        MyApp myApp = (MyApp)getApplication ();
        LevelData level_dbm = myApp.level_dbm;
        if ( level_dbm.isOpen () )                      // verify database is open - otherwise abort
            {
            Integer inspectionID = intent.getExtras ().getInt ( "InspectionID" );
            Header header = myApp.headerTables.get ( inspectionID );
            Log.d ( "IntentService", "onHandleIntent<" + saveCount + ">: Start writing"  );
            level_dbm.WriteInspectionFile ( header, loginText );
            Log.d ( "IntentService", "onHandleIntent<" + saveCount + ">: finished writing"  );
            sendCompletedMessage ( header.Inspection.InspectionUniqueID );
            }
        else
            {
            Log.d ( "IntentService", "DB is closed - can't write"  );
            }
        }

    private void sendCompletedMessage ( String inspectionUniqueID )
        {
        Log.d (  "IDEX-SERVER",  "sendCompletedMessage for " + inspectionUniqueID );
        Intent intent = new Intent ( InspectionWriteService.Constants.COMPLETED_MESSAGE );
        intent.putExtra ( InspectionWriteService.Constants.COMPLETED_STATUS, InspectionWriteService.Constants.COMPLETED_OK );
        intent.putExtra ( InspectionWriteService.Constants.COMPLETED_INSPECTION_UNIQUE_ID, inspectionUniqueID );

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance ( getApplicationContext () );
        Log.d (  "IDEX-SERVER",  mgr.toString () );
        mgr.sendBroadcast ( intent );
        }

    }
