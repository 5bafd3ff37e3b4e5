package com.quarevio.http.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal spinner shown while a background task runs: no title, transparent background, not
 * cancelable.
 */
public class HttpProgressDialog extends Dialog {

	public HttpProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
