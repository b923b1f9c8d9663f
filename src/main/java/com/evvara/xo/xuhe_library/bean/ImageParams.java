/*
 * Plain holder of public mutable fields grouping an image target, url, size, timeout, handler,
 * notification and default drawable id.
 */
package com.evvara.xo.xuhe_library.bean;

import android.app.Notification;
import android.os.Handler;
import android.widget.ImageView;

public class ImageParams {
	public ImageView iv;
	public long timeout;
	public Handler handler;
	public String pageFlag;
	public int width;
	public int height;
	public Notification nc;
	public String url;
	public int type = 0;
	public int defaultDrawable;
}
