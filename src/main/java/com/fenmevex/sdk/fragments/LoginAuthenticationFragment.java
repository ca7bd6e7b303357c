/*
 * Registration screen that inflates a fixed layout, starts a client-credentials request through
 * GoSignManager when the fragment is created, and on each resume puts an upper-cased title and a
 * back button on the host.
 */
package com.fenmevex.sdk.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.managers.GoSignManager;

public class LoginAuthenticationFragment extends CommonFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_authentication_fragment_gs, container, false);
    }

    @Override
    public void setLayout(View view) {

    }

    @Override
    public void setListeners(View view) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by now, so activity is set if the host is a Common; onResume
        // does not repeat this call.
        GoSignManager.getInstance().clientCredentialsRequest(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also guards against a null activity, since instanceof is false for null.
        if (activity instanceof Common) {
            activity.setTitle(activity.getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).toUpperCase());
            activity.showBackButton();
        }
    }
}
