package stubs;

import android.content.Context;
import android.util.Log;

/** Stand-in for the social dashboard service, which can't be had here: it logs that the dashboard was asked for. */
public class Dashboard {

	public static void open(Context context) {
		Log.i("Dashboard", "dashboard opened for " + context.getPackageName());
	}
}
