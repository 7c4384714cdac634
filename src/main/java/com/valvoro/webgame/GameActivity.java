package com.valvoro.webgame;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridelia.chs.R;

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

	public String md5(String text) {
		return null;
	}

	public void makesign() {
	}

	public void tapjoy() {
	}

	public void brow() {
	}

	public void brow(String url) {
	}

	public void link() {
	}

	public void address() {
	}

	public void openfeint() {
	}

	public void sysupdate() {
	}

	public void resetbadge() {
	}

	public void payment() {
	}
}
