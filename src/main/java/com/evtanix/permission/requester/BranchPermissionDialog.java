/*
 * Full-screen dialog fragment that shows one Permission's title and description with cancel and
 * grant buttons. Builder puts the Permission into the fragment arguments under "extra:permission".
 * onCreate sets the style and onCreateView inflates the layout. onViewCreated configures the
 * window, reads the Permission back and fills the views. onActivityCreated stretches the window
 * over the screen, anchored at the top. Clicks go to an optional ChooseListener set through
 * setListener, and either button dismisses the dialog.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public final class BranchPermissionDialog extends DialogFragment {

    /**
     * Assigned in populateViews; bindClickListeners dereferences both, so it must run after they
     * are found.
     */
    Button cancelButton;
    Button grantButton;
    /**
     * Kept only on this instance, not in the arguments, so a fragment the framework recreates from
     * its arguments has no listener and its buttons only dismiss.
     */
    @Nullable
    private ChooseListener listener;

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    private void populateViews(@NonNull ViewGroup v, @NonNull Permission r) {
        // requireContext throws if the fragment is not attached, and requireNonNull throws if
        // either text resolves to null.
        String title = Objects.requireNonNull(r.resolveTitle(requireContext()));
        String description = Objects.requireNonNull(r.resolveDescription(requireContext()));

        // The layout must contain dialog_container as a ConstraintLayout, or this cast throws
        // ClassCastException.
        ConstraintLayout container = (ConstraintLayout) v.findViewById(R.id.dialog_container);
        container.setBackgroundResource(R.drawable.shape_permission_dialog);

        TextView titleView = (TextView) v.findViewById(R.id.permission_title);
        TextView contentView = (TextView) v.findViewById(R.id.permission_content);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_323232_d2d2d3));
        contentView.setText(description);
        contentView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_666666_A9A9A9));

        cancelButton = (Button) v.findViewById(R.id.choose_cancel);
        grantButton = (Button) v.findViewById(R.id.choose_grant);

        cancelButton.setText(R.string.permission_dialog_cancel);
        grantButton.setText(R.string.permission_dialog_grant);

        cancelButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_323232_d2d2d3));
        grantButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_e93030_fd4332));
        // Runs last, after both buttons have been looked up.
        bindClickListeners();
    }

    /**
     * The listener is notified before dismiss is requested, so its callback runs while the dialog
     * is still showing.
     */
    private void onCancelClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        requireDialog().dismiss();
    }

    private void onGrantClicked(View v) {
        if (listener != null) {
            listener.onGrant();
        }
        requireDialog().dismiss();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener((v) -> {
            onCancelClicked(v);
        });
        grantButton.setOnClickListener((v) -> {
            onGrantClicked(v);
        });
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

    /**
     * Set before the buttons are clicked to receive the choice; null is allowed and makes both
     * buttons only dismiss.
     */
    protected void setListener(@Nullable ChooseListener listener) {
        this.listener = listener;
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
        // Applies the no-title permission dialog theme; setStyle has effect only before the dialog
        // is created, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Hexin_PermissionDialog);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle args) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.permission_branch_dialog, container, false);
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
        // A dialog made with new instead of Builder has no arguments and fails here with
        // IllegalArgumentException; a Builder used without setPermission stores null, which fails
        // at the requireNonNull below.
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("bundle is null !");
        }
        Permission permission = Objects.requireNonNull(arguments.getParcelable("extra:permission"));
        populateViews((ViewGroup) view, permission);
    }

    /**
     * Builder of BranchPermissionDialog ( the fashion of fluent interface )
     */
    public static class Builder {
        @Nullable
        private Permission permission;

        private Builder() {
        }

        @NonNull
        public BranchPermissionDialog build() {
            // Each call creates a new dialog with its own bundle, so one Builder can produce
            // several dialogs for the same Permission.
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra:permission", permission);
            BranchPermissionDialog permissionDialog = new BranchPermissionDialog();
            permissionDialog.setArguments(bundle);
            return permissionDialog;
        }

        public BranchPermissionDialog.Builder setPermission(@NonNull Permission permission) {
            this.permission = permission;
            return this;
        }
    }

    /**
     * Click callbacks; being package-private, only code in this package can implement it.
     */
    interface ChooseListener {
        void onGrant();

        void onCancel();
    }

}
