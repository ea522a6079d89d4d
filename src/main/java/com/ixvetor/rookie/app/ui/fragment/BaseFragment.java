/*
 * Base for fragments that need the host activity and the app-wide AppContext: onAttach stores both
 * in protected fields that subclasses use from then on.
 */
package com.ixvetor.rookie.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvetor.rookie.app.AppContext;

public class BaseFragment extends Fragment{

	protected Context context;
	protected AppContext appContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.context = getActivity();
		this.appContext = (AppContext) context.getApplicationContext();
		
	}

}
