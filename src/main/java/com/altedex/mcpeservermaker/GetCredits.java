/*
 * Shows credit purchase buttons and an earn screen where the user can watch Tapjoy videos, open
 * the Tapjoy placement named "User", or press social buttons that the server may reward with
 * credits. onCreate sets up analytics and in-app billing through CreditPurchasing's static helper
 * and service connection. It also preloads the "User" and "Video" placements and connects Tapjoy
 * if needed. Placement callbacks return to this activity as the TJPlacementListener; the static
 * OPEN_TAPJOY and OPEN_VIDEO flags record a pending user request, so onContentReady shows a
 * placement only when one was asked for. One shared progressDialog is opened by
 * requestTapjoyLoadingDialog and closed by onContentReady, onContentDismiss or a 30-second
 * timeout, and purchases are consumed on every resume and activity result.
 */
package com.altedex.mcpeservermaker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.altedex.mcpeservermaker.analytics.AnalyticsTrackers;
import com.altedex.mcpeservermaker.billing.CreditPurchasing;
import com.altedex.mcpeservermaker.net.APIException;
import com.altedex.mcpeservermaker.net.HttpCallback;
import com.altedex.mcpeservermaker.net.HttpDispatcher;
import com.altedex.mcpeservermaker.net.HttpHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCredits extends AppCompatActivity implements TJPlacementListener {

    /**
     * Passed to Tapjoy.connect by reconnectTapjoy, so it has to be assigned before that call runs.
     */
    private TapjoyConnectionHandler tapjoyConnectionHandler;
    /**
     * Set when the user asks for the "User" placement while its content is not ready, so that
     * onContentReady shows it on arrival; onContentShow and onContentDismiss clear it. Being
     * static, it is shared by every instance of this activity.
     */
    public static boolean OPEN_TAPJOY = false;
    /**
     * Plays the same role as OPEN_TAPJOY for the "Video" placement and is set by
     * requestVideoAdvertisement.
     */
    public static boolean OPEN_VIDEO = false;
    /**
     * Settings received in the launching intent; the social buttons add their earned credits to
     * its userCredits field.
     */
    private SettingsPasser passer;
    /**
     * Time in milliseconds of the last offer wall request or placement dismissal; onCreate
     * compares it against a 30000 ms window before opening the wall on its own.
     */
    private long LAST_OPEN;
    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static GetCredits instance;
    /**
     * A single loading dialog shared through a static field, where null means none is showing.
     * Every closer sets it back to null, which is how the 30-second timeout knows that content
     * already arrived.
     */
    public static ProgressDialog progressDialog;
    /**
     * Time in milliseconds when the "User" placement was last dismissed, recorded in
     * onContentDismiss.
     */
    public static long OFFERWALL_CLOSE;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The result is set first, so whichever way the activity finishes, the caller receives
        // RESULT_OK with the settings extra.
        passer = (SettingsPasser) getIntent().getSerializableExtra("settings");
        Intent intent = new Intent();
        intent.putExtra("settings", passer);
        setResult(RESULT_OK, intent);

        setContentView(R.layout.get_credits);

        instance = this;

        //Identify the user to Tapjoy
        try {
            // The account email from HttpHelper becomes the Tapjoy user ID; a failure is only
            // printed, so the screen still opens.
            Tapjoy.setUserID(HttpHelper.EMAIL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Analytics
        try {
            // Failures in analytics are printed and ignored, so they never stop the activity from
            // loading.
            final Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
            tracker.setScreenName(this.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialised before the purchase buttons are wired, because their handlers and
        // onActivityResult all go through CreditPurchasing.
        CreditPurchasing.initialise(this);
        //Set up action bar with items
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        //Setup purchase buttons
        Button purchase250Button = (Button) findViewById(R.id.purchaseButton);
        // The label resource is parsed as HTML so that any markup in it shows as styling, and
        // SPANNABLE keeps those spans on the button.
        purchase250Button.setText(Html.fromHtml(getResources().getString(R.string.pur250)), BufferType.SPANNABLE);
        // Each of the seven purchase buttons starts a different credit pack through
        // CreditPurchasing, and the billing result later comes back through onActivityResult.
        purchase250Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditPurchasing.purchase250Credits(GetCredits.this);
            }
        });


        Button purchase1500Button = (Button) findViewById(R.id.purchaseButton1);
        purchase1500Button.setText(Html.fromHtml(getResources().getString(R.string.pur1500)), BufferType.SPANNABLE);
        purchase1500Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditPurchasing.purchase1500Credits(GetCredits.this);
            }
        });

        Button purchase5000Button = (Button) findViewById(R.id.purchaseButton2);
        purchase5000Button.setText(Html.fromHtml(getResources().getString(R.string.pur5000)), BufferType.SPANNABLE);
        purchase5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditPurchasing.purchase5000Credits(GetCredits.this);
            }
        });

        Button purchase10000Button = (Button) findViewById(R.id.purchaseButton3);
        purchase10000Button.setText(Html.fromHtml(getResources().getString(R.string.pur10000)), BufferType.SPANNABLE);
        purchase10000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditPurchasing.purchase10000Credits(GetCredits.this);
            }
        });

        Button purchase25000Button = (Button) findViewById(R.id.purchaseButton4);
        purchase25000Button.setText(Html.fromHtml(getResources().getString(R.string.pur25000)), BufferType.SPANNABLE);
        purchase25000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditPurchasing.purchase25000Credits(GetCredits.this);
            }
        });

        Button purchase70000Button = (Button) findViewById(R.id.purchaseButton5);
        purchase70000Button.setText(Html.fromHtml(getResources().getString(R.string.pur70000)), BufferType.SPANNABLE);
        purchase70000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditPurchasing.purchase70000Credits(GetCredits.this);
            }
        });

        Button purchase125000Button = (Button) findViewById(R.id.purchaseButton6);
        purchase125000Button.setText(Html.fromHtml(getResources().getString(R.string.pur125000)), BufferType.SPANNABLE);
        purchase125000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditPurchasing.purchase125000Credits(GetCredits.this);
            }
        });

        //Setup return button
        Button returnButton = (Button) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Bind in-apps service
        CreditPurchasing.mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                CreditPurchasing.mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                CreditPurchasing.mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        // The explicit Play Store package makes this action-based intent resolve to that one app,
        // since newer Android versions reject implicit service binds.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, CreditPurchasing.mServiceConn, Context.BIND_IMPORTANT);


        //Request tapjoy ads
        try {
            // Placements are created once and their content is fetched early, so a later button
            // press can show them at once. Content arriving from this preload is not shown unless
            // an OPEN flag has been set.
            if (tapjoyWall == null)
                tapjoyWall = new TJPlacement(this, "User", this);
            if (tapjoyVideo == null)
                tapjoyVideo = new TJPlacement(this, "Video", this);
            if (!tapjoyWall.isContentReady())
                tapjoyWall.requestContent();
            if (!tapjoyVideo.isContentReady())
                tapjoyVideo.requestContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Setup earn button
        final Button earnButton = (Button) findViewById(R.id.earnButton);
        // Earn swaps the whole content view for earn_credits, so every findViewById below resolves
        // buttons in that new layout rather than in get_credits.
        if (earnButton != null)
            earnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setContentView(R.layout.earn_credits);
                    //Setup Tapjoy video button
                    Button videoButton = (Button) findViewById(R.id.videoButton);
                    if (videoButton != null) {
                        videoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The loading dialog goes up first; requestVideoAdvertisement then
                                // either shows the video at once or leaves the dialog open until
                                // onContentReady.
                                requestTapjoyLoadingDialog(true);
                                requestVideoAdvertisement();
                            }
                        });
                    }

                    ///////Social media earning///////


                    ///////Facebook
                    Button likeButton = (Button) findViewById(R.id.likeButton);
                    likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The POST carries no parameters; across the four social buttons only
                            // the endpoint path differs, with the same session key and email each
                            // time.
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            HttpCallback httpCallback = new HttpCallback() {
                                @Override
                                public void handleException(APIException e, int httpResponseCode) {
                                    // runOnUiThread makes sure the toast with the error
                                    // description is created on the main thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(GetCredits.this, e.getDescription(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void handleCallback(JSONArray jsonArray) {
                                    try {
                                        // Reads "result" from the first object in the response
                                        // array. JsonWrapper returns a fallback string for a
                                        // missing key, so only a literal "success" adds 5 credits
                                        // to the local settings, for example 100 becomes 105.
                                        JsonWrapper wrapper = new JsonWrapper(jsonArray.getJSONObject(0));
                                        String result = wrapper.getString("result");
                                        if (result.equals("success"))
                                            passer.userCredits += 5;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            HttpDispatcher.authenticatedPostRequest("/earning/social/facebook", httpCallback, hashMap, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, GetCredits.this);
                            // Called from the click handler rather than from the callback, so it
                            // does not depend on the server's answer.
                            MainActivity.getOpenFacebookIntent(GetCredits.this);
                        }
                    });

                    ///////Twitter
                    Button followButton = (Button) findViewById(R.id.followButton);
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Works like the like button, but against the twitter endpoint.
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            HttpCallback httpCallback = new HttpCallback() {
                                @Override
                                public void handleException(APIException e, int httpResponseCode) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(GetCredits.this, e.getDescription(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void handleCallback(JSONArray jsonArray) {
                                    try {
                                        JsonWrapper wrapper = new JsonWrapper(jsonArray.getJSONObject(0));
                                        String result = wrapper.getString("result");
                                        if (result.equals("success"))
                                            passer.userCredits += 5;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            HttpDispatcher.authenticatedPostRequest("/earning/social/twitter", httpCallback, hashMap, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, GetCredits.this);
                            MainActivity.getOpenTwitterIntent(GetCredits.this);
                        }
                    });

                    ///////YouTube
                    Button subscribeButton = (Button) findViewById(R.id.subscribeButton);
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Works like the like button, but against the youtube endpoint.
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            HttpCallback httpCallback = new HttpCallback() {
                                @Override
                                public void handleException(APIException e, int httpResponseCode) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(GetCredits.this, e.getDescription(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void handleCallback(JSONArray jsonArray) {
                                    try {
                                        JsonWrapper wrapper = new JsonWrapper(jsonArray.getJSONObject(0));
                                        String result = wrapper.getString("result");
                                        if (result.equals("success"))
                                            passer.userCredits += 5;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            HttpDispatcher.authenticatedPostRequest("/earning/social/youtube", httpCallback, hashMap, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, GetCredits.this);
                            MainActivity.getOpenYoutubeIntent(GetCredits.this);
                        }
                    });

                    //////Forum
                    Button forumButton = (Button) findViewById(R.id.forumButton);
                    forumButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Works like the like button, but against the forum endpoint.
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            HttpCallback httpCallback = new HttpCallback() {
                                @Override
                                public void handleException(APIException e, int httpResponseCode) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(GetCredits.this, e.getDescription(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void handleCallback(JSONArray jsonArray) {
                                    try {
                                        JsonWrapper wrapper = new JsonWrapper(jsonArray.getJSONObject(0));
                                        String result = wrapper.getString("result");
                                        if (result.equals("success"))
                                            passer.userCredits += 5;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            HttpDispatcher.authenticatedPostRequest("/earning/social/forum", httpCallback, hashMap, HttpHelper.SESSION_KEY, HttpHelper.EMAIL, GetCredits.this);
                            MainActivity.getForumIntent(GetCredits.this);
                        }
                    });

                    ///////

                    //Setup Tapjoy surveys button
                    Button surveyButton = (Button) findViewById(R.id.surveyButton);
                    surveyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An exception from requestWhichOfferwall is printed here instead of
                            // escaping the click handler.
                            try {
                                requestWhichOfferwall();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    //Set up the return button
                    Button returnButton = (Button) findViewById(R.id.returnButton);
                    // This returnButton belongs to earn_credits; the one wired earlier was in the
                    // layout that has been replaced.
                    returnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            });

        // Must be created before reconnectTapjoy below, which hands it to Tapjoy.connect.
        tapjoyConnectionHandler = new TapjoyConnectionHandler(this);

        if (!Tapjoy.isConnected()) {
            reconnectTapjoy();
        }

        // A caller can pass open_tapjoy=true to go straight to the wall; the request runs only
        // when more than 30000 ms have passed since LAST_OPEN, and LAST_OPEN is stamped before it.
        if (getIntent().getBooleanExtra("open_tapjoy", false)) {
            if (System.currentTimeMillis() - LAST_OPEN > 30000) {//The tapjoy loading dialog has not appeared in the last 30 seconds
                LAST_OPEN = System.currentTimeMillis();
                try {
                    requestWhichOfferwall();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!CreditPurchasing.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd perform any handling of activity results not related to in-app billing
            super.onActivityResult(requestCode, resultCode, data);
        }

        //Consume everytime just in case
        CreditPurchasing.consumeAllPurchases();
    }

    //////Tapjoy stuff
    protected TJPlacement tapjoyVideo;
    protected TJPlacement tapjoyWall;

    @Override
    public void onContentReady(TJPlacement placement) {

        System.out.println("Tapjoy Showing content " + placement.getName());
        // Any placement that becomes ready closes the loading dialog, including preloaded content
        // the user never asked for.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Content is shown only for the placement whose flag is set. For example, if OPEN_VIDEO is
        // true and "User" becomes ready first, nothing is shown until "Video" is ready.
        if (OPEN_TAPJOY) {
            if (placement.getName().equals("User")) {
                placement.showContent();
            }
        }
        if (OPEN_VIDEO) {
            if (placement.getName().equals("Video")) {
                placement.showContent();
            }
        }
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        // Both flags are cleared so that a later background load does not pop content open again,
        // and the next video is fetched at once so a repeat watch can start without waiting.
        OPEN_TAPJOY = false;
        OPEN_VIDEO = false;
        tapjoyVideo.requestContent();

        //Show the Tapjoy disclaimer to the user
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.createLongToast(getResources().getString(R.string.disclaimer_tapjoy), GetCredits.this);
            }
        });
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        OPEN_TAPJOY = false;
        OPEN_VIDEO = false;
        System.out.println("Tapjoy Content dismiss: " + placement.getName());


        // LAST_OPEN is stamped on every dismissal, and this is the value the 30-second check in
        // onCreate compares against.
        LAST_OPEN = System.currentTimeMillis();
        if (placement.getName().equals("Video")) {
            System.out.println("Video ended.");
            // After a video is dismissed, the server is asked for the reward, any dialog still
            // open is closed, and the user is offered another video.
            HttpHelper.requestVideoReward(this);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            //Let the user have another go at watching videos first.
            requestAnotherVideo();
        } else if (placement.getName().equals("User")) {
            OFFERWALL_CLOSE = System.currentTimeMillis();
        }
    }

    /**
     * Required by TJPlacementListener; purchase requests from placements get no handling.
     */
    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,
                                  String productId) {

    }

    /**
     * Failures are only logged, so an open loading dialog stays up until its 30-second timeout.
     */
    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        System.out.println("Tapjoy Error: " + error.message);

    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        System.out.println("Tapjoy Requested succesfully mane");

    }

    /**
     * Required by TJPlacementListener; reward requests from placements get no handling.
     */
    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request,
                                String itemId, int quantity) {

    }

    /**
     * Connects with an empty flag table, and the outcome is delivered to tapjoyConnectionHandler.
     */
    public void reconnectTapjoy() {
        // Connect flags (none set)
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();

        // Connect with the SDK key provided by Tapjoy and along with the above
        // flags
        try {
            Tapjoy.connect(getApplicationContext(),
                    "YOUR_TAPJOY_SDK_KEY",
                    connectFlags, tapjoyConnectionHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        //Consume on resume just in case.
        CreditPurchasing.consumeAllPurchases();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CreditPurchasing keeps static state, so its destroy runs once this activity is gone.
        CreditPurchasing.destroy();
    }

    /**
     * Ready video content is shown directly with OPEN_VIDEO false. Otherwise tapjoyVideo is
     * replaced by a fresh placement, content is requested and OPEN_VIDEO is set so onContentReady
     * shows it on arrival. When Tapjoy is not connected, it only toasts and sets the flag.
     */
    private void requestVideoAdvertisement() {
        try {
            if (Tapjoy.isConnected()) {
                if (tapjoyVideo.isContentReady() && tapjoyVideo.isContentAvailable()) {
                    OPEN_VIDEO = false;
                    tapjoyVideo.showContent();
                } else {
                    tapjoyVideo = new TJPlacement(GetCredits.this, "Video", this);
                    tapjoyVideo.requestContent();
                    OPEN_VIDEO = true;
                }
            } else {
                ToastUtil.createToast("Tapjoy connection failed...", this);
                OPEN_VIDEO = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        super.onPause();
    }

    protected void onStart() {
        super.onStart();
        try {
            // Reports the activity start to Tapjoy after super.onStart; onStop reports the stop
            // before super.onStop, and failures in either are printed.
            Tapjoy.onActivityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onStop() {
        try {
            Tapjoy.onActivityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Shuffles the array in place (Fisher–Yates): going down from the last index, each slot swaps
     * with a random index at or below it. For [1,2,3], i=2 picks from 0..2 and i=1 picks from
     * 0..1, which gives each of the 6 orders the same chance.
     */
    private static void shuffleArray(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Closes any earlier dialog, swallowing errors from that dismiss, then toasts the video or
     * survey message depending on video and shows a dialog that cannot be cancelled.
     */
    protected void requestTapjoyLoadingDialog(boolean video) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }

        Toast.makeText(this, video ? getResources().getString(R.string.requestvideo) : getResources().getString(R.string.requestsurv), Toast.LENGTH_LONG).show();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.loaddd);
        progressDialog.setMessage(getResources().getString(R.string.loaddd));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // After 30 * 1000 = 30000 ms, if progressDialog is still non-null, the dialog is closed
        // and a no-content toast is shown. The closers set the field to null once content arrives,
        // so in that case this does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    ToastUtil.createToast(getResources().getString(R.string.no_vid_available), GetCredits.this);
                }
            }
        }, 30 * 1000);
    }

    /**
     * Offered after each finished video: yes repeats the video button's path (loading dialog, then
     * requestVideoAdvertisement), and not now just closes the prompt.
     */
    protected void requestAnotherVideo() {
        // Ask the user whether to watch another video
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.another_video);
        alert.setMessage(R.string.more_videos);
        alert.setPositiveButton(getResources().getString(R.string.yeee),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        dialog.dismiss();
                        requestTapjoyLoadingDialog(true);
                        requestVideoAdvertisement();
                    }
                });
        alert.setNegativeButton(getResources().getString(R.string.notnow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    /**
     * Hands off to launchTapjoy; nothing happens here based on its result.
     */
    protected void requestWhichOfferwall() {
        if (launchTapjoy()) {
        }
    }

    /**
     * Returns false with a toast when Tapjoy is not connected. When connected, it opens the
     * loading dialog, shows ready content at once, or creates the placement if needed, requests
     * content and sets OPEN_TAPJOY so onContentReady shows it.
     */
    private boolean launchTapjoy() {
        if (Tapjoy.isConnected()) {
            requestTapjoyLoadingDialog(false);
            if (tapjoyWall != null && tapjoyWall.isContentReady()) {
                tapjoyWall.showContent();
            } else {
                if (tapjoyWall == null) {
                    tapjoyWall = new TJPlacement(this, "User", this);
                }
                if (!tapjoyWall.isContentReady()) {
                    tapjoyWall.requestContent();
                    OPEN_TAPJOY = true;
                }
            }
            return true;
        } else {
            ToastUtil.createToast("It appears Tapjoy is still loading, please try again in a minute.", this);
            return false;
        }
    }
}
