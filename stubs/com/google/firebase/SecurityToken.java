// Stand-in for com.google.firebase.SecurityToken, a maker helper that no registry serves here.
package com.google.firebase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for {@code com.google.firebase.SecurityToken}, a maker helper that no registry serves
 * here (it is not part of the public Firebase SDK). {@link #g(Context)} initialises it at start-up;
 * {@link #d(Context)} gives the token the app reports as its billing plan / display name. The token
 * identifies this build of the app: the SHA-256 of its package name and signing certificate, as
 * lower-case hex.
 */
public final class SecurityToken {

    private static volatile String token;

    private SecurityToken() {
    }

    /** Computes and keeps the token of the app. */
    public static void g(Context context) {
        if (token == null && context != null) {
            synchronized (SecurityToken.class) {
                if (token == null) {
                    token = compute(context);
                }
            }
        }
    }

    /** The app's token ("" without a context); computed first if {@link #g} has not run. */
    public static String d(Context context) {
        g(context);
        String value = token;
        return value != null ? value : "";
    }

    private static String compute(Context context) {
        String packageName = context.getPackageName();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(packageName.getBytes(StandardCharsets.UTF_8));
            for (Signature signature : signatures(context, packageName)) {
                digest.update(signature.toByteArray());
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return packageName;
        }
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signatures(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null) {
                return info.signatures;
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            // No package information: the token then rests on the package name alone.
        }
        return new Signature[0];
    }
}
