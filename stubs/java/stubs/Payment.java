package stubs;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the payment service, which can't be had here: it logs each request and answers
 * unpaid. Only a test's own call to setPaid makes it answer paid.
 */
public class Payment {

	public interface Callback {
		void onResult(boolean paid);
	}

	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	public static void pay(Context context, Callback callback) {
		Log.i("Payment", "payment asked for " + context.getPackageName() + ": " + (paid ? "paid" : "unpaid"));
		callback.onResult(paid);
	}
}
