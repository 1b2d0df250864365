/*
 * Screen that lists the inspections in the app-wide helper list and lets the user tick rows, then
 * mark the ticked inspections finished, reopen them, or permanently delete their .dat files,
 * backups and database records. The checkedButtons list runs in parallel with
 * global.inspectionChangeHelpers by index and is rebuilt, all unticked, whenever the list is
 * redrawn. Each file or database job runs on a background thread and ends by sending message 0 to
 * endHandler, which dismisses the shared progress dialog and redraws the list on the UI thread.
 * Deleting needs two confirmations, finishing needs one and reopening needs none. The inspection
 * database is opened in onCreate for the configured storage folder and closed when the user leaves
 * with back or home.
 */
package dkh.idex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.classes.Header;
import dkh.classes.InspectionChangeHelper;
import dkh.classes.MyApp;
import dkh.control.DateNow;
import dkh.control.FileParser;
import dkh.database.LevelData;
import dkh.views.fragments.ConfigurableDialogFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class InspectionChangeForm extends AppCompatActivity {

    ListView inspectionPanel;
    private Toolbar _toolbar;
    MyApp global;
    /**
     * Index of the first visible row, captured before a finish or reopen so that
     * initInspectionPanel can scroll back to it after the redraw.
     */
    int selection;
    /**
     * Inspection database named after the storage folder and its parent; it stays null when
     * external storage is not mounted, and onBackPressed checks for that.
     */
    LevelData dbm;
    String path;
    /**
     * Progress dialog shared by nukeFiles and commitChangesEndDB; each job replaces it and
     * endHandler dismisses whichever one was set last.
     */
    ProgressDialog dialog;
    /**
     * Names of the .dat files in the storage folder; this stays null when the folder does not
     * exist.
     */
    String[] filePaths;
    /**
     * One flag per entry of global.inspectionChangeHelpers at the same index; it must be rebuilt
     * whenever that list changes size, or index lookups go out of step.
     */
    ArrayList<Boolean> checkedButtons;
    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
     * may touch views even though the background jobs post to it.
     */
    Handler endHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is the normal end of a job: close the progress dialog and redraw
                    // the list from the now-updated helper list.
                    dialog.dismiss();
                    generateLists();
                    break;
                case 1:
                    // Message 1 closes the progress dialog and shows a single-button error dialog
                    // with no listener; the list is not redrawn.
                    dialog.dismiss();
                    String okString = getResources().getString(R.string.OK);

                    String title = "Afslut inspektioner";
                    String message = "Der opstod en fejl under skrivning af filerne. Bare rolig - dine data er stadig gemt i databasen!";
                    String positive_button_text = okString;

                    showDialogFragment(title, message, positive_button_text, null, null);
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_change_window);
        global = (MyApp) getApplicationContext();
        initializeToolbar();

        // The storage folder comes from the "Path" preference and falls back to the FTP folder
        // when that preference is unset.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            path = prefs.getString(
                    "Path", MyApp.getInstance().getFilelocation().getFTPFolder());

            File targetFileName = new File(path);

            // The database name joins the parent folder name and the folder name, e.g. path
            // "/sdcard/idex/Site" gives "idex" + "_" + "Site" = "idex_Site".
            String FolderName = new File(path).getParentFile()
                    .getName();
            String dbName = FolderName + "_"
                    + targetFileName.getName();

            dbm = new LevelData(this, dbName);

            File f = new File(path);
            if (f.exists()) {

                filePaths = f.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".dat");
                    }
                });
            }
            // Must run before the buttons can be used, because it also creates checkedButtons,
            // which both click handlers read.
            generateLists();
            final Button endButton = (Button) findViewById(R.id.inspection_change_end_button);
            endButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Remember the scroll position first, because the job that follows ends in a
                    // full redraw.
                    selection = inspectionPanel.getFirstVisiblePosition();
                    // true marks the ticked inspections finished after a confirmation dialog; the
                    // restart button below passes false to reopen them straight away.
                    endInspections(true);
                }
            });


            final Button restartButton = (Button) findViewById(R.id.inspection_change_restart_button);
            restartButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selection = inspectionPanel.getFirstVisiblePosition();
                    endInspections(false);
                }
            });


        } else {
            // Nothing is listed, so nothing can be checked for removal.
            checkedButtons = new ArrayList<Boolean>();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.eksterne_lager_ikke_tilgaengeligt))
                    .setCancelable(false)
                    .setNeutralButton(getResources().getString(R.string.Luk),
                            new DialogInterface.OnClickListener() {
                                // The neutral button only closes the dialog; the screen stays open
                                // with nothing listed.
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {

                                }
                            });

            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void initializeToolbar() {
        _toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setTitle(R.string.inspection_status);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Removal starts a chain of two confirmation dialogs, and only the second one deletes
            // anything.
            case R.id.inspection_change_remove_selected_menu_item:
                removeSelectedInspections();
                return true;

            case android.R.id.home:
                // Goes through onBackPressed so that both databases are closed and RESULT_OK is
                // set.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First warning; its positive button opens the second confirmation, and cancel does nothing.
     */
    private void removeSelectedInspections() {
        showDialogFragment(
                getString(R.string.permanently_remove_inspections),
                getString(R.string.permanently_remove_inspections_first_warning),
                getString(R.string.remove_inspections),
                getString(R.string.Annuller),
                new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        confirmRemoveSelectedInspections();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                }
        );
    }

    /**
     * Second warning; only its positive button calls nukeFiles, which acts on whatever is ticked
     * at that moment.
     */
    private void confirmRemoveSelectedInspections() {
        showDialogFragment(
                getString(R.string.are_you_really_sure),
                getString(R.string.permanently_remove_inspections_second_warning),
                getString(R.string.yes_im_sure),
                getString(R.string.Annuller),
                new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        nukeFiles();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                }
        );
    }

    /**
     * Derives the database key by dropping the last four characters of the file name, e.g.
     * "abc.dat" becomes "abc". If the file is already gone, the database is not touched and false
     * is returned.
     */
    private boolean cleanDB(File f) {
        if(f.exists()) {
            String fileName = f.getName();
            String guid = fileName.substring(0,fileName.length() - 4);
            dbm.DeleteInspectionFromDB(guid);
            return true;
        }
        return false;
    }

    /**
     * Collects the ticked entries by index; with nothing ticked it returns before any progress
     * dialog is shown, so endHandler is never involved.
     */
    private void nukeFiles() {
        final ArrayList<String> filesToChange = new ArrayList<String>();
        final ArrayList<InspectionChangeHelper> toRemove = new ArrayList<InspectionChangeHelper>();
        for (int i = 0; i < checkedButtons.size(); i++) {
            if(checkedButtons.get(i)) {
                //Checked entries are collected for deletion of their files and list entries.
                InspectionChangeHelper h = global.inspectionChangeHelpers.get(i);
                Log.d("IDEX-SERVER", "To remove: " + h.InspectionName);
                filesToChange.add(h.InspectionFilePath);
                toRemove.add(h);
            }
        }
        if(filesToChange.size() == 0) {
            return;
        }

        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.please_wait_while_inspections_are_removed));
        dialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path: filesToChange) {
                    File datFile = new File(path);
                    String folderDirectory = datFile.getParent();
                    String fileName = datFile.getName();
                    // Backups sit in a "Backup" subfolder beside the .dat file, e.g. "/x/abc.dat"
                    // gives "/x/Backup/abc.dat" and "/x/Backup/abc.datoriginal".
                    String backupPath = folderDirectory + "/Backup/" + fileName;
                    String origBackupPath = folderDirectory + "/Backup/" + fileName + "original";
                    File backupFile = new File(backupPath);
                    File origBackupFile = new File(origBackupPath);

                    // The database record is removed before the file is deleted, because cleanDB
                    // only acts while the file still exists.
                    cleanDB(datFile);
                    if(datFile.exists()) {
                        datFile.delete();
                    }
                    if(backupFile.exists()) {
                        backupFile.delete();
                    }
                    if(origBackupFile.exists()) {
                        origBackupFile.delete();
                    }
                }
                // The shared helper list is changed on this worker thread; the redraw triggered by
                // message 0 rebuilds checkedButtons to match the new size.
                global.inspectionChangeHelpers.removeAll(toRemove);
                endHandler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inspection_change_menu, menu);
        return true;
    }

    /**
     * Rebuilds the list view from the shared helper list, building one text per entry with
     * customer, inspection name and status. Calling it also resets every tick through
     * initInspectionPanel.
     */
    private void generateLists() {
        int size = global.inspectionChangeHelpers.size();
        String[] myInspects = new String[size];

        for (int x = 0; x < size; x++) {
            InspectionChangeHelper ic = global.inspectionChangeHelpers.get(x);
            myInspects[x] = ic.CustomerName + CommentForm.newline + ic.InspectionName + CommentForm.newline;
            if(ic.Inspected) {
                myInspects[x] += "Status: Afsluttet" + CommentForm.newline;
            } else {
                myInspects[x] += "Status: I gang"+ CommentForm.newline;
            }
        }
        initInspectionPanel(myInspects);
    }


    /**
     * Gathers the ticked inspections' file paths, plus one "Customer - Inspection" line each for
     * the confirmation text. Nothing happens if none are ticked. Finishing asks for confirmation
     * first; reopening calls commitChangesEndDB directly.
     */
    private void endInspections(boolean toEnd) {
        final ArrayList<String> filesToChange = new ArrayList<String>();

        String inspectionsString = "";

        for (int i = 0; i < checkedButtons.size(); i++) {
            if(checkedButtons.get(i)) {
                filesToChange.add(global.inspectionChangeHelpers.get(i).InspectionFilePath);
                inspectionsString += global.inspectionChangeHelpers.get(i).CustomerName + " - " + global.inspectionChangeHelpers.get(i).InspectionName + CommentForm.newline;
            }
        }
        if(filesToChange.size() > 0) {
            if(toEnd) {
                String title = getResources().getString(R.string.finish_inspections);
                String message = getResources().getString(R.string.you_have_chosen_to_end_the_following_inspections) + CommentForm.newline +
                        CommentForm.newline + inspectionsString + CommentForm.newline + getResources().getString(R.string.if_you_do_they_will_disappear_on_next_sync);
                String positive_button_text = getResources().getString(R.string.Ja);
                String negative_button_text = getResources().getString(R.string.Nej);

                showDialogFragment(title, message, positive_button_text, negative_button_text, new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // toEnd doubles as the new inspected flag, so true here marks the
                        // inspections finished.
                        commitChangesEndDB(filesToChange,toEnd);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
            } else {
                //Start inspection again
                commitChangesEndDB(filesToChange,toEnd);
            }
        }
    }

    private void showDialogFragment(
            String title,
            String message,
            String positive_button_text,
            String negative_button_text,
            ConfigurableDialogFragment.OnClickListener listener) {

        ConfigurableDialogFragment dialog = ConfigurableDialogFragment.newInstance(
                title,
                message,
                positive_button_text,
                negative_button_text
        );

        if (listener != null) {
            dialog.setOnClickListener(listener);
        }
        dialog.show(getSupportFragmentManager(), title);
    }

    /**
     * For each header loaded from the given files, stores the inspected flag in the database and
     * rewrites the file, or, when the inspection has no database record, writes only the flag into
     * the file. It then updates the matching helper so that the redraw shows the new status.
     */
    private void commitChangesEndDB(final ArrayList<String> filesToChange,final boolean inspected) {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage(getResources().getString(R.string.please_wait_data_is_saving));
        dialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileParser parser = new FileParser();
                try {
                    for (Header header: parser.LoadHeaderTablesDB(filesToChange).values()) {
                        //The unique ID is taken from the file name
                        header.Inspection.InspectionUniqueID = new File(header.inspectionFile).getName();
                        //We remove .dat from File name.
                        header.Inspection.InspectionUniqueID = header.Inspection.InspectionUniqueID.substring(0,header.Inspection.InspectionUniqueID.length() - 4);

                        // Inspections unknown to the database skip all database updates and only
                        // get their file's inspected flag rewritten.
                        if (dbm.checkIfInspectionExistsInDb(header.Inspection.InspectionUniqueID)) {
                            dbm.setInfoInspectedAndDate(
                                    header.Inspection.ID,
                                    header.Inspection.UserID,
                                    inspected ? 1 : 0,
                                    header.Inspection.InspectionUniqueID);

                            // Only finishing stamps the date; reopening leaves the stored date as
                            // it is.
                            if(inspected) {
                                dbm.setDateOnNotInspected(header.Inspection.InspectionUniqueID,
                                        DateNow.now(), Calendar.getInstance().getTime().getTime());
                            }
                            //Write the inspection file; fall back to only updating its inspected flag
                            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
                            // Colons in the stored user name become underscores, e.g. "a:b" gives
                            // "a_b"; "Default" is used when no name is saved.
                            String userName = prefs.getString("Name", "Default").replace(":", "_");
                            boolean success = dbm.WriteInspectionFile(header, userName);
                            // If writing the full inspection file fails, the code falls back to
                            // rewriting just the inspected flag so the file still reflects the new
                            // state.
                            if(!success) {
                                FileParser.writeInspectedFile(inspected, new File(header.inspectionFile));
                            }
                        } else {
                            FileParser.writeInspectedFile(inspected, new File(header.inspectionFile));
                        }

                        // Helpers are matched by exact file path and only the first match is
                        // updated, which keeps the list status in step with the files.
                        for (InspectionChangeHelper icLog: global.inspectionChangeHelpers) {
                            if(icLog.InspectionFilePath.equals(header.inspectionFile)) {
                                icLog.Inspected = inspected;
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                endHandler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    /**
     * Resets checkedButtons to one false per helper, wires row clicks to toggle both the flag and
     * the visible checkbox, and then attaches an adapter that reads the helper list directly.
     */
    private void initInspectionPanel(String[] data) {
        inspectionPanel = (ListView) findViewById(R.id.inspection_change_listView);

        checkedButtons = new ArrayList<Boolean>();
        for (InspectionChangeHelper helper : global.inspectionChangeHelpers) {
            checkedButtons.add(false);
        }
        inspectionPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes checkedButtons directly, which holds because both the adapter
                // and the flags come from the same helper list.
                boolean checked = checkedButtons.get(position);
                checkedButtons.set(position, !checked);

                CheckBox cBox = (CheckBox)view.findViewById(R.id.idex_checkBox);
                cBox.setChecked(!checked);
            }
        });
        inspectionPanel.clearChoices();

        InspectionChangeAdapter la = new InspectionChangeAdapter(
                this, R.layout.inspection_change_row, global.inspectionChangeHelpers);
        inspectionPanel.setAdapter(la);
        // Restores the scroll position captured before a finish or reopen; otherwise it keeps the
        // last captured value.
        inspectionPanel.setSelection(selection);
    }

    private class InspectionChangeAdapter extends ArrayAdapter<InspectionChangeHelper> {

        private ArrayList<InspectionChangeHelper> items;

        public InspectionChangeAdapter(Context context,
                                              int textViewResourceId, ArrayList<InspectionChangeHelper> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            getSharedPreferences("MyPrefsFile", 0).getString(
                    "TextFormat", "%2$s, %3$s");

            new DecimalFormat("#.##");
        }

        /**
         * Inflates a fresh row for every non-null helper instead of reusing convertView, so the
         * checkbox and status always come from current state. A null helper returns convertView
         * unchanged.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            InspectionChangeHelper helper = items.get(position);

            if (helper != null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.inspection_change_row, null);

                TextView customerTextView = (TextView) v.findViewById(R.id.inspection_change_row_customerText);
                TextView inspectionTextView = (TextView) v.findViewById(R.id.inspection_change_row_inspectionText);
                TextView statusTextView = (TextView) v.findViewById(R.id.inspection_change_row_statusText);
                ImageView statusImage = (ImageView) v.findViewById(R.id.inspection_change_row_image);
                ProgressBar statusProgress = (ProgressBar) v.findViewById(R.id.inspection_progress_bar);

                customerTextView.setText(helper.CustomerName);
                inspectionTextView.setText(helper.InspectionName);

                // Ticks survive scrolling because each row's checkbox is set again from
                // checkedButtons.
                boolean checked = checkedButtons.get(position);
                CheckBox cBox = (CheckBox) v.findViewById(R.id.idex_checkBox);
                if(cBox != null){
                    cBox.setChecked(checked);
                }

                String statusText = "";

                // A finished inspection shows the status image and hides the progress bar; one
                // still in progress shows the progress bar at 0 instead.
                if(helper.Inspected) {
                    statusImage.setVisibility(View.VISIBLE);
                    statusProgress.setVisibility(View.GONE);

                    statusText+=getResources().getString(R.string.status_afsluttet);

                } else {
                    statusImage.setVisibility(View.GONE);
                    statusProgress.setVisibility(View.VISIBLE);
                    statusProgress.setProgress(0);

                    statusText+=getResources().getString(R.string.Status_i_gang);

                }
                statusTextView.setText(statusText);
            }
            return v;
        }
    }



    @Override
    public void onBackPressed()

    {
        // Closes the app-wide database as well as this screen's own one before returning RESULT_OK
        // to the caller.
        if (global.level_dbm != null) {
            global.level_dbm.closeDatabase();
        }
        if (dbm != null) {
            dbm.closeDatabase();
        }
        setResult(RESULT_OK);

        super.onBackPressed();

    }


}
