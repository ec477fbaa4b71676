package compat;

import android.app.Activity;

/**
 * Common base of the app's activities; dialog handlers receive their host as this type.
 */
public class ActivityHost extends Activity {
}
