/*
 * These Robolectric tests check that StreamRequester splits a streamed answer into sentence pieces
 * and then signals the end. The answers come from whatever StubServerRule serves for each
 * question. The helper ask sends one user message, collects each onResult piece, and polls until
 * onEnd, an error, or a timeout. Both tests ask the server to repeat a quoted text and compare the
 * pieces in order.
 */
package vivo.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellelor.input_sogou.bean.VivoImageInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class StreamRequesterTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void streamedAnswerArrivesSentenceBySentenceThenEnds() throws Exception {
        // The quoted text holds two sentences that end in "。", so two pieces are expected, each
        // ending at its "。".
        List<String> pieces = ask("请把这句话说一遍：“今天天气很好。明天下雨。”");
        assertEquals(2, pieces.size());
        assertEquals("今天天气很好。", pieces.get(0));
        assertEquals("明天下雨。", pieces.get(1));
    }

    @Test
    public void textAfterTheLastSentenceArrivesBeforeTheEnd() throws Exception {
        // The last sentence has no closing "。", yet "明天下雨" must still arrive as its own piece
        // before onEnd.
        List<String> pieces = ask("请把这句话说一遍：“今天天气很好。明天下雨”");
        assertEquals(2, pieces.size());
        assertEquals("今天天气很好。", pieces.get(0));
        assertEquals("明天下雨", pieces.get(1));
    }

    /** Streams the answer to one user message and returns its pieces once it has ended without error. */
    private List<String> ask(String content) throws Exception {
        // The list is safe for concurrent use, so callbacks may add pieces on another thread while
        // the test thread reads.
        final List<String> pieces = new CopyOnWriteArrayList<>();
        // One-element arrays let the anonymous callback write results that the enclosing method
        // reads afterwards.
        final String[] error = new String[1];
        final boolean[] ended = new boolean[1];
        ArrayList<VivoImageInfoBean> messages = new ArrayList<>();
        VivoImageInfoBean question = new VivoImageInfoBean();
        question.role = "user";
        question.content = content;
        messages.add(question);

        new StreamRequester(RuntimeEnvironment.getApplication()).startStream(messages, "s1", "r1",
                new StreamRequester.StreamCallback() {
                    @Override
                    public void onResult(String response) {
                        pieces.add(response);
                    }

                    @Override
                    public void onError(int code, String request) {
                        // Only the second argument is kept; any non-null value stops the polling
                        // loop and fails the assertNull below.
                        error[0] = request;
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd() {
                        ended[0] = true;
                    }
                });
        // At most 250 rounds of 20 ms, about 5 seconds, and the loop stops early on an end or an
        // error.
        for (int i = 0; i < 250 && !ended[0] && error[0] == null; i++) {
            Thread.sleep(20);
            // Callbacks posted to the main looper run only when the test idles it here.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The error is checked first so that a failure shows its text; a timeout leaves ended
        // false and fails on the next line.
        assertNull(error[0]);
        assertTrue(ended[0]);
        return pieces;
    }
}
