/*
 * Fetches a signed-in user's yearly payment record and renders it as a table. onCreate fills the
 * name and ID card fields from Globals, then getData shows the loading overlay and hands the
 * access token to GetOldInfoPresenter. The presenter reports back through onOldInfoCallbackSuccess
 * or onOldInfoCallbackFail. On success the JSON detail array becomes one row per entry, the sum
 * object becomes a highlighted totals row, and the date and headline amount are filled. Any
 * exception while parsing or rendering hides the overlay and shows a dialog whose button leaves
 * the screen.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenleza.punpop.sso.Presenter.GetOldInfoPresenter;
import com.zenleza.punpop.sso.model.Globals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldMenuActivity extends AppCompatActivity implements GetOldInfoPresenter.OldInfoCallback {

    /**
     * Loading overlay, made visible when a request starts and set to GONE by the success path, its
     * catch block and the failure callback.
     */
    private FrameLayout runView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldman_menu_layout);

        runView = (FrameLayout) findViewById(R.id.view_run);

        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        Globals globals = Globals.getInstance();
        String accessToken = globals.getAccessToken();
        String refToken = globals.getRefresToken();

        ((TextView)findViewById(R.id.NameText)).setText(globals.getName());
        ((TextView)findViewById(R.id.cardIdText)).setText(globals.getIdCard());

        // The token values are read from Globals once here, so a later change there does not reach
        // this request.
        getData(accessToken, refToken, 3);
    }

    private void getData(String accessToken, String refToken, int tryTimes){
        // Shown before the request so the user sees progress until one of the callbacks hides it.
        runView.setVisibility(View.VISIBLE);

        // A new presenter is built for each request and given this activity, which implements the
        // presenter's callback interface; only the access token goes out with the fixed endpoint.
        GetOldInfoPresenter presenter = new GetOldInfoPresenter(this);
        presenter.getOldInfo(this, accessToken, "https://apigw.sso.go.th/rest/wsfm/v1.0.0/service?cmd=getOldage");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onOldInfoCallbackSuccess(String resp) {
        try {

            // Malformed JSON throws here, before any row is added, and goes straight to the error
            // dialog.
            JSONObject object = new JSONObject(resp);

            // The "-" default avoids a null, but it cannot be parsed as a date, so a missing key
            // still ends in the error dialog after the table is built.
            String lastIncremental = object.optString("lastIncremental", "-");

            // opt lookups return null for an absent key; a missing detail array or sum object then
            // throws on first use and the catch block takes over.
            JSONObject sum = object.optJSONObject("sum");
            JSONArray detail = object.optJSONArray("detail");

            // Each cell reuses its header's LayoutParams object, so data columns follow the same
            // sizing as header cells th1 to th5.
            ViewGroup.LayoutParams yearColumn = findViewById(R.id.th1).getLayoutParams();
            ViewGroup.LayoutParams employeeColumn = findViewById(R.id.th2).getLayoutParams();
            ViewGroup.LayoutParams employerColumn = findViewById(R.id.th3).getLayoutParams();
            ViewGroup.LayoutParams governmentColumn = findViewById(R.id.th4).getLayoutParams();
            ViewGroup.LayoutParams totalColumn = findViewById(R.id.th5).getLayoutParams();

            // Comma grouping with at most two decimals and trailing zeros dropped: 1234567.5 shows
            // as 1,234,567.5 and 1200.0 as 1,200.
            DecimalFormat formatter = new DecimalFormat("#,###,###.##");

            for (int i=0 ; i < detail.length() ; i++)
            {
                JSONObject oneObject = detail.optJSONObject(i);

                TableLayout ll = (TableLayout) findViewById(R.id.tableData);
                TableRow row= new TableRow(this);
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

                params.setMargins(0, 25, 0, 0);

                row.setLayoutParams(params);
                // TableRow is a LinearLayout, so the cells' weights are counted as shares of 100.
                row.setWeightSum(100);

                TextView yearText = new TextView(this);
                yearText.setLayoutParams(yearColumn);
                yearText.setTextColor(Color.GRAY);
                yearText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Keeps characters 2 and 3, so "2020" shows as "20"; a year shorter than four
                // characters, including the empty default, throws and shows the dialog.
                yearText.setText(oneObject.optString("year").substring(2,4));

                TextView employeeText = new TextView(this);
                employeeText.setLayoutParams(employeeColumn);
                employeeText.setTextColor(Color.GRAY);
                employeeText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                // optDouble gives NaN for a missing or non-numeric value, and the formatter prints
                // that instead of an amount.
                employeeText.setText(formatter.format(oneObject.optDouble("employeePaid")));

                TextView employerText = new TextView(this);
                employerText.setLayoutParams(employerColumn);
                employerText.setTextColor(Color.GRAY);
                employerText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                employerText.setText(formatter.format(oneObject.optDouble("employerPaid") ));

                TextView governmentText = new TextView(this);
                governmentText.setLayoutParams(governmentColumn);
                governmentText.setTextColor(Color.GRAY);
                governmentText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                governmentText.setText(formatter.format(oneObject.optDouble("govermentPaid")));

                TextView totalText = new TextView(this);
                totalText.setLayoutParams(totalColumn);
                totalText.setTextColor(Color.GRAY);
                totalText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                totalText.setText(formatter.format(oneObject.optDouble("totalPaid") ));


                row.addView(yearText);
                row.addView(employeeText);
                row.addView(employerText);
                row.addView(governmentText);
                row.addView(totalText);

                ll.addView(row);
            }

            TableLayout ll = (TableLayout) findViewById(R.id.tableData);
            TableRow total= new TableRow(this);
            TableLayout.LayoutParams Tparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

            Tparams.setMargins(0, 25, 0, 0);
            // The yellow background marks the totals row, which is appended after every detail
            // row.
            total.setBackgroundColor(Color.YELLOW);
            total.setLayoutParams(Tparams);
            total.setWeightSum(100);

            TextView yearText = new TextView(this);
            yearText.setLayoutParams(yearColumn);
            yearText.setTextColor(Color.GRAY);
            yearText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            yearText.setText("รวม");

            TextView employeeText = new TextView(this);
            employeeText.setLayoutParams(employeeColumn);
            employeeText.setTextColor(Color.GRAY);
            employeeText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            // Totals are read from the sum object, not added up from the detail rows above.
            employeeText.setText(formatter.format(sum.optDouble("totalEmployeePaid")));

            TextView employerText = new TextView(this);
            employerText.setLayoutParams(employerColumn);
            employerText.setTextColor(Color.GRAY);
            employerText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            employerText.setText(formatter.format(sum.optDouble("totalEmployerPaid") ));

            TextView governmentText = new TextView(this);
            governmentText.setLayoutParams(governmentColumn);
            governmentText.setTextColor(Color.GRAY);
            governmentText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            governmentText.setText(formatter.format(sum.optDouble("totalGovermentPaid")));

            TextView totalText = new TextView(this);
            totalText.setLayoutParams(totalColumn);
            totalText.setTextColor(Color.GRAY);
            totalText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            totalText.setText(formatter.format(sum.optDouble("totalPaid")));


            total.addView(yearText);
            total.addView(employeeText);
            total.addView(employerText);
            total.addView(governmentText);
            total.addView(totalText);

            ll.addView(total);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            // Parsing and printing with the same pattern normalises the date: "5/3/2020" comes out
            // as "05/03/2020", and any text after the year is dropped.
            String date = sdf.format(sdf.parse(lastIncremental));
            String newDate = "ข้อมูล ณ วันที่ " + date;

            ((TextView)findViewById(R.id.dateText)).setText(newDate);

            // US currency formatting always gives two decimals and comma grouping; removing "$"
            // and prefixing the baht sign turns 1234.5 into "฿ 1,234.50".
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
            String finalText = defaultFormat.format(sum.optDouble("totalPaid")).replace("$", "");
            finalText = "฿ " + finalText;
            ((TextView)findViewById(R.id.amountTop)).setText(finalText);

            // Hidden only after every view is filled, so an exception at any step above leaves
            // hiding to the catch block.
            runView.setVisibility(View.GONE);

        } catch (Exception ex) {
            Log.e("punpop_log", "getData " + ex.toString());
            runView.setVisibility(View.GONE);

            AlertDialog.Builder adb=new AlertDialog.Builder(this);
            adb.setTitle(Html.fromHtml("<font>ปิดปรับปรุงระบบ</font>"));
            adb.setPositiveButton(Html.fromHtml("<font>ปิด</font>"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the dialog leaves the screen through the normal back
                            // behaviour.
                            onBackPressed();
                        }
                    });
            AlertDialog ad=adb.create();
            ad.show();
        }
    }

    @Override
    public void onOldInfoCallbackFail(String resp) {
        // On failure only the overlay is hidden; no message is shown and the table stays empty.
        runView.setVisibility(View.GONE);


    }
}
