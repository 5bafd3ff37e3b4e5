/*
 * Base dialog that hands results back through an optional listener and shows short toasts, reusing
 * one Toast so a new message replaces the text of the last one.
 */
package com.mirenia.sitepack.popup;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

public class BaseDialog extends Dialog {

    public interface OnResultListener {
        void onDialogResult(Dialog dialog, Object... results);
    }

    protected OnResultListener mListener;

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Does nothing when no listener has been set; the results reach the listener in the order
     * given.
     */
    protected void setResult(Object... results) {
        if (mListener != null) {
            mListener.onDialogResult(this, results);
        }
    }

    @Override
    public void show() {
        super.show();
    }
    
    private Toast mToast;
    public void showToast(String msg) {
    	if(mToast == null) {
    		mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
    		mToast.show();
    	} else {
    		mToast.setText(msg);
    		mToast.show();
    	}
    }
}
