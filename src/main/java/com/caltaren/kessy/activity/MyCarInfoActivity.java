/*
 * Form for adding a car or editing an existing one, opened by MyCarActivity. An intent extra
 * "mycarId" switches it to edit mode, loading the stored car and locking its terminal number; with
 * no extra it adds a new car. Saving first runs validate, which checks the fields, rejects
 * duplicate terminals for this user and asks the server to accept the terminal. It then writes
 * through MyCarService and returns the car's fields with result code 1 for an add or 2 for an
 * edit. A QR scan can fill the terminal field.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mining.app.zxing.activity.CaptureActivity;
import com.caltaren.kessy.R;
import com.caltaren.kessy.db.entity.MyCar;
import com.caltaren.kessy.db.service.MyCarService;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarInfoActivity extends Activity implements View.OnClickListener {
    private TextView mycar_tv_back;
    private TextView mycarinfo_tv_title;
    private Button mycar_btn_add;
    private ClearEditText mycar_et_number;
    private ClearEditText mycar_et_terminalNo;
    /**
     * Empty means add mode; otherwise the car's id as text, parsed with Integer.parseInt when
     * loading and saving.
     */
    private String mycarId = "";
    private String number;
    private String terminalNo;
    private MyCarService myCarService;
    private ImageView mycar_imgv_scan;
    public String userId;

    //二维码扫码回调
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Kept from the loaded car so an edit writes back the same default flag instead of clearing
     * it.
     */
    private String isDefault = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mycarinfo);

        ExitApplication.getInstance().addActivity(this);
        initControls();
        setListener();
        initData();
    }

    public void initControls() {
        mycar_tv_back = (TextView) findViewById(R.id.mycar_tv_back);
        mycarinfo_tv_title = (TextView) findViewById(R.id.mycarinfo_tv_title);
        mycar_btn_add = (Button) findViewById(R.id.mycar_btn_add);
        mycar_et_number = (ClearEditText) findViewById(R.id.mycar_et_number);
        mycar_et_terminalNo = (ClearEditText) findViewById(R.id.mycar_et_terminalNo);
        mycar_imgv_scan = (ImageView) findViewById(R.id.mycar_imgv_scan);

    }

    public void setListener() {
        mycar_tv_back.setOnClickListener(this);
        mycar_btn_add.setOnClickListener(this);
        mycar_imgv_scan.setOnClickListener(this);
    }

    public void initData() {
        userId = CommonShare.getUserId(this);
        myCarService = new MyCarService(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // MyCarActivity sends the id as String.valueOf(id), so a non-empty value is expected
            // to parse as an int.
            mycarId = bundle.getString("mycarId", "");
            if (!mycarId.equals("")) {
                MyCar myCar = new MyCar();
                myCar = myCarService.find(Integer.parseInt(mycarId));
                if (myCar != null) {
                    mycar_et_number.setText(myCar.getNumber());
                    mycar_et_terminalNo.setText(myCar.getTerminalNo());
                    // The terminal number cannot change in edit mode, so scanning is hidden too;
                    // the duplicate check in validate depends on this.
                    mycar_et_terminalNo.setEnabled(false);
                    isDefault = myCar.getIsDefault();
                    mycar_imgv_scan.setVisibility(View.GONE);
                }
            } else {
                mycarinfo_tv_title.setText(R.string.mycar_tv_add_title);
            }
        } else {
            mycarinfo_tv_title.setText(R.string.mycar_tv_add_title);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mycar_tv_back: {
                finish();
                break;
            }
            case R.id.mycar_imgv_scan: {
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
            }
            case R.id.mycar_btn_add: {
                addCar();
                break;
            }
        }
    }

    public void addCar() {
        if (validate()) {
            MyCar myCar = new MyCar();
            myCar.setNumber(number);
            myCar.setTerminalNo(terminalNo);
            // Add path: a new car starts as non-default and is reloaded by terminal number so the
            // returned intent carries the id assigned by the database.
            if (mycarId.equals("")) {
                myCar.setIsDefault("0");
                myCar.setUserId(userId);
                myCarService.save(myCar);
                myCar = new MyCar();
                myCar = myCarService.findByTerm(terminalNo);
                Intent data = new Intent();
                data.putExtra("id", myCar.getId());
                data.putExtra("number", myCar.getNumber());
                data.putExtra("terminalNo", myCar.getTerminalNo());
                data.putExtra("isDefault", myCar.getIsDefault());
                data.putExtra("userId", userId);
                setResult(1, data);
                Toast.makeText(this, R.string.mycar_add_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Edit path: keeps the id and default flag of the loaded car and returns the
                // values just entered with result code 2.
                myCar.setId(Integer.parseInt(mycarId));
                myCar.setIsDefault(isDefault);
                myCar.setUserId(userId);
                myCarService.update(myCar);
                Intent data = new Intent();
                data.putExtra("id", Integer.parseInt(mycarId));
                data.putExtra("number", number);
                data.putExtra("terminalNo", terminalNo);
                data.putExtra("isDefault", isDefault);
                data.putExtra("userId", userId);
                setResult(2, data);
                Toast.makeText(this, R.string.mycar_edit_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Returns true only when both fields are filled, the terminal is not a duplicate and the
     * server answers status "3"; every failing branch shows its own toast.
     */
    public boolean validate() {
        number = mycar_et_number.getText().toString().trim();
        terminalNo = mycar_et_terminalNo.getText().toString().trim();
        if (!number.equals("") && number != null) {
            if (!terminalNo.equals("") && terminalNo != null) {
                long count = 0;
                // Counts this user's cars with the same terminal. In add mode any match rejects
                // it; in edit mode one match is allowed, since the locked terminal still matches
                // the car being edited, and two or more reject it.
                count = myCarService.getCountByTerminalNo(terminalNo, userId);
                if (mycarId.equals("")) {
                    if (count != 0) {
                        Toast.makeText(this, R.string.mycar_termNo_exist, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    if (count > 1) {
                        Toast.makeText(this, R.string.mycar_termNo_exist, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                try {
                    // Request body is {"method":"validateTerm","parameters":{"terminalNo":...}},
                    // posted synchronously through HttpUtil.postRequest.
                    JSONObject jObj = new JSONObject();
                    jObj.put("method", "validateTerm");
                    JSONObject params = new JSONObject();
                    params.put("terminalNo", terminalNo);
                    jObj.put("parameters", params);
                    String paramsStr = jObj.toString();
                    String result = HttpUtil.postRequest(paramsStr);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if (status.equals("3")) {
                        return true;
                    } else if (status.equals("4")) {
                        Toast.makeText(this, R.string.mycar_termNoOrPwd_wrong, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        Toast.makeText(this, R.string.common_msg_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.common_msg_operateFail, Toast.LENGTH_SHORT).show();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.common_msg_operateFail, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, R.string.mycar_termNo_require, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(this, R.string.mycar_number_require, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // The scanner returns result code 1 with the decoded text under "result"; other
                // codes leave the field unchanged.
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    mycar_et_terminalNo.setText(result);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().finishActivity(this);
    }
}
