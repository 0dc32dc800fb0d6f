/*
 * Shows the products for a confirm-order screen, one product per row, reusing the shop-grouped
 * order layout with its shop header hidden. getView looks up the row's ViewHolder, then replaces
 * the goods area with a single freshly inflated line for the product at that position.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.ProductInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ConfirmOrderLJGMAdapter extends BaseAdapter {

	/**
	 * Held by reference; each entry becomes exactly one row.
	 */
	private ArrayList<ProductInfo> madapterlist;
	private Context mcontext;
	private boolean isTitleCheckeck = true;
	/**
	 * Overwritten on each bind, so it only holds the product of the most recently bound row.
	 */
	private ProductInfo product;

	public ConfirmOrderLJGMAdapter(Context mcontext,
	                               ArrayList<ProductInfo> mlist) {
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
			holder.linshop = (LinearLayout) convertView
					.findViewById(R.id.linshop);
			holder.linGoods = (LinearLayout) convertView
					.findViewById(R.id.linGoods);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row shows the one product at its position.
		product = madapterlist.get(position);
		// These rows have no shop, so the shop header in the shared layout is hidden on every
		// bind.
		holder.linshop.setVisibility(View.GONE);
		// Clears the line added when this recycled row was last bound, so each row ends up with
		// exactly one product line.
		holder.linGoods.removeAllViews();
		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.view_orderinfo, null);
		ImageView mIvGoodsImg = (ImageView) view
				.findViewById(R.id.ivGoodsImg);
		TextView mTvGoodsName = (TextView) view
				.findViewById(R.id.tvGoodsName);
		TextView mTvCount = (TextView) view.findViewById(R.id.tvCount);
		TextView mTvMoney = (TextView) view.findViewById(R.id.tvMoney);
		mTvGoodsName.setText(product.getProductName());
		mTvCount.setText(product.getNumber());
		// Shown as ￥ + price + 元, e.g. a price of 30 gives ￥30元.
		mTvMoney.setText("￥" + product.getPrice() + "元");

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_default)                //图片加载过程中显示的默认图片
				.showImageForEmptyUri(R.mipmap.ic_default)                //uri为空时器显示的默认图片
				.showImageOnFail(R.mipmap.ic_default)                        //加载失败时显示的默认图片
				.cacheInMemory(true)                                        //启动内存中的缓存
				.cacheOnDisk(true)                                        //启动硬盘上的缓存
				.considerExifParams(true)                                //启动照片exif信息（照片的方向和一系列的其它数据）
				.displayer(new RoundedBitmapDisplayer(0))                //圆角显示显示策略
				.build();
		// The image URL goes to the shared ImageLoader, which fills the newly inflated line's
		// image view when the load completes.
		ImageLoader.getInstance().displayImage(product.getImg(),
				mIvGoodsImg, options);
		holder.linGoods.addView(view);
		return convertView;
	}

	private class ViewHolder {
		private TextView mTvShopName;
		private LinearLayout linshop;
		private LinearLayout linGoods;
	}
}
