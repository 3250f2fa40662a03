// Stand-in for the Tapjoy SDK's TJPlacement: a request always succeeds and makes content ready;
// showing it reports show then dismiss. Every callback is posted to the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final Context context;
    private final String name;
    private final TJPlacementListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean requesting;
    private volatile boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /** A request already on its way is not sent again. */
    public void requestContent() {
        if (requesting) {
            return;
        }
        requesting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestSuccess(TJPlacement.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                requesting = false;
                contentReady = true;
                if (listener != null) {
                    listener.onContentReady(TJPlacement.this);
                }
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    /** Does nothing unless content is ready; shown content is used up. */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentShow(TJPlacement.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentDismiss(TJPlacement.this);
                }
            }
        });
    }
}
