/*
 * Renders a shopping cart grouped by shop: each CargoInfo row shows a shop checkbox and name, and
 * its goods are inflated afresh into a nested layout on every getView call. Each shop has an edit
 * mode that swaps the price block of its goods for a count editor. Listeners read items from
 * madapterlist but write changes to the static ShoppingCartFragment.mlist, then call
 * ShoppingCartFragment.updateTotalMoney and notifyDataSetChanged, so madapterlist must be that
 * same list for a change to show. Count changes and deletions are applied locally at once and sent
 * under request codes 1055 and 1054 without waiting for the reply.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.Shoppinginfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.fragment.ShoppingCartFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CargoAdapter extends BaseAdapter {

    /**
     * These two fields are overwritten on every getView call. The click listeners therefore index
     * by position and goodsPosition instead of reading them.
     */
    private CargoInfo cargoinfo;
    private ArrayList<Shoppinginfo> goodsList;
    private Context mcontext;
    /**
     * Holds the caller's list reference, not a copy; getCount and the rendering below read from
     * it.
     */
    private ArrayList<CargoInfo> madapterlist;
    private boolean isTitleCheckeck = true;

    public CargoAdapter(Context mcontext, ArrayList<CargoInfo> mlist) {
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

    private int cartposition;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only the shop-level views are cached; the goods rows are not held and are rebuilt below
        // on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.adapter_cargo, null);
            holder.mShopCheck = (CheckBox) convertView.findViewById(R.id.shopCheck);
            holder.mTvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.linGoods = (LinearLayout) convertView.findViewById(R.id.linGoods);
            holder.tvfinish = (TextView) convertView.findViewById(R.id.tvfinish);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        cargoinfo = madapterlist.get(position);
        goodsList = cargoinfo.getCart();
        // The label and its click both depend on the shop's edit flag: in edit mode the click
        // leaves it, otherwise the click enters it. Either way the whole list re-renders from the
        // flag.
        if (cargoinfo.isShowEditCount()) {
            holder.tvfinish.setText("完成");
            holder.tvfinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves edit mode for this shop, found by position in the fragment's list.
                    ShoppingCartFragment.mlist.get(position).setIsShowEditCount(false);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.tvfinish.setText("编辑");
            holder.tvfinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingCartFragment.mlist.get(position).setIsShowEditCount(true);
                    notifyDataSetChanged();
                }
            });
        }

        holder.mTvShopName.setText(cargoinfo.getShopName());
        // Setting a recycled box fires no stale handler, because the shop box reacts through a
        // click listener, which programmatic setChecked does not trigger.
        holder.mShopCheck.setChecked(cargoinfo.isChecked());
        // Clears the goods of whatever shop this recycled row showed before; without it, the new
        // shop's goods would be appended after the old ones.
        holder.linGoods.removeAllViews();
        for (int i = 0; i < goodsList.size(); i++) {
            // A final copy of the index so the listeners below can capture it, since i itself
            // changes with the loop.
            final int goodsPosition = i;
            // Each goods row is a fresh inflation, so its views carry no listeners from an earlier
            // bind.
            View view = LayoutInflater.from(mcontext).inflate(R.layout.view_goodsinfo, null);
            CheckBox mCbGoodsCheck = (CheckBox) view.findViewById(R.id.cbGoodsCheck);
            ImageView mIvGoodsImg = (ImageView) view.findViewById(R.id.ivGoodsImg);
            TextView mTvGoodsName = (TextView) view.findViewById(R.id.tvGoodsName);
            ImageView tvEdit = (ImageView) view.findViewById(R.id.tvEdit);
            final RelativeLayout mtvEditCount = (RelativeLayout) view.findViewById(R.id.tvEditCount);
            final RelativeLayout mrelShowMoney = (RelativeLayout) view.findViewById(R.id.relShowMoney);
            final TextView mtvMinus = (TextView) view.findViewById(R.id.tvMinus);
            final TextView mtvGoodsCount = (TextView) view.findViewById(R.id.tvGoodsCount);
            final TextView mtvAdd = (TextView) view.findViewById(R.id.tvAdd);
            final TextView mTvCount = (TextView) view.findViewById(R.id.tvCount);
            TextView mTvMoney = (TextView) view.findViewById(R.id.tvMoney);
            TextView mdelete = (TextView) view.findViewById(R.id.tvDelete);
            // In edit mode the number is parsed to an int before display, so a non-numeric number
            // throws here; outside edit mode the price block shows instead.
            if (cargoinfo.isShowEditCount()) {
                int count = Integer.parseInt(goodsList.get(i).getNumber());
                mtvGoodsCount.setText(String.valueOf(count));
                mtvEditCount.setVisibility(View.VISIBLE);
                mrelShowMoney.setVisibility(View.GONE);
            } else {
                mtvEditCount.setVisibility(View.GONE);
                mrelShowMoney.setVisibility(View.VISIBLE);
            }
            // The edit icon on any goods row puts its whole shop into edit mode.
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingCartFragment.mlist.get(position).setIsShowEditCount(true);
                    notifyDataSetChanged();
                }
            });

            // Options are built for each goods item: the default image shows while loading, for an
            // empty URI and on failure; images are cached in memory and on disk; and a corner
            // radius of 0 keeps them square.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0)).build();
            ImageLoader.getInstance().displayImage(goodsList.get(i).getImg(), mIvGoodsImg, options);
            mCbGoodsCheck.setChecked(goodsList.get(i).ischeck());
            mTvGoodsName.setText(goodsList.get(i).getProductName());
            // The price view shows the raw number string, while edit mode shows the parsed value
            // in mtvGoodsCount.
            mTvCount.setText(goodsList.get(i).getNumber());
            mTvMoney.setText("￥" + goodsList.get(i).getPrice() + "元");
            holder.linGoods.addView(view);

            // The count is reduced locally and then sent as type 2 for this cart id, e.g. "3"
            // becomes "2"; a count of 1 stays, as the server keeps at least 1. The number must
            // parse as an int or the click throws.
            mtvMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.parseInt(madapterlist.get(position).getCart().get(goodsPosition).getNumber());
                    if (count <= 1) {
                        return;
                    }
                    mtvGoodsCount.setText(String.valueOf(--count));
                    ShoppingCartFragment.mlist.get(position).getCart().get(goodsPosition).setNumber(String.valueOf(count));
                    changeCartNumber(2, madapterlist.get(position).getCart().get(goodsPosition).getId());
                    // The total is recomputed from the changed number right away, before the
                    // server replies.
                    ShoppingCartFragment.updateTotalMoney();
                }
            });
            // Unlike minus, this has no upper bound: e.g. "3" becomes "4" and type 1 is sent. The
            // edit view and the stored number change at once.
            mtvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.parseInt(madapterlist.get(position).getCart().get(goodsPosition).getNumber());
                    mtvGoodsCount.setText(String.valueOf(++count));
                    ShoppingCartFragment.mlist.get(position).getCart().get(goodsPosition).setNumber(String.valueOf(count));
                    changeCartNumber(1, madapterlist.get(position).getCart().get(goodsPosition).getId());
                    ShoppingCartFragment.updateTotalMoney();
                }
            });

            // Deletion sends code 1054 for this cart id and then removes the item locally straight
            // after sending, without waiting for the reply.
            mdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除服务器上对应商品
                    Map<String, String> map = new HashMap<String, String >();
                    map.put("code",String.valueOf(1054));
                    JSONObject object = new JSONObject();
                    try {
                        object.put("cartId", madapterlist.get(position).getCart().get(goodsPosition).getId());
                        // The JSON is put into the map inside the try, so if building it fails,
                        // the request is sent with only the code.
                        map.put("json",object.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().getCartList(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response;
                            if(statusCode == HttpStatus.SC_OK){
                                response = new String(responseBody, Charset.forName("UTF-8"));
                            }else{
                                response ="server error";
                            }
                            MarketParser.getInstance().getRetCode(1054, response, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> response = (Map<String, Object>) result.getData();
                                    // resCode is checked for null before the cast; only an
                                    // explicit 0 shows the failure toast, and success is silent.
                                    if (response.get("resCode") != null && (int)response.get("resCode") == 0) {
                                        Toast.makeText(mcontext, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
                                Toast.makeText(mcontext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },map);

                    //删除本地的对应商品
                    if (madapterlist.get(position).getCart().size() <= 1) {
                        // A shop whose last item is deleted is removed as a whole, e.g. a shop
                        // with one item disappears while a shop with three keeps the other two.
                        // Removing a shop shifts every later shop down by one position.
                        ShoppingCartFragment.mlist.remove(position);
                    } else {
                        ShoppingCartFragment.mlist.get(position).getCart().remove(goodsPosition);
                    }
                    ShoppingCartFragment.updateTotalMoney();
                    notifyDataSetChanged();
                }
            });
            // The index is stored on the box and read back in the listener to find which goods
            // item changed.
            mCbGoodsCheck.setTag(i);
            // This listener is attached after setChecked above, on a freshly inflated box, so
            // binding the stored state never triggers it.
            mCbGoodsCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The shop box follows its goods and is checked only when every item is, e.g.
                    // with 2 of 3 checked it stays unchecked, and checking the third makes 3 == 3
                    // and checks the shop.
                    int checkcount = 0;
                    ShoppingCartFragment.mlist.get(position).getCart().get((Integer) buttonView.getTag()).setIscheck((isChecked));
                    for (int i = 0; i < ShoppingCartFragment.mlist.get(position).getCart().size(); i++) {
                        if (ShoppingCartFragment.mlist.get(position).getCart().get(i).ischeck()) {
                            checkcount++;
                        }
                    }
                    if (checkcount == ShoppingCartFragment.mlist.get(position).getCart().size()) {
                        ShoppingCartFragment.mlist.get(position).setIsChecked(true);
                    } else {
                        ShoppingCartFragment.mlist.get(position).setIsChecked(false);
                    }
                    ShoppingCartFragment.updateTotalMoney();
                    notifyDataSetChanged();
                }
            });
        }

        // Toggles the shop from its stored state and copies the result to every item, e.g. an
        // unchecked shop with one checked item becomes checked with all items checked; unchecking
        // it clears them all.
        holder.mShopCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean states = ShoppingCartFragment.mlist.get(position).isChecked();
                ShoppingCartFragment.mlist.get(position).setIsChecked(!states);
                for (int i = 0; i < ShoppingCartFragment.mlist.get(position).getCart().size(); i++) {
                    ShoppingCartFragment.mlist.get(position).getCart().get(i).setIscheck((!states));
                }
                ShoppingCartFragment.updateTotalMoney();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    private class ViewHolder {
        private CheckBox mShopCheck;
        private TextView mTvShopName;
        private LinearLayout linGoods;
        private TextView tvfinish;
    }

    /**
     * Sends a count change under request code 1055: type 1 when the count goes up, type 2 when it
     * goes down.
     */
    private void changeCartNumber(final Integer type, String cartId){
        Map<String, String> map = new HashMap<String, String >();
        map.put("code",String.valueOf(1055));
        JSONObject object = new JSONObject();
        try {
            object.put("cartId", cartId);
            object.put("type", type);
            map.put("json",object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled as for deletion: a non-200 status passes the text "server error" to
        // the parser, and only a resCode of 0 shows a toast.
        MarketClient.getInstance().getCartList(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                if(statusCode == HttpStatus.SC_OK){
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }else{
                    response ="server error";
                }
                MarketParser.getInstance().getRetCode(1055, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        if (response.get("resCode") != null && (int)response.get("resCode") == 0) {
                            Toast.makeText(mcontext, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any other failure passes silently; only a missing network produces a toast.
                if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
                    Toast.makeText(mcontext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        },map);
    }
}
