/*
 * onCreate finds the ImageView, makes the activity its click listener and only then loads the
 * image, so the view exists before either step.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;

/**
 * 查看大图：显示 extra "url" 的图片，点击图片返回
 */
public class ImageViewActivity extends BaseActivity {

    private ImageView mIvPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        initView();
        addLisener();
        initData();
    }

    private void initView() {
        mIvPicture = (ImageView) findViewById(R.id.ivPicture);
    }

    private void addLisener() {
        mIvPicture.setOnClickListener(this);
    }

    private void initData() {
        // The default icon stands in while loading, for a null or empty url (as when the extra is
        // missing) and on failure; the image is cached in memory and on disk, and EXIF orientation
        // is honoured.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default).showImageOnFail(R.mipmap.ic_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), mIvPicture, options);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first for every click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivPicture:
                finish();
                break;
        }
    }
}
