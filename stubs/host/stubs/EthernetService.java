/*
 * install() adds both binders to ShadowServiceManager. Names other than eth0 get null from
 * getConfiguration and are ignored by setConfiguration; getLinkPropertiesForType returns the links
 * of the first network of that type with non-null info, or null.
 */
package stubs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.IEthernetManager;
import android.net.IpConfiguration;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Host stand-in for the platform's ethernet service, which Robolectric lacks: one interface, eth0,
 * holding the IpConfiguration it is given (DHCP until then), copied in and out as the binder would.
 * install() also answers the connectivity service's link properties of a network type, the one
 * call of it that ShadowConnectivityManager leaves unanswered, from the network of that type the
 * shadow holds.
 */
public class EthernetService extends IEthernetManager.Default {
    public static final String IFACE = "eth0";

    private IpConfiguration mConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.DHCP,
            IpConfiguration.ProxySettings.NONE, null, null);

    public static void install() {
        ShadowServiceManager.addBinderService(Context.ETHERNET_SERVICE, IEthernetManager.class,
                new EthernetService());
        ShadowServiceManager.addBinderService(Context.CONNECTIVITY_SERVICE, IConnectivityManager.class,
                new IConnectivityManager.Default() {
                    @Override
                    public LinkProperties getLinkPropertiesForType(int type) {
                        ConnectivityManager cm = RuntimeEnvironment.getApplication()
                                .getSystemService(ConnectivityManager.class);
                        for (Network network : cm.getAllNetworks()) {
                            NetworkInfo info = cm.getNetworkInfo(network);
                            if (info != null && info.getType() == type) {
                                return cm.getLinkProperties(network);
                            }
                        }
                        return null;
                    }
                });
    }

    @Override
    public String[] getAvailableInterfaces() {
        return new String[] {IFACE};
    }

    @Override
    public IpConfiguration getConfiguration(String iface) {
        return IFACE.equals(iface) ? new IpConfiguration(mConfiguration) : null;
    }

    @Override
    public void setConfiguration(String iface, IpConfiguration config) {
        if (IFACE.equals(iface)) {
            mConfiguration = new IpConfiguration(config);
        }
    }
}
