package android.support.v7.widget;

import android.content.Context;
import android.widget.Switch;

/** Stand-in for the support library's SwitchCompat: the framework Switch, made as a menu action view. */
public class SwitchCompat extends Switch {

    public SwitchCompat(Context context) {
        super(context);
    }
}
