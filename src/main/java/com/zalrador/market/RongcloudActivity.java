/*
 * Shows a RongcloudTestFragment, built with null arguments, in this activity's layout container,
 * and accepts fragment interaction callbacks without acting on them.
 */
package com.zalrador.market;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrador.market.ui.fragment.test.RongcloudTestFragment;

public class RongcloudActivity extends AppCompatActivity implements RongcloudTestFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongcloud);

        // Using replace rather than add means a fragment restored after recreation is swapped out,
        // not stacked under a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.cloud_actoivity_container, RongcloudTestFragment.newInstance(null,null)).commit();

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
