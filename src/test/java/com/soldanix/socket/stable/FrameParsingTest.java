/*
 * Feeds reply frames straight into the receive path of the socket owned by the single-color
 * controller and checks what the controller's listeners get. setUp reaches Device's private socket
 * field by reflection and registers listeners that record the layout and count connections.
 * receive reproduces a read loop: unconsumed bytes stay at the front of buffer, and new bytes are
 * appended after them.
 */
package com.soldanix.socket.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldanix.bean.base.Device;
import com.soldanix.singlecolor.bean.LampInfo;
import com.soldanix.singlecolor.bean.OnResultListener;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The controller's frame parsing, fed the way TcpSocket feeds its receive buffer. */
@RunWith(RobolectricTestRunner.class)
public class FrameParsingTest {
	/**
	 * AA EE, frame no. 03, address 0A 1B 2C, type 96, length 07, layout 0F 00 00 00 01 00 00, crc
	 * 00 00, then EA: 18 bytes, which is 7 + 11. Room 1 has all four lamps; room 5 has lamp 1
	 * only.
	 */
	private static final byte[] LAYOUT_REPLY = { (byte) 0xAA, (byte) 0xEE, 0x03, 0x0A, 0x1B, 0x2C, (byte) 0x96, 0x07,
			0x0F, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, (byte) 0xEA };
	/**
	 * Type 91 with no data, so 11 bytes.
	 */
	private static final byte[] SCAN_REPLY = { (byte) 0xAA, (byte) 0xEE, 0x01, 0x0A, 0x1B, 0x2C, (byte) 0x91, 0x00,
			0x00, 0x00, (byte) 0xEA };

	private LxSocket socket;
	private final byte[] buffer = new byte[4096];
	private LampInfo[] layout;
	private int connections;

	@Before
	public void setUp() throws Exception {
		SingleColorController controller = SingleColorNetManager.getInstance(RuntimeEnvironment.getApplication())
				.getSingleColorController();
		Field field = Device.class.getDeclaredField("socket");
		field.setAccessible(true);
		socket = (LxSocket) field.get(controller);
		controller.setOnLampDistributionResultListener(new OnResultListener.OnLampDistributionResultListener() {
			@Override
			public void onLampFound(LampInfo[] lampInfos) {
				layout = lampInfos;
			}
		});
		controller.setOnConnectListener(new OnResultListener.OnConnectListener() {
			@Override
			public void onConnection() {
				connections++;
			}
		});
	}

	/** Appends bytes after the unconsumed ones, as TcpSocket does; returns what stays unconsumed. */
	private int receive(int kept, byte[] data, int from, int to) {
		System.arraycopy(data, from, buffer, kept, to - from);
		// The parser gets the whole buffered count (kept plus new) and returns how many bytes stay
		// unconsumed; idle() then runs listener callbacks posted to the main looper.
		int left = socket.notifyUserOnreceive(buffer, kept + to - from, "10.77.0.2", 6455);
		shadowOf(Looper.getMainLooper()).idle();
		return left;
	}

	@Test
	public void aReplySplitOverTwoReadsIsParsedOnceWhole() {
		// The first 10 bytes reach the length field 07, which asks for 18 bytes, so all 10 are
		// kept and nothing is delivered.
		int kept = receive(0, LAYOUT_REPLY, 0, 10);
		assertEquals(10, kept);
		assertNull(layout);
		assertEquals(0, receive(kept, LAYOUT_REPLY, 10, LAYOUT_REPLY.length));
		assertEquals(true, layout[0].lamp4IsExist);
		assertEquals(true, layout[4].lamp1IsExist);
		assertEquals(false, layout[4].lamp2IsExist);
	}

	@Test
	public void brokenAndShortFramesAreDroppedOrKeptWithoutBeingDelivered() {
		// The AA at index 1 looks like a frame start but is not followed by EE; all 14 bytes are
		// consumed and the scan reply counts once.
		byte[] junkThenScan = new byte[SCAN_REPLY.length + 3];
		junkThenScan[0] = 0x12;
		junkThenScan[1] = (byte) 0xAA;
		junkThenScan[2] = 0x00;
		System.arraycopy(SCAN_REPLY, 0, junkThenScan, 3, SCAN_REPLY.length);
		assertEquals(0, receive(0, junkThenScan, 0, junkThenScan.length));
		assertEquals(1, connections);

		// A well-formed 14-byte frame (3 + 11) whose layout is shorter than seven rooms: it is
		// consumed but not delivered.
		byte[] shortLayout = { (byte) 0xAA, (byte) 0xEE, 0x04, 0x0A, 0x1B, 0x2C, (byte) 0x96, 0x03, 0x0F, 0x00, 0x00,
				0x00, 0x00, (byte) 0xEA };
		assertEquals(0, receive(0, shortLayout, 0, shortLayout.length));
		assertNull(layout);

		// It declares 7 data bytes but only 9 bytes exist, so all 9 are kept for a later read.
		byte[] lengthBeyondData = { (byte) 0xAA, (byte) 0xEE, 0x05, 0x0A, 0x1B, 0x2C, (byte) 0x96, 0x07, 0x0F };
		assertEquals(lengthBeyondData.length, receive(0, lengthBeyondData, 0, lengthBeyondData.length));
		assertNull(layout);
	}
}
