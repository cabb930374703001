/*
 * Holds two sets of string slots, one indexed by PHOTO_ADVS and one by PHOTO_URLADVS, each sized
 * from its enum's value count, so adding a constant grows the array. Setters write by enum
 * ordinal, so ADV3 goes to index 2. Getters return the arrays themselves, and a caller's writes
 * change this object. toString prints only the photoAdvs slots, numbered from 1.
 */
package com.welmelor.tv.mode;

public class PadsInfo {

	public static final int PHOTO_ADVS_LEN = PHOTO_ADVS.values().length;
	public static final int PHOTO_URLADVS_LEN = PHOTO_URLADVS.values().length;

	/**
	 * Slots start as null and stay null until their setter runs.
	 */
	private String[] photoAdvs = new String[PHOTO_ADVS_LEN];
	private String[] photoUrlAdvs = new String[PHOTO_URLADVS_LEN];

	public String[] getPhotoAdvs() {
		return photoAdvs;
	}

	public void setPhotoAdv(PHOTO_ADVS ePhotoAdv, String advUrl) {
		photoAdvs[ePhotoAdv.ordinal()] = advUrl;
	}

	public String[] getPhotoUrlAdvs() {
		return photoUrlAdvs;
	}

	public void setPhotoUrlAdv(PHOTO_URLADVS ePhotoUrlAdv, String advUrl) {
		photoUrlAdvs[ePhotoUrlAdv.ordinal()] = advUrl;
	}

	@Override
	public String toString() {
		String result = "";
		int ilen = photoAdvs.length;
		for (int i = 0; i < ilen; ++i) {
			result = result + " Adv" + (i + 1) + "." + (photoAdvs[i]);
		}
		return result;
	}

	public enum PHOTO_ADVS {
		ADV1,
		ADV2,
		ADV3,
		ADV4,
	}

	public enum PHOTO_URLADVS {
		URLADV1,
		URLADV2,
		URLADV3,
		URLADV4,
	}

}
