/*
 * Collects and submits a user's profile: name, ID card, mobile, height, weight, and the province
 * and city found from the device location. The form is filled from a JSON profile passed in the
 * "info" extra, and network and GPS location listeners start when the activity is created. The
 * confirm tap validates the fields in a fixed order. A profile with no mobile first has its SMS
 * code verified by the server, and the profile is then submitted. A successful submit opens the
 * payment screen for a result, and only a paid result moves on to the detection screen with the
 * returned profile. Location listeners and the countdown are released in onDestroy.
 */
package com.tormedex.ezuotang.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.callback.LoadingCallback;
import com.tormedex.ezuotang.mode.CustomerData;
import com.tormedex.ezuotang.mode.CustomerDataInfo;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.ezuotang.utils.IdCardValidator;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.Logger;
import com.tormedex.framelibrary.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInfoActivity extends SimpleActivity implements View.OnClickListener
{
    /**
     * Request code for the payment screen; onActivityResult goes on only when this code arrives
     * together with RESULT_PAID.
     */
    public static final int REQUEST_PAY = 1;
    public static final int RESULT_PAID = 2;
    @ViewInject(viewId = R.id.et_info_username)
    private EditText usernameEdit;
    @ViewInject(viewId = R.id.et_info_idcard)
    private EditText idcardEdit;
    @ViewInject(viewId = R.id.et_info_mobile)
    private EditText mobileEdit;
    @ViewInject(viewId = R.id.et_info_height)
    private EditText heightEdit;
    @ViewInject(viewId = R.id.et_info_weight)
    private EditText weightEdit;
    @ViewInject(viewId = R.id.tv_info_location)
    private TextView locationText;
    @ViewInject(viewId = R.id.tv_info_city)
    private TextView cityText;
    @ViewInject(viewId = R.id.tv_info_province)
    private TextView provinceText;
    @ViewInject(viewId = R.id.et_info_sms)
    private EditText smsEdit;
    @ViewInject(viewId = R.id.tv_register_protocol)
    private TextView protocolText;
    @ViewInject(viewId = R.id.tv_info_send)
    private TextView sendButton;
    @ViewInject(viewId = R.id.tv_info_confirm)
    private TextView confirmButton;
    @ViewInject(viewId = R.id.iv_register_agree)
    private ImageView agreeImage;
    @ViewInject(viewId = R.id.ll_info_send)
    private LinearLayout sendLayout;
    @ViewInject(viewId = R.id.rl_info_sms)
    private RelativeLayout smsLayout;
    @ViewInject(viewId = R.id.v_info_line_mobile)
    private View mobileLine;
    @ViewInject(viewId = R.id.tv_info_time)
    private TextView timeText;

    private String infoJson;//填写资料json串
    /**
     * Its b_mobile decides whether confirm submits directly or binds the mobile first; bindMobile
     * sets it once the code is verified.
     */
    private CustomerData customerData;//原始个人信息
    /**
     * Stays null until submitInfo succeeds; it is then sent on as the "new_info" extra after
     * payment.
     */
    private CustomerData newCustomerData;//提交后返回的个人信息

    /**
     * Set only when a tap on the location field finds an address; a longitude of 116.4 and a
     * latitude of 39.9 give "116.4,39.9". If no address is ever found, submit sends it empty.
     */
    private String coordinates = "";//经纬度字符串：<longitude,latitude>
    private LocationManager locationManager;
    private String extraText;

    /**
     * Index 0 listens to the network provider and index 1 to GPS; getLastLocation checks them in
     * that order, so a network fix is used before a GPS fix.
     */
    private LastLocationListener[] locationListeners = new LastLocationListener[]{new LastLocationListener(), new LastLocationListener()};
    /**
     * Drives the SMS countdown; onDestroy clears all of its callbacks.
     */
    private Handler handler = new Handler();

    @Override
    protected boolean hasTitleBar()
    {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        inflateContent(R.layout.activity_add_info);
        initToolbar();
        // The manager must be set before startLocationUpdates uses it. Updates start right away,
        // so a fix may already be held when the user taps the location field.
        initLocationManager();
        startLocationUpdates();

        infoJson = getIntent().getStringExtra("info");
        Logger.e("devtag", "info:  " + infoJson);
        // Every later read of the original profile goes through this parsed object.
        customerData = new Gson().fromJson(infoJson, CustomerData.class);
        fillForm();
    }

    private void fillForm()
    {
        confirmButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        agreeImage.setOnClickListener(this);

        if (!TextUtils.isEmpty(customerData.getB_nickname()))
        {
            usernameEdit.setText(customerData.getB_nickname());
        }
        if (!TextUtils.isEmpty(customerData.getB_idcard()))
        {
            idcardEdit.setText(customerData.getB_idcard());
        }
        // When a mobile is already on record, the field is locked and the SMS rows are hidden. The
        // send button gets a click listener only in the other case. onClick uses the hidden SMS
        // row to skip the code check.
        if (!TextUtils.isEmpty(customerData.getB_mobile()))
        {
            mobileEdit.setText(customerData.getB_mobile());
            mobileEdit.setEnabled(false);
            sendLayout.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);
            mobileLine.setVisibility(View.GONE);
        } else
        {
            sendButton.setOnClickListener(this);
        }
        // A height or weight of zero or less is treated as unknown and leaves the field empty.
        if (customerData.getB_height() > 0)
        {
            heightEdit.setText(customerData.getB_height() + "");
        }
        if (customerData.getB_weight() > 0)
        {
            weightEdit.setText(customerData.getB_weight() + "");
        }
        if (!TextUtils.isEmpty(customerData.getB_city()))
        {
            cityText.setText(customerData.getB_city());
        }
        if (!TextUtils.isEmpty(customerData.getB_province()))
        {
            provinceText.setText(customerData.getB_province());
        }
    }

    private void initToolbar()
    {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setMidTitle(-1, "完善资料", null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_register_agree:
                // Agreement is held only in the image's selected state, which confirm reads.
                agreeImage.setSelected(!agreeImage.isSelected());
                break;
            case R.id.tv_info_location:
                startLocationUpdates();
                // The last fix is read straight after updates are requested again, so the result
                // depends on fixes the listeners have already received.
                locateCity();
                break;
            case R.id.tv_info_send:
                requestSmsCode();
                break;
            case R.id.tv_register_protocol:
                startActivity(new Intent(this, UserProtocolActivity.class));
                break;
            case R.id.tv_info_confirm:
                // Checks run in this order, and the first one that fails shows its toast and
                // stops. No request is sent until every check passes.
                if (!checkIdCard())
                {
                    ToastUtil.show(this, "身份证号码错误！");
                    return;
                }
                if (!isValidMobile(mobileEdit.getText().toString()))
                {
                    ToastUtil.show(this, "手机号码格式不正确！");
                    return;
                }
                // The code is checked only while its row is visible, which means only when the
                // profile had no mobile.
                if (smsLayout.getVisibility() == View.VISIBLE)
                {
                    if (!isValidSmsCode(smsEdit.getText().toString()))
                    {
                        ToastUtil.show(this, "请输入验证码！");
                        return;
                    }
                }
                // Height and weight are only checked for being non-empty and are sent as the text
                // typed.
                if (TextUtils.isEmpty(heightEdit.getText().toString()))
                {
                    ToastUtil.show(this, "请输入身高！！");
                    return;
                }
                if (TextUtils.isEmpty(weightEdit.getText().toString()))
                {
                    ToastUtil.show(this, "请输入体重！！");
                    return;
                }
                if (!agreeImage.isSelected())
                {
                    ToastUtil.show(this, "请同意用户协议");
                    return;
                }
                if (!TextUtils.isEmpty(customerData.getB_mobile()))
                {
                    submitInfo();
                } else
                {
                    bindMobile();
                }
                break;
        }
    }

    private boolean checkIdCard()
    {
        String idCard = idcardEdit.getText().toString();

        return IdCardValidator.isValidIdCard(idCard);
    }

    private boolean isValidMobile(String mobile)
    {
        if (TextUtils.isEmpty(mobile))
        {
            return false;
        }
        // The whole string must be 11 digits, starting with 1 and then one of 3, 4, 5, 7 or 8.
        // "13812345678" passes, and "12812345678" fails on its second digit.
        if (!mobile.matches("[1][34578]\\d{9}"))
        {
            return false;
        }
        return true;
    }

    private boolean isValidSmsCode(String code)
    {
        if (TextUtils.isEmpty(code))
        {
            return false;
        }

        // Only the length is checked: "1234" passes and "12345" fails.
        return code.length() == 4;
    }

    private void bindMobile()
    {
        HttpApi.checkSmsCode(mobileEdit.getText().toString(), smsEdit.getText().toString(), new
                LoadingCallback(this)
                {
                    @Override
                    public void onSuccess(String response, int id)
                    {
                        try
                        {
                            JSONObject object = new JSONObject(response);
                            // A "success" of 0 means the code was accepted, and the mobile is then
                            // copied into customerData so submitInfo sends it as b_mobile. Any
                            // other value shows the server's "msg". A reply that is not JSON or
                            // lacks these keys is only printed.
                            int success = object.getInt("success");
                            if (success == 0)
                            {
                                customerData.setB_mobile(mobileEdit.getText().toString());
                                submitInfo();
                            } else
                            {
                                ToastUtil.show(AddInfoActivity.this, object.getString("msg"));
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id)
                    {

                    }
                });
    }

    private void submitInfo()
    {
        // Editable fields are read from the form when the submit happens. The mobile comes from
        // customerData rather than the mobile field.
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("b_nickname", usernameEdit.getText().toString());
        argsMap.put("b_idcard", idcardEdit.getText().toString());
        argsMap.put("b_mobile", customerData.getB_mobile());
        argsMap.put("b_height", heightEdit.getText().toString());
        argsMap.put("b_weight", weightEdit.getText().toString());
        argsMap.put("b_province", provinceText.getText().toString());
        argsMap.put("b_city", cityText.getText().toString());
        argsMap.put("location", coordinates);
        argsMap.put("b_remark", "");
        // The remaining fields are copied from the original profile, and + "" turns each into
        // text, so a null object is sent as the text null.
        argsMap.put("b_userid", customerData.getB_id() + "");
        argsMap.put("b_wxopenid", customerData.getB_wxopenid() + "");
        argsMap.put("b_sex", customerData.getB_sex() + "");
        argsMap.put("b_headimgurl", customerData.getB_headimgurl() + "");

        HttpApi.updateCustomerInfo(argsMap, new LoadingCallback(this)
        {
            @Override
            public void onFailure(Call call, Exception e, int id)
            {
                Logger.e(call.request().toString());
            }

            @Override
            public void onSuccess(String response, int id)
            {
                Logger.e("devtag", response);
                CustomerDataInfo customerDataInfo = new Gson().fromJson(response, CustomerDataInfo
                        .class);
                // The returned profile is stored before the payment screen opens, so it is ready
                // when that screen returns its result.
                if (customerDataInfo.getSuccess() == 0)
                {
                    newCustomerData = customerDataInfo.getData();
                    startActivityForResult(new Intent(AddInfoActivity.this, PayResultActivity.class), REQUEST_PAY);
                } else
                {
                    ToastUtil.show(AddInfoActivity.this, customerDataInfo.getMsg());
                }
            }
        });
    }

    /**
     * 初始化定位组件
     */
    private void initLocationManager()
    {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 根据指定的经纬度来解析地址信息，并填充
     */
    private void locateCity()
    {
        // Null when neither listener holds a valid fix, for example when no fix has arrived or
        // both providers reported that they are unavailable.
        Location location = getLastLocation();
        if (location == null)
        {
            ToastUtil.show(this, "请允许定位！");
            showLocationError();
            return;
        }

        try
        {
            // A null map means no address was found or the geocoder failed. The form and
            // coordinates are then left as they were, so coordinates change only together with
            // city and province.
            HashMap<String, String> addressMap = reverseGeocode(location);
            if (addressMap != null)
            {
                String city = addressMap.get("city");
                String province = addressMap.get("province");
                coordinates = location.getLongitude() + "," + location.getLatitude();
                cityText.setText(city);
                provinceText.setText(province);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void startLocationUpdates()
    {
        // Each provider is asked for updates at least 2000 ms and 1 m apart.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 1,
                locationListeners[0]);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1,
                locationListeners[1]);
    }

    public void stopLocationUpdates()
    {
        locationManager.removeUpdates(
                locationListeners[0]);
        locationManager.removeUpdates(
                locationListeners[1]);
    }

    public Location getLastLocation()
    {
        // Returns the first listener's valid fix, so a network fix wins over a GPS fix whenever
        // both exist.
        for (int i = 0; i < locationListeners.length; i++)
        {
            Location lastLocation = locationListeners[i].getValidLocation();
            if (lastLocation != null)
            {
                return lastLocation;
            }
        }
        return null;
    }

    /**
     * 根据经纬度获取地址
     *
     * @param location
     * @return 地址信息map
     */
    private HashMap<String, String> reverseGeocode(Location location) throws IOException
    {
        Geocoder gc = new Geocoder(this);
        HashMap<String, String> addressMap = null;
        try
        {
            // Only the first address is used; its locality becomes the city and its admin area the
            // province, and either one may be null.
            List<Address> listFromLocation = gc.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(), 1);
            if (listFromLocation.size() > 0)
            {
                addressMap = new HashMap<>();

                Address address = listFromLocation.get(0);
                addressMap.put("city", address.getLocality());
                addressMap.put("province", address.getAdminArea());
            }

        } catch (Exception e)
        {
            Logger.e("devtag", "报错:" + e.toString());
            e.printStackTrace();
        }

        return addressMap;
    }

    @Override
    protected void onDestroy()
    {
        // Both listeners are removed so they stop receiving fixes once this activity is gone, and
        // the SMS countdown stops.
        stopLocationUpdates();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class LastLocationListener implements LocationListener
    {
        /**
         * Validity is kept apart from the fix itself, so a status change can mark the fix unusable
         * without discarding it. A later fix sets it valid again.
         */
        boolean hasLocation = false;
        Location lastLocation;

        public void onLocationChanged(Location newLocation)
        {
            if (newLocation != null)
            {
                // A fix whose longitude is exactly 0 is ignored and treated as no fix at all.
                if (newLocation.getLongitude() != 0)
                {
                    Logger.e("devtag", newLocation.getLatitude() + "," + newLocation
                            .getLongitude());
                    lastLocation = newLocation;
                    hasLocation = true;
                }
            }
        }

        public void onProviderDisabled(String provider)
        {
            Logger.e("devtag", provider + "  disable");
        }

        public void onProviderEnabled(String provider)
        {
            Logger.e("devtag", provider + "  enable");

        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            switch (status)
            {
                // Both statuses mark the held fix invalid; AVAILABLE leaves the current state
                // unchanged.
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    hasLocation = false;
                    break;
            }

        }

        public Location getValidLocation()
        {
            if (hasLocation)
            {
                return lastLocation;
            } else
            {
                return null;
            }
        }
    }

    private void requestSmsCode()
    {
        // Uses the same mobile rule as confirm, so no code is sent to a number that confirm would
        // reject.
        if (!isValidMobile(mobileEdit.getText().toString()))
        {
            ToastUtil.show(this, "手机号码格式不正确！");
            return;
        }
        HttpApi.sendSms(mobileEdit.getText().toString(), new LoadingCallback(this)
        {
            @Override
            public void onSuccess(String response, int id)
            {
                // After a successful send, the button is greyed and disabled, and a new countdown
                // starts at 60 seconds.
                sendButton.setText("已发送");
                sendButton.setBackgroundResource(R.drawable.bt_little_round_deep_grey);
                sendButton.setClickable(false);
                handler.removeCallbacks(null);
                handler.post(new CountdownRunnable());

                ToastUtil.show(AddInfoActivity.this, "验证码发送成功");
            }

            @Override
            public void onFailure(Call call, Exception e, int id)
            {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a paid result moves on; any other result leaves the user on this form. finish
        // removes the form, so the back button does not return to it.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_PAID)
        {
            Intent intent = new Intent(AddInfoActivity.this, DetectionActivity.class);
            intent.putExtra("new_info", newCustomerData);
            startActivity(intent);
            finish();
        }
    }

    private class CountdownRunnable implements Runnable
    {
        /**
         * The first run shows "(60s)" and each run after that counts down one second later. After
         * "(1s)" the value is 0, so the next run resets the label and re-enables the button, 60
         * seconds after the start.
         */
        int secondsLeft = 60;

        @Override
        public void run()
        {
            if (secondsLeft > 0)
            {
                sendButton.setClickable(false);
                timeText.setText("(" + secondsLeft + "s)");
                secondsLeft--;
                handler.postDelayed(this, 1000);
            } else
            {
                timeText.setText("(60s)");
                sendButton.setClickable(true);
                sendButton.setBackgroundResource(R.drawable.bt_little_round_deep_green);
                sendButton.setText("发送验证码");
            }
        }
    }

    private void showLocationError()
    {
        // Has a single button with no listener, which only closes the dialog.
        new AlertDialog
                .Builder(this)
                .setMessage("无法定位!\n可能的原因：\n1、手机GPS开关未打开\n2、您拒绝了e坐堂的定位权限\n请确认GPS已打开，前往手机设置或者手机管家中允许e坐堂定位权限")
                .setPositiveButton
                        ("知道了", null)
                .show();
    }
}
