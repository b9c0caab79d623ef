/*
 * Drives voice input through the real ImeService and a text field from Start.startInput;
 * StubServerRule answers network calls, and the system property stub.asr.text sets what the
 * recognisers hear. setUp clears the cached singletons, grants the recording, phone-state and
 * network permissions, and gives the device shared storage before creating the service, so each
 * test starts from the same state. The full dictation tests pick an engine by preference,
 * long-press space and wait for the field to fill. The other tests call AsrEngineFactory, a
 * recogniser or VoiceCandidateView directly, then compare the events RecordingListener collects or
 * the text the panel returns. tearDown clears the property so that it cannot reach other tests.
 */
package asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.sohu.inputmethod.settings.SettingManager;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.Start;
import com.wellelor.input_sogou.bean.IntegralBean;
import com.wellelor.input_sogou.bean.VoiceReplaceInputBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.evrovan.speech.voice.VoiceInputRecognitionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.audio.CloudSpeechRecognizer;
import app.ime.core.ImeSettings;
import app.ime.input2.ImeEngineManager;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.panel.VoiceCandidateView;
import app.speech.VivoBigModelInput;
import app.speech.VivoSpeechInput;
import app.voice.VoiceInputHelper;
import stub.server.StubServerRule;

/**
 * Voice input: a long press on space opens the voice panel, the engine chosen in the settings
 * recognises the run's text (stub.asr.text) and the panel commits it after the punctuation
 * settings and the voice replacement rules.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    private ImeService ime;
    private EditText field;
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // These singletons keep the first service (or context) they see.
        ImeSettings.instance = null;
        // These are cleared before the service is created, so the new service is the one the
        // singletons cache.
        KeyboardLayoutBuilder.instance = null;
        ReflectionHelpers.setStaticField(SettingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceInputRecognitionManager.class, "instance", null);
        // A device has shared storage; the panel asks for it (analytics consent) on every commit.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        ime = Robolectric.buildService(ImeService.class).create().get();
        // Starts input on a plain text field; startInput also completes the speech engine's
        // initialisation.
        field = Start.startInput(ime, InputType.TYPE_CLASS_TEXT);
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.asr.text");
    }

    private void setPref(String key, Object value) {
        // Writes into the preferences object that ImeSettings holds for this service, which is the
        // object the engine factory and the panel read their choices from.
        SharedPrefsUtils.putPreferenceValueTo(ImeSettings.getInstance(ime).preferences, key, value);
    }

    private void setRules(VoiceReplaceInputBean... rules) {
        // The rules are stored as one JSON list under the key data in the voice_repace_input
        // preferences; their order in the list is the order in which they are applied.
        SharedPrefsUtils.putPreferenceValue(ime, "voice_repace_input", "data",
                JsonUtils.toJson2(new ArrayList<>(Arrays.asList(rules))));
    }

    private static VoiceReplaceInputBean rule(String source, String replace, boolean precise, boolean use) {
        VoiceReplaceInputBean bean = new VoiceReplaceInputBean();
        bean.sourceText = source;
        bean.replaceText = replace;
        bean.isPrecise = precise;
        bean.isUse = use;
        return bean;
    }

    /** Runs the main looper until the condition holds (the engines work on their own threads). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 20 seconds. After it, the condition is checked once more, so a timeout
        // fails with the message "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Start.idle advances the paused main looper by 50 ms so that callbacks posted from
            // engine threads run, while the sleep gives those threads real time.
            Start.idle(50);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Holds space while the engine chosen in the settings hears spoken. */
    private void holdSpace(String engine, String spoken) {
        setPref("voice_recognizer_engine", engine);
        System.setProperty("stub.asr.text", spoken);
        // Key code 62 is Android's KEYCODE_SPACE, looked up by code with a null label. Holding it
        // for 2500 ms is the long press that opens the voice panel.
        Start.tapKey(ime.keyboardView, Start.findKey(ime.keyboardView, null, 62), 2500);
    }

    /** Holds space while the engine chosen in the settings hears spoken, and returns the field's text. */
    private String dictate(String engine, String spoken) throws Exception {
        holdSpace(engine, spoken);
        // Returns as soon as the field holds any text, so only the first commit is observed.
        waitFor(() -> field.getText().length() > 0);
        return field.getText().toString();
    }

    @Test
    public void theEngineIsTheOneChosenInTheSettings() {
        String[][] choices = {
                {"sogou_by", VoiceInputHelper.class.getName()},
                {"vivo_speech_recognition", VivoSpeechInput.class.getName()},
                {"vivo_big_model_speech_recognition", VivoBigModelInput.class.getName()},
                {"volc_big_model_speech_recognition", CloudSpeechRecognizer.class.getName()},
                {"volc_model_speech_recognition", CloudSpeechRecognizer.class.getName()},
                {"com.example/.Recognizer", VoiceInputHelper.class.getName()}};
        for (String[] choice : choices) {
            setPref("voice_recognizer_engine", choice[0]);
            // The engine id is the assertion message, so a failure names the choice that broke.
            // The unknown id com.example/.Recognizer must fall back to VoiceInputHelper, and both
            // volc ids must map to CloudSpeechRecognizer.
            assertEquals(choice[0], choice[1], AsrEngineFactory.create(ime, new RecordingListener()).getClass().getName());
        }
    }

    @Test
    public void theBuiltInRecognizerCommitsTheSpokenTextAfterTheRules() throws Exception {
        setRules(rule("天气", "天色", true, true));
        assertEquals("今天天色很好。", dictate("sogou_by", "今天天气很好。"));
    }

    @Test
    public void theVivoRecognizerCommitsTheSpokenTextAfterTheRules() throws Exception {
        setRules(rule("天气", "天色", true, true));
        assertEquals("今天天色很好。", dictate("vivo_speech_recognition", "今天天气很好。"));
    }

    @Test
    public void theVolcengineBigModelCommitsTheSpokenTextAndChargesItsItemWhenPaid() throws Exception {
        // Test code alone gives the points: the server's balance and the one the input method loaded.
        waitFor(() -> ime.integralInfo != null);
        // The server's balance is set by reflection and the service's integralInfo is replaced, so
        // the client's check and the server's charge both start from 10 points.
        ReflectionHelpers.setField(stub.server, "balance", 10.0);
        ime.integralInfo = new IntegralBean();
        ime.integralInfo.Integral = 10;
        setRules(rule("天气", "天色", true, true));
        assertEquals("今天天色很好。", dictate("volc_big_model_speech_recognition", "今天天气很好。"));
        waitFor(() -> (double) ReflectionHelpers.getField(stub.server, "balance") == 8.0); // item 1005: 2 a started minute
    }

    @Test
    public void theVolcengineBigModelIsRefusedWithoutPointsAndCommitsNothing() throws Exception {
        waitFor(() -> ime.integralInfo != null); // the stand-in's zero balance
        holdSpace("volc_big_model_speech_recognition", "今天天气很好。");
        // Gives the refusal three seconds of looper time to be spoken; the field must stay empty.
        Start.idle(3000);
        // The refusal is checked in the key-echo engine's spoken list, because no text reaches the
        // field.
        List<String> spoken = shadowOf(ImeEngineManager.getInstance().getEngine().tts).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.contains("积分不足, 请前往星辰听书，点击我的/会员中心，进行积分充值后使用"));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void theBuiltInRecognizerReportsSilenceAsAnError() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ime).edit()
                .putBoolean(ime.getString(R.string.pref_auto_update_alive), true).commit();
        final RecordingListener listener = new RecordingListener();
        new VoiceInputHelper(ime, listener).startRecognition(false);
        waitFor(() -> listener.events.contains("error -101 未检测到声音，请重新说话"));
        // The first event must be "started"; the silence error is expected only after the engine
        // has reported starting.
        assertEquals("started", listener.events.get(0));
    }

    @Test
    public void theCloudRecognizerRefusesWithoutPoints() {
        RecordingListener listener = new RecordingListener();
        CloudSpeechRecognizer engine = new CloudSpeechRecognizer(ime, listener, "volc_model_speech_recognition");
        // With integralInfo null the refusal is reported as a network error, and with an
        // IntegralBean that has nothing set it is reported as insufficient points. Both calls run
        // before the looper is idled, and the listener must see the two errors in call order.
        ime.integralInfo = null;
        engine.startRecognition(false);
        ime.integralInfo = new IntegralBean();
        engine.startRecognition(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error -1 网络错误", "error -1 积分不足"), listener.events);
    }

    @Test
    public void replacementRulesRunInOrderAndSkipUnusedOnes() {
        VoiceCandidateView panel = new VoiceCandidateView(ime, false);
        setRules(rule("甲", "乙", true, true), rule("乙", "丙", true, true), rule("丙", "丁", true, false),
                rule("我踢我", "打", false, true));
        // Traced: the rule 甲→乙 turns 甲和乙 into 乙和乙, then 乙→丙 gives 丙和丙. The rule 丙→丁 is not in use,
        // so it is skipped. The non-precise rule for 我踢我 still matches 我题我, which becomes 打.
        assertEquals("丙和丙，打给一刀", panel.applyVoiceReplacements("甲和乙，我题我给一刀"));

        // With the enable flag off in the same preferences file, applyVoiceReplacements must
        // return its input unchanged even though the rules are still stored.
        SharedPrefsUtils.putPreferenceValue(ime, "voice_repace_input", "enable", false);
        assertEquals("甲和乙", panel.applyVoiceReplacements("甲和乙"));
    }

    @Test
    public void punctuationFollowsTheSettings() {
        VoiceCandidateView panel = new VoiceCandidateView(ime, false);
        panel.commitResult("你好，世界。");
        assertEquals("你好，世界。", panel.speechText);
        // The settings accumulate: first only the final 。 is dropped, then, with automatic
        // punctuation also off, the ， is removed as well.
        setPref(ime.getString(R.string.pref_no_punctuation_at_the_end), true);
        panel.commitResult("你好，世界。");
        assertEquals("你好，世界", panel.speechText);
        setPref(ime.getString(R.string.pref_add_punctuation_automatically), false);
        panel.commitResult("你好，世界。");
        assertEquals("你好世界", panel.speechText);
        // Each commitResult appends to the field, so the three results run together.
        assertEquals("你好，世界。你好，世界你好世界", field.getText().toString());
    }

    /** Writes down what an engine reports. */
    static class RecordingListener implements AsrListener {
        /**
         * Events are kept in arrival order as plain strings, so a test can compare a whole
         * sequence with one assertEquals.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onEngineStarted() {
            events.add("started");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            events.add("error " + errorCode + " " + errorMsg);
        }

        @Override
        public void onResults(String[] results) {
            // Only the first candidate is recorded; an empty results array would throw at this
            // line.
            events.add("results " + results[0]);
        }

        @Override
        public void onPartialResults(String[] results) {
        }
    }
}
