/*
 * Keeps a single Bluetooth LE link to a device named EZT. startScan either connects straight to a
 * known address or scans for a match on a pairing key or on the stored address, and connect hands
 * the device to GattCallback. GattCallback discovers the service, enables notifications and keeps
 * the write characteristic, then marks the link ready and, after 1.5 s, sends command 0x01 when no
 * key is held or 0x27 when one is. Outgoing frames go through sendCommand, sendPacket and
 * writeBytes. Incoming notifications go to handleReceived, which splits and joins chunks into
 * whole packets before decoding them or posting them on EventBus.
 */
package com.tormedex.ezuotang.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormedex.ezuotang.application.EApplication;
import com.tormedex.ezuotang.callback.TimeoutHandler;
import com.tormedex.ezuotang.data.AppPreferences;
import com.tormedex.ezuotang.mode.NotifyMessage;
import com.tormedex.ezuotang.mode.PLCState;
import com.tormedex.ezuotang.mode.RealDataMessage;
import com.tormedex.ezuotang.ble.receive.PacketDecoder;
import com.tormedex.ezuotang.ble.send.Frame;
import com.tormedex.framelibrary.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleConnector {

	private static BleConnector instance;

	private BluetoothAdapter adapter;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;

	private static final UUID SERVICE_UUID = UUID.fromString("000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE_CHAR_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	/**
	 * Holds an incomplete chunk while reassembling is true; the next notification is appended to
	 * it.
	 */
	private byte[] partialBuffer;

	public String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * Stored in upper case. An empty value puts startScan into pairing mode, where the address is
	 * learned from the matched device.
	 */
	private String deviceAddress;
	private String pairKey;
	private BluetoothAdapter.LeScanCallback scanCallback;
	public boolean busy;
	/**
	 * 连接是否已就绪
	 */
	public boolean ready;

	// 正在处理或等待回复中的命令
	private static ArrayList<TimeoutHandler> pendingCommands = new ArrayList<>();

	private GattCallback gattCallback;
	private boolean reassembling;

	/**
	 * Returns the live static list shared by every caller; sendCommand adds each command's
	 * TimeoutHandler to it.
	 */
	public static ArrayList<TimeoutHandler> getPendingCommands() {
		return pendingCommands;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * 密钥
	 */
	private byte[] key;

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	private ScanTimeoutListener connectListener;
	private Handler handler;

	public String getPairKey() {
		return pairKey;
	}

	public void setPairKey(String pairKey) {
		this.pairKey = pairKey;
	}

	public void setConnectListener(ScanTimeoutListener connectListener) {
		this.connectListener = connectListener;
	}

	private BleConnector() {
		EApplication app = EApplication.getInstance();
		PackageManager manager = app.getPackageManager();

		// Without BLE support the constructor stops here, so handler, adapter and gattCallback
		// stay unset.
		if (!manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(app, "不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
			return;
		}
		// Message 1 is the timeout posted by startScan. It reports onTimeout once and clears the
		// listener, and it tears the attempt down only if the link never became ready.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 超时 停止搜索
				if (msg.what == 1) {
					if (!ready) {
						if (connectListener != null) {
							connectListener.onTimeout();
							connectListener = null;
						}
						stopScan();
						reset();
					}
				}
				super.handleMessage(msg);
			}
		};
		adapter = BluetoothAdapter.getDefaultAdapter();
		gattCallback = new GattCallback();
	}

	/**
	 * 手动设置硬件地址
	 *
	 * @param deviceAddress
	 *            硬件地址
	 */
	public void setDeviceAddress(String deviceAddress) {
		// Empty values, or values of five characters or fewer, are ignored and the previous
		// address is kept.
		if (TextUtils.isEmpty(deviceAddress) || deviceAddress.length() <= 5) {
			return;
		}

		// Upper case matches the form returned by BluetoothDevice.getAddress, which the scan
		// callback compares against.
		this.deviceAddress = deviceAddress.toUpperCase();
	}

	public static BleConnector getInstance() {
		if (instance == null) {
			synchronized (BleConnector.class) {
				if (instance == null) {
					instance = new BleConnector();
				}
			}
		}
		return instance;
	}

	/**
	 * 判断蓝牙是否已打开
	 *
	 * @return 是否已打开
	 */
	public boolean isBluetoothEnabled() {
		return adapter.isEnabled();
	}

	/**
	 * 请求打开蓝牙
	 *
	 * @param activity
	 *            activity
	 * @param requestCode
	 *            请求码，用于判断返回值
	 */
	public void requestEnable(Activity activity, int requestCode) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * gatt is set to null even when disconnect or close throws, so a later connect always starts
	 * with a new object.
	 */
	private void closeGatt() {
		try {
			if (gatt != null) {
				gatt.disconnect();
				gatt.close();

			}
		} catch (Exception e) {
			Logger.e("devtag", "aaaaaeeeeee");
		}
		gatt = null;
	}

	/**
	 * 开始扫描设备
	 */
	public void startScan(long delayMillis) {
		// The timeout is queued before anything else, so it also covers the direct-connect path;
		// onDescriptorWrite removes it.
		Message message = handler.obtainMessage(1);
		handler.sendMessageDelayed(message, delayMillis);
		Logger.e("devtag", "startScan");
		closeGatt();
		try {
			if (!TextUtils.isEmpty(deviceAddress)) {
				Logger.e("devtag", "11111");
				device = adapter.getRemoteDevice(deviceAddress);
			}

			// A non-null name means the system already knows this device, so no scan is started.
			if (device != null && device.getName() != null) {
				Logger.e("devtag", "2222222");

				connect();
			} else {
				Logger.e("devtag", "33333");

				if (scanCallback != null) {
					stopScan();
				}

				// Before the new scan, the bond of each bonded device not named EZT is removed.
				removeBonds();

				scanCallback = new BluetoothAdapter.LeScanCallback() {

					// Counts EZT devices seen with a different address, so the direct lookup below
					// runs only on the first such miss.
					private int missCount;

					@Override
					public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
						// 筛选名为EZT的设备
						if (!"EZT".equals(device.getName())) {
							return;
						}
						Logger.d("devtag", device.getAddress() + "  " + ByteArrayUtils.extractHexField(scanRecord));

						// When deviceAddress is empty this is pairing: the hex field taken from
						// the scan record must equal pairKey. The matched address is then kept, so
						// later scans take the else branch.
						if (TextUtils.isEmpty(deviceAddress)) {
							// 配对
							if (ByteArrayUtils.extractHexField(scanRecord).equals(pairKey)) {
								BleConnector.this.device = device;
								BleConnector.this.deviceAddress = device.getAddress();
								stopScan();
								connect();
							}
						} else {
							// 非配对连接
							if (device.getAddress().equals(deviceAddress)) {
								BleConnector.this.device = device;
								stopScan();
								connect();
							} else {
								// 首次扫描到其他设备时，尝试通过之前配对的设备地址获取设备，获取到则连接
								if (missCount == 0) {
									BluetoothDevice tmp = adapter.getRemoteDevice(deviceAddress);
									if (tmp != null && tmp.getName() != null) {
										BleConnector.this.device = tmp;
										stopScan();
										connect();
									}
								}
								missCount++;
							}
						}
					}
				};

				adapter.startLeScan(scanCallback);
			}
		} catch (Exception e) {
			Logger.e("devtag", "aaaaa222222eeeeee");

		}
	}

	public void setScanCallback(BluetoothAdapter.LeScanCallback scanCallback) {
		this.scanCallback = scanCallback;
	}

	public void resumeScan() {
		closeGatt();
		adapter.startLeScan(scanCallback);
	}

	/**
	 * 停止扫描设备
	 */
	public void stopScan() {
		if (scanCallback != null) {
			adapter.stopLeScan(scanCallback);
			scanCallback = null;
		}
	}

	public void connect() {
		Logger.e("devtag", "尝试连接");

		closeGatt();
		// connectGatt runs on the handler's thread after closeGatt. device must already be set,
		// either by startScan, by the scan callback or by setDevice.
		handler.post(new Runnable() {
			@Override
			public void run() {
				gatt = device.connectGatt(EApplication.getInstance(), false, gattCallback);
				if (gatt == null) {
					Logger.e("devtag", "需要重新扫描");
				}
			}
		});

	}

	/**
	 * 断开后重新连接
	 *
	 * @return 是否尝试过连接
	 */
	public boolean reconnect() {
		// Returns false and does nothing when no device is known. Otherwise the connection is only
		// posted, so true does not mean it succeeded.
		closeGatt();
		if (device != null) {
			Logger.e("devtag", "reconnect");
			handler.post(new Runnable() {
				@Override
				public void run() {
					gatt = device.connectGatt(EApplication.getInstance(), false, gattCallback);
					if (gatt == null) {
						Logger.e("devtag", "需要重新扫描");
					}
				}
			});

			return true;
		}
		return false;
	}

	private void removeBonds() {
		Logger.e("devtag", "444444");
		try {
			Method m = null;
			Set<BluetoothDevice> devices = adapter.getBondedDevices();
			for (BluetoothDevice d : devices) {
				if (d != null && !d.getName().equals("EZT")) {
					// removeBond is looked up by reflection on the device class; any exception
					// ends the loop silently.
					m = d.getClass().getMethod("removeBond", (Class[]) null);
					m.invoke(d, (Object[]) null);
				}
			}
		} catch (Exception e) {
		}
	}

	public void sendEmptyPacket() {
		byte[] data = new byte[0];
		// Needs the write characteristic and gatt from a completed service discovery.
		writeCharacteristic.setValue(data);
		gatt.writeCharacteristic(writeCharacteristic);
	}

	/**
	 * deviceAddress and pairKey are kept, so the next startScan still targets the same device.
	 */
	public void reset() {
		closeGatt();
		writeCharacteristic = null;
		device = null;
		ready = false;
		key = null;
		// 清空缓存
		PLCState.getInstance().setPair(false);
		PLCState.getInstance().clear();
	}

	public void sendCommand(Frame frame, int timeout, TimeoutHandler handler) {
		// When the link is not ready the command is dropped, and its handler is never registered
		// or started.
		if (!ready)
			return;
		// 设置命令ID
		handler.setResultCode(frame.getCommandBytes()[0]);
		// The parameter handler shadows the field. It is added to pendingCommands and its timeout
		// is started before the packet is written.
		handler.setTimeout(timeout);
		pendingCommands.add(handler);
		handler.startTimeout();
		sendPacket(frame);
	}

	public boolean sendPacket(Frame frame) {
		return writeBytes(frame.toBytes());
	}

	/**
	 * Returns false for null bytes, before services are discovered, or on an exception. True only
	 * means the write was issued, because the result of gatt.writeCharacteristic is not read.
	 */
	public boolean writeBytes(byte[] bytes) {
		if (bytes != null) {
			try {
				if (writeCharacteristic != null) {
					writeCharacteristic.setValue(bytes);
					gatt.writeCharacteristic(writeCharacteristic);
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 处理接收到的数据：拆分粘连的包，拼接不完整的包
	 *
	 * @param bytes
	 *            接收到的数据
	 */
	private void handleReceived(byte[] bytes) {
		// Frames that start with AA EE carry a length field in bytes 2 and 3 and end with 0xAA.
		// Frames that start with AB or BB are fixed at 20 bytes. Chunks of three bytes or fewer
		// are held until more data arrives, and other leading bytes are ignored.
		if (!reassembling) {
			if (bytes.length > 3) {
				if (bytes[0] == (byte) 0xAA && bytes[1] == (byte) 0xEE) {
					int expectedTotalLength = ByteArrayUtils.combineToInt(bytes[2], bytes[3]);
					// Adding 3 gives the full packet size: a length field that combines to 17
					// means 20 bytes in all.
					expectedTotalLength += 3;

					if (expectedTotalLength <= 3) {
						// 长度字段不足包头长度，丢弃
						reassembling = false;
					} else if (expectedTotalLength == bytes.length) {
						if (bytes[bytes.length - 1] == (byte) 0xAA) {
							reassembling = false;
							// 处理数据包
							Logger.e("devtag", "处理后:" + ByteArrayUtils.toHexDashString(bytes));

							PlcCommands.dispatchToListeners(PlcCommands.handleIncoming(PacketDecoder.decode(bytes)));
						} else {
							reassembling = false;
						}
					} else if (expectedTotalLength < bytes.length) {
						// Two packets are stuck together. The first expectedTotalLength bytes are
						// handled as one packet, and the rest goes through again and may be
						// buffered.
						byte[] part1 = new byte[expectedTotalLength];
						byte[] part2 = new byte[bytes.length - part1.length];

						System.arraycopy(bytes, 0, part1, 0, part1.length);
						System.arraycopy(bytes, part1.length, part2, 0, part2.length);

						handleReceived(part1);
						handleReceived(part2);
					} else if (expectedTotalLength > bytes.length) {
						// The chunk is too short, so it is kept and the next notification
						// completes it.
						partialBuffer = bytes;
						reassembling = true;
					}
				} else if (bytes[0] == (byte) 0xAB || bytes[0] == (byte) 0xBB) {
					if (bytes.length == 20) {
						// Byte 10 must also be AB or BB for the frame to be posted as a
						// RealDataMessage; otherwise the frame is dropped.
						if (bytes[10] == (byte) 0xAB || bytes[10] == (byte) 0xBB) {
							EventBus.getDefault().post(RealDataMessage.getInstance(bytes));
							reassembling = false;
						} else {
							reassembling = false;
						}
					} else if (bytes.length < 20) {
						partialBuffer = bytes;
						reassembling = true;
					} else if (bytes.length > 20) {
						byte[] part1 = new byte[20];
						byte[] part2 = new byte[bytes.length - part1.length];

						System.arraycopy(bytes, 0, part1, 0, part1.length);
						System.arraycopy(bytes, part1.length, part2, 0, part2.length);

						handleReceived(part1);
						handleReceived(part2);
					}
				}
			} else {
				partialBuffer = bytes;
				reassembling = true;
			}
		} else {
			if (partialBuffer != null) {
				// The joined bytes are parsed again from the start, so a packet spread over three
				// notifications is rebuilt one chunk at a time.
				byte[] buffer = new byte[partialBuffer.length + bytes.length];
				System.arraycopy(partialBuffer, 0, buffer, 0, partialBuffer.length);
				System.arraycopy(bytes, 0, buffer, partialBuffer.length, bytes.length);

				partialBuffer = null;
				reassembling = false;
				handleReceived(buffer);
			} else {
				reassembling = false;
			}
		}
	}

	/**
	 * 发送 0x05 命令
	 *
	 * @return 是否发送成功
	 */
	public boolean sendPing() {
		return sendPacket(PlcCommands.buildCommand((byte) 0x05));
	}

	/**
	 * 发送 0x06 命令
	 */
	public void sendAbort() {
		sendPacket(PlcCommands.buildCommand((byte) 0x06));
	}

	private class GattCallback extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Connecting leads to service discovery; notifications are set up only in
			// onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Logger.e("devtag", "connect");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Logger.e("devtag", "disconnect");

				// Clears the connection state but keeps device and key, so reconnect can be used
				// afterwards.
				closeGatt();
				writeCharacteristic = null;
				ready = false;
				AppPreferences.bleConnected = false;
				PLCState.getInstance().setPair(false);
				// 通知断开连接
				EventBus.getDefault().post(new NotifyMessage("DISCONNECT"));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Uses the connector's own gatt field rather than the callback argument.
				// Notifications are enabled locally and then on the device, by writing the client
				// configuration descriptor.
				BluetoothGattService service = BleConnector.this.gatt.getService(SERVICE_UUID);
				BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(NOTIFY_CHAR_UUID);
				writeCharacteristic = service.getCharacteristic(WRITE_CHAR_UUID);
				BleConnector.this.gatt.setCharacteristicNotification(readCharacteristic, true);
				BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(DESCRIPTOR_UUID);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				BleConnector.this.gatt.writeDescriptor(descriptor);
			}
			Logger.e("devtag", "services");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Logger.e("devtag", "onDescriptor");
			// The link counts as ready once this descriptor write completes, whatever status
			// reports. All pending handler messages, including the timeout, are removed.
			ready = true;
			AppPreferences.bleConnected = true;
			handler.removeCallbacksAndMessages(null);
			// The Timer cancels itself on its first run, and the command is sent from the Timer's
			// thread, not the handler's.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					busy = false;

					if (getKey() == null) {
						sendPacket(PlcCommands.buildCommand((byte) 0x01));
						EventBus.getDefault().post(new NotifyMessage("SEND_NO_KEY"));
					} else {
						sendPacket(PlcCommands.buildCommand((byte) 0x27));
					}
				}
			};
			timer.schedule(task, 1500L);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Logger.e("devtag", "发送:" + ByteArrayUtils.toHexDashString(characteristic.getValue()));
			// Each completed write clears FirmwareUploader.writePending.
			FirmwareUploader.writePending = false;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] bytes = characteristic.getValue();
			Logger.i("devtag", "接收:" + ByteArrayUtils.toHexDashString(bytes));
			// During a firmware update the device answers each block with 1 or 2 bytes (06, 15, 43, 18 18).
			if (PLCState.getInstance().isOnUpdating() && bytes.length <= 2) {
				// Two bytes are combined into one value, and a single byte is read as unsigned, so
				// 0x15 gives 21.
				FirmwareUploader.lastResponse = bytes.length == 2 ? ByteArrayUtils.combineToInt(bytes[0], bytes[1]) : bytes[0] & 0xFF;
				return;
			}
			handleReceived(bytes);

		}
	}

	/**
	 * Called from the handler when message 1 fires; the listener is cleared after the call.
	 */
	public interface ScanTimeoutListener {
		void onTimeout();
	}
}
