/*
 * Base activity that, once a layout is set, fills the subclass's View fields by matching field
 * names to resource ids through reflection. Fields marked @Click get this activity as their click
 * listener. onCreate caches the resources and package name, runs setContentViewBefore, loads the
 * @InjectRes layout unless one was already set, then calls onCreateFinish. onResume and onPause
 * keep a static reference to the resumed instance. A mostly horizontal rightward swipe over the
 * window finishes the activity.
 */
package com.evvara.xo.xuhe_library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.evvara.xo.xuhe_library.annotation.Click;
import com.evvara.xo.xuhe_library.annotation.InjectRes;
import com.evvara.xo.xuhe_library.annotation.Transient;
import com.evvara.xo.xuhe_library.log.Lk;

import java.lang.reflect.Field;

/**
 * 項目Activity应该继承此类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set in onResume and cleared in onPause, so it holds the resumed instance, or null between a
	 * pause and the next resume.
	 */
	private static BaseActivity activity = null;
	protected boolean loadDefautLayout = true;
	public Handler handler = new Handler();
	public FragmentActivity context;
	/**
	 * 消息
	 */
	private Object msg;
	
	/**
	 * @return 当前处于前台的Activity，没有时为null
	 */
	public static BaseActivity getForegroundActivity() {
		return activity;
	}
	
	/**
	 * 加载@InjectRes注解指定的布局，值为0时不加载
	 */
	@SuppressLint("DefaultLocale")
	private void loadDefautLayout() {
		if (!loadDefautLayout)
			return;
		// A value of 0 means no default layout, and the subclass must set its content itself.
		int layoutId = this.getClass().getAnnotation(InjectRes.class).value();
		if(layoutId!=0)
			this.setContentView(layoutId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These two must be assigned before any setContentView call, because field injection
		// resolves ids with them.
		resource = this.getResources();
		pkgName = this.getPackageName();
		this.setContentViewBefore();
		this.loadDefautLayout();
		// context is assigned only after the layout step, so it is still null inside
		// setContentViewBefore and during the first field injection.
		context = this;
		onCreateFinish();
	}
	/**
	 * 是否寻找当前类中ViewController
	 */
	protected boolean needFindView = true;
/**
 * onCreate结束当调这个方法
 */
public abstract void onCreateFinish();
	/**
	 * 设置布局后自动初始化View字段
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The layout now exists, so later loadDefautLayout calls do nothing, and fields are
		// injected against the new content.
		this.loadDefautLayout = false;
		this.findViewById();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		this.loadDefautLayout = false;
		this.findViewById();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		this.loadDefautLayout = false;
		this.findViewById();
	}
	
	/**
	 * 在加载默认布局之前调用，子类可复写
	 */
	protected void setContentViewBefore() {
	}
	
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	private Resources resource;
	private String pkgName;
	

	/**
	 * 自动给资源名称为view的名称且没有被@Transient标注的ViewController初始化
	 */
	protected void findViewById() {
		if(!this.needFindView)
			return;
		// getDeclaredFields returns only the concrete class's own fields, so View fields inherited
		// from intermediate subclasses are not filled.
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field f : fields) {
			if (View.class.isAssignableFrom(f.getType())
					&& (f.getAnnotation(Transient.class) == null)) {
				f.setAccessible(true);
				View view = null;
				try {
					// The field name is the id name, so a field named titleText is looked up as
					// the id titleText in the app package.
					f.set(this, this.findViewById(resource.getIdentifier(
							f.getName(), "id", pkgName)));
					view = (View) f.get(this);
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				}

				// A view that was found gets this activity as its listener only if the field has
				// @Click. A missing view is reported through Lk and the field is left unset.
				if (view != null) {
					if (f.isAnnotationPresent(Click.class)) {
						view.setOnClickListener(this);
					}
				} else {
					Lk.info("Field:" + f.getName() + "布局文件中找不到与之ID匹配的");
				}
			}
		}
	}

	/**
	 * 启动一个新的Activity，并可设置标志
	 * 
	 * @param clazz
	 * @param flag
	 */
	public void startActivity(Class<? extends Activity> clazz, int flag) {
		// Starts from the intent returned by getIntent, not a new one, so its action and extras go
		// along. Flags are set only when flag is positive; 0 leaves the intent's existing flags.
		Intent intent = getIntent();
		intent.setClass(this, clazz);
		if (flag > 0) {
			intent.setFlags(flag);
		}
		this.startActivity(intent);
	}
	
	/**
	 * 获取需要转递的数据
	 * 
	 * @return .msg
	 */
	public Object getMsg() {
		return msg;
	}

	/**
	 * 设置需要转递的数据
	 * 
	 * @param msg
	 *            .msg 消息对象
	 * @param flag
	 *            .flag 未使用
	 */
	public void setMsg(Object msg, int flag) {
		this.msg = msg;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity = this;
	}
	
	/**
	 * 设置后台运行
	 */
	public void goHome(){
		// Opens the home screen in a new task, which sends this app to the background without
		// finishing the activity.
		Intent intent=new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	
	private float xDown;
	private float xMove;
	private float yDown;
	private float yMove;
	private VelocityTracker mVelocityTracker;
	/**
	 * Distances are raw screen pixels. The speed is in pixels per second because
	 * computeCurrentVelocity is given 1000.
	 */
	private static final int XDISTANCE_MIN = 50;    // x轴方向的距离
	private static final int YDISTANCE_MIN = 100;   // y轴方向的距离限制
	private static final int YSPEED_MIN = 1000;	// 速度
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The tracker is created lazily, and every event, including DOWN, is added before the
		// switch so the velocity covers the whole gesture.
		createVelocityTracker(ev);
		int xDistance;
		int yDistance;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getRawX();
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = ev.getRawX();
			yMove = ev.getRawY();
			// 滑动的距离
			xDistance = (int) (xMove - xDown);
			yDistance = (int) (yMove - yDown);
			// 获取顺时速度
			int ySpeed = getScrollVelocity();
			// 关闭Activity需满足以下条件：1.x轴滑动的距离>XDISTANCE_MIN
			// 2.y轴滑动的距离在YDISTANCE_MIN范围内 3.y轴上滑动速度小于体感最低限制（<YSPEED_MIN）
			if (xDistance > XDISTANCE_MIN 
					&& (yDistance < YDISTANCE_MIN && yDistance > -YDISTANCE_MIN)
					&& ySpeed < YSPEED_MIN) {
				finish();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Recycling on UP means the next gesture starts with a fresh tracker.
			recycleVelocityTracker();
			break;
		}
		// The event is passed on to the normal dispatch even after finish has been called.
		return super.dispatchTouchEvent(ev);
	}

	public boolean diste(MotionEvent ev) {
		// Dispatches without the swipe tracking done in dispatchTouchEvent.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
	 * 
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}
	
	/**
	 * 获取y轴上当前速度的绝对值。
	 * @return
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		// The absolute value makes upward and downward motion count alike against YSPEED_MIN.
		velocity=Math.abs(velocity);
		return velocity;
	}

}
