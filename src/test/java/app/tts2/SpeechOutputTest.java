/*
 * Exercises the input method's speech output end to end under Robolectric. Each test starts
 * ImeService, completes the text-to-speech engine's initialisation by hand through engineReady,
 * and then checks what the shadow engine was given. The tests expect five behaviours: text spoken
 * before initialisation is held back and delivered afterwards; a symbol alone is replaced by its
 * spoken name; letters and Chinese characters are described according to the key-speech mode; long
 * text is cut into queued pieces; and a setting read through the companion content provider
 * selects the audio stream. tearDown restores the default locale and releases the shared
 * ImeEngineManager, so the next test builds a fresh engine.
 */
package app.tts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.AudioManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SettingsProviderUtils;
import com.wellelor.voiceback.BaoyiProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import app.ime.input2.ImeEngineManager;
import app.ime.input2.KeySpeechHelper;

/**
 * ImeService's speech, from speak() through ImeEngineManager and TtsManager to TextToSpeech.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechOutputTest {
    /**
     * Captured at construction so that a test which changes the default locale, such as the
     * Chinese-character test, does not leak it into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // ImeEngineManager is a process-wide singleton; without releasing it, the next test would
        // reuse this test's engine and its spoken-text history.
        ImeEngineManager.getInstance().release();
    }

    private ImeService startService() {
        return Robolectric.buildService(ImeService.class).create().get();
    }

    /** Completes the binding of the key-echo engine, as the platform does. */
    private ShadowTextToSpeech engineReady() {
        TextToSpeech tts = ImeEngineManager.getInstance().getEngine().tts;
        // Robolectric's TextToSpeech never calls its init listener by itself, so the test plays
        // the platform's SUCCESS callback; any speech held back until now is expected to flow out
        // at this point.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The engine is looked up again after onInit instead of reusing tts, so the returned
        // shadow belongs to whatever engine the manager holds once initialisation has completed.
        return shadowOf(ImeEngineManager.getInstance().getEngine().tts);
    }

    @Test
    public void textSpokenBeforeTheEngineIsReadyIsSpokenOnceItIs() {
        ImeService service = startService();
        service.speak("你好");
        // Nothing may reach the engine yet: until onInit the text must wait, neither spoken nor
        // dropped.
        assertNull(shadowOf(ImeEngineManager.getInstance().getEngine().tts).getLastSpokenText());

        assertEquals("你好", engineReady().getLastSpokenText());
    }

    @Test
    public void symbolsOfUpToTwoCharsAreSpokenByName() {
        ImeService service = startService();
        ShadowTextToSpeech tts = engineReady();

        service.speak(",");
        assertEquals("逗号", tts.getLastSpokenText());
        service.speak("a,b");
        // A symbol among letters is read exactly as written; only a symbol standing alone is
        // replaced by its name.
        assertEquals("a,b", tts.getLastSpokenText());
        service.speak(" ");
        assertEquals("空格", tts.getLastSpokenText());
    }

    @Test
    public void lettersAreNamedWithCapitalAndPositionInSpeakMode() {
        ImeService service = startService();
        ShadowTextToSpeech tts = engineReady();

        KeySpeechHelper.speakText(service, "C", KeySpeechHelper.MODE_SPEAK);
        assertEquals("大写C,第3个字母", tts.getLastSpokenText());
        KeySpeechHelper.speakText(service, "c", KeySpeechHelper.MODE_SPELL);
        assertEquals("c,第3个字母", tts.getLastSpokenText());
        KeySpeechHelper.speakText(service, "C", KeySpeechHelper.MODE_CHAR);
        assertEquals("大写C", tts.getLastSpokenText());
    }

    @Test
    public void chineseCharactersAreExplainedInWordModes() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        startService();
        ShadowTextToSpeech tts = engineReady();
        ImeEngineManager manager = ImeEngineManager.getInstance();

        manager.inputText("中", KeySpeechHelper.MODE_SPEAK);
        // The word modes explain a character through a common word that contains it, while
        // MODE_CHAR speaks the bare character.
        assertEquals("中国的中", tts.getLastSpokenText());
        manager.inputText("中", KeySpeechHelper.MODE_SPELL);
        assertEquals("中,中国的中", tts.getLastSpokenText());
        manager.inputText("中国", KeySpeechHelper.MODE_SPEAK);
        assertEquals("中国的中国家的国", tts.getLastSpokenText());
        manager.inputText("中", KeySpeechHelper.MODE_CHAR);
        assertEquals("中", tts.getLastSpokenText());
    }

    @Test
    public void longTextIsSplitBeforeTheLastSpaceOfEachPiece() {
        ImeService service = startService();
        ShadowTextToSpeech tts = engineReady();
        char[] x = new char[300];
        Arrays.fill(x, 'x');
        String first = new String(x);
        String second = " " + first.replace('x', 'y');

        service.speak(first + second);
        // The input is 601 characters: 300 x, a space and 300 y. The cut falls just before the
        // last space, so the first piece is the 300 x and the second keeps its leading space.
        assertEquals(Arrays.asList(first, second), tts.getSpokenTextList());
        // Later pieces must queue behind earlier ones; a flushing mode would drop the pieces
        // already queued.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());

        char[] z = new char[1000];
        Arrays.fill(z, 'z');
        service.speak(new String(z));
        // The indices are 2 and 3 because the first speak call left two entries. With no space to
        // cut at, the 1000 z are split as 511 characters and then 489.
        assertEquals(511, tts.getSpokenTextList().get(2).length());
        assertEquals(489, tts.getSpokenTextList().get(3).length());
    }

    @Test
    public void companionSettingsChooseTheAccessibilityStream() {
        // The provider must exist before the setting is inserted and before the service starts, so
        // that the setting is already stored when the service reads it.
        Robolectric.buildContentProvider(BaoyiProvider.class).create(BaoyiProvider.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("name", SettingsProviderUtils.SETTING_USE_ACCESSIBILITY_STREAM);
        values.put("value", "true");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse(SettingsProviderUtils.SETTINGS_URI), values);

        ImeService service = startService();
        engineReady();
        service.speak("好");
        assertEquals(AudioManager.STREAM_ACCESSIBILITY,
                ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
    }
}
