/*
 * Binds a list of Community posts to rows that show the poster's icon, name, title, text, time,
 * praise and comment counts and a grid of images, and lets the user open a post or toggle praise
 * on it. getView fills each row through a cached ViewHolder and wires up the click listeners.
 * Praise clicks call doPraise or unPraise, which post to MarketClient. When MarketParser reports a
 * non-zero resCode, they change the item's praise fields in place and call notifyDataSetChanged,
 * so the rows re-bind with the new count and icon.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Community;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.HuaTiActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.wedigets.NoScrollGridView;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference, not copied, so the praise fields the handlers write into these items are
	 * also seen by whoever passed the list in.
	 */
	private List<Community> itemList;

	public CommunityAdapter(Context context,List<Community> itemList){

		this.context = context;
		this.itemList = itemList;
		layoutInflater = LayoutInflater.from(context);

	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int i) {
		return itemList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are just positions, so an id is not stable once the list changes.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {

			view = layoutInflater.inflate(R.layout.adapter_community, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) view.findViewById(R.id.item_image);
			holder.itemName = (TextView) view.findViewById(R.id.item_name);
			holder.itemTitle = (TextView) view.findViewById(R.id.item_title);
			holder.itemContent = (TextView) view.findViewById(R.id.item_content);
			holder.btnTime = (TextView) view.findViewById(R.id.btn_time);
			holder.btnPraise = (TextView) view.findViewById(R.id.btn_praise);
			holder.btnChat = (TextView) view.findViewById(R.id.btn_chat);
			holder.itemPraise = (ImageView) view.findViewById(R.id.item_praise);
			holder.itemChat = (ImageView) view.findViewById(R.id.item_chat);
			holder.itemGrid = (NoScrollGridView) view.findViewById(R.id.item_grid);
			view.setTag(holder);
		}else{

			holder = (ViewHolder) view.getTag();
		}

		//加载图片
		ImageLoader mloader = ImageLoader.getInstance();
		// Options are rebuilt on every bind: ic_default shows while loading, for an empty URI and
		// on failure, and a corner radius of 0 leaves the image square.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_default)
				.showImageForEmptyUri(R.mipmap.ic_default)
				.showImageOnFail(R.mipmap.ic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		mloader.displayImage(itemList.get(position).icon,holder.itemImage,options);
		holder.itemName.setText(itemList.get(position).userName);
		holder.itemTitle.setText(itemList.get(position).title);
		holder.itemContent.setText(itemList.get(position).centent);
		holder.btnTime.setText(itemList.get(position).time);
		// The count is stored as a string, and it must stay an integer string because the praise
		// handlers parse it to add or subtract one.
		holder.btnPraise.setText(itemList.get(position).praise);
		holder.btnChat.setText(itemList.get(position).comment);

		//定义适配器加载列表内容
		ImageviewAdapter imageviewAdapter = new ImageviewAdapter(context, //上下文
				itemList.get(position).commentImg);//要显示的图片列表

		// A new grid adapter is set on each bind so a recycled row does not keep the previous
		// post's images.
		holder.itemGrid.setAdapter(imageviewAdapter);

		//状态值1为已点赞，否则为未点赞
		if("1".equals(itemList.get(position).praise_status)){
			holder.itemPraise.setImageResource(R.mipmap.ic_praise_select);
		}else{
			holder.itemPraise.setImageResource(R.mipmap.ic_praise);
		}



		// Listeners are re-set on every bind so the final position they capture matches the item
		// now shown in a recycled row. The row, the comment count and the comment icon all open
		// HuaTiActivity with the same extras: the whole item as "data" and its id as "id".
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, HuaTiActivity.class)
						.putExtra("data", itemList.get(position))
						.putExtra("id", itemList.get(position).id));
			}
		});


		//评论按钮
		holder.btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, HuaTiActivity.class)
						.putExtra("data", itemList.get(position))
						.putExtra("id", itemList.get(position).id));
			}
		});

		//评论图标按钮
		holder.itemChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, HuaTiActivity.class)
						.putExtra("data", itemList.get(position))
						.putExtra("id", itemList.get(position).id));
			}
		});

		//点赞按钮
		holder.btnPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The branch is chosen from praise_status at click time, so after a successful
				// praise the same button sends an unpraise next; the praise icon listener below
				// behaves the same way.
				if("1".equals(itemList.get(position).praise_status)){
					unPraise(itemList.get(position).id,position);
				}else{
					doPraise(itemList.get(position).id,position);
				}

			}
		});

		//点赞图标按钮
		holder.itemPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if("1".equals(itemList.get(position).praise_status)){
					unPraise(itemList.get(position).id,position);
				}else{
					doPraise(itemList.get(position).id,position);
				}

			}
		});

		return view;
	}


	/**
	 * 点赞动作
	 * @param id:点赞的详情id
	 * @param position:当列表中选中项的位置，成功后刷新指定位置
	 */
	private void doPraise(String id,final int position){

		// The request body holds the user id stored in preferences (an empty string when none is
		// saved) and the post id.
		JSONObject obj = new JSONObject();

		try {
			obj.put("userId", PreferencesUtils.getString(context, Constants.USER_ID, ""));
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String,String> data = new HashMap<>();
		// The form has two fields: code 1033, which is also handed to MarketParser below, and the
		// JSON text under "json".
		data.put("code", String.valueOf(1033));
		data.put("json", obj.toString());

		MarketClient.getInstance().viewCommunityInfo(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response;
				// Only a 200 body is decoded as UTF-8; any other success status hands the literal
				// text "server error" to the parser instead.
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("utf-8"));
				} else {
					response = "server error";
				}

				MarketParser.getInstance().getRetCode(1033, response, new OperationCallback<DataResult>() {
					@Override
					public void onResult(DataResult result) {
						Map<String, Object> response = (Map<String, Object>) result.getData();
						// Nothing happens when the parsed data has no resCode; 0 means the praise
						// was refused, and any other value counts as success.
						if (response.get("resCode") != null) {
							if ((Integer) response.get("resCode") == 0) {
								Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
							} else {
								// The count is parsed, increased and stored back as text, e.g. "7"
								// becomes "8"; notifyDataSetChanged then re-binds the rows so the
								// new count and the selected icon appear.
								itemList.get(position).praise = String.valueOf(Integer.valueOf(itemList.get(position).praise) + 1);
								itemList.get(position).praise_status = "1";
								notifyDataSetChanged();
								Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					// A transport failure only shows the status in a toast and leaves the item
					// unchanged; any exception while building the message is caught and logged.
					Toast.makeText(context, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},data);
	}



	/**
	 * 取消点赞
	 * @param id:点赞的详情id
	 * @param position:列表中选中项的位置,取消成功后刷新指定位置
	 */
	private void unPraise(String id,final int position){

		// Same request shape as doPraise, differing only in code 1063 and in how a success is
		// applied.
		JSONObject obj = new JSONObject();

		try {
			obj.put("userId", PreferencesUtils.getString(context, Constants.USER_ID, ""));
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String,String> data = new HashMap<>();
		data.put("code", String.valueOf(1063));
		data.put("json", obj.toString());

		MarketClient.getInstance().viewCommunityInfo(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response;
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("utf-8"));
				} else {
					response = "server error";
				}

				MarketParser.getInstance().getRetCode(1063, response, new OperationCallback<DataResult>() {
					@Override
					public void onResult(DataResult result) {
						Map<String, Object> response = (Map<String, Object>) result.getData();
						if (response.get("resCode") != null) {
							if ((Integer) response.get("resCode") == 0) {
								Toast.makeText(context, "取消点赞失败", Toast.LENGTH_SHORT).show();
							} else {
								// Mirror of the praise update: "8" becomes "7" and praise_status
								// becomes "0", so the next click praises again.
								itemList.get(position).praise = String.valueOf(Integer.valueOf(itemList.get(position).praise) - 1);
								itemList.get(position).praise_status = "0";
								notifyDataSetChanged();
								Toast.makeText(context, "取消点赞成功", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					Toast.makeText(context, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},data);
	}

	/**
	 * Holds a row's child views, found once at inflate time and kept in the row's tag.
	 */
	private class ViewHolder{

		ImageView itemImage;
		TextView itemName;
		TextView itemTitle;
		TextView itemContent;
		TextView btnTime;
		TextView btnPraise;
		TextView btnChat;
		ImageView itemPraise;
		ImageView itemChat;
		NoScrollGridView itemGrid;

	}
}
