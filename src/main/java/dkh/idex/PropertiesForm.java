/*
 * An Android activity for editing one level record (a LevelProp) from the global customer file.
 * Its fields are laid out as tabs of input rows, driven by the field layout of the current header.
 * onCreate first builds a working copy of the level, and each input widget writes into that copy
 * by reflection. The target is a public field on the level or, failing that, on its active plan
 * type. On back, the copy is compared with the original; differing values are written back, and if
 * any changed the level is flagged, its draw-list entry refreshed and the customer file rewritten
 * on a background thread. Spinners for basis models, floor types and service profiles also push
 * values into other fields, labels and spinners.
 */
package dkh.idex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.classes.BasisModel;
import dkh.classes.FieldLayout;
import dkh.classes.FieldTab;
import dkh.classes.FloorType;
import dkh.classes.Header;
import dkh.classes.LevelProp;
import dkh.classes.Models;
import dkh.classes.MyApp;
import dkh.classes.Plantype;
import dkh.classes.Property;
import dkh.classes.SORTING;
import dkh.control.CustomerFileWriter;
import dkh.control.FileParser;
import dkh.custom.ParameterSpinner;
import dkh.custom.SelectButton;
import dkh.https.utilities.DateUtilities;
import dkh.views.fragments.NumberPickerDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * In onCreate, tabLayout must be assigned before copyLevelProp and GenerateTabs run, because both
 * iterate tabLayout.Tabs. All the maps and lists used by TabFactory must also exist before the
 * tabs are generated.
 */
public class PropertiesForm extends AppCompatActivity {

    /**
     * Log tag used by the copy and field-lookup code below.
     */
    private static String PROPERTY_LOG = "PropertiesLog";

    /**
     * Registered by updateSpinnerContent for each property whose ID contains "FloorMet". value
     * keeps the value passed at first registration, which getFieldsToChange reuses when it reloads
     * these spinners after a floor type is applied.
     */
    private class DependentFloorMetSpinner {
        public ParameterSpinner spinner;
        public Property prop;
        public Object value;
    }

    /**
     * Pairs a row label with its property so updateTextview can re-render the caption when the
     * selected basis model changes.
     */
    private class DependentTextView {
        public TextView tv;
        public Property prop;
    }

    private Toolbar _toolbar;
    /**
     * Set to true by handler once the delayed message posted in onCreate arrives.
     */
    boolean ready;

    TabHost tabs;

    /**
     * Key into CustomerFile.LevelPropList. It comes from the "ID" intent extra, and falls back to
     * global.currentLevel.ID when there are no extras or the extra is 0.
     */
    int ID;
    /**
     * Chosen from the stored ordinal in onCreate; updateSpinnerContent sorts spinner options by
     * NAME or USER_ID accordingly.
     */
    SORTING sortMethod;

    public static final String CURRENT_TAB = "CurrentTab";
    /**
     * Tab index restored from preferences and passed to TabHost at the end of GenerateTabs.
     */
    int currentTab;

    public static final String CURRENT_INDEX = "CurrentIndex";
    /**
     * Row index whose EditText requests focus in createRow. Indexes restart at 0 on every tab, so
     * the row at this position on each tab requests focus when its tab is built.
     */
    int currentIndex;

    MyApp global;

    /**
     * Maps a field name to the widget editing it (EditText, ParameterSpinner or RadioGroup).
     * updateDataBindings uses it to push values copied from a model into the visible inputs. A
     * later row with the same field name replaces the earlier entry.
     */
    HashMap<String, Object> dynamicDataBindings;
    ArrayList<DependentTextView> basisModelDependentTextviews;
    ArrayList<DependentFloorMetSpinner> floorTypeDependentSpinners;
    /**
     * Property to its row layout; updateTextview hides or shows rows through it, so createRow puts
     * the row here before rendering the label.
     */
    HashMap<Property, LinearLayout> rowMapping;

    /**
     * Working copy that all widgets write into. origLevel is the entry in LevelPropList that
     * receives the changed values in updateChangeList.
     */
    LevelProp tempLevel;
    LevelProp origLevel;

    /**
     * Created on the thread running onCreate (the main thread), so handleMessage runs there when
     * the sleeper thread sends its message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ready = true;
        }
    };

    /**
     * Field layout whose tabs and properties drive the copy, the change check and the generated
     * UI.
     */
    FieldLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        global = (MyApp) this.getApplicationContext();

        // The ID extra is read only when extras exist; getInt yields 0 for a missing key, which
        // also selects global.currentLevel.ID.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ID = extras.getInt("ID");
            if (ID == 0)
                ID = global.currentLevel.ID;
        } else {
            // Niveauet er ikke givet med
            ID = global.currentLevel.ID;
        }

        setContentView(R.layout.parameter_window);

        initializeToolbar();

        SharedPreferences myPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The stored int is an ordinal into SORTING.values(), defaulting to 1; a stored value
        // outside the enum's range throws here.
        sortMethod = SORTING.values()[myPrefs.getInt("SortingProperties", 1)];

        currentTab = myPrefs.getInt(CURRENT_TAB, 0);
        currentIndex = myPrefs.getInt(CURRENT_INDEX, 0);

        // Without a current header, the layout of whichever header the map's iterator yields first
        // is used; an empty headerTables makes it.next() throw.
        if (global.currentHead == null) {
            Iterator it = global.headerTables.entrySet().iterator();
            Map.Entry pair = (Map.Entry)it.next();
            Header head = (Header) pair.getValue();

            tabLayout = head.FieldLayout;
        } else {
            tabLayout = global.currentHead.FieldLayout;
        }

        basisModelDependentTextviews = new ArrayList<>();

        rowMapping = new HashMap<>();

        floorTypeDependentSpinners = new ArrayList<>();

        dynamicDataBindings = new HashMap<String, Object>();

        // origLevel is the same object that onBackPressed puts back under ID once changes are
        // applied.
        origLevel = global.CustomerFile.LevelPropList.get(ID);

        Log.d("PropertiesForm", "Size of levelproplist: " + global.CustomerFile.LevelPropList.size());

        // The copy depends on tabLayout assigned above, because copyLevelProp only fills the
        // fields of properties that appear on some tab.
        tempLevel = copyLevelProp(origLevel);

        ready = false;

        // Background sleeper: after 500 ms it messages handler, which sets ready to true on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Runs last so that tabLayout, tempLevel and every lookup collection used by TabFactory
        // already exist.
        GenerateTabs();

    }

    /**
     * Installs the layout's toolbar as the action bar with the properties title and an up arrow,
     * which onOptionsItemSelected routes to onBackPressed.
     */
    private void initializeToolbar() {
        _toolbar = findViewById(R.id.properties_toolbar);

        setSupportActionBar(_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.properties));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return true;
    }

    /**
     * Cancel calls super.onBackPressed directly, skipping this class's override. Edits are
     * discarded and the tab and row positions are not saved. Home calls this.onBackPressed, which
     * applies and saves changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.cancel_menu_cancel:
                super.onBackPressed();
                return true;

            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the working copy. ChangedFields is copied into a new list that holds the same Field
     * objects. Each original plan type gets a fresh Plantype carrying only its ChangedFields. Then
     * each tab property is copied onto the level or, if that throws, onto the active plan type.
     * Fields not on any tab keep the defaults of a new LevelProp, apart from BasisModelUserID.
     */
    private LevelProp copyLevelProp(LevelProp origLevel) {
        // Arbejdskopi, så originalen først ændres ved tilbage
        LevelProp temp = new LevelProp();

        if (origLevel.ChangedFields != null) {
            Log.d(PROPERTY_LOG, "Original changesize: " + origLevel.ChangedFields.size());

            temp.ChangedFields = new ArrayList<>();

            for (Field f: origLevel.ChangedFields)
                temp.ChangedFields.add(f);

            Log.d(PROPERTY_LOG, "New changesize: " + temp.ChangedFields.size());
        }

        if (origLevel.Plantypes != null) {
            temp.Plantypes = new ArrayList<>();

            for (Plantype p: origLevel.Plantypes) {
                Plantype temppt = new Plantype();
                if (p.ChangedFields != null && p.ChangedFields.size() > 0) {
                    temppt.ChangedFields = new ArrayList<>();
                    for (Field f: p.ChangedFields) {
                        temppt.ChangedFields.add(f);
                    }
                }
                temp.Plantypes.add(temppt);
            }
        }

        // If getField resolves a plan-type field, setting it on temp throws
        // IllegalArgumentException; a null from getField throws NullPointerException. Either way
        // the catch retries against the active plan type of both levels, using the temp plan types
        // created just above.
        for (FieldTab tab: tabLayout.Tabs) {
            for (Property prop : tab.PropertiesOnTab) {
                try {
                    Field field = getField(prop, temp);
                    Object obj = FileParser.getValueOf(origLevel, prop.ID);
                    field.set(temp, obj);
                } catch (Exception e) {
                    try {
                        Field field = getField(prop, temp);
                        Object obj = FileParser.getValueOf(origLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), prop.ID);
                        field.set(temp.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), obj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Copied explicitly because updateTextview reads it to label parameter rows even when no
        // tab shows the basis model.
        temp.BasisModelUserID = origLevel.BasisModelUserID;

        return temp;
    }

    /**
     * Looks up a public field named prop.ID, inherited ones included, on the level's class, then
     * on the class of the level's active plan type. Returns null when both lookups fail, or when
     * the level has no plan types and the first lookup fails. Callers must handle the null.
     */
    private Field getField(Property prop, LevelProp level) {
        Field field = null;

        try {
            field = level.getClass().getField(prop.ID);
        } catch (Exception e) {
            if (level.Plantypes != null && level.Plantypes.size() > 0) {
                try {
                    field = level.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).getClass().getField(prop.ID);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.d(PROPERTY_LOG,"Er det her det g\ufffdr galt?");
                }
            }
        }
        return field;
    }

    /**
     * Returns the object a field from getField belongs to: tempLevel, or else its active plan type.
     */
    private Object fieldOwner(Field field) {
        // A field declared by LevelProp or a superclass of it belongs to tempLevel; any other
        // field is set on the active plan type.
        if (field.getDeclaringClass().isInstance(tempLevel))
            return tempLevel;
        return tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber);
    }

    /**
     * Adds one tab per FieldTab, using the tab name as both tag and indicator; each tab's rows
     * come from a TabFactory for that FieldTab.
     */
    public void GenerateTabs() {
        tabs = (TabHost) findViewById(R.id.parameters_tabhost);

        tabs.setup();

        FieldLayout layout = tabLayout;

        if (layout != null) {
            for (FieldTab tab : layout.Tabs) {
                TabHost.TabSpec spec = tabs.newTabSpec(tab.Name);
                spec.setIndicator(tab.Name);

                spec.setContent(new TabFactory(tab));
                tabs.addTab(spec);
            }
        }

        // Restores the tab that onBackPressed saved last time.
        tabs.setCurrentTab(currentTab);
    }

    /**
     * Returns true when any tab property differs between the working copy and the stored level.
     * For each difference it records the Field in the copy's ChangedFields (once only) and writes
     * the new value onto origLevel. Null is compared as "", so null and "" count as equal.
     * Example: stored Area 0.0 and copy 12.5 are not equal, so the Area field is recorded,
     * origLevel gets 12.5 and the method returns true.
     */
    private boolean updateChangeList() {

        boolean hasChanges = false;

        // oLevel is looked up again by ID, but values are written to origLevel; they are the same
        // object while LevelPropList still holds origLevel under ID.
        LevelProp oLevel = global.CustomerFile.LevelPropList.get(ID);

        for (FieldTab tab: tabLayout.Tabs) {
            for (Property prop : tab.PropertiesOnTab) {
                try {
                    Field field = getField(prop, tempLevel);

                    Object newValue = FileParser.getValueOf(tempLevel, prop.ID);
                    Field oField = getField(prop, oLevel);
                    Object oValue = FileParser.getValueOf(oLevel, prop.ID);
                    if (oValue == null)
                        oValue = "";

                    if (newValue == null)
                        newValue = "";

                    if (!newValue.equals(oValue)) {
                        if (tempLevel.ChangedFields == null)
                            tempLevel.ChangedFields = new ArrayList<>();
                        if (!tempLevel.ChangedFields.contains(field)) {
                            tempLevel.ChangedFields.add(field);
                        }
                        oField.set(origLevel, newValue);
                        hasChanges = true;
                    }
                } catch (Exception e) {
                    // If any step of the level path throws, the same comparison runs on the active
                    // plan type of both levels. Differences are recorded in the copy plan type's
                    // ChangedFields.
                    try {
                        Field field = getField(prop, tempLevel);

                        Object newValue = FileParser.getValueOf(tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), prop.ID);
                        Field oField = getField(prop, oLevel);
                        Object oValue = FileParser.getValueOf(oLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), prop.ID);
                        if (oValue == null)
                            oValue = "";

                        if (newValue == null)
                            newValue = "";

                        if (!newValue.equals(oValue)) {
                            if (tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields == null)
                                tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields = new ArrayList<Field>();
                            if (!tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields.contains(field)) {
                                tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields.add(field);
                            }
                            oField.set(origLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), newValue);
                            hasChanges = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // origLevel is given the copy's list objects, not copies of them. Both levels' Plantypes
        // must be non-null with an entry at the active index, or this line throws.
        origLevel.ChangedFields = tempLevel.ChangedFields;
        origLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields = tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ChangedFields;

        return hasChanges;
    }

    /**
     * Pushes display-relevant values from the copy onto the matching draw-list entry. A value is
     * copied only when it is non-null or, for Area, above zero; a cleared name or an Area of 0
     * therefore leaves the entry's old value. Plan-type values are copied only when both sides
     * have an active plan type.
     */
    private void updateDrawList(LevelProp property) {
        // level er optegnet til tegning.
        // Der kan godt v\ufffdre ændringer i de felter, der
        // har betydning for tegningen.
        if (tempLevel.ChangedFields != null)
            property.ChangedFields = tempLevel.ChangedFields;

        if (tempLevel.Name != null)
            property.Name = tempLevel.Name;
        if (tempLevel.UserNumber != null)
            property.UserNumber = tempLevel.UserNumber;
        if (tempLevel.UserID != null)
            property.UserID = tempLevel.UserID;
        if (tempLevel.ShortName != null)
            property.ShortName = tempLevel.ShortName;

        if (tempLevel.Plantypes != null && tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null  && tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile != null)
            if (property.Plantypes != null && property.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null)
                property.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile = tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).QualityProfile;
        if (tempLevel.FloorType != null)
            property.FloorType = tempLevel.FloorType;
        if (tempLevel.Area > 0)
            property.Area = tempLevel.Area;
        if (tempLevel.Plantypes != null && tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null  && tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText != null)
            if (property.Plantypes != null && property.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null)
                property.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText = tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoProgramCode1AsText;
        if (tempLevel.Plantypes != null && tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null  && tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoAltPgmP1 != null)
            if (property.Plantypes != null && property.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber) != null)
                property.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoAltPgmP1 = tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).ProgramInfoAltPgmP1;
    }

    /**
     * Order matters. updateChangeList must run first because it writes the edits into origLevel.
     * Then the ID is recorded once in ChangedIDs, the level is stored back and the draw-list entry
     * is refreshed. Only after that does the file writer start. The result code tells the caller
     * whether anything changed.
     */
    @Override
    public void onBackPressed() {
        if (updateChangeList()) {
            setResult(InfoForm.HAS_CHANGED);

            Log.d("PropertiesForm", "onBackPressed: updateChangeList: true");

            if (!global.CustomerFile.ChangedIDs.contains(ID))
                global.CustomerFile.ChangedIDs.add(ID);

            global.CustomerFile.LevelPropList.put(ID, origLevel);

            // Ledelinjen videre til drawList
            if (global.CustomerFile.DrawList != null && global.CustomerFile.DrawList.get(global.CurrentOwnerID) != null) {
                // Only the first draw-list entry of the current owner with this ID is refreshed.
                for (int i = 0; i < global.CustomerFile.DrawList.get(global.CurrentOwnerID).size(); i++) {
                    LevelProp prop = global.CustomerFile.DrawList.get(global.CurrentOwnerID).get(i);
                    if (prop.ID == ID) {
                        updateDrawList(prop);
                        break;
                    }
                }
            }

            // Nu kan gemmes
            new Thread(new Runnable() {
                // Writes the whole customer file off the main thread; failures are only logged,
                // and the activity finishes without waiting for the write.
                public void run() {
                    synchronized (this) {
                        synchronized (this) {
                            CustomerFileWriter customerFileWriter = new CustomerFileWriter();

                            try {
                                customerFileWriter.IncWriteCustomerFile(global.CustomerFile);
                            } catch (Exception e) {
                                Log.e("CustomerWriter", "Fejl i CustomerFileWriter");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();

        }
        else
            setResult(RESULT_OK);

        // The focused view's tag is the row index set in createRow, so it can be restored as
        // currentIndex next time. It is unboxed as an int; in this class only row EditTexts get
        // tags.
        View view = this.getCurrentFocus();

        SharedPreferences myPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();

        if (view != null && view.getTag() != null) {
            Log.d("Prop", "" + view.getTag());
            editor.putInt(CURRENT_INDEX, (int) view.getTag());
        }
        editor.putInt(CURRENT_TAB, tabs.getCurrentTab());


        // The timestamp is stored on every exit through this method, whether or not anything
        // changed.
        editor.putLong(DateUtilities.getCustomerChangeKey(global.CustomerFileName + "X"), System.currentTimeMillis());

        // commit writes synchronously, so the positions are stored before the activity closes.
        editor.commit();

        super.onBackPressed();
    }

    /**
     * Builds the content of one tab: a scroll view over a vertical list of rows, one per property
     * on the tab.
     */
    private class TabFactory implements TabHost.TabContentFactory {

        FieldTab tab;

        /**
         * Enabled EditTexts in row order, collected while rows are built and then chained for
         * next-focus navigation.
         */
        List<EditText> tabOrder;

        private boolean useDec;


        public TabFactory(FieldTab tab) {
            this.tab = tab;
        }

        /**
         * i++ is evaluated before createRow runs, so a row that throws still uses up its index.
         * Tags therefore stay equal to the property's position on the tab. A failing row is logged
         * and left out without dropping the rest of the tab.
         */
        public View createTabContent(String s) {

            ScrollView sv = new ScrollView(PropertiesForm.this);

            LinearLayout vertical = new LinearLayout(PropertiesForm.this);
            vertical.setOrientation(LinearLayout.VERTICAL);

            tabOrder = new ArrayList<EditText>();

            int i = 0;
            for(Property prop : tab.PropertiesOnTab) {

                try {
                    LinearLayout hor = createRow(prop, i++);
                    vertical.addView(hor);
                } catch (Exception e) {
                    Log.d("Parameter", "Fejl i tab: " + prop.Name);
                    e.printStackTrace();
                }
            }

            // Each collected EditText gets the next one's id as its next-focus-down id, and the
            // last one points back to the first.
            for (int j = 1; j < tabOrder.size(); j++)
                tabOrder.get(j-1).setNextFocusDownId(tabOrder.get(j).getId());

            if (!tabOrder.isEmpty())
                tabOrder.get(tabOrder.size()-1).setNextFocusDownId(tabOrder.get(0).getId());

            // The same margin dimension pads all four sides. Clipping to padding is turned off so
            // content can scroll into the padded area.
            int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);

            vertical.setPadding(padding, padding, padding, padding);
            vertical.setClipToPadding(false);

            sv.addView(vertical);

            return sv;
        }

        /**
         * Styles the label and sets its caption to prop.Name, then overrides it for three ID
         * families: basis-model parameters, departments and ISO codes. Returns false only when a
         * parameter row is hidden because the selected basis model has no text for it. It is
         * called from createRow and again for each registered dependent label when the basis model
         * changes.
         */
        private boolean updateTextview(TextView tv, final Property prop, Field field) throws Exception {

            tv.setTextColor(Color.BLACK);
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setText(prop.Name);

            boolean visible = true;

            // Parameter IDs contain both "Value" and "Parameter". The label is registered once per
            // TextView so it can be re-rendered when BasisModelUserID changes.
            if (prop.ID.contains("Value") && prop.ID.contains("Parameter")) {
                Log.d("Prop", "It is parameter: " + prop.ID);

                boolean registered = false;
                for (DependentTextView d : basisModelDependentTextviews) {
                    if (d.tv.equals(tv)) {
                        registered = true;
                        break;
                    }
                }
                if (!registered) {
                    DependentTextView dependent = new DependentTextView();
                    dependent.prop = prop;
                    dependent.tv = tv;
                    basisModelDependentTextviews.add(dependent);
                }

                // Without a basis model chosen, the parameter label keeps prop.Name.
                if (tempLevel.BasisModelUserID != null) {
                    Log.d("Prop", "Templevel basismodeluserid: " + tempLevel.BasisModelUserID);

                    int length = global.CustomerFile.BasisSet.BasisModels.size();

                    BasisModel model = null;

                    // Linear search by UserID. The loop leaves model pointing at the last entry
                    // examined, so the check below clears it when nothing matched; an empty list
                    // leaves it null.
                    for (int i = 0; i < length; i++) {
                        model = (BasisModel) global.CustomerFile.BasisSet.BasisModels.get(i);
                        if (model.UserID.equals(tempLevel.BasisModelUserID))
                            break;
                    }
                    if (model != null && !model.UserID.equals(tempLevel.BasisModelUserID))
                        model = null;

                    if (model != null) {

                        // The ID contains "Value", so indexOf('V') always finds a position.
                        // Example: "Parameter3Value" has 'V' at 10, the prefix is "Parameter3",
                        // and the model text is read from "Parameter3Text".
                        int number = prop.ID.indexOf('V');

                        String text = prop.ID.substring(0, number) + "Text";

                        String name = (String) FileParser.getValueOf(model, text);

                        // createRow puts the row into rowMapping before calling this method, so
                        // the lookup is set on the first render too.
                        LinearLayout row = rowMapping.get(prop);

                        // Without a text in the model the whole row is hidden and the prefix is
                        // kept as fallback caption. Choosing another basis model can make the row
                        // visible again through the dependent re-render.
                        if (name == null) {
                            row.setVisibility(View.GONE);
                            visible = false;
                            name = prop.ID.substring(0, number);
                            Log.d("Prop", "View.GONE");
                        }
                        else {
                            row.setVisibility(View.VISIBLE);
                            Log.d("Prop", "View.VISIBLE");
                        }

                        DependentTextView dtv = new DependentTextView();

                        dtv.prop = prop;
                        dtv.tv = tv;

                        boolean add = true;
                        for (DependentTextView d : basisModelDependentTextviews) {
                            if (d.tv.equals(tv)) {
                                add = false;
                                break;
                            }
                        }

                        if (add)
                            basisModelDependentTextviews.add(dtv);

                        // An empty model text falls back to the ID prefix, such as "Parameter3".
                        if (name.length() > 0) {
                            tv.setText(name);
                        }
                        else {
                            tv.setText(prop.ID.substring(0, number));
                        }
                    }
                } else {
                    Log.d("Prop", "Templevel.basismodeluserid is null");
                }
            }
            else if (prop.ID.length() >= 11 && prop.ID.contains("Department")) {
                String name = null;
                try {
                    name = "GridHDTxt" + prop.ID;
                    name = (String) FileParser.getValueOf(global.CustomerFile.Customer, name);
                } catch (NullPointerException e) {
                    name = prop.ID;
                }
                if (name != null && name.length() > 0) {
                    tv.setText(name);
                }
            }
            else if (prop.ID.length() == 8 && prop.ID.startsWith("ISOCode")) {
                String text = null;
                try {
                    text = "ISOName" + prop.ID.substring(7, prop.ID.length());
                    Log.d("Prop", "Match: " + text);
                    text = (String) FileParser.getValueOf(global.CustomerFile.Customer, text);
                } catch (NullPointerException e) {
                    text = prop.Name;
                }
                if (text != null && text.length() > 0) {
                    tv.setText(text);
                }
            }
            tv.setGravity(Gravity.CENTER_VERTICAL);

            return visible;
        }

        /**
         * Builds a horizontal row: the label, then an input chosen by prop.InputType, bound to the
         * field resolved on the copy. If getField returns null, field.getType throws, and
         * createTabContent skips the row.
         */
        private LinearLayout createRow(final Property prop, int i) throws Exception {
            LinearLayout layout = new LinearLayout(PropertiesForm.this);
            final int height = (int) getResources().getDimension(R.dimen.property_item_height);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setMinimumHeight(height);
            layout.setBackground(getResources().getDrawable(R.drawable.border_bottom));
            setMargins(layout,0,0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin));
            layout.setOrientation(LinearLayout.HORIZONTAL);

            final Field field = getField(prop, tempLevel);

            // The simple type name decides how typed text is parsed. Only "int", "double" and
            // "String" fields are written by the text watcher.
            final String type = field.getType().getSimpleName();

            // Registered before updateTextview, which may hide this row through rowMapping.
            rowMapping.put(prop, layout);

            TextView tv = new TextView(PropertiesForm.this);

            updateTextview(tv, prop, field);

            layout.addView(tv);

            // A null level value makes toString throw, so the lookup moves to the active plan
            // type. If that also fails or is null, the input shows "".
            Object inputObject = null;

            try {
                inputObject = FileParser.getValueOf(tempLevel, prop.ID);
                Log.d("Parameter", prop.ID + " = " + inputObject.toString());
            } catch (Exception e) {

                try {
                    inputObject = FileParser.getValueOf(tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), prop.ID);
                    Log.d("Parameter", prop.ID + " = " + inputObject.toString());
                } catch (Exception e2) {
                    e.printStackTrace();
                    inputObject = "";
                }

            }

            EditText editText = new EditText(PropertiesForm.this);

            editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            editText.setText(inputObject.toString());
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editText.setSelectAllOnFocus(true);
            // The tag is the row index, saved as currentIndex by onBackPressed.
            editText.setTag(i);

            if (i == currentIndex)
                editText.requestFocus();

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Selecting all text on focus lets typing replace the old value.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        EditText et = (EditText) v;
                        et.selectAll();
                    }
                }
            });

            // Attached after the initial setText, so filling the field does not write back into
            // the copy.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Parses on every keystroke and writes to the field's owner. Text that does not
                // parse, such as "" or "-", throws NumberFormatException; the exception is
                // swallowed and the last valid value stays in the copy. Example: typing "12"
                // stores 1 then 12, and clearing the box keeps 12.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        Log.d("Parameter", "Type: " + type);
                        String text = s.toString();
                        Log.d("Parameter", "TGext: " + text);

                        if (type.equals("int")) {
                            field.set(fieldOwner(field), Integer.parseInt(text));
                        }
                        else if (type.equals("double")) {
                            field.set(fieldOwner(field), Double.parseDouble(text));
                        }
                        else if (type.equals("String")) {
                            field.set(fieldOwner(field), text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Read-only rows are disabled and left out of the focus chain.
            if (prop.ReadOnly) {
                editText.setEnabled(false);
                editText.setFocusable(false);
            }
            else
                tabOrder.add(editText);

            // Numeric rows get a signed or decimal keyboard plus a picker button. Text rows get
            // the EditText alone, and spinner and boolean rows replace it with their own widget.
            // Any other input type adds only the label.
            switch (prop.InputType) {
                case INTEGER_INPUT:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_SIGNED
                    );
                    dynamicDataBindings.put(field.getName(), editText);
                    layout.addView(editText);
                    layout.addView(addNumericDialogButton(editText, false, tv));
                    break;

                case FLOAT_INPUT:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_DECIMAL
                    );
                    dynamicDataBindings.put(field.getName(), editText);
                    layout.addView(editText);
                    layout.addView(addNumericDialogButton(editText, true, tv));
                    break;

                case ALPHANUM_INPUT:
                case TEXT_INPUT:
                    editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    dynamicDataBindings.put(field.getName(), editText);
                    layout.addView(editText);
                    break;

                // updateSpinnerContent fills the spinner and selects the current value before the
                // selection listener is attached.
                case SPINNER_INPUT:
                    final ParameterSpinner ps = new ParameterSpinner(PropertiesForm.this, null, null);

                    updateSpinnerContent(ps, prop, inputObject);

                    if (prop.ReadOnly) {
                        ps.setEnabled(false);
                        ps.setFocusable(false);

                        ps.setBackgroundResource(android.R.drawable.edit_text);
                    }
                    ps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The first selection callback after setup is consumed by IsFirstTime,
                            // so loading the spinner does not write or cascade.
                            if (ps.IsFirstTime) {
                                ps.IsFirstTime = false;
                            } else {
                                // Content is the sorted list given to the adapter, so position
                                // maps straight to the chosen item.
                                SpinnerFeed item = ps.Content.get(position);

                                try {
                                    // Fields declared by the plan type make this set throw
                                    // IllegalArgumentException; the catch below then writes the
                                    // UserID to the active plan type instead.
                                    field.set(tempLevel, item.UserID);

                                    Log.d("PropertyCompare", "Navn: " + field.getName() + ", UserID: " + item.UserID);

                                    // After a basis model change, dependent parameter labels are
                                    // re-rendered first. Then the fields of the chosen model are
                                    // copied into the copy and its widgets.
                                    if (field.getName().equals("BasisModelUserID")) {
                                        Log.d("PropertyCompare", "Det er basisModel!");
                                        Log.d("PropertyCompare", "Antal afh\ufffdngige: " + basisModelDependentTextviews.size());
                                        for (DependentTextView dtv : basisModelDependentTextviews) {
                                            updateTextview(dtv.tv, dtv.prop, field);
                                            Log.d("PropertyCompare", "V\ufffdrdi: " + dtv.prop.ID);
                                        }

                                        // Nu kan vi s\ufffdtte dataBindings, s\ufffdledes at edittext hives rigtigt
                                        Models result = null;
                                        for (Models model : global.CustomerFile.BasisSet.BasisModels) {
                                            if (model.UserID.equals(item.UserID)) {
                                                result = model;
                                                break;
                                            }
                                        }

                                        if (result != null)
                                            getFieldsToChange(result);
                                    } else if (field.getName().equals("FloorType")) {
                                        Log.d("PropertyCompare", "Det er FloorType!");
                                        Log.d("PropertyCompare", "Antal afh\ufffdngige: " + floorTypeDependentSpinners.size());

                                        // Nu skal default valg opdateres
                                        updateDefaultFloorMethods(item.UserID);

                                        // Nu kan vi s\ufffdtte dataBindings, s\ufffdledes at default valgene hives rigtigt
                                        FloorType floorType = null;
                                        // Finds the chosen floor type so each floor-method spinner
                                        // can be reloaded with the floor type's default for its
                                        // property.
                                        for (Models item2 : global.CustomerFile.BasisSet.FloorTypes) {

                                            if (item2.UserID.equals(item.UserID)) {
                                                floorType = (FloorType) item2;
                                                break;
                                            }
                                        }

                                        for (DependentFloorMetSpinner d : floorTypeDependentSpinners) {

                                            String look = d.prop.ID;
                                            Log.d("FloorMethods", "look is " + look);

                                            if (look.contains("Period1") || look.contains("Period2") || look.contains("Period3"))
                                                look = look.substring(0, look.length() - 7); // "PeriodN" udgør de sidste 7 karakterer

                                            Log.d("FloorMethods", "Before");
                                            String result = null;
                                            try {
                                                // If no floor type matched, floorType is null, the
                                                // lookup throws, and result stays null, which clears
                                                // the spinner's selection.
                                                result = FileParser.getValueAsString(floorType, look);
                                            } catch (NullPointerException e) {
                                                // Ingen gulvtype fundet
                                            }

                                            Log.d("FloorMethods", look + ": " + (result != null ? result : "null"));

                                            Log.d("FloorMethods", "After");

                                            // getModels reads tempLevel.FloorType, which was set
                                            // to the new UserID above, so the options come from
                                            // the new floor type.
                                            updateSpinnerContent(d.spinner, d.prop, result);
                                            Log.d("PropertyCompare", "V\ufffdrdi: " + d.prop.ID);
                                        }
                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                        field.set(tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), item.UserID);
                                        // For a service profile, the profile's fields are copied
                                        // into the copy without taking over its Name.
                                        if (field.getName().equals("ServiceProfile")) {
                                            // Nu kan vi s\ufffdtte dataBindings, s\ufffdledes at edittext hives rigtigt
                                            Models result = null;
                                            for (Models m : global.CustomerFile.BasisSet.ServiceProfiles) {
                                                if (m.UserID.equals(item.UserID)) {
                                                    result = m;
                                                    break;
                                                }
                                            }
                                            if (result != null)
                                                getFieldsToChange(result, false); // Ingen navneopdatering
                                        }
                                    } catch (Exception e1) {
                                        Log.d("PropertyCompare", "Fejl i " + field.getName() + ", V\ufffdrdi: " + item.UserID);
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }

                        private void updateDefaultFloorMethods(String userID) {
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    ps.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    dynamicDataBindings.put(field.getName(), ps);
                    layout.addView(ps);
                    break;

                // Two radio buttons write true or false into the field's owner when clicked.
                // updateDataBindings finds them by their texts "True" and "False", so those texts
                // must stay in step.
                case BOOLEAN_INPUT:
                    RadioGroup radioGroup = new RadioGroup(PropertiesForm.this);
                    radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                    radioGroup.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    RadioButton truButton = new RadioButton(PropertiesForm.this);
                    truButton.setText("True");
                    truButton.setTextColor(Color.BLACK);

                    truButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                field.set(fieldOwner(field), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    radioGroup.addView(truButton);
                    RadioButton fsButton = new RadioButton(PropertiesForm.this);
                    fsButton.setText("False");
                    fsButton.setTextColor(Color.BLACK);

                    fsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                field.set(fieldOwner(field), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    radioGroup.addView(fsButton);

                    Log.d("Parameter", "Boolean value? = " + inputObject.getClass().getSimpleName());

                    // Only a Boolean true checks True; false, an empty string or any other value
                    // checks False.
                    if (inputObject.getClass().getSimpleName().equals("Boolean")) {
                        if (inputObject.equals(true))
                            truButton.setChecked(true);
                        else
                            fsButton.setChecked(true);
                    } else
                        fsButton.setChecked(true);
                    if (prop.ReadOnly) {
                        radioGroup.setEnabled(false);
                        radioGroup.setFocusable(false);
                    }
                    layout.addView(radioGroup);

                    dynamicDataBindings.put(field.getName(), radioGroup);
                    break;

            }

            return layout;
        }

        /**
         * Adds a "..." button that opens the number picker for the given EditText.
         */
        private Button addNumericDialogButton(final EditText editText, final boolean useDec, final TextView tv) {
            Button btn = new SelectButton(PropertiesForm.this, null);
            btn.setText(". . .");
            btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFragmentDialog(editText, useDec, tv);
                }
            });
            return btn;
        }

        /**
         * Seeds the picker with the current text parsed as a float, or 0 if it does not parse. A
         * confirmed value is written back with setText, which fires the text watcher and so
         * updates the copy. In integer mode the value is rounded: 3.6 becomes "4". In decimal mode
         * 2.5 becomes "2.5".
         */
        protected void showFragmentDialog(final EditText editText, final boolean useDec, TextView tv) {

            float num = 0;
            try {
                num = Float.parseFloat(editText.getText().toString());
            } catch (Exception e) {
                // Do nothing
            }

            NumberPickerDialogFragment fragment = NumberPickerDialogFragment.newInstanceWithDecimals(
                    getResources().getString(R.string.select_value),
                    null,
                    getResources().getString(R.string.OK),
                    getResources().getString(R.string.Annuller),
                    num, useDec);

            fragment.setOnClickListener(new NumberPickerDialogFragment.OnClickListener() {
                @Override
                public void onPositiveButtonClicked(float value) {
                    editText.setText(useDec ? "" + value : "" + Math.round(value));
                }

                @Override
                public void onNegativeButtonClicked() {
                }

            });
            fragment.show(getSupportFragmentManager(), "NumberPickerDialogFragment");

        }

        /**
         * True only when classCheck itself declares a field of that name, with any modifier.
         * Inherited fields do not count.
         */
        public boolean containsField(Class<?> classCheck, String fieldCheck) {

            boolean containsField = true;

            try
            {
                classCheck.getDeclaredField(fieldCheck);
            }
            catch (NoSuchFieldException e)
            {
                containsField = false;
            }

            return containsField;
        }

        /**
         * Copies every field declared by the model class whose name the active plan type's class
         * declares, null values included. Each value is pushed into its bound widget. Returns the
         * names of those fields.
         */
        private ArrayList<String> getFieldsToChangeInPlanTypes(Models mod) {
            Class objectClass = mod.getClass();
            Field[] fields = objectClass.getDeclaredFields();
            ArrayList<String> changedFields = new ArrayList<>();

            Log.d("GetField", "Entering getFieldsToChange");
            Log.d("GetField", "Size of declared fields: " + fields.length);

            for (Field f : fields) {

                if (containsField(tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).getClass(), f.getName())) {
                    changedFields.add(f.getName());
                    Log.d("GetField", f.getName());

                    try {
                        Object val = FileParser.getValueOf(mod, f.getName());
                        Field field = tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).getClass().getField(f.getName());
                        field.set(tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), val);

                        Log.d("GetField", f.getName() + " is saved");

                        updateDataBindings(f.getName(), val);

                    } catch (Exception e) {
                        Log.d("GetField", "Error saving " + f.getName());
                        e.printStackTrace();
                    }
                }
            }

            Log.d("GetField", "Leaving getFieldsToChange");

            return changedFields;
        }

        /**
         * Same as the two-argument form with updateName true, so the model's Name replaces the
         * level's.
         */
        private void getFieldsToChange(Models mod) {
            getFieldsToChange(mod, true);
        }

        /**
         * Collects the fields declared by the model's class and its direct superclass only, then
         * copies values into the copy and mirrors each write into its widget. Name is copied when
         * updateName is set. FloorType is copied only when the copy has none, and the floor-method
         * spinners are then reloaded. Names starting with "Floor" skip the generic copy. Other
         * non-null values go to the level and/or the active plan type, wherever that class
         * declares the same name.
         */
        private void getFieldsToChange(Models mod, boolean updateName) {

            List<Field> fields;

            Class objectClass = mod.getClass();
            Field[] fArray = objectClass.getDeclaredFields();
            Field[] fArray2 = objectClass.getSuperclass().getDeclaredFields();

            fields = new ArrayList<Field>(Arrays.asList(fArray));
            fields.addAll(Arrays.asList(fArray2));

            Log.d("GetField", "Entering getFieldsToChange");
            Log.d("GetField", "Size of declared fields: " + fields.size());

            for (Field f: fields) {

                if (updateName && f.getName().length() == 4 && f.getName().equals("Name")) {
                    Log.d("GetField", "NAME!!!");
                    try {
                        Object val = FileParser.getValueOf(mod, f.getName());
                        Field field = tempLevel.getClass().getField(f.getName());
                        if (val != null) {
                            field.set(tempLevel, val);

                            Log.d("GetField", f.getName() + " is saved");

                            updateDataBindings(f.getName(), val);
                        }
                    } catch (Exception e) {
                        Log.d("GetField", "Error saving " + f.getName());
                        e.printStackTrace();
                    }
                }

                // An existing floor type on the copy is never overwritten by a model's default.
                if (f.getName().equals("FloorType")) {
                    Log.d("GetField", "FLOORTYPE!!!");
                    try {
                        Object check = FileParser.getValueOf(tempLevel, f.getName());
                        if (check == null) {
                            Object val = FileParser.getValueOf(mod, f.getName());
                            Field field = tempLevel.getClass().getField(f.getName());
                            if (val != null) {
                                field.set(tempLevel, val);

                                Log.d("GetField", f.getName() + " is saved");

                                updateDataBindings(f.getName(), val);

                                // Each floor-method spinner is reloaded with the value stored when
                                // it was first registered. getModels now sees the new FloorType,
                                // so the options follow it.
                                for (DependentFloorMetSpinner d: floorTypeDependentSpinners) {
                                    updateSpinnerContent(d.spinner, d.prop, d.value);
                                    Log.d("PropertyCompare", "V\ufffdrdi: " + d.prop.ID);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("GetField", "Error saving " + f.getName());
                        e.printStackTrace();
                    }
                }

                // The length check keeps substring(0,5) in range. "Area" (4 characters) proceeds,
                // while "Floor" itself and "FloorType" are skipped here.
                if (f.getName().length() > 4 && f.getName().substring(0,5).equals("Floor")) {
                    continue;
                }

                // containsField checks declared fields, while getField only finds public ones. A
                // declared non-public field therefore throws here, and the error is logged.
                if (containsField(tempLevel.getClass(), f.getName())) {
                    Log.d("GetField", f.getName());

                    try {
                        Object val = FileParser.getValueOf(mod, f.getName());
                        Field field = tempLevel.getClass().getField(f.getName());
                        if (val != null) {
                            field.set(tempLevel, val);

                            Log.d("GetField", f.getName() + " is saved");

                            updateDataBindings(f.getName(), val);
                        }
                    } catch (Exception e) {
                        Log.d("GetField", "Error saving " + f.getName());
                        e.printStackTrace();
                    }
                }

                // A name declared by both LevelProp and the plan type class is written to both
                // objects.
                if (containsField(tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).getClass(), f.getName())) {
                    Log.d("GetField", f.getName());

                    try {
                        Object val = FileParser.getValueOf(mod, f.getName());
                        Field field = tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber).getClass().getField(f.getName());
                        if (val != null) {
                            field.set(tempLevel.Plantypes.get(global.CustomerFile.Customer.ActivePlanTypeNumber), val);

                            Log.d("GetField", f.getName() + " is saved");

                            updateDataBindings(f.getName(), val);
                        }
                    } catch (Exception e) {
                        Log.d("GetField", "Error saving " + f.getName());
                        e.printStackTrace();
                    }
                }
            }

            Log.d("GetField", "Leaving getFieldsToChange");

        }

        /**
         * Shows a value in the widget bound to key and does nothing when no widget is bound.
         * setText on an EditText fires its text watcher, which writes the parsed value back into
         * the copy. For a spinner, val must be a String UserID and the first matching option is
         * selected. For a radio group it must be a boolean.
         */
        private void updateDataBindings(String key, Object val) {

            Object input = dynamicDataBindings.get(key);

            if (input instanceof EditText) {
                EditText ed = (EditText) input;
                ed.setText(val.toString());
            }
            else if (input instanceof ParameterSpinner) {

                String userID = (String) val;

                ParameterSpinner ps = (ParameterSpinner) input;

                for (int s = 0; s < ps.Content.size(); s++) {
                    SpinnerFeed sf = ps.Content.get(s);

                    if (sf.UserID.equals(userID)) {
                        ps.setSelection(s);
                        break;
                    }
                }
            }
            else if (input instanceof RadioGroup) {
                // true eller false option
                RadioGroup rg = (RadioGroup) input;

                for (int i = 0, count = rg.getChildCount(); i < count; i++) {

                    View o = rg.getChildAt(i);
                    if (o instanceof RadioButton) {
                        RadioButton rb = (RadioButton) o;
                        if (rb.getText().equals("True"))
                            rb.setChecked((boolean) val);
                        else if (rb.getText().equals("False"))
                            rb.setChecked(!(boolean) val);
                    }
                }
            }
        }

        /**
         * Loads a spinner's options for prop and selects value. null clears the selection, ""
         * leaves it unchanged, and any other String selects the option with that UserID. A
         * non-String value throws ClassCastException. FloorMet spinners are registered once per
         * property; the first registration keeps its value.
         */
        private void updateSpinnerContent(final ParameterSpinner ps, Property prop, Object value) {

            Log.d("Parameter", "Setting Up Adapter");

            if (prop.ID.contains("FloorMet")) {
                // Skal holdes opdateret, ved ændring af gulvtype
                DependentFloorMetSpinner d = new DependentFloorMetSpinner();
                d.spinner = ps;
                d.prop = prop;
                d.value = value;

                boolean add = true;
                for (DependentFloorMetSpinner dfmt: floorTypeDependentSpinners) {
                    if (dfmt.prop.equals(prop)) {
                        add = false;
                        break;
                    }
                }

                if (add)
                    floorTypeDependentSpinners.add(d);
            }

            ArrayList<SpinnerFeed> sf = getModels(prop.ID);

            // first is taken before sorting, so it is the first option in source order.
            SpinnerFeed first = sf.isEmpty() ? null : sf.get(0);

            // Sorting applies only to NAME and USER_ID; any other constant keeps source order.
            switch (sortMethod) {
                case NAME:
                    Collections.sort(sf, new SpinnerFeedNameComparator());
                    break;
                case USER_ID:
                    Collections.sort(sf, new SpinnerFeedUserIDComparator());
                    break;
            }

            SpinnerAdapter adapter = new SpinnerAdapter(PropertiesForm.this, R.layout.spinner_row, sf);

            ps.setAdapter(adapter);

            Log.d("Parameter", "Adapter OK");

            if (value == null)
                ps.setSelection(AdapterView.INVALID_POSITION);
            else if (!((String) value).equals("")) {
                for (int i = 0; i < sf.size(); i++) {
                    SpinnerFeed sp = sf.get(i);

                    if (sp.UserID.equals(value)) {
                        ps.setSelection(i);
                        break;
                    }
                }
            }
            else {
                String firstUserID = first != null ? first.UserID : null;
            }

            // Content is assigned after sorting, so positions reported by the selection listener
            // index this same list.
            ps.Content = sf;
        }

        /**
         * Chooses the option source from the property ID. Exact names are tested first, then
         * substrings, in the order written. Department IDs use their last character as the map
         * key, so "Department3" looks up "3"; FreqProfile IDs use the whole ID. FloorMet options
         * are the AvailableFloorTypes of the copy's current floor type, or none when it is unset
         * or unknown.
         */
        private ArrayList<SpinnerFeed> getModels(final String id) {

            Log.d("Spinner", "ID: " + id);

            ArrayList<SpinnerFeed> result = new ArrayList<SpinnerFeed>();

            // S\ufffdrg for at spinneren fyldes som den skal

            if (id.equals("BasisModelUserID"))
                result = getItems(global.CustomerFile.BasisSet.BasisModels);
            else if(id.equals("FloorType"))
                result = getItems(global.CustomerFile.BasisSet.FloorTypes);
            else if(id.equals("QualityProfile"))
                result = getItems(global.CustomerFile.BasisSet.QualityProfiles);
            else if(id.equals("ServiceProfile"))
                result = getItems(global.CustomerFile.BasisSet.ServiceProfiles);
            else if (id.contains("Department")) {
                result = getItems(global.CustomerFile.BasisSet.DepartmentMap.get(id.substring(id.length()-1)));
                Log.d("Spinner", "Count: " + result.size());
            } else if (id.contains("FreqProfile")) {
                result = getItems(global.CustomerFile.BasisSet.FreqProfileMap.get(id));
                Log.d("Spinner", "Count: " + result.size());
            } else if (id.equals("HygienicRoomType"))
                result = getItems(global.CustomerFile.HygienicRoomTypeList);
            else if (id.contains("FloorMet")) {
                if (tempLevel.FloorType != null) {
                    FloorType result2 = null;

                    int length = global.CustomerFile.BasisSet.FloorTypes.size();

                    String findFloorType = tempLevel.FloorType;

                    Log.d("ListChanges", "Endeligt: " + findFloorType);

                    // As in the basis-model search, result2 ends at the last entry examined, so
                    // the check after the loop drops it when no UserID matched.
                    for (int f = 0; f < length; f++) {
                        result2 = (FloorType) global.CustomerFile.BasisSet.FloorTypes.get(f);
                        if (result2.UserID.equals(findFloorType))
                            break;
                    }
                    if (result2 != null && !result2.UserID.equals(findFloorType))
                        result2 = null;

                    if (result2 != null) {
                        return getItems(result2.AvailableFloorTypes);
                    }
                }
            }

            return result;
        }

        /**
         * One option per model, keeping its UserID as the stored value and its Name as the shown
         * text.
         */
        private ArrayList<SpinnerFeed> getItems(ArrayList<Models> items) {
            ArrayList<SpinnerFeed> sfs = new ArrayList<SpinnerFeed>();

            for (Models m: items) {
                SpinnerFeed sf = new SpinnerFeed(m.UserID, m.Name);
                sfs.add(sf);
            }

            return sfs;
        }

    }

    /**
     * One spinner option. UserID is the value written into the level and Text is what is shown.
     * The int constructor sets Number instead of UserID.
     */
    public class SpinnerFeed {
        public Integer Number;
        public String UserID;
        public String Text;

        public SpinnerFeed(int nr, String text) {
            Number = nr;
            Text = text;
        }
        public SpinnerFeed(String userID, String text) {
            UserID = userID;
            Text = text;
        }
    }

    /**
     * The closed spinner shows only Text in the platform's simple spinner item. The drop-down rows
     * show UserID and Text using the spinner_row layout. Each call inflates a fresh row and does
     * not reuse convertView.
     */
    private class SpinnerAdapter extends ArrayAdapter<SpinnerFeed> {
        ArrayList<SpinnerFeed> list;

        public SpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<SpinnerFeed> list) {
            super(ctx, txtViewResourceId, list);

            this.list = list;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            SpinnerFeed feed = list.get(pos);
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(android.R.layout.simple_spinner_item, prnt, false);
            TextView main = (TextView) row.findViewById(android.R.id.text1);
            main.setText(feed.Text);
            return row;
        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {
            SpinnerFeed feed = list.get(position);

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_row, parent, false);

            TextView num = (TextView) row.findViewById(R.id.spinner_row_number);
            num.setText(feed.UserID);

            TextView tv = (TextView) row.findViewById(R.id.spinner_row_text);
            tv.setText(feed.Text);

            return row;
        }
    }

    /**
     * Orders options by shown text; a null Text throws NullPointerException.
     */
    private class SpinnerFeedNameComparator implements  Comparator<SpinnerFeed> {

        @Override
        public int compare(SpinnerFeed o1, SpinnerFeed o2) {
            return o1.Text.compareTo(o2.Text);
        }
    }

    /**
     * Orders UserIDs so that their numeric part compares by value. Digits from anywhere in the ID
     * are right-aligned in an 8-character space-padded block; the other characters follow,
     * left-aligned in a 20-character block. Example: "B3" gives "       3" and "A12" gives "
     * 12". A space sorts below '1', so B3 comes before A12. An ID with more than 8 digits or 20
     * other characters writes outside these arrays and throws.
     */
    private class SpinnerFeedUserIDComparator implements Comparator<SpinnerFeed> {

        @Override
        public int compare(SpinnerFeed o1, SpinnerFeed o2) {
            char a1[] = new char [8];
            char a2[] = new char [20];
            char b1[] = new char [8];
            char b2[] = new char [20];

            for (int i = 0; i < 8; i++) {
                a1[i] = ' ';
                b1[i] = ' ';
            }

            for (int i = 0; i < 20; i++) {
                a2[i] = ' ';
                b2[i] = ' ';
            }

            List<Character> ac1 = new ArrayList<>();
            List<Character> ac2 = new ArrayList<>();
            List<Character> bc1 = new ArrayList<>();
            List<Character> bc2 = new ArrayList<>();

            for (char c1: o1.UserID.toCharArray()) {
                if (Character.isDigit(c1))
                    ac1.add(c1);
                else
                    ac2.add(c1);
            }

            for (char c1: o2.UserID.toCharArray()) {
                if (Character.isDigit(c1))
                    bc1.add(c1);
                else
                    bc2.add(c1);
            }

            int acs1 = ac1.size();
            int bcs1 = bc1.size();
            int acs2 = ac2.size();
            int bcs2 = bc2.size();

            for (int i = 0; i < acs1; i ++) {
                a1[7 - i] = ac1.get(acs1 - 1 - i);
            }

            for (int i = 0; i < bcs1; i ++) {
                b1[7 - i] = bc1.get(bcs1 - 1 - i);
            }

            for (int i = 0; i < acs2; i ++) {
                a2[i] = ac2.get(i);
            }

            for (int i = 0; i < bcs2; i ++) {
                b2[i] = bc2.get(i);
            }

            String s1 = "";
            String s2 = "";

            for (char c: a1)
                s1 += c;
            for (char c: a2)
                s1 += c;

            for (char c: b1)
                s2 += c;
            for (char c: b2)
                s2 += c;

            return s1.compareTo(s2);
        }
    }

    /**
     * Applies margins only when the view already has margin-capable layout params. createRow sets
     * LinearLayout.LayoutParams first, which qualify.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

}
