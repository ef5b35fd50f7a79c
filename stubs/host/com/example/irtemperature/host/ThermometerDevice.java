// Stand-in for the USB infrared thermometer (vendor 4626, product 13364), which no machine here
// has. It attaches itself to Robolectric's UsbManager with permission granted and answers the
// 9-byte reports that FullscreenActivity sends, from the calibration and counts it holds.
package com.example.irtemperature.host;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

public class ThermometerDevice {

    /** The attached device, which the connection shadow hands the reports to. */
    static ThermometerDevice attached;

    // Calibration, as the device reports it. The defaults give a room of 25 °C and a body of
    // about 36.5 °C for the default counts.
    public int ntcGroup = 1;
    public double a = 4.191, ti = 34, b = 1.0, tn = 25, k = 1.0;
    public int ost = -1;
    public String version = "G1.0";
    public double k30 = 1.0, k32 = 1.0, k38 = 1.0, k40 = 1.0;
    // Counts of each ADC report of a measure burst.
    public int irt = 2094, ntc = 3510, ref = 2000, offset = 0;
    public int burst = 5;

    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();
    private UsbDevice usbDevice;

    public static ThermometerDevice attach() {
        ThermometerDevice device = new ThermometerDevice();
        UsbInterface usbInterface = new UsbInterface(0, 0, "thermometer", UsbConstants.USB_CLASS_HID, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "thermometer", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        device.usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", 4626, 13364, 0, 0, 0,
                "stand-in", "IR thermometer", "1.0", new UsbConfiguration[]{configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(device.usbDevice, true);
        attached = device;
        return device;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** Unplugs the device and sends the detach broadcast. */
    public void detach() {
        Shadows.shadowOf(usbManager()).removeUsbDevice(usbDevice);
        attached = null;
        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intent.putExtra(UsbManager.EXTRA_DEVICE, usbDevice);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** A request from the host; its replies wait for the reads that follow. */
    synchronized void receive(byte[] request) {
        int type = request[0];
        switch (type) {
            case 21: reply(21, 1, ntcGroup); break;
            case 1: reply(1, (int) Math.round(a * 1000), (int) Math.round(ti * 10)); break;
            case 2: reply(2, (int) Math.round(b * 1e6), (int) Math.round(tn * 10)); break;
            case 13: reply(13, ost, 0); break;
            case 14: reply(14, (int) Math.round(k * 1e5), 0); break;
            case 43: {
                byte[] report = new byte[9];
                report[0] = 43;
                byte[] text = version.getBytes();
                System.arraycopy(text, 0, report, 1, Math.min(4, text.length));
                replies.add(report);
                break;
            }
            case 17:
                reply(17, (int) Math.round(k30 * 1e5), 300);
                reply(17, (int) Math.round(k32 * 1e5), 320);
                reply(17, (int) Math.round(k38 * 1e5), 380);
                reply(17, (int) Math.round(k40 * 1e5), 400);
                break;
            case 0:
                for (int i = 0; i < burst; i++) {
                    ByteBuffer report = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
                    report.put((byte) 7).putShort((short) irt).putShort((short) ntc)
                            .putShort((short) ref).putShort((short) offset);
                    replies.add(report.array());
                }
                break;
            default:
                break;
        }
    }

    private void reply(int type, int word1, int word2) {
        replies.add(ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) type).putInt(word1).putInt(word2).array());
    }

    /** The next reply, or null when there is none. */
    synchronized byte[] next() {
        return replies.poll();
    }
}
