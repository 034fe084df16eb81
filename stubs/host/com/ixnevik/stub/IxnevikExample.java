/*
 * Stands in for the handheld's system image, the host of the com.ixnevik services: creates both
 * services with a Context as its system server does, then calls them only through their binders,
 * as a client does. Run under Robolectric with: mvn test -Dtest=IxnevikExample
 */
package com.ixnevik.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.ixnevik.industry.services.ScannerCallback;
import com.ixnevik.industry.services.ScannerService;
import com.ixnevik.industry.services.TelephonyWhiteListServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ScanEngineStub.ShadowSerialPortManager.class,
        ScanEngineStub.ShadowScanEngineTrigger.class})
public class IxnevikExample {
    public static final String WHITE_LIST = "ITelephonyWhiteList";
    public static final String SCANNER = "com.ixnevik.industry.services.IScannerService";

    /** One call: the descriptor, then each argument as the service's Stub reads it; returns the reply. */
    public static Parcel call(IBinder binder, String descriptor, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (Object arg : args) {
            if (arg instanceof String) data.writeString((String) arg);
            else if (arg instanceof Integer) data.writeInt((Integer) arg);
            else if (arg instanceof Boolean) data.writeInt((Boolean) arg ? 1 : 0);
            else if (arg instanceof byte[]) data.writeByteArray((byte[]) arg);
            else if (arg instanceof IBinder) data.writeStrongBinder((IBinder) arg);
            else if (arg instanceof KeyEvent) {
                data.writeInt(1);
                ((KeyEvent) arg).writeToParcel(data, 0);
            }
        }
        binder.transact(code, data, reply, 0);
        data.recycle();
        reply.readException();
        return reply;
    }

    /** Enables the scanner and waits until its worker takes data for the engine (258 until then). */
    public static void enableScanner(IBinder scanner, byte[] command) throws Exception {
        call(scanner, SCANNER, 19, true);
        long end = System.currentTimeMillis() + 5000;
        while (call(scanner, SCANNER, 13, command).readInt() != 257 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** Waits until the condition holds (the scanner delivers on its own worker thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void run() throws Exception {
        ScanEngineStub.reset();
        Application context = RuntimeEnvironment.getApplication();
        // The system server's part: both services made with its Context (publishing them is a no-op here).
        IBinder whiteList = new TelephonyWhiteListServiceImpl(context);
        IBinder scanner = new ScannerService(context);

        // A client's part, through the binders only.
        call(whiteList, WHITE_LIST, 1, "10086");
        System.out.println("call white list after adding 10086: " + call(whiteList, WHITE_LIST, 4).readString());
        call(whiteList, WHITE_LIST, 2, "10086");
        System.out.println("call white list after removing it: \"" + call(whiteList, WHITE_LIST, 4).readString() + "\"");
        call(whiteList, WHITE_LIST, 15, false);
        System.out.println("incoming calls enabled: " + (call(whiteList, WHITE_LIST, 16).readInt() != 0));

        final List<String> received = new CopyOnWriteArrayList<>();
        ScannerCallback.Stub callback = new ScannerCallback.Stub() {
            @Override
            public void onScanData(String barcode) {
                received.add(barcode);
            }
        };
        call(scanner, SCANNER, 21, callback);
        call(scanner, SCANNER, 17, 1);
        enableScanner(scanner, new byte[] {0x16, 0x54, 0x0d});
        System.out.println("scanner enabled: " + (call(scanner, SCANNER, 20).readInt() != 0)
                + ", port open: " + ScanEngineStub.isPortOpen() + ", trigger open: " + ScanEngineStub.isTriggerOpen());

        ScanEngineStub.put("6901234567892");
        call(scanner, SCANNER, 18, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        call(scanner, SCANNER, 18, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1));
        waitFor(() -> !shadowOf(context).getBroadcastIntents().isEmpty());
        SystemClock.sleep(20); // the command follows its zero prefix 20 ms later (Robolectric's clock)
        waitFor(() -> ScanEngineStub.sent.size() == 2);
        for (byte[] bytes : ScanEngineStub.sent) {
            System.out.println("sent to the engine: " + Arrays.toString(bytes));
        }
        System.out.println("trigger states set: " + ScanEngineStub.triggers);
        System.out.println("barcode at the callback: " + received);
        System.out.println("last barcode: " + call(scanner, SCANNER, 3).readString());
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            System.out.println("broadcast " + intent.getAction() + ": "
                    + intent.getStringExtra("android.intent.extra.SCAN_DATA"));
        }

        // The screen goes off and on again: the scanner lets the engine go and takes it back.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Robolectric delivers these screen broadcasts sent from the app's own context, whereas on
        // a device ACTION_SCREEN_OFF and ACTION_SCREEN_ON are protected broadcasts that only the
        // system may send, and an app's sendBroadcast of them throws a SecurityException.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen off: port open: " + ScanEngineStub.isPortOpen()
                + ", trigger open: " + ScanEngineStub.isTriggerOpen());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        enableScanner(scanner, new byte[] {0x16, 0x54, 0x0d});
        ScanEngineStub.put("4006381333931");
        call(scanner, SCANNER, 18, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        waitFor(() -> received.size() == 2);
        System.out.println("screen on: port open: " + ScanEngineStub.isPortOpen()
                + ", trigger open: " + ScanEngineStub.isTriggerOpen() + ", barcodes at the callback: " + received);

        call(scanner, SCANNER, 22, callback);
        call(scanner, SCANNER, 19, false);
        System.out.println("scanner enabled: " + (call(scanner, SCANNER, 20).readInt() != 0)
                + ", port open: " + ScanEngineStub.isPortOpen() + ", trigger open: " + ScanEngineStub.isTriggerOpen());
    }
}
