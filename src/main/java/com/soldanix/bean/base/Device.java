/*
 * Queues commands and sends them over a TCP or UDP LxSocket from a background thread, resending
 * each one until a reply with the same frame number arrives or its resend count runs out. The
 * socket's receive callback cuts whole frames out of the buffer using the header and length field
 * from CmdContants. It parses each frame with the subclass's CmdBuilder and passes the result to
 * response listeners, handlerResponse and device-info listeners. msgList is shared between the
 * send thread and the receive side, and every access to it holds the Device's monitor. connect
 * starts the send thread, and release stops it and closes the socket.
 */
package com.soldanix.bean.base;

import android.util.Log;

import com.soldanix.socket.LxMutilSocketCenter;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.TcpSocket;
import com.soldanix.socket.stable.UdpSocket;

import java.util.ArrayList;
import java.util.List;

public abstract class Device {
    private static final String TAG = "Device";

    protected LxSocket socket;
    /**
     * Set by the subclass; onReceive parses every frame with it, so it must be assigned before any
     * data arrives.
     */
    protected CmdBuilder cmdBuilder;
    protected CmdContants cmdContants;

    private int port = 8899;
    private String ip;

    /**
     * When true, every reply reaches the listeners even if its frame number was already answered.
     */
    protected boolean isAllowMutilResponse = false;

    public Device(CmdContants cmdContants) {
        // Stored before initSocket because initSocket reads isUseTcp; the listener and send-thread
        // field initializers run before this body, so the socket is given non-null listeners.
        this.cmdContants = cmdContants;
        initSocket();
    }

    public void connect(String ip, int port) {
        this.ip = ip;
        this.port = port;
        // Dials only when not already connected; after release the send thread is terminated
        // rather than NEW, so it is not started again.
        if (socket == null || !socket.isConnected()) {
            socket.connect(ip, port);

            // A thread can be started only once, so a later connect (after a failed one) only
            // dials.
            if (sendThread.getState() == Thread.State.NEW) {
                sendThread.start();
            }
        }
    }

    public void setIsAllowMutilResponse(boolean isAllow) {
        this.isAllowMutilResponse = isAllow;
    }

    private void initSocket() {

        if (this.cmdContants.isUseTcp) {
            socket = new TcpSocket();
        } else {
            socket = new UdpSocket();
        }

        socket.setOnSocketConnectEventListener(onSocketConnectEventListener);
        socket.setOnSocketReceiveEventListener(onSocketReceiveEventListener);
        socket.setOnSocketSendFailEventListener(onSocketSendFailEventListener);
    }

    public boolean isConnected() {
        return socket == null ? false : socket.isConnected();
    }

    /**
     * The send thread checks isReleased at the top of each loop pass, so it stops after its
     * current pause of about SEND_WAIT_MILLISECOND.
     */
    public void release() {
        this.isReleased = true;
        socket.close();
    }

    /**
     * Pending messages in FIFO order; only the head is sent, and it stays at the head until its
     * resends run out or a matching reply removes it.
     */
    List<CmdMsg> msgList = new ArrayList<>();

    /**
     * Volatile so the send thread sees a release() made on another thread.
     */
    private volatile boolean isReleased = false;

    /**
     * Indexed by frame number 0 to 255; set when a reply for that frame is delivered and cleared
     * each time a command with that frame number is sent, so repeated replies in between are
     * filtered.
     */
    private boolean[] isCmdHasBeenResponsed = new boolean[256];

    /**
     * On each pass it sends the head of msgList once and then pauses; with resendCount 3 and no
     * reply, the same bytes go out at about 0, 100 and 200 ms, and then the entry is dropped.
     */
    private Thread sendThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // while循环模拟不断发出指令
            while (true) {
                if (isReleased) {
                    break;
                }
                // msgList is shared with send() and the receive thread, which lock the Device too.
                synchronized (Device.this) {
                    if (msgList.size() > 0) {
                        //取第一个消息发送
                        CmdMsg cmdMsg = msgList.get(0);
                        if (cmdMsg != null) {
                            LxMutilSocketCenter.SocketMessage socketMessage = new LxMutilSocketCenter.SocketMessage();
                            socketMessage.toIp = cmdMsg.ip;
                            if (cmdMsg.data == null) {
                                // Encoding once and caching the bytes keeps every resend
                                // byte-identical to the first send.
                                cmdMsg.data = cmdMsg.cmd.toByteArray();
                            }
                            socketMessage.data = cmdMsg.data;
                            socketMessage.toPort = port;
                            //清除已发送指令历史
                            isCmdHasBeenResponsed[cmdMsg.frameNumber] = false;

                            // Port -1 marks a message queued by send(Cmd), which goes to the
                            // connected peer; other messages carry an explicit address.
                            if (cmdMsg.port == -1) {
                                Log.d(TAG, "send: " + ByteUtil2.bytesToHex(socketMessage.data));
                                socket.send(socketMessage.data);
                            } else {
                                Log.d(TAG, "send( " + cmdMsg.ip + ", " + cmdMsg.port + "): " + ByteUtil2.bytesToHex(socketMessage.data));
                                socket.send(socketMessage.data, cmdMsg.ip, cmdMsg.port);
                            }

                            cmdMsg.resendCount--;
                            cmdMsg.isWaitingForResponse = true;

                            // After the last send the entry is gone, so a late reply no longer
                            // removes anything, but it is still delivered because the frame flag
                            // was cleared at send time.
                            if (cmdMsg.resendCount <= 0) {
                                msgList.remove(cmdMsg);
                            }
                        } else {
                            // Null entries are dropped so they cannot block the queue.
                            msgList.remove(0);
                        }
                    }
                }

                try {
                    // 每次发送后等待 SEND_WAIT_MILLISECOND 毫秒
                    Thread.sleep(cmdContants.SEND_WAIT_MILLISECOND);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Loops until no complete frame is left: discard junk before the first header, cut out one
     * whole frame, then parse and dispatch it; returns how many unconsumed bytes remain at the
     * start of dataBuf.
     */
    private LxSocket.OnSocketReceiveEventListener onSocketReceiveEventListener = new LxSocket.OnSocketReceiveEventListener() {

        @Override
        public int onReceive(byte[] dataBuf, int dataBufLength, String ip, int port) {
            int tempDataBufLength = dataBufLength;
            while (true) {
                // Each pass re-syncs to a header first, because removing a frame or an unparsable
                // one can leave stray bytes at the front.
                tempDataBufLength = cleanBufferErrorData(dataBuf, tempDataBufLength);
                byte[] cmdData = getCmdDataFromBuffer(dataBuf, tempDataBufLength);
                if (cmdData == null) {
                    break;
                }
                Log.i(TAG, "receive(" + ip + ", " + port + "): " + ByteUtil2.bytesToHex(cmdData));
                Response response = new Response();
                response.cmd = cmdBuilder.fromByteArray(cmdData);
                // An unparsable frame is still counted as consumed, so the loop moves past it.
                if (response.cmd == null) {
                    tempDataBufLength -= cmdData.length;
                    continue;
                }
                response.fromIp = ip;
                response.fromPort = port;

                // Runs before the duplicate check, so even a repeated reply clears a matching
                // waiting head.
                removeWaitingResponseMsg(response.cmd);

                // Example: two replies with frame 7 arrive; the first sets the flag and is
                // dispatched, and the second is skipped unless isAllowMutilResponse, until the
                // send thread sends frame 7 again.
                if (isAllowMutilResponse || isCmdHasBeenResponsed[response.cmd.frameNumber] == false) {
                    isCmdHasBeenResponsed[response.cmd.frameNumber] = true;
                    for (OnResponseListener listener : onResponseListenerList) {
                        listener.onResponse(response);
                    }
                    //回调对应响应处理
                    byte eventType = handlerResponse(response);
                    //回调onDeviceInfoChangedListener
                    notifyListener(eventType);
                }

                // getCmdDataFromBuffer has already shifted the buffer; this keeps the tracked
                // length in step with it.
                tempDataBufLength -= cmdData.length;
            }

            return tempDataBufLength;
        }
    };

    private LxSocket.OnSocketConnectEventListener onSocketConnectEventListener = new LxSocket.OnSocketConnectEventListener() {
        @Override
        public void onConnect(boolean result) {
        }

        @Override
        public void onDisconnect(LxSocket.DisconnectReason reason) {
            Log.i(TAG, "onDisConnect: " + reason);
        }
    };

    private LxSocket.OnSocketSendFailEventListener onSocketSendFailEventListener = new LxSocket.OnSocketSendFailEventListener() {
        @Override
        public void onSendFail(LxSocket.SendFailReason reason, byte[] msg) {
        }
    };

    /**
     * 添加设备信息改变事件监听器
     *
     * @param onDeviceInfoChangedListener
     */
    public void addOnDeviceInfoChangedListener(OnDeviceInfoChangedListener onDeviceInfoChangedListener) {
        if (!onDeviceInfoChangedListenerList.contains(onDeviceInfoChangedListener)) {
            onDeviceInfoChangedListenerList.add(onDeviceInfoChangedListener);
        }
    }

    public void removeOnDeviceInfoChangedListener(OnDeviceInfoChangedListener onDeviceInfoChangedListener) {
        onDeviceInfoChangedListenerList.remove(onDeviceInfoChangedListener);
    }

    /**
     * 添加收到响应事件监听器
     *
     * @param onResponseListener
     */
    public void addOnResponseListener(OnResponseListener onResponseListener) {
        if (!onResponseListenerList.contains(onResponseListener)) {
            onResponseListenerList.add(onResponseListener);
        }
    }

    public void removeResponseListener(OnResponseListener onResponseListener) {
        onResponseListenerList.remove(onResponseListener);
    }

    /**
     * Queues the command for the connected peer at the stored ip; with more than five entries
     * waiting, the command is dropped with only a console print. Its resend count starts at
     * CmdMsg's default of 3, not cmd.autoResendCount.
     */
    protected synchronized void send(Cmd cmd) {
        if (msgList.size() > 5) {
           System.out.print("abundan a cmd");
        } else {
            msgList.add(new CmdMsg(ip, cmd));
        }
    }

    /**
     * With more than five queued, this removes index 3 and then index 4 of the shortened list
     * (originally entries 3 and 5), leaving the head untouched, and then appends. The resend count
     * comes from cmd.autoResendCount.
     */
    protected synchronized void send(Cmd cmd, String ip, int port) {
        if (msgList.size() > 5) {
            msgList.remove(3);
            msgList.remove(4);
        }
        msgList.add(new CmdMsg(ip, port,cmd));
    }

    /**
     * 清理缓存中的错误数据
     *
     * @param dataBuf
     * @param dataBufLength
     * @return
     */
    private int cleanBufferErrorData(byte[] dataBuf, int dataBufLength) {
        int i = 0;

        // Finds the first index where a header starts, or where a header prefix runs to the
        // buffer's end, and shifts out everything before it. Example: two junk bytes followed by a
        // header give i = 2 and a buffer 2 bytes shorter. With no header at all, the loop stops at
        // length - 1, so only the last byte is kept.
        for (; i < dataBufLength - 1; i++) {
            boolean isHead = true;
            for (int j = 0; j < cmdContants.HEAD_BYTE.length; j++) {
                // A header cut off by the buffer's end still counts as a match, so a partly
                // received header is kept for the next read.
                if (i + j >= dataBufLength) {
                    break;
                }
                if (dataBuf[i + j] != cmdContants.HEAD_BYTE[j]) {
                    isHead = false;
                    break;
                }
            }
            if (isHead) {
                break;
            }
        }
        if (i != 0) {
            dataBufLength = removeFirstBytes(dataBufLength - i == 0 ? null : dataBuf, dataBufLength, i);
        }
        return dataBufLength;
    }

    /**
     * Shifts the bytes after lengthToRemove to the front through a temporary copy; bytes past the
     * new length are left as they were, and the caller tracks the valid length from the return
     * value.
     */
    private static int removeFirstBytes(byte[] dataBuf, int dataBufLength, int lengthToRemove) {
        int newBufferSize = dataBufLength - lengthToRemove;
        byte[] temp = new byte[newBufferSize];
        System.arraycopy(dataBuf, lengthToRemove, temp, 0, newBufferSize);
        System.arraycopy(temp, 0, dataBuf, 0, newBufferSize);
        return newBufferSize;
    }

    private byte[] getCmdDataFromBuffer(byte[] dataBuf, int dataBufLength) {
        byte[] cmdData = null;
        // Needs the header plus the whole length field (index 16 plus 2 bytes, so 18 bytes) before
        // the length is read.
        if (dataBufLength >= cmdContants.HEAD_BYTE.length
                && dataBufLength >= cmdContants.CMD_LENGTH_BYTE_INDEX + cmdContants.CMD_LENGTH_BYTE_SIZE
                && dataBufLength <= dataBuf.length) {
            byte[] lengthByte = new byte[cmdContants.CMD_LENGTH_BYTE_SIZE];
            System.arraycopy(dataBuf, cmdContants.CMD_LENGTH_BYTE_INDEX, lengthByte, 0, lengthByte.length);

            int cmdLength;
            if (lengthByte.length == 2) {
                cmdLength = ByteUtil2.byte2Toint(lengthByte);
            } else {
                cmdLength = lengthByte[0];
            }
            // Frame size is the payload length plus the fixed 20-byte overhead: a length field of
            // 4 means a 24-byte frame, and with fewer than 24 bytes buffered this returns null so
            // the caller waits for more data.
            cmdLength = cmdLength + cmdContants.CMD_FRAME_BASE_SIZE;

            if (cmdLength > 0 && dataBufLength >= cmdLength) {
                cmdData = new byte[cmdLength];
                System.arraycopy(dataBuf, 0, cmdData, 0, cmdData.length);
                // The return value is dropped here; onReceive subtracts cmdData.length itself.
                removeFirstBytes(dataBuf, dataBufLength, cmdData.length);
            }
        }
        return cmdData;
    }


    /**
     * 处理事件
     *
     * @param response
     * @return
     */
    protected abstract byte handlerResponse(Response response);

    /**
     * 删除消息
     *
     * @param cmd
     */
    private synchronized void removeWaitingResponseMsg(Cmd cmd) {
        // Only the head can be waiting, because the send thread sends nothing else; a head that
        // has not been sent yet stays queued even if the frame number matches.
        if (msgList.size() > 0) {
            CmdMsg tempCmdMsg = msgList.get(0);
            if (tempCmdMsg.isWaitingForResponse && tempCmdMsg.cmd.frameNumber == cmd.frameNumber) {
                msgList.remove(0);
            }
        }
    }

    /**
     * 指令消息：用于添加重发逻辑
     */
    private class CmdMsg {
        Cmd cmd;
        byte[] data;
        /**
         * Copied at construction; the send thread uses it to clear this frame's entry in
         * isCmdHasBeenResponsed.
         */
        int frameNumber;
        int resendCount = 3;
        boolean isWaitingForResponse = false;
        /**
         * -1 means send on the connected socket without an explicit address.
         */
        int port = -1;
        String ip;

        CmdMsg(String ip, int port, Cmd cmd) {
            this.ip = ip;
            this.cmd = cmd;
            this.port = port;
            this.frameNumber = cmd.frameNumber;
            resendCount = cmd.autoResendCount;
        }

        CmdMsg(String ip, Cmd cmd) {
            this.ip = ip;
            this.cmd = cmd;
            this.frameNumber = cmd.frameNumber;
        }
    }

    /**
     * The add methods reject duplicates, so each listener is called once per event; onReceive
     * iterates both lists.
     */
    private List<OnDeviceInfoChangedListener> onDeviceInfoChangedListenerList = new ArrayList<>();

    private List<OnResponseListener> onResponseListenerList = new ArrayList<>();

    /**
     * 设备信息改变事件监听器
     */
    public interface OnDeviceInfoChangedListener {
        void onDeviceInfoChanged(Device device, byte eventType);
    }

    /**
     * onReceive calls this with handlerResponse's result after the response listeners have run.
     */
    protected void notifyListener(byte eventType) {
        for (OnDeviceInfoChangedListener onDeviceInfoChangedListener : onDeviceInfoChangedListenerList) {
            onDeviceInfoChangedListener.onDeviceInfoChanged(this, eventType);
        }
    }

}
