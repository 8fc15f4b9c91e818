/*
 * Builds the extra menu synchronously and hands it to onGetMenuSuccess before getExtraMenu
 * returns. The menu is a single web_view item whose URL is the fixed base plus "/employer" or
 * "/employee", depending on isEmployer, with a local drawable as its icon.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;

import com.zenleza.punpop.sso.R;
import com.zenleza.punpop.sso.model.MenuModel;

import java.util.ArrayList;
import java.util.List;

public class GetExtraMenuPrecenter {
    private ExtraMenuCallbaack extraMenuCallback;
    private String url = "https://uat.sso.go.th/ecps_mobile";
    private Context context ;

    public interface ExtraMenuCallbaack{
        void onGetMenuSuccess(List<MenuModel> menuModelList);
        void onGetMenuFail(String msg_error);
    }

    public GetExtraMenuPrecenter(Context context,ExtraMenuCallbaack extraMenuCallback){
        this.extraMenuCallback = extraMenuCallback;
        this.context = context;
    }

    public void getExtraMenu(boolean isEmployer){
        List<MenuModel> menuModelList = new ArrayList<>();

        MenuModel menuModel = new MenuModel();
        menuModel.setMenu_name("แจ้งประสบอันตราย");
        menuModel.setMenu_type("web_view");

        if(isEmployer){
            menuModel.setMenu_url(url+"/employer");
        }else {
            menuModel.setMenu_url(url+"/employee");
        }

        menuModel.setMenu_img_drawable(context.getResources().getDrawable(R.drawable.e_com_icon));
        // The "drawable" type makes ListMenuAdapter show this drawable instead of loading a URL
        // with Glide.
        menuModel.setMenu_img_type("drawable");
        menuModelList.add(menuModel);

        extraMenuCallback.onGetMenuSuccess(menuModelList);
    }

}
