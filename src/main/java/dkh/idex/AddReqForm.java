/*
 * Activity that edits one requirement answer (roomReq) against its definition (req), both taken
 * from the application object's addReqHelper. initialize builds a question widget for
 * req.QuestionType and keeps the working answer in the field value: a character code for type 0, a
 * bit mask of checked boxes for type 1, a radio index for type 2 and a decimal number for type 4.
 * Accepting reads the widgets back into value, range-checks types 0 and 4, writes Value, Status,
 * SampleTaken and LotID into roomReq, and returns isRejected and hasChanged to the caller. The
 * static check methods decide rejection from req's rules, and leaving by back or home asks whether
 * to accept or discard when the answer differs from the one loaded.
 */
package dkh.idex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import dkh.classes.AddReqs;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.RoomDataAddReqs;
import dkh.custom.SelectButton;
import dkh.views.fragments.ConfigurableDialogFragment;
import dkh.views.fragments.NumberPickerDialogFragment;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AddReqForm extends AppCompatActivity {

    /**
     * Definition of the requirement being answered, with question type, ranges, check point texts
     * and rejection rules; the code here only reads it.
     */
    AddReqs req;
    /**
     * Stored answer for the current room, fetched from the shared helper; AcceptAddReq and reset
     * write straight into this object rather than into a copy.
     */
    RoomDataAddReqs roomReq;
    Button AcceptButton;
    Level level;
    MyApp global;
    private Toolbar _toolbar;
    /**
     * Working answer whose meaning depends on the question type: a character code for type 0 (for
     * example 67.0 for "C"), a bit mask for type 1, an option index for type 2 and a plain number
     * for type 4.
     */
    double value;
    CheckBox AwaitingResultCheckBox;
    EditText SampleTextBox;
    boolean RadioFirst;
    Button GenerateSampleButton;
    /**
     * Text input used by type 4 and by type 0 when its range has more than ten values; in type 0
     * button mode it is not assigned, and saveQuestionType0 then leaves value as the buttons set
     * it.
     */
    EditText box;
    TextView InfoText;
    LinearLayout _infoPanel;
    LinearLayout QuestionPanel;
    LinearLayout QuestionPanelRight;
    private boolean useDec;

    Header head;

    /**
     * Built in initialize from req.Decimals; used both to display numbers and to cut saved type 4
     * values to that many places.
     */
    private DecimalFormat decimalFormat;

    String CancelLotID;
    double CancelSampleTaken;
    double CancelStatus;
    double CancelValue;

    /**
     * Baseline that onBackPressed compares against to decide whether to ask about unsaved changes;
     * initialize sets it again after every reset.
     */
    double originalValue;
    boolean originalSampleTaken;

    double k;

    public static String newline = System.getProperty("line.separator");

    /**
     * req and roomReq must be fetched from MyApp before initialize runs, because every question
     * builder and the title read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("InstaForm", "Entering InstaForm");

        setContentView(R.layout.addreq);
        global = (MyApp) this.getApplicationContext();
        level = global.currentLevel;
        head = global.currentHead;

        req = global.addReqHelper.AddReqs;
        roomReq = global.addReqHelper.RoomDataAddReqs;

        // The toolbar has to become the support action bar first, since initialize calls
        // updateTitle, which uses getSupportActionBar.
        initializeToolbar();

        initialize();
    }

    private void initializeToolbar() {
        _toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);
        // The up arrow arrives as android.R.id.home and is routed to onBackPressed in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void initialize() {
        CancelLotID = roomReq.LotID;
        CancelSampleTaken = roomReq.SampleTaken;
        CancelStatus = roomReq.Status;
        CancelValue = roomReq.Value;

        // A stored SampleTaken above zero counts as checked, matching how AcceptAddReq writes 1 or
        // 0.
        originalSampleTaken = roomReq.SampleTaken > 0;

        // Builds a pattern with one zero per decimal place, for example "0.00" when Decimals is 2,
        // or just "0" when it is 0 or less.
        String patternStr = "0";

        if (req.Decimals > 0) {
            patternStr = "0" + ".";

            for (int i = 0; i < req.Decimals; i++) {
                patternStr += "0";
            }
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setDecimalSeparator('.');

        decimalFormat = new DecimalFormat(patternStr, symbols);


        // Rounding DOWN truncates toward zero, so with two decimals 3.149 shows as "3.14" and
        // -2.789 as "-2.78".
        decimalFormat.setRoundingMode(RoundingMode.DOWN);


        InfoText = findViewById(R.id.addreq_InfoTextLabel);
        _infoPanel = findViewById(R.id.addreq_InfoPanel);
        SampleTextBox = findViewById(R.id.addreq_SampleTextBox);
        // Cleared first so that a reset leaves no stale sample text; the stored LotID is only put
        // back further down when req.UseSample is 1.
        SampleTextBox.setText("");
        AwaitingResultCheckBox = findViewById(R.id.addreq_AwaitingResultCheckBox);

        AwaitingResultCheckBox.requestFocus();
        GenerateSampleButton = findViewById(R.id.addreq_GenerateSampleButton);

        GenerateSampleButton.requestFocus();
        GenerateSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: an empty box gets a generated ID and the awaiting-result box
                // is checked; a filled box is emptied and the box is unchecked, while the button
                // label switches between the two strings.
                if (SampleTextBox.getText().length() == 0) {
                    SampleTextBox.setText(uniqueStrID());
                    GenerateSampleButton.setText(getApplicationContext().getString(R.string.Slet2));
                    AwaitingResultCheckBox.setChecked(true);
                } else {
                    SampleTextBox.setText("");
                    GenerateSampleButton.setText(getApplicationContext().getString(R.string.Generer));
                    AwaitingResultCheckBox.setChecked(false);
                }
            }
        });

        QuestionPanel = findViewById(R.id.addreq_QuestionPanel);
        QuestionPanelRight = findViewById(R.id.addreq_QuestionPanelRight);

        AcceptButton = findViewById(R.id.add_req_acceptbutton);
        AcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptAddReq();
            }
        });

        setButtonSelectedDisplay(AcceptButton);

        // A stored answer is used only when Status is above zero; Status 0, as reset writes it,
        // falls back to the requirement's default value.
        if (roomReq.Status > 0) {
            value = roomReq.Value;
        } else {
            value = req.DefaultValue;
        }

        // Taken after the Status choice, so a default value counts as unchanged when the user
        // leaves without touching the form.
        originalValue = value;

        updateTitle(req.Text);

        // Without comment text, the comment label, info text and info panel are all hidden.
        if (req.Comment.equals("")) {
            TextView Comment = (TextView) findViewById(R.id.addreq_CommentLabel);
            Comment.setVisibility(View.GONE);
            InfoText.setVisibility(View.GONE);
            _infoPanel.setVisibility(View.GONE);
        } else {
            InfoText.setText(req.Comment);
        }

        // Runs after value is settled, because each question builder preselects its widgets from
        // value.
        ChooseQuestion();

        // Only for UseSample 1 are the stored LotID and sample flag shown; otherwise the whole
        // sample panel is hidden, and AcceptAddReq still reads its widgets.
        if (req.UseSample == 1) {
            SampleTextBox.setText(roomReq.LotID);
            AwaitingResultCheckBox.setChecked(roomReq.SampleTaken != 0);

            if (SampleTextBox.getText().length() != 0) {
                GenerateSampleButton.setText(R.string.Slet2);
            } else {
                GenerateSampleButton.setText(R.string.Generer);
            }

            SampleTextBox.setFocusable(true);
        } else {
            LinearLayout samplePanel = findViewById(R.id.addeq_SamplePanel);
            samplePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_req_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Reset clears the stored answer and rebuilds the form.
            case R.id.add_req_reset:
                reset();
                return true;
            // Home goes through onBackPressed, so it gets the same unsaved-changes prompt as the
            // back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes the cleared state into the shared roomReq before the rebuild; initialize then reads
     * Status 0 and starts again from DefaultValue and an empty sample.
     */
    private void reset() {
        roomReq.Status = 0;
        roomReq.SampleTaken = 0;
        roomReq.Value = 0.0;
        roomReq.LotID = "";

        // Rebuilding also replaces the question widgets, because ChooseQuestion clears the panels
        // before adding new views.
        initialize();
    }

    /**
     * Splits a number into bits, least significant first: index i is true when bit i is set. The
     * array is only as long as the highest set bit plus one, so callers must bounds-check; for 0
     * or a negative input it is empty.
     */
    public static boolean[] bins(long dec) {
        // The first loop counts bits: for 5 it stops at k = 3 because 8 > 5. The second loop then
        // goes k = 2, 1, 0, subtracts 4 and 1 and returns [true, false, true].
        int k = 0;

        while (Math.pow(2, k) <= dec) k++;

        boolean[] Retrn = new boolean[k];

        // After the last bit dec has reached 0, so the pass with k = -1 tests 0.5 <= 0, fails and
        // never writes index -1.
        while (k-- >= 0) {
            if (Math.pow(2, k) <= dec) {
                Retrn[k] = true;
                dec -= (long) Math.pow(2, k);
            }
        }

        return Retrn;
    }

    List<Drawable> backgrounds;

    List<SelectButton> q0List;

    /**
     * Single-choice handling for the type 0 letter buttons held in q0List.
     */
    private View.OnClickListener q0_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectButton button = (SelectButton) v;

            if (button.Selected) {
                button.Selected = false;
                setButtonNotSelectedDisplay(button);
                // Deselecting leaves no answer; 0 lies outside any range whose minimum is above
                // zero, so accepting then shows the range error.
                value = 0.0;
            } else {
                // All buttons are cleared before the clicked one is marked, so at most one stays
                // selected.
                int size = q0List.size();

                for (int i = 0; i < size; i++) {
                    SelectButton b = q0List.get(i);
                    b.Selected = false;
                    setButtonNotSelectedDisplay(b);

                }
                button.Selected = true;
                setButtonSelectedDisplay(button);
                // Stores the character code of the label, so a button labelled "C" sets value to
                // 67.0.
                value = button.getText().charAt(0);
                Log.d("AddReq", "Value q0: " + value);
            }
        }
    };

    private void ChooseQuestion() {
        // Only the LARGE size class matches; other size classes compare unequal and take the
        // single-panel path.
        boolean isTablet =
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_LARGE;

        // On tablets the right panel stays for the two-column checkbox layout of type 1; otherwise
        // it is removed from the container. Types 0, 2 and 4 remove it again themselves.
        if (isTablet) {
            if (QuestionPanelRight != null) {
                QuestionPanelRight.removeAllViews();
            }
        } else {
            ((LinearLayout) findViewById(R.id.addReq_QuestionContainer)).removeView(QuestionPanelRight);
        }

        // Cleared so that a rebuild after reset does not stack widgets on top of the old ones.
        QuestionPanel.removeAllViews();

        int qType = req.QuestionType;

        // Type 3 and any other value fall to default and build no question widget.
        switch (qType) {
            case 0:
                questionType0(isTablet);
                break;
            case 1:
                questionType1(isTablet);
                break;
            case 2:
                questionType2(isTablet);
                break;
            case 4:
                questionType4(isTablet);
                break;
            default:
                break;
        }
    }

    /**
     * Returns a "..." button that opens the number picker for the given text field; the caller
     * must add it to a layout.
     */
    private AppCompatButton addNumericDialogButton(final EditText numberEdit, final boolean showDecimals) {
        AppCompatButton numericDialogButton = new AppCompatButton(this, null);
        numericDialogButton.setText(". . .");
        numericDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentDialog(numberEdit, showDecimals);
            }
        });

        return numericDialogButton;
    }

    /**
     * The title also serves as the fragment tag; a null listener leaves the dialog with none set.
     */
    private void showDialogFragment(String title, String message, String textPositive, String textNegative, ConfigurableDialogFragment.OnClickListener listener) {
        ConfigurableDialogFragment dialog = ConfigurableDialogFragment.newInstance(title, message, textPositive, textNegative);

        if (listener != null) {
            dialog.setOnClickListener(listener);
        }

        dialog.show(getSupportFragmentManager(), title);
    }

    /**
     * Opens a number picker seeded from the field's text and writes the chosen value back into the
     * field.
     */
    protected void showFragmentDialog(final EditText numberEdit, final boolean showDecimals) {
        // The range is truncated to int for the picker, so with a MaxValue of 9.9 the picker stops
        // at 9.
        final int minInt = (int) req.MinValue;
        final int maxInt = (int) req.MaxValue;
        float currentValue = 0;

        // Type 0 fields hold a letter, which fails to parse, so the picker starts at 0 and is
        // positioned later in the ready callback.
        try {
            currentValue = Float.parseFloat(numberEdit.getText().toString());
        } catch (Exception e) {
            // intentionally ignored, number is not set yet
        }

        final NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstanceWithDecimals(
                getResources().getString(R.string.select_value),
                null,
                getResources().getString(R.string.OK),
                getResources().getString(R.string.Annuller),
                currentValue,
                showDecimals
        );

        dialog.setOnClickListener(new NumberPickerDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked(float newValue) {
                // For type 0 the picker works in offsets from the minimum: with minInt 65, picking
                // 2 gives the char 67, shown as "C".
                if (req.QuestionType == 0) {
                    String text = Character.toString((char) (minInt + newValue));

                    Log.d("AddReq", "newValue: " + newValue + ", text: " + text);

                    numberEdit.setText(text);
                } else {
                    // Other types get the float's string form, for example "2.5".
                    numberEdit.setText("" + newValue);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Not used
            }
        });

        // Runs once the dialog is ready, because the range and position cannot be applied before
        // that.
        dialog.setOnReadyListener(() -> {
            dialog.updateMinAndMax(minInt, maxInt, req.QuestionType == 0);

            // type 0
            if (req.QuestionType == 0 && numberEdit.getText().length() > 0) {
                // Turns the current letter back into an offset: "C" minus 65 gives 2, the reverse
                // of the conversion in onPositiveButtonClicked.
                dialog.setNumberValue(numberEdit.getText().charAt(0) - minInt);
            }
        });

        dialog.show(getSupportFragmentManager(), "NumberPickerDialogFragment");
    }

    /**
     * Builds the type 0 input: MinValue and MaxValue are character codes, shown and chosen as
     * letters.
     */
    private void questionType0(boolean tablet) {
        ((LinearLayout) findViewById(R.id.addReq_QuestionContainer)).removeView(QuestionPanelRight);

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();

        TextView text = new TextView(this);
        // The range is shown as characters, for example "(A - G)" for 65 and 71.
        text.setText(getString(R.string.Indtast_vaerdi_mellem) + " (" + (char) req.MinValue + " - " + (char) req.MaxValue + ")");

        Log.d("AddReq", text.getText().toString());

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.label_text_size));

        text.setTypeface(text.getTypeface(), Typeface.BOLD);

        text.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin));

        text.setTextColor(Color.BLACK);
        QuestionPanel.addView(text);

        backgrounds = new ArrayList<>();

        Log.d("AddReq", "Added to QuestionPanel");

        // Number of choices including both ends: 65 to 71 gives 7.
        int valuesFromTo = (int) (req.MaxValue - req.MinValue) + 1;

        // handle many possible values if there are more than 10
        if (valuesFromTo > 10) {
            // Ranges of more than ten values use a one-letter text field plus the picker button
            // instead of buttons.
            box = new EditText(this);
            // Shows the current code as a letter; a value of 0, with no answer, becomes the NUL
            // character.
            box.setText("" + (char) value);
            box.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

            box.setLayoutParams(layoutParams1);

            LinearLayout horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            horizontalLayout.addView(box);
            horizontalLayout.addView(addNumericDialogButton(box, false));

            QuestionPanel.addView(horizontalLayout);
        } else {
            // Up to ten buttons in two rows of five; a button whose code equals value starts
            // selected.
            int i = 1;

            LinearLayout Layout1 = new LinearLayout(this);
            Layout1.setOrientation(LinearLayout.HORIZONTAL);
            Layout1.setGravity(Gravity.CENTER);

            SelectButton button;

            q0List = new ArrayList<>();

            int minHeight = (int) getResources().getDimension(R.dimen.hygiene_button_min_height);

            // The first row takes the first five values or fewer: for 65 to 71 it shows A to E.
            while (i <= 5 && i <= valuesFromTo) {
                button = new SelectButton(this, null);
                button.setText("" + (char) (req.MinValue + i - 1));

                // Matches when the code equals the current answer, so a stored 67.0 preselects
                // "C".
                if ((req.MinValue + i - 1) == value) {
                    setButtonSelectedDisplay(button);
                    button.Selected = true;
                }

                button.setOnClickListener(q0_Click);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                button.setLayoutParams(layoutParams1);
                button.setMinHeight(minHeight);

                q0List.add(button);
                Layout1.addView(button);

                Log.d("AddReq", "" + button.getId());
                i++;
            }

            QuestionPanel.addView(Layout1);

            // The second row holds values six to ten; for 65 to 71 it shows F and G.
            if (valuesFromTo > 5) {
                LinearLayout Layout2 = new LinearLayout(this);
                Layout2.setOrientation(LinearLayout.HORIZONTAL);
                Layout2.setGravity(Gravity.CENTER);

                i = 6;

                while (i <= 10) {
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

                    // Values past the range get empty weighted spacers, so the second-row buttons
                    // keep the same width as the first row.
                    if (i > valuesFromTo) {
                        LinearLayout b = new LinearLayout(this, null);
                        b.setLayoutParams(layoutParams1);
                        Layout2.addView(b);
                    } else {
                        button = new SelectButton(this, null);
                        button.setText("" + (char) (req.MinValue + i - 1));

                        if ((req.MinValue + i - 1) == value) {
                            setButtonSelectedDisplay(button);
                            button.Selected = true;
                        }

                        button.setOnClickListener(q0_Click);
                        button.setLayoutParams(layoutParams1);
                        button.setMinHeight(minHeight);

                        q0List.add(button);
                        Layout2.addView(button);
                    }
                    i++;
                }

                QuestionPanel.addView(Layout2);
            }
        }
    }

    /**
     * Selection is shown only by tint and text colour; the SelectButton.Selected flag is set
     * separately by callers.
     */
    private void setButtonSelectedDisplay(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, R.color.colorPrimary));
        button.setTextColor(Color.WHITE);
    }

    private void setButtonNotSelectedDisplay(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, R.color.button_grey));
        button.setTextColor(Color.BLACK);
    }

    List<CheckBox> q1List;

    /**
     * Builds one checkbox per check point; box i is checked when bit i of value is set, so value 5
     * checks the first and third boxes.
     */
    private void questionType1(boolean tablet) {
        int ColumnToggle = 0;

        q1List = new ArrayList<>();

        // The "||" separator is swapped for character 7 before splitting, because split takes a
        // regular expression in which "|" would mean alternation.
        String localString = req.CheckPoints.replace("||", "\07");

        String[] stringArray = localString.split("\07");

        // Bits beyond the array length are unset, hence the length checks below.
        boolean[] booleanList = bins((long) value);

        CheckBox box;

        int rightPadding = (int) getResources().getDimension(R.dimen.add_req_spacing);

        if (tablet) {
            for (String question : stringArray) {
                box = new AppCompatCheckBox(this);
                box.setText(question);
                box.setTextColor(Color.BLACK);

                // Boxes past the highest set bit stay unchecked.
                if (ColumnToggle < booleanList.length)
                    box.setChecked(booleanList[ColumnToggle]);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0, 0, 0, rightPadding);


                box.setLayoutParams(layoutParams1);

                // Even indexes go to the left column and odd ones to the right; q1List keeps the
                // original order, so list index still equals bit index.
                if (ColumnToggle % 2 == 0) {
                    QuestionPanel.addView(box);
                } else {
                    QuestionPanelRight.addView(box);
                }
                ColumnToggle = ColumnToggle + 1;

                q1List.add(box);
            }
        } else {
            for (String question : stringArray) {
                box = new AppCompatCheckBox(this);
                box.setText(question);
                box.setTextColor(Color.BLACK);

                // The post-increment makes ColumnToggle - 1 the current index, the same check as
                // in the tablet branch.
                if (ColumnToggle++ < booleanList.length)
                    box.setChecked(booleanList[ColumnToggle - 1]);


                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0, 0, 0, rightPadding);

                box.setLayoutParams(layoutParams1);

                QuestionPanel.addView(box);

                q1List.add(box);
            }
        }
    }

    List<RadioButton> q2List;

    /**
     * Builds one radio button per check point inside a single group; the option whose index equals
     * value starts checked.
     */
    private void questionType2(boolean tablet) {
        ((LinearLayout) findViewById(R.id.addReq_QuestionContainer)).removeView(QuestionPanelRight);

        RadioGroup radiogroup = new RadioGroup(this);
        LinearLayout.LayoutParams layoutParams1;

        radiogroup.setOrientation(LinearLayout.VERTICAL);

        q2List = new ArrayList<>();

        String localString = req.CheckPoints.replace("||", "\07");

        String[] stringArray = localString.split("\07");

        int i = 0;
        RadioFirst = true;

        int margin = (int) getResources().getDimension(R.dimen.add_req_spacing);

        for (String question : stringArray) {
            RadioButton radio = new RadioButton(this);

            // Each radio joins the group before it is checked, so the group itself keeps the
            // one-checked rule.
            radiogroup.addView(radio);
            q2List.add(radio);
            radio.setText(question);
            radio.setTextColor(Color.BLACK);

            layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0, 0, 0, margin);
            radio.setLayoutParams(layoutParams1);

            // value 2 checks the third option; if value is past the last index, none starts
            // checked.
            if (i++ == (long) value) {
                // Earlier radios are unchecked first, so that only this one is checked.
                radiogroup.clearCheck();

                for (RadioButton b : q2List) {
                    b.setChecked(false);
                }

                radio.setChecked(true);
            }

        }

        QuestionPanel.addView(radiogroup);
    }

    /**
     * Builds the type 4 numeric input: a range label, a text field and a picker button that allows
     * decimals.
     */
    private void questionType4(boolean tablet) {
        ((LinearLayout) findViewById(R.id.addReq_QuestionContainer)).removeView(QuestionPanelRight);

        TextView text = new TextView(this);
        text.setTextColor(Color.BLACK);

        // Bounds are shown with the truncating format, so with 0 decimals a MaxValue of 9.9 is
        // shown as 9.
        String valueStr = decimalFormat.format(req.MinValue);
        String maxStr = decimalFormat.format(req.MaxValue);

        text.setText(getResources().getString(R.string.Indtast_vaerdi_mellem) + " (" + valueStr + " - " + maxStr + ")");

        int margin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.label_text_size));

        text.setTypeface(text.getTypeface(), Typeface.BOLD);

        QuestionPanel.addView(text);

        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalLayoutParams.setMargins(0, margin, 0, 0);

        horizontalLayout.setLayoutParams(horizontalLayoutParams);

        // Starts from the current answer cut to req.Decimals places.
        String result = decimalFormat.format(value);

        box = new EditText(this);
        box.setText(result);
        box.setGravity(Gravity.CENTER);

        // Allows digits, one decimal separator and a sign on the on-screen keyboard; the number of
        // places is enforced by the filter below.
        box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sets the filter again after every change; it limits the next edits, not the one
                // just made.
                editable.setFilters(new InputFilter[] {new DecimalInputFilter(req.Decimals)});
            }
        });

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        layoutParams1.setMargins(0, 0, margin, 0);

        box.setLayoutParams(layoutParams1);

        horizontalLayout.addView(box);
        // With decimals on, the picker writes values such as "2.5", which saveQuestionType4
        // parses.
        horizontalLayout.addView(addNumericDialogButton(box, true));

        QuestionPanel.addView(horizontalLayout);

        // Focus goes to the input with its text selected, so typing replaces the shown value.
        box.setSelectAllOnFocus(true);
        box.requestFocus();
    }

    /**
     * Reads a typed letter as its character code; empty or multi-character text leaves value as it
     * was, so the range check in AcceptAddReq sees the previous answer.
     */
    private void saveQuestionType0() {
        if (box != null) {
            String val = box.getText().toString().trim();

            if (val.length() == 1) {
                value = val.charAt(0);
            }
        }
    }

    /**
     * Rebuilds the bit mask from the boxes, the inverse of bins: the first and third boxes checked
     * give 1 + 4 = 5.
     */
    private void saveQuestionType1() {
        int size = q1List.size();
        value = 0;

        for (int i = 0; i < size; i++) {
            if (q1List.get(i).isChecked()) {
                value += Math.pow(2, i);
            }
        }
    }

    /**
     * Saves the index of the checked option; with none checked the result is 0, the same as the
     * first option.
     */
    private void saveQuestionType2() {
        int size = q2List.size();
        value = 0;

        for (int i = 0; i < size; i++) {
            if (q2List.get(i).isChecked()) {
                value = i;
            }
        }
    }

    /**
     * Accepts a comma as decimal separator, then cuts to req.Decimals places: with 1 decimal
     * "2,78" becomes 2.78, then "2.7", then 2.7.
     */
    private void saveQuestionType4() {
        try {
            value = Double.parseDouble(box.getText().toString().replace(',', '.'));
            // Reparsing works because the format uses '.' and has no grouping separator.
            value = Double.parseDouble(decimalFormat.format(value));
        } catch (Exception e) {
            // Empty or unparseable text saves 0.
            value = 0;
        }
    }

    /**
     * Returns a random capital letter: codes 65 to 90 are 'A' to 'Z'.
     */
    private char randomChar() {
        Random r = new Random();

        return (char)(r.nextInt(26) + 65);
    }

    private String getDateTime() {
        // Local time of day with six digits and no date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Forms a sample ID from two random letters and the time: letters QX at 14:30:52 give "QX 143
     * 052". Two IDs made in the same second differ only by the letters.
     */
    private String uniqueStrID() {
        String str = "" + randomChar() + "" + randomChar();
        String date = getDateTime();
        String str2 = "" + date.substring(0,3) + " " + date.substring(3,6);
        String strID = "" + str + " " + str2;

        return strID;
    }

    /**
     * Returns true when value is rejected. By default the inclusive range is the accepted zone, so
     * with bounds 3 and 7 the value 8 is rejected; with AcceptanceOutside set, the range becomes
     * the rejected zone.
     */
    public static boolean CheckRejectType0And4static(double value, AddReqs req) {
        boolean inside = value >= req.AcceptanceValueMin && value <= req.AcceptanceValueMax;

        return req.AcceptanceOutside ? inside : !inside;
    }

    /**
     * Decides rejection from the saved value and the requirement; only ImpactType 1 can reject.
     * Types 0 and 4 share the range check, so type 0 acceptance bounds are character codes.
     */
    public static boolean CheckRejectedstatic(double value, AddReqs req) {
        if (req.ImpactType == 1) {
            switch (req.QuestionType) {
                case 0:
                    return CheckRejectType0And4static(value, req);
                case 1:
                    return CheckRejectType1static(value, req);
                case 2:
                    return CheckRejectType2static(value, req);
                case 4:
                    return CheckRejectType0And4static(value, req);
            }
        }

        // Other impact types and question types, 3 included, are never rejected.
        return false;
    }

    /**
     * Compares the checked-box mask with the mask in RejectionCheckPoints, index by index, as bins
     * lays them out.
     */
    private static boolean CheckRejectType1static(double value, AddReqs req) {
        boolean[] RCList = bins(req.RejectionCheckPoints);
        boolean[] QList = bins((long) value);

        // In acceptance mode every marked check point must be checked: marks 6 (bits 1 and 2) with
        // answer 2 reject, because bit 2 is missing, while answer 6 passes.
        if (req.CheckPointsAsAcceptance) {
            for (int i = 0; i < RCList.length; i++) {
                if (RCList[i] && (i >= QList.length || !QList[i])) {
                    return true;
                }
            }
        } else {
            // Otherwise any marked check point that is checked rejects: marks 6 with answer 2
            // reject through bit 1.
            for (int i = 0; i < RCList.length; i++) {
                if (RCList[i] && i < QList.length && QList[i]) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares the chosen option index with RejectionPoint; types 0 to 3 mean <=, >=, < and >.
     */
    private static boolean CheckRejectType2static(double value, AddReqs req) {
        switch (req.RejectionType) {
            case 0:
                return value <= req.RejectionPoint;
            case 1:
                return value >= req.RejectionPoint;
            case 2:
                return value < req.RejectionPoint;
            case 3:
                return value > req.RejectionPoint;
        }

        // Any other RejectionType never rejects.
        return false;
    }

    /**
     * Saves the answer and closes with a result. An out-of-range type 0 or 4 value shows a message
     * and returns before anything is written, leaving the form open.
     */
    private void AcceptAddReq() {
        // Reads the widgets into value first, because the range checks below test value.
        switch (req.QuestionType) {
            case 0:
                saveQuestionType0();
                break;
            case 1:
                saveQuestionType1();
                break;
            case 2:
                saveQuestionType2();
                break;
            case 4:
                Log.d("AddReq", "QType 4");

                saveQuestionType4();
                break;
        }

        switch (req.QuestionType) {
            case 0:
                // Range check in character codes: with range 65 to 69, a typed "Z" (90) is
                // refused.
                if (value > req.MaxValue || value < req.MinValue) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Type 0 passes the bounds as characters so the message shows letters; type 4
                    // passes the raw numbers.
                    builder.setMessage(String.format(getResources().getString(R.string.forkert_vaerdi), (char) req.MinValue, (char) req.MaxValue))
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    return;
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
                saveQuestionType0();
                break;
            case 1:
                saveQuestionType1();
                break;
            case 2:
                saveQuestionType2();
                break;
            case 4:
                Log.d("AddReq", "QType 4");
                if (value > req.MaxValue || value < req.MinValue) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(String.format(getResources().getString(R.string.forkert_vaerdi), req.MinValue, req.MaxValue))
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    return;
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                    return;
                }

                saveQuestionType4();
                break;
        }

        // Copied only when the box has text, so an emptied sample box leaves the stored LotID
        // unchanged.
        if (SampleTextBox.getText().toString().length() > 0) {
            roomReq.LotID = SampleTextBox.getText().toString();
        }

        boolean rejected = false;


        // Rejection is decided from the saved value after it has been cut to the allowed decimals.
        if (req.ImpactType == 1) {
            if (CheckRejectedstatic(value, req)) {
                rejected = true;
            }
        }

        roomReq.Value = value;

        Log.d("AddReq", "Value: " + roomReq.Value);

        // Status 1 marks the requirement as answered; it becomes 2 when a sample result is
        // awaited.
        roomReq.Status = 1;
        roomReq.SampleTaken = AwaitingResultCheckBox.isChecked() ? 1 : 0;

        if (roomReq.SampleTaken > 0) {
            roomReq.Status = 2;
        }

        // The caller receives isRejected and hasChanged, with hasChanged always true on this path.
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isRejected", rejected);
        mBundle.putBoolean("hasChanged", true);

        intent.putExtras(mBundle);

        setResult(RESULT_OK, intent);
        // Calls the superclass directly so the overridden onBackPressed does not prompt again.
        super.onBackPressed();
    }

    /**
     * Reads the widgets into value, then either leaves at once or asks whether to accept or
     * discard.
     */
    @Override
    public void onBackPressed() {

        boolean hasChange;

        switch (req.QuestionType) {
            case 0:
                saveQuestionType0();
                break;
            case 1:
                saveQuestionType1();
                break;
            case 2:
                saveQuestionType2();
                break;
            case 4:
                Log.d("AddReq", "QType 4");
                saveQuestionType4();
                break;
        }

        // Only the answer and the awaiting-result box count; editing just the sample text does not
        // trigger the prompt.
        hasChange = value != originalValue || originalSampleTaken != AwaitingResultCheckBox.isChecked();

        if (!hasChange) {
            // A requirement that has never been saved (Status 0) with a default value still
            // prompts, so the default can be saved by accepting.
            hasChange = req.hasDefaultValue() && roomReq.Status == 0;
        }

        if (hasChange) {

            String message = getResources().getString(R.string.Der_er_foretaget_aendringer);

            showDialogFragment(
                    getResources().getString(R.string.changes),
                    message,
                    getResources().getString(R.string.Accepter),
                    getResources().getString(R.string.Kasser),
                    new ConfigurableDialogFragment.OnClickListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Accepting may stop on a range error, and then the form stays open.
                            AcceptAddReq();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            // Discarding finishes without writing the current answer or result
                            // into roomReq.
                            finish();
                        }
            });
        } else {
            // With no change, the activity closes without setting a result.
            super.onBackPressed();
        }
    }

        /**
         * Input filter that limits how many digits may follow the first '.' or ',' in the field;
         * digits before the separator are not limited.
         */
        private class DecimalInputFilter implements InputFilter {
        private final int decimalPlaces;

        public DecimalInputFilter(int decimalPlaces) {
            this.decimalPlaces = decimalPlaces;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Locates the separator in the current text; either '.' or ',' counts.
            int dotPos = -1;
            int len = dest.length();

            for (int i = 0; i < len; i++) {
                char c = dest.charAt(i);

                if (c == '.' || c == ',') {
                    dotPos = i;
                    break;
                }
            }

            // Without a separator every edit passes; the field's input type limits which
            // characters can be typed.
            if (dotPos >= 0) {
                // Prevent entering a second decimal point
                if (source.equals(".") || source.equals(",")) {
                    return "";
                }

                // Check if we are typing a digit after the decimal point
                if (dend > dotPos) {
                    if (dstart <= dotPos) {
                        return null; // The separator itself is being replaced
                    }
                    // len - dotPos, less the replaced range, counts the separator plus the digits
                    // after it; with 2 places "3.1" gives 2 and allows one more digit, "3.14"
                    // gives 3 and refuses.
                    if (len - (dend - dstart) - dotPos <= decimalPlaces) {
                        return null; // Allow the character
                    }
                    return ""; // Reject the character
                }
            }

            // Edits ending at or before the separator pass. With 0 places any digit after the
            // separator is refused, because "3." already counts 1, which is more than 0.
            return null;
        }
    }
}
