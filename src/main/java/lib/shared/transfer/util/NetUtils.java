/*
 * Walks every network interface and collects its IPv4 addresses into LocalIp values, which the
 * transfer screen turns into browser URLs with toString(port); IPv6 addresses are skipped.
 */
package lib.shared.transfer.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.format.Logger;

/** Local IPv4 addresses of this device (Wi-Fi, hotspot, USB tethering), for the transfer page. */
public class NetUtils {

    public static class LocalIp {
        public final String ipv4;
        public final String interfaceName;

        public LocalIp(String ipv4, String interfaceName) {
            this.ipv4 = ipv4;
            this.interfaceName = interfaceName;
        }

        /** The address a browser opens, e.g. "http://192.168.1.5:1764". */
        public String toString(int port) {
            return "http://" + ipv4 + ":" + port;
        }

        @Override
        public String toString() {
            return ipv4;
        }
    }

    /** Up, non-loopback IPv4 addresses; empty without any network. */
    public static List<LocalIp> getLocalIps() {
        List<LocalIp> result = new ArrayList<>();
        try {
            java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces.
            if (interfaces == null) {
                return result;
            }
            for (NetworkInterface nif : Collections.list(interfaces)) {
                // Interfaces that are down or loopback are skipped; an interface with several IPv4
                // addresses gives several entries.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        result.add(new LocalIp(address.getHostAddress(), nif.getName()));
                    }
                }
            }
        } catch (Exception e) {
            // A failure is logged, and the addresses found up to that point are still returned.
            Logger.error("NetUtils", "getLocalIps", e);
        }
        return result;
    }
}
