/*
 * Drives one single-color lamp controller through the socket layer of its Device base. Public send
 * methods fill the shared command builder, build a frame and send it, first as a device scan to
 * SERVER_IP and then to the IP taken from the scan reply. Replies come back through
 * handlerResponse, which maps the reply type to its request type, decodes lamp bitmasks into
 * LampInfo objects and posts them to uiHandler. The handler callback then calls the listener set
 * for that message on the handler's thread; a message whose listener is unset is dropped.
 */
package com.soldanix.singlecolor.bean;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldanix.bean.base.Cmd;
import com.soldanix.bean.base.Device;
import com.soldanix.bean.base.Response;
import com.soldanix.socket.stable.ByteUtil2;

import java.util.Calendar;

public class SingleColorController extends Device {
    private static final String TAG = "Controller";
    /**
     * Defaults to the limited broadcast address unless the system property singlecolor.server_ip
     * is set; only device scans go here, later commands go to the IP from the scan reply.
     */
    private static final String SERVER_IP = System.getProperty("singlecolor.server_ip", "255.255.255.255");
    private static final int SERVER_PORT = 6455;

    protected static final int MSG_CONNECT = 1001;

    /**
     * 搜索灯的结果通知
     */
    protected static final int MSG_LAMP_FOUND = 1002;

    /**
     * 灯亮度
     */
    protected static final int MSG_LAMP_BRIGHTNESS = 1003;
    /**
     * 定时结果通知
     */
    protected static final int MSG_LAMP_TIMING = 1004;
    /**
     * 校时结果通知
     */
    protected static final int MSG_LAMP_TIME_CHECK = 1005;
    /**
     * 营养灯分布状态
     */
    protected static final int MSG_LAMP_DISTRIBUTION_INFO = 1006;
    /**
     * 营养灯亮度状态
     */
    protected static final int MSG_LAMP_BRIGHTNESS_INFO = 1007;
    /**
     * 营养灯删除完毕
     */
    protected static final int MSG_DEL_ROOM = 1008;


    private OnResultListener.OnConnectListener onConnectListener;
    private OnResultListener.OnLampScanResultListener onLampScanResultListener;
    private OnResultListener.OnLampBrightnessResultListener onLampBrightnessResultListener;
    private OnResultListener.OnLampDistributionResultListener onLampDistributionResultListener;
    private OnResultListener.OnDelRoomListener onDelRoomListener;

    OnResultListener.OnBrightnessListener onBrightnessListener;
    OnResultListener.OnTimingListener onTimingListener;
    OnResultListener.OnTimeCheckListener onTimeCheckListener;

    // 设备信息
    private SingleColorDeviceInfo deviceInfo = new SingleColorDeviceInfo();

    /**
     * The controller connects at once, so creating one opens the socket. The Handler built last
     * binds to the constructing thread's Looper, so the constructor must run on a Looper thread
     * such as the main thread, and every listener fires there.
     */
    public SingleColorController() {
        super(new SingleColorCmdContants());
        cmdBuilder = new SingleColorCmdBuilder(getDeviceInfo());
        setIsAllowMutilResponse(true);
        connect(SERVER_IP, SERVER_PORT);
        uiHandler = new Handler(uiCallback);
    }

    public String getMac() {
        return getDeviceInfo().mac;
    }

    public void setMac(String mac) {
        this.getDeviceInfo().mac = mac;
    }

    public String getIp() {
        return getDeviceInfo().ip;
    }

    public void setIp(String ip) {
        this.getDeviceInfo().ip = ip;
    }

    public SingleColorDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setOnConnectListener(OnResultListener.OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    public void setOnLampScanResultListener(OnResultListener.OnLampScanResultListener onLampScanResultListener) {
        this.onLampScanResultListener = onLampScanResultListener;
    }

    public void setOnLampBrightnessResultListener(OnResultListener.OnLampBrightnessResultListener onLampBrightnessResultListener) {
        this.onLampBrightnessResultListener = onLampBrightnessResultListener;
    }

    public void setOnLampDistributionResultListener(OnResultListener.OnLampDistributionResultListener onLampListResultListener) {
        this.onLampDistributionResultListener = onLampListResultListener;
    }

    public void setOnBrightnessListener(OnResultListener.OnBrightnessListener onBrightnessListener) {
        this.onBrightnessListener = onBrightnessListener;
    }

    public void setOnTimingListener(OnResultListener.OnTimingListener onTimingListener) {
        this.onTimingListener = onTimingListener;
    }

    public void setOnTimeCheckListener(OnResultListener.OnTimeCheckListener onTimeCheckListener) {
        this.onTimeCheckListener = onTimeCheckListener;
    }

    public void setOnDelRoomListener(OnResultListener.OnDelRoomListener onDelRoomListener){
        this.onDelRoomListener = onDelRoomListener;
    }

    /**
     * Takes a parsed Response and returns the request type it answers. The reply type is taken to
     * be the request type plus 0x80, so subtracting 0x80 recovers it: 0x93 becomes 0x13,
     * CMD_LAMP_LIGHT.
     */
    @Override
    protected byte handlerResponse(Response response) {
        Log.d(TAG, "handler response");
        SingleColorCmdImpl cmd = (SingleColorCmdImpl) response.cmd;
        Log.d(TAG, "receive: " + ByteUtil2.bytesToHex(response.cmd.toByteArray()));

        byte type = (byte) (cmd.getCmdType() - 0x80);


        if (type == SingleColorCmdContants.CMD_DEVICE_SCAN) {
            // The scan reply supplies the controller's address and its sender IP, and every later
            // send goes to the IP stored here.
            this.getDeviceInfo().deAddress = cmd.desAddress;
            this.setIp(response.fromIp);
            uiHandler.sendEmptyMessage(MSG_CONNECT);
        }

        if (type == SingleColorCmdContants.CMD_LAMP_SCAN) {
            // 搜索灯
            onGetLamp(cmd.cmdData);
        }

        if (type == SingleColorCmdContants.CMD_LAMP_LIGHT) {
            // 亮度
            uiHandler.sendEmptyMessage(MSG_LAMP_BRIGHTNESS);
        }

        if (type == SingleColorCmdContants.CMD_LAMP_TIMING) {
            // 定时
            uiHandler.sendEmptyMessage(MSG_LAMP_TIMING);
        }

        if (type == SingleColorCmdContants.CMD_TIME_CHECK) {
            // 校时
            uiHandler.sendEmptyMessage(MSG_LAMP_TIME_CHECK);
        }

        if (type == SingleColorCmdContants.CMD_READ_MAIN_LAMP_DISTRIBUTION_INFO) {
            // 读营养灯配置信息
            onGetDistribution(cmd.cmdData);
        }

        if (type == SingleColorCmdContants.CMD_READ_MAIN_LAMP_BRIGHTNESS_INFO) {
            // 读营养灯亮度
            onBrightness(cmd.cmdData);
        }

        if (type == SingleColorCmdContants.CMD_DEL_ROOM) {
            // 删除房间
            uiHandler.sendEmptyMessage(MSG_DEL_ROOM);
        }

        return type;
    }

    /**
     * 读取到灯的信息
     * [0] 组地址
     * [1] bit0 - bit3 表示 1 到 4 号灯是否存在   1 表示存在   0 表示不存在
     * [4] 为 1 表示还有剩余包
     **/
    private void onGetLamp(byte[] bodyBytes) {
        // Byte 4 is the last one read, so shorter bodies are dropped silently and no listener is
        // called.
        if (bodyBytes == null || bodyBytes.length < 5) {
            return;
        }
        LampInfo lampInfo = new LampInfo();

        // The room is the lowest set bit among bits 0 to 6, counted from 1: 0x04 gives room 3. If
        // none of those bits is set, room keeps LampInfo's default.
        for (int i = 0; i < 7; i++) {
            if (((bodyBytes[0] >> i) & 1) == 1) {
                lampInfo.room = i + 1;
                break;
            }
        }

        // Bits 0 to 3 of byte 1 mark lamps 1 to 4; 0x09 means lamps 1 and 4 exist.
        lampInfo.lamp1IsExist = (bodyBytes[1] & 1) == 1;
        lampInfo.lamp2IsExist = ((bodyBytes[1] >> 1) & 1) == 1;
        lampInfo.lamp3IsExist = ((bodyBytes[1] >> 2) & 1) == 1;
        lampInfo.lamp4IsExist = ((bodyBytes[1] >> 3) & 1) == 1;

        lampInfo.isFinished = true;
        // Byte 4 equal to 1 means more packets follow, so one scan can give several MSG_LAMP_FOUND
        // calls; any other value ends the scan.
        if (bodyBytes[4] == 0x01) {
            lampInfo.isFinished = false;
        }

        uiHandler.obtainMessage(MSG_LAMP_FOUND, lampInfo).sendToTarget();
    }

    /**
     * [0] - [6] 对应 1 - 7 号灯组, bit0 - bit3 表示 1 到 4 号灯是否存在
     **/

    private void onGetDistribution(byte[] bodyBytes) {
        // 读营养灯配置信息
        if (bodyBytes == null || bodyBytes.length < 7) {
            return;
        }
        // There are always seven entries, one per room byte, with room = index + 1, and bytes past
        // index 6 are ignored. Byte 0x05 at index 2 gives room 3 with lamps 1 and 3.
        LampInfo[] lampList = new LampInfo[7];

        for (int i = 0; i < 7; i++) {
            lampList[i] = new LampInfo();

            lampList[i].room = i + 1;

            lampList[i].lamp1IsExist = (bodyBytes[i] & 1) == 1;
            lampList[i].lamp2IsExist = ((bodyBytes[i] >> 1) & 1) == 1;
            lampList[i].lamp3IsExist = ((bodyBytes[i] >> 2) & 1) == 1;
            lampList[i].lamp4IsExist = ((bodyBytes[i] >> 3) & 1) == 1;
        }

        uiHandler.obtainMessage(MSG_LAMP_DISTRIBUTION_INFO, lampList).sendToTarget();
    }

    /**
     * [0] 组地址
     * [1] bit0 - bit3 表示 1 到 4 号灯是否存在
     * [2] [3] [4] [7] 灯一到灯四亮度
     * [6] [9] 灯三, 灯四白光强度
     **/
    private void onBrightness(byte[] bodyBytes) {
        // Byte 9 is the last one read, so replies shorter than 10 bytes are dropped.
        if (bodyBytes == null || bodyBytes.length < 10) {
            return;
        }
        LampInfo lampInfo = new LampInfo();

        for (int i = 0; i < 7; i++) {
            if (((bodyBytes[0] >> i) & 1) == 1) {
                lampInfo.room = i + 1;
                break;
            }
        }

        lampInfo.lamp1IsExist = (bodyBytes[1] & 1) == 1;
        lampInfo.lamp2IsExist = ((bodyBytes[1] >> 1) & 1) == 1;
        lampInfo.lamp3IsExist = ((bodyBytes[1] >> 2) & 1) == 1;
        lampInfo.lamp4IsExist = ((bodyBytes[1] >> 3) & 1) == 1;

        // Read unsigned: the values run 0 - 255.
        lampInfo.brightness1 = bodyBytes[2] & 0xFF;
        lampInfo.brightness2 = bodyBytes[3] & 0xFF;
        lampInfo.brightness3 = bodyBytes[4] & 0xFF;
        lampInfo.brightness4 = bodyBytes[7] & 0xFF;

        // White-light levels exist only for lamps 3 and 4, taken from bytes 6 and 9 and read
        // unsigned like the brightness values.
        lampInfo.ww3 = bodyBytes[6] & 0xFF;
        lampInfo.ww4 = bodyBytes[9] & 0xFF;
        // The reply comes in one packet.
        lampInfo.isFinished = true;

        uiHandler.obtainMessage(MSG_LAMP_BRIGHTNESS_INFO, lampInfo).sendToTarget();
    }

    /**
     * Turns bytes 0 and 1 into 1-based lists of their set bits and byte 4 into the finished flag,
     * the same byte-4 rule as onGetLamp.
     */
    private void onLampScanResult(byte[] bodyBytes) {
        if (bodyBytes == null || bodyBytes.length < 5) {
            return;
        }
        int[] aming = getLamps(bodyBytes[0]);
        int[] color = getLamps(bodyBytes[1]);

        boolean isFinished = true; // 扫描结束
        if (bodyBytes[4] == 0x01) {
            isFinished = false;
        }

        LampFoundInfo lampFoundInfo = new LampFoundInfo(aming, color, isFinished);

        uiHandler.obtainMessage(MSG_LAMP_FOUND, lampFoundInfo).sendToTarget();
    }

    private int[] getLamps(byte bLampIsOn) {
        return byteToIntArray(bLampIsOn);
    }

    /**
     * Collects the 1-based positions of the set bits in ascending order and trims the array to
     * their count: 0x05 gives {1, 3}, (byte) 0x81 gives {1, 8}, and 0 gives an empty array.
     * Shifting a negative byte sign-extends only above bit 7, so the low eight bits still read
     * correctly.
     */
    private int[] byteToIntArray(byte b) {
        int[] iv = new int[8];

        int i = 0;
        for (int k = 0; k < 8; k++) {
            int bit = (b >> k) & 1;

            if (bit == 1) {
                // 0 ~ 7 --> 1 ~ 8
                iv[i++] = k + 1;
            }
        }

        int[] validArray = new int[i];
        System.arraycopy(iv, 0, validArray, 0, validArray.length);

        return validArray;
    }

    /**
     * Runs on uiHandler's thread. The returned flag only tells Handler whether to skip its own
     * handleMessage, which a plain Handler leaves empty.
     */
    private Handler.Callback uiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;

            switch (msg.what) {
                case MSG_CONNECT:
                    if (onConnectListener != null) {
                        onConnectListener.onConnection();
                    }
                    ret = true;
                    break;

                case MSG_LAMP_FOUND:
                    LampInfo lampInfo = (LampInfo) msg.obj;
                    if (onLampScanResultListener != null) {
                        onLampScanResultListener.onLampFound(lampInfo);
                    }
                    ret = true;
                    break;

                // The brightness, timing, time-check and delete replies carry no data, so these
                // listeners take no arguments.
                case MSG_LAMP_BRIGHTNESS:
                    if (onBrightnessListener != null) {
                        onBrightnessListener.onBrightness();
                    }
                    break;

                case MSG_LAMP_TIMING:
                    if (onTimingListener != null) {
                        onTimingListener.onTiming();
                    }
                    break;

                case MSG_LAMP_TIME_CHECK:
                    if (onTimeCheckListener != null) {
                        onTimeCheckListener.onTimeCheck();
                    }
                    break;

                case MSG_LAMP_DISTRIBUTION_INFO:
                    if (SingleColorController.this.onLampDistributionResultListener != null) {
                        onLampDistributionResultListener.onLampFound((LampInfo[]) msg.obj);
                    }
                    break;

                // Brightness readings go to their own listener, separate from
                // onBrightnessListener, which only hears the set-brightness acknowledgement.
                case MSG_LAMP_BRIGHTNESS_INFO:
                    if (SingleColorController.this.onLampBrightnessResultListener != null) {
                        onLampBrightnessResultListener.onBrightnessList((LampInfo) msg.obj);
                    }
                    break;

                case MSG_DEL_ROOM:
                    if(SingleColorController.this.onDelRoomListener !=null ){
                        // 删除房间成功
                        onDelRoomListener.onSuccess();
                    }
                    break;

                default:
                    break;
            }

            return ret;
        }
    };

    /**
     * Assigned at the end of the constructor; every decoded reply is posted through it.
     */
    private Handler uiHandler;

    // region 发送命令
    public void sendDeviceScanPacket() {
        // The scan has no parameters and goes to SERVER_IP, because the controller's own IP is
        // only known from its reply.
        byte[] data = null;

        // Each send method sets type and data on the one shared builder before build(), so the
        // built Cmd carries both.
        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_DEVICE_SCAN).setCmdData(data);

        Cmd cmd = builder.build();
        send(cmd, SERVER_IP, SERVER_PORT);
    }

    public void sendLampScanPacket(int room) {
        // The room is 1-based and sent as a single-bit mask: room 3 gives 0x04. The reply comes
        // back as CMD_LAMP_SCAN and is decoded by onGetLamp.
        byte[] data = new byte[]{(byte) (0x01 << (room - 1))};

        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_LAMP_SCAN).setCmdData(data);

        Cmd cmd = builder.build();
        send(cmd, getIp(), SERVER_PORT);
    }

    public void sendLampLight(LampLightInfo lampLightInfo) {
        byte[] data = lampLightInfo.toByteArray();

        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_LAMP_LIGHT).setCmdData(data);

        Cmd cmd = builder.build();
        // Only this command sets autoResendCount to 0; the other sends keep whatever value the
        // builder gives.
        cmd.autoResendCount = 0;
        send(cmd, getIp(), SERVER_PORT);
    }

    public void sendTiming(TimingInfo timingInfo) {
        // TimingInfo.toByteArray gives the 15-byte parameter block, and the acknowledgement
        // reaches onTimingListener.
        byte[] data = timingInfo.toByteArray();

        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_LAMP_TIMING).setCmdData(data);

        Cmd cmd = builder.build();
        send(cmd, getIp(), SERVER_PORT);
    }

    public void timeCheck() {
        // Nine bytes: century, last two year digits (year / 100 and year % 100), month, day, hour,
        // minute, second, weekday and a trailing 0.
        byte[] data = new byte[9];

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        data[0] = (byte) (year / 100);
        data[1] = (byte) (year % 100);
        // Calendar months start at 0, so adding 1 sends 1 to 12.
        data[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        data[3] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
        data[4] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        data[5] = (byte) (calendar.get(Calendar.MINUTE));
        data[6] = (byte) (calendar.get(Calendar.SECOND));
        // Calendar numbers Sunday as 1 and Monday as 2, so the line below turns Monday 2 into 1
        // and Saturday 7 into 6, and moves Sunday to 7.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // 周一到周日 --> 1 ~ 7
        data[7] = (byte) (week == Calendar.SUNDAY ? 7 : week - 1);
        data[8] = (byte) 0;

        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_TIME_CHECK).setCmdData(data);

        Cmd cmd = builder.build();
        send(cmd, getIp(), SERVER_PORT);
    }

    public void readMainLampDistributionInfo() {
        // No parameters; the reply lists all seven rooms and is decoded by onGetDistribution.
        byte[] data = null;

        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_READ_MAIN_LAMP_DISTRIBUTION_INFO).setCmdData(data);

        Cmd cmd = builder.build();
        send(cmd, getIp(), SERVER_PORT);
    }

    public void readMainLampBrightnessInfo(int room) {
        byte[] data = new byte[1];
        // Uses the same single-bit room mask as sendLampScanPacket; the reply is decoded by
        // onBrightness.
        data[0] = (byte) (0x01 << (room - 1));

        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_READ_MAIN_LAMP_BRIGHTNESS_INFO).setCmdData(data);

        Cmd cmd = builder.build();
        send(cmd, getIp(), SERVER_PORT);
    }

    public void delRoom(int room) {
        byte[] data = new byte[1];
        // Uses the same room mask; the reply only triggers onDelRoomListener.onSuccess().
        data[0] = (byte) (0x01 << (room - 1));

        SingleColorCmdBuilder builder = (SingleColorCmdBuilder) cmdBuilder;
        builder.setCmdType(SingleColorCmdContants.CMD_DEL_ROOM).setCmdData(data);
        Cmd cmd = builder.build();
        send(cmd, getIp(), SERVER_PORT);
    }


    // endregion 发送命令

    private class LampFoundInfo {
        int[] aming;
        int[] color;
        boolean isFinished;

        public LampFoundInfo(int[] aming, int[] color, boolean isFinished) {
            this.aming = aming;
            this.color = color;
            this.isFinished = isFinished;
        }
    }

}
