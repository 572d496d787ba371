/*
 * Asks an NTP server for the time over one UDP exchange and keeps the result paired with the
 * elapsed-realtime tick at which it arrived. requestTime must succeed before the getters mean
 * anything; the current network time later is getNtpTime() + (SystemClock.elapsedRealtime() -
 * getNtpTimeReference()). The timestamp helpers convert between Java milliseconds and the 64-bit
 * NTP seconds-plus-fraction format.
 */
package com.cymetec.pointcenter.lib;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP 對時 (RFC 4330)
 */
public class SntpClient {
	private static final int NTP_PORT = 123;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	// 1900 到 1970 的秒數
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	private long mNtpTime;
	private long mNtpTimeReference;

	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT);
			// 3 | 24 is 27: the low three bits carry the mode and bits 3 to 5 the version.
			buffer[0] = 3 | (3 << 3); // mode 3 client, version 3

			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			// The server copies this transmit timestamp into the originate field of its reply,
			// which is what is read back below.
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(request);

			// The reply overwrites the request bytes in the same buffer.
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			// The arrival time is derived from the monotonic clock, so a wall-clock change during
			// the round trip does not skew it.
			long responseTime = requestTime + (responseTicks - requestTicks);

			long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			// Example: originate 1000, receive 1600, transmit 1610, response 1020 gives ((600) +
			// (590)) / 2 = 595 ms ahead.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

			mNtpTime = responseTime + clockOffset;
			// Both fields are set only on success; on failure they keep earlier values.
			mNtpTimeReference = responseTicks;
		} catch (Exception e) {
			Log.i("SntpClient", "request time failed: " + e);
			// Any failure, including a receive time-out, lands here; the finally block still
			// closes the socket.
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return true;
	}

	public long getNtpTime() {
		return mNtpTime;
	}

	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}

	private long read32(byte[] buffer, int offset) {
		// Reads four bytes big-endian as unsigned; the & 0xFFL stops sign extension of negative
		// bytes.
		return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
				| ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
	}

	private long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		// The fraction counts 1/2^32 of a second, so 0x80000000 turns into 500 ms.
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	private void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		// The reverse step: 500 ms becomes 0x80000000.
		long fraction = milliseconds * 0x100000000L / 1000L;
		for (int i = 3; i >= 0; i--) {
			// i = 0 gets the 24-bit shift, so the most significant byte goes first.
			buffer[offset + i] = (byte) (seconds >> ((3 - i) * 8));
			buffer[offset + 4 + i] = (byte) (fraction >> ((3 - i) * 8));
		}
	}
}
