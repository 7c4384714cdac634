package com.valvoro.webgame;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;

import com.pridelia.chs.R;

import stubs.Dashboard;
import stubs.OfferWall;
import stubs.Payment;

public class GameActivity extends Activity {

	public static final String BUILD_PATH = "/data/data/com.pridelia.chs/files/build/";
	/** The name under which the page reaches this activity's public methods. */
	public static final String JS_INTERFACE = "game";

	protected WebView webView;

	/** Brings the game's files up to date on a background thread, then shows the game page. */
	public void init() {
		Constance.LANGUAGE = getString(R.string.lng);
		new Thread(() -> {
			Update update = new Update(this);
			update.compVersion();
			update.update();
			runOnUiThread(this::showGame);
		}).start();
	}

	private void showGame() {
		setContentView(R.layout.main);
		webView = (WebView) findViewById(R.id.wv1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, JS_INTERFACE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.frameLayout1).setVisibility(View.GONE);
			}
		});
		webView.loadUrl("file://" + BUILD_PATH + "index.html");
	}

	/** The lower-case hex MD5 of text. */
	public String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes build/md5.dat, "md5,path;" for each file of the build folder, for the next MD5 update. */
	public void makesign() {
		StringBuilder sign = new StringBuilder();
		sign(new File(BUILD_PATH), "", sign);
		new Update(this).writeFileData(BUILD_PATH + "md5.dat", sign.toString());
	}

	private void sign(File dir, String path, StringBuilder sign) {
		for (File file : dir.listFiles()) {
			String name = path + file.getName();
			if (file.isDirectory()) {
				if (!name.equals("update_tmp")) {
					sign(file, name + "/", sign);
				}
			} else if (!name.equals("ver.dat") && !name.equals("md5.dat")) {
				sign.append(Update.getFileMD5(file)).append(',').append(name).append(';');
			}
		}
	}

	public void tapjoy() {
		OfferWall.show(this);
	}

	public void brow() {
		brow(Constance.HOME_PAGE);
	}

	/** The in-app browser: url in a dialog that keeps its links; Back closes it. */
	public void brow(final String url) {
		runOnUiThread(() -> {
			Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
			dialog.setContentView(R.layout.brow);
			WebView browser = (WebView) dialog.findViewById(R.id.browWebView);
			browser.setWebViewClient(new WebViewClient());
			browser.loadUrl(url);
			dialog.show();
		});
	}

	public void link() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constance.HOME_PAGE)));
	}

	/** Hands the page the Wi-Fi MAC address as window._a. */
	public void address() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		final String mac = wifi.getConnectionInfo().getMacAddress();
		runOnUiThread(() -> webView.loadUrl("javascript:window._a='" + mac + "';"));
	}

	public void openfeint() {
		Dashboard.open(this);
	}

	/** Runs the MD5 update behind a progress dialog, then reloads the game page. */
	public void sysupdate() {
		runOnUiThread(() -> {
			ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.updating), getString(R.string.wait_msg));
			new Thread(() -> {
				Update update = new Update(this);
				update.compVersion();
				update.updateMD5();
				runOnUiThread(() -> {
					dialog.dismiss();
					webView.reload();
				});
			}).start();
		});
	}

	public void resetbadge() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	/** Asks the payment service to pay, then shows its answer in a toast. */
	public void payment() {
		Payment.pay(this, paid -> runOnUiThread(() -> Toast.makeText(this,
				paid ? R.string.pp_payment_success : R.string.pp_payment_failed, Toast.LENGTH_SHORT).show()));
	}
}
