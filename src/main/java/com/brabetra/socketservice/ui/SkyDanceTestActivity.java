/*
 * Discovers SkyDance controllers with a SkyDanceNetManager scan and tests them by hand. Each found
 * controller's IP and MAC are logged, and three seconds later the send button is armed and the
 * response and device-info listeners are attached. A spinner stores the chosen command index, and
 * the send click dispatches it to the controller field, which holds the last controller in the
 * most recent list. Responses are logged as hex and device-info events as their event byte, with
 * the switch state added for switch queries, and the scan is released in onDestroy.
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

import com.soldanix.bean.base.Device;
import com.soldanix.bean.base.OnResponseListener;
import com.soldanix.bean.base.Response;
import com.soldanix.skydance.bean.OnControllerChangedListener;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceNetManager;
import com.soldanix.socket.stable.ByteUtil2;
import com.brabetra.socketservice.R;

import java.util.List;

public class SkyDanceTestActivity extends Activity {
    private static final String SERVER = "10.10.100.254";
    /**
     * There are thirteen labels at positions 0 to 12, and each is matched by the same case number
     * in onBtnSendListener; the default case covers no listed entry.
     */
    private static final String[] OPTIONS = {"1-5静态色设置", "8-24静态色设置", "一般花样设置", "调出场景 2 花样", "记忆场景 2 花样",
            "模式设置（大循环）", "开灯（单）", "关灯（单）", "单开关状态查询", "暂停", "播放", "一般花样列表设置", "一般花样列表查询"};
    private ArrayAdapter<String> adapter;
    private Button btnSend;
    /**
     * Null until the first scan callback. The send listener is only installed after it is set, so
     * a click cannot reach a null controller.
     */
    SkyDanceController controller;
    SkyDanceNetManager netManager;
    private Spinner spinner;
    private TextView textView;
    private Handler uiHandler;
    private String responseHexTextString = "";
    int cmdIndex = 0;
    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(final Response response) {
            SkyDanceTestActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SkyDanceTestActivity.this.responseHexTextString = SkyDanceTestActivity.this.responseHexTextString + "Receive: " + ByteUtil2.bytesToHex(response.cmd.toByteArray()) + "\n";
                    SkyDanceTestActivity.this.textView.setText(SkyDanceTestActivity.this.responseHexTextString);
                }
            });
        }
    };
    private Device.OnDeviceInfoChangedListener onDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {
        @Override
        public void onDeviceInfoChanged(Device device, final byte event) {
            // The cast assumes the source is a SkyDanceController, which holds for the controllers
            // this listener is attached to in the scan callback.
            final SkyDanceController controller = (SkyDanceController) device;
            // For a switch query the current state is appended right away, before the event line
            // posted below, so the state line normally reads first in the log.
            if (event == SkyDanceCmdContants.CMD_SINGEL_SWITCH_QUERY) {
                SkyDanceTestActivity.this.responseHexTextString = SkyDanceTestActivity.this.responseHexTextString + "Switch state:" + controller.getDeviceInfo().switchState + "\n";
            }
            SkyDanceTestActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // bytesToHex takes an array, so the single event byte is wrapped to print it
                    // after the 0x prefix.
                    byte[] by = {event};
                    SkyDanceTestActivity.this.responseHexTextString = SkyDanceTestActivity.this.responseHexTextString + "Controller info changed for event: 0x" + ByteUtil2.bytesToHex(by) + "\n";
                    SkyDanceTestActivity.this.textView.setText(SkyDanceTestActivity.this.responseHexTextString);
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
        // Left unclickable and without a click listener until a controller has been found and the
        // delayed setup below has run.
        this.btnSend.setClickable(false);
        this.spinner = (Spinner) findViewById(R.id.spinner);
        this.adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, OPTIONS);
        this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(this.adapter);
        this.spinner.setOnItemSelectedListener(this.onSpinnerSelectedListener);
        this.uiHandler = new Handler();
        this.netManager = new SkyDanceNetManager(this);
        this.netManager.startScan(new OnControllerChangedListener() {
            @Override
            public void onControllerListChanged(List<SkyDanceController> controllerList) {
                // Each controller overwrites the field, so commands go to the last one in the
                // list. Each controller still gets its own delayed setup, which attaches the
                // listeners to that controller.
                for (final SkyDanceController c : controllerList) {
                    SkyDanceTestActivity.this.controller = c;
                    SkyDanceTestActivity.this.responseHexTextString = SkyDanceTestActivity.this.responseHexTextString + c.getIp() + ": " + c.getMac() + "\n";
                    // Enable sending and attach listeners a few seconds after the controller is found
                    SkyDanceTestActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SkyDanceTestActivity.this.btnSend.setClickable(true);
                            SkyDanceTestActivity.this.btnSend.setOnClickListener(SkyDanceTestActivity.this.onBtnSendListener);
                            c.addOnResponseListener(SkyDanceTestActivity.this.onResponseListener);
                            c.addOnDeviceInfoChangedListener(SkyDanceTestActivity.this.onDeviceInfoChangedListener);
                        }
                    }, 3000L);
                }
                // One post after the loop shows all the appended IP and MAC lines at once, on the
                // handler's thread.
                SkyDanceTestActivity.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SkyDanceTestActivity.this.textView.setText(SkyDanceTestActivity.this.responseHexTextString);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the scan started in onCreate.
        this.netManager.release();
        super.onDestroy();
    }

    private AdapterView.OnItemSelectedListener onSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            SkyDanceTestActivity.this.cmdIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    private View.OnClickListener onBtnSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case sends fixed test values to the current controller; position 1 and the
            // default case only show a toast.
            switch (SkyDanceTestActivity.this.cmdIndex) {
                case 0:
                    // Passes seven raw bytes; as unsigned values these are 0x10, 0xF0, 0x80, 0x80,
                    // 0x00, 0xFF and 0x00.
                    SkyDanceTestActivity.this.controller.setStaticColor_1_5((byte) 16, (byte) -16, Byte.MIN_VALUE, Byte.MIN_VALUE, (byte) 0, (byte) -1, (byte) 0);
                    return;
                case 1:
                    SkyDanceTestActivity.this.toast("操作未实现");
                    return;
                case 2:
                    // Arguments are 8, 0xFF and 0 as unsigned bytes.
                    SkyDanceTestActivity.this.controller.setCommonPatterm((byte) 8, (byte) -1, (byte) 0);
                    return;
                case 3:
                    SkyDanceTestActivity.this.controller.recallScenePatterm(2);
                    return;
                case 4:
                    SkyDanceTestActivity.this.controller.rememberScenePatterm(2);
                    return;
                case 5:
                    // (byte) -49 is 0xCF unsigned and is sent after 0.
                    SkyDanceTestActivity.this.controller.setMode((byte) 0, (byte) -49);
                    return;
                case 6:
                    // Positions 6 and 7 differ only in the flag: true at 6, false at 7.
                    SkyDanceTestActivity.this.controller.setSwitchState(true);
                    return;
                case 7:
                    SkyDanceTestActivity.this.controller.setSwitchState(false);
                    return;
                case 8:
                    SkyDanceTestActivity.this.controller.querySwitchState();
                    return;
                case 9:
                    // Position 9 passes false and position 10 passes true to setPlayState.
                    SkyDanceTestActivity.this.controller.setPlayState(false);
                    return;
                case 10:
                    SkyDanceTestActivity.this.controller.setPlayState(true);
                    return;
                case 11:
                    // Sends a single list item with colorGroup 5 and style 1.
                    SkyDanceController.CommnoPattermItem item = new SkyDanceController.CommnoPattermItem();
                    item.colorGroup = 5;
                    item.style = 1;
                    SkyDanceTestActivity.this.controller.setCommonPattermList(item);
                    return;
                case 12:
                    SkyDanceTestActivity.this.controller.queryCommonPattermList();
                    return;
                default:
                    SkyDanceTestActivity.this.toast("功能未实现");
                    return;
            }
        }
    };

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
