/*
 * Plain holder for one home-menu entry: its name and type, its target address, and how its icon is
 * given. The icon address has no setter and is only filled from the parsed data. The drawable is
 * supplied in code through its setter. Any field that is never filled reads as null through its
 * getter.
 */
package com.zenleza.punpop.sso.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the home menu. menu_img_type "url" shows menu_img_url through Glide; any other type
 * shows menu_img_drawable, which is never (de)serialized.
 */
public class MenuModel {
    private String menu_name;
    private String menu_type;
    private String menu_url;
    private String menu_img_type;
    private String menu_img_url;
    private transient Drawable menu_img_drawable;

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    public String getMenu_url() {
        return menu_url;
    }

    public void setMenu_url(String menu_url) {
        this.menu_url = menu_url;
    }

    public String getMenu_img_type() {
        return menu_img_type;
    }

    public void setMenu_img_type(String menu_img_type) {
        this.menu_img_type = menu_img_type;
    }

    public String getMenu_img_url() {
        return menu_img_url;
    }

    public Drawable getMenu_img_drawable() {
        return menu_img_drawable;
    }

    public void setMenu_img_drawable(Drawable menu_img_drawable) {
        this.menu_img_drawable = menu_img_drawable;
    }
}
