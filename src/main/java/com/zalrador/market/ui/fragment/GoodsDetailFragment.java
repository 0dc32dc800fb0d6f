/*
 * Shows one product's detail: a list of description pictures and, when present, a grid of
 * recommended products, both built from the ProductInfo passed in the arguments under
 * "detailcontent". onCreateView reads that product and the host activity's handler, finds both
 * lists, then calls initData. initData turns each Depict into a Banner for PictureAdapter and
 * hands the recommended products to GoodsAdapter. Tapping a recommended item opens no screen here;
 * it writes the item's id into the host GoodsDetailActivity and posts message 0 on the shared
 * handler, leaving the host to act on it.
 */
package com.zalrador.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.Depict;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.ui.activity.GoodsDetailActivity;
import com.zalrador.market.ui.adapter.PictureAdapter;
import com.zalrador.market.ui.common.wedigets.NoScrollGridView;
import com.zalrador.market.ui.common.wedigets.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * GoodsDetailActivity creates it with its Handler; the system recreates it through the
 * no-argument constructor, and onCreateView then takes the handler of the activity it is in.
 */
@SuppressLint("ValidFragment")
public class GoodsDetailFragment extends Fragment {

    private NoScrollListView mLvPic;
    private NoScrollGridView mGvRecommond;
    /**
     * Read by the click listener in GoodsAdapter; onCreateView reassigns it before any item can be
     * tapped, so what the constructor stored is replaced by the host's handler.
     */
    public Handler handler;
    /**
     * Set from the arguments in onCreateView; null leaves both lists without adapters.
     */
    private ProductInfo product;

    public GoodsDetailFragment() {
    }

    public GoodsDetailFragment(Handler handler) {
        this.handler = handler;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the layout's root are not applied by a
        // container.
        View view = View.inflate(getActivity(), R.layout.fragment_goodsdetail, null);
        // getArguments must be non-null and hold a Serializable ProductInfo under this key; a
        // missing key gives null and initData then fills nothing, while a missing bundle throws.
        product = (ProductInfo) getArguments().getSerializable("detailcontent");
        // The handler of the hosting activity, which is the one passed to the constructor, or the
        // new activity's after the system recreated the fragment.
        this.handler = ((GoodsDetailActivity) getActivity()).handler;
        mLvPic = (NoScrollListView) view.findViewById(R.id.lvPic);
        mGvRecommond = (NoScrollGridView) view.findViewById(R.id.gvRecommond);
        // Runs only after both views are found, since initData sets adapters on them.
        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Each Depict becomes a Banner with a fresh random UUID as its id plus the Depict's image
        // and text, in the same order; getDepict must return a list because the loop does not
        // check for null.
        ArrayList<Banner> bannerspic = new ArrayList<Banner>();
        if (product != null) {
            List<Depict> depictls = product.getDepict();
            for (Depict info : depictls) {
                bannerspic.add(new Banner(UUID.randomUUID().toString(), info.getImg(), info.getDepict()));
            }
            mLvPic.setAdapter(new PictureAdapter(getActivity(), bannerspic));
            List<ProductInfo> mlist = product.getRecommend();
            // The grid gets an adapter only for a non-empty recommendation list, so with none it
            // keeps no adapter and shows nothing.
            if (mlist != null && mlist.size() > 0) {
                mGvRecommond.setAdapter(new GoodsAdapter(getActivity(), mlist));
            }
        }
    }

    /**
     * Grid adapter over the recommended products; it keeps the list object it is given, so changes
     * to that list appear after notifyDataSetChanged.
     */
    public class GoodsAdapter extends BaseAdapter {
        private List<ProductInfo> mlist;
        private Context mContext;

        public GoodsAdapter(Context mcontext, List<ProductInfo> mlist) {
            this.mlist = mlist;
            mContext = mcontext;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids stay stable only while the list keeps its
            // order.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // the tag saves repeating findViewById on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend_goods, null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
                holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
                holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
                holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
                holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The default image shows while loading, for an empty URL and on failure; a corner
            // radius of 0 keeps corners square.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);
            // getGrade must be a numeric string, e.g. "4.5" gives 4.5 stars; parseFloat throws on
            // null or other text.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            // A new listener is set on every bind, so a recycled view reports the position it
            // shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the chosen id in the activity's field and then signals message 0,
                    // so the handler must read goodsId after this write.
                    ((GoodsDetailActivity) getActivity()).goodsId = mlist.get(position).getId();
                    handler.sendEmptyMessage(0);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
        }
    }
}
