package com.zenleza.punpop.sso.model.news;

import java.util.List;

/**
 * Reply of the news list.
 */
public class NewsModel {
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
