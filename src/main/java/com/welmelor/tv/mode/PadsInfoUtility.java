/*
 * Downloads the picture-advertisement JSON through WebUtility and turns it into a PadsInfo. init
 * trims a non-null reply and hands it to parseJson, which stores the result for getPadsInfo. Until
 * a parse succeeds, getPadsInfo returns null. A null reply leaves any earlier result in place.
 */
package com.welmelor.tv.mode;

import android.content.Context;

import com.welmelor.tv.utils.WebUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class PadsInfoUtility {
	public final static String TAG = PadsInfoUtility.class.getSimpleName();

	private PadsInfo mPadsInfo;

	private Context mContext;

	public PadsInfoUtility() {
	}

	public PadsInfoUtility(Context context) {
		mContext = context;
	}

	private void LOG(String msg) {
	}

	public void init(String lanmac, String wlanmac) throws Exception {
		String sUrl = "http://203.0.113.10/adv60/advertisement.php";
		String result = WebUtility.getResponseStringGet(sUrl);

		if (result != null) {
			LOG("result." + result.trim());
			parseJson(result.trim());
		}
	
	}

	public PadsInfo getPadsInfo() {
		return mPadsInfo;
	}

	private void parseJson(String strResult) throws Exception {
		try {
			JSONObject jsonObj = new JSONObject(strResult);

			PadsInfo padsInfo = new PadsInfo();

			PadsInfo.PHOTO_ADVS[] ePhotoAdvs = PadsInfo.PHOTO_ADVS.values();
			PadsInfo.PHOTO_URLADVS[] ePhotoUrlAdvs = PadsInfo.PHOTO_URLADVS
					.values();
			JSONObject tmpObj;
			// The value is read as text and parsed again, so it may arrive as a nested object or
			// as an object encoded in a string.
			tmpObj = new JSONObject(jsonObj.optString("phot_Advertisment"));

			// Keys Adv1 to Adv4 go to ordinals 0 to 3; optString means a missing key does not
			// throw.
			padsInfo.setPhotoAdv(ePhotoAdvs[0], tmpObj.optString("Adv1"));
			padsInfo.setPhotoAdv(ePhotoAdvs[1], tmpObj.optString("Adv2"));
			padsInfo.setPhotoAdv(ePhotoAdvs[2], tmpObj.optString("Adv3"));
			padsInfo.setPhotoAdv(ePhotoAdvs[3], tmpObj.optString("Adv4"));
			
			// The URL keys are spelled UrlAd1 to UrlAd4 and are read from the same nested object
			// as the picture keys.
			padsInfo.setPhotoUrlAdv(ePhotoUrlAdvs[0], tmpObj.optString("UrlAd1"));
			padsInfo.setPhotoUrlAdv(ePhotoUrlAdvs[1], tmpObj.optString("UrlAd2"));
			padsInfo.setPhotoUrlAdv(ePhotoUrlAdvs[2], tmpObj.optString("UrlAd3"));
			padsInfo.setPhotoUrlAdv(ePhotoUrlAdvs[3], tmpObj.optString("UrlAd4"));

			// Stored only after all eight slots are set, so a JSONException earlier keeps the
			// previous PadsInfo.
			mPadsInfo = padsInfo;
			LOG(padsInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

}
