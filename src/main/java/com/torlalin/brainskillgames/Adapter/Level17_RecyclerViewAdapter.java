/*
 * Shows a list of ColorBars as rows whose image view background is the item's drawable resource.
 * The adapter keeps the caller's own list rather than a copy, so removeItem shrinks that same list
 * and animates the row away.
 */
package com.torlalin.brainskillgames.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlalin.brainskillgames.Model.ColorBars;
import com.torlalin.brainskillgames.R;

import java.util.List;

public class Level17_RecyclerViewAdapter extends RecyclerView.Adapter<Level17_RecyclerViewAdapter.MyViewHolder> {

    List<ColorBars> colorBars;
    Context context;

    public Level17_RecyclerViewAdapter(List<ColorBars> colorBars, Context context){
        this.colorBars = colorBars;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.level17_color_bar_item, parent, false);
        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView colorBar;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            colorBar = itemView.findViewById(R.id.bar);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ColorBars clrBars = colorBars.get(position);
        holder.colorBar.setBackgroundResource(clrBars.getDrawable());
    }

    @Override
    public int getItemCount() {
        return colorBars.size();
    }

    /**
     * The index must be within 0 to size minus one, or List.remove throws. The list is changed
     * before notifyItemRemoved so that getItemCount already reports the smaller size when the
     * RecyclerView reacts to the notification.
     */
    public void removeItem(int index) {
        colorBars.remove(index);
        notifyItemRemoved(index);
    }

}
