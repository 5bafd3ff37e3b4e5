/*
 * Inflates a layout resource under a fresh LinearLayout parent so that the layout's root
 * parameters are resolved.
 */
package com.mirenia.sitepack.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ViewUtility {

    public static View inflateView(int layout_id, Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When a non-null root is given, inflate attaches the layout to it and returns that root,
        // so callers get the LinearLayout, not the layout's own root.
        View view = inflater.inflate(layout_id, new LinearLayout(context));
        return view;
    }

}
