/*
 * Lists news headlines and opens the chosen item. onCreate shows a progress overlay and asks
 * NewsPrecenter to load the list, with this activity as the callback. onLoadSuccess fills four
 * parallel arrays indexed by list position: shortened title, formatted date, id and full title. It
 * binds the first three to CustomListAdapter, and a click sends the id and full title to
 * NewsDetailActivity. onLoadFail logs the reason, hides the overlay and shows a non-cancelable
 * dialog whose button closes the dialog and leaves the screen.
 */
package com.zenleza.punpop.sso;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenleza.punpop.sso.Presenter.NewsPrecenter;
import com.zenleza.punpop.sso.model.news.Datum;
import com.zenleza.punpop.sso.model.news.NewsModel;

import java.util.List;

public class NewsMenuActivity extends AppCompatActivity implements NewsPrecenter.MainCallback {

    private FrameLayout progressBarHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_menu_layout);

        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder.setVisibility(View.VISIBLE);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");


        NewsPrecenter newsPrecenter = new NewsPrecenter(this);
        newsPrecenter.loadNews(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLoadSuccess(NewsModel newsModel) {

        // These start as empty arrays, so the adapter and click handler still get non-null arrays
        // if getData fails before they are reallocated.
        String [] darray = {};
        String [] parray = {};
        String [] idarray = {};
        String [] oarray = {};

        try {

            List<Datum> datumList = newsModel.getData();
            darray = new String[datumList.size()];
            parray = new String[datumList.size()];
            idarray = new String[datumList.size()];
            oarray = new String[datumList.size()];
            // All four arrays use the same index i, so list position i refers to the same item in
            // each.
            for (int i = 0 ;i<datumList.size();i++) {
                Datum datum = datumList.get(i);
                String dataS = datum.getTitleMl();
                oarray[i] = dataS;
                // A title of 60 or more characters keeps its first 60 and gains "...". A
                // 75-character title shows 60 plus "...", and exactly 60 also gets "..." appended.
                // oarray keeps the full text.
                if(dataS.length() >= 60) {
                    dataS = dataS.substring(0, 60);
                    dataS = dataS + "...";
                }
                darray[i] = dataS;

                String pdate = datum.getPublishDate();
                // date part before the first space, converted to a Buddhist-era year
                String time = pdate.substring(0, pdate.indexOf(' '));

                // The date part splits on "-" as year, month, day; a year field of 2000 becomes
                // 2543.
                int yearIndex = Integer.valueOf(time.split("-")[0]);
                yearIndex = yearIndex + 543;
                // Reordered as day-month-year using the converted year.
                parray[i] = time.split("-")[2]+"-"+ time.split("-")[1]+"-"+yearIndex ;
                idarray[i] = datum.getId();
            }
        }catch(Exception e){
            Log.e("punpop_log", "getArray  " + e.toString());

            onLoadFail(e.getMessage());
        }

        CustomListAdapter newsAdapter = new CustomListAdapter(NewsMenuActivity.this, darray,  parray, idarray);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(newsAdapter);

        // Final copies are needed because idarray and oarray are reassigned in the try block, and
        // the anonymous listener can only capture effectively final locals.
        final String[] finalId = idarray;
        final String[] finalData = oarray;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                Intent newIntent = new Intent(NewsMenuActivity.this, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", finalId[i]);
                // The untruncated title is sent, and NewsDetailActivity shows it as its heading.
                bundle.putString("title",finalData[i]);
                newIntent.putExtras(bundle);

                NewsMenuActivity.this.startActivity(newIntent);
            }
        });

        progressBarHolder.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFail(String reason) {

        Log.e("punpop_log","NewsMenu LoadFail : " +reason);
        progressBarHolder.setVisibility(View.GONE);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_accept);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches are ignored, so the OK button is the only way out.
        dialog.setCancelable(false);

        TextView buttonOK = dialog.findViewById(R.id.button_confirm);
        TextView text_message = dialog.findViewById(R.id.text_message);

        text_message.setText(getResources().getString(R.string.server_maintain));

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()){
                    dialog.dismiss();
                }
                // After the dialog closes, the activity itself is left as well.
                onBackPressed();

            }
        });

        // The dialog is shown only while the activity is alive, because a dialog window cannot be
        // attached to a finishing activity.
        if (!isFinishing())
        {
            dialog.show();

            // The layout is applied after show(), stretching the dialog to the full screen width
            // and sizing its height to its content.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }
}
