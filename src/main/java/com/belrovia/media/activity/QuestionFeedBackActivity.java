/*
 * Collects a free-text message and an email address, checks both, and posts them to a feedback URL
 * taken from string resources. The post also carries a label naming the device type and app
 * version. The server reply's RESULT code is turned into a toast. Views and click handlers are
 * bound by ViewUtils.inject in onCreate, which also sets mContext, so the submit path depends on
 * onCreate having run. One progress dialog is created on the first submit and reused; both network
 * callbacks close it.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.DensityUtil;
import com.belrovia.media.utils.JSONUtils;
import com.belrovia.media.utils.RegexValidateUtils;
import com.belrovia.media.utils.StringUtils;
import com.belrovia.media.utils.ToastUtils;
import com.belrovia.media.views.CustomProgressDialog;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

import tv.danmaku.ijk.media.demo.R;

@ContentView(R.layout.activity_question_feedback)
public class QuestionFeedBackActivity extends Activity {

    /**
     * Both EditTexts stay null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.activity_question_content)
    private EditText et_content;
    @ViewInject(R.id.activity_question_email)
    private EditText et_email;

    /**
     * Set to this in onCreate; the keyboard hiding, tablet check, version lookup, toasts and
     * analytics calls all read it.
     */
    protected Activity mContext;
    private CustomProgressDialog cpd;
    /**
     * The same name goes to onPageStart in onResume and onPageEnd in onPause, so the two calls
     * always match.
     */
    private String name = QuestionFeedBackActivity.class.getSimpleName();
    @OnClick(R.id.feedback_back)
    private void BackClick(View view) {
        finish();
    }

    @OnClick(R.id.activity_question_submit)
    private void SubmitClick(View view) {
        String content = et_content.getText().toString();
        String email = et_email.getText().toString();
        // Returns with a toast before any format check or network work, so an empty email never
        // reaches the regex check.
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(email)) {
            ToastUtils.show(QuestionFeedBackActivity.this, "内容、邮箱必写");
            return;
        }

        // Only a non-empty address gets here; a failed format check also stops before the keyboard
        // is hidden or a request is sent.
        if (!RegexValidateUtils.checkEmail(email)) {
            ToastUtils.show(QuestionFeedBackActivity.this, "请填写正确的邮箱格式");
            return;
        }

        SystemTool.hideKeyBoard(mContext);
        submitQuestion(content, email);
    }

    /**
     * Shows the progress dialog, builds the three form fields, and posts them asynchronously; the
     * dialog is closed only in the callbacks below.
     */
    private void submitQuestion(final String content, String email) {
        SystemTool.hideKeyBoard(mContext);
        // Created on the first submit and re-shown on later ones, so repeated submits reuse one
        // dialog object.
        if(cpd == null){
            cpd = CustomProgressDialog.show(QuestionFeedBackActivity.this);
        }else{
            cpd.show();
        }

        String bundleid;
        // The label is a fixed prefix for tablet or phone, then " - ", then the version name from
        // SystemTool.getAppVersionName.
        if(DensityUtil.isTablet(mContext)){
            bundleid = "西瓜安卓Pad - " + SystemTool.getAppVersionName(mContext);
        }else{
            bundleid = "西瓜安卓Phone - " + SystemTool.getAppVersionName(mContext);
        }

        LogUtils.e("评论内容 = "+content);
        LogUtils.e("评论bundleid = "+bundleid);
        LogUtils.e("评论email = "+email);

        final String FEEDBACK_URL = getString(R.string.feedback_url);

        // The server receives exactly three form fields: bundleid, comment and email.
        HttpParams params = new HttpParams();
        params.put("bundleid",bundleid);
        params.put("comment", content);
        params.put("email", email);

        XGApplication.getKJHttp().post(FEEDBACK_URL, params,false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Dismisses only a dialog that is still showing, then shows 反馈失败 and logs the
                // error number and message.
                if(cpd != null && cpd.isShowing()){
                    cpd.dismiss();
                }
                ToastUtils.show(mContext, "反馈失败");
                KJLoger.debug("log:" + errorNo);
                KJLoger.debug("log:"+strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Closed before the reply is parsed, so it goes away whatever the RESULT value
                // turns out to be.
                if(cpd != null && cpd.isShowing()){
                    cpd.dismiss();
                }
                // A missing or unreadable RESULT gives -1. For example, a body with RESULT 1 shows
                // 反馈成功, while -1 or any code other than 0 to 3 takes the default branch and shows
                // nothing. The screen stays open after every outcome.
                int res = JSONUtils.getInt(t, "RESULT", -1);
                KJLoger.debug("log:"+t);
                switch (res) {
                    case 0:
                        ToastUtils.show(mContext, "评论时间间隔小于允许评论最短时间");
                        break;
                    case 1:
                        ToastUtils.show(mContext, "反馈成功");
                        break;
                    case 2:
                        ToastUtils.show(mContext, "写入数据库失败");
                        break;
                    case 3:
                        ToastUtils.show(mContext, "评论内容为空");
                        break;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must follow super.onCreate, and the @ContentView layout is set here, so the
        // fields and clicks are bound before mContext is assigned.
        ViewUtils.inject(this);
        mContext = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(name); // 统计页面
        // Paired with MobclickAgent.onPause in onPause; the page start and end calls bracket the
        // session calls.
        MobclickAgent.onResume(mContext);  // 友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(mContext); // 友盟统计
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
