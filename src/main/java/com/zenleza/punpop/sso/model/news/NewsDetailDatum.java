package com.zenleza.punpop.sso.model.news;

/**
 * The requested news item; detail is its body as HTML.
 */
public class NewsDetailDatum {
    private String detail;

    public String getDetail() {
        return detail;
    }
}
