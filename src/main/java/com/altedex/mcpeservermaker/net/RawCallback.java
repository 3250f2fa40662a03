/*
 * Receives rawDownload results: the whole body on a 200, otherwise an Exception carrying the
 * error.
 */
package com.altedex.mcpeservermaker.net;

public abstract class RawCallback {

    public abstract void onDownload(byte[] data);
    public abstract void onException(Exception e);
}
