/*
 * Shows the signed-in member's benefit payments for a chosen Buddhist-era year as a table with a
 * total row. onCreate fills a year spinner and shows name and ID from the Globals singleton. It
 * then asks GetPrivilegeInfoPresenter for the current year, and each later spinner pick shows the
 * progress overlay and asks again. The presenter answers through onPrivilegeInfoCallbackSuccess,
 * which rebuilds the rows under the header and the total at the top, or through
 * onPrivilegeInfoCallbackFail, which only hides the overlay. The progressBarHolder field is the
 * state shared between the request side and both callbacks.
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

import com.zenleza.punpop.sso.Presenter.GetPrivilegeInfoPresenter;
import com.zenleza.punpop.sso.model.Globals;

import java.text.DateFormat;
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

public class PrivilegeMenuActivity extends AppCompatActivity implements GetPrivilegeInfoPresenter.PrivilegeInfoCallback {
    /**
     * Overlay made visible before a year-change request and hidden again by both callbacks, the
     * error path included.
     */
    private FrameLayout progressBarHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privilage_menu_layout);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        Globals g = Globals.getInstance();
        final String access_token = g.getAccessToken();
        final String refresh_token = g.getRefresToken();
        progressBarHolder = findViewById(R.id.progressBarHolder);

        // Buddhist-era years, newest first
        List<String> year = new ArrayList<>();
        // Calendar gives the Gregorian year, and adding 543 turns it into the Buddhist-era year
        // the list uses; e.g. 2000 becomes 2543, and the loop then adds 14 entries from 2543 down
        // to 2530.
        int current_year = Calendar.getInstance().get(Calendar.YEAR)+543;
        for(int i=current_year;i>=2530;i--) {
            year.add(Integer.toString(i));
        }

        final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, year);
        yearAdapter.setDropDownViewResource(R.layout.spinner_item);

        final Spinner yearDropDown = findViewById(R.id.yearDropDown);
        yearDropDown.setAdapter(yearAdapter);

        LinearLayout yearBoxLayout = findViewById(R.id.yearBox);
        // Tapping anywhere on the surrounding box opens the spinner's drop-down, so the whole box
        // acts as the picker.
        yearBoxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yearDropDown.performClick();
            }
        });


        TextView nameText = findViewById(R.id.NameText);
        TextView cardIdText = findViewById(R.id.cardIdText);
        nameText.setText(g.getName());
        cardIdText.setText(g.getIdCard());

        // Read right after the adapter is set, so this is position 0, the current year, which the
        // first request below uses.
        final String selectedYear = yearDropDown.getSelectedItem().toString();
        yearDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                // Each pick shows the overlay and sends a new request for that year; the old table
                // is only cleared once the answer arrives.
                progressBarHolder.setVisibility(View.VISIBLE);
                yearDropDown.clearAnimation();
                getData(access_token,refresh_token, item,3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads the current year at once. Android also calls onItemSelected for the spinner's
        // initial selection after layout, so that listener can send a request for the same year as
        // well.
        getData(access_token,refresh_token,selectedYear,3);
    }

    /**
     * Puts the year into the benefit query URL and sends it with the access token through a new
     * presenter, with this activity as the callback that receives the answer.
     */
    private void getData(String access_token,String refresh_token, String selectedYear,int count) {
        String getBenefitAll = "https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getBenefitAll&year=" + selectedYear;
        GetPrivilegeInfoPresenter presenter = new GetPrivilegeInfoPresenter(this);
        presenter.getPrivilegeInfo(this,access_token,getBenefitAll);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPrivilegeInfoCallbackSuccess(String result) {
        // Any exception while parsing or building rows, an unreadable date included, lands in the
        // catch below, which hides the overlay and shows a dialog that closes the screen.
        try {
            TableLayout table = findViewById(R.id.tableData);
            TextView amountTop = findViewById(R.id.amountTop);
            // Delete row (except header)
            for (int a = table.getChildCount() - 1; a > 0; a--) {
                // Removing from the highest index downward keeps the lower indices valid; index 0,
                // the header row, is never removed.
                table.removeViewAt(a);
            }
            // The top total is reset before parsing, so an empty year or a failed parse does not
            // leave the previous year's figure showing.
            amountTop.setText("0");
            JSONObject res = new JSONObject(result);
            Log.e("punpop_log", "Privilege = " + res.toString());
            String lastIncremental = "-";
            try {
                // A missing lastIncremental becomes "-", which the date parse below cannot read,
                // so the whole response then goes to the outer catch.
                lastIncremental = res.optString("lastIncremental", "-");
            } catch (Exception lastIncrement) {
                Date date = Calendar.getInstance().getTime();
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                lastIncremental = dateFormat.format(date);
            }

            JSONArray detail = new JSONArray();
            try {
                // If detail is absent or not an array, getJSONArray throws and the empty array
                // stays, which leads to the no-data row.
                detail = res.getJSONArray("detail");
            } catch (Exception detailErr) {

            }

            // The header cells' layout params are reused for every new cell so the data columns
            // line up with the header widths.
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
                Double totalAmount = 0.0;
                for (int i = 0; i < detail.length(); i++) {
                    // Each detail entry becomes one row of four cells in array order: payment
                    // date, description, payAmount exactly as sent, and payment method.
                    JSONObject detailObject = detail.optJSONObject(i);
                    TableRow tableRow = new TableRow(PrivilegeMenuActivity.this);
                    TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    // setMargins takes pixels, so each row sits 25 px below the one before it.
                    rowLayout.setMargins(0, 25, 0, 0);
                    tableRow.setLayoutParams(rowLayout);
                    tableRow.setWeightSum(100);
                    TextView column1 = new TextView(PrivilegeMenuActivity.this);
                    TextView column2 = new TextView(PrivilegeMenuActivity.this);
                    TextView column3 = new TextView(PrivilegeMenuActivity.this);
                    TextView column4 = new TextView(PrivilegeMenuActivity.this);
                    column1.setLayoutParams(th1Params);
                    column1.setTextColor(Color.GRAY);
                    column1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    column1.setText(detailObject.optString("paymentDate", "-"));
                    column2.setLayoutParams(th2Params);
                    column2.setTextColor(Color.GRAY);
                    column2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    column2.setText(detailObject.optString("benefitDesc", "-"));
                    column3.setLayoutParams(th3Params);
                    column3.setTextColor(Color.GRAY);
                    column3.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                    column3.setText(detailObject.optString("payAmount"));
                    column4.setLayoutParams(th4Params);
                    column4.setTextColor(Color.GRAY);
                    column4.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    String paymentMethosDesc = detailObject.optString("paymentMethosDesc");
                    // For a JSON null, optString returns the text "null", and a missing key gives
                    // empty text; both cases, like an empty value, show as a dash.
                    if (paymentMethosDesc == null || paymentMethosDesc.equals("") || paymentMethosDesc.equals("null")) {
                        column4.setText("-");
                    } else {
                        column4.setText(detailObject.optString("paymentMethosDesc", "-"));
                    }
                    tableRow.addView(column1);
                    tableRow.addView(column2);
                    tableRow.addView(column3);
                    tableRow.addView(column4);
                    table.addView(tableRow);

                    String payAmount = detailObject.optString("payAmount");
                    // Every comma is removed, e.g. "1,500,000.00" becomes "1500000.00".
                    // parseDouble below throws on anything it cannot read, including an empty
                    // payAmount, and that sends the whole response to the catch.
                    while (payAmount.indexOf(',') > 0) {
                        payAmount = payAmount.substring(0, payAmount.indexOf(',')) +
                                payAmount.substring(payAmount.indexOf(',') + 1, payAmount.length());
                    }
                    // Summed as a Double; e.g. "1,500.00" and "250.50" add up to 1750.5, shown as
                    // "1,750.5" in the total row and "1,750.50" at the top.
                    totalAmount += Double.parseDouble(payAmount);

                }

                // After all data rows, a yellow total row is appended with the label in the first
                // cell and the summed amount in the third.
                TableRow tableRow = new TableRow(PrivilegeMenuActivity.this);
                tableRow.setBackgroundColor(Color.YELLOW);
                TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                rowLayout.setMargins(0, 25, 0, 0);
                tableRow.setLayoutParams(rowLayout);
                tableRow.setWeightSum(100);
                TextView column1 = new TextView(PrivilegeMenuActivity.this);
                TextView column2 = new TextView(PrivilegeMenuActivity.this);
                TextView column3 = new TextView(PrivilegeMenuActivity.this);
                TextView column4 = new TextView(PrivilegeMenuActivity.this);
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
                column3.setText(df.format(totalAmount));
                column4.setLayoutParams(th4Params);
                column4.setTextColor(Color.GRAY);
                column4.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                column4.setText("");
                tableRow.addView(column1);
                tableRow.addView(column2);
                tableRow.addView(column3);
                tableRow.addView(column4);
                table.addView(tableRow);
                // The US currency format gives "$1,750.50" for 1750.5 and the dollar sign is
                // stripped, so the top figure keeps two decimals, unlike the table total.
                amountTop.setText(NumberFormat.getCurrencyInstance(Locale.US).format(totalAmount).replace("$", ""));
            } else {
                // With no detail entries, one centred row holds the no-data string and the top
                // total stays at 0.
                TableRow tableRow = new TableRow(PrivilegeMenuActivity.this);
                TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                rowLayout.setMargins(0, 25, 0, 0);
                tableRow.setLayoutParams(rowLayout);
                tableRow.setGravity(Gravity.CENTER);
                tableRow.setWeightSum(100);
                TextView column1 = new TextView(PrivilegeMenuActivity.this);
                column1.setLayoutParams(th1Params);
                column1.setTextColor(Color.GRAY);
                column1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                column1.setText(getBaseContext().getResources().getString(R.string.no_data));
                tableRow.addView(column1);
                table.addView(tableRow);
            }

            // Hidden only after the table is complete, so the overlay covers the whole rebuild.
            progressBarHolder.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("punpop_log", "Error in http connection 2  " + e.toString());
            progressBarHolder.setVisibility(View.GONE);
            // The dialog's only button calls onBackPressed, so an unreadable response ends with
            // this screen closed.
            new AlertDialog.Builder(PrivilegeMenuActivity.this)
                    .setTitle(Html.fromHtml("<font>" + getResources().getString(R.string.server_maintain) + "</font>"))
                    .setPositiveButton(Html.fromHtml("<font>ปิด</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onPrivilegeInfoCallbackFail(String message) {
        // A failed request only hides the overlay; the table keeps whatever it showed before.
        progressBarHolder.setVisibility(View.GONE);
    }
}
