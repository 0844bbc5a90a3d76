package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Random;

/**
 * Stand-in for Google Play services' GoogleSignInApi (sign-in is not rebuilt). The sign-in intent
 * carries a signed-in account with a generated id, its email and an id token for the client's
 * server client id; getSignInResultFromIntent reads the account back from the result intent the
 * host hands over, and a missing one (a cancel) is a failed result.
 */
public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        // Each sign-in gets a new random 18-digit id, so the same player never keeps an id across
        // sign-ins.
        String id = String.valueOf(100000000000000000L + (long) (new Random().nextDouble() * 8e17));
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("id", id)
                .putExtra("email", "g" + id + "@gmail.example")
                .putExtra("id_token", options.serverClientId + "." + id);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("id_token"), data.getStringExtra("email")));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Nothing is signed out here; only an empty status is delivered.
        return new PendingResult<Status>(new Status());
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<Status>(new Status());
    }
}
