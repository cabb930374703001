/*
 * Shows and edits the IP settings of the first Ethernet interface that EthernetManager reports, in
 * a full-screen window. onCreate looks up the views through initView, fills the form with
 * updateView, and registers a receiver that refills it on each connectivity broadcast until
 * onDestroy unregisters it. updateView stores the interface name and its IpConfiguration in
 * fields. The DHCP/static radio buttons enable or lock the address fields through enableView. The
 * OK button runs handle_saveconf, which checks the fields, edits that same configuration object
 * and writes it back for the stored interface.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelor.tv.utils.WebUtility;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

public class EthernetSettings extends Activity {
    public static final String TAG = EthernetSettings.class.getSimpleName();
    /**
     * Decides in onCreate whether the header icon becomes a Wi-Fi-off control (true) or only shows
     * the switch image (false); nothing in this class assigns it after its initializer.
     */
    private static boolean isSupportEthernet = true;
    private final Context mContext = this;
    private EditText mEtMacAddress;
    private RadioGroup mRadioGroup;
    private RadioButton mRbDHCP;
    private RadioButton mRbStatic; 
    private EditText mEtIp; 
    private EditText mEtGateway;
    private EditText mEtDns;
    private Button mBtnOk;
    private ImageView mIvOnOff;
    private LinearLayout mLLItem1;
    private LinearLayout mLLItem2;
    private LinearLayout mLLItem3;
    private LinearLayout mLLItem4;
    private LinearLayout mLLItem5;
    private RelativeLayout mRoot;
    private EthernetManager mEthernetManager;
    private ConnectivityManager mConnectivityManager;
    /**
     * Set by updateView to the first available interface; handle_saveconf writes the configuration
     * to this name.
     */
    private String mInterfaceName;
    private MyReceiver mMyReceiver = null;
    /**
     * Holds the configuration that handle_saveconf edits in place and hands to setConfiguration;
     * updateView replaces it with the stored one.
     */
    private IpConfiguration mIpConfiguration;
    private WifiManager mWifiManager;
    private WifiUtils mWifiUtils;
    
    /**
     * The body is empty, so every call in this class drops its message.
     */
    public static void MYLOG(String log) {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MYLOG("onCreate()");
        setContentView(R.layout.ethernet);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mEthernetManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
        // Gives handle_saveconf an object to edit if updateView finds no interface and so never
        // replaces it.
        mIpConfiguration = new IpConfiguration();
        
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiUtils = new WifiUtils(mContext);

        RelativeLayout rootRl = (RelativeLayout) findViewById(R.id.root_rl);
        ImageView iconIcon = (ImageView) rootRl.findViewById(R.id.root_rl_icon_iv1);
        iconIcon.setImageResource(R.drawable.net_settings_bg);
        mIvOnOff = (ImageView) rootRl.findViewById(R.id.root_rl_onoff_iv2);  
        // The switch icon on the header turns Wi-Fi off, but only when the global Wi-Fi setting
        // reads 1 and the radio is not already disabled or disabling.
        if (isSupportEthernet) {
            mIvOnOff.setFocusable(true);
            mIvOnOff.setFocusableInTouchMode(true);
            mIvOnOff.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    MYLOG("onClick");
                    // The default of 0 makes a missing global setting count as Wi-Fi off, so the
                    // click then does nothing.
                    int wifiStateOfSettings = Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_ON, 0);
                    int wifiState = mWifiManager.getWifiState();
                    if ((WifiManager.WIFI_STATE_DISABLED != wifiState && wifiState != WifiManager.WIFI_STATE_DISABLING)
                            && 1 == wifiStateOfSettings) {
                        mWifiUtils.closeWifi();
                        // Clearing the global flag as well means a second click fails the check
                        // above and skips closeWifi.
                        Settings.Global.putInt(getContentResolver(), Settings.Global.WIFI_ON, 0);
                    }
                }
            });
        } else {
            mIvOnOff.setImageResource(R.drawable.switch_selector);
        }
        
        TextView titleTv = (TextView) rootRl.findViewById(R.id.root_rl_title_tv3);
        titleTv.setText(R.string.net_title);
        // Must run before updateView, which writes into the fields that initView looks up.
        initView();
        
        boolean isConnected = ConnectivityManager.TYPE_ETHERNET == WebUtility.getNetworkConnType(this);
        updateView(isConnected);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mMyReceiver = new MyReceiver();
        // From here on, each connectivity broadcast re-reads the interface configuration and
        // refills the form.
        registerReceiver(mMyReceiver, filter);
    }
    
    /**
     * On each CONNECTIVITY_ACTION it reloads the form from the stored configuration, replacing any
     * text typed into the fields but not yet saved.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MYLOG("action : " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    MYLOG("NetworkInfo." + networkInfo);
                    updateView(false);         
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // The null check and reset make the unregister happen at most once.
        if (mMyReceiver != null) {
            unregisterReceiver(mMyReceiver);
            mMyReceiver = null;
        }
        super.onDestroy();
    }
    
    public void initView() {
        mLLItem1 = (LinearLayout) findViewById(R.id.net_ll_item1);
        mLLItem2 = (LinearLayout) findViewById(R.id.net_ll_item2);
        mLLItem3 = (LinearLayout) findViewById(R.id.net_ll_item3);
        mLLItem4 = (LinearLayout) findViewById(R.id.net_ll_item4);
        mLLItem5 = (LinearLayout) findViewById(R.id.net_ll_item5);
        mRoot = (RelativeLayout) findViewById(R.id.net_root_rl);
        mRadioGroup = (RadioGroup) findViewById(R.id.net_radiogroup);
        // DHCP locks and hides the address fields; static unlocks them, focuses the IP field and
        // moves the caret to its end.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MYLOG("" + checkedId);
                switch (checkedId) {
                case R.id.net_rb_dhcp:
                    enableView(false);
                    break;
                case R.id.net_rb_static:
                    enableView(true);
                    mEtIp.requestFocus();
                    Editable etext = mEtIp.getText();
                    if (etext instanceof Spannable) {
                        Selection.setSelection((Spannable) etext, etext.length());
                    }
                default:
                    break;
                }
            }
        });
        mRbDHCP = (RadioButton) findViewById(R.id.net_rb_dhcp);
        mRbStatic = (RadioButton) findViewById(R.id.net_rb_static);
        mEtMacAddress = (EditText) findViewById(R.id.net_mac_et);
        // The MAC address is shown only; it can be neither edited nor focused.
        mEtMacAddress.setEnabled(false);
        mEtMacAddress.setFocusable(false);
        mEtIp = (EditText) findViewById(R.id.net_ip_et);
        mEtIp.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED opens the soft keyboard whenever the IP field gains focus,
                    // including focus from the remote's D-pad.
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        mEtGateway = (EditText) findViewById(R.id.net_gateway_et);
        mEtDns = (EditText) findViewById(R.id.net_dns_et);
        mBtnOk = (Button) findViewById(R.id.net_btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handle_saveconf();
            }
        });
        
    }

    
    private void updateView(boolean isConnected) {
        // With an empty array the loop does not run, so mInterfaceName and mIpConfiguration keep
        // whatever values they held before.
        String[] ifaces = mEthernetManager.getAvailableInterfaces();
        for (String iface : ifaces) {
            // Only the first available interface is used.
            mInterfaceName = iface;
            mIpConfiguration = mEthernetManager.getConfiguration(iface);
            break;
        }

        MYLOG("mIpConfiguration." + mIpConfiguration);
        mEtMacAddress.setText(WebUtility.getMacAddress(this, ConnectivityManager.TYPE_ETHERNET));
        StaticIpConfiguration staticConfig = null;
        
        if (null != mIpConfiguration) {
            // A static configuration fills the fields from the stored addresses; any other
            // assignment shows the address the link currently has.
            if (IpConfiguration.IpAssignment.STATIC == mIpConfiguration.getIpAssignment()) {
                mRbStatic.setChecked(true);
                enableView(true);
                staticConfig = mIpConfiguration.getStaticIpConfiguration();
                // Relies on a STATIC configuration carrying a StaticIpConfiguration with an
                // address; only the gateway is checked for null.
                mEtIp.setText(staticConfig.ipAddress.getAddress().getHostAddress());
                mEtGateway.setText(null == staticConfig.gateway ? null : staticConfig.gateway.getHostAddress());
                // Only the first DNS server is shown, because the form has a single DNS field; it
                // is blank when the configuration has none.
                mEtDns.setText(staticConfig.dnsServers.isEmpty() ? null : staticConfig.dnsServers.get(0).getHostAddress());
            } else {               
                mRbDHCP.setChecked(true);
                enableView(false);
                // getLocalIpAddress returns null when there is no IPv4 address, which leaves the
                // field blank.
                mEtIp.setText(getLocalIpAddress());
                mEtGateway.setText(null);
                mEtDns.setText(null);
            }
        }
        
    }
    
    /**
     * Makes the three address fields editable and focusable together, so a D-pad skips them while
     * they are locked; item 3 is hidden in both modes, and items 4 and 5 appear only when isEnable
     * is true.
     */
    private void enableView (boolean isEnable) {
        mEtIp.setEnabled(isEnable);
        mEtGateway.setEnabled(isEnable);
        mEtDns.setEnabled(isEnable);
        
        mEtIp.setFocusable(isEnable);
        mEtGateway.setFocusable(isEnable);
        mEtDns.setFocusable(isEnable);
        
        mEtIp.setFocusableInTouchMode(isEnable);
        mEtGateway.setFocusableInTouchMode(isEnable);
        mEtDns.setFocusableInTouchMode(isEnable);
        
        if (View.GONE != mLLItem3.getVisibility()) {
            mLLItem3.setVisibility(View.GONE);
        }
        if (isEnable) {
            mLLItem4.setVisibility(View.VISIBLE);
            mLLItem5.setVisibility(View.VISIBLE);
        } else {
            mLLItem4.setVisibility(View.GONE);
            mLLItem5.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Check the IP address.
     * @param value the text to check
     */
    private boolean isIpAddress(String value) {
        int start = 0;
        int end = value.indexOf('.');
        int numBlocks = 0;

        while (start <= value.length()) {
            if (end == -1) {
                end = value.length();
            }

            try {
                int block = Integer.parseInt(value.substring(start, end));
                // parseInt accepts a sign, so this bound check also rejects a block such as "-1".
                if ((block > 255) || (block < 0)) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }

            numBlocks++;

            start = end + 1;
            end = value.indexOf('.', start);
        }
        // Exactly four blocks are required, so "1.2.3" and "1.2.3.4.5" both fail.
        return numBlocks == 4;
    }
    
    /** Called when the OK button is clicked. */
    private void handle_saveconf() {            
        Inet4Address inetAddr = null;

        if (mRbDHCP.isChecked()) {
            mIpConfiguration.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
            // DHCP drops any earlier static settings from the configuration that will be written.
            mIpConfiguration.setStaticIpConfiguration(null);
        } else if (mRbStatic.isChecked()) {
            // All three fields are required, so an empty gateway or DNS field blocks the save.
            if (!(isIpAddress(mEtIp.getText().toString())
                    && isIpAddress(mEtGateway.getText().toString())
                    && isIpAddress(mEtDns.getText().toString()))) {
                
                Toast.makeText(mContext, R.string.e_invalid_settings, Toast.LENGTH_LONG).show();
                return;
            }
            
            mIpConfiguration.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
            StaticIpConfiguration staticConfig = new StaticIpConfiguration();
            // The object is attached before it is filled. Each early return below skips
            // setConfiguration, so nothing is written.
            mIpConfiguration.setStaticIpConfiguration(staticConfig);
            try {
                // isIpAddress has already required four dotted blocks; the catch still covers a
                // parse failure or a non-IPv4 result.
                inetAddr = (Inet4Address) NetworkUtils.numericToInetAddress(mEtIp.getText().toString());
            } catch (IllegalArgumentException | ClassCastException e) {
                Log.e(TAG, "Ip error!");
                Toast.makeText(mContext, R.string.e_invalid_settings, Toast.LENGTH_LONG).show();
                return;
            }
            staticConfig.ipAddress = new LinkAddress(inetAddr, 24);
            try {
                staticConfig.gateway = (Inet4Address) NetworkUtils.numericToInetAddress(mEtGateway.getText().toString());
            } catch (IllegalArgumentException | ClassCastException e) {
                Log.e(TAG, "Gateway error!");
                Toast.makeText(mContext, R.string.e_invalid_settings, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                staticConfig.dnsServers.add((Inet4Address) NetworkUtils.numericToInetAddress(mEtDns.getText().toString()));
            } catch (IllegalArgumentException | ClassCastException e) {
                Log.e(TAG, "Dns error!");
                Toast.makeText(mContext, R.string.e_invalid_settings, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Reached after a DHCP choice, after a complete static entry, or when neither button is
        // checked; in the last case the configuration is written back unchanged.
        mEthernetManager.setConfiguration(mInterfaceName, mIpConfiguration);
    }

    /**
     * Returns the first IPv4 address on the Ethernet link. It returns null if there are no link
     * properties or only non-IPv4 addresses.
     */
    private String getLocalIpAddress() {
        LinkProperties linkProperties = mConnectivityManager.getLinkProperties(ConnectivityManager.TYPE_ETHERNET);
        if (null == linkProperties) {
            return null;
        }
        List<LinkAddress> linkAddresses = linkProperties.getAllLinkAddresses();
        for (LinkAddress linkAddress : linkAddresses) {
            InetAddress addr = linkAddress.getAddress();
            if (addr instanceof Inet4Address) {
                return addr.getHostAddress();
            }
        }
        
        return null;
    }

}
