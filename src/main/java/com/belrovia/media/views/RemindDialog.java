/*
 * Dialog built through its nested Builder: the setters only store texts and listeners and return
 * the builder for chaining. createDialog sets the layout, fills title and message, and wires both
 * buttons through bind. Each createDialog call makes a new dialog from the current values.
 */
package com.belrovia.media.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.danmaku.ijk.media.demo.R;

/**
 * 提示对话框：标题、内容、确定按钮，以及可选的取消按钮
 */
public class RemindDialog extends Dialog {

    /**
     * theme is a style resource; createDialog passes its own style.
     */
    public RemindDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        /**
         * A text left null hides its button; the listeners may be null.
         */
        private String negtiveText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negtiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositive(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegtive(String text, DialogInterface.OnClickListener listener) {
            this.negtiveText = text;
            this.negtiveListener = listener;
            return this;
        }

        public RemindDialog createDialog() {
            final RemindDialog dialog = new RemindDialog(context, R.style.RemindDialog);
            // The content view must be set before findViewById, or the lookups below find no
            // views.
            dialog.setContentView(R.layout.dialog_remind);
            ((TextView) dialog.findViewById(R.id.remind_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.remind_message)).setText(message);
            // The which value is the standard BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener
            // can tell the two buttons apart.
            bind(dialog, (Button) dialog.findViewById(R.id.remind_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.remind_negtive), negtiveText, negtiveListener,
                    DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        // 没有设置的按钮不显示
        private void bind(final RemindDialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // Only a null text hides the button; an empty string still shows a blank button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, closing the dialog is up to it, as Tools does by
                    // calling dismiss first; without one, the click just dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
