// Stand-in for the Amazon in-app purchasing SDK's PurchasingService: there is no Amazon appstore
// here, so purchase updates are answered NOT_SUPPORTED on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;

public class PurchasingService {
    private static volatile PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getPurchaseUpdates(boolean reset) {
        final PurchasingListener current = listener;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED, null,
                        new ArrayList<Receipt>(), false));
            }
        });
    }
}
