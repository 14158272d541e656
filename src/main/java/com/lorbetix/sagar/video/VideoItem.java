/*
 * A serializable video record built through its nested Builder. The Builder collects ID, title,
 * thumbnail, path, tags, likes, description and timestamp, and build() copies them into a new
 * item. Favorite is the only field changeable after building. Tags, likes and description have no
 * getters, so they appear only through toString.
 */
package com.lorbetix.sagar.video;

import java.io.Serializable;

public class VideoItem implements Serializable{
	private String videoID;
	private String title;
	private String thumbImage;
	private String videoPath;
	private String tags;
	private String likes;
	private String description;
	/**
	 * The Builder always overwrites this, with 0 if setTimestamp was never called.
	 */
	private long  timestamp=0;
	/**
	 * build() never sets this, so each new item starts out false until setFavorite is called.
	 */
	private boolean favorite = false;

	public String getVideoID() { return videoID; }

	public void setFavorite(boolean favorite) { this.favorite = favorite; }

	public String getTitle() { return title; }

	public String getThumbImage() { return thumbImage; }

	public String getVideoPath() { return videoPath; }

	public long getTimestamp() { return timestamp; }

	public boolean isFavorite() { return favorite; }

	@Override
	public String toString() {
		// The output leaves out description and timestamp.
		return "Bhajap{" +
				"videoID='" + videoID + '\'' +
				", title='" + title + '\'' +
				", thumbImage='" + thumbImage + '\'' +
				", videoPath='" + videoPath + '\'' +
				", tags='" + tags + '\'' +
				", likes='" + likes + '\'' +
				", isFav=" + favorite +
				'}';
	}

	public static class Builder {

		private String videoID;
		private String title;
		private String thumbImage;
		private String videoPath;
		private String tags;
		private String likes;
		private long  timestamp;
		private String description;

		public Builder setTimestamp(long timestamp) {
			this.timestamp = timestamp;
			return this;
		}

		public Builder setLikes(String likes) {
			this.likes = likes;
			return this;
		}

		/**
		 * Each call returns a separate item, so one Builder can produce several items with the
		 * same values.
		 */
		public VideoItem build() {
			VideoItem itemVO = new VideoItem();
			itemVO.likes = this.likes;
			itemVO.tags = this.tags;
			itemVO.thumbImage = this.thumbImage;
			itemVO.title = this.title;
			itemVO.videoID = this.videoID;
			itemVO.description = this.description;
			itemVO.videoPath = this.videoPath;
			itemVO.timestamp = this.timestamp;
			return itemVO;
		}

		public Builder setTags(String tags) {
			this.tags = tags;
			return this;
		}

		public Builder setThumbImage(String thumbImage) {
			this.thumbImage = thumbImage;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setVideoID(String videoID) {
			this.videoID = videoID;
			return this;
		}

		public Builder setVideoPath(String videoPath) {
			this.videoPath = videoPath;
			return this;
		}

	}
}
