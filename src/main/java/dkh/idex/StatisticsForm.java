/*
 * Shows inspection statistics for a chosen date range as a pie chart with matching count labels.
 * Two date pickers edit the start and end of the range and share the mYear, mMonth and mDay fields
 * as scratch state. Each accepted date change calls GeneratePieItems again. That method asks
 * countAllDB for totals and display flags from the app's database manager, derives the not-checked
 * count, and builds the pie slices and text from them. It then replaces the chart view with a new
 * one each time.
 */
package dkh.idex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.beans.StatisticsBean;
import dkh.classes.MyApp;
import dkh.custom.PieChartView;
import dkh.custom.PieItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class StatisticsForm extends AppCompatActivity
{
    private MyApp global;
    /**
     * The field shares its name with the PieChartView class; it is replaced by a new instance on
     * every GeneratePieItems call.
     */
    private PieChartView PieChartView;
    private int Inspected;
    private int Accepted;
    private int Rejected;
    private int maxCount;

    /**
     * Set by countAllDB from the statistics result, so it is only meaningful after the first
     * query.
     */
    boolean acceptRejectShow;
    boolean blueBoxShow;
    GregorianCalendar endDate;

    static final int DATE_DIALOG_ID = 0;
    static final int DATE_DIALOG_END  = 1;

    private int mYear;
    private int mMonth;
    private int mDay;

    private Date startDate;

    private Button startDateButton;
    private Button endDateButton;

    private Toolbar _toolbar;

    @Override
    public void onCreate(Bundle SavedInstanceState)
    {
        // The layout must be set before initializeToolbar and the findViewById calls below can
        // find their views.
        super.onCreate(SavedInstanceState);
        // set layout
        setContentView(R.layout.statistics_window);

        initializeToolbar();
        global = (MyApp) this.getApplicationContext();


        startDateButton = (Button) findViewById(R.id.statistics_startDateButton);
        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chart already exists here because onCreate calls GeneratePieItems before any
                // click can happen.
                PieChartView.invalidate();
                showDialog(DATE_DIALOG_ID);
            }
        });
        // The start button shows "-" until a start date is picked, because the default start date
        // is not a real choice.
        startDateButton.setText("-");

        endDateButton = (Button) findViewById(R.id.statistics_endDateButton);
        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_END);
            }
        });

        // The deprecated Date constructor counts years from 1900 and months from 0, so this is 2
        // March 1900, an early default that makes the first range run from then to the end of
        // today.
        startDate = new Date(0,2,2);
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Setting the end to 23:59:59 of today includes every record made today in the range.
        endDate = new GregorianCalendar(mYear, mMonth, mDay, 23, 59, 59);
        // updateDisplay reads mYear, mMonth and mDay, so it must run after they are set to today.
        updateDisplay(endDateButton);

        GeneratePieItems();

    }
    private void initializeToolbar(){
        _toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.statistics));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        DatePickerDialog picker;
        switch (id)
        {
            case DATE_DIALOG_ID:
                // getYear() returns years since 1900, so the default start gives 0 here and the
                // picker opens on mYear/mMonth/mDay, which hold today or the last date picked.
                if (startDate.getYear() < 2000)
                    picker = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                else
                    picker = new DatePickerDialog(this, mDateSetListener, startDate.getYear(), startDate.getMonth(), startDate.getDay());
                return picker;
            case DATE_DIALOG_END:
                return new DatePickerDialog(this, mEndDateSetListener, endDate.get(GregorianCalendar.YEAR), endDate.get(GregorianCalendar.MONTH), endDate.get(GregorianCalendar.DATE));
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // The start is taken at midnight and must be before the end; choosing the end's own
            // day is accepted, since 00:00:00 comes before 23:59:59.
            GregorianCalendar cal_startDate = new GregorianCalendar(mYear, mMonth, mDay, 0, 0,0);

            if(cal_startDate.before(endDate))
            {
                // Converted back to Date with the 1900 offset, for example year 2024 is stored as
                // 124.
                startDate = new Date(mYear - 1900, mMonth, mDay,0,0,0);
                updateDisplay(startDateButton);
                GeneratePieItems();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsForm.this);
                // The rejection message shows the current end date so the user knows the limit.
                String Msg = String.format(getResources().getString(R.string.choose_startdate), endDate.getTime().toLocaleString());
                builder.setMessage(Msg)
                        .setCancelable(false)
                        .setNeutralButton(getResources().getString(R.string.Luk), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // These shared fields are overwritten even if the date is rejected, and they also seed
            // the start picker.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            // The end is taken at 23:59:59 of the chosen day and must fall after the start.
            Date cal_endDate = new Date(mYear-1900, mMonth, mDay,23,59,59);
            if(cal_endDate.after(startDate))
            {
                endDate = new GregorianCalendar(mYear, mMonth, mDay, 23, 59, 59);
                updateDisplay(endDateButton);
                GeneratePieItems();
                // Saving is done on the chart that GeneratePieItems has just created, and only
                // when the end date changes.
                PieChartView.SaveToFile();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsForm.this);
                String Msg = String.format(getResources().getString(R.string.choose_enddate), startDate.toLocaleString());
                builder.setMessage(Msg)
                        .setCancelable(false)
                        .setNeutralButton(getResources().getString(R.string.Luk), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    // updates the date we display on the given Button
    private void updateDisplay(Button DateButton) {
        // Uses the shared picker fields, not the stored start or end date, so callers set those
        // fields first.
        Date date = new Date(mYear-1900, mMonth, mDay);

        DateButton.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date));
    }

    //Needs Owner ID set in global variable
    private void GeneratePieItems()
    {
        List<PieItem> Items = new ArrayList<PieItem>();
        Inspected = 0;
        Accepted = 0;
        Rejected = 0;

        List<PieItem> PieItemsList = new ArrayList<PieItem>(0);
        // countAllDB resets Inspected, Accepted and Rejected and sets both display flags, so it
        // must run before anything below reads them.
        maxCount = countAllDB();

        TextView textView;

        String countString;
        textView = (TextView) findViewById(R.id.statistics_totalText);
        countString = maxCount + "";
        textView.setText(countString);

        // For example, total 10 with 3 accepted, 2 rejected and 1 inspected gives 4 not checked;
        // the inspected label below then shows 10 - 4 = 6.
        int NCCount = maxCount - Accepted - Rejected - Inspected;

        PieItem notCheckedItem = new PieItem();
        notCheckedItem.Count = NCCount;
        notCheckedItem.Color = Color.rgb(234,195,0);
        notCheckedItem.Type = "Not checked";
        PieItemsList.add(notCheckedItem);

        countString = (maxCount-NCCount) + "";
        textView = (TextView) findViewById(R.id.statistics_inspectedText);
        textView.setText(countString);

        countString = NCCount + "";
        textView = (TextView) findViewById(R.id.statistics_notCheckedText);
        textView.setText(countString);


        // Slices are added in a fixed order: not checked, then rejected and accepted if shown,
        // then inspected if the blue box is enabled.
        if(acceptRejectShow)
        {
            PieItem rejectedItem = new PieItem();
            rejectedItem.Count = Rejected;
            rejectedItem.Color = Color.rgb(255, 0, 0);
            rejectedItem.Type = "Rejected";
            PieItemsList.add(rejectedItem);

            countString = Rejected + "";
            textView = (TextView) findViewById(R.id.statistics_rejectedText);
            textView.setText(countString);

            PieItem acceptedItem = new PieItem();
            acceptedItem.Count = Accepted;
            acceptedItem.Color = Color.rgb(0, 255, 0);
            acceptedItem.Type = "Accepted";
            PieItemsList.add(acceptedItem);

            countString = Accepted + "";
            textView = (TextView) findViewById(R.id.statistics_acceptedText);
            textView.setText(countString);
        }
        else
        {
            // When accept/reject is disabled, both rows are hidden rather than shown with zero
            // counts.
            LinearLayout LinearLayout = (LinearLayout) findViewById(R.id.statistic_accept_layout);
            LinearLayout.setVisibility(View.GONE);
            LinearLayout = (LinearLayout) findViewById(R.id.statistic_reject_layout);
            LinearLayout.setVisibility(View.GONE);
        }

        if(blueBoxShow)
        {
            PieItem inspectedItem = new PieItem();
            inspectedItem.Count = Inspected;
            Log.d("Statistic","Inspected count: " + Inspected);
            inspectedItem.Color = Color.rgb(0, 0, 255);
            inspectedItem.Type = "Inspected";
            PieItemsList.add(inspectedItem);

            Drawable borderView = getResources().getDrawable(R.drawable.border_view_blue);
            View blue_box = findViewById(R.id.statistics_blue_box);
            blue_box.setBackgroundDrawable(borderView);
        }
        // getDimension returns pixels as a float; the cast drops the fraction.
        int PieHolder_size = (int) getResources().getDimension(R.dimen.statistics_pie_size);

        // A fresh chart is built with the new data, and the holder's old views are removed before
        // it is added, so only one chart is ever shown.
        PieChartView = new PieChartView(this);
        PieChartView.setLayoutParams(new ViewGroup.LayoutParams(PieHolder_size, PieHolder_size));
        PieChartView.setGeometry(PieHolder_size, PieHolder_size, 5, 5, 5, 5);
        PieChartView.setSkinParams(0);
        PieChartView.setData(PieItemsList, maxCount);
        PieChartView.invalidate();

        LinearLayout PieHolder = (LinearLayout) findViewById(R.id.statistics_pieHolder);
        PieHolder.removeAllViews();
        PieHolder.addView(PieChartView);
        PieHolder.setGravity(Gravity.CENTER);
        PieChartView.invalidate();
    }

    private int countAllDB()
    {
        Log.d("sDB","countAllDB()");
        // The range is passed as epoch milliseconds: the start at midnight and the end at
        // 23:59:59.
        StatisticsBean stat = global.level_dbm.getAllStatistics(global.CurrentOwnerID,global.headerTables, startDate.getTime(), endDate.getTimeInMillis());
        Inspected = stat.Inspected;
        Accepted = stat.Accepted;
        Rejected = stat.Rejected;
        acceptRejectShow = stat.AcceptRejectShow;
        blueBoxShow = stat.BlueBoxShow;

        Log.d("DB Statistic","Inspected: "+Inspected+", Accepted: " + Accepted+", Rejected: "+Rejected);

        // Total is the returned value, while the individual counts and flags are left in fields
        // for GeneratePieItems to read.
        return stat.Total;
    }

}
