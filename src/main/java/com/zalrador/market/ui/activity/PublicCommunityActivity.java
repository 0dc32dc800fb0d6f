/*
 * Collects a title, a body and up to six images and publishes them as a community post with
 * request code 1035. The grid shows listUrl: the picked image paths, followed by an add-image
 * placeholder stored as the string form of a drawable resource id, which ImageUtil.isNumber tells
 * apart. Tapping the grid removes the placeholder and opens the multi-image selector with the
 * current picks. onActivityResult then rebuilds the list and restores the placeholder while there
 * are fewer than six items. doPublic sends only the real paths, each keyed by its list index.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.PublicAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.utils.ImageUtil;
import com.zalrador.market.utils.PreferencesUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicCommunityActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private ImageView btnBack;
    private TextView btnPublic;
    private EditText etTitle;
    private EditText etContent;
    private GridView gridPublic;

    /**
     * Image paths plus at most one trailing placeholder; PublicAdapter shares this list, so
     * changes need notifyDataSetChanged.
     */
    private List<String> listUrl=new ArrayList<>();

    private PublicAdapter publicAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_community);
        initViews();
        initDatas();
        addListeners();
    }

    private void initViews(){
        btnBack=(ImageView)findViewById(R.id.btn_img_left);
        btnPublic=(TextView)findViewById(R.id.txt_title);
        etTitle=(EditText)findViewById(R.id.et_title);
        etContent=(EditText)findViewById(R.id.et_content);
        gridPublic=(GridView)findViewById(R.id.grid_public);

    }

    private void initDatas(){
        // Starts with only the placeholder, so the grid first shows a single add tile.
        listUrl.add(String.valueOf(R.mipmap.ic_public));
        publicAdapter=new PublicAdapter(this,listUrl);
        gridPublic.setAdapter(publicAdapter);
    }

    private void addListeners(){
        // Passing this requires BaseActivity to be a View.OnClickListener; onClick below
        // dispatches by view id.
        btnBack.setOnClickListener(this);
        btnPublic.setOnClickListener(this);
        gridPublic.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle its own views before this switch.
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_img_left:
                onBackPressed();
                break;
            case R.id.txt_title:
                doPublic();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the selector's select_result list fully replaces the old picks. Example: 4
        // picks give 4 paths plus the placeholder, 5 items; 6 picks give 6 items and no
        // placeholder.
        if(resultCode==RESULT_OK){
            listUrl.clear();
            listUrl.addAll(data.getStringArrayListExtra("select_result"));
            // 未选满时在末尾保留添加图片的占位项
            if(listUrl.size()<6){
                listUrl.add(String.valueOf(R.mipmap.ic_public));
            }

            publicAdapter.notifyDataSetChanged();
        }else if(listUrl.size()<6){
            // 取消选择时放回启动前移除的占位项
            listUrl.add(String.valueOf(R.mipmap.ic_public));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the placeholder so it is not passed to the selector as a chosen image;
        // onActivityResult puts it back.
        if(ImageUtil.isNumber(listUrl.get(listUrl.size()-1))){
            listUrl.remove(listUrl.size()-1);
        }
        // Opens the selector with the camera shown, count mode 1, a limit of 6 and the current
        // picks preselected, under request code 111. The cast works because listUrl is created as
        // an ArrayList.
        startActivityForResult(new Intent(this, MultiImageSelectorActivity.class)
                .putExtra("show_camera", true)
                .putExtra("max_select_count", 6)
                .putExtra("select_count_mode", 1)
                .putStringArrayListExtra("default_list", (ArrayList<String>)listUrl),
                111);
    }

    private void doPublic(){
        DialogUtil.showProgress(this);
        JSONObject obj=new JSONObject();
        try{
            // userId falls back to an empty string when none is stored.
            obj.put("userId", PreferencesUtils.getString(this,Constants.USER_ID,""));
            obj.put("title",etTitle.getText().toString());
            // The body is sent under the key centent.
            obj.put("centent",etContent.getText().toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        Map<String,String> data=new HashMap<>();
        data.put("code",String.valueOf(1035));
        data.put("json",obj.toString());

        // Placeholder entries are skipped and real paths keep their list index as key; e.g.
        // [a.jpg, b.jpg, placeholder] adds keys 0 and 1.
        for(int i=0;i<listUrl.size();i++){
            if(!ImageUtil.isNumber(listUrl.get(i))){
                data.put(String.valueOf(i),listUrl.get(i));
            }
        }

        MarketClient.getInstance().publishCommunityInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String respString = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    respString = new String(responseBody, Charset.forName("utf-8"));
                }

                MarketParser.getInstance().getRetCode(1035, respString, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> map = (Map<String, Object>) result.getData();
                        // A missing resCode leaves the screen open; any non-zero code counts as
                        // published and closes it.
                        if(map.get("resCode")!=null){
                            int flag = (int) map.get("resCode");
                            if(flag!=0){
                                onBackPressed();
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                try {
                    // Shows the raw status code in a toast; any exception while building or
                    // showing the message is caught and printed.
                    Toast.makeText(PublicCommunityActivity.this,"statusCOde="+statusCode+",reponseBody="+responseBody.toString(),Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },data);

    }
}
