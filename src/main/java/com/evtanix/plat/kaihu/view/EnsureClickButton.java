/*
 * Replaces the listener that the platform builds for the android:onClick layout attribute with one
 * that looks up the named method itself. setOnClickListener recognizes that listener by its class
 * name, reads its private method name by reflection, and substitutes a MethodNameClickListener. If
 * reflection fails, the failure is logged and the original listener is kept. The substitute finds
 * the method on the first click by walking the context chain, then caches the method and its
 * receiver for later clicks.
 */
package com.evtanix.plat.kaihu.view;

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
    public EnsureClickButton(Context context) {
        super(context);
    }

    public EnsureClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnsureClickButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Only the platform listener class is matched. Any other listener, or null, passes through
        // unchanged.
        if (l != null && "android.view.View$DeclaredOnClickListener".equals(l.getClass().getName())) {
            Class<? extends OnClickListener> clazz = l.getClass();
            Field mMethodName = null;
            try {
                mMethodName = clazz.getDeclaredField("mMethodName");
                mMethodName.setAccessible(true);
                String methodName = (String) mMethodName.get(l);
                // A null name leaves the platform listener in place.
                if (methodName != null) {
                    l = new MethodNameClickListener(this, methodName);
                }
            } catch (Exception e) {
                Log.w("EnsureClickButton", e.getMessage());
            }
        }
        super.setOnClickListener(l);
    }

    public static class MethodNameClickListener implements OnClickListener {
        private final View hostView;
        private final String methodName;
        /**
         * This field and receiver start null and are set together by resolveHandlerMethod on the
         * first click.
         */
        private Method method;
        private Object receiver;

        public MethodNameClickListener(@NonNull View hostView, @NonNull String methodName) {
            this.hostView = hostView;
            this.methodName = methodName;
        }

        @NonNull
        private void resolveHandlerMethod(@Nullable Context context, @NonNull String methodName) {
            // Walks from the given context through each ContextWrapper's base context. The first
            // unrestricted context whose class has a public methodName(View), declared or
            // inherited, becomes the receiver. When nothing matches, getMethod throws rather than
            // returning null; the exception is caught so the walk continues.
            while (context != null) {
                try {
                    if (!context.isRestricted()) {
                        Method m = context.getClass().getMethod(methodName, View.class);
                        if (m != null) {
                            method = m;
                            receiver = context;
                            return;
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }

                try {
                    if (method == null && !context.isRestricted() && (context instanceof Activity)) {
                        Method m = context.getClass().getMethod(methodName, View.class);
                        if (m != null) {
                            method = m;
                            receiver = context;
                            return;
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }

                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    context = null;
                }
            }


            // Reached only when no context in the chain has the method. The message names the view
            // class and, if the view has an id, that id's resource entry name.
            int id = hostView.getId();
            String idText = id == View.NO_ID ? "" : " with id '"
                    + hostView.getContext().getResources().getResourceEntryName(id) + "'";
            throw new IllegalStateException("Could not find method " + methodName
                    + "(View) in a parent or ancestor Context for android:onClick "
                    + "attribute defined on view " + hostView.getClass() + idText);
        }

        @Override
        public void onClick(@NonNull View v) {
            // The lookup either sets method and receiver or throws, so method is set by the time
            // invoke runs.
            if (method == null) {
                resolveHandlerMethod(hostView.getContext(), methodName);
            }
            try {
                method.invoke(receiver, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(
                        "Could not execute non-public method for android:onClick", e);
            } catch (InvocationTargetException e) {
                // An exception thrown by the handler itself arrives wrapped in
                // InvocationTargetException and is rethrown with that wrapper as its cause.
                throw new IllegalStateException(
                        "Could not execute method for android:onClick", e);
            }
        }
    }
}
