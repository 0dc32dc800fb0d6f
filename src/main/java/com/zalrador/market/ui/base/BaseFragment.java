/*
 * Gives every subclass fragment a progress dialog, built in onCreate against the host activity, so
 * the field is null before onCreate has run.
 */
package com.zalrador.market.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalrador.market.ui.common.wedigets.MarkertProgressDialog;

public class BaseFragment extends Fragment {
    public MarkertProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new MarkertProgressDialog(getActivity());
    }
}
