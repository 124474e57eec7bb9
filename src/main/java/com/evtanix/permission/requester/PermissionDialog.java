/*
 * Full-screen dialog fragment that only displays one Permission's title and description, with no
 * buttons and no listener. Builder stores the Permission in the arguments under
 * "extra:permission". onCreate applies the no-title theme and onCreateView inflates the layout.
 * onViewCreated sets up the window and fills the views from the arguments. onActivityCreated then
 * makes the window fill the screen from the top.
 */
package com.evtanix.permission.requester;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

/**
 * The default dialog for permissions requesting
 */
public final class PermissionDialog extends DialogFragment {

    @NonNull
    public static PermissionDialog.Builder newBuilder() {
        return new PermissionDialog.Builder();
    }

    /**
     * populate views
     *
     * @param v view
     * @param r permission
     */
    private void populateViews(@NonNull ViewGroup v, @NonNull Permission r) {
        // requireContext throws if the fragment is not attached, and requireNonNull throws if
        // either text resolves to null.
        String title = Objects.requireNonNull(r.resolveTitle(requireContext()));
        String description = Objects.requireNonNull(r.resolveDescription(requireContext()));

        ConstraintLayout container = (ConstraintLayout) v.findViewById(R.id.dialog_container);
        // The layout must contain dialog_container as a ConstraintLayout, or the cast above throws
        // ClassCastException.
        container.setBackgroundResource(R.drawable.shape_permission_dialog);

        TextView titleView = (TextView) v.findViewById(R.id.permission_title);
        TextView contentView = (TextView) v.findViewById(R.id.permission_content);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_323232_d2d2d3));
        contentView.setText(description);
        contentView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_666666_A9A9A9));
    }

    /**
     * On Lollipop and later the layout extends under a status bar that the window draws
     * transparent; older versions fall back to the translucent-status flag.
     */
    private void applyTransparentStatusBar(@NonNull Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = requireDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams l = window.getAttributes();
            l.gravity = Gravity.TOP;
            // -1 is MATCH_PARENT for both width and height, so with top gravity the dialog window
            // covers the screen.
            l.width = -1;
            l.height = -1;
            window.setAttributes(l);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has effect only before the dialog is created, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Hexin_PermissionDialog);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle args) {
        return inflater.inflate(R.layout.permission_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle args) {
        super.onViewCreated(view, args);
        Window window = requireDialog().getWindow();
        if (window != null) {
            // Keeps the soft keyboard hidden while the dialog is shown.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            applyTransparentStatusBar(window);
        }
        // A dialog made with new instead of Builder has no arguments and fails here; a Builder
        // used without setPermission stores null, which fails at the requireNonNull below.
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("bundle is null !");
        }
        Permission permission = Objects.requireNonNull(arguments.getParcelable("extra:permission"));
        populateViews((ViewGroup) view, permission);
    }

    /**
     * Builder of PermissionDialog ( the fashion of fluent interface )
     */
    public static class Builder {
        @Nullable
        private Permission permission;

        private Builder() {
        }

        @NonNull
        public PermissionDialog build() {
            // Each call creates a new dialog with its own bundle, so one Builder can produce
            // several dialogs for the same Permission.
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra:permission", permission);
            PermissionDialog permissionDialog = new PermissionDialog();
            permissionDialog.setArguments(bundle);
            return permissionDialog;
        }

        public PermissionDialog.Builder setPermission(@NonNull Permission permission) {
            this.permission = permission;
            return this;
        }
    }

}
