/*
 * Drives a single-color lamp controller for manual testing: a spinner picks a command, the send
 * button runs it, and each response from the controller is appended as hex to a running log in the
 * text view. The controller comes from SingleColorNetManager in onCreate, where the response and
 * connect listeners are added, and it is released in onDestroy. The spinner only stores its
 * position in cmdIndex, and the click listener reads that index and dispatches through one switch,
 * so the order of OPTIONS must match the case numbers.
 */
package com.brabetra.socketservice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.bean.base.OnResponseListener;
import com.soldanix.bean.base.Response;
import com.soldanix.singlecolor.bean.LightSettingInfo;
import com.soldanix.singlecolor.bean.LightSettingInfoBuilder;
import com.soldanix.singlecolor.bean.OnResultListener;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;
import com.soldanix.singlecolor.bean.TimingSettingInfo;
import com.soldanix.singlecolor.bean.TimingSettingInfoBuilder;
import com.soldanix.socket.stable.ByteUtil2;
import com.brabetra.socketservice.R;

public class SingleColorTestActivity extends Activity {
    /**
     * These are the spinner labels. An entry's index becomes cmdIndex and selects the case the
     * send switch runs, so inserting or reordering entries changes which command each label sends.
     */
    private static final String[] OPTIONS = {"设备查询", "灯具查询", "灯具测试(1, 2, 3开灯)", "灯具亮度调节", "定时设置", "时间校验", "读取主控灯分配信息", "读取主控灯亮度信息"};
    private ArrayAdapter<String> adapter;
    private Button btnSend;
    private SingleColorController singleColorController;
    private Spinner spinner;
    private TextView textView;
    private Handler uiHandler;
    /**
     * Holds the whole log shown in textView; each callback appends a line and then sets the full
     * string again.
     */
    private String responseHexTextString = "";
    int cmdIndex = 0;
    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(final Response response) {
            // Posts to uiHandler so that the log string and the TextView are updated on the thread
            // that created the handler in onCreate, which is the main thread there.
            SingleColorTestActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SingleColorTestActivity.this.responseHexTextString = SingleColorTestActivity.this.responseHexTextString + "Receive: " + ByteUtil2.bytesToHex(response.cmd.toByteArray()) + "\n";
                    SingleColorTestActivity.this.textView.setText(SingleColorTestActivity.this.responseHexTextString);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_test);
        this.textView = (TextView) findViewById(R.id.textView);
        this.btnSend = (Button) findViewById(R.id.btn_send);
        this.btnSend.setClickable(true);
        this.btnSend.setOnClickListener(this.onBtnSendListener);
        this.spinner = (Spinner) findViewById(R.id.spinner);
        this.adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, OPTIONS);
        this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(this.adapter);
        this.spinner.setOnItemSelectedListener(this.onSpinnerSelectedListener);
        // Created before the response listener is registered on the next lines, so a response
        // cannot reach a null uiHandler.
        this.uiHandler = new Handler();
        this.singleColorController = SingleColorNetManager.getInstance(this).getSingleColorController();
        this.singleColorController.addOnResponseListener(this.onResponseListener);
        this.singleColorController.setOnConnectListener(new OnResultListener.OnConnectListener() {
            @Override
            public void onConnection() {
                // This line is not pushed to textView here; it becomes visible when the next
                // response rewrites the view.
                SingleColorTestActivity.this.responseHexTextString = SingleColorTestActivity.this.responseHexTextString + "onConnect\n";
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the controller obtained in onCreate, to which the listeners were added there.
        this.singleColorController.release();
        super.onDestroy();
    }

    private AdapterView.OnItemSelectedListener onSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            SingleColorTestActivity.this.cmdIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    private View.OnClickListener onBtnSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Case order does not matter in Java: positions 3 to 6 are still matched although they
            // are written after default, which only runs for positions outside 0 to 7. Positions
            // 1, 2 and 7 break out with no action.
            switch (SingleColorTestActivity.this.cmdIndex) {
                case 0:
                    SingleColorTestActivity.this.singleColorController.sendDeviceScanPacket();
                    return;
                case 1:
                case 2:
                case 7:
                    break;
                default:
                    SingleColorTestActivity.this.toast("功能未实现");
                    return;
                case 3:
                    SingleColorTestActivity.this.onSetLampLight();
                    return;
                case 4:
                    SingleColorTestActivity.this.onTiming();
                    return;
                case 5:
                    SingleColorTestActivity.this.singleColorController.timeCheck();
                    return;
                case 6:
                    SingleColorTestActivity.this.singleColorController.readMainLampDistributionInfo();
                    return;
            }
        }
    };

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void onSetLampLight() {
        LightSettingInfoBuilder builder = new LightSettingInfoBuilder();
        // Targets groups 1 and 2 with a brightness change: light 1 of group one at 255 and light 2
        // of group two at 120.
        builder.setGroupOneAndTwoOperationType(LightSettingInfo.LightSettingType.CHANGE_BRIGHTNESS).setGroups(1, 2).setLightInGroupOne(1).setGroupOneBrightness(255).setLightInGroupTwo(2).setGroupTwoBrightness(120).build();
    }

    private void onTiming() {
        TimingSettingInfoBuilder builder = new TimingSettingInfoBuilder();
        // Describes a lamp-on timing at 10:14 on days 1, 2 and 3, with a brightness change for
        // light 1 in group one and light 2 in group two.
        TimingSettingInfo timingSettingInfo = (TimingSettingInfo) builder.setIsLampOn(true).setTimingHour(10).setTimingMinute(14).setDaysInWeek(1, 2, 3).setGroupOneAndTwoOperationType(LightSettingInfo.LightSettingType.CHANGE_BRIGHTNESS).setGroups(1, 2).setLightInGroupOne(1).setLightInGroupTwo(2).build();
    }
}
