package dkh.idex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of Activity.createPendingResult, which Robolectric leaves out (it gives null): a
 * PendingIntent whose send(code, data) reaches the activity's onActivityResult(requestCode, code,
 * data) on the main thread, as Android delivers it. Use with @Config(shadows = PendingResultShadow.class).
 */
@Implements(Activity.class)
public class PendingResultShadow extends ShadowActivity {

    private static int count;

    @RealObject
    private Activity activity;

    /** "requestCode:resultCode" of every result delivered to the activity, in order. */
    private final List<String> delivered = new ArrayList<>();

    static List<String> delivered(Activity activity) {
        return ((PendingResultShadow) Shadow.extract(activity)).delivered;
    }

    @Implementation
    protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        String action = "dkh.test.PENDING_RESULT_" + (++count);
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                delivered.add(requestCode + ":" + getResultCode());
                shadowOf(activity).internalCallDispatchActivityResult(null, requestCode, getResultCode(), result);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return PendingIntent.getBroadcast(activity, requestCode,
                new Intent(action).setPackage(activity.getPackageName()), PendingIntent.FLAG_MUTABLE);
    }
}
