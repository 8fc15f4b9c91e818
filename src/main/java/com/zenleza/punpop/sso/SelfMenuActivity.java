/*
 * Shows the member's contributions for a chosen Buddhist-era year as a table with a total row.
 * onCreate fills a year spinner and shows name and ID from Globals. Each spinner selection stores
 * the year, shows the progress overlay and asks GetSelfInfoPresenter for that year's data.
 * onSelfInfoCallbackSuccess keeps the parsed answer in res, rebuilds the rows under the header and
 * uses the stored year to shorten each pay period, while onSelfInfoCallbackFail only hides the
 * overlay. The listener sets the year field before it sends each request, because the row text
 * built from the answer depends on it.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenleza.punpop.sso.Presenter.GetSelfInfoPresenter;
import com.zenleza.punpop.sso.model.Globals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfMenuActivity extends AppCompatActivity implements GetSelfInfoPresenter.SelfInfoCallback {
    /**
     * Overlay shown while a request runs and hidden by both callbacks.
     */
    private FrameLayout progressBarHolder;
    /**
     * Last parsed response, replaced on each successful callback.
     */
    private JSONObject res;
    /**
     * The picked year (at first the spinner's first item, the current Buddhist-era year). It is
     * used to strip the year out of payPeriod.
     */
    private String year;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_menu_layout);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");
        Globals g = Globals.getInstance();
        final String access_token = g.getAccessToken();
        final String refresh_token = g.getRefresToken();

        TextView nameText = findViewById(R.id.NameText);
        TextView cardIdText = findViewById(R.id.cardIdText);
        nameText.setText(g.getName());
        cardIdText.setText(g.getIdCard());
        progressBarHolder = findViewById(R.id.progressBarHolder);

        // Buddhist-era years, newest first
        List<String> yearList = new ArrayList<>();
        // The Gregorian year plus 543 gives the Buddhist-era year; the list runs from it down to
        // 2530, newest first.
        int current_year = Calendar.getInstance().get(Calendar.YEAR)+543;
        for(int i=current_year;i>=2530;i--) {
            yearList.add(Integer.toString(i));
        }

        final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, yearList);
        yearAdapter.setDropDownViewResource(R.layout.spinner_item);

        final Spinner yearDropDown = findViewById(R.id.yearDropDown);
        yearDropDown.setAdapter(yearAdapter);

        LinearLayout yearBoxLayout = findViewById(R.id.yearBox);
        // Tapping anywhere on the box opens the spinner's drop-down, so the whole box acts as the
        // picker.
        yearBoxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yearDropDown.performClick();
            }
        });

        // Holds the first entry, the current year, until the listener overwrites it.
        year =  yearDropDown.getSelectedItem().toString();
        // onCreate sends no request itself; the first load relies on Android calling
        // onItemSelected for the spinner's initial selection once it is laid out.
        yearDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                progressBarHolder.setVisibility(View.VISIBLE);
                String item = parent.getItemAtPosition(position).toString();
                // Stored before the request, so the answer for this year strips this same year
                // from payPeriod.
                year = item;
                yearDropDown.clearAnimation();
                getData(access_token,refresh_token,item,3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Puts the year into the contribution query URL and sends it with the access token through a
     * new presenter, with this activity as the callback.
     */
    private void getData(String access_token,String refresh_token, String selectedYear,int count) {
        String getEmployeeCntr = "https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getEmployeeCntr&year=" + selectedYear;
        GetSelfInfoPresenter presenter = new GetSelfInfoPresenter(this);
        presenter.getSelfInfo(this,access_token,getEmployeeCntr);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSelfInfoCallbackFail(String message) {
        // Only hides the overlay; the table keeps its previous contents.
        progressBarHolder.setVisibility(View.GONE);
        return;
    }

    @Override
    public void onSelfInfoCallbackSuccess(String result) {
        try {
            // A parse error here or anywhere below falls to the catch, which shows a dialog that
            // closes the screen.
            res = new JSONObject(result);
            TableLayout table = findViewById(R.id.tableData);
            TextView amountTop = findViewById(R.id.amountTop);
            // Delete row (except header)
            for (int a = table.getChildCount() - 1; a > 0; a--) {
                // Removing from the highest index downward keeps the lower indices valid, and
                // index 0, the header row, stays.
                table.removeViewAt(a);
            }
            // Reset first, so an empty year leaves 0 rather than the previous year's figure.
            amountTop.setText("0");
            Log.e("punpop_log", "selfMenuGetData = " + res);
            String lastIncremental = "-";
            try {
                // A missing lastIncremental becomes "-", which the date parse below cannot read,
                // so the response then goes to the catch.
                lastIncremental = res.optString("lastIncremental", "-");
            } catch (Exception lastIncrement) {
                lastIncremental = Calendar.getInstance().getTime().toString();
            }
            // optJSONArray returns null when detail is missing or not an array; detail.length()
            // then throws, so that case also ends in the catch.
            JSONArray detail = res.optJSONArray("detail");
            // The header cells' layout params are reused for each new cell so the columns match
            // the header widths.
            LayoutParams th1Params = findViewById(R.id.th1).getLayoutParams();
            LayoutParams th2Params = findViewById(R.id.th2).getLayoutParams();
            LayoutParams th3Params = findViewById(R.id.th3).getLayoutParams();
            LayoutParams th4Params = findViewById(R.id.th4).getLayoutParams();

            // Groups thousands and keeps at most two decimals, dropping trailing zeros: 1500.5
            // gives "1,500.5" and 1500.0 gives "1,500".
            DecimalFormat df = new DecimalFormat("#,###,###.##");

            SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Parsing and reformatting normalises the date text, e.g. a day written as 5 comes
            // back as 05, before it is shown after a fixed Thai prefix.
            Date date = inputDateFormat.parse(lastIncremental);
            String dateText = "ข้อมูล ณ วันที่ " + inputDateFormat.format(date);
            TextView dateTextView = findViewById(R.id.dateText);

            dateTextView.setText(dateText);
            if (detail.length() > 0) {
                Double amount = 0.0;
                // Walks the array from its last entry to its first, so rows appear in the reverse
                // of the order the server sent them.
                for (int i = detail.length() - 1; i >= 0; i--) {
                    JSONObject detailObject = detail.optJSONObject(i);

                    TableRow tableRow = new TableRow(SelfMenuActivity.this);
                    TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    rowLayout.setMargins(0, 25, 0, 0);
                    tableRow.setLayoutParams(rowLayout);
                    tableRow.setWeightSum(100);
                    TextView column1 = new TextView(SelfMenuActivity.this);
                    TextView column2 = new TextView(SelfMenuActivity.this);
                    TextView column3 = new TextView(SelfMenuActivity.this);
                    TextView column4 = new TextView(SelfMenuActivity.this);
                    column1.setLayoutParams(th1Params);
                    column1.setTextColor(Color.GRAY);
                    column1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    // With year Y, a payPeriod of Y followed by 01 loses "Y0" and shows 1, while Y
                    // followed by 12 matches only the second replace, loses "Y" and shows 12.
                    column1.setText(detailObject.optString("payPeriod").replace(year + "0", "").replace(year, ""));
                    column2.setLayoutParams(th2Params);
                    column2.setTextColor(Color.GRAY);
                    column2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    column2.setText(detailObject.optString("payDate"));
                    column3.setLayoutParams(th3Params);
                    column3.setTextColor(Color.GRAY);
                    column3.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                    // optDouble yields NaN for a missing or non-numeric cntrAmount; that NaN is
                    // formatted into the cell and also turns the running total into NaN.
                    column3.setText(df.format(detailObject.optDouble("cntrAmount")));
                    column4.setLayoutParams(th4Params);
                    column4.setTextColor(Color.GRAY);
                    column4.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                    // The rate is shown as sent with a percent sign appended, so a missing rate
                    // shows just "%".
                    column4.setText(detailObject.optString("cntrRate") + "%");
                    tableRow.addView(column1);
                    tableRow.addView(column2);
                    tableRow.addView(column3);
                    tableRow.addView(column4);
                    table.addView(tableRow);

                    // Sums the same values shown in the third column, e.g. 750 and 750.5 give
                    // 1500.5.
                    amount += detailObject.optDouble("cntrAmount");
                }

                // After the data rows, a yellow total row is appended with the label in the first
                // cell and the sum in the third.
                TableRow tableRow = new TableRow(SelfMenuActivity.this);
                tableRow.setBackgroundColor(Color.YELLOW);
                TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                rowLayout.setMargins(0, 25, 0, 0);
                tableRow.setLayoutParams(rowLayout);
                tableRow.setWeightSum(100);
                TextView column1 = new TextView(SelfMenuActivity.this);
                TextView column2 = new TextView(SelfMenuActivity.this);
                TextView column3 = new TextView(SelfMenuActivity.this);
                TextView column4 = new TextView(SelfMenuActivity.this);
                column1.setLayoutParams(th1Params);
                column1.setTextColor(Color.GRAY);
                column1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                column1.setText("รวม");
                column2.setLayoutParams(th2Params);
                column2.setTextColor(Color.GRAY);
                column2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                column2.setText("");
                column3.setLayoutParams(th3Params);
                column3.setTextColor(Color.GRAY);
                column3.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                column3.setText(df.format(amount));
                column4.setLayoutParams(th4Params);
                column4.setTextColor(Color.GRAY);
                column4.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                column4.setText("");
                tableRow.addView(column1);
                tableRow.addView(column2);
                tableRow.addView(column3);
                tableRow.addView(column4);
                table.addView(tableRow);
                // The US currency format gives "$1,500.50" for 1500.5; the dollar sign is removed
                // and a baht sign is put in front, giving "฿ 1,500.50".
                amountTop.setText("฿ " + NumberFormat.getCurrencyInstance(Locale.US).format(amount).replace("$", ""));

            } else {
                // With no detail entries, one centred row holds the no-data string and the top
                // total stays at 0.
                TableRow tableRow = new TableRow(SelfMenuActivity.this);
                TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                rowLayout.setMargins(0, 25, 0, 0);
                tableRow.setLayoutParams(rowLayout);
                tableRow.setGravity(Gravity.CENTER);
                tableRow.setWeightSum(100);
                TextView column1 = new TextView(SelfMenuActivity.this);
                column1.setLayoutParams(th1Params);
                column1.setTextColor(Color.GRAY);
                column1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                column1.setText(getBaseContext().getResources().getString(R.string.no_data));
                tableRow.addView(column1);
                table.addView(tableRow);
            }
            // Hidden only after the table is complete, so the overlay covers the rebuild.
            progressBarHolder.setVisibility(View.GONE);
        } catch (Exception e) {
            // The dialog's only button calls onBackPressed, so a failed parse closes this screen;
            // the overlay is hidden right after the dialog is shown.
            new AlertDialog.Builder(SelfMenuActivity.this)
                    .setTitle(Html.fromHtml("<font>" + getResources().getString(R.string.server_maintain) + "</font>"))
                    .setPositiveButton(Html.fromHtml("<font>ปิด</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .create()
                    .show();
            progressBarHolder.setVisibility(View.GONE);
        }
    }
}
