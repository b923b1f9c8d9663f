/*
 * Base fragment that inflates the layout given by its @InjectRes annotation. Once the host
 * activity is created, it fills View fields whose names match resource ids and makes this fragment
 * the click listener of @Click fields. onAttach stores the host cast to BaseActivity, onCreateView
 * inflates, and onActivityCreated injects the fields before calling onCreateActivityFinish. The
 * host activity must therefore be a BaseActivity.
 */
package com.evvara.xo.xuhe_library.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvara.xo.xuhe_library.BaseActivity;
import com.evvara.xo.xuhe_library.annotation.Click;
import com.evvara.xo.xuhe_library.annotation.InjectRes;
import com.evvara.xo.xuhe_library.annotation.Transient;
import com.evvara.xo.xuhe_library.log.Lk;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so one Handler is shared by every instance of every subclass.
	 */
	protected static Handler handler = new Handler();
	public BaseActivity activity;


	protected void findViewById() {
		View v = getView();
		try {
			Field[] fields = getClass().getDeclaredFields();
			for (Field f : fields) {
				try {
					if (View.class.isAssignableFrom(f.getType())
							&& (f.getAnnotation(Transient.class) == null)) {
						f.setAccessible(true);
						// Ids are resolved with the host activity's resources and package name,
						// and looked up only within this fragment's root view.
						f.set(this, v.findViewById(activity.getResources().getIdentifier(
								f.getName(), "id", activity.getPackageName())));
						View view = null;
						view = (View) f.get(this);
						if (view != null) {
							if (f.isAnnotationPresent(Click.class)) {
								view.setOnClickListener(this);
							}
						} else {
							// Thrown and caught inside the per-field try, so a missing view prints
							// a stack trace and the loop moves on to the next field.
							throw new Exception("Field:" + f.getName() + "布局文件中找不到与之ID匹配的");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回小写的简单类名
	 * @return
	 */
	protected String getLoadDefautLayoutName() {
		String className = this.getClass().getName();
		// Example: com.example.ui.HomeFragment yields "homefragment", lowercased with the default
		// locale.
		String[] classSplits = className.split("\\.");
		return classSplits[classSplits.length - 1].toLowerCase(Locale
				.getDefault());
	}
	
	public ViewGroup inflate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layoutId = this.getClass().getAnnotation(InjectRes.class).value();
		// Without a layout id, a placeholder TextView is returned and inflate stays null.
		if(layoutId == 0){
			TextView tv = new TextView(activity);
			tv.setText("没有找到布局文件，请复写当前Fragment的onCreateView方法，为当前Fragment指定一个视图");
			return tv;
		}
		// Inflated with a null parent, so the root's layout_ attributes from the XML are not
		// resolved against container.
		inflate = (ViewGroup)inflater.inflate(layoutId, null);
		return inflate;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Lk.info("before findViewById");
		findViewById();
		Lk.info("before onCreateActivityFinish");
		onCreateActivityFinish();
	}
	
	protected abstract void onCreateActivityFinish();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void replaceFragment(Fragment fragment, boolean addToBackStack,
			int enter, int exit) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The new fragment takes the container whose id equals this fragment's id.
		transaction.replace(getId(), fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);// 加入堆栈
		}
		transaction.commit();
	}

}
