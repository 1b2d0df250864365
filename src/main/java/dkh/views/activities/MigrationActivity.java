/*
 * Moves a user's files from an "Idex" folder at the root of external storage into the app's
 * external files directory, then rewrites the stored "Path" preference to point at the new
 * location. onCreate reads the "is_data_migrated" flag and wires the views. The migrate button
 * picks one of two routes: direct file access when a temporary file can be created in that folder,
 * or a storage access framework folder pick whose result arrives in onActivityResult. Both routes
 * build a repository and pass it to startMigration, which first counts the files and then migrates
 * them, with callbacks posting view updates through runOnUiThread. Back navigation stays blocked
 * until _migrationDone is true.
 */
package dkh.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import dkh.classes.MyApp;
import dkh.idex.R;
import dkh.idex.databinding.ActivityMigrationBinding;
import dkh.repositories.AutoMigrationRepository;
import dkh.repositories.IMigrationRepository;
import dkh.repositories.MigrationCallback;
import dkh.repositories.MigrationRepository;

import java.io.File;
import java.io.IOException;

public class MigrationActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the folder picker's result.
     */
    private static final int REQUEST_SAF = 421;

    private static final boolean AUTO_HIDE = true;
    // Delay in milliseconds.
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int UI_ANIMATION_DELAY = 300;

    private ActivityMigrationBinding binding;

    private ProgressBar _progressBar;
    private ProgressBar _circularProgressBar;
    private Button _migrateButton;
    private Button _continueButton;
    private TextView _statusTextView;
    /**
     * Preference value read once in onCreate; a failed migration restores _migrationDone to it.
     */
    private boolean _isMigrated;
    /**
     * Gates onBackPressed; set to false while a migration runs and to true only on success.
     */
    private boolean _migrationDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        _isMigrated = prefs.getBoolean("is_data_migrated", false);
        // Users who already migrated may leave at once; everyone else stays until a migration
        // succeeds.
        _migrationDone = _isMigrated;

        binding = ActivityMigrationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        _continueButton = binding.continueButton;
        _migrateButton = binding.migrateButton;

        _migrateButton.setOnClickListener(view -> migrationClick());

        _statusTextView = binding.statusTextView;
        _circularProgressBar = binding.circularProgressBar;
        _progressBar = binding.progressBar;
        _circularProgressBar.setVisibility(View.GONE);
        _progressBar.setVisibility(View.GONE);

        // With direct access, the image is hidden and the second explanation keeps only its text
        // before the first newline, e.g. "A\nB" becomes "A".
        if(canAutoMigrate()) {
            binding.imageView.setVisibility(View.GONE);
            String explanation = binding.explanationPartTwo.getText().toString().split("\n")[0];
            binding.explanationPartTwo.setText(explanation);
        }
    }

    private void migrationClick() {
        if(canAutoMigrate()) {
            AutoMigrationRepository repository = new AutoMigrationRepository(
                    MigrationActivity.this, MyApp.getInstance().executorService,
                    getExternalFilesDir(null));
            startMigration(repository);
        }else {
            // Let the user pick the Idex folder through the storage access framework
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                StorageVolume volume = sm.getPrimaryStorageVolume();
                Intent intent = volume.createOpenDocumentTreeIntent();

                // The picker's initial URI is turned from a root URI into a document URI, and
                // "%3AIdex" (URL-encoded ":Idex") is appended so the picker opens at the Idex
                // folder on the primary volume.
                Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                String scheme = uri.toString();
                scheme = scheme.replace("/root/", "/document/");
                scheme += "%3AIdex";
                uri = Uri.parse(scheme);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

                startActivityForResult(intent, REQUEST_SAF);
            }
        }
    }

    /**
     * Returns true only if a temporary file can be created in <external storage>/Idex/; a missing
     * folder or denied access raises IOException and gives false. The test file is deleted right
     * away, so the check leaves nothing behind.
     */
    private boolean canAutoMigrate() {
        String path = Environment.getExternalStorageDirectory() + "/Idex/";
        File test;
        try {
            test = File.createTempFile("test", ".txt", new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        test.delete();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SAF) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    Uri uri = data.getData();
                    // The tree URI is accepted only if, trimmed and lowercased, it ends with
                    // "idex", e.g. ".../tree/primary%3AIdex"; a subfolder fails and the dialog
                    // asks the user to pick again. Cancelled picks and null data are ignored.
                    if(uri.toString().trim().toLowerCase().endsWith("idex")) {
                        startMigration(uri);
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Please select the Idex folder, located at the root of your external drive")
                                .setCancelable(false)
                                .setNeutralButton(getResources().getString(R.string.Luk), ((dialogInterface, i) -> { }));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * The migration runs in two phases, count then migrate, and the count becomes the progress
     * maximum. Disabling the button keeps a second migration from starting while this one runs.
     */
    private void startMigration(IMigrationRepository repository) {
        _migrationDone = false;
        _circularProgressBar.setVisibility(View.VISIBLE);
        _migrateButton.setEnabled(false);

        _statusTextView.setText(getResources().getString(R.string.counting_files));

        repository.countFiles(new MigrationCallback<Integer>() {
            @Override
            public void onUpdate(int count) {}

            @Override
            public void onComplete(Integer count) {
                Log.d("migration", "Repository count: " + count);
                runOnUiThread(() -> _circularProgressBar.setVisibility(View.INVISIBLE));
                migrateFiles(count, repository);
            }
        });
    }

    /**
     * SAF route: wraps the granted tree URI in a DocumentFile that the repository reads from.
     */
    private void startMigration(Uri uri) {
        DocumentFile docFile = DocumentFile.fromTreeUri(MigrationActivity.this, uri);
        MigrationRepository repository = new MigrationRepository(
                MigrationActivity.this, MyApp.getInstance().executorService,
                docFile, getExternalFilesDir(null));
        startMigration(repository);
    }

    /**
     * Each update shows progress such as "12 / 40" and sets the bar's maximum to the earlier
     * count.
     */
    private void migrateFiles(int count, IMigrationRepository repository) {
        repository.migrateFiles(new MigrationCallback<Boolean>() {
            @Override
            public void onUpdate(int movedCount) {
                runOnUiThread(() -> {
                    _progressBar.setVisibility(View.VISIBLE);
                    _progressBar.setMax(count);
                    _statusTextView.setText(getResources().getString(R.string.moving_files) + " " + movedCount + " / " + count);
                    _progressBar.setProgress(movedCount);
                });
            }

            @Override
            public void onComplete(Boolean success) {
                // A null result counts as failure because Boolean.TRUE.equals(null) is false.
                if (!Boolean.TRUE.equals(success)) {
                    // Nothing is stored and no result is set, so the migration can be retried.
                    _migrationDone = _isMigrated;
                    runOnUiThread(() -> {
                        _statusTextView.setText("Migration failed");
                        _progressBar.setVisibility(View.INVISIBLE);
                        _migrateButton.setEnabled(true);
                    });
                    return;
                }
                // The path and the flag are set before the result, so the continue button's
                // onBackPressed passes the gate and returns RESULT_OK.
                updatePath();
                _migrationDone = true;
                setResult(Activity.RESULT_OK);
                runOnUiThread(() -> {
                    _statusTextView.setText(getResources().getString(R.string.migration_done));
                    _progressBar.setVisibility(View.INVISIBLE);
                    _migrateButton.setVisibility(View.GONE);
                    _continueButton.setVisibility(View.VISIBLE);
                    _continueButton.setOnClickListener((view) -> onBackPressed());
                });
            }
        });
    }

    /**
     * Keeps the part of "Path" after "/InspectionFiles/" and prefixes it with the new inspection
     * files folder, e.g. "/old/InspectionFiles/site/a.xml" gives parts ["/old", "site/a.xml"] and
     * the path becomes folder + "/site/a.xml". If the marker appears twice, there are three parts;
     * if the path ends with it, split drops the trailing empty string and leaves one part. In both
     * cases the preference is left unchanged.
     */
    private void updatePath() {
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String path = prefs.getString("Path", null);
        String newPath = null;

        if(path != null && path.contains("/InspectionFiles/")) {
            String[] parts = path.split("/InspectionFiles/");
            if (parts.length == 2) {
                newPath = MyApp.getInstance().getFilelocation().getInspectionFilesFolder() + File.separator + parts[1];
                prefs.edit().putString("Path", newPath).apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed until a migration has finished successfully or was already
        // done.
        if(_migrationDone) {
            super.onBackPressed();
        }
    }
}
