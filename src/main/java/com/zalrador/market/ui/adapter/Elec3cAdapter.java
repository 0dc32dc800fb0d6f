/*
 * Shop list that reuses ShopAdapter entirely and only names Elec3cShopDetailActivity as the screen
 * a tapped shop opens.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;

import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.ui.activity.Elec3cShopDetailActivity;

import java.util.ArrayList;

/**
 * 电子3C店铺列表，点击进入 Elec3cShopDetailActivity
 */
public class Elec3cAdapter extends ShopAdapter {

    public Elec3cAdapter(Context context, ArrayList<ShopInfo> list) {
        super(context, list, Elec3cShopDetailActivity.class);
    }
}
