/*
 * Tests the feedback screen against the stub server's list of feedback records. That list lives on
 * the shared static server and grows across tests. Each test therefore reads its size before
 * submitting and looks only at what is added after that.
 */
package com.bradavan.jingshuiqiszs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bradavan.jingshuiqiszs.activities.FeedBackActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;
import com.bradavan.jingshuiqiszs.db.User;

import org.junit.Test;

import stubs.server.WaterServer;

public class FeedbackTest extends AppTestCase {

    @Test
    public void feedbackFromTheSideMenuReachesTheServer() throws Exception {
        User user = signIn("13700000001");
        MainActivity_ main = start(MainActivity_.class);
        // The side menu is opened before its feedback item is clicked; the intent that item
        // records is then started here, and the main screen is closed.
        main.openMenu();
        main.findViewById(R.id.tv_menu_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FeedBackActivity_ feedback = start(FeedBackActivity_.class, intent);
        main.finish();

        EditText content = feedback.findViewById(R.id.et_feedback_content);
        // The surrounding spaces must be trimmed, since the server record is expected to hold the
        // text without them.
        content.setText("  出水有异味  ");
        int before = server.feedbacks.size();
        feedback.findViewById(R.id.tv_save).performClick();
        waitFor(() -> server.feedbacks.size() > before);
        // The record can arrive before the screen handles the answer, so settle runs the looper on
        // before the toast and the cleared field are checked.
        settle();
        WaterServer.Feedback kept = server.feedbacks.get(before);
        assertEquals("出水有异味", kept.content);
        assertEquals(user.uid, kept.uid);
        assertEquals(feedback.getString(R.string.submit_success), latestToast());
        assertEquals("", content.getText().toString());
    }

    @Test
    public void emptyOrBlankFeedbackIsRefused() throws Exception {
        signIn("13700000002");
        FeedBackActivity_ feedback = start(FeedBackActivity_.class);
        int before = server.feedbacks.size();
        // An empty string and a string of only spaces and a newline are both refused with the same
        // toast, checked right after each click without running the looper.
        for (String text : new String[]{"", " \n "}) {
            ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText(text);
            feedback.findViewById(R.id.tv_save).performClick();
            assertEquals(feedback.getString(R.string.please_input), latestToast());
        }
        settle();
        // After settle the list size is unchanged, so neither refused text reached the server.
        assertEquals(before, server.feedbacks.size());
    }

    @Test
    public void serverRefusalShowsTheSubmitError() throws Exception {
        // nobody signed in: the server refuses feedback without a user
        FeedBackActivity_ feedback = start(FeedBackActivity_.class);
        int before = server.feedbacks.size();
        EditText content = feedback.findViewById(R.id.et_feedback_content);
        content.setText("无人登录");
        feedback.findViewById(R.id.tv_save).performClick();
        // With no user signed in the server refuses; the error toast is awaited, then the list
        // must be unchanged and the typed text left in the field.
        waitFor(() -> feedback.getString(R.string.submit_error).equals(latestToast()));
        assertEquals(before, server.feedbacks.size());
        assertEquals("无人登录", content.getText().toString());
    }
}
