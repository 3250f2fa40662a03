/*
 * Listens for the Tapjoy connect result for the GetCredits screen. A failure asks it to reconnect
 * and tells the user, while a success prepares the offer-wall and video placements that
 * GetCredits.instance holds.
 */
package com.altedex.mcpeservermaker;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;

class TapjoyConnectionHandler implements TJConnectListener {
    private GetCredits getCredits;

    public TapjoyConnectionHandler(GetCredits getCredits) {
        super();
        this.getCredits = getCredits;
    }

    /**
     * Each failure starts a reconnect through GetCredits and shows a short toast.
     */
    public void onConnectFailure() {
        System.out.println("Connection to tapjoy failed...");
        getCredits.reconnectTapjoy();

        ToastUtil.createToast("Reconnecting to our advertisement partner", getCredits);
    }

    public void onConnectSuccess() {
        System.out.println("Connection to tapjoy success...");

        // Each placement is built once and reused on later successes. Content is requested only
        // when none is ready, so a reconnect does not refetch a placement that is already loaded.
        if (GetCredits.OPEN_TAPJOY) {
            if (GetCredits.instance.tapjoyWall == null)
                GetCredits.instance.tapjoyWall = new TJPlacement(getCredits, "User", getCredits);

            if (!GetCredits.instance.tapjoyWall.isContentReady())
                GetCredits.instance.tapjoyWall.requestContent();
        }

        if (GetCredits.OPEN_VIDEO) {
            if (GetCredits.instance.tapjoyVideo == null)
                GetCredits.instance.tapjoyVideo = new TJPlacement(getCredits, "Video", getCredits);

            if (!GetCredits.instance.tapjoyVideo.isContentReady())
                GetCredits.instance.tapjoyVideo.requestContent();
        }
    }

}
