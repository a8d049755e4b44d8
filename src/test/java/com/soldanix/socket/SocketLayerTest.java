/*
 * Runs the socket layer against real loopback sockets that the test opens itself. It covers TCP
 * connect, send and peer close in the socket center, reassembly of a split reply in the
 * controller, failure reasons, reconnecting, matching of frame numbers, UDP loopback and the
 * station-key datagram. Listeners running on socket threads append strings to the shared events
 * list. Each test compares that list as a whole, so the order in which events are reported is part
 * of every expectation. await polls the list because callbacks arrive from background threads.
 */
package com.soldanix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soldanix.bean.base.CmdBuilder;
import com.soldanix.bean.base.Device;
import com.soldanix.bean.base.OnResponseListener;
import com.soldanix.bean.base.Response;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.NetStateReceiver;
import com.soldanix.socket.stable.TcpSocket;
import com.soldanix.socket.stable.UdpSocket;
import com.soldanix.wifi.ap.UdpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The socket layer against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketLayerTest {
	/**
	 * CopyOnWriteArrayList because receive threads add while the test thread reads; its toString
	 * gives the "[a, b]" form the assertions compare.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	private final LxSocket.OnSocketConnectEventListener connectEvents = new LxSocket.OnSocketConnectEventListener() {
		@Override
		public void onConnect(boolean isSuccess) {
			events.add("connect " + isSuccess);
		}

		@Override
		public void onDisconnect(LxSocket.DisconnectReason reason) {
			events.add(reason.toString());
		}
	};

	/**
	 * Records the reason followed by the payload as text, e.g. "SOCKET_NOT_CONNECTED a".
	 */
	private final LxSocket.OnSocketSendFailEventListener sendFails = new LxSocket.OnSocketSendFailEventListener() {
		@Override
		public void onSendFail(LxSocket.SendFailReason reason, byte[] msg) {
			events.add(reason + " " + new String(msg));
		}
	};

	private static ServerSocket server() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort; binding to
		// loopback keeps the test local.
		return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	/** Waits up to 2 s for the socket threads to report an event. */
	private void await(String event) throws InterruptedException {
		// 200 rounds of 10 ms give the 2 s limit; on timeout it returns quietly and the following
		// assertion reports the failure.
		for (int i = 0; i < 200 && !events.contains(event); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void socketCenterConnectsSendsAndReportsPeerCloseAndNetworkChanges() throws Exception {
		ServerSocket server = server();
		Context context = RuntimeEnvironment.getApplication();
		final LxSocketCenterImpl center = new LxSocketCenterImpl(context);
		center.setOnNetStateChangedListener(new NetStateReceiver.OnNetStateChangedListener() {
			@Override
			public void onMobileNetStateChanged(boolean newState) {
				events.add("mobile " + newState);
			}

			@Override
			public void onWifiStateChanged(boolean newState) {
				events.add("wifi " + newState);
			}
		});
		// as LxSocketCenterImplTest: the greeting goes out from the connect callback
		center.setOnSocketConnectEventListener(new LxSocket.OnSocketConnectEventListener() {
			@Override
			public void onConnect(boolean isSuccess) {
				connectEvents.onConnect(isSuccess);
				// Sending from the connect callback means the greeting goes out only once
				// connected; the trailing newline lets the peer's readLine return.
				center.send("LxSocketCenterImpl saying hello.\n".getBytes());
			}

			@Override
			public void onDisconnect(LxSocket.DisconnectReason reason) {
				connectEvents.onDisconnect(reason);
			}
		});
		center.connect("127.0.0.1", server.getLocalPort());
		Socket peer = server.accept();
		assertEquals("LxSocketCenterImpl saying hello.",
				new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine());
		// Closing the accepted side ends the center's stream, which it reports as
		// DISCONNECT_BY_PEER.
		peer.close();
		await("DISCONNECT_BY_PEER");

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow makes Wi-Fi look connected; the broadcast is delivered on the main looper,
		// and idle() runs the receiver so "wifi true" is recorded before the assertion.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[connect true, DISCONNECT_BY_PEER, wifi true]", events.toString());
		server.close();
	}

	@Test
	public void aFrameArrivingInPiecesAfterJunkIsDeliveredOnceWhole() throws Exception {
		ServerSocket server = server();
		SkyDanceController controller = new SkyDanceController();
		controller.addOnResponseListener(new OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				events.add(ByteUtil2.bytesToHex(response.cmd.toByteArray()));
			}
		});
		controller.connect("127.0.0.1", server.getLocalPort());
		OutputStream out = server.accept().getOutputStream();
		// a switch query reply (0xCA) saying "on", after two bytes of junk
		byte[] reply = { 0x12, 0x7E, 0x55, (byte) 0xAA, 0x5A, (byte) 0xA5, 0x7E, 0x00, 0x01, 0x05, 0x00, 0x01, 0x00,
				0x00, 0x01, 0x00, 0x01, (byte) 0xCA, 0x00, 0x01, 0x01, 0x00, 0x7E };
		// The first 9 bytes hold the junk, the header and two more bytes, but not the length
		// field, so nothing may be delivered; the 200 ms sleep gives a wrong delivery time to
		// show.
		out.write(reply, 0, 9);
		out.flush();
		Thread.sleep(200);
		assertEquals(0, events.size());
		out.write(reply, 9, reply.length - 9);
		out.flush();
		await("55 AA 5A A5 7E 00 01 05 00 01 00 00 01 00 01 CA 00 01 01 00 7E");
		// The extra wait after the reply appears lets a duplicate delivery show up before the list
		// is compared.
		Thread.sleep(100);
		assertEquals("[55 AA 5A A5 7E 00 01 05 00 01 00 00 01 00 01 CA 00 01 01 00 7E]", events.toString());
		assertTrue(controller.getDeviceInfo().switchState);
		controller.release();
		server.close();
	}

	@Test
	public void failedConnectAndFailedSendsAreReportedWithTheirReason() throws Exception {
		// Opening and closing a server yields a port with no listener, so the connect fails and
		// reports "connect false".
		ServerSocket closed = server();
		int closedPort = closed.getLocalPort();
		closed.close();
		TcpSocket tcp = new TcpSocket();
		tcp.setOnSocketConnectEventListener(connectEvents);
		tcp.setOnSocketSendFailEventListener(sendFails);
		tcp.connect("127.0.0.1", closedPort);
		tcp.send("a".getBytes());

		ServerSocket server = server();
		TcpSocket peerGone = new TcpSocket();
		// peerGone has no connect listener, so its successful connect adds no event.
		peerGone.setOnSocketSendFailEventListener(sendFails);
		peerGone.connect("127.0.0.1", server.getLocalPort());
		server.accept().close();
		// The first sends after the peer closes may still go through, so it retries every 20 ms,
		// up to 20 times, until one fails with UNKNOW_ERROR.
		for (int i = 0; i < 20 && !events.contains("UNKNOW_ERROR b"); i++) {
			Thread.sleep(20);
			peerGone.send("b".getBytes());
		}

		UdpSocket udp = new UdpSocket();
		udp.setOnSocketSendFailEventListener(sendFails);
		udp.send("c".getBytes());
		assertEquals("[connect false, SOCKET_NOT_CONNECTED a, UNKNOW_ERROR b, SOCKET_NOT_CONNECTED c]",
				events.toString());
		server.close();
	}

	@Test
	public void tcpSocketConnectsAgainAfterCloseAndAControllerAfterAFailedConnect() throws Exception {
		ServerSocket server = server();
		TcpSocket tcp = new TcpSocket();
		tcp.setOnSocketConnectEventListener(connectEvents);
		tcp.connect("127.0.0.1", server.getLocalPort());
		server.accept();
		tcp.close();
		// Gives the close time to report DISCONNECT_PY_USER before the same TcpSocket connects
		// again.
		Thread.sleep(100);
		tcp.connect("127.0.0.1", server.getLocalPort());
		// the new connection's receive thread sees this peer close
		server.accept().close();
		await("DISCONNECT_BY_PEER");
		assertEquals("[connect true, DISCONNECT_PY_USER, connect true, DISCONNECT_BY_PEER]", events.toString());

		ServerSocket closed = server();
		int closedPort = closed.getLocalPort();
		closed.close();
		SkyDanceController controller = new SkyDanceController();
		// The first connect fails against the closed port; the second must still succeed. The
		// query then arrives as a 20-byte frame with no data, whose type byte at index 15 is 0x4A.
		controller.connect("127.0.0.1", closedPort);
		controller.connect("127.0.0.1", server.getLocalPort());
		controller.querySwitchState();
		byte[] frame = new byte[20];
		new DataInputStream(server.accept().getInputStream()).readFully(frame);
		assertEquals(0x4A, frame[15]);
		controller.release();
		server.close();
	}

	/** A switch query reply saying "on" to frame number n. */
	private static byte[] switchReply(int n) {
		// Same layout as the reply in the split-frame test, without the junk, and with n as the
		// frame number at index 5.
		return new byte[] { 0x55, (byte) 0xAA, 0x5A, (byte) 0xA5, 0x7E, (byte) n, 0x01, 0x05, 0x00, 0x01, 0x00, 0x00,
				0x01, 0x00, 0x01, (byte) 0xCA, 0x00, 0x01, 0x01, 0x00, 0x7E };
	}

	@Test
	public void aLateReplyLeavesTheNextFrameWaitingAndAFrameNumberUsedAgainIsAnsweredAgain() throws Exception {
		ServerSocket server = server();
		SkyDanceController controller = new SkyDanceController();
		controller.addOnResponseListener(response -> events.add("reply " + response.cmd.frameNumber));
		controller.connect("127.0.0.1", server.getLocalPort());
		Socket peer = server.accept();
		// readFully then throws after 1 s instead of hanging when the controller sends nothing.
		peer.setSoTimeout(1000);
		DataInputStream in = new DataInputStream(peer.getInputStream());
		OutputStream out = peer.getOutputStream();
		byte[] frame = new byte[20];

		controller.querySwitchState();
		in.readFully(frame);
		out.write(switchReply(0));
		await("reply 0");
		controller.querySwitchState();
		in.readFully(frame);
		// a second reply to no. 0 while no. 1 waits: no. 1 is sent again and its reply counts
		out.write(switchReply(0));
		// The resend is read here; byte 5 being 1 shows it is no. 1 and not a new number.
		in.readFully(frame);
		assertEquals(1, frame[5]);
		out.write(switchReply(1));
		await("reply 1");

		// 255 more commands built, so the next query is no. 1 again
		Field builder = Device.class.getDeclaredField("cmdBuilder");
		builder.setAccessible(true);
		for (int i = 0; i < 255; i++) {
			((CmdBuilder<?>) builder.get(controller)).build();
		}
		controller.querySwitchState();
		in.readFully(frame);
		assertEquals(1, frame[5]);
		out.write(switchReply(1));
		Thread.sleep(200);
		// A reused frame number is answered again, so "reply 1" appears twice.
		assertEquals("[reply 0, reply 1, reply 1]", events.toString());
		controller.release();
		server.close();
	}

	@Test
	public void udpSocketIsConnectedWhileOpenAndHandsOnEachDatagramWithItsOwnLength() throws Exception {
		// A socket opened and closed at once yields a free UDP port.
		DatagramSocket free = new DatagramSocket();
		int port = free.getLocalPort();
		free.close();
		UdpSocket udp = new UdpSocket();
		// The listener reads only length bytes; reading the whole buffer would show "abcdefgh"
		// again for the second datagram if the buffer were reused.
		udp.setOnSocketReceiveEventListener((data, length, ip, fromPort) -> {
			events.add(new String(data, 0, length));
			return 0;
		});
		// bound to the port it sends to, so it receives what it sends to itself
		udp.connect("127.0.0.1", port);
		assertTrue(udp.isConnected());
		udp.send("abcdefgh".getBytes());
		await("abcdefgh");
		udp.send("abc".getBytes());
		await("abc");
		udp.close();
		assertEquals("[abcdefgh, abc]", events.toString());
	}

	@Test
	public void stationKeyGoesOutWithTheGivenEncryptionAndKey() throws Exception {
		// This socket plays the device; the 2 s timeout makes receive fail instead of hanging.
		DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		device.setSoTimeout(2000);
		// the port the SkyDance discovery uses, whose connector is shared
		UdpManager.getInstance(RuntimeEnvironment.getApplication(), 48899).setSkeyWifi("AES", "secret", "127.0.0.1",
				device.getLocalPort());
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		device.receive(packet);
		device.close();
		// Expected text is AT+WSKEY=WPA2PSK, then the encryption, the key and a newline.
		assertEquals("AT+WSKEY=WPA2PSK,AES,secret\n", new String(packet.getData(), 0, packet.getLength()));
	}
}
