/*
 * Shows a horizontal strip of tool icons inside a popup window. The constructor only keeps a
 * context and the tool list; buildView inflates the given layout and hands that same list to an
 * inner adapter on a horizontal RecyclerView with id note_list. Each row loads its icon from the
 * entry's icon URL with Picasso, and a tap passes the tapped ImageView, the widget URL and the
 * description to the listener set by addEvToolListener.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.reader.kitaboosdkrenderer.R;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CustomEVToolsView extends PopupWindow {

    /**
     * Kept by reference, not copied, and passed unchanged to the adapter.
     */
    private ArrayList<CustomEVToolsVO> evToolsList;
    private Context mContext;
    private View layoutView;
    private RecyclerView evToolsRecyclerView;
    private CustomEVToolsAdapter customEVToolsAdapter;
    private AddEvToolActionListeners mListeners;

    public CustomEVToolsView(Context context, ArrayList<CustomEVToolsVO> evToolsList) {
        mContext = context;
        this.evToolsList = evToolsList;
    }


    /**
     * Inflates the layout resource with no parent and builds the list inside it, so getView
     * returns null until this has run. The layout must hold a RecyclerView with id note_list.
     */
    public void buildView(int id) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutView = inflater.inflate(id, null);
        initView(layoutView);
    }

    private void initView(View layoutView) {
        evToolsRecyclerView = (RecyclerView) layoutView.findViewById(R.id.note_list);
        customEVToolsAdapter = new CustomEVToolsAdapter(mContext, evToolsList);
        // Horizontal and not reversed, so entries run left to right in list order.
        evToolsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        evToolsRecyclerView.setAdapter(customEVToolsAdapter);
    }

    public View getView() {
        return layoutView;
    }

    /**
     * Holds one listener, and a later call replaces it. Set it before any icon is tapped, since
     * the click handler calls it with no null check.
     */
    public void addEvToolListener(AddEvToolActionListeners listener) {
        this.mListeners = listener;

    }

    /**
     * Adapter over the shared tool list that builds one ev_tools_item row, holding a single image,
     * per entry.
     */
    private class CustomEVToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<CustomEVToolsVO> evToolsSize;
        private Context mContext;


        public CustomEVToolsAdapter(Context context, ArrayList<CustomEVToolsVO> evToolsSize) {
            mContext = context;
            this.evToolsSize = evToolsSize;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches each row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ev_tools_item, parent, false);
            ToolViewHolder holder = new ToolViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ToolViewHolder viewHolder = (ToolViewHolder) holder;
            final CustomEVToolsVO customEVToolsVO = evToolsSize.get(position);

            // Picasso fetches the image off the main thread and sets it on the view when it
            // arrives.
            Picasso.with(mContext).load(customEVToolsVO.getIconURL()).into(viewHolder.toolImage);
            // A fresh listener is set on each bind, so a recycled row always reports the entry it
            // shows now.
            viewHolder.toolImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListeners.onEvToolClicked(viewHolder.toolImage, customEVToolsVO.getWidgetURL(), customEVToolsVO.getWidGetDescription());
                }
            });
        }

        private Bitmap getBitmapFromURL(String src) {
            final Bitmap[] myBitmap = new Bitmap[1];
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    try {
                        Log.e("EVTOOL_src", src);
                        URL url = new URL(src);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        myBitmap[0] = BitmapFactory.decodeStream(input);
                        Log.e("EVTOOL_Bitmap", "returned");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            return myBitmap[0];
        }

        @Override
        public int getItemCount() {
            // Reads the list's current size on every call.
            return evToolsSize.size();
        }

        /**
         * Finds tool_image once per row so binding skips the lookup.
         */
        private class ToolViewHolder extends RecyclerView.ViewHolder {
            private ImageView toolImage;

            public ToolViewHolder(View itemView) {
                super(itemView);
                toolImage = (ImageView) itemView.findViewById(R.id.tool_image);
            }
        }
    }
}
