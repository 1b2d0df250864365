/*
 * Lists backup copies of inspection files and restores a chosen one over the working file. The
 * working folder comes from the "Path" preference, with backups in its Backup subfolder; getItems
 * reads each .dat backup through FileParser into a RecoverBean, and RecoverAdapter shows customer,
 * inspection and scheme, with an image when the working file no longer exists. Tapping a row asks
 * for confirmation, then recoverFile copies the backup, or its "original" companion if the backup
 * fails the integrity check, over the working file. It then makes sure the inspection is in the
 * level database and marks it restored. Errors, warnings and success are all shown as
 * ConfigurableDialogFragment dialogs.
 */
package dkh.idex;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.beans.RecoverBean;
import dkh.classes.MyApp;
import dkh.control.FileParser;
import dkh.control.Utilities;
import dkh.views.fragments.ConfigurableDialogFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecoverView extends AppCompatActivity {

    ListView backupView;
    MyApp global;
    /**
     * Working inspection folder; backupPath is its Backup subfolder, and files keeps the names
     * last listed by getItems.
     */
    String path;
    String backupPath;
    String[] files;
    private Toolbar _toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recover_view);

        initializeToolbar();
        init();

    }

    private void initializeToolbar() {
        _toolbar = (Toolbar) this.findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);

        getSupportActionBar().setTitle(this.getResources().getString(R.string.recovery));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog is shown under its title as fragment tag; with a null listener no click listener
     * is set, as in the notice dialogs below.
     */
    private void showDialogFragment(String title, String message, String positiveText, String negativeText, ConfigurableDialogFragment.OnClickListener listener) {
        ConfigurableDialogFragment newFragment = ConfigurableDialogFragment.newInstance(title, message, positiveText, negativeText);
        if (listener != null) {
            newFragment.setOnClickListener(listener);
        }
        newFragment.show(getSupportFragmentManager(), title);
    }

    private void init() {
        global = (MyApp) getApplicationContext();
        SharedPreferences settings = this.getSharedPreferences("MyPrefsFile", 0);
        path = settings.getString("Path", MyApp.getInstance().getFilelocation().getFTPFolder());
        backupPath = path + "/Backup";

        backupView = (ListView) findViewById(R.id.recover_listview);
        // position is final so the confirmation's positive callback restores the same row; the
        // message names that row's backup file.
        backupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                String title = RecoverView.this.getResources().getString(R.string.recover);
                String message = RecoverView.this.getResources().getString(R.string.are_you_sure_you_want_to_recover) + ((RecoverBean) parent.getItemAtPosition(position)).inspectionFile + "?";
                String positiveText = RecoverView.this.getResources().getString(R.string.Ja);
                String negativeText = RecoverView.this.getResources().getString(R.string.Nej);
                showDialogFragment(title, message, positiveText, negativeText, new ConfigurableDialogFragment.OnClickListener() {

                    @Override
                    public void onPositiveButtonClicked() {
                        recoverFile(position);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
            }
        });
        populateListView();
    }

    /**
     * Restores the backup at the row's position over the working file of the same name in path; on
     * any IOException an error dialog is shown and no database work is done.
     */
    private void recoverFile(int position) {
        String filename = ((RecoverBean) backupView.getItemAtPosition(position)).inspectionFile;
        File originalFile = new File(path + "/" + filename);
        File backupFile = new File(backupPath + "/" + filename);
        try {
            // Fall back to the "original" copy when the backup file fails the integrity check
            if (!FileParser.checkFileIntegrity(backupFile.getPath())) {
                // The fallback is the whole backup path with "original" appended, e.g.
                // Backup/abc.dat becomes Backup/abc.datoriginal; if that also fails, backupFile is
                // nulled so the throw below leads to the error dialog.
                backupFile = new File(backupFile + "original");
                if (!FileParser.checkFileIntegrity(backupFile.getPath())) backupFile = null;
            }
            if (backupFile == null) throw new IOException();
            Utilities.copyFile(backupFile, originalFile);
        } catch (IOException e) {
            e.printStackTrace();
            showDialogFragment(RecoverView.this.getResources().getString(R.string.error), RecoverView.this.getResources().getString(R.string.error_occured_during_recovery) + filename + ".", RecoverView.this.getResources().getString(R.string.OK), null, null);
            return;
        }
        // The unique ID is the file name without its last four characters, e.g. abc.dat gives abc;
        // it keys the database calls below.
        String uniqueId = filename.substring(0, filename.length() - 4);
        Log.d("Recover", "UniqueID = " + uniqueId);
        // When the inspection is missing from the database, its info is parsed from the restored
        // copy and inserted under that ID. A parse failure is only logged, and the restore status
        // is still set to 1 and success reported.
        if (!global.level_dbm.checkIfInspectionExistsInDb(uniqueId)) try {
            ContentValues values = FileParser.GetInspectionInfoForDb(originalFile);
            values.put("InspectionUniqueID", uniqueId);
            global.level_dbm.addInspectionInfo(values);
        } catch (IOException e) {
            e.printStackTrace();
        }
        global.level_dbm.updateRestoreStatus(uniqueId, 1);
        showDialogFragment("Success", RecoverView.this.getResources().getString(R.string.the_file) + filename + RecoverView.this.getResources().getString(R.string.has_succesfully_been_recovered), RecoverView.this.getResources().getString(R.string.OK), null, null);

    }

    private void populateListView() {
        ArrayList<RecoverBean> filelist = getItems();
        RecoverAdapter adapter = new RecoverAdapter(this, 0, filelist);

        backupView.setAdapter(adapter);
    }

    /**
     * Builds one RecoverBean per .dat or .DAT file in the backup folder. If dir.list returns null,
     * as for a missing folder, an empty array is used and the list stays empty.
     */
    private ArrayList<RecoverBean> getItems() {
        File dir = new File(backupPath);

        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return ((filename.endsWith(".dat") || filename.endsWith(".DAT")));
            }
        };
        files = dir.list(filter);
        if (files == null) files = new String[0];
        ArrayList<RecoverBean> items = new ArrayList<>();
        boolean corrupt = false;
        for (String file : files) {
            // A file whose parse throws is skipped. An IOException is only logged, while a
            // NullPointerException also sets corrupt, so a single warning dialog appears after the
            // loop however many files failed.
            try {

                RecoverBean item = FileParser.GetRecoverInfo(backupPath + "/" + file);
                item.inspectionFile = file;
                // normalIsGone marks that no working file of this name exists in path; the adapter
                // keeps the row image visible only in that case.
                File original_file = new File(path + "/" + file);
                if (!original_file.exists()) {
                    item.normalIsGone = true;
                }
                items.add(item);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                corrupt = true;
            }
        }
        if (corrupt)
            showDialogFragment(getString(R.string.problem_with_backup_file), getString(R.string.problem_with_one_of_backup_files), RecoverView.this.getResources().getString(R.string.OK), null, null);
        return items;
    }

    /**
     * Renders RecoverBeans into recover_row layouts; items is the same list handed to the
     * ArrayAdapter superclass.
     */
    private class RecoverAdapter extends ArrayAdapter<RecoverBean> {
        private ArrayList<RecoverBean> items;

        public RecoverAdapter(Context context, int textViewResourceId, ArrayList<RecoverBean> items) {
            super(context, textViewResourceId, items);
            this.items = items;

            SharedPreferences settings = RecoverView.this.getSharedPreferences("MyPrefsFile", 0);
            String formatString = settings.getString("TextFormat", "%2$s, %3$s");
            DecimalFormat df = new DecimalFormat("#.##");

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Each call inflates a new row instead of reusing convertView, then fills the
            // customer, inspection, file and scheme texts, prefixing three of them with their
            // labels.
            RecoverBean o = items.get(position);
            if (o != null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.recover_row, null);
                TextView customer = (TextView) v.findViewById(R.id.recover_row_customerName);
                TextView inspection = (TextView) v.findViewById(R.id.recover_row_inspectionName);
                TextView filename = (TextView) v.findViewById(R.id.recover_row_fileName);
                TextView schemeName = (TextView) v.findViewById(R.id.recover_row_schemeName);

                customer.setText(RecoverView.this.getResources().getString(R.string.customer_colon) + o.customerName);
                filename.setText(o.inspectionFile);
                inspection.setText(RecoverView.this.getResources().getString(R.string.inspection_colon) + o.inspectionName);
                schemeName.setText(RecoverView.this.getResources().getString(R.string.scheme_colon) + o.schemeName);

                if (!o.normalIsGone) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.recover_row_image);
                    imageView.setVisibility(View.GONE);
                }
            }
            return v;
        }
    }

}
