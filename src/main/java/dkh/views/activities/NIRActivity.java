/*
 * Shows and edits the NIR values of one level of an inspection as a grid of rows with up to five
 * impurity columns. onCreate picks the level, makes its inspection header current in MyApp, builds
 * an NIRActivityViewModel and loads the hygiene profile and input order passed in the intent
 * extras. loadNirProfile feeds the view model's rows, values and columns into an NIRRowAdapter,
 * and the adapter's value changes are written back through the view model. Leaving by back, the
 * toolbar or a shortcut sets a result intent that carries the view model's hasChanges flag under
 * NIR_HAS_CHANGED.
 */
package dkh.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dkh.beans.TwoLineBean;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.nir.NIRHygieneProfileBean;
import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRInputOrder;
import dkh.idex.R;
import dkh.viewmodels.NIRActivityViewModel;
import dkh.views.adapters.NIRRowAdapter;
import dkh.views.custom.ShortcutBar;
import dkh.views.fragments.TwoLineListDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class NIRActivity extends AppCompatActivity {
    private static final String TAG = "NIRActivity";

    /**
     * Extra key for the boolean in the result intent that reports whether NIR data changed.
     */
    public static final String NIR_HAS_CHANGED = "dkh.idex.NirHasChanged";

    private NIRActivityViewModel _viewModel;

    private MyApp global;
    private RecyclerView _nirRowRecyclerView;
    private NIRRowAdapter _adapter;
    /**
     * True when NIR is locked in the header settings or there is at most one profile to choose
     * from; it hides the switch menu item.
     */
    private boolean _hideSwitchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nir);
        global = (MyApp)getApplicationContext();

        Level level;
        // When UseExtraLevel is set, the extra level's inspection ID, ID, door number and name are
        // used throughout.
        if (global.currentLevel.RoomData.UseExtraLevel)
        {
            level = global.currentLevel.ExtraLevel;
        }
        else
        {
            level = global.currentLevel;
        }

        // Replaces the app-wide current header; setupShortcuts and the switch-button check read it
        // afterwards.
        global.currentHead = global.headerTables.get(level.InspectionID);
        Header hfile = global.currentHead;

        String title = level.DoorNumber + ", " + level.Name;
        initializeToolbar(title);

        _nirRowRecyclerView = findViewById(R.id.nirActivity_nirRows_recyclerView);

        _viewModel = new NIRActivityViewModel(hfile.NIRHeader, global.level_dbm, level.ID, hfile.Inspection.InspectionUniqueID);

        // invalidateOptionsMenu forces onCreateOptionsMenu to run again so it sees the flag just
        // computed.
        _hideSwitchButton = global.currentHead.Settings.LockedNIR || _viewModel.getNirHygieneProfiles().size() <= 1;
        invalidateOptionsMenu();

        // The intent must carry the profile ID under "dkh.idex.NirHygieneProfile" and an
        // NIRInputOrder under "dkh.idex.NirInputType".
        Bundle bundle = getIntent().getExtras();
        String nirProfileId = bundle.getString("dkh.idex.NirHygieneProfile");
        NIRInputOrder inputOrder = (NIRInputOrder) bundle.getSerializable("dkh.idex.NirInputType");

        loadNirProfile(nirProfileId, inputOrder);
        setupShortcuts();
    }

    /**
     * Five fixed title views map to column indexes 0 to 4. A null column is hidden and counted;
     * indexes past the list size are hidden but not counted. The filler column's weight is set to
     * the number of null columns so it takes up their space, e.g. [A, null, B] shows titles 0 and
     * 2 and gives the filler weight 1.
     */
    private void setupColumnTitles()
    {
        List<NIRImpurity> columns = _viewModel.getNirColumns();

        int unusedColumns = 0;
        // The instance initializer adds the views in column order, so list index i matches column
        // i.
        List<TextView> columnTitles = new ArrayList<TextView>() { // get textviews
            {
                add((TextView) findViewById(R.id.nir_column0_title));
                add((TextView) findViewById(R.id.nir_column1_title));
                add((TextView) findViewById(R.id.nir_column2_title));
                add((TextView) findViewById(R.id.nir_column3_title));
                add((TextView) findViewById(R.id.nir_column4_title));
            }
        };

        for (int i = 0; i < 5; i++) // set text in columns used
        {
            if (i < columns.size())
            {
                if (columns.get(i) == null)
                {
                    unusedColumns++;
                    columnTitles.get(i).setText("");
                    columnTitles.get(i).setVisibility(View.GONE);
                }
                else
                {
                    columnTitles.get(i).setVisibility(View.VISIBLE);
                    columnTitles.get(i).setText(columns.get(i).getShortName());
                }
            }
            else
            {
                columnTitles.get(i).setVisibility(View.GONE);
            }
        }

        LinearLayout borderColumn = findViewById(R.id.nir_fillerColumn_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)borderColumn.getLayoutParams();
        params.weight = unusedColumns;
        borderColumn.setLayoutParams(params);
    }

    /**
     * Each shortcut sets its ShortcutBar.ResultCodes value, along with the change flag, as the
     * result and finishes, so the result code identifies which shortcut was pressed.
     */
    private void setupShortcuts()
    {
        ShortcutBar shortcutBar = findViewById(R.id.nir_activitity_shortcutbar);
        shortcutBar.initializeWithHeader(global.currentHead.Settings, ShortcutBar.ScreenType.Nir, new ShortcutBar.ShortcutCallback() {
            @Override
            public void onInstaClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Insta);
                finish();
            }

            @Override
            public void onHygieneClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Hygiene);
                finish();
            }

            @Override
            public void onAddReqClicked() {
                setActivityResult(ShortcutBar.ResultCodes.AddReq);
                finish();
            }

            @Override
            public void onNirClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Nir);
                finish();
            }

            @Override
            public void onRemarksClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Remarks);
                finish();
            }

            @Override
            public void onPhotosClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Photos);
                finish();
            }
        });
    }

    /**
     * The view model gets the profile, input order and inspected flag before the adapter is built,
     * because the adapter, subtitle and column titles all read from it. A profile switch calls
     * this again and replaces the adapter.
     */
    private void loadNirProfile(String nirProfileId, NIRInputOrder inputOrder) {
        _viewModel.setNirProfileId(nirProfileId);
        _viewModel.setNirInputOrder(inputOrder);
        _viewModel.setInspected(true);
        initializeRecyclerView();

        getSupportActionBar().setSubtitle(_viewModel.getNirHygieneProfile().getName());

        setupColumnTitles();
    }

    private void initializeRecyclerView() {
        _adapter = new NIRRowAdapter(
                _viewModel.getNirRows(),
                _viewModel.getNIRRowValues(),
                _viewModel.getNirColumns(),
                NIRActivity.this);

        LinearLayoutManager llm = new LinearLayoutManager(NIRActivity.this);
        llm.setOrientation(RecyclerView.VERTICAL);
        _nirRowRecyclerView.setLayoutManager(llm);
        _nirRowRecyclerView.setAdapter(_adapter);

        // Forwards each (row, column, value) change from the adapter into the view model.
        _adapter.setValueChangedListener((rowIndex, columnIndex, value) -> {
            NIRActivity.this.valueChangedForButton(rowIndex, columnIndex, value);
        });
    }

    private void valueChangedForButton(int rowIndex, int columnIndex, int value) {
        Log.d("NIRRowAdapter", "Clicked on " + columnIndex + " at " + rowIndex + ", value: " + value);
        _viewModel.setValue(rowIndex, columnIndex, value);
    }

    private void initializeToolbar(String title)
    {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        updateTitle(title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Lists each profile's name and info; a tapped position indexes the same hygieneProfiles list,
     * and the switch still needs confirmation.
     */
    private void showNIRProfileOptions() {
        TwoLineListDialogFragment fragment = TwoLineListDialogFragment.newInstance(getString(R.string.choose_nir_profile));
        List<NIRHygieneProfileBean> hygieneProfiles = _viewModel.getNirHygieneProfiles();
        ArrayList<TwoLineBean> data = new ArrayList<>();
        for (NIRHygieneProfileBean bean : hygieneProfiles) {
            data.add(new TwoLineBean(bean.NIRHygieneProfile.getName(), bean.NIRHygieneProfile.getInfo()));
        }
        fragment.setData(data);
        fragment.setOnClickListener(position -> {
            askToLoadNirProfile(hygieneProfiles.get(position).NIRHygieneProfile.getId(), hygieneProfiles.get(position).InputOrder);
        });

        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.nir_activity_menu_switch:
                showNIRProfileOptions();
                return true;
            // Reset clears values through the adapter and stays; cancel reverts the view model
            // before leaving, so the result reports hasChanges after the revert.
            case R.id.nir_activity_menu_reset:
                _adapter.resetValues();
                return true;
            case R.id.nir_activity_menu_cancel:
                // This one also calls onBackPressed after reverting to the old values
                _viewModel.resetToOriginalValues();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void askToLoadNirProfile(String nirProfileId, NIRInputOrder orderOfInput) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NIRActivity.this);
        builder.setTitle(R.string.choose_nir_profile);
        builder.setMessage(R.string.switching_nir_profile_warning);
        // Records the switch in the view model through setOtherChanges before reloading with the
        // chosen profile and input order.
        builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> {
                _viewModel.setOtherChanges(true);
                loadNirProfile(nirProfileId, orderOfInput);
        } );
        builder.setNegativeButton(R.string.Annuller, (dialogInterface, i) -> {});
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nir_activity_menu, menu);
        if (_hideSwitchButton) {
            menu.findItem(R.id.nir_activity_menu_switch).setVisible(false);
        }
        return true;
    }

    /**
     * Builds the result intent whose NIR_HAS_CHANGED extra reads hasChanges at the moment of
     * leaving.
     */
    private void setActivityResult(int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NIR_HAS_CHANGED, _viewModel.hasChanges());
        intent.putExtras(bundle);

        setResult(resultCode, intent);
    }

    /**
     * Up, cancel and system back all pass through here and report RESULT_OK with the change flag.
     */
    @Override
    public void onBackPressed() {
        setActivityResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
