/*
 * Renders saved posts from Realm query results as cards showing an avatar, username, photo, save
 * time, and a play icon for entries that have a video link. Each button on a card forwards the
 * bound ItemSave and its position to a single onClickListener, and the overflow icon opens a popup
 * menu whose delete and goto actions reach the same listener. The results must be supplied through
 * update(RealmResults) before the RecyclerView counts items, and update() redraws after the caller
 * changes the data in place.
 */
package com.dorvanex.rapidsave.quick_adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

public class quick_ItemSaveAdapter extends RecyclerView.Adapter<quick_ItemSaveAdapter.ViewHolder> {
    private Context context;
    /**
     * Null until update(list) is called; getItemCount reads its size, so the first update has to
     * come before the list is attached and drawn.
     */
    private RealmResults<ItemSave> listItemSave;
    private onClickListener listener;

    public quick_ItemSaveAdapter(Context context, onClickListener listener) {
        this.context = context;
        this.listener=listener;
    }
    public void update(RealmResults<ItemSave> list){
        this.listItemSave =list;
        notifyDataSetChanged();
    }
    /**
     * Redraws without replacing the list, for when the same results have changed, for example
     * after a delete.
     */
    public void update(){
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView= LayoutInflater.from(context).inflate(R.layout.item_save_image,parent,false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position is captured at bind time and passed unchanged to every callback wired up on
        // this card.
        final ItemSave itemSave= listItemSave.get(position);
        final String linkVideo=itemSave.getLinkVideo();
        String linkAvatar=itemSave.getProfilePicUrl();

        // set avatar
        Glide.with(context).load(linkAvatar).into(holder.imgAvatar);

        // set username
        String userName=itemSave.getUserName();
        holder.tvUserName.setText(userName);

        // load image
        String linkPhoto=itemSave.getLinkImage();
        // The ic_image placeholder is shown while the photo at linkPhoto is loading.
        Glide.with(context).load(linkPhoto).placeholder(R.drawable.ic_image).into(holder.imgPhoto);


        // set time save
        String time=itemSave.getTime();
        holder.tvTime.setText(time);

        // An empty linkVideo marks a photo-only post; any other value shows the play icon.
        if(!linkVideo.equals("")){
            holder.imgPlay.setVisibility(View.VISIBLE);
        }else{
            holder.imgPlay.setVisibility(View.GONE);
        }


        holder.imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the view that currently shows this post's photo, together
                // with the item and its position.
                listener.clickSave(itemSave,position,holder.imgPhoto);
            }
        });
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.clickShare(itemSave,position,holder.imgPhoto);
            }
        });
        holder.rltPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the empty-link check so that tapping the play area of a photo-only post
                // does nothing.
                if(!linkVideo.equals("")){
                    listener.clickPlayVideo(itemSave,position);
                }
            }
        });

        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(context,holder.imgMore,itemSave,position);
            }
        });

    }
    /**
     * Builds a new menu from menu_item on every tap, anchored to the overflow icon, with a click
     * listener bound to this card's item and position.
     */
    private void showPopupMenu(Context context, View view,ItemSave itemSave,int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(itemSave,position));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return listItemSave.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        CircleImageView imgAvatar;
        TextView tvUserName;
        ImageView imgPhoto;
        ImageView imgShare;
        ImageView imgSave;
        TextView tvTime;
        ImageView imgPlay;
        RelativeLayout rltPlay;
        ImageView imgMore;
        public ViewHolder(View itemView) {
            super(itemView);
            imgAvatar= itemView.findViewById(R.id.imgAvatar);
            tvUserName= itemView.findViewById(R.id.tvUserName);
            imgPhoto= itemView.findViewById(R.id.imgPhoto);
            imgShare= itemView.findViewById(R.id.imgShare);
            imgSave= itemView.findViewById(R.id.imgSave);
            tvTime= itemView.findViewById(R.id.tvTime);
            imgPlay= itemView.findViewById(R.id.imgPlay);
            rltPlay= itemView.findViewById(R.id.rltPlay);
            imgMore= itemView.findViewById(R.id.imgMore);

        }
    }

    /**
     * Returning true tells PopupMenu the click was handled; menu ids other than actionDelete and
     * actionGoto return false.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        ItemSave itemSave;
        int position;

        public MyMenuItemClickListener(ItemSave itemSave, int position) {
            this.itemSave = itemSave;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.actionDelete:
                    listener.clickDelete(itemSave, position);
                    return true;
                case R.id.actionGoto:
                    listener.clickGoto(itemSave, position);
                    return true;
                default:
            }
            return false;
        }
    }


    /**
     * Implemented by the object passed to the constructor; each method receives the ItemSave on
     * the tapped card and its bind-time position.
     */
    public interface onClickListener{
        void clickSave(ItemSave itemSave, int position, ImageView imgPhoto);
        void clickShare(ItemSave itemSave, int position, ImageView imgPhoto);
        void clickPlayVideo(ItemSave itemSave, int position);
        void clickDelete(ItemSave itemSave, int position);
        void clickGoto(ItemSave itemSave, int position);
    }

}
