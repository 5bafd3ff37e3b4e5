/*
 * Builds a full-screen, transparent, untitled confirmation dialog that shows the given message.
 * Its two buttons report true (OK) or false (cancel) to the listener held by BaseDialog and then
 * dismiss it. The back key is swallowed, so a button is the only way out.
 */
package com.mirenia.sitepack.popup;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.sitepack.R;

public class MsgDialog extends BaseDialog implements View.OnClickListener {
    /**
     * View ids are kept as static constants so onClick can switch on them.
     */
    private static final int ID_CONTENTS_TXT = R.id.tv_msg;

    private static final int ID_OK_BTN = R.id.btn_ok;

    private static final int ID_CANCEL_BTN = R.id.btn_cancel;

    private TextView mContent;
    private Button mBtnOk;
    private Button mBtnCancel;

    public MsgDialog(Context context, String msg) {
        super(context);
        initView(context, msg);
    }

    private void initView(Context context, String msg) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_msg);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);

        mContent = (TextView) findViewById(ID_CONTENTS_TXT);
        mBtnOk = (Button) findViewById(ID_OK_BTN);
        mBtnOk.setOnClickListener(this);

        mBtnCancel = (Button) findViewById(ID_CANCEL_BTN);
        mBtnCancel.setOnClickListener(this);
        // A null message leaves the layout's default text in place.
        if (msg != null) {
            mContent.setText(msg);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_OK_BTN:
                selectConfirm(true);
                break;

            case ID_CANCEL_BTN:
                selectConfirm(false);
                break;
            default:
                break;
        }
    }

    /**
     * With no listener set, nothing happens and the dialog stays open; with one, the result is
     * delivered before dismiss().
     */
    private void selectConfirm(boolean bConfirm) {
        if (mListener != null) {
            mListener.onDialogResult(this, bConfirm);
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Returning true consumes the back key, so it never reaches the default handling
                // that would close the dialog.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
