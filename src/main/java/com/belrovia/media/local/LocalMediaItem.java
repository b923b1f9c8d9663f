/*
 * Serializable holder for the text fields and list position that describe one local video, filled
 * and read through plain accessors with no logic of its own.
 */
package com.belrovia.media.local;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the JVM derives one from the class shape, so changing fields
 * stops older serialized copies from loading.
 */
public class LocalMediaItem implements Serializable{

	private String title;
	private String duration;
	private String thumbnail;
	private String path;
	private boolean selected = false;
	private int position;
	
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setDuration(String d){
		duration = d;
	}

	public String getDuration(){
		return duration;
	}

	public void setThumbnail(String t){
		thumbnail = t;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	
}
