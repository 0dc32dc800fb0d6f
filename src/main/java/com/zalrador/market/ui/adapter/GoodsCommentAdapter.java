/*
 * Binds product comments to rows showing the commenter's round avatar, name, date, star rating and
 * text, plus a reply block that appears only when the comment has a reply. getView reuses a
 * ViewHolder kept in the row's tag and reads every field from the Comment at that position on each
 * bind.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.Comment;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.ui.common.wedigets.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GoodsCommentAdapter extends BaseAdapter {

	/**
	 * Held by reference; items are only read here, never changed.
	 */
	private ArrayList<Comment> mlist;
	private Context mcontext;

	public GoodsCommentAdapter(Context context, ArrayList<Comment> list){

		this.mcontext = context;
		this.mlist = list;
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
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only for a newly inflated row; a recycled row takes its holder
		// from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.adapter_view_comment, null);
			viewHolder.mIvCommenHead = (ImageView) convertView.findViewById(R.id.ivCommenHead);
			viewHolder.mTvCommenName = (TextView) convertView.findViewById(R.id.tvCommenName);
			viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.mCommenrating = (RatingBar) convertView.findViewById(R.id.commenrating);
			viewHolder.mTvCommen = (TextView) convertView.findViewById(R.id.tvCommen);
			viewHolder.mRelRepeat = (RelativeLayout) convertView.findViewById(R.id.relRepeat);
			viewHolder.mTvRepict = (TextView) convertView.findViewById(R.id.tvRepict);
			viewHolder.mRepeathead = (ImageView) convertView.findViewById(R.id.repeathead);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		
		// One options object serves both avatar images below, so both get the same placeholder and
		// circular display.
		DisplayImageOptions options = new DisplayImageOptions.Builder()  
		.showImageOnLoading(R.mipmap.ic_user)                //图片加载过程中显示的默认图片  
		.showImageForEmptyUri(R.mipmap.ic_user)                //uri为空时器显示的默认图片  
		.showImageOnFail(R.mipmap.ic_user)                        //加载失败时显示的默认图片  
		.cacheInMemory(true)                                        //启动内存中的缓存  
		.cacheOnDisk(true)                                        //启动硬盘上的缓存  
		.considerExifParams(true)                                //启动照片exif信息（照片的方向和一系列的其它数据）  
		.displayer(new CircleBitmapDisplayer())                //圆形显示策略  
		.build(); 
		ImageLoader.getInstance().displayImage(mlist.get(postion).getUserIcon(), viewHolder.mIvCommenHead, options);
		viewHolder.mTvCommenName.setText(mlist.get(postion).getUserName());
		// Keeps only the text before the first space of the time string; a value with no space is
		// shown whole.
		viewHolder.mTvDate.setText(mlist.get(postion).getTime().split(" ")[0]);
		// grade must be an integer string: "4" gives a rating of 4, and a non-numeric grade throws
		// NumberFormatException while the row is bound.
		viewHolder.mCommenrating.setRating(Integer.parseInt(mlist.get(postion).getGrade()));
		viewHolder.mTvCommen.setText(mlist.get(postion).getCentent());
		// The reply block is hidden or shown explicitly on every bind because a recycled row may
		// still have the visibility left from its previous comment.
		if(StringUtils.isEmpty(mlist.get(postion).getReplyContent())){
			viewHolder.mRelRepeat.setVisibility(View.GONE);
		}else{
			viewHolder.mRelRepeat.setVisibility(View.VISIBLE);
			// The reply avatar comes from getIcon, while the commenter's avatar above comes from
			// getUserIcon.
			ImageLoader.getInstance().displayImage(mlist.get(postion).getIcon(), viewHolder.mRepeathead, options);
			viewHolder.mTvRepict.setText(mlist.get(postion).getReplyContent());
		}
		
		return convertView;
	}

	/**
	 * Child views found once when the row is inflated.
	 */
	private class  ViewHolder{
		private ImageView mIvCommenHead;
		private TextView mTvCommenName;;
		private TextView mTvDate;
		private RatingBar mCommenrating;
		private TextView mTvCommen;
		private RelativeLayout mRelRepeat;
		private TextView mTvRepict;
		private ImageView mRepeathead;
	}
}
