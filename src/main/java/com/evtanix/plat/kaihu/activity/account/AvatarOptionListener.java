package com.evtanix.plat.kaihu.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.FileUtils;

import java.io.File;

/**
 * Avatar source picked in the choose dialog: the camera writes to photoPath (request 1), the album
 * answers with a content uri (request 0); MyAccountActi.onActivityResult then opens the clipper.
 */
class AvatarOptionListener implements View.OnClickListener {
    final MyAccountActi activity;

    AvatarOptionListener(MyAccountActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_camera) {
            File file = new File(FileUtils.getBaseDir(activity.that), "avatar_" + System.currentTimeMillis() + ".jpg");
            activity.photoPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.that.startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.btn_album) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.that.startActivityForResult(intent, 0);
        }
    }
}
