// Stand-in for the analytics library's tracked activity, which is not rebuilt here: a plain
// Activity that reports nothing.
package google.analytics.easytracker;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
