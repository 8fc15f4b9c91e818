/*
 * Shows the full text of one news item. onCreate reads the "id" and "title" extras, shows the
 * title and a progress overlay, and asks NewsDetailPrecenter to load the item, passing itself as
 * the callback. On success the detail HTML is rewritten so its images fit the screen and is loaded
 * into the WebView. Both callbacks hide the overlay; on failure the page stays empty and the
 * reason is only logged.
 */
package com.zenleza.punpop.sso;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenleza.punpop.sso.Presenter.NewsDetailPrecenter;
import com.zenleza.punpop.sso.model.news.NewsDetailModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends AppCompatActivity implements NewsDetailPrecenter.MainCallback {

    private FrameLayout progressBarHolder;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_layout);
        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        Bundle oldBundle = getIntent().getExtras();
        // Expects extras from the caller; if the activity starts without them, getExtras returns
        // null and this line throws.
        String id = oldBundle.getString("id");
        String title = oldBundle.getString("title");

        TextView t = (TextView) findViewById(R.id.detailText);
        t.setText(title);

        // The overlay stays up until onLoadSuccess or onLoadFail hides it.
        progressBarHolder.setVisibility(View.VISIBLE);

        NewsDetailPrecenter detailPrecenter = new NewsDetailPrecenter(this);
        detailPrecenter.loadNewsDetail(this,id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLoadSuccess(NewsDetailModel detail) {

        // Only the first entry of the returned data is shown; an empty list throws here.
        String html = detail.getData().get(0).getDetail();

        WebView wv = (WebView) findViewById(R.id.webView);


        Document doc = Jsoup.parse(html); //Use jsoap to parse HTML in order to change width and height of image
        Elements images=doc.select("img");  // return element where image in HTML code
        for(Element e:images){
            // Width 100% with height auto scales each image to the WebView's width while keeping
            // its aspect ratio.
            e.attr("width","100%");  //Element has a standard method 'attr' that sets / gets any attribute of the element
            e.attr("height","auto");
        }
        // With a null base URL, relative paths in the HTML have nothing to resolve against.
        wv.loadDataWithBaseURL(null, doc.body().html(),"text/html; charset=utf-8", "UTF-8", null);

        progressBarHolder.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFail(String reason) {
        Log.e("punpop_log","NewsDetail onLoadFail : " +reason);
        progressBarHolder.setVisibility(View.GONE);
    }
}
