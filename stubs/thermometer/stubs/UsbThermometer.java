/*
 * Stand-in for the USB infrared thermometer (vendor 0x1212, product 0x3434): a device, not rebuilt.
 * attach() plugs it into Robolectric's UsbManager with permission. As the shadow of
 * UsbDeviceConnection (robolectric.properties installs it) it answers each 9-byte command the app
 * writes to the OUT endpoint with the replies of a real device, built from the values it was
 * given, and hands them out on IN reads; an IN read with nothing left times out (-1).
 * Robolectric code: compiled with the tests and the start, not with the app.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class UsbThermometer extends ShadowUsbDeviceConnection {
    // Calibration as the device stores it (attach sets the defaults); the app scales each value.
    public static int ntcGroup, a, ti, b, tn, ost, k;
    // Raw readings {IRT, NTC, OFFSET, REF}: one ADC frame each for every measure command.
    public static final List<int[]> readings = new ArrayList<>();

    // Connections the app has closed.
    public static int closed;

    private static final Deque<byte[]> replies = new ArrayDeque<>();

    public static UsbDevice attach(Context context) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "thermometer", UsbConstants.USB_CLASS_HID, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "thermometer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1212, 0x3434, 0, 0, 0,
                "IR", "thermometer", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        ntcGroup = 1;
        a = 4191;
        ti = 340;
        b = 1000000;
        tn = 250;
        ost = 0;
        k = 720276;
        readings.clear();
        replies.clear();
        closed = 0;
        return device;
    }

    @Implementation
    protected void close() {
        closed++;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            answer(buffer[offset]);
            return length;
        }
        byte[] reply = replies.poll();
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, offset, n);
        return n;
    }

    private static void answer(int command) {
        switch (command) {
            case 0x00: // measure
                for (int[] r : readings) {
                    reply(0x07, (r[0] & 0xffff) | (r[1] << 16), (r[2] & 0xffff) | (r[3] << 16));
                }
                break;
            case 0x01: reply(0x01, a, ti); break;
            case 0x02: reply(0x02, b, tn); break;
            case 0x0d: reply(0x0d, ost, 0); break;
            case 0x0e: reply(0x0e, k, 0); break;
            case 0x15: reply(0x15, 0, ntcGroup); break;
            default: break;
        }
    }

    // A reply is the command's type, then two 32-bit values, each low byte first.
    private static void reply(int type, int low, int high) {
        byte[] frame = new byte[9];
        frame[0] = (byte) type;
        for (int i = 0; i < 4; i++) {
            frame[1 + i] = (byte) (low >> (8 * i));
            frame[5 + i] = (byte) (high >> (8 * i));
        }
        replies.add(frame);
    }
}
