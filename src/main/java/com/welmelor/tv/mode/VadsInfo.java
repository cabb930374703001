/*
 * Models a video-advertisement feed: a name plus one VideoAdvertisment holding four parallel
 * string arrays for version, description, video and picture. Each array is indexed by its own enum
 * and sized from that enum's value count. Slot k of every array belongs to the same entry.
 * VideoAdvertisment is an inner, non-static class, so it is created through an existing VadsInfo,
 * as in vadsInfo.new VideoAdvertisment().
 */
package com.welmelor.tv.mode;

public class VadsInfo {

	/**
	 * Each length is the constant count of its enum, currently 3 for all four.
	 */
	public static final int VIDEO_VER_LEN = VIDEO_VER.values().length;
	public static final int VIDEO_DESC_LEN = VIDEO_DESC.values().length;
	public static final int VIDEO_ADVS_LEN = VIDEO_ADVS.values().length;
	public static final int VIDEO_PADVS_LEN = VIDEO_PADVS.values().length;

	private String name;
	/**
	 * Null until setVideoAdvertisment is called; toString then prints "null" for it.
	 */
	private VideoAdvertisment videoAdvertisment;

	public void setName(String name) {
		this.name = name;
	}

	public VideoAdvertisment getVideoAdvertisment() {
		return videoAdvertisment;
	}

	public void setVideoAdvertisment(VideoAdvertisment videoAdvertisment) {
		this.videoAdvertisment = videoAdvertisment;
	}

	@Override
	public String toString() {
		return " Name." + name
				+ " video_Advertisment." + videoAdvertisment;
	}

	public enum VIDEO_VER {
		VERADV1,
		VERADV2,
		VERADV3,
	}

	public enum VIDEO_DESC {
		DESCADV1,
		DESCADV2,
		DESCADV3,
	}

	public enum VIDEO_ADVS {
		VADV1,
		VADV2,
		VADV3,
	}

	public enum VIDEO_PADVS {
		PVADV1,
		PVADV2,
		PVADV3,
	}

	public class VideoAdvertisment {

		/**
		 * Each array starts with null slots that are filled by enum ordinal through the matching
		 * setter.
		 */
		private String[] verAdvs = new String[VIDEO_VER_LEN];
		private String[] descAdvs = new String[VIDEO_DESC_LEN];
		private String[] videoAdvs = new String[VIDEO_ADVS_LEN];
		private String[] videoPAdvs = new String[VIDEO_PADVS_LEN];

		/**
		 * The getters return the live arrays, so a caller's writes change this object.
		 */
		public String[] getVerAdvs() {
			return verAdvs;
		}

		public void setVerAdv(VIDEO_VER eVerAdv, String advUrl) {
			verAdvs[eVerAdv.ordinal()] = advUrl;
		}

		public String[] getDescAdvs() {
			return descAdvs;
		}

		public void setDescAdv(VIDEO_DESC eDescAdv, String advUrl) {
			descAdvs[eDescAdv.ordinal()] = advUrl;
		}

		public String[] getVideoAdvs() {
			return videoAdvs;
		}

		public void setVideoAdv(VIDEO_ADVS eVideoAdv, String advUrl) {
			videoAdvs[eVideoAdv.ordinal()] = advUrl;
		}

		public String[] getVideoPAdvs() {
			return videoPAdvs;
		}

		public void setVideoPAdv(VIDEO_PADVS eVideoPAdv, String advUrl) {
			videoPAdvs[eVideoPAdv.ordinal()] = advUrl;
		}

		/**
		 * Prints the four arrays in order, numbering slots from 1, e.g. " VerAdv1.a VerAdv2.b
		 * VerAdv3.c DescAdv1...".
		 */
		@Override
		public String toString() {
			String result = "";
			int ilen = verAdvs.length;
			for (int i = 0; i < ilen; ++i) {
				result = result + " VerAdv" + (i + 1) + "."
						+ (verAdvs[i]);
			}

			ilen = descAdvs.length;
			for (int i = 0; i < ilen; ++i) {
				result = result + " DescAdv" + (i + 1) + "."
						+ (descAdvs[i]);
			}

			ilen = videoAdvs.length;
			for (int i = 0; i < ilen; ++i) {
				result = result + " VAdv" + (i + 1) + "."
						+ (videoAdvs[i]);
			}

			ilen = videoPAdvs.length;
			for (int i = 0; i < ilen; ++i) {
				result = result + " PVAdv" + (i + 1) + "."
						+ (videoPAdvs[i]);
			}

			return result;
		}
	}

}
