/*
 * Base class for the fragments that hook into view creation. Once the view exists, it sets up the
 * shared preference and image helpers and a Gson instance, then calls findViews and then
 * setupViews. Subclasses implement those two steps and can override update to receive
 * id-and-Bundle notifications.
 */
package com.example.administrator.mylivedemo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.example.administrator.mylivedemo.helper.DisposeImageManager;
import com.example.administrator.mylivedemo.helper.PreferenceManager;
import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment implements FragmentCallback {

	public PreferenceManager mPreferenceManager;

	public DisposeImageManager mDisposeImageManager;
	
	public Gson gson;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initialize runs before getInstance, so the instance read on the next line is set up with
		// this fragment's activity.
		PreferenceManager.initialize(getActivity());
		mPreferenceManager = PreferenceManager.getInstance();

		DisposeImageManager.initialize(getActivity());
		mDisposeImageManager = DisposeImageManager.getInstance();
		
		gson = new Gson();

		// findViews runs before setupViews, so setupViews can use the views that findViews looked
		// up.
		findViews(view);
		setupViews();
	}

	@Override
	public void update(int id, Bundle bundle) {}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public abstract void findViews(View view);

	public abstract void setupViews();

}
