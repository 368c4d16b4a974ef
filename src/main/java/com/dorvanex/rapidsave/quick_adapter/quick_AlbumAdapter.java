/*
 * Shows a grid of local media files from an array of file paths, loading each file as a thumbnail
 * through Glide. The page value passed with the paths picks the mode: 0 treats entries as images,
 * and 1 treats them as videos with a play overlay. A tap reports the position and path to the
 * listener callback that matches the mode.
 */
package com.dorvanex.rapidsave.quick_adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvanex.rapidsave.R;

import java.io.File;

public class quick_AlbumAdapter extends RecyclerView.Adapter<quick_AlbumAdapter.ViewHolder> {

    private Context context;
    private onClickListener listener;
    private String listPath[];
    private int page=0;

    public quick_AlbumAdapter(Context context, onClickListener listener) {
        this.context = context;
        this.listener=listener;
        // Starts with an empty array so getItemCount returns 0 before the first update call.
        this.listPath =new String[0];
    }
    /**
     * Swaps in the caller's array and mode together, then redraws every row; the array reference
     * is stored as given, so later changes the caller makes to it appear on the next bind.
     */
    public void update(String listPath[],int page) {
        this.listPath = listPath;
        this.page=page;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView= LayoutInflater.from(context).inflate(R.layout.item_album,parent,false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String path=listPath[position];
        File file=new File(path);
        Uri uri=Uri.fromFile(file);
        Glide.with(context).load(uri).centerCrop().into(holder.item_album);

        // A page value other than 0 or 1 sets neither the overlay visibility nor a click listener
        // in this method.
        if(page==0){
            holder.imgVideo.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.clickItemImage(position,path);
                }
            });
        }else if(page==1){
            holder.imgVideo.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.clickItemVideo(position,path);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return listPath.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView item_album,imgVideo;
        public ViewHolder(View itemView) {
            super(itemView);
            item_album= itemView.findViewById(R.id.item_album);
            imgVideo= itemView.findViewById(R.id.imgVideo);
        }
    }

    /**
     * Which callback fires depends on the page value passed to update, not on the actual type of
     * the file.
     */
    public interface onClickListener{
        void clickItemImage(int position, String link);
        void clickItemVideo(int position, String link);
    }

}
