/*
 * Shows a list of MenuModel items in a RecyclerView, one inflated custom_mainmenu row per item,
 * and passes the tapped item to the CallbackClickItem given at construction. onCreateViewHolder
 * builds a SetMenuViewHolder, onBindViewHolder fills it through setItemMenu and sets the row's
 * click listener, and getItemCount sizes the list from the same backing list. The adapter keeps a
 * reference to the list it was given rather than building its own.
 */
package com.zenleza.punpop.sso.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenleza.punpop.sso.R;
import com.zenleza.punpop.sso.model.MenuModel;

import java.util.List;

public class ListMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MenuModel> menuModelList;
    private CallbackClickItem callbackClickItem;

    public interface CallbackClickItem{
        public void onClickItem(MenuModel menuModel);
    }

    public ListMenuAdapter(Context context , List<MenuModel> menuModelList , CallbackClickItem callbackClickItem){
        this.context = context;
        this.menuModelList = menuModelList;
        this.callbackClickItem = callbackClickItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mainmenu, parent ,false);
        return new SetMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder returns a SetMenuViewHolder for every
        // viewType.
        SetMenuViewHolder viewHolder = (SetMenuViewHolder)holder;
        viewHolder.setItemMenu(menuModelList.get(position));
        // Each bind replaces the row's previous listener, so a recycled row reports the item it
        // was most recently bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbackClickItem.onClickItem(menuModelList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuModelList.size();
    }

    /**
     * This is an inner class rather than a static one, so setItemMenu can use the adapter's
     * context for Glide.
     */
    public class SetMenuViewHolder extends RecyclerView.ViewHolder{
        private ImageView menu_img;
        private TextView menu_text;

        public SetMenuViewHolder(View itemView) {
            super(itemView);
            menu_img = (ImageView)itemView.findViewById(R.id.menu_img);
            menu_text = (TextView)itemView.findViewById(R.id.menu_text);
        }

        public void setItemMenu(MenuModel menuModel){
            // Only the exact type "url" loads the image from menu_img_url with Glide; any other
            // value, such as "drawable", shows menu_img_drawable. The type must not be null,
            // because equals is called on it.
            if(menuModel.getMenu_img_type().equals("url")){
                Glide.with(context).load(menuModel.getMenu_img_url()).into(menu_img);
            }else {
                menu_img.setImageDrawable(menuModel.getMenu_img_drawable());
            }

            menu_text.setText(menuModel.getMenu_name());
        }
    }
}
