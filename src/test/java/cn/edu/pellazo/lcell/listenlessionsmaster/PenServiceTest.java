/*
 * Exercises the pen service's binder interface and its USB reading under Robolectric.
 * bindWithPenPlugged registers a pen device with the shadow USB manager, binds the service in
 * process, registers an Events callback and starts monitoring. The two shadows then pair each read
 * the service queues with one report from the test. send waits for such a read and writes one
 * 96-byte report into the opened connection, while PenReport.unplug closes the pending read
 * instead. Events records each callback as a string and lets a test wait for one, so assertions
 * compare whole ordered lists.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.hardware.usb.IUsbSerialReader;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.rallavio.android.penservice.hid.IRemotePGPenService;
import com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback;
import com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback$Stub;
import com.rallavio.android.penservice.hid.PGPenService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowUsbRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pen service as a client binds it, with a PGD-601 pen on the USB port: the test plays the pen
 * by sending the HID reports it would send, which the service reads and parses itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PenServiceTest.PenPort.class, PenServiceTest.PenReport.class})
public class PenServiceTest {
    // This is the intent action handed to onBind when the service is bound in process.
    static final String BIND = "rallavio.penservice.hid.intent.action.bindMessageService";

    // Set only by bindWithPenPlugged. The After method checks it for null because the
    // cross-process test never binds.
    private IRemotePGPenService pen;
    private Events events;

    /** A client binds the service, registers for its events and has it watch the USB port. */
    private void bindWithPenPlugged() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true flag grants permission for the device, so the service can open it without a
        // permission request.
        shadowOf(usb).addOrUpdateUsbDevice(pgd601(), true);
        PGPenService service = Robolectric.buildService(PGPenService.class).create().get();
        IBinder binder = service.onBind(new Intent(BIND));
        // queryLocalInterface returns the service's own stub, so calls run directly in this
        // process without parcels.
        pen = (IRemotePGPenService) binder.queryLocalInterface(
                "com.rallavio.android.penservice.hid.IRemotePGPenService");
        events = new Events();
        assertTrue(pen.registerCallback(events));
        pen.startUsbMonitoring();
        // Waiting for connected here makes it the first entry of every event list that the tests
        // compare.
        events.await("connected");
        send(13, 0x00, 7, 0);                                 // ready to send, first sequence 7
    }

    @After
    public void unplug() throws Exception {
        // A nonzero state means the pen is still connected. Unplugging and waiting for the
        // disconnect lets the service stop reading before the next test's reports.
        if (pen != null && pen.getState() != 0) {
            PenReport.unplug();
            events.await("disconnected");
        }
        if (pen != null) {
            // Monitoring is stopped whether or not the pen was still attached.
            pen.stopUsbMonitoring();
        }
    }

    @Test
    public void boundClientHearsThePenConnectWriteAndGo() throws Exception {
        bindWithPenPlugged();
        send(pen9(0x0123456789L, 0x1E61, 0x1F00));            // pen info: serial, vendor, product
        send(15, 5, 7);                                       // pen down
        send(position(1536, 670, 22, 54, 600, 3, 500, 5, 32, 8));
        send(15, 6, 9);                                       // pen up
        // Pen up leads to a streaming paused event, and it is awaited before the pen is pulled.
        events.await("streaming paused");
        PenReport.unplug();
        events.await("disconnected");

        // Vendor 0x1E61 and product 0x1F00 reach the client as 7777 and 7936. The page and
        // coordinates in the packet come from the service's own parsing of the position report.
        assertEquals(Arrays.asList("connected", "pen event 7777 7936 000-028-TFC-09", "pen switch 1",
                "pen packet 1688861101088822 4548 3750 101", "streaming paused", "disconnected"), events.list);
        // After unplugging, the state is back to 0.
        assertEquals(0, pen.getState());
    }

    @Test
    public void pointsCountOnlyAfterThePenInfoInSequenceOnAKnownPattern() throws Exception {
        bindWithPenPlugged();
        send(position(1536, 670, 22, 54, 600, 3, 500, 5, 32, 7));   // before the pen's info
        send(pen9(0x0123456789L, 0x1E61, 0x1F00));
        send(position(1536, 670, 22, 54, 600, 3, 500, 5, 32, 9));   // out of sequence
        send(position(1000, 670, 22, 54, 600, 3, 500, 5, 32, 7));   // no such pattern section
        send(position(1536, 670, 22, 55, 100, 0, 200, 0, 0, 7));
        // Only the last report is awaited. The assertion then shows the three earlier ones
        // produced no event at all.
        events.await("pen packet 1688861101088823 545 1345 126");

        assertEquals(Arrays.asList("connected", "pen event 7777 7936 000-028-TFC-09",
                "pen packet 1688861101088823 545 1345 126"), events.list);
    }

    @Test
    public void oneMultiReportCarriesPenDownPointAndPenUp() throws Exception {
        bindWithPenPlugged();
        send(pen9(0x0123456789L, 0x1E61, 0x1F00));
        int[] point = position(1536, 670, 22, 57, 600, 3, 500, 5, 32, 8);
        // Report 11 packs sub-reports back to back after its type and total length: pen down at
        // byte 2, the 11-byte point at byte 5 and pen up at byte 16, filling all 19 bytes.
        int[] multi = new int[19];
        multi[0] = 11;
        multi[1] = multi.length;
        System.arraycopy(new int[] {15, 5, 7}, 0, multi, 2, 3);
        System.arraycopy(point, 0, multi, 5, point.length);
        System.arraycopy(new int[] {15, 6, 9}, 0, multi, 16, 3);
        send(multi);
        events.await("streaming paused");

        // Pages 54, 55 and 57 in these tests come out as ids ending 822, 823 and 825, one apart
        // per page.
        assertEquals(Arrays.asList("connected", "pen event 7777 7936 000-028-TFC-09", "pen switch 1",
                "pen packet 1688861101088825 4548 3750 101", "streaming paused"), events.list);
    }

    @Test
    public void aCaptureAClientAsksForIsReportedAndWrittenToItsFile() throws Exception {
        bindWithPenPlugged();
        File dir = Files.createTempDirectory("pgc").toFile();
        // requestPgc is given the directory for the capture file, and the check below expects
        // exactly one file there.
        pen.requestPgc(dir.getPath());
        send(pen9(0x0123456789L, 0x1E61, 0x1F00));            // the new session opens the file
        // The service answers the info report with error event 1, and strokes are sent only after
        // it has arrived.
        events.await("error 1");
        send(15, 5, 7);
        send(position(1536, 670, 22, 54, 600, 3, 500, 5, 32, 8));
        send(15, 6, 9);                                       // pen up writes the stroke
        // Unplugging ends the session and leads to error event 2, which the test takes as the
        // point where the file can be measured.
        PenReport.unplug();
        events.await("error 2");

        // The listed parts add up to 132 bytes for one stroke of one sample.
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // header, the page's segment header, one sample with its end byte, descriptor
        assertEquals(26 + 15 + 17 + 1 + 73, files[0].length());
    }

    @Test
    public void eachEventReachesAClientInAnotherProcessUnderItsOwnName() throws Exception {
        Events receiver = new Events();
        // Stands in for a binder from another process by forwarding every transaction to the
        // receiver stub.
        IBinder otherProcess = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return receiver.onTransact(code, data, reply, flags);
            }
        };
        // A plain Binder has no local interface, so asInterface returns the proxy. Each call below
        // is written to a Parcel and replayed into the receiver's onTransact, the same wire form a
        // remote client gets.
        IRemotePGPenServiceEventCallback client = IRemotePGPenServiceEventCallback$Stub.asInterface(otherProcess);
        client.onConnected();
        client.onPenEvent(1L, 7777, 7936, "000-028-TFC-09");
        client.onPenSwitch((byte) 1);
        client.onPenPacket(2L, 1688861101088822L, 4548, 3750, (byte) 101);
        client.onStreamingPaused();
        client.onStatus(3);
        client.onBatteryLevel(80);
        client.onMemoryStatus(30);
        client.onButtonEvent((byte) 2);
        client.onError(1);
        client.onDisconnected();

        // Every callback must arrive in call order and under its own name.
        assertEquals(Arrays.asList("connected", "pen event 7777 7936 000-028-TFC-09", "pen switch 1",
                "pen packet 1688861101088822 4548 3750 101", "streaming paused", "status 3", "battery 80",
                "memory 30", "button 2", "error 1", "disconnected"), receiver.list);
    }

    /** The pen's serial, vendor and product ids as its info report carries them (report 9). */
    static int[] pen9(long serial, int vendor, int product) {
        // The report is 25 bytes: type 9 at byte 0, the serial's eight bytes least significant
        // first at 3..10, the vendor at 21..22 and the product at 23..24, each low byte first. All
        // other bytes stay 0.
        int[] report = new int[25];
        report[0] = 9;
        for (int i = 0; i < 8; i++) {
            report[3 + i] = (int) (serial >>> (8 * i)) & 0xFF;
        }
        report[21] = vendor & 0xFF;
        // For vendor 0x1E61, this gives 0x61 at byte 21 and 0x1E at byte 22.
        report[22] = vendor >> 8;
        report[23] = product & 0xFF;
        report[24] = product >> 8;
        return report;
    }

    /**
     * A single position report (14) for a point on a page: the page as section.shelf.book.page,
     * the point inside it in eighth steps, the raw force and the sequence number.
     */
    static int[] position(int section, int shelf, int book, int page, int x, int fx, int y, int fy,
                          int force, int seq) {
        // a section of 1536..2255 with remainder 0 of 48 has 108 columns of 1064 steps
        long absX = (section % 48L) << 23 | (book * 108L * 1064 + page * 1064L + x);
        // Worked for section 1536, shelf 670, book 22, page 54, x 600, y 500. 1536 % 48 is 0, so
        // absX is 22·108·1064 + 54·1064 + 600 = 2,586,120. 1536 / 48 = 32 goes above bit 23, and
        // 670·1064 + 500 = 713,380 fills the bits below it.
        long absY = (section / 48L) << 23 | (shelf * 1064L + y);
        // The three low bits hold the eighth step: 2,586,120 · 8 + 3 = 20,688,963.
        long rawX = absX << 3 | fx;
        // (32·2^23 + 713,380) · 8 + 5 = 2,153,190,693, which still fits in the four bytes written
        // below.
        long rawY = absY << 3 | fy;
        int[] report = new int[11];
        report[0] = 14;
        // Both coordinates go out least significant byte first, in bytes 1..4 and 5..8. Any bits
        // above the lowest 32 are dropped.
        for (int i = 0; i < 4; i++) {
            report[1 + i] = (int) (rawX >>> (8 * i)) & 0xFF;
            report[5 + i] = (int) (rawY >>> (8 * i)) & 0xFF;
        }
        // Force and sequence take one byte each, and send keeps only their low 8 bits.
        report[9] = force;
        report[10] = seq;
        return report;
    }

    static void send(int... report) throws InterruptedException {
        // Every report fills a fixed 96-byte buffer. Bytes past the report stay 0, and each int
        // keeps only its low 8 bits.
        byte[] bytes = new byte[96];
        for (int i = 0; i < report.length; i++) {
            bytes[i] = (byte) report[i];
        }
        // A report goes out only after the service has queued a read, which releases one permit.
        // Ten seconds without a permit fails the test.
        assertTrue("the service reads the pen", PenReport.reading.tryAcquire(10, TimeUnit.SECONDS));
        // The bytes go into the connection the service opened, which PenPort recorded.
        shadowOf(PenPort.opened).writeIncomingData(bytes);
    }

    static UsbDevice pgd601() {
        // One interrupt IN endpoint, number 1 with 64-byte packets, sits in one HID interface of
        // one configuration.
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new UsbEndpoint[] {in});
        UsbConfiguration configuration = new UsbConfiguration(1, "pen", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {hid});
        // Vendor 0x1E61 and product 0x1F00 are the same ids that pen9 reports for the pen.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1E61, 0x1F00, 0, 0, 0, "rallavio", "PGD-601",
                "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** What a client hears, in order. */
    static final class Events extends IRemotePGPenServiceEventCallback$Stub {
        /**
         * Written from the service's callbacks and read by the test. add and await share this
         * object's lock.
         */
        final List<String> list = new ArrayList<>();

        synchronized void add(String event) {
            list.add(event);
            // Wakes a waiting await at once, instead of at its next 100 ms poll.
            notifyAll();
        }

        synchronized void await(String event) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Waits in 100 ms slices for up to 10 seconds. If the event never comes, the assert
            // reports the whole list.
            while (!list.contains(event) && System.currentTimeMillis() < end) {
                wait(100);
            }
            assertTrue(event + " in " + list, list.contains(event));
        }

        @Override public void onBatteryLevel(int level) { add("battery " + level); }
        @Override public void onButtonEvent(byte value) { add("button " + value); }
        @Override public void onConnected() { add("connected"); }
        @Override public void onDisconnected() { add("disconnected"); }
        @Override public void onError(int error) { add("error " + error); }
        @Override public void onMemoryStatus(int level) { add("memory " + level); }
        @Override public void onPenEvent(long time, int vid, int pid, String serial) {
            add("pen event " + vid + " " + pid + " " + serial);
        }
        @Override public void onPenPacket(long time, long page, int x, int y, byte pressure) {
            add("pen packet " + page + " " + x + " " + y + " " + pressure);
        }
        @Override public void onPenSwitch(byte value) { add("pen switch " + value); }
        @Override public void onStatus(int status) { add("status " + status); }
        @Override public void onStreamingPaused() { add("streaming paused"); }
    }

    /** The USB port, keeping the connection the service opens to the pen. */
    @Implements(UsbManager.class)
    public static class PenPort extends ShadowUsbManager {
        /**
         * Volatile, so a connection set while the service opens the device is seen by send on the
         * test thread.
         */
        static volatile UsbDeviceConnection opened;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Keeps the last connection opened, which send writes into.
            return opened = super.openDevice(device);
        }
    }

    /** The pen's interrupt endpoint: each read the service queues lets the pen send one report. */
    @Implements(UsbRequest.class)
    public static class PenReport extends ShadowUsbRequest {
        /**
         * Starts at 0. Each queued read adds one permit and each send or unplug takes one, so the
         * test never writes ahead of the service.
         */
        static final Semaphore reading = new Semaphore(0);
        static volatile PenReport last;

        @Implementation
        @Override
        protected boolean queue(ByteBuffer buffer, int length) {
            // last points at the most recent pending read, the one that unplug closes.
            last = this;
            reading.release();
            return super.queue(buffer, length);
        }

        /** Pulls the pen out while the service waits for its next report. */
        static void unplug() throws InterruptedException {
            // Waits for the service to queue its next read, so the close lands on a read that is
            // waiting.
            assertTrue(reading.tryAcquire(10, TimeUnit.SECONDS));
            // Closing the pending request is how the pulled pen reaches the service.
            last.close();
        }
    }
}
