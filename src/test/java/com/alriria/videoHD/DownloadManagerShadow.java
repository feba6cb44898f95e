/*
 * Replaces DownloadManager.query under Robolectric and ignores the filters of the Query it is
 * given. Tests set a reason per download id beforehand through setReason. Each query then builds a
 * fresh cursor from the shadow's enqueued requests plus those reasons.
 */
package com.alriria.videoHD;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's DownloadManager for the tests and the start: Robolectric's shadow, whose query answers
 * a full cursor over every enqueued request with its status, sizes, reason and addresses.
 */
@Implements(DownloadManager.class)
public class DownloadManagerShadow extends ShadowDownloadManager {
    /**
     * Static, so reasons persist across queries and tests in the same JVM; ids without an entry
     * report reason 0.
     */
    private static final Map<Long, Integer> reasons = new HashMap<>();

    public static void setReason(long id, int reason) {
        reasons.put(id, reason);
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE,
                DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI});
        // Ids are walked upward from 0, skipping gaps, until as many requests are found as the
        // shadow holds; with requests 0, 1 and 3 it visits ids 0 to 3.
        for (long id = 0, found = 0; found < getRequestCount(); id++) {
            DownloadManager.Request request = getRequest(id);
            if (request != null) {
                found++;
                ShadowRequest r = shadowOf(request);
                // The request's destination fills the local URI column, which the tests read as
                // the saved file's address.
                cursor.addRow(new Object[]{id, r.getTitle(), r.getStatus(), r.getTotalSize(), r.getBytesSoFar(),
                        reasons.getOrDefault(id, 0), r.getUri(), r.getDestination()});
            }
        }
        return cursor;
    }
}
