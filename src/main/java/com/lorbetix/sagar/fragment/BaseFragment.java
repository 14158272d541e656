package com.lorbetix.sagar.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    @SuppressLint({"WrongConstant"})
    protected void showToast(String message) {
        // Duration 0 equals Toast.LENGTH_SHORT. The annotation silences lint about the raw int.
        Toast.makeText(getActivity(), message, 0).show();
    }
}
