/*
 * Robolectric tests that drive ScannerService through raw binder transactions on the SCANNER
 * interface, with the serial port and scan trigger replaced by ScanEngineStub shadows. Each test
 * builds a fresh service whose registered callback appends to received, then enables scanning,
 * queues a barcode in the stub and sends a key event. The tests then check that the barcode
 * arrives through the callback, the broadcast and a read-back. They also check that the engine
 * closes both when disabled and when the screen goes off, and reopens when the screen comes back
 * on.
 */
package com.ixnevik.industry.services;

import static com.ixnevik.stub.IxnevikExample.SCANNER;
import static com.ixnevik.stub.IxnevikExample.call;
import static com.ixnevik.stub.IxnevikExample.enableScanner;
import static com.ixnevik.stub.IxnevikExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.ixnevik.stub.ScanEngineStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ScanEngineStub.ShadowSerialPortManager.class,
        ScanEngineStub.ShadowScanEngineTrigger.class})
public class ScannerServiceTest {
    // A thread-safe list, since the callback can add to it while the test thread polls it.
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** The service made with the app's Context, with a callback registered that collects the barcodes. */
    private IBinder scanner(Application app) throws RemoteException {
        // Clears the stub's shared state before the service is built, so a port, trigger or
        // barcode left over from an earlier test doesn't carry in.
        ScanEngineStub.reset();
        IBinder scanner = new ScannerService(app);
        call(scanner, SCANNER, 21, new ScannerCallback.Stub() {
            @Override
            public void onScanData(String barcode) {
                received.add(barcode);
            }
        });
        return scanner;
    }

    @Test
    public void scanKeyDeliversBarcodeToCallbackAndBroadcastUntilDisabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder scanner = scanner(app);
        call(scanner, SCANNER, 17, 1);
        enableScanner(scanner, new byte[] {0x16, 0x54, 0x0d});
        // After enabling, both the stub's port and its trigger must be open.
        assertTrue(ScanEngineStub.isPortOpen() && ScanEngineStub.isTriggerOpen());

        // The barcode is queued before the key event so the scan the key starts finds it.
        ScanEngineStub.put("6901234567892");
        call(scanner, SCANNER, 18, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        // Delivery is asynchronous, so the test waits for the broadcast and only then checks the
        // callback list.
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(Collections.singletonList("6901234567892"), received);
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.RECEIVE_SCANDATA", intent.getAction());
        assertEquals("6901234567892", intent.getStringExtra("android.intent.extra.SCAN_DATA"));
        // Code 3 reads back the same barcode as a string.
        assertEquals("6901234567892", call(scanner, SCANNER, 3).readString());

        // After code 19 with false, code 20 reports 0 and the stub shows both port and trigger
        // closed.
        call(scanner, SCANNER, 19, false);
        assertEquals(0, call(scanner, SCANNER, 20).readInt());
        assertFalse(ScanEngineStub.isPortOpen() || ScanEngineStub.isTriggerOpen());
    }

    @Test
    public void screenOffReleasesTheEngineAndScreenOnScansAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder scanner = scanner(app);
        enableScanner(scanner, new byte[] {0x16, 0x54, 0x0d});

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast reaches the service's receiver only when the main looper runs, so the
        // check follows idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScanEngineStub.isPortOpen() || ScanEngineStub.isTriggerOpen());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScanEngineStub.isPortOpen() && ScanEngineStub.isTriggerOpen());
        // Scanning is enabled again after screen-on, and a single scan must then reach the
        // callback exactly once.
        enableScanner(scanner, new byte[] {0x16, 0x54, 0x0d});
        ScanEngineStub.put("6901234567892");
        call(scanner, SCANNER, 18, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
        waitFor(() -> !received.isEmpty());
        assertEquals(Collections.singletonList("6901234567892"), received);
        call(scanner, SCANNER, 19, false);
    }
}
