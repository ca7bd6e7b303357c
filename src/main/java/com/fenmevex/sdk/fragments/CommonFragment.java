/*
 * Base for the SDK's fragments: it keeps the host as a Common when it is one, and once the view
 * exists it runs setLayout and then setListeners on it.
 */
package com.fenmevex.sdk.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenmevex.sdk.activities.Common;

public abstract class CommonFragment extends Fragment {

	/**
	 * Stays null if the host is not a Common, and subclasses use it without checking.
	 */
	public Common activity;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Common) {
			this.activity = (Common) context;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Common) {
			this.activity = (Common) activity;
		}
	}

	public abstract void setLayout(View view);

	public abstract void setListeners(View view);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setLayout(view);
		setListeners(view);
	}
}
