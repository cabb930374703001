/*
 * Fetches the video-advertisement feed as JSON through WebUtility and converts it into a VadsInfo.
 * One shared instance is handed out by getVadsInfoUtility and created on the first call. Each
 * successful parse replaces the stored VadsInfo, which getVadsInfo reads back; it is null before
 * the first success. init ignores a null reply, so the last good result stays.
 */
package com.welmelor.tv.mode;

import com.welmelor.tv.utils.WebUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class VadsInfoUtility {
	public final static String TAG = VadsInfoUtility.class.getSimpleName();

	private VadsInfo mVadsInfo;

	private int mDemoLoop = 0;

	private static VadsInfoUtility mVadsInfoUtility;

	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static VadsInfoUtility getVadsInfoUtility() {
		if (mVadsInfoUtility == null) {
			mVadsInfoUtility = new VadsInfoUtility();
		}
		return mVadsInfoUtility;
	}

	/**
	 * Private, so other classes can only get the instance through getVadsInfoUtility.
	 */
	private VadsInfoUtility() {}

	/**
	 * A parse failure propagates out of here as an exception, leaving the stored VadsInfo
	 * unchanged.
	 */
	public void init(String lanmac, String wlanmac) throws Exception {
		String result = WebUtility
				.getResponseStringGet("http://ads.example/feed/?Name=CustomerA");

		if (result != null) {
			parseJson(result);
		} 
	}

	public VadsInfo getVadsInfo() {
		return mVadsInfo;
	}

	/**
	 * Sample replies in the layout parseJson reads: a Name plus a video_Advertisment object with
	 * VerAdv, DescAdv, VAdv and PVAdv keys numbered 1 to 3.
	 */
	public static String[] RESULT_DEMO = {
		"{\"Name\":\"CustomA\",\"video_Advertisment\":{"
		+ "\"VerAdv1\":\"20150706001\",\"DescAdv1\":\"welcome adv1\",\"VAdv1\":\"/sdcard/1.mkv\",\"PVAdv1\":\"http://media.example/advertisment/VPads1.jpg\","
		+ "\"VerAdv2\":\"20150706002\",\"DescAdv2\":\"welcome adv2\",\"VAdv2\":\"/sdcard/2.mkv\",\"PVAdv2\":\"http://media.example/advertisment/VPads2.jpg\","
		+ "\"VerAdv3\":\"20150706003\",\"DescAdv3\":\"welcome adv3\",\"VAdv3\":\"/sdcard/3.mkv\",\"PVAdv3\":\"http://media.example/advertisment/VPads3.jpg\""
		+ "}}"
		,
		"{\"Name\":\"CustomA\",\"video_Advertisment\":{"
		+ "\"VerAdv1\":\"20150706011\",\"DescAdv1\":\"welcome adv11\",\"VAdv1\":\"/sdcard/11.mkv\",\"PVAdv1\":\"http://media.example/advertisment/VPads1.jpg\","
		+ "\"VerAdv2\":\"20150706002\",\"DescAdv2\":\"welcome adv22\",\"VAdv2\":\"/sdcard/2.mkv\",\"PVAdv2\":\"http://media.example/advertisment/VPads2.jpg\","
		+ "\"VerAdv3\":\"20150706003\",\"DescAdv3\":\"welcome adv33\",\"VAdv3\":\"/sdcard/3.mkv\",\"PVAdv3\":\"http://media.example/advertisment/VPads3.jpg\""
		+ "}}"
		,
		"{\"Name\":\"CustomA\",\"video_Advertisment\":{"
		+ "\"VerAdv1\":\"20150706011\",\"DescAdv1\":\"welcome adv111\",\"VAdv1\":\"/sdcard/111.mkv\",\"PVAdv1\":\"http://media.example/advertisment/VPads1.jpg\","
		+ "\"VerAdv2\":\"20150706022\",\"DescAdv2\":\"welcome adv22\",\"VAdv2\":\"/sdcard/22.mkv\",\"PVAdv2\":\"http://media.example/advertisment/Pads2.jpg\","
		+ "\"VerAdv3\":\"20150706003\",\"DescAdv3\":\"welcome adv333\",\"VAdv3\":\"/sdcard/3.mkv\",\"PVAdv3\":\"http://media.example/advertisment/VPads3.jpg\""
		+ "}}"
		,
		"{\"Name\":\"CustomA\",\"video_Advertisment\":{"
		+ "\"VerAdv1\":\"20150706011\",\"DescAdv1\":\"welcome adv11\",\"VAdv1\":\"/sdcard/11.mkv\",\"PVAdv1\":\"http://media.example/advertisment/VPads1.jpg\","
		+ "\"VerAdv2\":\"20150706022\",\"DescAdv2\":\"welcome adv22\",\"VAdv2\":\"/sdcard/22.mkv\",\"PVAdv2\":\"http://media.example/advertisment/VPads2.jpg\","
		+ "\"VerAdv3\":\"20150706033\",\"DescAdv3\":\"welcome adv33\",\"VAdv3\":\"/sdcard/33.mkv\",\"PVAdv3\":\"http://media.example/advertisment/Pads3.jpg\""
		+ "}}"
		,
		"{\"Name\":\"CustomA\",\"video_Advertisment\":{"
		+ "\"VerAdv1\":\"201507061111\",\"DescAdv1\":\"welcome adv1111\",\"VAdv1\":\"/sdcard/1111.mkv\",\"PVAdv1\":\"http://media.example/advertisment/VPads1.jpg\","
		+ "\"VerAdv2\":\"201507062222\",\"DescAdv2\":\"welcome adv2222\",\"VAdv2\":\"/sdcard/2222.mkv\",\"PVAdv2\":\"http://media.example/advertisment/VPads1.jpg\","
		+ "\"VerAdv3\":\"201507063333\",\"DescAdv3\":\"welcome adv3333\",\"VAdv3\":\"/sdcard/3333.mkv\",\"PVAdv3\":\"http://media.example/advertisment/VPads2.jpg\""
		+ "}}"
	};

	/**
	 * Name and every nested key are read with optString, so missing keys do not throw. It fails
	 * only when the body is not a JSON object, or when the video_Advertisment value does not parse
	 * as one.
	 */
	private void parseJson(String strResult) throws Exception {
		try {
			JSONObject jsonObj = new JSONObject(strResult);

			VadsInfo vadsInfo = new VadsInfo();
			vadsInfo.setName(jsonObj.optString("Name"));

			// Created through vadsInfo.new because VideoAdvertisment is an inner class of
			// VadsInfo.
			VadsInfo.VideoAdvertisment videoAdvertisment = vadsInfo.new VideoAdvertisment();

			VadsInfo.VIDEO_VER[] eVideoVer = VadsInfo.VIDEO_VER.values();
			VadsInfo.VIDEO_DESC[] eDesc = VadsInfo.VIDEO_DESC.values();
			VadsInfo.VIDEO_ADVS[] eVAdvs = VadsInfo.VIDEO_ADVS.values();
			VadsInfo.VIDEO_PADVS[] ePAdvs = VadsInfo.VIDEO_PADVS.values();

			JSONObject tmpObj;
			// Parsed again from its text form, so the value may be a nested object or a string
			// holding one.
			tmpObj = new JSONObject(jsonObj.optString("video_Advertisment"));

			// Key suffix n maps to ordinal n-1, so VerAdv1 goes to slot 0 and VerAdv3 to slot 2.
			// The same mapping repeats for DescAdv, VAdv and PVAdv.
			videoAdvertisment.setVerAdv(eVideoVer[0],
					tmpObj.optString("VerAdv1"));
			videoAdvertisment.setVerAdv(eVideoVer[1],
					tmpObj.optString("VerAdv2"));
			videoAdvertisment.setVerAdv(eVideoVer[2],
					tmpObj.optString("VerAdv3"));

			videoAdvertisment.setDescAdv(eDesc[0],
					tmpObj.optString("DescAdv1"));
			videoAdvertisment.setDescAdv(eDesc[1],
					tmpObj.optString("DescAdv2"));
			videoAdvertisment.setDescAdv(eDesc[2],
					tmpObj.optString("DescAdv3"));

			videoAdvertisment.setVideoAdv(eVAdvs[0], tmpObj.optString("VAdv1"));
			videoAdvertisment.setVideoAdv(eVAdvs[1], tmpObj.optString("VAdv2"));
			videoAdvertisment.setVideoAdv(eVAdvs[2], tmpObj.optString("VAdv3"));

			videoAdvertisment.setVideoPAdv(ePAdvs[0],
					tmpObj.optString("PVAdv1"));
			videoAdvertisment.setVideoPAdv(ePAdvs[1],
					tmpObj.optString("PVAdv2"));
			videoAdvertisment.setVideoPAdv(ePAdvs[2],
					tmpObj.optString("PVAdv3"));

			// Attached and stored only after all twelve slots are set, so an earlier JSONException
			// keeps the previous mVadsInfo.
			vadsInfo.setVideoAdvertisment(videoAdvertisment);
			mVadsInfo = vadsInfo;

		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown after the trace is printed, so init's caller still sees the failure.
			throw e;
		}
	}

}
