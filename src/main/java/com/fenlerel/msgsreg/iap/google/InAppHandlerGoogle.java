/*
 * Connects an activity to a wallet billing service and uses it to start purchases, look up item
 * prices and copy owned items into shared preferences. onCreate binds the service, or, when no
 * wallet is installed, passes a placeholder binder straight to the same connection; on connection
 * the pending ready listener fires and loadPurchases rewrites the stored ownership flags.
 * purchaseItem requests a buy intent on a worker thread and launches it, and onActivityResult then
 * checks the payload and signature before recording the item. Ownership queries read only the
 * stored flags, and the single purchaseResultCallback slot allows one purchase at a time.
 */
package com.fenlerel.msgsreg.iap.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.appcoins.billing.AppcoinsBilling;
import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.appcoins.sdk.billing.helpers.IBinderWalletNotInstalled;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appcoins.util;
import com.fenlerel.msgsreg.iap.InAppException;
import com.fenlerel.msgsreg.iap.InAppGeneralListener;
import com.fenlerel.msgsreg.iap.InAppHandler;
import com.fenlerel.msgsreg.iap.ItemPriceInfo;
import com.fenlerel.msgsreg.iap.ItemPurchaseInfo;
import com.fenlerel.msgsreg.iap.ItemPurchaseResult;
import com.fenlerel.msgsreg.iap.NetworkStateListener;
import com.fenlerel.msgsreg.iap.PriceInfoCallback;
import com.fenlerel.msgsreg.iap.PurchaseResultCallback;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppHandlerGoogle extends InAppHandler {
    /**
     * Filled by initPublicKey in the constructor; the signature checks further down pass their own
     * literal key string to Security.verifyPurchase rather than reading this field.
     */
    private String base64PublicKey = null;
    /**
     * Holds the callback of the purchase in flight; while it is non-null, purchaseItem rejects new
     * calls, so every path that ends a purchase must set it back to null.
     */
    private PurchaseResultCallback purchaseResultCallback = null;
    /**
     * Random nonce sent with the buy intent and compared against developerPayload in
     * onActivityResult; each purchaseItem call overwrites it.
     */
    private String purchasePayload;
    /**
     * Passed to startIntentSenderForResult so that onActivityResult can tell this flow's result
     * apart and ignore results with other codes.
     */
    private static final int PURCHASE_REQUEST_CODE = 5966;
    /**
     * Set only after a NoService failure in loadPurchases; while non-null it blocks registering a
     * second receiver, and it is cleared once the network comes back.
     */
    private NetworkStateListener networkStateListener = null;

    /**
     * One-shot listener: onCreate sets it, and the first connection calls it and then clears it.
     */
    private OnInAppHandlerReadyListener onReadyListener;

    private static final String TAG = InAppHandlerGoogle.class.getSimpleName();

    /**
     * Null until the service connects and again after a disconnect; purchaseItem, loadPriceInfo,
     * onResume and onDestroy test it before use.
     */
    private AppcoinsBilling billingService;
    private Activity activity;
    private InAppGeneralListener inAppGeneralListener;

    /**
     * Only stores references and builds the key; no binding happens until onCreate is called.
     */
    public InAppHandlerGoogle(Activity activity, InAppGeneralListener inAppGeneralListener) {
        this.activity = activity;
        this.inAppGeneralListener = inAppGeneralListener;

        initPublicKey();
    }

    /**
     * The initializer also stores this instance in the static appCoinsServiceConnection, so the
     * static startWalletWhenNotInstalled can deliver a binder through it; each new handler
     * overwrites that static, so it always refers to the most recently constructed handler's
     * connection.
     */
    private ServiceConnection serviceConnection = appCoinsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "IAP service connected.");

            // Wraps whichever binder arrives, the real service or the placeholder from
            // startWalletWhenNotInstalled, in the same interface type.
            billingService = AppcoinsBillingStubHelper.Stub.asInterface(service);

            // Clearing the listener after the call means a later reconnect does not fire onReady a
            // second time.
            if (onReadyListener != null) {
                onReadyListener.onReady();
                onReadyListener = null;
            }

            // Every connection refreshes the stored ownership flags, so reads made after onReady
            // see the service's current list once this finishes.
            loadPurchases();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "IAP service disconnected.");
            // The null makes later service calls fail fast through their null checks; the stored
            // preference flags keep their last values.
            billingService = null;
        }
    };

    @Override
    public void onCreate(final OnInAppHandlerReadyListener listener) {
        onReadyListener = listener;

        Log.d(TAG, "IAP handler initializing.");
        // The action and the package restriction together aim the bind at the wallet app's billing
        // service only.
        Intent serviceIntent =
                new Intent(Const.COM_ANDROID_VENDING_BILLING_IN_APP_BILLING_SERVICE_BIND);
        serviceIntent.setPackage(Const.COM_ANDROID_VENDING);

        // The boolean result is discarded; onReady fires only from onServiceConnected, including
        // the synchronous call made when no wallet is installed.
        bindServiceProxyWallet(activity, serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts purchase of an item. Result will be passed to the callback.
     *
     * @param itemId
     * The item ID to purchase.
     *
     * @param listener
     * The listener that will be informed about the result.
     */
    @Override
    public void purchaseItem(final String itemId,
                             final PurchaseResultCallback listener) {
        // Checked before the callback slot is taken, so a missing service reports NoService
        // without blocking later purchase attempts.
        if (billingService == null) {
            listener.onItemPurchaseError(PurchaseResultCallback.PurchaseErrorType.NoService, new InAppException("Billing service not initialized!"));
            return;
        }

        // A second call while one is pending goes to the general listener, and the new listener
        // receives no callback at all.
        if (purchaseResultCallback != null) {
            inAppGeneralListener.onException(new IllegalArgumentException("purchaseItem called before previous call had returned"));
            return;
        }
        purchaseResultCallback = listener;

        Log.d(TAG, "PurchaseItem called: " + itemId);

        // Start the buy intent request
        runOnNoUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on a new thread because the binder call blocks. Every branch and every
                // caught exception clears purchaseResultCallback except the OK branch, which keeps
                // it for onActivityResult.
                try {
                    Log.d(TAG, "Generating buyIntent.");
                    // Stored in the field before the request so onActivityResult can compare the
                    // returned developerPayload against it.
                    purchasePayload = generatePayload();
                    String packageName = activity.getPackageName();
                    Bundle buyBundle = billingService.getBuyIntent(Const.API_VERSION,
                            packageName, itemId, Const.PURCHASE_TYPE_INAPP, appendPayload(purchasePayload));

                    util.addEventPurchaseIntent(packageName, itemId);
                    int response = buyBundle.getInt(Const.RESPONSE_CODE);
                    Log.d(TAG, "Checking buyBundle response " + response);

                    // On OK the purchase continues in the launched flow, and its outcome comes
                    // back through onActivityResult with PURCHASE_REQUEST_CODE.
                    if(response == Const.BILLING_RESPONSE_RESULT_OK) {
                        PendingIntent pendingIntent =
                                buyBundle.getParcelable(Const.RESPONSE_BUY_INTENT);

                        Log.d(TAG, "IAP begins.");

                        // The fill-in intent is empty and all flags and extra flags are zero, so
                        // the pending intent's own contents are used unchanged.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                    } else if (response == Const.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                        Log.d(TAG, "IAP cancelled.");
                        // A cancel is reported as a success with purchased set to false, an empty
                        // token and the epoch date, not as an error; callers tell them apart by
                        // the flag.
                        listener.onItemPurchaseSuccess(new ItemPurchaseResult(false, itemId, "", new Date(0)));
                        purchaseResultCallback = null;
                    } else {
                        Log.d(TAG, "IAP error.");
                        // The raw code goes through getPurchaseErrorType; for example code 7
                        // becomes AlreadyPurchased and code 4 becomes Other.
                        purchaseResultCallback.onItemPurchaseError(getPurchaseErrorType(response), new InAppException("Purchase failed - buy intent couldn't be generated."));
                        purchaseResultCallback = null;
                    }
                } catch (RemoteException e) {
                    // Frees the slot so the next purchaseItem call is accepted, then reports the
                    // exception to the general listener rather than to the purchase callback.
                    purchaseResultCallback = null;
                    inAppGeneralListener.onException(e);
                } catch (IntentSender.SendIntentException e) {
                    purchaseResultCallback = null;
                    inAppGeneralListener.onException(e);
                }
            }
        });
    }

    /**
     * Builds the string sent as developer payload: null or empty input returns the fixed base
     * string alone, while input "abc" returns the base followed by "&payload=abc".
     */
    private static String appendPayload(String buyPayload) {
        if(buyPayload == null || buyPayload.isEmpty()) {
            return "appcoins://appcoins.io?address=0x0000000000000000000000000000000000000000";
        } else {
            return "appcoins://appcoins.io?address=0x0000000000000000000000000000000000000000" + "&payload=" + buyPayload;
        }
    }

    @Override
    public synchronized ItemPurchaseInfo isItemPurchased(String itemId) {
        Log.d(TAG, "Is item purchased: " + itemId);

        return new ItemPurchaseInfo(
                getSharedPreferences(activity).getBoolean(itemId, false), itemId, "", new Date(0));
    }

    /**
     * Loads price information for the given item. Used for displaying in UI.
     *
     * @param itemId
     * The item to load info for.
     *
     * @param callback
     * Callback that will be called once the load is complete.
     */
    @Override
    public void loadPriceInfo(final String itemId,
                              final PriceInfoCallback callback) {

        // A missing service is reported as Other, not as NoAccount.
        if (billingService == null) {
            callback.onPriceInfoLoadError(PriceInfoCallback.PriceInfoErrorType.Other, new InAppException("Billing service not initialized!"));
            return;
        }

        // The callbacks below run on this worker thread, not on the UI thread.
        runOnNoUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The query holds exactly one id, so a normal reply has at most one details
                    // entry.
                    ArrayList<String> item= new ArrayList<>();
                    item.add(itemId);
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList(Const.GET_SKU_DETAILS_ITEM_LIST, item);
                    Log.d(TAG, "loadPriceInfo calling for SKUDetails.");
                    Bundle skuDetails = billingService.getSkuDetails(Const.API_VERSION,
                            activity.getPackageName(), Const.PURCHASE_TYPE_INAPP, querySkus);
                    int response = skuDetails.getInt(Const.RESPONSE_CODE);
                    Log.d(TAG, "loadPriceInfo response:" + response);
                    if(response == Const.BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList(Const.RESPONSE_GET_SKU_DETAILS_LIST);
                        // An empty list reports an error; the loop below then runs zero times, so
                        // no loaded callback follows it.
                        if (responseList.size() == 0) {
                            callback.onPriceInfoLoadError(PriceInfoCallback.PriceInfoErrorType.Other,
                                    new InAppException("Error while loading price info for "
                                            + itemId + " empty SKu details"));
                        }

                        // Calls onPriceInfoLoaded once per returned entry. An entry missing
                        // productId, price, title or description throws JSONException, which goes
                        // to the general listener, and the price callback gets nothing for that
                        // entry or any later one.
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            String title = object.getString("title");
                            String description = object.getString("description");

                            // The arguments are sku, description, price, an empty fourth field and
                            // title, in that order.
                            callback.onPriceInfoLoaded(
                                    new ItemPriceInfo(sku, description, price, "", title));
                        }
                    } else {
                        // Code 3 maps to NoAccount; every other non-OK code maps to Other.
                        callback.onPriceInfoLoadError(response == Const.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE ?
                                        PriceInfoCallback.PriceInfoErrorType.NoAccount : PriceInfoCallback.PriceInfoErrorType.Other,
                                new InAppException("Error while loading price info for " + itemId + " response = " + response));
                    }

                } catch (RemoteException e) {
                    inAppGeneralListener.onException(e);
                } catch (JSONException e) {
                    inAppGeneralListener.onException(e);
                }
            }
        });
    }

    @Override
    public synchronized boolean isAnyPurchased(String[] itemIDs) {
        for (String itemID : itemIDs) {
            if (isItemPurchased(itemID).isPurchased())
                return true;
        }

        return false;
    }

    @Override
    public synchronized boolean isAnyPurchasedWithPrefix(String itemIDPrefix) {
        // Delegates to the base-class overload, passing the activity as the context for the
        // preference lookup.
        return isAnyPurchasedWithPrefix(itemIDPrefix, activity);
    }

    @Override
    public void onResume() {
        // Re-reads the owned items each time the activity resumes while the service is connected;
        // an unconnected handler waits for onServiceConnected instead.
        if (billingService != null)
            loadPurchases();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroy billing service.");
        if (billingService != null) {
            // Unbinds only while a service reference is held; billingService itself is not reset
            // here.
            activity.unbindService(serviceConnection);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PURCHASE_REQUEST_CODE) {
            // A missing code defaults to -1, which fails the OK test and maps to Other.
            int responseCode = data.getIntExtra(Const.RESPONSE_CODE, -1);
            String purchaseData = data.getStringExtra(Const.RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(Const.RESPONSE_INAPP_SIGNATURE);

            Log.d(TAG, "Activity result returned. Response: " + responseCode);

            // An OK code without purchase data also lands here; code 0 then maps to Other in the
            // error branch.
            if (responseCode != Const.BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
                if (Const.BILLING_RESPONSE_RESULT_USER_CANCELED == responseCode) {
                    // As in purchaseItem, a cancel is a success with purchased false, but here the
                    // item id is empty because the result carries none.
                    purchaseResultCallback.onItemPurchaseSuccess(new ItemPurchaseResult(false, "", "", new Date(0)));
                } else {
                    purchaseResultCallback.onItemPurchaseError(getPurchaseErrorType(responseCode), new InAppException("Purchase failed. Response code " + responseCode));
                }

                purchaseResultCallback = null;

                return;
            }

            try {
                PurchaseGoogle purchase = null;
                // All six fields are required; if any is missing or has the wrong type, a
                // JSONException goes to the general listener.
                JSONObject purchaseDataJSON = new JSONObject(purchaseData);
                String sku = purchaseDataJSON.getString("productId");
                String orderId = purchaseDataJSON.getString("orderId");
                String developerPayload = purchaseDataJSON.getString("developerPayload");
                String purchaseToken = purchaseDataJSON.getString("purchaseToken");
                long purchaseTime = purchaseDataJSON.getLong("purchaseTime");
                int purchaseState = purchaseDataJSON.getInt("purchaseState");

                // PurchaseGoogle is built from the raw purchase data and signature; its item id,
                // state and time are read from it later when the flag is stored.
                purchase = new PurchaseGoogle("inapp", sku, purchaseData, signature);

                // The returned payload must equal the nonce made in purchaseItem; a mismatch skips
                // to the verification-failure report below.
                if (developerPayload.equals(purchasePayload)) {
                    // Checks the signature over the raw purchaseData string exactly as received,
                    // using the literal key passed here.
                    if (Security.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAot1n/3hqiaZyLqoxJ4yXg4KJN2xKOFRvPzvQc7+0ZSLmR0JzZBnbLUlW8LEyImCFp+gVwm6VgOv4+uCivsmFgQOv7q4MwBWgI+6ehAEP2j2TTJJSWh7Ko/FXy2/MCQuNfyZKwzMOdclHDciU37F+rK9lu1Q8kuwMlhjOkginGgz8PRxmgy5QLAjsyEZU8R+eKJMwb3plDF0mOfjVmivogrSIX9TUNfP5+xnOZ47pSsMWzOnXeIOZQYv9Ga36HRvLJheCRnS4pb7zg4nVqjyCByuXKyFWhnuHxeTep9l+ZDA/yCMDqhkZ1hO8QZxmO4p1c5/4ab6sy5/vQtiezVpvdQIDAQAB", purchaseData,
                            signature)) {

                        // Only state 0 stores an ownership flag; any other state is reported as
                        // not purchased, still carrying the token and purchase time.
                        if (purchaseState == Const.PURCHASE_STATE_PURCHASED) {
                            // Locks on this like loadPurchases and isItemPurchased, so this single
                            // write does not interleave with a full rewrite of the flags.
                            synchronized (this ) {
                                getSharedPreferences(activity).edit().putBoolean(purchase.getItemId(), true).apply();
                            }
                            // Status listeners are told before the purchase callback, so they see
                            // the new flag first.
                            inAppGeneralListener.onBillingStatusChanged();
                            purchaseResultCallback.onItemPurchaseSuccess(new ItemPurchaseResult(true, sku, purchaseToken, new Date(purchaseTime)));
                        } else {
                            purchaseResultCallback.onItemPurchaseSuccess(new ItemPurchaseResult(false, sku, purchaseToken, new Date(purchaseTime)));
                        }

                        // The slot is cleared only after a verified result; the
                        // verification-failure and JSON paths below leave it set.
                        purchaseResultCallback = null;

                        return;
                    }
                }

                // Reached when the payload does not match or the signature check fails; the report
                // goes to the general listener, not to the purchase callback.
                inAppGeneralListener.onException(new InAppException("Purchase failed verification in onActivityResult."));

            } catch (JSONException e) {
                inAppGeneralListener.onException(e);
            }
        }
    }

    /**
     * Codes 2 and 3 map to NoService, code 7 maps to AlreadyPurchased, and all other codes map to
     * Other, including 0, 8 and -1.
     */
    private PurchaseResultCallback.PurchaseErrorType getPurchaseErrorType(int errorCode) {
        switch(errorCode) {
            case Const.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return PurchaseResultCallback.PurchaseErrorType.AlreadyPurchased;
            case Const.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                return PurchaseResultCallback.PurchaseErrorType.NoService;
            case Const.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return PurchaseResultCallback.PurchaseErrorType.NoService;
            case Const.BILLING_RESPONSE_RESULT_ERROR:
                return PurchaseResultCallback.PurchaseErrorType.Other;
            case Const.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return PurchaseResultCallback.PurchaseErrorType.Other;
            case Const.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return PurchaseResultCallback.PurchaseErrorType.Other;
            default:
                return PurchaseResultCallback.PurchaseErrorType.Other;
        }
    }

    /**
     * The whole body holds the lock on this, so calls from the connection callback, onResume and
     * the network receiver run one at a time and never interleave with the flag reads.
     */
    private void loadPurchases() {
        synchronized (this) {
            Log.d(TAG, "Loading purchases");

            try {
                Bundle ownedItems = billingService.getPurchases(Const.API_VERSION, activity.getPackageName(),
                            Const.PURCHASE_TYPE_INAPP, null);

                //check if response is okay
                int response = ownedItems.getInt(Const.RESPONSE_CODE);
                if (response == Const.BILLING_RESPONSE_RESULT_OK) {
                    // These three lists are read as parallel lists indexed together; the loop is
                    // bounded by the purchase data list's size.
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList(Const.RESPONSE_INAPP_ITEM_LIST);
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(Const.RESPONSE_INAPP_PURCHASE_DATA_LIST);
                    ArrayList<String> signatureList = ownedItems.getStringArrayList(Const.RESPONSE_INAPP_SIGNATURE_LIST);

                    ArrayList<PurchaseGoogle> purchasedItems = new ArrayList<PurchaseGoogle>(purchaseDataList.size());

                    Log.d(TAG, "Reading purchased items.");

                    // Any failed signature or parse returns before the preferences are edited, so
                    // the previously stored flags stay unchanged.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        PurchaseGoogle purchase;

                        if (Security.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAot1n/3hqiaZyLqoxJ4yXg4KJN2xKOFRvPzvQc7+0ZSLmR0JzZBnbLUlW8LEyImCFp+gVwm6VgOv4+uCivsmFgQOv7q4MwBWgI+6ehAEP2j2TTJJSWh7Ko/FXy2/MCQuNfyZKwzMOdclHDciU37F+rK9lu1Q8kuwMlhjOkginGgz8PRxmgy5QLAjsyEZU8R+eKJMwb3plDF0mOfjVmivogrSIX9TUNfP5+xnOZ47pSsMWzOnXeIOZQYv9Ga36HRvLJheCRnS4pb7zg4nVqjyCByuXKyFWhnuHxeTep9l+ZDA/yCMDqhkZ1hO8QZxmO4p1c5/4ab6sy5/vQtiezVpvdQIDAQAB", purchaseData,
                                signature)) {
                            try {
                                purchase = new PurchaseGoogle("inapp", sku, purchaseData, signature);
                            } catch (JSONException e) {
                                inAppGeneralListener.onException(e);
                                return;
                            }

                            purchasedItems.add(purchase);
                        } else {
                            inAppGeneralListener.onException(new InAppException("Purchase failed verification in loadPurchases."));
                            return;
                        }
                    }

                    // Keeps the newest entry per item id by purchase time; for example, entries
                    // for one id at times 100 and 200 keep the 200 entry, and on equal times the
                    // first one seen stays.
                    HashMap<String, PurchaseGoogle> latestPurchases = new HashMap<>();
                    for (PurchaseGoogle purchase : purchasedItems) {
                       String itemId = purchase.getItemId();
                       if (latestPurchases.containsKey(itemId)) {
                           if (latestPurchases.get(itemId).getPurchaseTime() < purchase.getPurchaseTime())
                               latestPurchases.put(itemId, purchase);
                       } else {
                           latestPurchases.put(itemId, purchase);
                       }
                    }

                    final SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
                    // Clearing first means an item that is absent from the reply, or whose latest
                    // state is not purchased, loses its flag; any other key in the same
                    // preferences is erased too, and apply commits the whole rewrite together.
                    editor.clear();
                    for (String itemId : latestPurchases.keySet()) {
                        PurchaseGoogle purchase = latestPurchases.get(itemId);
                        if (purchase.getPurchaseState() == Const.PURCHASE_STATE_PURCHASED) {
                            editor.putBoolean(itemId, true);
                        }
                    }
                    editor.apply();

                    // Fires after every successful refresh, even when no flag changed.
                    inAppGeneralListener.onBillingStatusChanged();

                    Log.d(TAG, "Number of purchases: " + purchasedItems.size());

                    for (PurchaseGoogle p : purchasedItems)
                        Log.d(TAG, "Purchase: " + p.getItemId() + " state: " + p.getPurchaseState());

                } else {
                    Log.d(TAG, "LoadPurchases bad response: " + response);
                    // Only codes that map to NoService, which are 2 and 3, arm the receiver, and
                    // only when none is already registered.
                    if (getPurchaseErrorType(response) == PurchaseResultCallback.PurchaseErrorType.NoService && networkStateListener == null) {
                        IntentFilter networkChangeIntentFilter = new IntentFilter();
                        networkChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                        networkStateListener = new NetworkStateListener(new NetworkStateListener.Listener() {
                            @Override
                            public void onNetworkConnected() {
                                // Retries the load and then unregisters, so the receiver handles
                                // one reconnect and is gone.
                                loadPurchases();
                                activity.unregisterReceiver(networkStateListener);
                                networkStateListener = null;
                            }

                            @Override
                            public void onNetworkLost() {

                            }
                        });

                        // Registered on the activity and left in place until a connection event
                        // arrives.
                        activity.registerReceiver(networkStateListener, networkChangeIntentFilter);
                    }

                    // Code 3 wipes every flag, so ownership reads false until a later refresh
                    // succeeds.
                    if(response == Const.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
                        synchronized (this) {
                            getSharedPreferences(activity).edit().clear().apply();
                        }
                        inAppGeneralListener.onBillingStatusChanged();
                    }
                }

            } catch (RemoteException e) {
                inAppGeneralListener.onException(e);
            }
        }
    }

    private void initPublicKey() {
        // The key is joined from single-character literals into one string and stored in
        // base64PublicKey.
        base64PublicKey = "M" + "I" + "I" + "B" + "I" + "j" + "A" + "N" + "B" + "g" + "k" + "q" + "h" + "k" + "i" + "G" + "9" + "w" + "0" + "B" + "A" + "Q" + "E" + "F" + "A" + "A" + "O" + "C" + "A" + "Q" + "8" + "A" + "M" + "I" + "I" + "B" + "C" + "g" + "K" + "C" + "A" + "Q" + "E" + "A" + "g" + "O" + "g" + "L" + "j" + "S" + "Y" + "B" + "o" + "t" + "a" + "v" + "+" + "V" + "V" + "A" + "p" + "i" + "Q" + "V" + "9" + "f" + "k" + "Y" + "/" + "Q" + "r" + "w" + "e" + "p" + "Z" + "1" + "D" + "s" + "S" + "N" + "A" + "s" + "2" + "7" + "Y" + "u" + "/" + "Z" + "1" + "V" + "t" + "F" + "a" + "T" + "l" + "i" + "r" + "o" + "Z" + "o" + "I" + "f" + "p" + "2" + "S" + "d" + "e" + "l" + "i" + "9" + "1" + "Y" + "8" + "v" + "9" + "J" + "9" + "Q" + "b" + "4" + "0" + "P" + "U" + "E" + "p" + "n" + "3" + "R" + "S" + "g" + "r" + "9" + "d" + "B" + "x" + "V" + "D" + "D" + "A" + "M" + "X" + "b" + "w" + "t" + "5" + "v" + "u" + "t" + "6" + "e" + "k" + "v" + "H" + "i" + "E" + "T" + "T" + "0" + "N" + "/" + "s" + "1" + "p" + "W" + "p" + "T" + "d" + "t" + "+" + "F" + "W" + "F" + "i" + "u" + "V" + "f" + "r" + "O" + "p" + "C" + "Z" + "g" + "q" + "C" + "z" + "m" + "5" + "l" + "G" + "u" + "r" + "q" + "q" + "j" + "B" +
                "+" + "V" + "7" + "L" + "q" + "1" + "3" + "M" + "R" + "o" + "6" + "g" + "L" + "N" + "K" + "Y" + "h" + "6" + "n" + "r" + "F" + "Z" + "y" + "5" + "t" + "7" + "I" + "W" + "l" + "r" + "O" + "j" + "q" + "8" + "a" + "+" + "o" + "8" + "L" + "I" + "U" + "R" + "h" + "r" + "R" + "r" + "J" + "e" + "f" + "Y" + "q" + "S" + "I" + "D" + "u" + "5" + "4" + "0" + "/" + "G" + "v" + "y" + "S" + "9" + "a" + "5" + "Q" + "1" + "Z" + "b" + "m" + "I" + "T" + "N" + "T" + "5" + "z" + "p" + "w" + "T" + "h" + "y" + "0" + "C" + "6" + "E" + "F" + "A" + "O" + "z" + "D" + "c" + "J" + "h" + "J" + "a" + "2" + "w" + "3" + "u" + "1" + "G" + "0" + "d" + "7" + "C" + "P" + "o" + "d" + "z" + "n" + "0" + "x" + "V" + "n" + "X" + "T" + "O" + "J" + "y" + "l" + "K" + "Y" + "t" + "O" + "f" + "s" + "u" + "G" + "f" + "K" + "G" + "J" + "6" + "Y" + "H" + "N" + "n" + "n" + "Q" + "V" + "m" + "Y" + "n" + "7" + "Y" + "W" + "J" + "z" + "h" + "m" + "P" + "/" + "H" + "W" + "V" + "S" + "u" + "3" +
                "9" + "C" + "o" + "I" + "y" + "I" + "V" + "1" + "3" + "e" + "R" + "e" + "l" + "c" + "T" + "8" + "z" + "3" + "/" + "J" + "1" + "e" + "l" + "o" + "n" + "5" + "r" + "k" + "R" + "B" + "l" + "Q" + "I" + "D" + "A" + "Q" + "A" + "B";
    }

    private String generatePayload() {
        // 130 random bits written in base 32 give at most 26 digits (130 / 5); values below 2^125
        // come out shorter.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    private static void runOnNoUiThread(Runnable runnable) {
        // Starts a new, unpooled thread for each call; the runnable's callbacks run on that
        // thread.
        new Thread(runnable).start();
    }

    /**
     * Request keys, response keys and numeric codes exchanged with the billing service through
     * Bundles and JSON.
     */
    private static class Const {
        /**
         * Used with setPackage in onCreate, so the bind intent can only reach this package.
         */
        protected static final String COM_ANDROID_VENDING = "com.appcoins.wallet";

        /**
         * Passed as the API version argument in every service call in this class.
         */
        protected static final int API_VERSION = 3;

        protected static final String COM_ANDROID_VENDING_BILLING_IN_APP_BILLING_SERVICE_BIND =
                "com.appcoins.wallet.iab.action.BIND";

        protected static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
        protected static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

        protected static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
        protected static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
        protected static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

        protected static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

        protected static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

        protected static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
        protected static final String RESPONSE_CODE = "RESPONSE_CODE";

        protected static final String PURCHASE_TYPE_INAPP = "inapp";

        /**
         * Compared with the RESPONSE_CODE values in replies; getPurchaseErrorType turns the non-OK
         * ones into error types.
         */
        protected static final int BILLING_RESPONSE_RESULT_OK = 0;
        protected static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
        protected static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
        protected static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
        protected static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
        protected static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
        protected static final int BILLING_RESPONSE_RESULT_ERROR = 6;
        protected static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
        protected static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

        /**
         * Compared with the purchaseState field of the purchase JSON; only the purchased value
         * sets a flag.
         */
        protected static final int PURCHASE_STATE_PURCHASED = 0;
        protected static final int PURCHASE_STATE_CANCELED = 1;
        protected static final int PURCHASE_STATE_REFUNDED = 2;
    }

    /**
     * Written by each instance's field initializer and read by startWalletWhenNotInstalled; it is
     * volatile because it can be written and read on different threads.
     */
    private static volatile ServiceConnection appCoinsServiceConnection;

    /**
     * Returns true without binding when no wallet is installed, after delivering the placeholder
     * connection synchronously; any exception is printed and makes the result false.
     */
    private static boolean bindServiceProxyWallet(Context context, Intent serviceIntent,
                                                 ServiceConnection serviceConnection, int flags) {
        boolean result = false;
        try {
            if (!WalletUtils.hasWalletInstalled()) {
                result = true;
                // Calls the connection on the caller's thread, so onReady and loadPurchases run
                // before onCreate returns.
                startWalletWhenNotInstalled();
            } else {
                result = context.bindService(serviceIntent, serviceConnection, flags);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    private static void startWalletWhenNotInstalled() {
        // When there is no wallet installed
        ComponentName componentName = new ComponentName("", "");
        // The placeholder binder goes through the same onServiceConnected path as a real service
        // binder.
        IBinderWalletNotInstalled binderWalletNotInstalled = new IBinderWalletNotInstalled();
        // Uses the static field, which refers to the connection of the most recently constructed
        // handler, not necessarily the one whose onCreate triggered this call.
        appCoinsServiceConnection.onServiceConnected(componentName, binderWalletNotInstalled);
    }
}
