// Stand-in for the crash library's device helper (outside code, not part of this project): real
// values from the platform.
package com.fun.crash;

import android.content.Context;
import android.os.StatFs;

import java.net.NetworkInterface;
import java.util.Collections;

public class FunDevice {

    public static class Network {
        /** The hardware address of the first interface that has one, or no bytes. */
        public static byte[] getMacAddress(Context context) {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac != null && mac.length > 0) return mac;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new byte[0];
        }
    }

    public static class FileSystem {
        public static class State {
            private final long total, available;

            State(long total, long available) {
                this.total = total;
                this.available = available;
            }

            public long getTotal() { return total; }
            public long getAvailable() { return available; }
        }

        /** Sizes in bytes of the file system that holds the path, or null when it can't be read. */
        public static State getState(String path) {
            try {
                StatFs fs = new StatFs(path);
                return new State(fs.getTotalBytes(), fs.getAvailableBytes());
            } catch (Exception e) {
                return null;
            }
        }
    }
}
