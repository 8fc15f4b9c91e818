package com.zenleza.punpop.sso.model.news;

import java.util.List;

/**
 * Reply of the news detail; data holds the one requested item.
 */
public class NewsDetailModel {
    private List<NewsDetailDatum> data;

    public List<NewsDetailDatum> getData() {
        return data;
    }
}
