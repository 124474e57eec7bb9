/*
 * Opens BrowserActivity on a local upload page, finds its inner WebView with
 * BrowserActivityTest.findWebView, and calls its ExpandWebView.MyWebChromeClient directly, as a
 * page's file input would. The chooser dialog's album button starts an ACTION_PICK activity for
 * result. The test then calls onActivityResult itself, and the activity routes the picked Uri to
 * the callback given to openFileChooser. The last test checks loadJavascript's quoting: the JSON
 * answer reaches the named callback as one single-quoted string with its apostrophe escaped.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.activity.BrowserActivityTest;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A page's image input in the browser: the chooser offers camera or file, and the picture picked
 * from the album is handed back to the page as a compressed local copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandWebViewTest {

    @Test
    public void albumPictureIsHandedToThePage() throws Exception {
        BrowserActivity acti = Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.createIntent(
                RuntimeEnvironment.getApplication(), "t", "http://localhost/kaihu/upload.html")).setup().get();
        // Runs the work posted during creation, so the chrome client is installed before it is
        // read.
        ShadowLooper.idleMainLooper();
        WebView web = BrowserActivityTest.findWebView(acti.findViewById(R.id.expand_webview));
        ExpandWebView.MyWebChromeClient chrome = (ExpandWebView.MyWebChromeClient) shadowOf(web).getWebChromeClient();
        // A real 64×40 JPEG in the cache directory gives the code a decodable file to compress.
        File photo = new File(acti.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        final Uri[] answer = new Uri[1];
        // The lambda stands in for the page's value callback; answer[0] records what it is handed.
        chrome.openFileChooser(value -> answer[0] = value, "image/*", "filesystem");
        Dialog choose = ShadowDialog.getLatestDialog();
        assertEquals("文件", ((TextView) choose.findViewById(R.id.btn_album)).getText().toString());
        choose.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(acti).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The result is delivered by hand because Robolectric runs no picker. The request code is
        // taken from the recorded start, so it matches what the chooser asked for.
        acti.onActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The page gets a path other than the picked file's, that is, a copy, and the copy is not
        // empty.
        assertNotEquals(photo.getPath(), answer[0].getPath());
        assertTrue(new File(answer[0].getPath()).length() > 0);
    }

    @Test
    public void albumPictureWithNoFilePathIsNotHandedToThePageAsAnEmptyFile() {
        BrowserActivity acti = Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.createIntent(
                RuntimeEnvironment.getApplication(), "t", "http://localhost/kaihu/upload.html")).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = BrowserActivityTest.findWebView(acti.findViewById(R.id.expand_webview));
        ExpandWebView.MyWebChromeClient chrome = (ExpandWebView.MyWebChromeClient) shadowOf(web).getWebChromeClient();

        // Starts as Uri.EMPTY, so null afterwards shows the callback was called with null rather
        // than never called.
        final Uri[] answer = {Uri.EMPTY};
        chrome.openFileChooser(value -> answer[0] = value, "image/*", "filesystem");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(acti).getNextStartedActivityForResult();
        acti.onActivityResult(album.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(answer[0]);
    }

    @Test
    public void answerWithApostropheReachesThePageUnchanged() {
        BrowserActivity acti = Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.createIntent(
                RuntimeEnvironment.getApplication(), "t", "http://localhost/kaihu/upload.html")).setup().get();
        ExpandWebView page = acti.findViewById(R.id.expand_webview);
        // The value holds a single quote, and the call wraps the JSON in single quotes, so that
        // quote must be escaped with a backslash.
        page.loadJavascript("cb1", "{\"name\":\"O'Neil\"}");
        WebView web = BrowserActivityTest.findWebView(page);
        // In this Java literal, \\' stands for a backslash followed by a quote in the evaluated
        // script.
        assertEquals("cb1('{\"name\":\"O\\'Neil\"}')", shadowOf(web).getLastEvaluatedJavascript());
    }
}
