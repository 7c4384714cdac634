package stubs;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad offer wall service, which can't be had here: it logs that the wall was asked for. */
public class OfferWall {

	public static void show(Context context) {
		Log.i("OfferWall", "offer wall opened for " + context.getPackageName());
	}
}
