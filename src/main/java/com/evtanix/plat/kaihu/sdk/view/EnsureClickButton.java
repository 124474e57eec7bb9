/*
 * Replaces the listener that Android builds for an android:onClick layout attribute with its own
 * listener, which finds and calls the named handler method. setOnClickListener recognizes the
 * framework listener by its class name, reads the method name through reflection and installs a
 * MethodInvokingClickListener instead; any reflection failure leaves the original listener in
 * place. On the first click the replacement walks the view's Context and its wrapped base contexts
 * looking for a public method that takes a View. It caches that method and its owning context,
 * then invokes it on that click and every later one.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnsureClickButton extends Button {
    private static final String TAG = "EnsureClickButton";

    public EnsureClickButton(Context context) {
        super(context);
    }

    public EnsureClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnsureClickButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Replaces a listener declared via android:onClick with one that resolves the handler method itself.
    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // Only the framework's declared-onClick listener is matched, by exact class name;
        // subclasses and all other listeners pass through unchanged.
        if (null != onClickListener && DON_CLICK_LISTENER_CLASS_NAME.equals(onClickListener.getClass().getName())) {
            Class listenerClass = onClickListener.getClass();
            try {
                // mMethodName is a private framework field, so access has to be forced; if the
                // field is missing or unreadable, the exception is logged and the original
                // listener is kept.
                Field field = listenerClass.getDeclaredField("mMethodName");
                field.setAccessible(true);
                String methodName = (String) field.get(onClickListener);
                // A null name also leaves the original listener in place.
                if (null != methodName) {
                    onClickListener = new MethodInvokingClickListener(this, methodName);
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        }

        super.setOnClickListener(onClickListener);
    }

    /**
     * Class name the framework uses for listeners created from android:onClick.
     */
    private static final String DON_CLICK_LISTENER_CLASS_NAME = "android.view.View$DeclaredOnClickListener";

    /**
     * Resolves lazily: target and handlerMethod stay null until the first click and are reused
     * afterwards.
     */
    public static class MethodInvokingClickListener implements OnClickListener {
        private final View hostView;
        private final String methodName;
        private Object target;
        private Method handlerMethod;

        public MethodInvokingClickListener(@NonNull View hostView, @NonNull String methodName) {
            this.hostView = hostView;
            this.methodName = methodName;
        }

        @NonNull
        private void resolveHandlerMethod(@Nullable Context context, @NonNull String methodName) {
            // Walks outwards from the given context, unwrapping each ContextWrapper, and stops at
            // the first context whose class has a public methodName(View).
            while (null != context) {
                try {
                    if (!context.isRestricted()) {
                        // getMethod throws NoSuchMethodException when the method is missing; the
                        // empty catch swallows it so the walk continues with the base context.
                        Method method = context.getClass().getMethod(methodName, View.class);
                        if (null != method) {
                            handlerMethod = method;
                            target = context;
                            return;
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    if (null == handlerMethod && !context.isRestricted() && context instanceof Activity) {
                        Method method = context.getClass().getMethod(methodName, View.class);
                        if (null != method) {
                            handlerMethod = method;
                            target = context;
                            return;
                        }
                    }
                } catch (Exception e) {
                }

                // A context that wraps nothing ends the walk, which leads to the exception below.
                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    context = null;
                }
            }

            // The id's resource entry name is added to the message only when the view has an id,
            // to show which view declared the attribute.
            int id = hostView.getId();
            String idText = id == NO_ID ? "" : " with id '"
                    + hostView.getContext().getResources().getResourceEntryName(id) + "'";
            throw new IllegalStateException("Could not find method " + methodName
                    + "(View) in a parent or ancestor Context for android:onClick "
                    + "attribute defined on view " + hostView.getClass() + idText);
        }

        @Override
        public void onClick(@NonNull View v) {
            // If resolution throws, handlerMethod stays null and the next click tries the lookup
            // again.
            if (null == handlerMethod) {
                resolveHandlerMethod(hostView.getContext(), methodName);
            }

            try {
                // Errors thrown inside the handler itself arrive as InvocationTargetException and
                // are rethrown as IllegalStateException with the cause attached.
                handlerMethod.invoke(target, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(
                        "Could not execute non-public method for android:onClick", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(
                        "Could not execute method for android:onClick", e);
            }
        }
    }
}
