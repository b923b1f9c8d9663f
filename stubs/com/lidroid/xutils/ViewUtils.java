// Stand-in for xUtils 2's ViewUtils: sets the @ContentView layout, fills the @ViewInject fields and
// wires the @OnClick, @OnCompoundButtonCheckedChange and @OnRadioGroupCheckedChange methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This stub binds only the three event annotations handled below, while xUtils's ViewUtils also
 * handles others, such as long clicks and list item clicks, and injects resources.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Sets the activity's @ContentView layout, then binds its views. */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Binds the handler's annotated fields and methods to the views found under view. */
    public static void inject(Object handler, View view) {
        // The handler's own class and its app superclasses; the framework's classes hold no bindings.
        for (Class<?> type = handler.getClass(); type != null && !isFramework(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View found = view.findViewById(viewInject.value());
                if (found == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, found);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot put view " + found + " into " + field, e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                method.setAccessible(true);
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View target = view.findViewById(id);
                        if (target != null) {
                            target.setOnClickListener(new Listener(handler, method));
                        }
                    }
                }
                OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onChecked != null) {
                    for (int id : onChecked.value()) {
                        View target = view.findViewById(id);
                        if (target != null) {
                            ((CompoundButton) target).setOnCheckedChangeListener(new Listener(handler, method));
                        }
                    }
                }
                OnRadioGroupCheckedChange onGroupChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
                if (onGroupChecked != null) {
                    for (int id : onGroupChecked.value()) {
                        View target = view.findViewById(id);
                        if (target != null) {
                            ((RadioGroup) target).setOnCheckedChangeListener(new Listener(handler, method));
                        }
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    /** Calls the annotated method with the listener's arguments. */
    private static class Listener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
            RadioGroup.OnCheckedChangeListener {
        private final Object handler;
        private final Method method;

        Listener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            call(buttonView, isChecked);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            call(group, checkedId);
        }

        private void call(Object... args) {
            try {
                method.invoke(handler, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
