/*
 * Opens the message detail page for a push that names comment id 3, running against the local
 * KaihuServer. It waits until the server has seen a getBrokerCommentDetail request and the comment
 * view holds text. It then checks the label that prefixes the comment view and the one that
 * prefixes the reply view.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.PushMessage;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message detail: the comment a push names is fetched and shown under its label, with the broker's reply under its own. */
@RunWith(RobolectricTestRunner.class)
public class MsgDetailActivityTest {

    @Test
    public void commentAndReplyShowUnderTheirLabels() throws Exception {
        KaihuServer server = KaihuServer.startAndPoint();
        PushMessage message = new PushMessage();
        message.setCommentId("3");
        MsgDetailActivity acti = Robolectric.buildActivity(MsgDetailActivity.class,
                MsgDetailActivity.createIntent(RuntimeEnvironment.getApplication(), message)).setup().get();
        TextView comment = acti.findViewById(R.id.comment);
        // Both conditions are needed, since the request alone does not mean the response has
        // reached the view. waitFor gives up and fails after about 5 s of polling.
        PhoneVerificationActiTest.waitFor(() -> server.getRequests().contains("getBrokerCommentDetail")
                && comment.getText().length() > 0);
        assertTrue(comment.getText().toString().startsWith("原评论："));
        assertTrue(((TextView) acti.findViewById(R.id.reply)).getText().toString().startsWith("券商回复："));
    }
}
