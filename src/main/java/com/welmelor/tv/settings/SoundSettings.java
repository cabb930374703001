/*
 * Shows a fullscreen list of audio output modes and applies the one the user picks. onCreate
 * builds the list from resources and then marks one row as checked. That is the first row when the
 * stored "auto" preference is true, and otherwise the row whose value matches the mode read back
 * from the global "digital_sound" setting. The activity and its adapter share the same entry and
 * check lists, so a click updates the checks, redraws the list and then writes the choice through
 * OutputModeManager, the audio system and the stored settings. Choosing the first row switches to
 * automatic mode; any other row turns automatic mode off and sets that mode.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioDeviceAttributes;
import android.media.AudioSystem;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.droidlogic.app.OutputModeManager;

import java.util.ArrayList;
import java.util.List;

public class SoundSettings extends Activity{

	private static final String TAG = SoundSettings.class.getSimpleName();
	private Context mContext;
	private ListView mListView;
	private OutInfoAdapter mOutInfoAdapter;
	/**
	 * Parallel to mOutInfos, with one flag per row; after setSelected, at most one flag is true.
	 */
	private ArrayList<Boolean> mChecks;
	private int mCurOutInfoIndex,mPreOutInfoIndex;
	private ArrayList<AudioOutInfo> mOutInfos;
	private OutputModeManager mMboxOutputModeManager = null;
	private SharedPreferences mPreference = null;

	private final void MYLOG(String msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		setContentView(R.layout.activity_common_list);
		RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.header_layout);
		ImageView headerImage = (ImageView) layout.findViewById(R.id.header_image);
		headerImage.setImageResource(R.drawable.ic_set_sound);
		TextView headerText = (TextView) layout.findViewById(R.id.desc);
		headerText.setText(R.string.sound_output_title);
		mListView = (ListView) this.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MYLOG("onItemClick." + position);
				// Clicking the row that is already checked does nothing, so the same mode is not
				// applied again.
				if(!mChecks.get(position)){
					setSelected(position);
					mOutInfoAdapter.notifyDataSetChanged();
					setOutputMode(position);				
				}
			}	
		});
		mPreference = getSharedPreferences("preference_box_settings", Context.MODE_PRIVATE);	
		mMboxOutputModeManager = new OutputModeManager(mContext);	
		getOutInfos();
		if(mOutInfos != null){
			mChecks = new ArrayList<Boolean>(mOutInfos.size());
			for(int i = 0; i < mOutInfos.size(); i++){
				if(getAutoMode()){
					if(i==0){
						mCurOutInfoIndex = i;
						mPreOutInfoIndex = i;
						mChecks.add(true);							
					}else{ 
						mChecks.add(false);	
					} 
				}else{
					// Relies on the resource values matching the strings returned by
					// getDigitalSoundPassthroughSetting exactly. If none matches, no row is
					// checked and both indexes keep their default of 0.
					if(getDigitalVoiceMode().equals(mOutInfos.get(i).value)){
						mCurOutInfoIndex = i;
						mPreOutInfoIndex = i;
						mChecks.add(true);							
					}else{
						mChecks.add(false);	
					}
				} 
			}
			mOutInfoAdapter = new OutInfoAdapter(this,mOutInfos,mChecks);
			mListView.setAdapter(mOutInfoAdapter);
		}else{
			Toast.makeText(this, R.string.no_outinfos, Toast.LENGTH_SHORT).show();
		}
		MYLOG("onCreate() " + this);
	}	
	/**
	 * Reads the flag that setAutoVoice writes to the same preferences file; it defaults to false
	 * when it has never been set.
	 */
	private boolean isDigitalSoundAuto(){	
		MYLOG("isDigitalSoundAuto() "+getDigitalVoiceMode());
		return mPreference.getBoolean("auto", false);
	}
	private String getDigitalVoiceMode(){
		return getDigitalSoundPassthroughSetting();
	}
	private void setDigitalSoundMode(String type){
		mMboxOutputModeManager.setDigitalMode(type);
	}
	private boolean getAutoMode(){
		return isDigitalSoundAuto();
	}
	/**
	 * Stores the value returned by autoSwitchHdmiPassthough directly as the "digital_sound"
	 * setting; a false argument does nothing.
	 */
	private void setAutoOutModeSwitch(boolean enable){
		if(enable){
			int value = mMboxOutputModeManager.autoSwitchHdmiPassthough();
			MYLOG("setAutoOutModeSwitch." + value);
			setDigitalSoundPassthroughSetting(value);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Clears every flag except the one at position, which is set to true; an out-of-range position
	 * leaves all flags false.
	 */
	private void setSelected(int position) {
		for(int i=0; i<mChecks.size(); i++) {
			if(position==i)
				mChecks.set(position, true);
			else
				mChecks.set(i, false);
		}
	}
	private void setOutputMode(int position){
		mPreOutInfoIndex = mCurOutInfoIndex;
		mCurOutInfoIndex = position;
		AudioOutInfo newInfo = mOutInfos.get(position);
		// the first entry is the automatic mode
		if(position == 0){
			setAutoOutModeSwitch(true);	
			setAutoVoice(true);
		}else{
			setAutoVoice(false);
			// Both calls take the same value: OutputModeManager gets the raw mode name, while
			// setSoundSetting71 maps it to the stored setting and to the SPDIF device state.
			setDigitalSoundMode(mOutInfos.get(position).value);
			setSoundSetting71(mOutInfos.get(position).value);
		}
	}
	/**
	 * commit writes synchronously, so the flag is stored before the next onCreate reads it.
	 */
	private void setAutoVoice(boolean isAuto){
		SharedPreferences shared = mContext.getSharedPreferences(
				"preference_box_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		if (!isAuto) {
			editor.putBoolean("auto", false);
			editor.commit();
		} else {
			editor.putBoolean("auto", true);
			editor.commit();
		}
	}
	private void getOutInfos(){
		final String[] titles = mContext.getResources().getStringArray(R.array.audio_mode_titles);
		final String[] values = mContext.getResources().getStringArray(R.array.audio_mode_values);
		final ArrayList<AudioOutInfo> outInfos = new ArrayList<AudioOutInfo>(titles.length);
		AudioOutInfo outInfo;
		// Defaults to true when the property is unset, so the SPDIF passthrough entry is dropped
		// only when the property is explicitly false.
		boolean spdifSupport = SystemProperties.getBoolean("ro.hdmi.spdif", true);
		for(int i = 0; i < titles.length; i++){
			outInfo = new AudioOutInfo(titles[i],values[i]);
			// A dropped entry shifts every later row up by one, so list positions need not match
			// resource indexes.
			if((!"SPDIF passthrough".equals(values[i]))||spdifSupport){
				outInfos.add(outInfo);
			}
			MYLOG("audio_"+ i + " " + outInfo.toString());
		}
		mOutInfos = outInfos;	
	}
	/**
	 * Values stored in the global "digital_sound" setting. setSoundSetting71 writes them and
	 * getDigitalSoundPassthroughSetting reads them back as mode names.
	 */
	private static final int SOUND_SETTING_OFF = 0;
	private static final int SOUND_SETTING_ON = 1;
	private static final int SOUND_SETTING_AUTO = 2;
	private void setDigitalSoundPassthroughSetting(int newVal){
		Settings.Global.putInt(getContentResolver(), "digital_sound",newVal);
	}
	/**
	 * Maps a mode name to a setting: "SPDIF passthrough" marks the SPDIF output available and
	 * stores 1. "HDMI passthrough" marks it unavailable and stores 2. Any other name marks it
	 * unavailable and stores 0.
	 */
	private void setSoundSetting71(String value){
		Log.d(TAG,"value."+value);
		if("SPDIF passthrough".equals(value)){
			AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_SPDIF,"Amlogic","Amlogic-S/PDIF"),AudioSystem.DEVICE_STATE_AVAILABLE,AudioSystem.AUDIO_FORMAT_DEFAULT);
			setDigitalSoundPassthroughSetting(SOUND_SETTING_ON);
		}else if("HDMI passthrough".equals(value)){
			AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_SPDIF,"Amlogic","Amlogic-S/PDIF"),AudioSystem.DEVICE_STATE_UNAVAILABLE,AudioSystem.AUDIO_FORMAT_DEFAULT);
			setDigitalSoundPassthroughSetting(SOUND_SETTING_AUTO);
		}else{
			AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_SPDIF,"Amlogic","Amlogic-S/PDIF"),AudioSystem.DEVICE_STATE_UNAVAILABLE,AudioSystem.AUDIO_FORMAT_DEFAULT);
			setDigitalSoundPassthroughSetting(SOUND_SETTING_OFF);
		}
	}
	/**
	 * Inverse of setSoundSetting71: 1 gives "SPDIF passthrough" and 2 gives "HDMI passthrough". 0,
	 * a missing setting or any other number gives "PCM".
	 */
	private String getDigitalSoundPassthroughSetting(){
		final int digitalSoundPassthroughSetting = Settings.Global.getInt(getContentResolver(),
                    "digital_sound", SOUND_SETTING_OFF);

        switch (digitalSoundPassthroughSetting) {
            case SOUND_SETTING_ON: {
                return  "SPDIF passthrough";
            }
            case SOUND_SETTING_AUTO: {
                return "HDMI passthrough";
            }
            case SOUND_SETTING_OFF:
            default: {
                return "PCM";
            }
        }
	}
	/**
	 * Binds rows to the activity's own lists rather than copies, so changes made by setSelected
	 * appear after notifyDataSetChanged.
	 */
	public class OutInfoAdapter extends BaseAdapter {
		private Context context;
		private List<AudioOutInfo> outInfos;
		private List<Boolean> checks;
		public OutInfoAdapter(Context con, List<AudioOutInfo> list, List<Boolean> choices){
			context = con;
			outInfos = list;
			checks = choices;
		}
		@Override
		public int getCount() {
			return outInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return outInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try{
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
		            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_list_item, null);
		            holder.desc = (TextView)convertView.findViewById(R.id.desc);          
		            holder.check = (ImageView) convertView.findViewById(R.id.check); 
		           
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder)convertView.getTag();
		        }
				AudioOutInfo info = outInfos.get(position);
				holder.desc.setText(info.title);	
				ImageView check = holder.check;
				int visibility = check.getVisibility();
				// Recycled rows keep their previous state, so both branches set visibility and
				// colour.
				if(checks != null && checks.get(position)){
					if(View.VISIBLE != visibility){
						check.setVisibility(View.VISIBLE);
					}
					holder.desc.setTextColor(Color.GREEN);
				}else{
					if(View.INVISIBLE != visibility){
						check.setVisibility(View.INVISIBLE);
					}
					holder.desc.setTextColor(Color.WHITE);
				}		
			}catch(Exception e){
				e.printStackTrace();
			}
	        return convertView;
		}
		public class ViewHolder{
			TextView desc;				
			ImageView check;
		}	
	}
	/**
	 * title is displayed; value is the mode name passed to OutputModeManager and compared with the
	 * stored setting.
	 */
	public class AudioOutInfo {
		public final String title;
		public final String value;

		protected AudioOutInfo(String title, String value) {
			this.title = title;
			this.value = value;
		}

		@Override
		public String toString() {
			return " title." + title + " " + value;
		}
	}
}
