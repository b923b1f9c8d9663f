/*
 * A settings screen with a data-usage switch saved under "isOpen", plus rows for clearing data,
 * about, feedback, help and a version check. Each row click goes through onClick. The switch is
 * turned on only after the user confirms a warning dialog. The version check shows cpd and sends a
 * GET request whose callback is given this fragment. The reply comes back through onSuccessResult
 * or onFaileResult, and both close cpd. On success the server's versionCode is compared with the
 * installed one to choose between an update dialog and a toast.
 */
package tv.danmaku.ijk.media.demo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.Util.SharedPreferencesUtils;
import com.belrovia.Util.Tools;
import com.belrovia.Util.UIHelper;
import com.belrovia.entity.VersionInfo;
import com.belrovia.entity.VersionResult;
import com.belrovia.fragments.BaseFragment;
import com.belrovia.views.RemindDialog;

/**
 ** 设置页面：流量开关、清理、关于我们、问题反馈、使用帮助和版本更新
 **/
public class ConfigFragment extends BaseFragment {
	private static final String TAG = "ConfigFragment";
	private View mView;
	private static WebView mWebView;// 如果成员变量里面有static变量，不要泄露资源，以及防止造成内存溢出
	private RelativeLayout layout_clear;
	private CustomProgressDialog cpd;
	private RelativeLayout layout_question;
	private RelativeLayout layout_about;
	private RelativeLayout layout_help;
	private RelativeLayout layout_update;
	private CheckBox cb;
	private MainActivity mHomeActivity;

	static ConfigFragment newInstance(String name) {
		ConfigFragment newFragment = new ConfigFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mHomeActivity = (MainActivity) getActivity();
		mView = inflater.inflate(R.layout.layout_config, container, false);

		layout_clear = (RelativeLayout) mView.findViewById(R.id.activity_set_clear);
		layout_about = (RelativeLayout) mView.findViewById(R.id.activity_set_about);
		layout_question = (RelativeLayout) mView.findViewById(R.id.activity_set_question);
		layout_help = (RelativeLayout) mView.findViewById(R.id.activity_set_help);
		layout_update = (RelativeLayout) mView.findViewById(R.id.activity_set_update);
		cb = (CheckBox) mView.findViewById(R.id.layout_config_check);
		
		// The saved state is applied before the listener is attached, so restoring a checked box
		// does not open the warning dialog.
		Boolean isChecked = (Boolean) SharedPreferencesUtils.getParam(
				mHomeActivity, "isOpen", false);
		cb.setChecked(isChecked);
		//根据开关是否打开处理事件
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			/**
			 * 1.如有开启此功能，提醒此功能非常费手机流量。 2如不开启，点击关闭。
			 **/
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean flag) {
				// Checking the box only opens the warning. The preference changes later, in the
				// confirm handler.
				if (flag == true) {
					RemindDialog dialog = new RemindDialog.Builder(mHomeActivity)
							.setTitle("警告")
							.setMessage("此功能非常耗手机数据流量,确认开启吗?")
							.setPositive("确认开启",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											UIHelper.ToastMessage(
													mHomeActivity, "开启成功");
											// This is the only place the switch is stored as on,
											// so "isOpen" becomes true only after 确认开启.
											SharedPreferencesUtils.setParam(
													mHomeActivity, "isOpen",
													true);
										}
									})
							.setNegtive("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Unchecking calls this listener again with flag
											// false. "isOpen" is still false at that point, so the
											// else branch neither toasts nor writes.
											cb.setChecked(false);
										}
									}).createDialog();
					// Back closes the dialog as 取消 does: the box goes off again.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cb.setChecked(false);
						}
					});
					dialog.show();
				} else if ((Boolean) SharedPreferencesUtils.getParam(
						mHomeActivity, "isOpen", false)) {
					// This runs only when the stored value is true. If the box was unchecked after
					// a cancelled warning, nothing is shown.
					UIHelper.ToastMessage(mHomeActivity, "已关闭");
					SharedPreferencesUtils.setParam(mHomeActivity, "isOpen",
							false);
				}
			}
		});
		
		// All five rows share the fragment as their listener, and onClick picks the action by view
		// id.
		layout_clear.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_question.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		layout_update.setOnClickListener(this);

		return mView;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.activity_set_clear:
			Tools.showReinitDia(mHomeActivity);
			break;

		case R.id.activity_set_update:
			updateVersion();
			break;

		case R.id.activity_set_about:// 关于我们
			Intent intent = new Intent(mHomeActivity, WebViewActivity.class);
			intent.putExtra("title", "关于我们");
			// Both pages open WebViewActivity and differ only in their title and flag extras: 0
			// here, 1 for help.
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		case R.id.activity_set_question:// 问题反馈
			Intent questionIntent = new Intent(mHomeActivity,
					QuestionActivity.class);
			startActivity(questionIntent);
			break;

		case R.id.activity_set_help:// 使用帮助
			Intent helpIntent = new Intent(mHomeActivity, WebViewActivity.class);
			helpIntent.putExtra("title", "使用帮助");
			helpIntent.putExtra("flag", 1);
			startActivity(helpIntent);
			break;

		default:
			break;
		}
	}

	// 点击更新
	private void updateVersion() {
		// cpd is set here and dismissed by both result handlers, so those handlers depend on this
		// call having run first.
		cpd = CustomProgressDialog.show(mHomeActivity);
		XGApplication
				.getHttpUtilsInstance()
				.send(HttpRequest.HttpMethod.GET,
						"https://android.videoapp.example/v3/version.asp", null,
						new MyRequestCallBack(this, XGConstant.first));
	}

	/** 处理更新请求 */
	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		// Dismissed before parsing, so the spinner closes whatever the reply holds.
		cpd.dismiss();
		VersionResult vr = VersionResult.parseToT(result, VersionResult.class);
		// The check goes ahead only when the reply parses, code is 0 and data is present.
		// Otherwise the dialog simply closes with no message.
		if (XGConstant.objectNotNull(vr) && vr.getCode() == 0
				&& vr.data != null) {
			VersionInfo vi = vr.data;
			getVersion(vi);
		}

	}

	@Override
	public void onFaileResult(String result, int flag) {// 必须加这个 执行对话框消失
		super.onFaileResult(result, flag);
		// Without this, a failed request would leave the spinner on screen.
		cpd.dismiss();
	}

	/**
	 * 比较服务器请求版本
	 * 
	 * @param vi
	 */
	public void getVersion(VersionInfo vi) {
		try {
			PackageManager manager = mHomeActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					mHomeActivity.getPackageName(), 0);
			int code = info.versionCode;// 获取当前软件版本号
			// For example, a server versionCode of 12 against an installed 11 saves the URL and
			// shows the update dialog, while 11 against 11 toasts the current versionName.
			if (vi.versionCode > code) {
				XGConstant.UpdateUrl = vi.url;
				Tools.showUpdateDia(mHomeActivity, vi.content);
			} else {
				UIHelper.ToastMessage(mHomeActivity,
						"当前已经是最新版本" + info.versionName);
			}
		} catch (Exception e) {
			// Errors, such as the package lookup failing, are only printed, so the user sees
			// nothing.
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class webViewClient extends WebViewClient {

		/**
		 * 返回true表明拦截网页里的链接，不在webview里加载
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the clicked URL itself.
			return true;
		}
	}
}
