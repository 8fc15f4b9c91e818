/*
 * Fetches one news item by id and hands the model or the error message to MainCallback on the main
 * thread.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.news.NewsDetailModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads one news item by its id, sent like the news list with the client's Basic auth.
 */
public class NewsDetailPrecenter {
    private MainCallback mainCallback;

    public NewsDetailPrecenter(MainCallback mainCallback){
        this.mainCallback = mainCallback;
    }

    /**
     * The userToken header is an empty string, and Authorization carries ApiClient.basicAuth, so
     * no user session is needed. The request runs on the io scheduler.
     */
    public void loadNewsDetail(Context context, String id){
        ApiService apiService = ApiClient.getClientCustomHeader(context,"",ApiClient.basicAuth).create(ApiService.class);
        apiService.loadNewsDataById(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<NewsDetailModel>() {
            @Override
            public void onSuccess(NewsDetailModel newsDetailModel) {
                mainCallback.onLoadSuccess(newsDetailModel);
            }

            @Override
            public void onError(Throwable e) {
                // e.getMessage() may be null, so onLoadFail can receive a null message.
                mainCallback.onLoadFail(e.getMessage());
            }
        });
    }

    public interface MainCallback{
        void onLoadSuccess(NewsDetailModel newsDetailModel);
        void onLoadFail(String msg_error);
    }
}
