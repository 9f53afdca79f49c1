/*
 * Stand-in for the EasyPopup library (com.zyyoona7.popup), which the registry doesn't serve.
 * The ready-made popup: create(context), then set its content and show it at an anchor.
 */
package com.zyyoona7.popup;

import android.content.Context;

public class EasyPopup extends BasePopup<EasyPopup> {
    public EasyPopup(Context context) {
        initPopup(context);
    }

    public static EasyPopup create(Context context) {
        return new EasyPopup(context);
    }
}
