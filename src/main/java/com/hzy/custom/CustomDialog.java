package com.hzy.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with the given style and layout; its views are found with findViewById.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int style, int layout) {
        super(context, style);
        setContentView(layout);
    }
}
