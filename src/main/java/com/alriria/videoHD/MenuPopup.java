/*
 * Builds and shows an options popup anchored to a view, with four fixed entries whose item ids 0
 * to 3 also set their order. One click listener first records a tracker event named after the
 * clicked title. It then routes ids 0, 1 and 2 to the matching MenuInterface callback and reloads
 * the given WebView for anything else.
 */
package com.alriria.videoHD;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.piwik.sdk.Tracker;
import org.piwik.sdk.extra.TrackHelper;

/**
 * The options popup: Tabs, New tab and Downloads go to the MenuInterface, Reload reloads the page.
 */
public class MenuPopup {

    public interface MenuInterface {
        void onClickTab();

        void onClickNewTab();

        void onClickDownload();
    }

    public static void showMenu(Activity activity, final WebView webView, View anchor, final MenuInterface menuInterface, final Tracker tracker) {
        // A new PopupMenu is built on each call, so entries and listener never carry over between
        // shows.
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, 0, 0, "Tabs");
        menu.add(Menu.NONE, 1, 1, "New tab");
        menu.add(Menu.NONE, 2, 2, "Downloads");
        menu.add(Menu.NONE, 3, 3, "Reload");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                TrackHelper.track().event("menu", item.getTitle().toString()).with(tracker);
                switch (item.getItemId()) {
                    case 0:
                        menuInterface.onClickTab();
                        break;
                    case 1:
                        menuInterface.onClickNewTab();
                        break;
                    case 2:
                        menuInterface.onClickDownload();
                        break;
                    // Id 3 has no case of its own and lands here.
                    default:
                        webView.reload();
                }
                // Returning true marks every click as consumed.
                return true;
            }
        });
        popup.show();
    }
}
