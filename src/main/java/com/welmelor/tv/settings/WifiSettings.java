/*
 * Runs a TV Wi-Fi settings screen that switches Wi-Fi on and off, lists scanned access points
 * through AccessPointListAdapter, and connects to one after asking for a password or offering a
 * connect-or-forget dialog. The WifiScanner handler scans every 10 seconds while the activity is
 * resumed, and scan broadcasts caught by MyReceiver refresh the list. Supplicant state broadcasts
 * for the network held in WifiUtils.sWifiConfiguration start a 15-second TRY_CONNECT countdown in
 * MyHandler. That countdown is cancelled once isNetworkConnected or updateWifiView sees the
 * connection. onCreate must bind the views in initNetView before updateWifiView and the receiver
 * touch them.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelor.tv.utils.WebUtility;

public class WifiSettings extends Activity{
	public static final String TAG = WifiSettings.class.getSimpleName();

	private final int TIME_4_MIN = 4 * 60 * 1000;
	private final int TIME_8_MIN = 8 * 60 * 1000;
	private final int TIME_12_MIN = 12 * 60 * 1000;
	private final int TIME_MAX_MIN = Integer.MAX_VALUE;
    private final int MAX_Height = 100;
    private final int MIN_Height = 80;

	/**
	 * Takes a message and does nothing with it, so every MYLOG call in the class has no visible
	 * effect, although its string argument is still built.
	 */
	public static void MYLOG(String info) {
	}
	
	/**
	 * The activity itself serves as the Context for system services, toasts, dialogs and
	 * preferences.
	 */
	private final Context mContext = this;
	private RelativeLayout mWifiRoot;
    private WifiScanner mWifiScanner;
    private RelativeLayout wifi_connect;
    private EditText wifi_ssid_value;
    private EditText ip_address_value;
    private EditText connecting_wifi_ssid_value;
	private int screen_rate = 80;
    private ProgressBar mPbWifi;
    private EditText wifi_connected_tip;
    private LinearLayout wifi_input_password;
    private EditText password_editview;
    private CheckBox show_password;
    private ListView mAcessPointListView;
	private AccessPointListAdapter mAccessPointListAdapter = null;
	private ActivityManager mAm;
	private TextView eth_IP_value = null;
	private EthernetManager mEthernetManager;
	private TextView eth_connected_tip = null;
	private LinearLayout eth_ip_layout = null;
	private WifiManager mWifiManager;
    private BroadcastReceiver myReceiver = null;
    /**
     * These four flags are cleared together in onClickAccessPoint at the start of each attempt.
     * MyReceiver sets them: the supplicant flags decide whether an INACTIVE state restarts the
     * countdown, and mConnected limits the connectivity refresh to once per attempt.
     */
    private boolean mConnected;
    private boolean mWasAssociating;
    private boolean mWasHandshaking;
    private boolean mWasAssociated;
	private LinearLayout screen_self_set = null;
	private LinearLayout cvbs_screen_self_set = null;
	private LinearLayout secreen_auto = null;
	private LinearLayout voice_auto = null;
	private LinearLayout voice_setting = null;
	private LinearLayout dolby_setting = null;
	private LinearLayout dts_setting = null;
    private LinearLayout dts_mul_asset = null;
	private LinearLayout dts_trans_setting = null;
    private LinearLayout settings_content_postion = null;
	private LinearLayout wifi_direct = null;
    private ImageButton btn_position_zoom_out = null;
    private ImageButton btn_position_zoom_in = null;
    private ImageView img_num_hundred = null;
    private ImageView img_num_ten = null;
    private ImageView img_num_unit = null;

    private LinearLayout screen_keep = null;
    public static int mCurrentContentNum  = 0;
    private static int mCurrentScreenKeepIndex = 0;
    private static RelativeLayout preView = null;

    public static SharedPreferences.OnSharedPreferenceChangeListener listener = null;
    private static boolean isSupportEthernet = true;
    public static int mCurrentViewNum = -1;
    public static String oldMode = null;
    private static boolean isNeedShowConfirmDialog = false;
    private static int goToIndex = 0;

    private boolean mEthConnectingFlag = false;
    private PopupWindow popupWindow = null;

    private TextView current_mode_value = null;
	private TextView cvbs_current_mode_value = null;
    private TextView self_select_mode = null;
    private TextView cvbs_self_select_mode = null;
    private TextView auto_set_screen = null;
    private SharedPreferences sharepreference = null;
    private TextView hide_status_bar = null;
    private TextView requestScreen = null;
    private TextView screen_land = null;
    private LinearLayout city_select = null;
    private int mCrrentLocationfocus = 0;
    private String string_pcm = null;
    private String string_spdif = null;
    private String string_hdmi = null;

	private WifiP2pDevice mThisDevice = null;
 
    private RelativeLayout preFocusView = null;
    private boolean isOpenAdjustScreenView = false;
	/**
	 * Compared with WifiUtils.getSecurityType so the connect button can enforce the WPA passphrase
	 * length of 8 to 63 characters.
	 */
	private final int SECURITY_WPA = 1;
    /**
     * Set by onClickAccessPoint. The connect button reads it again to learn the security type of
     * the network it is about to join.
     */
    private ScanResult currentSelectAccessPoint = null;
	
    private long startTime = 0;
    private long endTime = 0;
    
    /**
     * Title-bar image that acts as the Wi-Fi on/off switch. Its drawable is swapped to show the
     * current state.
     */
    private ImageView mIvOnOff;

    public WifiSettings(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MYLOG("onCreate()");   
        setContentView(R.layout.wifi_settings);
       mAm = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        mEthernetManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Both helpers are created before any view or receiver code runs, because the click
        // handlers and MyReceiver use them.
        mWifiUtils = new WifiUtils(mContext);
        mHandler = new MyHandler();
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		ImageView iv = (ImageView) title.findViewById(R.id.image);
		iv.setImageResource(R.drawable.wifi);
		mIvOnOff = (ImageView)title.findViewById(R.id.title_on_off);
		mIvOnOff.setFocusable(true);
		mIvOnOff.setFocusableInTouchMode(true);
		mIvOnOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MYLOG("onClick");
				// Wi-Fi counts as on if the driver is enabled or enabling, or if the global
				// WIFI_ON flag is 1. Either source alone is enough to send the click down the
				// turn-off branch.
				int onOff = Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_ON, 0);
				int wifiState = mWifiManager.getWifiState();
				if(WifiManager.WIFI_STATE_ENABLED == wifiState
						|| WifiManager.WIFI_STATE_ENABLING == wifiState
						|| 1 == onOff){//turn off
					mWifiUtils.closeWifi();
					Settings.Global.putInt(getContentResolver(), Settings.Global.WIFI_ON, 0);
					mIvOnOff.setImageResource(R.drawable.on_off_selector);
					mWifiRoot.setVisibility(View.INVISIBLE);
				} else if (WifiManager.WIFI_STATE_DISABLED == wifiState
						|| WifiManager.WIFI_STATE_DISABLING == wifiState
						|| 0 == onOff) {//turn on
					// A fresh adapter is installed so the list starts empty. The progress bar
					// stays visible until a scan result or UPDATE_LIST finds at least one entry
					// and hides it.
					mAccessPointListAdapter = new AccessPointListAdapter(WifiSettings.this);
			        mAcessPointListView.setAdapter(mAccessPointListAdapter);
			        mPbWifi.setVisibility(View.VISIBLE);
			        mWifiUtils.openWifi();
			        Settings.Global.putInt(getContentResolver(), Settings.Global.WIFI_ON, 1);
					mIvOnOff.setImageResource(R.drawable.title_on);
					showPasswordView(View.INVISIBLE);
					mWifiRoot.setVisibility(View.VISIBLE);
				}
			}
		});
		TextView tv = (TextView) title.findViewById(R.id.textView);
		tv.setText(R.string.settings_wifi_item_name);
		// This must be assigned before initNetView, because initNetView reads the show-password
		// flag through this object. setSharedPrefrences writes to the same file.
		sharepreference = getSharedPreferences("preference_box_settings",MODE_PRIVATE);

        initNetView();
		updateWifiView();
 

        // Only supplicant, Wi-Fi state, scan, configured-networks, link-configuration and
        // connectivity actions match a branch in MyReceiver. RSSI, network-state and network-ids
        // broadcasts reach it but change nothing.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
       filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
       filter.addAction(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
       filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.LINK_CONFIGURATION_CHANGED_ACTION);
        myReceiver = new MyReceiver();
        // Registered here and unregistered only in onDestroy, so broadcasts keep arriving while
        // the activity is paused or stopped.
        WifiSettings.this.registerReceiver(myReceiver, filter);

    }

    /**
     * Binds the network views and wires their listeners. It also creates mWifiScanner, which must
     * exist before onResume calls wifiResume.
     */
    private void initNetView() {
        mWifiRoot = (RelativeLayout) findViewById(R.id.wifi_root);
        wifi_connect = (RelativeLayout)findViewById(R.id.wifi_connect);
        connecting_wifi_ssid_value = (EditText)findViewById(R.id.connect_wifi_ssid_value);
        wifi_ssid_value = (EditText)findViewById(R.id.wifi_ssid_value);
        ip_address_value = (EditText)findViewById(R.id.wifi_ip_address);
        mac_address_value = (EditText)findViewById(R.id.wifi_mac_address);
        mPbWifi = (ProgressBar) findViewById(R.id.pb_wifi);
        wifi_connected_tip = (EditText)findViewById(R.id.wifi_connected_tip); 
        mWifiScanner = new WifiScanner();
        wifi_input_password = (LinearLayout) findViewById(R.id.password);
        password_editview = (EditText)findViewById(R.id.password_edittext);
        // The persisted flag chooses the input type: true shows the characters as visible-password
        // text, false masks them.
        int inputtype = getShowPasswordState()? (EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    EditorInfo.TYPE_CLASS_TEXT) :(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD |
                    EditorInfo.TYPE_CLASS_TEXT);
        password_editview.setInputType(inputtype);
        // On a TV driven by a remote, giving focus to the password field forces the soft keyboard
        // open.
        password_editview.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if(focus) {
                    InputMethodManager mInputManager;
                    mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            }
        });        
        show_password = (CheckBox)findViewById(R.id.show_password);
        updateShowPasswordBoxUI();
        // Flips the stored flag, which also syncs the checkbox, then reapplies the matching input
        // type so the field switches between masked and plain text at once.
        show_password.setOnClickListener(new OnClickListener() { 
			 @Override 
			 public void onClick(View view) { 
				 if(getShowPasswordState()){
				     setShowPasswordState(false);
				 }else{
					 setShowPasswordState(true); 
				 }                

				  int inputtype = getShowPasswordState()? (EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | 
							EditorInfo.TYPE_CLASS_TEXT):(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD |EditorInfo.TYPE_CLASS_TEXT);
				  password_editview.setInputType(inputtype);
			 } 
		 }); 

        Button password_connect = (Button)findViewById(R.id.share_connect);
        // Saves the typed password and the SSID last chosen in onClickAccessPoint into WifiUtils
        // before deciding what to do. If that SSID is already the connected network, no reconnect
        // is made and only the connected details are shown.
        password_connect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = password_editview.getText().toString();
                WifiUtils.setPassWord(password);
                WifiUtils.setApName(currentAP);
                WifiInfo mWifiinfo = mWifiManager.getConnectionInfo();
                String connectSsid = null;
                if (mWifiinfo != null)
                {
                	connectSsid = (mWifiinfo.getWifiSsid() != null)? mWifiinfo.getWifiSsid().toString() : null;
                }
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (password.length() > 0) {
                	if (currentAP.equals(connectSsid) && wifi.isConnected())
                	{
                 	   showWifiConnectedView();
                	} else {
                        // For example, a 7-character WPA password shows the length error and
                        // returns before any connect call. A 63-character one passes.
                        if ((WifiUtils.getSecurityType(currentSelectAccessPoint) == SECURITY_WPA)
                        		&& (password.length() < 8 || password.length() > 63)) {
                        	Toast.makeText(mContext, mContext.getResources().getString(R.string.id_pwd_length_err), 3000).show();
                        	return;
                        }
                		MYLOG("connect now!");
                		showConnectingView();
                		// Shows the connecting tip first, then hands the SSID, password and
                		// security type to the adapter, and records the request time in startTime.
                		mAccessPointListAdapter.connect2AccessPoint(currentAP, password, 
                																				 WifiUtils.getSecurityType(currentSelectAccessPoint));

                		startTime = System.currentTimeMillis();
                	}
                } else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.id_pwd_not_empty), 3000).show();
                }
            }
        });

		// Pressing right on the remote from the list moves focus to the password field.
		mAcessPointListView = (ListView) findViewById(R.id.moreaccess_point);
        mAcessPointListView.setNextFocusRightId(R.id.password_edittext);
		mAcessPointListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
            	onClickAccessPoint((ScanResult)parent.getAdapter().getItem(position));
			}
		});
        // Moving the highlight to another entry hides the password panel, so it only appears after
        // an item is clicked.
        mAcessPointListView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int index, long id) {
                showPasswordView(View.INVISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView){
            }
        });

		// Initial adapter. The Wi-Fi on/off switch replaces it when Wi-Fi is turned on.
		mAccessPointListAdapter = new AccessPointListAdapter(this);
		mAcessPointListView.setAdapter(mAccessPointListAdapter);
    }

	private WifiUtils mWifiUtils;
	private AlertDialog mConnectOrForgetDialog;
	private MyHandler mHandler;
	private EditText mac_address_value;
	private TextView miracast_name;
	private TextView remoteControlIp;
	/**
	 * Message codes for MyHandler. TRY_CONNECT is posted by MyReceiver with a 15-second delay and
	 * removed once a connection is confirmed.
	 */
	private final int TRY_CONNECT = 1;
	private final int UPDATE_LIST = 100;
	/**
	 * Static, so the SSID of the last clicked access point, with its quotes removed, is shared by
	 * every instance of this activity.
	 */
	private static String currentAP = null;
	/**
	 * UPDATE_LIST refreshes the list and shows the progress bar only while the list is empty.
	 * TRY_CONNECT shows entry 2 of the wifi_connected_tip array through notifyListener.
	 */
	class MyHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case UPDATE_LIST:
				mAccessPointListAdapter.updateAccesspointList();
				if(mAccessPointListAdapter.getCount() <= 0) {
        			mPbWifi.setVisibility(View.VISIBLE);
    			}else {
					mPbWifi.setVisibility(View.INVISIBLE);
    			}
    			break;
    		case TRY_CONNECT:
				notifyListener(2);
    			break;
    		}
    	}
	}

	/**
	 * Starts the scan loop. WifiScanner.resume skips posting if a scan message is already queued,
	 * so repeated calls never run two loops.
	 */
	private void wifiResume() {
        mWifiScanner.resume();
	}

    /**
     * Defaults to false, so the password starts masked until the user ticks the box.
     */
    private boolean getShowPasswordState() {
        return sharepreference.getBoolean("show_password", false);
    }

    private void setShowPasswordState(boolean show_password) {
        setSharedPrefrences("show_password", show_password);
        updateShowPasswordBoxUI();
    }

	private void updateShowPasswordBoxUI() {

        if (getShowPasswordState()) {
            show_password.setChecked(true);
        } else {
            show_password.setChecked(false);
        }
    }

	/**
	 * The scan loop stops once Wi-Fi is off, because its handler returns without reposting. An
	 * ENABLED broadcast restarts it. If the expected network is already up, the pending countdown
	 * is cancelled and the screen refreshed.
	 */
	private void updateWifiState(int state) {
	 
	    	MYLOG("state=" + state);
    	switch (state) {
	            case WifiManager.WIFI_STATE_ENABLED:
					wifiResume();
					break;
	    }
    	if(isNetworkConnected()){
    		mHandler.removeMessages(TRY_CONNECT);
    		updateWifiView();
    	}
	}
	
	class MyReceiver extends BroadcastReceiver {
	    
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
    		WifiInfo mWifiinfo = mWifiManager.getConnectionInfo();
    		Bundle bundle = intent.getExtras(); 
    		MYLOG("action : " + action + " " + (mWifiinfo != null ?  mWifiinfo.getSSID() : "no SSID"));
            		// Supplicant states are tracked only when the current SSID equals
            		// WifiUtils.sWifiConfiguration.SSID as a raw string, so both must use the same
            		// quoting. Changes on any other network are ignored.
            		if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())){
                        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        				if(mWifiinfo != null && WifiUtils.sWifiConfiguration != null && mWifiinfo.getSSID().equals(WifiUtils.sWifiConfiguration.SSID))
        				{
                    // Every branch that breaks restarts the countdown below, and every branch that
                    // returns leaves it alone. INACTIVE restarts it only after ASSOCIATING without
                    // ASSOCIATED: ASSOCIATING then INACTIVE restarts it, but ASSOCIATING,
                    // ASSOCIATED, INACTIVE returns.
                    switch (state) {
                        case ASSOCIATING:
                            mWasAssociating = true;
                            break;
						case ASSOCIATED:
							mWasAssociated = true;
							break;
                        case COMPLETED:
						case INTERFACE_DISABLED:
						case UNINITIALIZED:
                           break;
                        case DISCONNECTED:
                        case DORMANT:
                           if (mWasAssociated || mWasHandshaking) {
                            }
                           break;
                        case FOUR_WAY_HANDSHAKE:
                        case GROUP_HANDSHAKE:
							mWasHandshaking = true;
							break;
    					case INACTIVE:
                            if (mWasAssociating && !mWasAssociated) {
                                break;
        					}
                            return;
                       default:
                            return;
                    }
                    // retry notification if the connection has not settled within 15 seconds
                    mHandler.removeMessages(TRY_CONNECT);
        			mHandler.sendEmptyMessageDelayed(TRY_CONNECT, 15000);
				}
			}else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
				updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN));
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
					|| WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION.equals(action)
					|| WifiManager.LINK_CONFIGURATION_CHANGED_ACTION.equals(action)) {
				mAccessPointListAdapter.updateAccesspointList();
    			if(mAccessPointListAdapter.getCount() <= 0) {
        			mPbWifi.setVisibility(View.VISIBLE);
    			}else {
					mPbWifi.setVisibility(View.INVISIBLE);
    			}
        	} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
        		// The mConnected guard lets this refresh run once per attempt, even though
        		// connectivity broadcasts can repeat.
        		if (isNetworkConnected() && !mConnected){
        			updateWifiView();
                	mConnected = true;
        		}
        	} 
        }
    }
	
	/**
	 * Rebuilds the list, then fills the SSID, IP and highlighted row only while Wi-Fi is
	 * connected. The MAC address is filled in every case.
	 */
	private void showWifiConnectedView(){
		mAccessPointListAdapter.updateAccesspointList();
		if(WifiUtils.isWifiConnected(mContext)){ 
  			mWifiManager.getDhcpInfo();
			WifiInfo mWifiinfo = mWifiManager.getConnectionInfo();
			if (mWifiinfo != null) {
				// WifiInfo.getSSID returns the name wrapped in quotes, so the first and last
				// characters are cut: "Home" with quotes becomes Home.
				String wifi_name = mWifiinfo.getSSID().substring(1, mWifiinfo.getSSID().length() - 1);
				wifi_ssid_value.setText(wifi_name);
                ip_address_value.setText(int2ip(mWifiinfo.getIpAddress()));
				mAccessPointListAdapter.setCurrentConnectedItemBySsid(WifiUtils.removeDoubleQuotes(mWifiinfo.getSSID()));
			}
		}
        mac_address_value.setText(WebUtility.getMacAddress(this,ConnectivityManager.TYPE_WIFI));
	}

    @Override
    protected void onResume() {
		super.onResume();
		wifiResume();
    }

    /**
     * Reads the address low byte first. For example, 0x0101A8C0 gives 192.168.1.1. An int from
     * getIpAddress is sign-extended when widened to long, but masking each byte with 0xFF still
     * prints a high byte such as 192 correctly.
     */
    public String int2ip(long ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Shows or hides the password panel. Focus moves to the field only when the panel becomes
     * visible.
     */
    private void showPasswordView(int visiblity) {
	    wifi_connect.setVisibility(visiblity);
	    if(visiblity == View.VISIBLE) {
            password_editview.requestFocus();
        }
    }
	private void showConnectingView() {
        String[] networkStateName = getResources().getStringArray(R.array.wifi_status_array);
        // Indexes wifi_status_array by the ordinal of NetworkInfo.State, so the array order must
        // follow that enum. updateWifiView relies on the same order.
        wifi_connected_tip.setText(networkStateName[NetworkInfo.State.CONNECTING.ordinal()]);
	}

    @Override
    protected void onDestroy() {
        // Clearing the reference after unregistering prevents a second unregister, which would
        // throw IllegalArgumentException.
        if(myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops the scan loop and resets its failure count. onResume starts it again.
        mWifiScanner.pause(); 
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }

	/**
	 * Records the choice, clears the handshake flags for a new attempt, then picks one of three
	 * paths: open or OWE networks connect at once, saved secured networks get the
	 * connect-or-forget dialog, and unsaved ones show an empty password field.
	 */
	private void onClickAccessPoint(ScanResult scanResult) {
		currentAP = WifiUtils.removeDoubleQuotes(scanResult.SSID.toString());
        wifi_ssid_value.setText(currentAP);
        currentSelectAccessPoint = scanResult;
        int type = WifiUtils.getSecurityType(scanResult);
		MYLOG("SecurityType :  " + type + " " + currentAP);
	    mWasAssociating = mWasAssociated = mWasHandshaking = mConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifi.getState();
        // The connected SSID has its quotes stripped and is compared with the raw ScanResult SSID.
        // If the device is on Home and Home is clicked, selectediswificonnected is true and no new
        // connection is started.
        String ssid = mWifiManager.getConnectionInfo().getSSID() == null ? null
                    : mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
        boolean selectediswificonnected = (ssid == null ? false : ssid.equals(scanResult.SSID));
        
		// these security types need no password
		if (type == WifiUtils.SECURITY_NONE || type == WifiUtils.SECURITY_OWE) {
			if (selectediswificonnected && WifiUtils.isWifiConnected(mContext)) {
			    showWifiConnectedView();
			} else {
			    showConnectingView();
                mAccessPointListAdapter.connect2OpenAccessPoint(currentAP, type);
            }
			 showPasswordView(View.INVISIBLE);
		} else{
			if (WifiUtils.isSave(mWifiManager, WifiUtils.removeDoubleQuotes(scanResult.SSID))) {
				MYLOG("showConnectOrForgetDialog :  " + currentAP);
				showPasswordView(View.INVISIBLE);
				showConnectOrForgetDialog(selectediswificonnected, currentAP, type);
			} else {
			   password_editview.setText("");
			   showPasswordView(View.VISIBLE);
			   password_editview.requestFocus();
			}
		}
	}

	/**
	 * The dialog is built only when none exists. Its dismiss listener clears the field, so the
	 * next call builds a new dialog with that call's SSID and connection flag.
	 */
	private void showConnectOrForgetDialog(final boolean selectediswificonnected, final String SSID, final int type) {
		if (mConnectOrForgetDialog == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			b.setMessage(SSID + " " + getString(R.string.id_str_connected_before));
			// The negative button connects through the saved configuration, or just shows the
			// connected details if this network is already up. The positive button forgets the
			// saved network.
			b.setNegativeButton(R.string.id_str_connect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    WifiConfiguration conf = WifiUtils.getWifiConfiguration(mWifiManager, SSID);
							if (selectediswificonnected && WifiUtils.isWifiConnected(mContext)) {
								showWifiConnectedView();
							} else {
	                            showConnectingView();
							    mAccessPointListAdapter.connect2AccessPoint(conf);
							}
							showPasswordView(View.INVISIBLE);
							mConnectOrForgetDialog.dismiss();
						}
					});
			b.setPositiveButton(R.string.id_str_forget,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							WifiUtils.forgetConfiguration(mContext, WifiUtils.getWifiConfiguration(mWifiManager, SSID));
							mConnectOrForgetDialog.dismiss();
						}
					});
			mConnectOrForgetDialog = b.create();
			mConnectOrForgetDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mConnectOrForgetDialog = null;
						}
                    });
			mConnectOrForgetDialog.show();
		} else {
			mConnectOrForgetDialog.show();
		}
	}

	/**
	 * Writes to the same preferences file that sharepreference reads. commit is synchronous, so
	 * getShowPasswordState sees the new value straight away.
	 */
	void setSharedPrefrences(String key, boolean value){
      SharedPreferences sP = mContext.getSharedPreferences("preference_box_settings",  Context.MODE_PRIVATE);
      SharedPreferences.Editor sPe = sP.edit();
      sPe.putBoolean(key, value);
      sPe.commit();
 }

	/**
	 * First syncs the switch image and list visibility with the Wi-Fi state, using the same on/off
	 * test as the title click handler. It then sets the status tip from the Wi-Fi NetworkInfo
	 * state.
	 */
	private void updateWifiView(){

		int onOff = Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_ON, 0);
		int wifiState = mWifiManager.getWifiState();
		MYLOG("wifiState." + wifiState);
		if(WifiManager.WIFI_STATE_ENABLED == wifiState
					|| WifiManager.WIFI_STATE_ENABLING == wifiState
					|| 1 == onOff){
			mIvOnOff.setImageResource(R.drawable.title_on);
			mWifiRoot.setVisibility(View.VISIBLE);
			showWifiConnectedView();
			showPasswordView(View.INVISIBLE);
		} else if (WifiManager.WIFI_STATE_DISABLED == wifiState
					|| WifiManager.WIFI_STATE_DISABLING == wifiState
					|| 0 == onOff) {
			mIvOnOff.setImageResource(R.drawable.on_off_selector);
			mWifiRoot.setVisibility(View.INVISIBLE);
		}
		
		String[] networkStateName = getResources().getStringArray(R.array.wifi_status_array);
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] allInfo = connec.getAllNetworkInfo();
        for (NetworkInfo info : allInfo) {
            if (info != null) {
            	MYLOG("getAllNetworkInfo() getTypeName: " + info.getTypeName() + " "
                    + "getState: " + info.getState() + " "
                    + "isAvailable: " + info.isAvailable() + " "
                    + "isConnected: " + info.isConnected() + " "
                    + "isConnectedOrConnecting: " + info.isConnectedOrConnecting() + " "
                    + "isFailover: " + info.isFailover() + " "
                    + "isRoaming: " + info.isRoaming());
            	if (ConnectivityManager.TYPE_WIFI == info.getType()) {
					wifi_connected_tip.setText(networkStateName[info.getState().ordinal()]);
            		// Once Wi-Fi reports CONNECTED, the configuration is saved and any pending
            		// TRY_CONNECT is cancelled, so the retry tip will not appear.
            		if (info.getState() == NetworkInfo.State.CONNECTED){
            		    //try to save the record in wpa_supplicant.conf
            		    mWifiManager.saveConfiguration();
            			mHandler.removeMessages(TRY_CONNECT);
            		}
            	}
            }
        }
	}

	/**
	 * Returns true only when the active network is connected Wi-Fi and either no target
	 * configuration is set or the current SSID equals its SSID. For example, being on Home while
	 * sWifiConfiguration targets Office gives false.
	 */
	private boolean isNetworkConnected() {
        ConnectivityManager connMan = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMan.getActiveNetworkInfo();
        if (netInfo == null) {
            // Couldn't access the active network state.
            return false;
        }
        if (netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo currentConnection = mWifiManager.getConnectionInfo();
            if (currentConnection != null && WifiUtils.sWifiConfiguration != null &&
                    currentConnection.getSSID().equals(WifiUtils.sWifiConfiguration.SSID)) {
                return true;
            }
            else if (currentConnection != null && WifiUtils.sWifiConfiguration == null) {
				return true;
            }
        }
        return false;
    }

	/**
	 * result indexes wifi_connected_tip directly, so it must fall inside that array. The only
	 * caller passes 2.
	 */
	private void notifyListener(int result) {
		String[] networkStateName = getResources().getStringArray(R.array.wifi_connected_tip);
		wifi_connected_tip.setText(networkStateName[result]);
	}

	/**
	 * Scan loop driven by message 0. It rescans every 10 seconds, stops quietly when Wi-Fi is
	 * disabled, and gives up after three startScan failures in a row.
	 */
	private class WifiScanner extends Handler {
        private int mRetry = 0;
        void resume() {
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        void pause() {
            mRetry = 0;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message message) {
            if (!mWifiManager.isWifiEnabled())
            	return;

            // A successful scan clears the failure count. Failures 1 and 2 still repost; the third
            // resets the count and stops the loop until resume is called.
            if (mWifiManager.startScan()) {
                mRetry = 0;
            } else if (++mRetry >= 3) {
                mRetry = 0;
                return;
            }
            sendEmptyMessageDelayed(0, 10000);
        }
    }
}
