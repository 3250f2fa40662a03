/*
 * Shows a long or short toast over the given activity with one static call.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

   public static void createLongToast(final String toast, final Activity activity) {
        Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
    }

   public static void createToast(final String toast, final Activity activity) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }

}
