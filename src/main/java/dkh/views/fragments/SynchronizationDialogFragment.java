/*
 * Shows a progress dialog for a synchronization run that cannot be cancelled. It has a bar and
 * counter for overall progress and a bar and percentage for the current file, and its title
 * depends on the mode passed to newInstance. The OK button stays disabled until showOKButton is
 * called; a call made while the dialog is stopped is remembered and applied in onResume. The first
 * onStart calls the OnReadyListener, so the listener must be set before the dialog is shown, and
 * every progress call needs the views bound in onCreateDialog.
 */
package dkh.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dkh.idex.AdvancedSyncFragment;
import dkh.idex.R;

import java.text.DecimalFormat;

public class SynchronizationDialogFragment extends DialogFragment{

    public static final String TAG = "SynchronizationDF";
    public static final String TITLE_MODE = "TitleMode";

    private int _mode; //bestemmer dialogens titel
    /**
     * _showOKCalled marks a deferred showOKButton call. _isShowing is true from dialog creation
     * until OK is pressed. _isCreated makes the setup in onStart run once.
     * _onStopCalledWhileRunning records whether the last onStop happened while the dialog was
     * showing.
     */
    private boolean _showOKCalled;
    private boolean _isShowing;
    private boolean _isCreated;
    private boolean _onStopCalledWhileRunning;

    ProgressBar _totalProgressBar;
    ProgressBar _fileProgressBar;
    TextView _totalProgressTextView;
    TextView _fileProgressTextView;
    TextView _fileNameTextView;
    Button positiveButton;
    private OnReadyListener _listener;

    public static SynchronizationDialogFragment newInstance(int mode){
        SynchronizationDialogFragment dialogFragment = new SynchronizationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_MODE, mode);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate, isShowing: " + isShowing());
        // getArguments is read without a null check, which holds when the dialog is built through
        // newInstance.
        _mode = getArguments().getInt(TITLE_MODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog, isShowing: " + isShowing());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The views are bound here, so resetProgresses and every progress method depend on
        // onCreateDialog having run.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_synchronization, null);
        _totalProgressBar = rootView.findViewById(R.id.sync_total_progressBar);
        _fileProgressBar = rootView.findViewById(R.id.sync_file_progressBar);
        _totalProgressTextView = rootView.findViewById(R.id.sync_totalProgress_textView);
        _fileProgressTextView = rootView.findViewById(R.id.sync_fileProgress_textView);
        _fileNameTextView = rootView.findViewById(R.id.sync_progress_file_name);

        resetProgresses();

        _isShowing = true;

        String TITLE = getResources().getString(R.string.synchronizing);

        // Any mode other than the three cases keeps the generic title; the ALL case has no break,
        // but it is the last case.
        switch (_mode) {
            case AdvancedSyncFragment.CUSTOMER:
                TITLE = getResources().getString(R.string.synchronizing_customers);
                break;
            case AdvancedSyncFragment.INSPECTION:
                TITLE = getResources().getString(R.string.synchronizing_inspections);
                break;
            case AdvancedSyncFragment.ALL:
                TITLE = getResources().getString(R.string.synchronizing);
        }

        builder.setView(rootView)
                .setTitle(TITLE)
                .setPositiveButton("OK",(dialog, which) -> {
                    _isShowing = false;
                    _isCreated = false;
                    SynchronizationDialogFragment.this.dismiss();
                });

        return builder.create();
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG, "onStart, isShowing: " + isShowing());
        // Each start clears the stopped flag, so any showOKButton call from here on acts at once.
        _onStopCalledWhileRunning = false;
        // Runs once per creation. It sets the title again, disables OK, makes the dialog
        // non-cancelable so only OK can close it, and signals readiness. Later starts, such as
        // returning from the background, skip all of this.
        if(!_isCreated) {
            _isShowing = true;
            _showOKCalled = false;

            String TITLE = getResources().getString(R.string.synchronizing);

            switch (_mode) {
                case AdvancedSyncFragment.CUSTOMER:
                    TITLE = getResources().getString(R.string.synchronizing_customers);
                    break;
                case AdvancedSyncFragment.INSPECTION:
                    TITLE = getResources().getString(R.string.synchronizing_inspections);
                    break;
                case AdvancedSyncFragment.ALL:
                    TITLE = getResources().getString(R.string.synchronizing);
            }

            getDialog().setTitle(TITLE);

            // An AlertDialog's buttons exist only once the dialog is shown, which has happened by
            // onStart, so the OK button is fetched here rather than in onCreateDialog.
            AlertDialog dialog = (AlertDialog)getDialog();
            if(dialog != null) {
                positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setEnabled(false);
            }
            getDialog().setCancelable(false);
            onReady();
            _isCreated = true;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume, isShowing: " + isShowing());
        // _showOKCalled is not reset here, so every later resume applies the same finished state
        // again with identical values.
        if(_showOKCalled){
            //showOKButton() blev kaldt mens dialogen var stoppet, så udfør det nu
            positiveButton.setEnabled(true);
            positiveButton.setClickable(true);
            _fileProgressTextView.setText("100 %");
            getDialog().setTitle(getResources().getString(R.string.synkronisering_afsluttet));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause, isShowing: " + isShowing());
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG, "onStop, isShowing: " + isShowing());
        // Stopping while the dialog is still showing defers any showOKButton call until the next
        // resume.
        _onStopCalledWhileRunning = _isShowing;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState, isShowing: " + isShowing());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored, isShowing: " + isShowing());
    }

    public boolean isShowing(){
        return _isShowing;
    }

    public void setTitle(String title){
        getDialog().setTitle(title);
    }

    public void resetProgresses(){
        resetTotalProgress();
        resetFileProgress();
    }

    private void resetTotalProgress(){
        _totalProgressBar.setProgress(0);
        updateTotalProgressTextView();
    }

    private void resetFileProgress(){
        _fileProgressBar.setProgress(0);
        updateFileProgressTextView();
    }

    /**
     * Formats progress as "done / max", so 3 done of 10 shows "3 / 10".
     */
    private void updateTotalProgressTextView(){
        int progress = _totalProgressBar.getProgress();
        int max = _totalProgressBar.getMax();
        String text = String.format("%d / %d", progress, max);
        _totalProgressTextView.setText(text);
    }

    /**
     * Shows a percentage with at most two decimals: 1 of 3 gives "33.33 %", and 50 of 200 gives
     * "25 %". setNewFile keeps max at 1 or more, so the divisor is not zero.
     */
    private void updateFileProgressTextView(){
        int progress = _fileProgressBar.getProgress();
        int max = _fileProgressBar.getMax();

        double progressPercent = ((double)progress * 100d) / max;
        DecimalFormat format = new DecimalFormat("#.##");
        String text = format.format(progressPercent) + " %";
        _fileProgressTextView.setText(text);
    }


    private void onReady(){
        if(_listener != null){
            _listener.onReady();
        }
    }

    public interface OnReadyListener{
        void onReady();
    }

    /**
     * Starts a new file. It resets file progress, then labels it an inspection file when the
     * trimmed, lower-cased path ends in ".dat" (so "A.DAT " counts) and a customer file otherwise,
     * and finally sets the bar's max.
     */
    public void setNewFile(String filePath, int max){
        resetFileProgress();

        String fileText = getString(R.string.customer_file);
        if (filePath.trim().toLowerCase().endsWith(".dat")) {
            fileText = getString(R.string.inspection_file);
        }
        _fileNameTextView.setText(fileText);
        if(max == 0){
            max = 1; //undgår division med nul i procentberegningen
        }
        _fileProgressBar.setMax(max);

        Log.d(TAG, "setNewFile " + filePath);
    }

    /**
     * Marks the run finished by enabling OK, showing "100 %" and setting the finished title. If
     * the dialog was stopped while showing, this is only recorded and onResume does it instead. It
     * uses positiveButton, which onStart sets.
     */
    public void showOKButton(){
        if (_onStopCalledWhileRunning){
            _showOKCalled = true;
        }else {
            positiveButton.setEnabled(true);
            positiveButton.setClickable(true);
            _fileProgressTextView.setText("100 %");
            getDialog().setTitle(getResources().getString(R.string.synkronisering_afsluttet));
        }
    }

    /**
     * Reads the current value and adds to it; ProgressBar clamps the result to its max.
     */
    public void incrementFileProgressBy(int progress){
        int currentProgress = _fileProgressBar.getProgress();
        _fileProgressBar.setProgress(currentProgress + progress);
        updateFileProgressTextView();
    }

    public void setCurrentFileProgress(int progress){
        _fileProgressBar.setProgress(progress);
        updateFileProgressTextView();
    }

    public void incrementTotalProgressBy(int progress){
        _totalProgressBar.incrementProgressBy(progress);
        updateTotalProgressTextView();
    }

    /**
     * Setting max also refreshes the counter, so max 10 with 0 done shows "0 / 10".
     */
    public void setTotalMax(int max){
        _totalProgressBar.setMax(max);
        updateTotalProgressTextView();
    }

    /**
     * Must be set before the dialog starts, since onReady fires only in the first onStart.
     */
    public void setOnReadyListener(OnReadyListener listener) {
        this._listener = listener;
    }
}
