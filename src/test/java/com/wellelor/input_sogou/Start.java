/*
 * Command-line harness that runs the input method or an app screen inside Robolectric and prints
 * what happens. main passes its arguments through the start.args property to the single JUnit
 * test, run, which parses options and steps, prepares storage, Retrofit and the companion
 * provider, and then hands off to runIme or runScreen. runIme creates ImeService, attaches it to a
 * text field through startInput, and plays each step as touches, hardware keys or panel calls,
 * calling report after each one. report prints the new speech, the field text and the candidates,
 * and saves pictures; runScreen opens activities and clicks views. The main looper is paused, so
 * idle and keepPace must be called for posted work to run.
 */
package com.wellelor.input_sogou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.view.KeyboardView;
import com.wellelor.voiceback.BaoyiProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ime.core.KeyDefinition;
import app.ime.input2.ImeEngineManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: Robolectric plays the Android host. It creates ImeService through its
 * lifecycle, shows its keyboard under a text field and plays steps on it, or opens a screen.
 * Everything it prints or draws is computed by the project's classes.
 *
 * <pre>
 * ime [--type text|number|phone|password] [--keyboard qwerty|12key] [--out DIR] [--file STEPS]
 *     [--setting [FILE/]NAME=TEXT|NAME:int=N|NAME:bool=B ...] [STEP...]
 *   key:LABEL  code:N  long:LABEL  tap:X,Y  swipe:X1,Y1,X2,Y2  hw:KEYNAME|N  cand:I
 *   panel:METHOD[:true|false] (a PanelController method, e.g. panel:toggleSymbolPanel)  wait:MS
 * screen [ACTIVITY_CLASS] [--out DIR] [click:ID_NAME|TEXT ...]   (the launcher by default)
 * </pre>
 * It runs itself under Robolectric's runner, so it is started through main, not by Surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // JUnit instantiates Start itself, so arguments cannot reach a constructor. Joining them
        // with newlines lets run split them back, provided that no argument itself contains a
        // newline.
        System.setProperty("start.args", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with status 1 on any failure, including an exception thrown by a step, so scripts
        // can test the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The default output directory, replaced by --out. pictures counts the saved images so that
     * file names keep increasing across the whole run.
     */
    private File out = new File("target/start");
    private int pictures;
    /**
     * spokenSeen is how many entries of lastTts's spoken list have already been printed; newSpeech
     * resets it when the engine instance changes.
     */
    private int spokenSeen;
    private TextToSpeech lastTts;
    /**
     * The last dialog already saved, so a dialog that stays open is pictured only once.
     */
    private Dialog dialogSeen;

    @Test
    public void run() throws Exception {
        List<String> args = new ArrayList<>();
        String joined = System.getProperty("start.args", "");
        if (!joined.isEmpty()) {
            args.addAll(Arrays.asList(joined.split("\n")));
        }
        // With no arguments the mode is ime; otherwise the first argument is the mode, and it is
        // removed before the options are parsed.
        String mode = args.isEmpty() ? "ime" : args.remove(0);
        List<String> steps = new ArrayList<>();
        String type = "text";
        String keyboard = null;
        String activity = null;
        // Each option consumes its value with ++i, so an option given last without a value throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("--out")) {
                out = new File(args.get(++i));
            } else if (a.equals("--type")) {
                type = args.get(++i);
            } else if (a.equals("--keyboard")) {
                keyboard = args.get(++i);
            } else if (a.equals("--grant")) {
                // The user accepting the system's permission dialog for these.
                for (String permission : args.get(++i).split(",")) {
                    // Permission names are given without the prefix; for example, --grant
                    // RECORD_AUDIO,CAMERA grants android.permission.RECORD_AUDIO and
                    // android.permission.CAMERA.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + permission);
                }
            } else if (a.equals("--setting")) {
                // A choice the user made on the settings screens, stored where they store it ([FILE/]NAME).
                String[] kv = args.get(++i).split("=", 2);
                int slash = kv[0].indexOf('/');
                SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                        .getSharedPreferences(slash < 0 ? "ime_config_file" : kv[0].substring(0, slash), 0).edit();
                // With no slash, slash is -1, and substring(0) keeps the whole name.
                kv[0] = kv[0].substring(slash + 1);
                if (kv[0].endsWith(":int")) {
                    prefs.putInt(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
                } else if (kv[0].endsWith(":bool")) {
                    prefs.putBoolean(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(kv[1]));
                } else {
                    prefs.putString(kv[0], kv[1]);
                }
                // commit writes synchronously, so the value is stored before the service is
                // created and reads it.
                prefs.commit();
            } else if (a.equals("--file")) {
                for (String line : Files.readAllLines(Paths.get(args.get(++i)), StandardCharsets.UTF_8)) {
                    // Blank lines and lines starting with # are skipped; the rest are trimmed and
                    // merged with the command-line steps in the order the options appear.
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        steps.add(line.trim());
                    }
                }
            } else if (mode.equals("screen") && activity == null && !a.contains(":")) {
                activity = a;
            } else {
                steps.add(a);
            }
        }
        out.mkdirs();
        // A device has shared storage, mounted, and Retrofit calls back on its main thread.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        androidRetrofit();
        // The companion screen reader's settings, as its stand-in keeps them.
        Robolectric.buildContentProvider(BaoyiProvider.class).create(BaoyiProvider.AUTHORITY);
        if (mode.equals("screen")) {
            runScreen(activity, steps);
        } else {
            runIme(type, keyboard, steps);
        }
    }

    // ======== The input method ========

    private void runIme(String type, String keyboard, List<String> steps) throws Exception {
        if (keyboard != null) {
            // The keysexposed qualifier with the keyboard kind, together with hardKeyboardHidden
            // set to NO, makes the configuration report a physical keyboard of that kind; for
            // example, --keyboard 12key gives +keysexposed-12key.
            RuntimeEnvironment.setQualifiers("+keysexposed-" + keyboard);
            Resources res = RuntimeEnvironment.getApplication().getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        ImeService service = Robolectric.buildService(ImeService.class).create().get();
        EditText field = startInput(service, inputType(type));
        report("start", service, field);
        for (String step : steps) {
            play(service, step);
            report(step, service, field);
        }
        // Ends input in the order the system does, the input view first and then the input, and
        // reports once more so that the final state is printed.
        service.onFinishInputView(true);
        service.onFinishInput();
        idle(100);
        report("finish input", service, field);
    }

    private static int inputType(String type) {
        switch (type) {
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "password":
                // A password field is the text class with the password variation ORed in; any
                // unrecognised type falls back to plain text.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Puts a text field and, under it, the service's input view in an activity, connects the
     * field to the service as the system does, and starts input on it.
     */
    public static EditText startInput(ImeService service, int inputType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setInputType(inputType);
        // onCreateInputView is called directly and its view is placed under the field in one
        // vertical layout, so the keyboard is measured and drawn as part of the screen.
        View inputView = service.onCreateInputView();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputView);
        activity.setContentView(root);
        field.requestFocus();
        // Android's speech service reports the engine ready; Robolectric's TextToSpeech does not.
        TextToSpeech tts = ImeEngineManager.getInstance().getEngine().tts;
        if (tts != null) {
            // If the manager holds no engine yet, no init callback is delivered.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        EditorInfo info = new EditorInfo();
        // These InputMethodService fields are set by reflection so that the service's current
        // input connection and editor info point at this field, as if the system had bound it.
        ReflectionHelpers.setField(service, "mStartedInputConnection", field.onCreateInputConnection(info));
        // packageName is filled in after onCreateInputConnection has populated info, and before
        // the service receives info.
        info.packageName = "host.editor";
        ReflectionHelpers.setField(service, "mInputEditorInfo", info);
        ReflectionHelpers.setField(service, "mInputStarted", true);
        // Calling onStartInput and then onStartInputView, with looper time between them, follows
        // the system's order; the 500 ms afterwards lets the keyboard finish laying out before a
        // step touches it.
        service.onStartInput(info, false);
        idle(50);
        service.onStartInputView(info, false);
        idle(500);
        return field;
    }

    private void play(ImeService service, String step) throws Exception {
        // Splits at the first colon only, so key:: keeps its second colon as the label.
        String[] p = step.split(":", 2);
        String arg = p.length > 1 ? p[1] : "";
        KeyboardView view = service.keyboardView;
        switch (p[0]) {
            case "key":
                // key taps a key found by its label or hint with no hold, code finds the key by
                // key code, and long holds the key for 2500 ms.
                tapKey(view, findKey(view, arg, -1), 0);
                break;
            case "code":
                tapKey(view, findKey(view, null, Integer.parseInt(arg)), 0);
                break;
            case "long":
                tapKey(view, findKey(view, arg, -1), 2500);
                break;
            case "tap": {
                int[] xy = numbers(arg);
                // A tap is a touch whose start and end points are the same.
                touch(view, new int[] {xy[0], xy[1], xy[0], xy[1]}, 0);
                break;
            }
            case "swipe":
                touch(view, numbers(arg), 0);
                break;
            case "cand": {
                CandidateWordBean bean = service.editorPanel.getCandidateView().getCandidate(Integer.parseInt(arg));
                // The touch goes to the keyboard view at the centre of the candidate's rectangle.
                touch(view, new int[] {bean.rect.centerX(), bean.rect.centerY(), bean.rect.centerX(), bean.rect.centerY()}, 0);
                break;
            }
            case "hw": {
                // hw:66 uses the number directly, while hw:ENTER looks up KEYCODE_ENTER; an
                // unknown name yields KEYCODE_UNKNOWN.
                int code = arg.matches("\\d+") ? Integer.parseInt(arg) : KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                long now = SystemClock.uptimeMillis();
                boolean down = service.onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                idle(50);
                boolean up = service.onKeyUp(code, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
                // The key counts as taken if either the down or the up handler returned true.
                System.out.println("  hardware key " + code + (down || up ? "" : " (not taken by the input method)"));
                break;
            }
            case "panel": {
                String[] m = arg.split(":");
                Object panels = service.getComposerHelper();
                if (m.length > 1) {
                    // panel:NAME:true calls a public method that takes one boolean on the object
                    // getComposerHelper returns; without the flag, a method with no arguments is
                    // looked up. A missing method throws NoSuchMethodException.
                    panels.getClass().getMethod(m[0], boolean.class).invoke(panels, Boolean.parseBoolean(m[1]));
                } else {
                    panels.getClass().getMethod(m[0]).invoke(panels);
                }
                break;
            }
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step is followed by 800 ms of real time and looper time, except wait, whose
        // argument is the whole pause in milliseconds.
        keepPace(p[0].equals("wait") ? Long.parseLong(arg) : 800);
    }

    /** The main looper keeps pace with real time, as on a device: the engines and clients work on their own threads. */
    private static void keepPace(long ms) {
        // Works in rounds of a 20 ms sleep followed by 20 ms of looper time, so 800 ms is 40
        // rounds. A value that is not a multiple of 20 rounds up; for example, 50 runs 3 rounds.
        for (; ms > 0; ms -= 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early instead of swallowing the
                // interruption.
                Thread.currentThread().interrupt();
                return;
            }
            idle(20);
        }
    }

    public static KeyDefinition findKey(KeyboardView view, String label, int code) {
        if (view.getKeyMap() == null) {
            throw new IllegalStateException("the keyboard shows no keys");
        }
        for (KeyDefinition key : view.getKeyMap().getKeys()) {
            // With a label, a key matches on its label or its hint and the code is ignored; with a
            // null label, it matches on key code. The first match in key-map order wins.
            if (label != null ? label.equals(key.getLabel()) || label.equals(key.getHint()) : key.getKeyCode() == code) {
                return key;
            }
        }
        throw new IllegalArgumentException("no key " + (label != null ? label : code) + " on this keyboard");
    }

    /** Presses the key's middle, holds it holdMs, and lifts. */
    public static void tapKey(KeyboardView view, KeyDefinition key, long holdMs) {
        // The key map keeps its rectangles in the same order as its keys, so a key's index in one
        // list finds its bounds in the other.
        Rect r = view.getKeyMap().getRects().get(view.getKeyMap().getKeys().indexOf(key));
        touch(view, new int[] {r.centerX(), r.centerY(), r.centerX(), r.centerY()}, holdMs);
    }

    private static void touch(View view, int[] xy, long holdMs) {
        long down = SystemClock.uptimeMillis();
        // Every event of the gesture carries this same down time, as the platform gives the events
        // of one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        idle(50);
        keepPace(holdMs); // the finger stays down in real time, as on a device
        // Five moves go from the start point to the end point in equal fifths; for example,
        // 0,0,100,50 passes (20,10), (40,20), (60,30), (80,40) and (100,50), and the up event
        // lands on the end point.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    xy[0] + (xy[2] - xy[0]) * i / 5f, xy[1] + (xy[3] - xy[1]) * i / 5f, 0));
            idle(10);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[2], xy[3], 0));
    }

    private static int[] numbers(String csv) {
        String[] s = csv.split(",");
        int[] n = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            // Each piece is trimmed, so "10, 20" parses; a non-number throws
            // NumberFormatException. tap reads the first two values and swipe the first four.
            n[i] = Integer.parseInt(s[i].trim());
        }
        return n;
    }

    private void report(String step, ImeService service, TextView field) throws Exception {
        System.out.println("[" + step + "]");
        // newSpeech yields only what was spoken since the previous report, so each step's output
        // shows that step's speech.
        System.out.println("  spoken: " + newSpeech());
        System.out.println("  field: \"" + field.getText() + "\"");
        // Candidates are printed only when both the editor panel and its candidate view exist.
        if (service.editorPanel != null && service.editorPanel.getCandidateView() != null) {
            List<String> texts = new ArrayList<>();
            for (CandidateWordBean bean : service.editorPanel.getCandidateView().getCandidates()) {
                texts.add(bean.text);
            }
            System.out.println("  composing: \"" + service.editorPanel.getCandidateView().getPreedit()
                    + "\" candidates: " + texts);
        }
        if (service.keyboardView != null) {
            save(service.keyboardView);
        }
        saveNewDialog();
        // A screen the app started shows over the field, as on a device.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only an activity in the input method's own package is opened; an intent aimed elsewhere
        // is still taken off the queue and then dropped.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(service.getPackageName())) {
            open(next);
        }
    }

    /** What the speech engine was given since the last report. */
    public List<String> newSpeech() {
        TextToSpeech tts = ImeEngineManager.getInstance().getEngine().tts;
        // A different engine instance has its own spoken list, so counting starts again from zero.
        if (tts != lastTts) {
            lastTts = tts;
            spokenSeen = 0;
        }
        if (tts == null) {
            return new ArrayList<>();
        }
        List<String> all = shadowOf(tts).getSpokenTextList();
        // Math.min keeps the sublist start in range if the list is shorter than the count already
        // seen.
        List<String> fresh = new ArrayList<>(all.subList(Math.min(spokenSeen, all.size()), all.size()));
        spokenSeen = all.size();
        return fresh;
    }

    // ======== Screens ========

    private void runScreen(String activityName, List<String> steps) throws Exception {
        Intent intent;
        if (activityName == null) {
            // Without an activity name, the package's launcher intent is used.
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activityName);
        }
        Activity activity = open(intent);
        for (String step : steps) {
            String[] p = step.split(":", 2);
            if (!p[0].equals("click")) {
                throw new IllegalArgumentException("unknown step " + step);
            }
            View target = findView(activity, p[1]);
            if (target == null) {
                throw new IllegalArgumentException("no view " + p[1]);
            }
            target.performClick();
            keepPace(800);
            System.out.println("[" + step + "]");
            // A click that starts an activity moves to the new screen, which open pictures;
            // otherwise the current screen and any new dialog are saved.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = open(next);
            } else {
                save(activity.getWindow().getDecorView());
                saveNewDialog();
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        keepPace(800);
        System.out.println("screen: " + cls.getName() + " \"" + activity.getTitle() + "\"");
        save(activity.getWindow().getDecorView());
        saveNewDialog();
        return activity;
    }

    private static View findView(Activity activity, String idOrText) {
        // An ID name wins when the resource exists and the view is in this window; otherwise the
        // view is searched for by its text.
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        return id != 0 && root.findViewById(id) != null ? root.findViewById(id) : findByText(root, idOrText);
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A matching TextView that is not clickable hands the click to its parent, unless it
            // has no parent view.
            return view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match found is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ======== Host ========

    /** Retrofit picks its platform once, by java.vm.name: on a device the Android one, calling back on the main thread. */
    public static void androidRetrofit() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        // Class.forName initialises retrofit2.Platform while java.vm.name reads Dalvik, so
        // Retrofit selects Android's platform, which calls back on the main looper. This must
        // happen before anything else loads Platform. The finally block restores the property even
        // if loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs each task that falls due in that
        // time, without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A dialog the app shows is a window of its own on top: saved once, when it appears. */
    private void saveNewDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing and differs from the last one saved is pictured.
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            System.out.println("  dialog on top:");
            save(dialog.getWindow().getDecorView());
        }
    }

    private void save(View view) throws Exception {
        // A view that has not been laid out has zero size, and Bitmap.createBitmap would throw for
        // it, so it is skipped.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Files are numbered 01.png, 02.png and so on in saving order; %02d widens past 99, giving
        // 100.png.
        File file = new File(out, String.format("%02d.png", ++pictures));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
