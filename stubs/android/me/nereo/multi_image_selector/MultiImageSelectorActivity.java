// Stand-in for the MultiImageSelector library (me.nereo.multi_image_selector), which is not served:
// a picker built in code over the image files (jpg, jpeg, png) of the device's pictures folder,
// newest first. Extras: "select_count_mode" 0 returns at once on a tap, 1 ticks up to
// "max_select_count" pictures (preticked from "default_list") until the confirm button is pressed;
// "show_camera" is ignored (no camera here). It returns RESULT_OK with the chosen paths as the
// ArrayList<String> extra "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    private static final String EXTRA_RESULT = "select_result";
    private static final int MODE_SINGLE = 0;

    private int mode;
    private int maxCount;
    private List<String> images = new ArrayList<>();
    private ArrayList<String> resultList = new ArrayList<>();
    private ListView mLvImages;
    private Button mBtnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        addLisener();
        initData();
    }

    private void initView() {
        // The picker is a plain list of file names with the confirm button above it, where the
        // library shows a grid of thumbnails with a folder chooser.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mBtnCommit = new Button(this);
        root.addView(mBtnCommit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLvImages = new ListView(this);
        root.addView(mLvImages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLvImages.setEmptyView(empty);
        setContentView(root);
    }

    private void addLisener() {
        mLvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (mode == MODE_SINGLE) {
                    resultList.clear();
                    resultList.add(path);
                    finishWithResult();
                    return;
                }
                if (resultList.contains(path)) {
                    resultList.remove(path);
                } else if (resultList.size() >= maxCount) {
                    mLvImages.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    resultList.add(path);
                }
                updateCommit();
            }
        });
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        ArrayList<String> defaultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaultList != null) {
            resultList.addAll(defaultList);
        }

        // Only files lying directly in the public Pictures folder are read, without going into
        // subfolders, where the library asks the MediaStore for the images of the whole device.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file.getAbsolutePath());
                }
            }
        }

        List<String> names = new ArrayList<>();
        for (String path : images) {
            names.add(new File(path).getName());
        }
        if (mode == MODE_SINGLE) {
            mBtnCommit.setVisibility(View.GONE);
            mLvImages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        } else {
            mLvImages.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mLvImages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
            for (int i = 0; i < images.size(); i++) {
                mLvImages.setItemChecked(i, resultList.contains(images.get(i)));
            }
            updateCommit();
        }
    }

    private void updateCommit() {
        mBtnCommit.setText("完成(" + resultList.size() + "/" + maxCount + ")");
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }
}
