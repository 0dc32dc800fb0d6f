/*
 * Lists an order's goods grouped by shop: each CargoInfo becomes one row with the shop name and a
 * stack of goods lines built from its cart. getView reuses the row's ViewHolder, then clears the
 * goods stack and rebuilds it from that shop's cart on every bind.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.Shoppinginfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ConfirmOrderAdapter extends BaseAdapter {

	/**
	 * One entry per shop, held by reference, so items the caller changes show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CargoInfo> madapterlist;
	private ArrayList<Shoppinginfo> goodsList;
	private Context mcontext;
	private boolean isTitleCheckeck = true;
	private CargoInfo cargoinfo;

	public ConfirmOrderAdapter(Context mcontext,
							   ArrayList<CargoInfo> mlist) {

		this.madapterlist = mlist;
		this.mcontext = mcontext;

	}

	@Override
	public int getCount() {
		return madapterlist.size();
	}

	@Override
	public Object getItem(int position) {
		return madapterlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_order_confirm, null);
			holder.mTvShopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			holder.linGoods = (LinearLayout) convertView
					.findViewById(R.id.linGoods);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		// cargoinfo and goodsList are fields overwritten on every bind, so they only hold the most
		// recently bound row.
		cargoinfo = madapterlist.get(position);
		holder.mTvShopName.setText(cargoinfo.getShopName());
		// Puts the btn_shop_next drawable at the right edge of the shop name, with no left, top or
		// bottom drawable.
		holder.mTvShopName.setCompoundDrawablesWithIntrinsicBounds(null, null,
				ContextCompat.getDrawable(mcontext, R.mipmap.btn_shop_next), null);
		goodsList = cargoinfo.getCart();
		// A recycled row still holds the previous shop's goods lines, so they are cleared before
		// this shop's lines are added; an empty cart leaves the stack empty.
		holder.linGoods.removeAllViews();
		for (int i = 0; i < goodsList.size(); i++) {
			// A new line view is inflated for each cart entry on every bind rather than reused.
			View view = LayoutInflater.from(mcontext).inflate(
					R.layout.view_orderinfo, null);
			ImageView mIvGoodsImg = (ImageView) view
					.findViewById(R.id.ivGoodsImg);
			TextView mTvGoodsName = (TextView) view
					.findViewById(R.id.tvGoodsName);
			TextView mTvCount = (TextView) view.findViewById(R.id.tvCount);
			TextView mTvMoney = (TextView) view.findViewById(R.id.tvMoney);
			mTvGoodsName.setText(goodsList.get(i).getProductName());
			mTvCount.setText(goodsList.get(i).getNumber());
			// The price is wrapped in currency marks, e.g. a price of 12.5 shows as ￥12.5元.
			mTvMoney.setText("￥" + goodsList.get(i).getPrice() + "元");

			// No placeholder images are set here, so nothing is shown while loading or when the
			// URI is empty or fails.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
			ImageLoader.getInstance().displayImage(goodsList.get(i).getImg(),
					mIvGoodsImg, options);
			holder.linGoods.addView(view);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView mTvShopName;
		private LinearLayout linGoods;
	}
}
