/*
 * Shows the progress of an image upload and lets the user start or stop it. State is shared
 * through the "MyPrefsFile" preferences (UploadActive, counts, UploadTime, Path, DeleteImages).
 * Live progress comes from IMAGE_UPLOADED and NO_IMAGES_TO_UPLOAD broadcasts caught by the inner
 * receiver. The Path preference picks the transport: an FTP path starts ImageUploadService
 * directly, while an SFTP path asks the host activity, which must implement
 * OnSynchronizationListener. init runs on each onStart and registers the receiver; onDestroyView
 * unregisters it. The button's text doubles as its state: the sync label means idle, any other
 * label means running.
 */
package dkh.idex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dkh.classes.MyApp;
import dkh.views.fragments.ConfigurableDialogFragment;

import java.text.DateFormat;
import java.util.Date;

public class ImageSyncFragment extends Fragment
{
    ProgressBar imageProgressBar;
    TextView imageCountText;
    Button imageSyncButton;


    private String path;
    private OnSynchronizationListener _onSynchronizationListener;
    private DataUpdateReceiver dataUpdateReceiver;

    /**
     * Whether a finished upload's counts are shown; loaded from Image_upload_completed in init and
     * set by the receiver when an upload completes.
     */
    boolean completedShown;

    /**
     * Counts for the progress bar, filled first from saved state, then from preferences in init,
     * then from each IMAGE_UPLOADED broadcast.
     */
    int totalCount;
    int uploadCount;

    MyApp global;


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d("SaveInstance", "Before super");

        // onCreateView restores these, though init later replaces them with the preference values.
        outState.putInt("TotalCount", this.totalCount);
        outState.putInt("UploadCount", this.uploadCount);
        super.onSaveInstanceState(outState);
        Log.d("SaveInstance", "After super");
    }

    /**
     * Set up fragment and initialize
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,  Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            this.totalCount = savedInstanceState.getInt("TotalCount");
            this.uploadCount = savedInstanceState.getInt("UploadCount");
        }

        View view = inflater.inflate(R.layout.image_sync_fragment, container, false);

        return view;
    }


    /**
     * Init on start
     */
    @Override
    public void onStart()
    {
        // init uses getView(), which exists only after onCreateView; since it runs on each start,
        // it re-reads preferences and registers the receiver every time.
        init();
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Log.d("Fragment", "OnResume");

        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean isUploadActive = settings.getBoolean("UploadActive", false);

        // Only the active branch enables the button; the idle branch leaves it as init set it, so
        // a button disabled for the demo folder stays disabled.
        if (isUploadActive)
        {
            imageSyncButton.setEnabled(true);
            imageSyncButton.setText(R.string.stop_sync);
            imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWarn));
        }
        else
        {
            imageSyncButton.setText(getResources().getString(R.string.Synkroniser_billeder));
            imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the completion flag makes the next init show the completed date with an empty
        // bar instead of the old counts.
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Image_upload_completed", false);
        editor.commit();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // catching it keeps view teardown going.
        try
        {
            getActivity().unregisterReceiver(dataUpdateReceiver);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }


        super.onPause();
        super.onDestroyView();
    }


    private void init()
    {
        global = (MyApp) getActivity().getApplicationContext();
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Counts default to 0, and the progress block below runs only when a positive total was
        // saved.
        totalCount = settings.getInt("TotalCount", 0);
        uploadCount = settings.getInt("UploadCount", 0);
        completedShown = settings.getBoolean("Image_upload_completed", false);

        // Path defaults to the inspection files folder; it is compared with the demo, FTP and SFTP
        // folders to decide what the button can do.
        path = settings.getString("Path", MyApp.getInstance().getFilelocation().getInspectionFilesFolder());

        final boolean isUploadActive = settings.getBoolean("UploadActive", false);

        if (dataUpdateReceiver == null)
            dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("IMAGE_UPLOADED");
        intentFilter.addAction("NO_IMAGES_TO_UPLOAD");
        getActivity().registerReceiver(dataUpdateReceiver, intentFilter);

        imageCountText = (TextView) getView().findViewById(R.id.sync_uploadCountText);
        imageSyncButton = (Button) getView().findViewById(R.id.sync_imageSyncButton);

        // Accepts the demo folder with or without a trailing slash.
        if(path.equals(MyApp.getInstance().getFilelocation().getDemoFolder()) || path.equals(MyApp.getInstance().getFilelocation().getDemoFolder()+"/"))
        {
            imageSyncButton.setEnabled(false);
        }
        if (isUploadActive)
        {
            imageSyncButton.setText(R.string.stop_sync);
            imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWarn));
        }

        imageSyncButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Comparing the label with the sync string tells idle from running: idle asks to
                // start after a connection check, running flips the label back and stops the
                // service.
                if (imageSyncButton.getText().equals(getResources().getString(R.string.Synkroniser_billeder)))
                    checkForConnection();

                else
                {
                    imageSyncButton.setText(getResources().getString(R.string.Synkroniser_billeder));
                    imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                    stopSync();
                }
            }
        });


        imageProgressBar = (ProgressBar) getView().findViewById(R.id.sync_imageProgressBar);
        // With a saved total, a running upload shows the saved counts; otherwise a positive
        // UploadTime shows the completed date, with counts only when the completion flag is set.
        // E.g. total 8, uploaded 8, flag false gives an empty bar of max 8 and only the date text.
        if (totalCount > 0)
        {
            if (isUploadActive)
            {
                imageProgressBar.setMax(totalCount);
                imageProgressBar.setProgress(uploadCount);
                imageCountText.setText(String.format("%1$d / %2$d", uploadCount, totalCount));
            }
            else
            {
                long timeStamp = settings.getLong("UploadTime", 0);

                if (timeStamp > 0)
                {
                    if (completedShown)
                    {
                        imageProgressBar.setMax(totalCount);
                        imageProgressBar.setProgress(uploadCount);

                        imageCountText.setText(String.format("%1$d / %2$d", uploadCount, totalCount));
                    }
                    else
                    {
                        imageProgressBar.setMax(totalCount);
                        imageProgressBar.setProgress(0);
                        imageCountText.setText("");
                    }
                    Date resultDate = new Date(timeStamp);
                    String text = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(resultDate);
                    String completedText = String.format(getResources().getString(R.string.sync_completed_on), text);

                    // append keeps the counts line, or the empty text, in front of the
                    // completed-on sentence.
                    imageCountText.append(completedText);

                    imageSyncButton.setText(getResources().getString(R.string.Synkroniser_billeder));
                    imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
            }
        }
    }

    /**
     * Receiver for broadcasts
     */
    private class DataUpdateReceiver extends BroadcastReceiver
    {
        /**
         * Runs on the main thread for each registered broadcast and updates the views directly;
         * IMAGE_UPLOADED counts are copied into both this fragment and the shared MyApp fields.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("IMAGE_UPLOADED"))
            {
                Bundle extras = intent.getExtras();

                uploadCount = global.ImageUploadCount = extras.getInt("UploadCount");
                totalCount = global.ImageTotalCount = extras.getInt("TotalCount");
                long timeStamp = extras.getLong("TimeStamp");

                imageProgressBar.setMax(global.ImageTotalCount);
                imageProgressBar.setProgress(global.ImageUploadCount);

                imageCountText.setText(String.format("%1$d / %2$d", global.ImageUploadCount, global.ImageTotalCount));

                // A total of 0 or more rewrites the label. Completion needs equal counts and a
                // positive time stamp: 12 of 12 shows "12 / 12", the completed date and the idle
                // label, and stores the time as UploadTime for the next init.
                if (totalCount > -1)
                {
                    imageCountText.setText(String.format("%1$d / %2$d", uploadCount, totalCount));

                    if (uploadCount == totalCount && timeStamp > 0)
                    {
                        Date resultDate = new Date(timeStamp);
                        String text = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(resultDate);
                        String completedText = String.format(getResources().getString(R.string.sync_completed_on), text);

                        completedShown = true;

                        imageCountText.append(completedText);
                        imageSyncButton.setText(getResources().getString(R.string.Synkroniser_billeder));
                        imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putLong("UploadTime", timeStamp);
                        editor.commit();
                    }
                }
            }
            else if (intent.getAction().equals("IMAGE_UPLOAD_READY"))
            {
                Bundle extras = intent.getExtras();

                totalCount = extras.getInt("TotalCount");

                Log.d("Image", "Broadcast received for IMAGE_UPLOAD_READY");
                Log.d("Image", "Totalcount: " + totalCount);

                imageProgressBar.setMax(totalCount);

                imageProgressBar.setProgress(uploadCount);
            }
            else if (intent.getAction().equals("NO_IMAGES_TO_UPLOAD"))
            {
                Log.d("TotalCount", "NO_IMAGES_TO_UPLOAD");

                // With nothing to upload the bar is shown full (1 of 1) and the button goes back
                // to its idle label.
                imageProgressBar.setMax(1);
                imageProgressBar.setProgress(1);
                imageSyncButton.setText(getResources().getString(R.string.Synkroniser_billeder));
                imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                imageCountText.setText(R.string.no_images_to_upload);
            }
        }
    }

    public void EnableSync()
    {
        // Only enables the button; label and colour stay as they are.
        this.imageSyncButton.setEnabled(true);
    }

    /**
     * The SFTP upload ended with an error: no longer active, the button starts a sync again.
     */
    public void EndSync()
    {
        // commit writes the flag synchronously, so a following init or onResume already reads the
        // upload as inactive.
        getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("UploadActive", false).commit();
        imageSyncButton.setText(getResources().getString(R.string.Synkroniser_billeder));
        imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    /**
     * Stop sync
     */
    protected void stopSync()
    {
        Log.d("Connection", "Stop sync pressed");

        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The service to stop follows Path: an SFTP folder stops SFTPIntentService, an FTP folder
        // stops ImageUploadService; both checks run, so a path containing both stops both.
        if (settings.getString("Path", "").contains(MyApp.getInstance().getFilelocation().getSFTPFolder()))
            getActivity().stopService(new Intent(getActivity(), SFTPIntentService.class));
        if (settings.getString("Path", "").contains(MyApp.getInstance().getFilelocation().getFTPFolder()))
            getActivity().stopService(new Intent(getActivity(), ImageUploadService.class));
    }

    /**
     * Display a dialog, e.g. a warning before sync
     */
    private void showDialogFragment(String title, String message, String okText, String cancelText, ConfigurableDialogFragment.OnClickListener callback)
    {
        // The title also serves as the fragment tag; without a callback no listener is attached to
        // the buttons.
        ConfigurableDialogFragment cdf = ConfigurableDialogFragment.newInstance(title, message, okText, cancelText);

        if (callback != null)
            cdf.setOnClickListener(callback);

        cdf.show(getActivity().getSupportFragmentManager(), title);
    }

    /**
     * Check for connection
     */
    protected void checkForConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Restricted background data blocks syncing: only an OK dialog is shown and nothing
        // starts.
        if (SimpleSyncFragment.isBackgroundDataRestricted(getActivity()))
        {
            showDialogFragment(getResources().getString(R.string.data_saver_is_enabled_title),
                    getResources().getString(R.string.data_saver_is_enabled_message), getResources().getString(R.string.OK), null, null);
            return;
        }

        String message = getResources().getString(R.string.image_sync_warning_text);

        // Wi-Fi keeps the plain warning; mobile only adds a blank line and the mobile-network
        // notice; no network replaces it with the no-connection text, yet the dialog still opens.
        if (mWifi == null || !mWifi.isConnected())
        {
            if (mMobile != null && mMobile.isConnected())
            {
                message += CommentForm.newline;
                message += CommentForm.newline;
                message += getResources().getString(R.string.connected_to_mobile_network);
            }
            else
                message = getResources().getString(R.string.no_connection_to_internet);
        }

        final SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Final copies let the dialog callback test the connection state read when the dialog was
        // built, not when OK is pressed.
        final NetworkInfo wifi = mWifi;
        final NetworkInfo mobile = mMobile;

        // resets whether images should be deleted after upload to false
        SharedPreferences.Editor settingsEditor = settings.edit();
        // Every sync request starts with deletion of images after upload switched off.
        settingsEditor.putBoolean("DeleteImages", false);
        settingsEditor.commit();

        showDialogFragment(getResources().getString(R.string.sync_images), message,
                getResources().getString(R.string.synkroniser),getResources().getString(R.string.Annuller), new ConfigurableDialogFragment.OnClickListener()
        {
            @Override
            public void onPositiveButtonClicked()
            {
                // OK does nothing without a connection; with one, Path picks SFTP, FTP, or both if
                // it contains both folder names.
                if (wifi != null && wifi.isConnected() || mobile != null && mobile.isConnected())
                {
                    if (settings.getString("Path", "").contains(MyApp.getInstance().getFilelocation().getSFTPFolder()))
                    {
                        startSFTPImageSync();
                    }
                    if (settings.getString("Path", "").contains(MyApp.getInstance().getFilelocation().getFTPFolder()))
                    {
                        startFTPImageSync();
                    }
                }
            }

            @Override
            public void onNegativeButtonClicked() { /* ignore */ }
        });
    }

    /**
     * Start sync - FTP
     */
    private void startFTPImageSync()
    {
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // UploadActive is committed before the service starts so onResume and init read the
        // running state.
        editor.putBoolean("UploadActive", true);
        editor.commit();

        Intent intent = new Intent(getActivity(), ImageUploadService.class);
        imageSyncButton.setText(R.string.stop_sync);
        imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWarn));
        getActivity().startService(intent);
    }


    /**
     * Start sync - SFTP
     */
    private void startSFTPImageSync()
    {
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("UploadActive", true);
        editor.commit();

        imageSyncButton.setText(R.string.stop_sync);
        imageSyncButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWarn));
        // The host activity runs the SFTP upload; the listener is null after onDetach, so this
        // must run only while attached.
        _onSynchronizationListener.startImageSynchronization(OnSynchronizationListener.SyncType.SFTP);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host without OnSynchronizationListener fails at attach time with a RuntimeException.
        if (!(context instanceof OnSynchronizationListener))
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        else
            _onSynchronizationListener = (OnSynchronizationListener)context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        _onSynchronizationListener = null;
    }
}
