/*
 * Callback for passing an integer id and a Bundle to a fragment.
 */
package com.example.administrator.mylivedemo.ui.fragment;

import android.os.Bundle;

public interface FragmentCallback {
    public void update(int id, Bundle bundle);
}
