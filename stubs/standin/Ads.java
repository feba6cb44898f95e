/* What the ad services' stand-ins (Audience Network, MoPub) share; no ad service is reached. */
package standin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class Ads {
    /** A load: loaded when the id is non-empty, else failed, answered on the main thread. */
    public static void load(String id, Runnable loaded, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(id != null && !id.isEmpty() ? loaded : failed);
    }

    /** An ad view: the word "Ad" on a solid colour, at least heightDp high. */
    public static TextView view(TextView view, int heightDp, int background, int text) {
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(background);
        view.setTextColor(text);
        view.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, view.getResources().getDisplayMetrics()));
        return view;
    }

    /** An interstitial: a dialog showing "Ad"; closing it dismisses the ad. */
    public static void showInterstitial(Context context, Runnable dismissed) {
        new AlertDialog.Builder(context).setMessage("Ad").setOnDismissListener(dialog -> dismissed.run()).show();
    }
}
