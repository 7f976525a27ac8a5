/*
 * Reports whether the device has an active Wi-Fi, cellular or VPN network, and can prompt the user
 * when it has none. The prompt is posted to the calling thread's looper: the first five open the
 * DialogRequireInternet activity, and later ones, or any whose launch fails, show a short toast.
 * The count lives in the static toastCount, shared across all calls, and nothing here resets it.
 */
package com.ixralin.android.ringtones.data;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.dialogs.DialogRequireInternet;

public class NetworkChecker {
    public static int toastCount = 0;

    /**
     * Checking Network Connection is Available or Not
     * Using Connectivity Manager
     */
    private static boolean hasActiveNetwork(Context context) {
        // Looks only at the transport of the active network, not whether it reaches the internet;
        // API 23 and later read NetworkCapabilities, older versions the NetworkInfo type, and no
        // manager or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasValidNetwork = false;

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (nc != null) {
                    hasValidNetwork = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            } else {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null
                        && (info.getType() == ConnectivityManager.TYPE_WIFI
                        || info.getType() == ConnectivityManager.TYPE_MOBILE
                        || info.getType() == ConnectivityManager.TYPE_VPN)) {
                    hasValidNetwork = true;
                }
            }
        }

        return hasValidNetwork;
    }

    public static boolean isConnected(Context context) {
        return checkNetwork(context, false);
    }

    public static boolean checkNetwork(final Context context, boolean showToast) {
        boolean isConnected = false;
        try {
            // Any exception, for example from posting the prompt, is logged and the method returns
            // whatever was found so far, false by default.
            isConnected = hasActiveNetwork(context);

            if (!isConnected && showToast) {
                showNoNetworkToast(context);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return isConnected;
    }

    private static void showNoNetworkToast(Context context) {
        // new Handler() binds to the current thread's looper, so this must run on a looper thread;
        // otherwise its constructor throws and checkNetwork's catch logs it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Counts up to 5 dialogs; from the sixth prompt on, control falls through to the
                // toast.
                if (toastCount < 5) {
                    toastCount++;
                    AppUtils.logDebug("mIsShowToast = " + toastCount);
                    try {
                        Intent intent = new Intent(context, DialogRequireInternet.class);
                        // Needed because the activity is started from the application context,
                        // which is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                        return;
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
                Toast.makeText(context, context.getString(R.string.msg_toast_connect_network), Toast.LENGTH_SHORT).show();

            }
        });
    }
}
