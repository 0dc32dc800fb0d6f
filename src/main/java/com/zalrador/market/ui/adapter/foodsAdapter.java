/*
 * Lists food shops with the shared shop row; a tap opens FoodShopDetailActivity, the only change
 * from ShopAdapter.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;

import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.ui.activity.FoodShopDetailActivity;

import java.util.ArrayList;

/**
 * 食品店铺列表，点击进入 FoodShopDetailActivity
 */
public class foodsAdapter extends ShopAdapter {

    public foodsAdapter(Context context, ArrayList<ShopInfo> list) {
        super(context, list, FoodShopDetailActivity.class);
    }
}
