package com.zenleza.punpop.sso.model.news;

/**
 * One news item of the list. publishDate is "yyyy-MM-dd HH:mm:ss".
 */
public class Datum {
    private String id;
    private String titleMl;
    private String publishDate;

    public String getId() {
        return id;
    }

    public String getTitleMl() {
        return titleMl;
    }

    public String getPublishDate() {
        return publishDate;
    }
}
