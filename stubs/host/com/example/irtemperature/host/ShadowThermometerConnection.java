// Stand-in hook for the thermometer: Robolectric's own UsbDeviceConnection shadow cannot answer a
// read, so this one hands each OUT transfer to the attached ThermometerDevice and answers each IN
// transfer with its next reply, or with -1 at once when it has none.
package com.example.irtemperature.host;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowThermometerConnection extends ShadowUsbDeviceConnection {

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        ThermometerDevice device = ThermometerDevice.attached;
        if (device == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] request = new byte[length];
            System.arraycopy(buffer, 0, request, 0, length);
            device.receive(request);
            return length;
        }
        byte[] reply = device.next();
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        return n;
    }
}
