/*
 * These Robolectric tests check which engine TtsManager builds from the "tts_library_package"
 * preference and that speech reaches the TextToSpeech that engine holds. Each test builds a real
 * ImeService, writes the engine package into its "ime_config_file" preferences (or leaves it
 * unset), and constructs a manager. It then fires the TextToSpeech init listener with SUCCESS,
 * speaks, and reads the shadow's last spoken text and parameters. The end-of-speech tests set
 * service.needsRefresh to true beforehand and drain the main looper, expecting the flag to be
 * cleared. After each test the ImeEngineManager singleton is released.
 */
package tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.wellelor.input_sogou.service.ImeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashMap;

import app.ime.input2.ImeEngineManager;
import engine.LibraryTtsEngine;
import tts.engine.SystemTtsEngine;
import tts.engine.VivoTtsEngine;

/**
 * The second TTS manager: tts_library_package picks the engine, and each speaks through
 * TextToSpeech and reports the end of speech to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsEngineChoiceTest {
    private ImeService service;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // create() runs the service's onCreate before get() hands back the instance, so the
        // manager is built against a created service.
        service = Robolectric.buildService(ImeService.class).create().get();
        // managerFor writes the engine choice into this file, and the last test changes it after
        // the manager exists.
        prefs = service.getSharedPreferences("ime_config_file", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        ImeEngineManager.getInstance().release();
    }

    private TtsManager managerFor(String enginePackage) {
        // With null the key stays unset, so the manager takes its default choice.
        if (enginePackage != null) {
            // commit() writes synchronously, so the value is stored before TtsManager is
            // constructed.
            prefs.edit().putString("tts_library_package", enginePackage).commit();
        }
        // The status listener ignores every report; these tests only look at the spoken text and
        // the service flag.
        return new TtsManager(service, status -> { });
    }

    /** Completes the binding of the TextToSpeech created last, as the platform does. */
    private ShadowTextToSpeech bindLast() {
        // This is the most recently constructed TextToSpeech, so it must be read before anything
        // else creates one.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric does not call the init listener by itself, so the test fires it with
        // SUCCESS.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void toReadingIsTheDefaultAndSpeaksThroughTheService() {
        TtsManager manager = managerFor(null);
        // The default choice speaks through the TextToSpeech of ImeEngineManager's engine, not one
        // the manager creates, so that instance is the one bound and checked.
        TextToSpeech echo = ImeEngineManager.getInstance().getEngine().tts;
        shadowOf(echo).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        manager.speak("你好", TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
        assertEquals("你好", shadowOf(echo).getLastSpokenText());
    }

    @Test
    public void libraryPackagesUseTheLibraryEngineWithTheirVoice() {
        TtsManager manager = managerFor("com.wellelor.input_sogou.fake_volc_tts");
        // A package under "com.wellelor.input_sogou." selects LibraryTtsEngine.
        assertTrue(manager.engine instanceof LibraryTtsEngine);
        ShadowTextToSpeech tts = bindLast();

        manager.speak("你好", TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
        assertEquals("你好", tts.getLastSpokenText());
        // Worked example: "com.wellelor.input_sogou.fake_volc_tts" must reach TextToSpeech as the
        // engine "com.wellelor.fake_volc_tts", with the "input_sogou." segment gone.
        assertEquals("com.wellelor.fake_volc_tts", ShadowTextToSpeech.getLastParams().getString("tts_engine"));
    }

    @Test
    public void otherPackagesUseTheSystemEngine() {
        TtsManager manager = managerFor("com.example.tts");
        // A package outside that prefix selects SystemTtsEngine.
        assertTrue(manager.engine instanceof SystemTtsEngine);
        ShadowTextToSpeech tts = bindLast();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "0.5");
        manager.speak("你好", TextToSpeech.QUEUE_FLUSH, params);
        assertEquals("你好", tts.getLastSpokenText());
        // The string "0.5" from the map must arrive as a float in the Bundle; a delta of 0 works
        // because 0.5 is exact in float.
        assertEquals(0.5f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);
    }

    @Test
    public void vivoEngineReportsTheEndOfSpeech() {
        TtsManager manager = managerFor("com.wellelor.vivo");
        assertTrue(manager.engine instanceof VivoTtsEngine);
        ShadowTextToSpeech tts = bindLast();
        // Starting from true lets the false below show that the end-of-speech report reached the
        // service.
        service.needsRefresh = true;

        manager.speak("你好", TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
        // Idling runs any tasks posted to the main looper, so a report delivered there has run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", tts.getLastSpokenText());
        assertFalse(service.needsRefresh);
    }

    @Test
    public void aSwitchedEngineStillReportsTheEndOfSpeech() {
        TtsManager manager = managerFor("com.example.tts");
        bindLast();
        // The preference changes after construction; the same manager object is expected to switch
        // engines without being rebuilt.
        prefs.edit().putString("tts_library_package", "com.wellelor.input_sogou").commit();
        assertTrue(manager.engine instanceof LibraryTtsEngine);
        // The service's own manager switches too: bind this manager's engine, not the last one made.
        ShadowTextToSpeech tts = shadowOf(((LibraryTtsEngine) manager.engine).tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Starting from true shows that the switched engine, not the one built first, reports the
        // end of speech.
        service.needsRefresh = true;

        manager.speak("你好", TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", tts.getLastSpokenText());
        assertFalse(service.needsRefresh);
    }
}
