/*
 * Feeds ProgressResultFragment a ProgressResult parsed from JSON and checks the message it shows.
 * Open state 2 shows the fund account from cuacct_code. Open state 3 shows the answer as the
 * failure cause, under the failed title.
 */
package com.evtanix.plat.kaihu.confirm;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.ProgressResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressResultFragmentTest {

    /**
     * Parses the answer into a ProgressResult and gives it to a new fragment before that fragment
     * is attached. It then adds the fragment to a fresh FragmentActivity's content frame with
     * commitNow, so the view exists when the method returns, and returns that view's child with
     * the given id.
     */
    private static TextView show(String answer, int id) throws Exception {
        ProgressResult result = new ProgressResult();
        result.initizlize(new JSONObject(answer));
        ProgressResultFragment fragment = new ProgressResultFragment();
        fragment.setProgressResult(result);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (TextView) fragment.getView().findViewById(id);
    }

    @Test
    public void openedAccountShowsItsFundAccountAndFailureItsCause() throws Exception {
        TextView opened = show("{\"is_openstate\":\"2\",\"cuacct_code\":\"31800012\"}", R.id.tv_result_message);
        assertEquals(opened.getContext().getString(R.string.kaihu_progress_fund_account, "31800012"), opened.getText().toString());

        // Open state 3 takes its text from the answer field; no account code is given.
        TextView failed = show("{\"is_openstate\":\"3\",\"answer\":\"id photo unclear\"}", R.id.tv_result_message);
        assertEquals(failed.getContext().getString(R.string.kaihu_progress_fail_cause, "id photo unclear"), failed.getText().toString());
        // The title is found through the message's parent, so both views must sit in the same view
        // group.
        TextView title = (TextView) ((android.view.View) failed.getParent()).findViewById(R.id.tv_result_title);
        assertEquals(failed.getContext().getString(R.string.kaihu_progress_failed), title.getText().toString());
    }
}
