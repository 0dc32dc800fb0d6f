/*
 * Shows a MarketTestFragment, created with two null arguments, in the activity's container, and
 * accepts the fragment's interaction callbacks without acting on them.
 */
package com.zalrador.market;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrador.market.ui.fragment.test.MarketTestFragment;

public class MarketActivity extends AppCompatActivity implements MarketTestFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        // replace removes any fragment restored into the container, so recreating the activity
        // leaves one fragment there.
        getSupportFragmentManager().beginTransaction().replace(R.id.market_container, MarketTestFragment.newInstance(null,null)).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
