/*
 * Shows and edits the signed-in user's profile. On create it requests the profile (code 1064) with
 * the user id held in preferences, then fills the avatar, phone, nickname, sex, QQ and signature
 * views from the parsed UserProfile. Taps open an image picker, an EditInfoActivity screen or a
 * sex popup; each chosen value is put into its view first and then sent through saveInfo (code
 * 1065), or for the avatar through upLoadUrl (code 1052). Every reply body goes to MarketParser,
 * whose DataResult map carries resCode, msg and data, and a resCode of 0 is treated as refusal
 * while any other value counts as success.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.UserProfile;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.wedigets.CircleImageView;
import com.zalrador.market.ui.common.wedigets.CustomPopupWindow;
import com.zalrador.market.utils.ImageUtil;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:个人中心
 */
public class SettingActivity extends BaseActivity {

    private ImageView btnBack;

    /**
     * Root layout of the screen; used only as the anchor view when the sex popup is shown at the
     * bottom.
     */
    private LinearLayout layoutMain;

    /**
     * Sex chooser built from view_pop_sex in initPopwin; its buttons are looked up from its
     * content view and their clicks route back to onClick.
     */
    private CustomPopupWindow customPopupWindow;
    /**
     * 头像
     */
    private CircleImageView ivHead;
    /**
     * 修改密码
     */
    private TextView btnUpdatePwd;
    /**
     * 手机
     */
    private TextView tvPhone;
    /**
     * 昵称
     */
    private TextView tvNick;
    /**
     * 性别
     */
    private TextView tvSex;
    /**
     * qq
     */
    private TextView tvQq;
    /**
     * 签名
     */
    private TextView tvSign;

    /**
     * These three live in the popup's content view, not the activity layout, so they stay null
     * until initPopwin runs.
     */
    private TextView btnNan;
    private TextView btnNv;
    private TextView btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initViews must run before anything touches the view fields, and initPopwin before
        // addListeners, which sets listeners on the popup buttons and would hit null references
        // otherwise.
        initViews();
        // The profile request is asynchronous, so the views keep their layout text until the reply
        // arrives and updateData fills them.
        initDatas();
        initPopwin();

        addListeners();
    }

    private void initViews() {
        layoutMain = (LinearLayout) findViewById(R.id.layout_main);
        btnBack = (ImageView) findViewById(R.id.btn_img_left);
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        btnUpdatePwd = (TextView) findViewById(R.id.btn_update_pwd);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvQq = (TextView) findViewById(R.id.tv_qq);
        tvSign = (TextView) findViewById(R.id.tv_sign);
    }

    private void initDatas() {
        getUserInfo();
    }

    private void initPopwin() {
        customPopupWindow = new CustomPopupWindow(this, R.layout.view_pop_sex);
        btnNan = (TextView) customPopupWindow.getContentView().findViewById(R.id.btn_nan);
        btnNv = (TextView) customPopupWindow.getContentView().findViewById(R.id.btn_nv);
        btnCancel = (TextView) customPopupWindow.getContentView().findViewById(R.id.btn_cancel);
    }

    /**
     * Loads the avatar from path into ivHead through the shared ImageLoader; the default fans logo
     * shows while loading, when path is null or empty, and on failure, and the image is cached in
     * memory and on disk.
     */
    private void resetImage(String path) {
        ImageLoader mloader = ImageLoader.getInstance();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defalult_fans_logo)
                .showImageForEmptyUri(R.mipmap.defalult_fans_logo)
                .showImageOnFail(R.mipmap.defalult_fans_logo)
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .considerExifParams(true) // 考虑EXIF参数
                .displayer(new RoundedBitmapDisplayer(0)) // 设置显示风格
                .build();

        mloader.displayImage(path, ivHead, options);
    }


    /**
     * Every listener is the activity itself, so all taps, popup buttons included, end up in the
     * single onClick switch below.
     */
    private void addListeners() {
        btnBack.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        btnUpdatePwd.setOnClickListener(this);
        tvNick.setOnClickListener(this);
        tvQq.setOnClickListener(this);
        tvSign.setOnClickListener(this);
        tvSex.setOnClickListener(this);

        btnNan.setOnClickListener(this);
        btnNv.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Dispatches on view id; the editor request codes (11 nickname, 12 QQ, 13 signature) match the
     * code extra sent with them and the values onActivityResult switches on.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_img_left:
                onBackPressed();
                break;
            case R.id.iv_head:
                // Opens the picker limited to one image, with the camera offered; its reply is
                // recognised in onActivityResult by RESULT_OK rather than by the request code 111.
                startActivityForResult(new Intent(SettingActivity.this,
                                MultiImageSelectorActivity.class)
                                // 是否显示调用相机拍照
                                .putExtra("show_camera", true)
                                        // 最大可选择图片数量
                                .putExtra("max_select_count", 1)
                                        // 选择模式
                                .putExtra("select_count_mode", 0),
                        111);
                break;
            case R.id.tv_nick:
                // The current text is passed as content so the editor opens prefilled; the edited
                // value is read back from the data extra.
                startActivityForResult(new Intent(this, EditInfoActivity.class)
                        .putExtra("code", 11)
                        .putExtra("title", "昵称")
                        .putExtra("content", tvNick.getText().toString()), 11);
                break;
            case R.id.tv_sex:
                // Shows the chooser at the bottom of layoutMain with no offset; the choice is
                // applied in the btn_nan and btn_nv cases.
                customPopupWindow.showAtLocation(layoutMain, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_qq:
                startActivityForResult(new Intent(this, EditInfoActivity.class)
                        .putExtra("code", 12)
                        .putExtra("title", "QQ")
                        .putExtra("content", tvQq.getText().toString()), 12);
                break;
            case R.id.tv_sign:
                startActivityForResult(new Intent(this, EditInfoActivity.class)
                        .putExtra("code", 13)
                        .putExtra("title", "个性签名")
                        .putExtra("content", tvSign.getText().toString()), 13);
                break;
            case R.id.btn_update_pwd:
                startActivity(new Intent(this, UpdatePwdActivity.class));
                break;
            case R.id.btn_cancel:
                customPopupWindow.dismiss();
                break;
            case R.id.btn_nan:
                customPopupWindow.dismiss();
                tvSex.setText("男");
                // Type "4" is the sex field. The code is sent, as the profile reads it back:
                // "1" for 男, "0" for 女.
                saveInfo("4", "1");
                break;
            case R.id.btn_nv:
                customPopupWindow.dismiss();
                // The view changes before the server answers; a refusal reloads the profile and
                // puts the stored value back.
                tvSex.setText("女");
                saveInfo("4", "0");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two independent checks run on every result. A RESULT_OK result is read as the picker's
        // reply: the first path in select_result is shown as a down-scaled bitmap and then sent as
        // the new avatar. The switch then keys on resultCode, so the editor must finish with 11,
        // 12 or 13 as its result code; any other code, such as RESULT_OK (-1) or cancel (0), falls
        // to default.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ivHead.setImageBitmap(ImageUtil.getSmallBitmap(data.getStringArrayListExtra("select_result").get(0)));
            upLoadUrl(data.getStringArrayListExtra("select_result").get(0));
        }
        switch (resultCode) {
            // Nickname goes out as type 2, QQ as type 1 and signature as type 3; the text is read
            // back from the view after setting, so a null extra is sent as an empty string.
            case 11:
                tvNick.setText(data.getStringExtra("data"));
                saveInfo("2", tvNick.getText().toString());
                break;
            case 12:
                tvQq.setText(data.getStringExtra("data"));
                saveInfo("1", tvQq.getText().toString());
                break;
            case 13:
                tvSign.setText(data.getStringExtra("data"));
                saveInfo("3", tvSign.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * 修改用户头像
     */
    private void upLoadUrl(final String url) {
        // The progress dialog is dismissed only by the parsed reply or by a network failure. The
        // picked local path goes out as head, with userId as a plain field rather than inside a
        // json value as in the other two requests; a missing id is sent as an empty string.
        DialogUtil.showProgress(this);
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1052));
        data.put("userId", PreferencesUtils.getString(this, Constants.USER_ID, ""));
        data.put("head", url);
        MarketClient.getInstance().modifyUserImg(new IHttpCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // A non-200 status still reaches the parser, with the literal text server error in
                // place of the body.
                String response = "";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("utf-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1052, response, new OperationCallback<DataResult>() {

                    @Override
                    public void onResult(DataResult result) {
                        DialogUtil.dismissProgress();
                        // resCode must be an Integer when present; a reply without resCode ends
                        // with the dialog closed and no message.
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        if (response.get("resCode") != null) {
                            if (((Integer) response.get("resCode")).intValue() == 0) {
                                Toast.makeText(SettingActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // Only an accepted change stores the new path under USER_URL;
                                // either way the server's msg is shown.
                                PreferencesUtils.putString(SettingActivity.this, Constants.USER_URL, url);
                                Toast.makeText(SettingActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A null responseBody makes toString throw; the catch prints it rather than
                // letting it leave the callback, and the dialog has already been dismissed by
                // then.
                try {
                    DialogUtil.dismissProgress();
                    Toast.makeText(SettingActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The user id from preferences, empty if none, is wrapped in a JSON object whose text is
        // sent as the json field with request code 1064.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", PreferencesUtils.getString(this, Constants.USER_ID, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1064));
        data.put("json", obj.toString());
        // saveInfo calls this same client method; the two requests differ only in the code and
        // json they send.
        MarketClient.getInstance().viewCommunityInfo(new IHttpCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = "";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("utf-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1064, response, new OperationCallback<DataResult>() {

                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        if (response.get("resCode") != null) {
                            // A refusal (resCode 0) does nothing, leaving the views as they were.
                            if (((Integer) response.get("resCode")).intValue() == 0) {

                            } else {
                                // On success the icon URL is stored under USER_URL before the
                                // views are refilled, so preferences hold the same value the
                                // avatar is loaded from.
                                UserProfile userProfile = (UserProfile) response.get("data");
                                PreferencesUtils.putString(SettingActivity.this, Constants.USER_URL, userProfile.icon);
                                updateData(userProfile);

                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                try {
                    Toast.makeText(SettingActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

    /**
     * Copies the profile into the views; the phone row shows username, and sex shows 男 only for
     * "1", with every other value, null included, shown as 女.
     */
    private void updateData(UserProfile userProfile) {
        resetImage(userProfile.icon);
        tvPhone.setText(userProfile.username);
        tvNick.setText(userProfile.nickname);
        tvSex.setText("1".equals(userProfile.sex) ? "男" : "女");
        tvQq.setText(userProfile.qq);
        tvSign.setText(userProfile.sign);
    }

    /**
     * 保存用户信息
     */
    private void saveInfo(String type, String centent) {
        // Builds the 1065 request: userId, the field type (1 QQ, 2 nickname, 3 signature, 4 sex)
        // and the new value under the key centent, all as one JSON string in the json field.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", PreferencesUtils.getString(this, Constants.USER_ID, ""));
            obj.put("type", type);
            obj.put("centent", centent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1065));
        data.put("json", obj.toString());
        MarketClient.getInstance().viewCommunityInfo(new IHttpCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = "";
                // As in the other requests, a non-200 status reaches the parser as the text server
                // error.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("utf-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1065, response, new OperationCallback<DataResult>() {

                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        if (response.get("resCode") != null) {
                            if (((Integer) response.get("resCode")).intValue() == 0) {
                                // Not saved: the server's message is shown and the saved profile
                                // is read again, so the views drop the refused value.
                                Toast.makeText(SettingActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                getUserInfo();
                            } else {
                                // Success only shows a fixed message; the view already holds the
                                // new value, so nothing is reloaded.
                                Toast.makeText(SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                try {
                    // A failed request leaves the new value in the view without reloading; only
                    // the status and body text are shown.
                    Toast.makeText(SettingActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

}
