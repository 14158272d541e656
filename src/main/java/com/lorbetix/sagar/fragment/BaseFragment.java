/*
 * Gives fragments a showToast helper that shows a short toast on the hosting activity.
 */
package com.lorbetix.sagar.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
