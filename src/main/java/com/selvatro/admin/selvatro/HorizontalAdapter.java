/*
 * Shows the bitmaps in Sell_Main.horizontalList as a row of thumbnails, each with a close icon
 * that removes that image. A removal deletes the same index from both horizontalList and
 * Sell_Main.imageList, so the two lists stay aligned by position.
 */
package com.selvatro.admin.selvatro;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
    private static int newPosition, size;
    private static Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView close;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageview);
            close = (TextView) view.findViewById(R.id.remove_image);
            // The close text view draws a glyph from the icon font; the font is loaded for each
            // new holder.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
            close.setTypeface(font);
        }
    }


    public HorizontalAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sell_recycler_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The adapter keeps no list of its own; position indexes Sell_Main.horizontalList
        // directly.
        holder.imageView.setImageBitmap(Sell_Main.horizontalList.get(position));

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound; the range-change notice below makes the
                // later rows rebind, so their listeners capture their new, shifted indexes.
                Sell_Main.horizontalList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, Sell_Main.horizontalList.size());
                Sell_Main.imageList.remove(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return Sell_Main.horizontalList.size();
    }


}
