/*
 * Shows a screen listing downloads from the system DownloadManager, with a Facebook native ad
 * added to the layout when the launching intent carries a placement id. onCreate sets the layout,
 * starts the ad load and builds the list. A handler then marks the adapter changed every second,
 * so the adapter queries the DownloadManager again for the row count and for each row's title,
 * status and progress. onDestroy removes the handler's callbacks, which ends the refresh loop.
 * showNativeAd is static and takes any activity, so another screen can use it if its layout has a
 * linear_root.
 */
package com.alriria.videoHD;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

public class Downloads extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DownloadAdapter adapter;
    /**
     * Created with the activity on the main thread, so the refresh runnable posted to it runs on
     * the UI thread and may touch views.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        // The ad loads asynchronously, so the list is built right away and the ad view is inserted
        // later.
        showNativeAd(this);
        showList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the refresh runnable would keep posting itself after the screen is gone,
        // holding on to the activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the native ad of the activity's "native" extra as the second child of its linear_root;
     * Settings shows it the same way.
     */
    static void showNativeAd(final Activity activity) {
        Intent intent = activity.getIntent();
        // With no intent, or with a missing or empty "native" extra, no ad is requested.
        if(intent != null){
            String nativePlacementId = intent.getStringExtra("native");
            if(nativePlacementId != null && !nativePlacementId.isEmpty()){
                final NativeAd nativeAd = new NativeAd(activity, nativePlacementId);
                nativeAd.setAdListener(new AdListener() {
                    // Load errors are ignored, so the layout simply keeps only its own children.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Add the Native Ad View to your content
                        View adView = NativeAdView.render(activity, nativeAd, NativeAdView.Type.HEIGHT_300);
                            LinearLayout root = (LinearLayout) activity.findViewById(R.id.linear_root);
                        // Index 1 puts the ad right after the first child, so linear_root must
                        // already have at least one child or addView throws.
                        root.addView(adView, 1);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                nativeAd.loadAd();
            }
        }
    }

    private void showList() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(Downloads.this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);

        // Every second the whole list is marked changed, which makes the adapter run getItemCount
        // and fillHolder again and show current progress; the runnable then posts itself again
        // until onDestroy clears the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                handler.postDelayed(this, 1000);
            }
        }, 1000);


    }
    /**
     * Keeps no list of its own: each count and each bind runs a fresh DownloadManager query, so
     * rows follow the downloads as they are at that moment.
     */
    class DownloadAdapter extends RecyclerView.Adapter{
        private DownloadManager downloadManager;

        public DownloadAdapter(){
            downloadManager =
                    (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            fillHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            DownloadManager.Query query = new DownloadManager.Query();
            // This filter must match the one in fillHolder, because positions counted here index
            // the same query's cursor there.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
            Cursor cursor = downloadManager.query(query);
            // The cursor is only needed for its size and is closed at once.
            int itemCount = cursor.getCount();
            cursor.close();
            return itemCount;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(Downloads.this);
            // Inflated with no parent, so the root attributes of view_holder are not applied as
            // layout params.
            return new ItemViewHolder(inflater.inflate(R.layout.view_holder, null));
        }

        public void fillHolder(ItemViewHolder holder, int position) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED  | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
            Cursor cursor = downloadManager.query(query);
            // A download can vanish between the count and the bind; a position past the end leaves
            // the holder unchanged.
            if (!cursor.moveToPosition(position)) {
                cursor.close();
                return;
            }
            TextView title = (TextView) holder.root.findViewById(R.id.title);
            TextView status = (TextView) holder.root.findViewById(R.id.tv_download_status);
            ProgressBar progressBar = (ProgressBar) holder.root.findViewById(R.id.pb_status);

            title.setText(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));

            // Every branch below sets the progress bar's visibility, because a recycled holder may
            // still show the bar from a running download.
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Sizes are longs, as a file may pass 2 GB; a total not known yet (-1) shows 0%.
                final int percent = total > 0 ? (int) ((downloaded * 100L) / total) : 0;
                // For example, 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25%
                // downloaded" with the bar at 25.
                status.setText(String.format("%d%% downloaded", percent));
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
            } else if (downloadStatus == DownloadManager.STATUS_PAUSED) {
                progressBar.setVisibility(View.GONE);
                status.setText("Paused");
            } else if (downloadStatus == DownloadManager.STATUS_PENDING) {
                progressBar.setVisibility(View.GONE);
                status.setText("Pending");
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                progressBar.setVisibility(View.GONE);
                // The reason column holds a numeric code, so the row shows that number as text.
                status.setText(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
            } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                progressBar.setVisibility(View.GONE);
                status.setText("Successful downloaded");
            }
            cursor.close();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * The whole inflated row; fillHolder looks up the title, status and progress bar
             * inside it on every bind.
             */
            public View root;

            public ItemViewHolder(View itemView) {
                super(itemView);
                root = itemView;
            }
        }
    }
}
