/*
 * Shows a cancellable progress dialog whose content is a custom layout holding a text label and an
 * image. The static show builds and displays one. The label and image can then be changed through
 * setText and setImage. Those setters depend on onCreate having run, because onCreate is where tv
 * and iv are looked up.
 */
package tv.danmaku.ijk.media.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.demo.R;

public class ControllerProgressDialog extends ProgressDialog {
    /**
     * Default label, applied in onCreate.
     */
    private String text = "拼命加载中...";
    private Context context;
    private TextView tv;
    private ImageView iv;

    public ControllerProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ControllerProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_controllprogress);
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();

        tv = (TextView)findViewById(R.id.tv);
        tv.setText(text);

        iv = (ImageView)findViewById(R.id.iv);

        this.setCanceledOnTouchOutside(true);// 设置点击屏幕Dialog消失
        this.setCancelable(true);// 设置点击Back键Dialog消失
    }


    // 用于外部调用的静态方法，用来获取ControllerProgressDialog
    public static ControllerProgressDialog show(Context ctx) {
        ControllerProgressDialog d = new ControllerProgressDialog(ctx);
        // Showing the dialog runs onCreate on first display, so tv and iv are already set when d
        // is returned.
        d.show();
        return d;
    }

    public void setText(String text){
        tv.setText(text);
    }
    public void setImage(int resid){
        iv.setImageResource(resid);
    }
}
