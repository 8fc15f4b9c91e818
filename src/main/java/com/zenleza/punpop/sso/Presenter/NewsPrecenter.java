/*
 * Fetches the news list and hands it to a MainCallback. loadNews builds an ApiService for the call
 * and subscribes to the single reply. The reply goes to onLoadSuccess, or an error goes to
 * onLoadFail with its message.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.news.NewsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the news list. News needs no signed-in user: the client's Basic auth is sent instead.
 */
public class NewsPrecenter {
    private MainCallback mainCallback;

    public NewsPrecenter(MainCallback mainCallback){
        this.mainCallback = mainCallback;
    }

    public void loadNews(Context context){
        // The empty second argument is where a user's access token would go; the client's Basic
        // credentials fill the header instead.
        ApiService apiService = ApiClient.getClientCustomHeader(context,"",ApiClient.basicAuth).create(ApiService.class);
        // The request runs on the io scheduler and the reply is observed on the main thread, so
        // the callbacks can touch views directly.
        apiService.loadNewsData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<NewsModel>() {
            @Override
            public void onSuccess(NewsModel newsModel) {
                mainCallback.onLoadSuccess(newsModel);
            }

            @Override
            public void onError(Throwable e) {
                // Throwable.getMessage can return null, so onLoadFail may receive null.
                mainCallback.onLoadFail(e.getMessage());
            }
        });
    }

    public interface MainCallback{
        void onLoadSuccess(NewsModel newsModel);
        void onLoadFail(String msg_error);
    }
}
