/*
 * Robolectric tests that drive the whole app against a local HTTP backend whose settings file each
 * test writes. setUp clears static state that earlier tests leave behind, writes the settings,
 * starts the backend and points the app at it, all before a test calls launch or launchReady.
 * Helpers click through the UI, read toasts and dialogs from the shadows, and pull started intents
 * off the activity's queue. waitFor bridges real background threads and the paused main looper.
 */
package com.alriria.videoHD;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.AdView;
import com.karumi.dexter.Dexter;
import com.mopub.mobileads.MoPubView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.piwik.sdk.Tracker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * HTTP server the app is pointed at; tests may add pages to it or stop it early.
     */
    private HttpServer backend;
    private Path settingsFile;
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Tabs keeps its list in a static field and the JVM is reused, so tabs from the previous
        // test would otherwise still be counted.
        while (Tabs.getTabCount() > 0) {
            Tabs.removeTab(0);
        }
        // Reset so that launchReady waits for this launch's settings, not for a flag left true
        // earlier.
        MainActivity.ready = false;
        // Nulls Dexter's static instance field by reflection, so no instance from an earlier test
        // is carried into this one.
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        settingsFile = Files.createTempFile("settings", ".properties");
        settings();
        // Port 0 lets the system pick a free port, which local() reads back.
        backend = Backend.start(0, settingsFile);
        // commit() writes synchronously, so the server address is stored before any activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server", local("")).commit();
    }

    @After
    public void tearDown() {
        backend.stop(0);
    }

    /** The shipped backend settings, with an hour between interstitials, then the given ones. */
    private void settings(String... overrides) throws Exception {
        // Relative path, resolved against the working directory the tests run from.
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/backend/settings.properties")));
        // 3600000 ms is one hour; interstitialTimerShowsOneAdAtATime overrides it with 200.
        lines.add("interval=3600000");
        lines.addAll(Arrays.asList(overrides));
        // Bare keys get the package prefix, so "banner=" becomes "com.alriria.videoHD.banner=".
        // Already prefixed keys and comment lines stay as they are.
        lines.replaceAll(line -> line.startsWith("com.") || line.startsWith("#") ? line : "com.alriria.videoHD." + line);
        Files.write(settingsFile, lines);
    }

    private String local(String path) {
        return "http://127.0.0.1:" + backend.getAddress().getPort() + path;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including ones posted by background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; the final assertion turns a timeout
        // into a failure.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes its window
        // visible.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = main.get();
    }

    private void launchReady() throws InterruptedException {
        launch();
        // The extra idle runs whatever was posted after ready turned true.
        waitFor(() -> MainActivity.ready);
        idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void menu(String title) {
        view(R.id.img_option).performClick();
        // The shadow returns the popup that img_option just built, and its listener is called
        // directly with the entry whose title matches, instead of tapping the popup.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The next activity the app started that matches, skipping the others. */
    private Intent started(Predicate<Intent> match) {
        // Each call consumes intents from the activity's queue: unmatched ones are dropped, and
        // null means none was left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !match.test(intent)) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private Intent started(Class<?> screen) {
        // The null check skips implicit intents, such as ACTION_VIEW, that carry no component.
        return started(i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void startComesUpWithOneTabPermissionsAndTracking() {
        launch();
        // launch does not wait for the backend, so these checks cover only what happens as the
        // activity starts.
        assertTrue(activity.getApplication() instanceof Application);
        assertEquals(1, Tabs.getTabCount());
        // Dexter's permission activity was started.
        assertTrue(started(i -> i.getComponent().getClassName().equals("com.karumi.dexter.DexterActivity")) != null);
        Tracker tracker = ((Application) activity.getApplication()).getTracker();
        // Tracker hits must include the download event and the MainActivity screen view.
        assertTrue(tracker.getHits().containsAll(Arrays.asList("download", "screen / MainActivity")));
    }

    @Test
    public void backendSettingsLoadAdsAndOpenNoUrl() throws Exception {
        launchReady();
        // With the shipped settings, the banner slot holds an Audience Network AdView and an
        // interstitial dialog is up.
        assertEquals(View.VISIBLE, view(R.id.adplace).getVisibility());
        assertTrue(((ViewGroup) view(R.id.adplace)).getChildAt(0) instanceof AdView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No ACTION_VIEW intent was started, so no address was opened.
        assertNull(started(i -> Intent.ACTION_VIEW.equals(i.getAction())));
    }

    @Test
    public void emptyAudienceNetworkIdsFallBackToMoPubAndTheFlagOpensTheUrl() throws Exception {
        // Empty ids for both ad slots, plus the flag and address that make the app open a URL.
        settings("banner=", "interstitial=", "open_url=true", "url=http://news.test/today");
        launchReady();
        // The MoPub banner may appear only after ready, so it is waited for.
        waitFor(() -> ((ViewGroup) view(R.id.adplace)).getChildAt(0) instanceof MoPubView);
        assertEquals(View.VISIBLE, view(R.id.adplace).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://news.test/today", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void interstitialTimerShowsOneAdAtATime() throws Exception {
        settings("interval=200");
        launchReady();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // Three more 200 ms intervals pass while an interstitial is still open, and no further
        // dialog is shown.
        Thread.sleep(600);
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // After the activity is destroyed and the open ad dismissed, another 600 ms must still add
        // no dialog.
        main.destroy();
        Thread.sleep(100);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        Thread.sleep(600);
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void goOpensAddressesAndSearches() throws Exception {
        // No settings lines at all; the launch must still reach ready.
        Files.write(settingsFile, new byte[0]);
        launchReady();
        WebView webView = Tabs.currentTab.getWebView();
        TextView input = view(R.id.url_input);
        // While ready is false, pressing go loads nothing and the view keeps its null URL.
        MainActivity.ready = false;
        input.setText("http://a.test/");
        view(R.id.go_button).performClick();
        assertNull(webView.getUrl());
        MainActivity.ready = true;
        String search = "https://www.google.com/search?tbm=vid&q=cats";
        String[][] cases = {{"http://a.test/", "http://a.test/"}, {"www.b.test", "http://www.b.test"}, {"cats", search},
                {"https://youtube.com/x", search}, {"youtube cats", search}, {"", search}};
        for (String[] c : cases) {
            // Cleared so each case's toast check sees only that click's toast.
            ShadowToast.reset();
            input.setText(c[0]);
            view(R.id.go_button).performClick();
            assertEquals(c[0], c[1], webView.getUrl());
            assertEquals(c[0].contains("youtube"), activity.getString(R.string.youtube_not_allow).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private void swipe(ListView list, int row) {
        View child = list.getChildAt(row);
        float y = child.getTop() + child.getHeight() / 2f;
        // Press near the left edge at mid-row, move 95 px, then release 5 px from the right edge.
        // That is a travel of the width minus 10, well over half a row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        idle();
    }

    @Test
    public void menuAddsListsSwipesAndSelectsTabsAndReloads() {
        launch();
        WebView first = Tabs.currentTab.getWebView();
        first.loadUrl("http://a.test/");
        menu("New tab");
        assertEquals("Home", text(view(R.id.url_input)));
        menu("Reload");
        // The reload goes to the new current tab, not to the first one.
        assertEquals(1, shadowOf(Tabs.currentTab.getWebView()).getReloadInvocations());
        menu("New tab");
        menu("Tabs");
        ListView tabs = view(R.id.view_stack);
        assertEquals(View.GONE, view(R.id.wv_top).getVisibility());
        idle();
        // Three rows: the loaded first tab, then the two new tabs, which show "Home".
        assertEquals(3, tabs.getChildCount());
        assertEquals("Home", text(tabs.getChildAt(1)));
        // Swiping row 2 before row 1 keeps the lower index valid after the first removal.
        swipe(tabs, 2);
        swipe(tabs, 1);
        assertEquals(1, tabs.getCount());
        // With one tab left, the swipe removes nothing.
        swipe(tabs, 0);
        assertEquals(1, Tabs.getTabCount());
        assertEquals("http://a.test/", text(tabs.getChildAt(0)));
        // Clicking the remaining row selects the first tab again, shows its address and hides the
        // list.
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        assertEquals(first, Tabs.currentTab.getWebView());
        assertEquals("http://a.test/", text(view(R.id.url_input)));
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void pageLoadDrivesTheProgressBarAndAddress() {
        launch();
        WebView webView = Tabs.currentTab.getWebView();
        ProgressBar bar = view(R.id.pb1);
        // The clients are called directly through the shadow, so no network or real loading is
        // involved.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://a.test/page", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("http://a.test/page", text(view(R.id.url_input)));
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://a.test/page");
        assertEquals(View.GONE, bar.getVisibility());
    }

    private void page(String path, String html) {
        backend.createContext(path, exchange -> {
            // The content length is the character count, which equals the byte count only because
            // the pages are ASCII.
            exchange.sendResponseHeaders(200, html.length());
            exchange.getResponseBody().write(html.getBytes());
            exchange.close();
        });
    }

    @Test
    public void settingsFolderIsWhereThePickedVideoDownloads() throws Exception {
        // One video has a relative src and a label; the other has only a source child with an
        // absolute path.
        page("/holiday.html", "<title>Holiday</title><video src=\"clips/one.mp4\" label=\"First\"></video>"
                + "<video><source src='/media/two.mp4' type='video/mp4'></video>");
        launchReady();
        view(R.id.img_settings).performClick();
        Settings settings = Robolectric.buildActivity(Settings.class, started(Settings.class)).setup().get();
        idle();
        // Child 1 of linear_root is an ad showing "Ad"; the noAd screen built below with the
        // native extra has three children.
        assertEquals("Ad", text(((ViewGroup) settings.findViewById(R.id.linear_root)).getChildAt(1)));
        TextView path = settings.findViewById(R.id.download_path);
        path.setText("/sdcard/Movies");
        settings.findViewById(R.id.save_button).performClick();
        // Saving an empty path is refused with a toast and leaves /sdcard/Movies stored, which the
        // download destination below confirms.
        path.setText("");
        settings.findViewById(R.id.save_button).performClick();
        assertEquals(settings.getString(R.string.path_empty), ShadowToast.getTextOfLatestToast());
        Settings noAd = Robolectric.buildActivity(Settings.class, new Intent().putExtra("native", "")).setup().get();
        idle();
        assertEquals(3, ((ViewGroup) noAd.findViewById(R.id.linear_root)).getChildCount());

        Tabs.currentTab.getWebView().loadUrl(local("/holiday.html"));
        view(R.id.download_button).performClick();
        // A second click while the search is still running gets the search_active toast.
        view(R.id.download_button).performClick();
        assertEquals(activity.getString(R.string.search_active), ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Each item is the video's label when it has one, else the file name from its URL.
        assertEquals(Arrays.asList("First", "two.mp4"), dialog.getItems());
        dialog.onItemSelected(dialog, new View(activity), 1, "two.mp4", false);
        Cursor download = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertEquals(1, download.getCount());
        download.moveToFirst();
        // The title comes from the page title, and the relative source resolves against the
        // backend address. The file lands in the saved folder as Holiday.mp4.
        assertEquals("Holiday", download.getString(download.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        assertEquals(local("/media/two.mp4"), download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("file:///sdcard/Movies/Holiday.mp4", download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
    }

    @Test
    public void pageWithoutVideoListsNothingAndAStoppedBackendSaysNoUrl() throws Exception {
        page("/plain.html", "<title>Plain</title>text");
        launchReady();
        Tabs.currentTab.getWebView().loadUrl(local("/plain.html"));
        view(R.id.download_button).performClick();
        waitFor(() -> activity.getString(R.string.no_video_found).equals(ShadowToast.getTextOfLatestToast()));
        // The search's progress bar is hidden again after the no-video result.
        assertEquals(View.GONE, view(R.id.progressBar2).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Once the backend is gone, the next search ends with the no_url toast.
        backend.stop(0);
        view(R.id.download_button).performClick();
        waitFor(() -> activity.getString(R.string.no_url).equals(ShadowToast.getTextOfLatestToast()));
        view(R.id.download_button).performClick();
        // Read right after the click, the latest toast is search_video, shown as the search
        // starts.
        assertEquals(activity.getString(R.string.search_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonSharesTheStoreLinkWithHashtag() {
        launch();
        view(R.id.share_button).performClick();
        Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // The chooser wraps the shared intent, whose text is the app's store page address followed
        // by a hashtag.
        assertEquals("https://play.google.com/store/apps/details?id=com.alriria.videoHD #videodownloader",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void downloadsScreenFollowsEachDownload() throws Exception {
        launchReady();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        int[] statuses = {DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_FAILED, DownloadManager.STATUS_SUCCESSFUL};
        DownloadManager.Request[] requests = new DownloadManager.Request[4];
        for (int i = 0; i < 4; i++) {
            requests[i] = new DownloadManager.Request(Uri.parse("http://a.test/" + i)).setTitle("Video " + i);
            // Every download gets the same reason through DownloadManagerShadow, but only the
            // failed row shows it.
            DownloadManagerShadow.setReason(manager.enqueue(requests[i]), DownloadManager.ERROR_INSUFFICIENT_SPACE);
            shadowOf(requests[i]).setStatus(statuses[i]);
        }
        // 3,000,000,000 bytes is beyond the int range; 750,000,000 of it must still come out as
        // 25%.
        shadowOf(requests[0]).setTotalSize(3000000000L);
        shadowOf(requests[0]).setBytesSoFar(750000000);
        menu("Downloads");
        ActivityController<Downloads> screen = Robolectric.buildActivity(Downloads.class, started(Downloads.class)).setup();
        Downloads downloads = screen.get();
        idle();
        assertEquals("Ad", text(((ViewGroup) downloads.findViewById(R.id.linear_root)).getChildAt(1)));
        RecyclerView list = downloads.findViewById(R.id.recycler_view);
        // Expected status per row: the running row shows its percentage and the failed row shows
        // the numeric reason.
        String[] texts = {"25% downloaded", "Pending", String.valueOf(DownloadManager.ERROR_INSUFFICIENT_SPACE), "Successful downloaded"};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals("Video " + i, text(row.findViewById(R.id.title)));
            assertEquals(texts[i], text(row.findViewById(R.id.tv_download_status)));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.pb_status).getVisibility());
        }
        assertEquals(25, ((ProgressBar) list.getChildAt(0).findViewById(R.id.pb_status)).getProgress());
        shadowOf(requests[1]).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // One second on the clock lets the screen's refresh pick up the changed status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Successful downloaded", text(list.getChildAt(1).findViewById(R.id.tv_download_status)));
        screen.destroy();
        // Nine seconds after destroy, no task remains scheduled on the main looper, so the
        // screen's refresh has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        Downloads noAd = Robolectric.buildActivity(Downloads.class, new Intent().putExtra("native", "")).setup().get();
        idle();
        // Built with the native extra, the screen has only two children in linear_root.
        assertEquals(2, ((ViewGroup) noAd.findViewById(R.id.linear_root)).getChildCount());
    }
}
