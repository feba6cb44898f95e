/*
 * Runs the browser-style main screen, which has a tab list, a web view container, a URL/search box
 * and a download button. The download button posts the current page URL to a configurable server
 * and hands the chosen video link from the MessagePack reply to the system DownloadManager. At
 * startup a second POST to the same server returns the ad interval, the ad placement ids and an
 * optional web URL to open. Ads load through Facebook Audience Network, with MoPub as the fallback
 * on error, and a Timer repeats the interstitial attempt at the server-given interval. The static
 * ready flag keeps the go button inert until that startup request finishes, successfully or not,
 * and tab state is read from the static Tabs.currentTab.
 */
package com.alriria.videoHD;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.extra.PiwikApplication;
import org.piwik.sdk.extra.TrackHelper;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements MenuPopup.MenuInterface, WebViewer.Progress {

    /**
     * One client serves both the startup check and each video search; its callbacks run on OkHttp
     * worker threads, which is why every view change inside them is posted with runOnUiThread.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    private SwipeDismissListViewTouchListener swipeListener;
    /**
     * Filled from the search reply on a worker thread and read by index in the dialog callback, so
     * it must stay parallel to the labels array shown in that dialog; each new search replaces it.
     */
    private String[] videoUrls;

    private ListView tabList;

    private LinearLayout webContainer;

    private ProgressBar progressBar;

    private TabAdapter tabAdapter;

    /**
     * Prevents overlapping searches; set true before the request is enqueued and reset on failure,
     * on response, or in the parse error handler.
     */
    private boolean searching = false;

    /**
     * Static, so it persists across activity instances in the same process; the startup check sets
     * it true on every outcome (failure, success or parse exception), and the go button ignores
     * clicks until then.
     */
    public static boolean ready = false;
    /**
     * True only between the timer path's Facebook interstitial being displayed and dismissed; the
     * loadAds listener and the MoPub fallback never change it.
     */
    private boolean adShowing = false;

    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    private Tracker tracker;

    /**
     * Scheduled once, after a successful startup check; each tick hops from the Timer thread to
     * the UI thread and builds a fresh interstitial, which is shown as soon as it loads.
     */
    private TimerTask adTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the tick while a timer interstitial is on screen, so repeated ticks do
                    // not stack ads.
                    if(!adShowing) {
                        interstitialAd = new InterstitialAd(MainActivity.this, interstitialPlacementId);
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                adShowing = true;
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                adShowing = false;
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("Error", "Error: " + adError.getErrorMessage() + " Code: " + adError.getErrorCode());
                                // On a Facebook error the MoPub interstitial replaces the field;
                                // its loaded callback shows the field through MainActivity.this
                                // because the parameter of the same name shadows it.
                                moPubInterstitial = new MoPubInterstitial(MainActivity.this, mopubInterstitialId);
                                moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                                        MainActivity.this.moPubInterstitial.show();
                                    }

                                    @Override
                                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

                                    }

                                    @Override
                                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

                                    }

                                    @Override
                                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

                                    }

                                    @Override
                                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                                    }
                                });
                                moPubInterstitial.load();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Shown immediately on load; there is no separate step between
                                // loading and showing.
                                interstitialAd.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                        interstitialAd.loadAd();
                    }
                }
            });
        }
    };

    /**
     * Filled from the startup check reply before loadAds and the timer run; if that reply fails or
     * does not parse, they keep their initial values.
     */
    private String interstitialPlacementId = "";
    private String bannerPlacementId = "";
    private String nativePlacementId = "";

    private String mopubBannerId = "";
    private String mopubInterstitialId = "";
    private MoPubInterstitial moPubInterstitial;

    /**
     * Created only in the successful check path, so it stays null when the check fails, hence the
     * null test in onDestroy.
     */
    private Timer timer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops adTask from firing against a destroyed activity.
            timer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        tabList = (ListView) findViewById(R.id.view_stack);
        webContainer = (LinearLayout) findViewById(R.id.wv_top);
        tabAdapter = new TabAdapter(MainActivity.this);

        getSharedPreferences("settings", Context.MODE_PRIVATE);
        tracker = ((PiwikApplication) getApplication()).getTracker();
        // The Piwik dispatch interval is in milliseconds: 300000 ms batches tracked events for
        // five minutes.
        tracker.setDispatchInterval(300000);
        TrackHelper.track().download().with(tracker);
        TrackHelper.track().screen("/").title("MainActivity").with(tracker);

        ProgressBar searchProgress = (ProgressBar) findViewById(R.id.progressBar2);

        // MULTIPLY tints the indeterminate spinner's drawable red.
        searchProgress.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        // Requests the four runtime permissions; both listener methods are empty, so the outcome
        // is not acted on here.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }
        }).check();

        // The first tab must exist before selectTab(0) can place it in the web container.
        TabInterface firstTab = Tabs.createTab(this, this, tracker);

        tabList.setAdapter(tabAdapter);

        firstTab.getWebView();

        Tabs.selectTab(0, webContainer);

        progressBar = (ProgressBar) findViewById(R.id.pb1);

        findViewById(R.id.img_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the menu only when a current tab exists; otherwise the click does nothing.
                if(Tabs.currentTab != null) {

                    MenuPopup.showMenu(MainActivity.this, Tabs.currentTab.getWebView(), findViewById(R.id.img_option), MainActivity.this, tracker);
                }

            }
        });

        findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackHelper.track().event("download", "search").with(tracker);

                // While a search is running, a second press only shows the search_active toast.
                if (searching == false) {

                    // With no current tab, nothing happens: no spinner, no flag change, no
                    // request.
                    if (Tabs.currentTab != null) {

                        findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                        searching = true;

                        Toast.makeText(MainActivity.this, R.string.search_video, Toast.LENGTH_LONG).show();

                        // The server base comes from the "server" preference, with a built-in
                        // default, plus "/info.php"; the current tab's URL is sent as the form
                        // field "url".
                        Request request = new Request.Builder().url(getSharedPreferences("settings", Context.MODE_PRIVATE).getString("server", "http://203.0.113.1") + "/info.php").post(new FormBody.Builder().add("url", Tabs.currentTab.getWebView().getUrl().toString()).build()).build();

                        httpClient.newCall(request).enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // On a network failure the no_url toast is shown, and the flag and
                                // spinner are reset together on the UI thread.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(MainActivity.this, R.string.no_url, Toast.LENGTH_LONG).show();
                                        searching = false;
                                        findViewById(R.id.progressBar2).setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {

                                // Cleared at once on the worker thread, whatever the body holds;
                                // each branch below hides the spinner separately.
                                searching = false;

                                try {
                                    // The reply is a boolean found; if true, it continues with a
                                    // title string, an array header N and then N label/URL string
                                    // pairs. For example, true,"Clip",2,"720p",u1,"360p",u2 gives
                                    // labels {"720p","360p"} and videoUrls {u1,u2}.
                                    byte[] body = response.body().bytes();
                                    MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(body);
                                    boolean found = unpacker.unpackBoolean();

                                    if (found) {

                                        final String title = unpacker.unpackString();
                                        final int videoCount = unpacker.unpackArrayHeader();
                                        final String[] labels = new String[videoCount];
                                        videoUrls = new String[videoCount];

                                        // one label/url pair per video
                                        for (int i = 0; i < videoCount; i++) {
                                            labels[i] = unpacker.unpackString();
                                            videoUrls[i] = unpacker.unpackString();
                                        }

                                        MainActivity.this.runOnUiThread(new Runnable() {

                                            public void run() {
                                                findViewById(R.id.progressBar2).setVisibility(View.GONE);

                                                // The dialog lists the labels; the tapped index i
                                                // picks videoUrls[i], and the same title names every
                                                // choice.
                                                new MaterialDialog.Builder(MainActivity.this)
                                                        .title(R.string.video_file)
                                                        .items(labels)
                                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                                            @Override
                                                            public void onSelection(final MaterialDialog materialDialog, final View view, final int i, final CharSequence charSequence) {

                                                                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                                                                Uri uri = Uri.parse(videoUrls[i]);

                                                                DownloadManager.Request request = new DownloadManager.Request(uri);

                                                                request.setTitle(title);

                                                                // HONEYCOMB is API 11; the media-scan and
                                                                // notification-visibility calls are made only from
                                                                // that level up.
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                                                                    // Lets the media scanner index the finished file,
                                                                    // and keeps the notification visible during the
                                                                    // download and after it completes.
                                                                    request.allowScanningByMediaScanner();
                                                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                                }

                                                                SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

                                                                // Replaces both slash kinds so the title cannot add
                                                                // path levels, e.g. "a/b\c" becomes "a_b_c"; other
                                                                // characters pass unchanged.
                                                                String fileName = title.replace('/', '_').replace('\\', '_');

                                                                // The directory is the "downloadpath" preference,
                                                                // falling back to the external Downloads directory,
                                                                // and ".mp4" is always appended, e.g. title
                                                                // "My/Clip" gives .../Download/My_Clip.mp4.
                                                                request.setDestinationUri(Uri.fromFile(new File(sharedPreferences.getString("downloadpath", new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()) + "/" + fileName + ".mp4")));
                                                                downloadManager.enqueue(request);

                                                            }
                                                        })
                                                        .show();
                                            }
                                        });
                                    } else {

                                        // When found is false, only the no_video_found toast is
                                        // shown and the spinner hidden.
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                findViewById(R.id.progressBar2).setVisibility(View.GONE);
                                                Toast.makeText(MainActivity.this, R.string.no_video_found, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {

                                    // Any body or unpack error queues two toasts; only the second
                                    // one resets the flag and hides the spinner.
                                    e.printStackTrace();
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MainActivity.this, R.string.no_video_found, Toast.LENGTH_LONG).show();

                                        }
                                    });
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toast.makeText(MainActivity.this, R.string.no_url, Toast.LENGTH_LONG).show();
                                            searching = false;
                                            findViewById(R.id.progressBar2).setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }

                } else {

                    Toast.makeText(MainActivity.this, R.string.search_active, Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.go_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks before the startup check completes are dropped silently.
                if (ready) {

                    String urlToGo = ((EditText) findViewById(R.id.url_input)).getText().toString();

                    TrackHelper.track().event("go", urlToGo).with(tracker);

                    // Empty input, or no current tab, means nothing is loaded.
                    if (Tabs.currentTab != null && urlToGo != null && !urlToGo.isEmpty()) {

                        if (urlToGo.startsWith("www")) {

                            urlToGo = "http://" + urlToGo;
                        }

                        // Text with an http or https scheme loads as a URL; anything else becomes
                        // a search. Both branches refuse any text containing "youtube".
                        if (urlToGo.startsWith("http://") || urlToGo.startsWith("https://")) {

                            if (urlToGo.contains("youtube")) {

                                Toast.makeText(MainActivity.this, R.string.youtube_not_allow, Toast.LENGTH_LONG).show();
                            } else {

                                Tabs.currentTab.getWebView().loadUrl(urlToGo);
                            }
                        } else {

                            if (urlToGo.contains("youtube")) {

                                Toast.makeText(MainActivity.this, R.string.youtube_not_allow, Toast.LENGTH_LONG).show();
                            } else {
                                // Non-URL text becomes a Google video search (tbm=vid) with the
                                // text percent-encoded, e.g. "cat videos" gives q=cat%20videos.
                                Tabs.currentTab.getWebView().loadUrl("https://www.google.com/search?tbm=vid&q=" + Uri.encode(urlToGo));
                            }
                        }
                    }
                }
            }
        });

        // The startup check posts the package name as "app" to "/check.php" on the same configured
        // server.
        Request request = new Request.Builder().url(getSharedPreferences("settings", Context.MODE_PRIVATE).getString("server", "http://203.0.113.1") + "/check.php").post(new FormBody.Builder().add("app", getPackageName()).build()).build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure still unlocks the go button; in that case no ads load and no
                // timer starts.
                MainActivity.ready = true;
            }

            @Override
            public void onResponse(Call call, final Response response) {

                try {
                    byte[] body = response.body().bytes();
                    MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(body);
                    // The array header's count is read but not used; the fields then follow in
                    // fixed order: interval in ms, the Facebook interstitial, banner and native
                    // ids, the MoPub interstitial and banner ids, the open flag and the URL.
                    unpacker.unpackArrayHeader();

                    // ad interval and placement ids, then an optional web URL to open
                    final int timerTime = unpacker.unpackInt();
                    interstitialPlacementId = unpacker.unpackString();
                    bannerPlacementId = unpacker.unpackString();
                    nativePlacementId = unpacker.unpackString();
                    mopubInterstitialId = unpacker.unpackString();
                    mopubBannerId = unpacker.unpackString();

                    boolean openUrl = unpacker.unpackBoolean();
                    String url = unpacker.unpackString();

                    // The URL opens only when the flag is set and it has an http or https scheme;
                    // NEW_TASK starts it in its own task, and the Intent is started from this
                    // worker thread.
                    if (openUrl && (url.startsWith("http://") || url.startsWith("https://"))) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        MainActivity.this.startActivity(intent);
                    }

                    // loadAds adds views, so it is posted to the UI thread instead of running
                    // here.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAds();
                        }
                    });

                    timer = new Timer();
                    // The first run comes after timerTime ms, and runs repeat every timerTime ms,
                    // e.g. 60000 means one attempt a minute; a zero or negative interval makes
                    // Timer throw IllegalArgumentException, which the catch turns into ready=true
                    // after loadAds was already posted.
                    timer.schedule(adTask, timerTime, timerTime);

                    // Set last; if anything above throws, the catch sets it instead.
                    MainActivity.ready = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.ready = true;
                }
            }
        });

        // Selecting a tab shows its web view, syncs the URL box and swaps the list out for the web
        // container.
        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                TrackHelper.track().event("tab_select", String.valueOf(i)).with(tracker);

                Tabs.selectTab(i, webContainer);
                EditText urlInput = (EditText) findViewById(R.id.url_input);

                try {

                    // Used only as a check: when the tab's URL is rejected by new URL, the box
                    // shows "Home" instead.
                    new URL(Tabs.currentTab.getWebView().getUrl());
                    urlInput.setText(Tabs.currentTab.getWebView().getUrl());

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                    urlInput.setText("Home");
                }

                webContainer.setVisibility(View.VISIBLE);
                tabList.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.img_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Settings screen receives the native placement id under the "native" key; it
                // is still at its initial value if the startup check has not filled it yet.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(MainActivity.this, Settings.class);

                Bundle bundle = new Bundle();
                bundle.putString("native", nativePlacementId);
                intent.putExtras(bundle);

                MainActivity.this.startActivity(intent);
            }
        });

        swipeListener = new SwipeDismissListViewTouchListener(tabList, new SwipeDismissListViewTouchListener.DismissCallbacks() {

            @Override
            public boolean canDismiss(int position) {

                // The last remaining tab cannot be swiped away, so swiping never empties the list.
                return Tabs.getTabCount() != 1;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                // Positions arrive in descending order, so each removal leaves the lower indexes
                // still pending valid, e.g. {4,1} removes 4 and then 1.
                for (int i : reverseSortedPositions) {

                    Tabs.removeTab(i);
                }

                tabAdapter.notifyDataSetChanged();
            }
        });

        // The one listener takes both the touch events and the list's scroll events through the
        // scroll listener it builds.
        tabList.setOnTouchListener(swipeListener);
        tabList.setOnScrollListener(swipeListener.makeScrollListener());

        ((ShareButton) findViewById(R.id.share_button)).setShareContent(new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())).setShareHashtag(new ShareHashtag.Builder().setHashtag("#videodownloader").build()).build());
    }

    /**
     * Called once, after a successful startup check; it loads an interstitial shown on load, with
     * a MoPub fallback, and a banner in the adplace container, which is replaced by a MoPub banner
     * if the Facebook banner errors.
     */
    private void loadAds() {

        // Overwrites the same field that adTask later replaces on each tick.
        interstitialAd = new InterstitialAd(this, interstitialPlacementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Error", "Error: " + adError.getErrorMessage() + " Code: " + adError.getErrorCode());
                moPubInterstitial = new MoPubInterstitial(MainActivity.this, mopubInterstitialId);
                moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        MainActivity.this.moPubInterstitial.show();
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                    }
                });
                moPubInterstitial.load();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();

        bannerAd = new AdView(this, bannerPlacementId, AdSize.BANNER_HEIGHT_50);

        final LinearLayout adPlace = (LinearLayout) findViewById(R.id.adplace);
        adPlace.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                // Clears the failed Facebook banner before the MoPub view takes its place.
                adPlace.removeAllViews();

                MoPubView view = new MoPubView(MainActivity.this);

                // Converts 50 dp to pixels to match BANNER_HEIGHT_50, e.g. 100 px at a density of
                // 2.0.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

                adPlace.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                view.setAdUnitId(mopubBannerId);

                view.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView moPubView) {

                        // The container becomes visible only once some banner has actually loaded.
                        adPlace.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {

                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {

                    }
                });

                view.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Same visibility rule as the MoPub path: the container shows only after a
                // successful load.
                adPlace.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        bannerAd.loadAd();
    }

    @Override
    public void setPageProgress(int progress) {

        // The page progress value is passed straight to the bar, with no scaling.
        progressBar.setProgress(progress);
    }

    @Override
    public void showProgress() {

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUrlChange(final String url) {

        // Posted to the UI thread so the callback may arrive from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Only URLs that new URL accepts replace the box text; rejected values leave
                    // the text as it was.
                    new URL(url);
                    ((EditText) findViewById(R.id.url_input)).setText(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClickTab() {

        // With no tabs, only the no_tab toast is shown and the views stay as they are.
        if (tabList.getCount() > 0) {
            tabList.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
            // Invalidating makes the list rebuild its rows so they reflect the current tabs.
            tabAdapter.notifyDataSetInvalidated();
        } else {

            Toast.makeText(MainActivity.this, R.string.no_tab, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClickDownload() {

        // The Downloads screen gets the native placement id under "native", the same way Settings
        // does.
        Intent intent = new Intent(MainActivity.this, Downloads.class);

        Bundle bundle = new Bundle();
        bundle.putString("native", nativePlacementId);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void onClickNewTab() {

        // The new tab is appended, so its index is count minus one; the URL box is reset to
        // "Home".
        Tabs.createTab(this, this, tracker);
        Tabs.selectTab(Tabs.getTabCount() - 1, webContainer);

        ((EditText) findViewById(R.id.url_input)).setText("Home");
    }
}
