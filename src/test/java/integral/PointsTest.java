/*
 * Against a stub server, starts a FieldIme and waits for the points balance it loads at start,
 * which comes back as 0. It then checks that a cloud recognizer reports an error and speaks it
 * without ever starting its engine. It also checks that buying reading time hands the callback a
 * null result. Waiting means polling: sleep 20 ms and drain the main looper, for at most 250
 * rounds, so that replies from background work get delivered.
 */
package integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellelor.input_sogou.bean.IntegralBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.CloudSpeechRecognizer;
import asr.AsrListener;
import ime.FieldIme;
import stub.server.StubServerRule;

/**
 * The points service answers unpaid: the balance ImeService loads at start is 0, so a cloud
 * recognition is refused before it starts, and paying for time is refused too.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private static void waitFor(boolean[] flag) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. If the flag never sets, the caller's assert
        // fails.
        for (int i = 0; i < 250 && !flag[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void zeroBalanceRefusesCloudRecognitionAndPayment() throws Exception {
        FieldIme ime = FieldIme.start("");
        // integralInfo stays null until the load started with the service completes.
        for (int i = 0; i < 250 && ime.integralInfo == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0.0, ime.integralInfo.Integral, 0.0);

        // One-element arrays let the anonymous listener store values that the test reads
        // afterwards.
        final String[] error = new String[1];
        final boolean[] started = new boolean[1];
        CloudSpeechRecognizer recognizer = new CloudSpeechRecognizer(ime, new AsrListener() {
            public void onEngineStarted() {
                started[0] = true;
            }

            public void onFinish() {
            }

            public void onError(int errorCode, String errorMsg) {
                error[0] = errorMsg;
            }

            public void onResults(String[] results) {
            }

            public void onPartialResults(String[] results) {
            }
        }, "volc_model_speech_recognition");
        recognizer.startRecognition(false);
        // Idling the main looper runs any queued callbacks before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("积分不足", error[0]);
        assertTrue(ime.lastSpoken().startsWith("积分不足"));
        assertTrue(!started[0]);

        final boolean[] paid = new boolean[1];
        // Starts non-null, so assertNull proves the callback replaced it with null.
        final IntegralBean[] after = {new IntegralBean()};
        new IntegralPurchase().purchaseReadingTime(ime, "1006", 1500, new IntegralPurchase.PurchaseCallback() {
            @Override
            public void onResult(IntegralBean integralBean) {
                after[0] = integralBean;
                paid[0] = true;
            }
        });
        waitFor(paid);
        assertTrue(paid[0]);
        assertNull(after[0]);
    }
}
