/*
 * Immutable value for one row: the constructor sets all six private fields once and only getters
 * follow, so a changed video needs a new instance.
 */
package com.belrovia.media.utils;

/**
 * 本地播放过的视频 (VpnFragment 的列表行): 名称, 路径, 大小, 缩略图路径, 时长, 媒体库 id
 */
public class VideoBitmapEntity {

	private String name;
	private String uri;
	private long size;
	private String uri_thumb;
	private long duration;
	private int id;

	public VideoBitmapEntity(String name, String uri, long size, String uri_thumb, long duration, int id) {
		this.name = name;
		this.uri = uri;
		this.size = size;
		this.uri_thumb = uri_thumb;
		this.duration = duration;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	public long getSize() {
		return size;
	}

	public String getUri_thumb() {
		return uri_thumb;
	}

	public long getDuration() {
		return duration;
	}

	public int getId() {
		return id;
	}
}
