/*
 * Runs a serial-port barcode scanner behind the ScannerServiceApi Binder interface. setEnabled and
 * the screen on/off broadcasts call startScan and stopScan. These open or release the serial port
 * and scan trigger and start or stop a worker thread with its own Looper. The worker's scanHandler
 * is handed to serialPort. A code 6 message on it stores the barcode on scanDevice and passes it
 * to deliverResult, which calls every registered ScannerCallback and then, depending on transMode,
 * sends a broadcast or injects key events. Outgoing bytes go through postScanData as code 5
 * messages, so port writes happen on the worker thread.
 */
package com.ixnevik.industry.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.ixnevik.scanner.scan.AttemptLimiter;
import com.ixnevik.scanner.scan.ScanEngineTrigger;
import com.ixnevik.scanner.scan.ScanKeyHandler;
import com.ixnevik.scanner.scan.SerialPortManager;

public class ScannerService extends ScannerServiceApi.ScannerServiceStub {
	/**
	 * Set only by setEnabled, which also writes it to zltd_scan_enable; screen broadcasts start or
	 * stop scanning only while it is true.
	 */
	private boolean scanEnabled;
	/**
	 * Selects what deliverResult does after the callbacks: 1 sends a broadcast, 2 injects key
	 * events, and any other value adds nothing.
	 */
	private int transMode;
	private Looper workerLooper;
	private Context context;
	/**
	 * Null until the worker thread creates it, and set back to null by stopScan; postScanData
	 * checks it and refuses to queue bytes while it is null.
	 */
	public Handler scanHandler;

	private ScanKeyHandler scanDevice;
	private SerialPortManager serialPort;
	private ScanEngineTrigger scanTrigger;

	private AttemptLimiter scanEngine;

	private Thread testThread;

	/**
	 * RemoteCallbackList holds the registered callbacks and drops any whose process dies.
	 */
	final RemoteCallbackList<ScannerCallback> callbacks = new RemoteCallbackList<ScannerCallback>();

	public ScannerService(Context context) {
		this.context = context;
		scanDevice = new ScanKeyHandler();
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		// With this receiver, screen-off stops scanning and screen-on restarts it, but only while
		// scanning is enabled.
		context.registerReceiver(screenReceiver, screenFilter);
	}

	private void deliverResult(String data) {

		// 回调有数据接口
		final int N = callbacks.beginBroadcast();
		for (int idx = 0; idx < N; idx++) {
			try {
				// A callback whose process has died throws RemoteException; it is skipped so the
				// remaining callbacks still receive the barcode.
				callbacks.getBroadcastItem(idx).onScanData(data);
			} catch (RemoteException e) {
			}
		}
		callbacks.finishBroadcast();
		switch (transMode) {
		case 1:// via intent
			Intent scanIntent = new Intent();
			scanIntent.setAction("android.intent.action.RECEIVE_SCANDATA");
			scanIntent.putExtra("android.intent.extra.SCAN_DATA", data);
			context.sendBroadcast(scanIntent);
			break;
		case 2:// keystroke
			// Fake keys to the view
			KeyCharacterMap key_map = KeyCharacterMap
					.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
			// getEvents returns null when some character has no key on the virtual keyboard, and
			// then nothing is injected; otherwise each event waits until it has been processed
			// before the next one is sent.
			KeyEvent[] events = key_map.getEvents(data.toCharArray());
	        for (int i = 0; events != null && i < events.length; i++) {
	            InputManager.getInstance().injectInputEvent(events[i],
	                    InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
	        }
			break;
		}
	}

	/**
	 * Scanning logic
	 */
	@SuppressLint("HandlerLeak")
	private class LooperThread extends Thread {
		public void run() {
			// The Handler below binds to this thread's Looper, so prepare must run first; loop
			// must run last, because it blocks until workerLooper.quit is called.
			Looper.prepare();
			workerLooper = Looper.myLooper();
			scanHandler = new Handler() {
				public void handleMessage(Message msg) {
					// process incoming messages here
					switch (msg.what) {
					case 5:
						serialPort.sendData((byte[]) msg.obj);
						break;
					case 6:
						scanDevice.setBarcode((String) msg.obj);
						deliverResult((String) msg.obj);
						break;
					}
				}
			};
			// The handler must already exist before it is handed to serialPort, which is why this
			// step follows its creation.
			serialPort.receiver = scanHandler;
			Looper.loop();
		}
	}

	/**
	 * The port and trigger are opened before the worker starts, because the worker writes to
	 * serialPort as soon as it handles a code 5 message.
	 */
	private void startScan() {
		// Start serial port
		serialPort = SerialPortManager.getInstance();
		serialPort.ensureOpen();
		// Open scan trigger
		scanTrigger = ScanEngineTrigger.getInstance();
		scanTrigger.ensureOpen();
		// Start looper thread
		Thread looperThread = new LooperThread();
		looperThread.start();
	}

	private void stopScan() {
		// Stop looper thread
		if (workerLooper != null) {
			// quit ends Looper.loop in the worker thread, and clearing scanHandler makes
			// postScanData return 258 from then on.
			workerLooper.quit();
			scanHandler = null;
		}
		// Shut down serial port and scan trigger
		serialPort.release();
		scanTrigger.release();
	}

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (scanEnabled) {
					stopScan();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (scanEnabled) {
					startScan();
				}
			}
		}
	};

	private Runnable testTask = new Runnable() {

		@Override
		public void run() {
			while (scanEngine != null) {
				testHandler.sendEmptyMessage(3);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i("scanner", "end test scan engine type.");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler testHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Log.i("scanner", "start test scan engine type.");
				testThread = new Thread(testTask);
				testThread.start();
				break;
			case 3:
				if (scanEngine != null) {
					scanEngine.recordAttempt();
				}
				break;
			case 4:
				if (scanEngine != null) {
					scanEngine.onData((String) msg.obj);
				}
				break;
			case 7:
				if (!scanEnabled) {
					stopScan();
				}
				break;
			}
		}
	};

	@Override
	public void registerCallback(ScannerCallback cb) {
		// Null is ignored. RemoteCallbackList keys entries by binder, so registering the same
		// callback again keeps a single entry.
		if (cb != null)
			callbacks.register(cb);
	}

	@Override
	public void unregisterCallback(ScannerCallback cb) {
		if (cb != null)
			callbacks.unregister(cb);
	}

	@Override
	public int getStatus() {
		// Like the other scanDevice-backed queries, this returns 258 when scanDevice is null and
		// otherwise passes the device's result through unchanged.
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.unsupported();
	}

	@Override
	public int getKeyMapping(int unsupportedArg) {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.unsupportedWithArg(unsupportedArg);
	}

	@Override
	public String getLastBarcode() {
		if (scanDevice == null) {
			return null;
		}
		return scanDevice.getBarcode();
	}

	@Override
	public int getSupportedModes() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.getSupportedModes();
	}

	@Override
	public int setScanMode(int mode) {
		if (scanDevice == null) {
			return 258;
		}
		// The setting and the device are written only when the mode changes; 257 is returned
		// either way.
		if (mode != scanDevice.getMode()) {
			Settings.System.putInt(context.getContentResolver(),
					"zltd_scan_mode", mode);
			scanDevice.setMode(mode);
		}
		return 257;
	}

	@Override
	public int setTransMode(int mode) {
		// zltd_scan_trans is written only on a change, and the new mode applies to the next
		// barcode that deliverResult handles.
		if (transMode != mode) {
			Settings.System.putInt(context.getContentResolver(),
					"zltd_scan_trans", mode);
			transMode = mode;
		}
		return 257;
	}

	@Override
	public int getSetting(int index) {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.setOption(index);
	}

	@Override
	public int getSymbology(int numIndex) {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.triggerEngine(numIndex);
	}

	@Override
	public int getFirmwareInfo() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.resetTrigger();
	}

	@Override
	public int getEngineState() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.getOption();
	}

	@Override
	public int getInitState() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.startPress();
	}

	@Override
	public int getBeepState() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.stopPress();
	}

	@Override
	public int getLightState() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.stopEngine();
	}

	@Override
	public int getTimeout() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.startEngine();
	}

	@Override
	public int sendData(byte[] bytes) {
		if (scanDevice == null) {
			return 258;
		}
		// Always requests the prefix message and a 20 ms delay for the payload.
		return postScanData(bytes, true, 20);
	}

	/**
	 * Queues bytes for the worker thread. When prefix is true, a code 5 message carrying
	 * ScanKeyHandler.ZERO_BYTES is sent at once and the payload follows after timeout
	 * milliseconds, so the port sees the prefix first; for example, sendData(b) queues ZERO_BYTES
	 * now and b at +20 ms. Returns 258 when no worker handler exists, otherwise 257 without
	 * waiting for the write.
	 */
	public int postScanData(byte[] bytes, boolean prefix, int timeout) {
		if (scanHandler != null) {
			if (prefix) {
				Message prefixMsg = scanHandler.obtainMessage(
						5,
						ScanKeyHandler.ZERO_BYTES);
				scanHandler.sendMessage(prefixMsg);
			}

			Message feedbackMsg = scanHandler.obtainMessage(
					5, bytes);
			scanHandler.sendMessageDelayed(feedbackMsg, timeout);
			return 257;
		}
		return 258;
	}

	@Override
	public int getScanMode() {
		if (scanDevice == null) {
			return 258;
		}
		return scanDevice.getMode();
	}

	@Override
	public boolean isScanEnabled() {
		return scanEnabled;
	}

	@Override
	public int getTransMode() {
		return transMode;
	}

	@Override
	public void dispatchKeyEvent(KeyEvent event) {
		if (scanDevice == null) {
			return;
		}
		scanDevice.onKeyEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only a change of state acts, so repeated calls with the same value neither rewrite
		// zltd_scan_enable nor start a second worker thread.
		if (enabled && !scanEnabled) {
			scanEnabled = true;
			Settings.System.putInt(context.getContentResolver(),
					"zltd_scan_enable", 1);
			startScan();
		} else if (!enabled && scanEnabled) {
			scanEnabled = false;
			Settings.System.putInt(context.getContentResolver(),
					"zltd_scan_enable", 0);
			stopScan();
		}
	}
}
