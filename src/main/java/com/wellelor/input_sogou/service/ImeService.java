package com.wellelor.input_sogou.service;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.EmojiTabBean;
import com.wellelor.input_sogou.bean.IntegralBean;
import com.wellelor.input_sogou.utlis.Constants;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.view.CandidateToolBarController;
import com.wellelor.input_sogou.view.KeyboardView;

import java.util.ArrayList;

import app.gesture.HoverPopupController;
import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.core.UndoManager;
import app.ime.input.EmojiManager;
import app.ime.input.PanelController;
import app.ime.input2.ImeEngineManager;
import app.ime.input2.KeySpeechHelper;
import app.ime.panel.CandidateBar;
import app.keyhandler.ChineseKeyHandler;
import app.keyhandler.KeyHandler;
import app.keyhandler.NumberKeyHandler;
import app.keyhandler.VoiceKeyHandler;
import app.update.UpdateManager;
import asr.BaseAsrEngine;
import ime.RotorUtils;
import ime.input.ImeInputHandler;
import integral.IntegralFetcher;

/**
 * The input method. It creates and holds the keyboard view and the helpers the rest of the
 * input method reaches through it, and it is the one way to the editor (commit, delete) and to
 * speech (speak, announce).
 */
public class ImeService extends InputMethodService {

    /** Delay of the typing echo, in ms. */
    private static final int ECHO_DELAY_MS = 100;
    /** Delay of announceDelayed, so that the speech of the key that caused it comes first. */
    private static final int ANNOUNCE_DELAY_MS = 300;

    private static ImeService instance;

    public KeyboardView keyboardView;
    public CandidateToolBarController editorPanel;
    /** The input engine; null while it is not loaded. */
    public BaseInterfaceImpl baseInterface;
    public HoverPopupController inputStateManager;
    /** Bracket-emoji table of the chat app being edited; null outside QQ and WeChat. */
    public EmojiManager chatHelper;
    public boolean qqFlag;
    public boolean wechatFlag;
    public UndoManager editActionRecorder;
    /** Remote configuration. */
    public UpdateManager bonusChecker;
    /** The engine chosen by tts_library_package (the app's speech, a library engine, the system or vivo). */
    public tts.TtsManager ttsManager;
    /** Points balance; null until the server answered. */
    public IntegralBean integralInfo;
    public ArrayList<EmojiTabBean> emojiTabs = new ArrayList<>();
    /** Panel drawn over the keyboard and taking all its touches while it is set. */
    public CandidateBar guideDialog;
    /** Set while swipes drive a mouse pointer instead of the keyboard. */
    public MouseController mouseController;
    /** A recognition session started outside the voice panel; null when there is none. */
    public BaseAsrEngine asrController;
    public EditorInfo editorInfo;
    public int inputType;
    /** -1 none; 1 after leaving full screen, 0 before entering it (see ImeOperations). */
    public int pendingAction = -1;
    public boolean needsRefresh;
    public boolean ttsEnabled;
    public boolean ctrlPressed;
    public boolean altPressed;
    public boolean shiftPressed;
    public int lastKeyCode;

    private PanelController composerHelper;
    private PhraseHelper phraseHelper;
    private ImeInputHandler typingEcho;
    private ChineseKeyHandler qwertyKeyHandler;
    private NumberKeyHandler numberKeyHandler;
    private VoiceKeyHandler phoneKeyHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inputViewStarted;
    /** The key whose down went to the rotor; its up is not handed on. */
    private int rotorKeyCode = -1;
    private String pendingPaste;

    /** Drives a mouse pointer from swipes (0 left, 1 right, 2 up, 3 down, 4 double tap). */
    public interface MouseController {
        void onGesture(int gesture);

        void hideWindow();
    }

    public static ImeService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        phraseHelper = new PhraseHelper();
        ImeSettings.getInstance(this).registerPreferenceListener();
        ImeEngineManager.getInstance().init(this);
        ttsEnabled = ImeEngineManager.getInstance().ready;
        ttsManager = new tts.TtsManager(this, status -> { });
        baseInterface = AssociateConfig.getInstance(this).getImpl();
        ImeUtils.importDefaultDictionary(this);
        KeyboardLayoutConfig.initLayout(this);
        editActionRecorder = new UndoManager();
        typingEcho = new ImeInputHandler(this);
        composerHelper = new PanelController(this);
        // The hover controller comes first: the toolbar names its rotor items from its state.
        inputStateManager = new HoverPopupController(this);
        editorPanel = new CandidateToolBarController(this);
        qwertyKeyHandler = new ChineseKeyHandler(this);
        numberKeyHandler = new NumberKeyHandler(this);
        phoneKeyHandler = new VoiceKeyHandler(this);
        bonusChecker = new UpdateManager(this);
        bonusChecker.fetchConfig();
        new IntegralFetcher().fetchIntegral(this, new IntegralFetcher.BalanceCallback() {
            @Override
            public void onResult(IntegralBean integralBean) {
                integralInfo = integralBean;
            }
        });
    }

    @Override
    public View onCreateInputView() {
        KeyboardLayoutConfig.initLayout(this);
        keyboardView = new KeyboardView(this);
        return keyboardView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        editorInfo = attribute;
        inputType = attribute.inputType;
        qqFlag = Constants.QQ_PACKAGE.equals(attribute.packageName);
        wechatFlag = Constants.WECHAT_PACKAGE.equals(attribute.packageName);
        chatHelper = (qqFlag || wechatFlag) ? new EmojiManager(this) : null;
        KeyboardLayoutConfig.updateKeyboardType(this, attribute);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        inputViewStarted = true;
        // Rotor action 21 hides the keys; they show again with the next input view.
        keyboardView.setVisibility(View.VISIBLE);
        ImeUtils.handleEditorAction(this);
        if (!restarting) {
            ImeUtils.applyCursorDefaultEnd(this);
        }
        inputStateManager.toggleInputMode();
        inputStateManager.setShakeListening(true);
        if (pendingPaste != null) {
            pasteText(pendingPaste);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        inputViewStarted = false;
        typingEcho.removeCallbacksAndMessages(null);
        composerHelper.closeAllPanels();
        editorPanel.resetInput();
        inputStateManager.setShakeListening(false);
        inputStateManager.enableHoverMode(false);
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        editActionRecorder.clear();
        super.onFinishInput();
    }

    @Override
    public void onDestroy() {
        ImeSettings.getInstance(this).unregisterPreferenceListener();
        if (ImeEngineManager.getInstance().engine != null) {
            ImeEngineManager.getInstance().release();
        }
        ttsManager.unregisterListener();
        ttsManager.stopEngine();
        handler.removeCallbacksAndMessages(null);
        phraseHelper.abandonFocus();
        instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the rotor is open its keys (keypad digits, *, #, up, down, centre, back) drive it.
        if (RotorUtils.isRotorReady(this) && (!event.isSystem() || keyCode == KeyEvent.KEYCODE_BACK)) {
            rotorKeyCode = keyCode;
            RotorUtils.dispatchKey(this, keyCode);
            return true;
        }
        KeyHandler keyHandler = getKeyHandler(event);
        if (keyHandler == null) {
            return super.onKeyDown(keyCode, event);
        }
        recordKeyState(event);
        return keyHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == rotorKeyCode) {
            rotorKeyCode = -1;
            return true;
        }
        KeyHandler keyHandler = getKeyHandler(event);
        if (keyHandler == null) {
            return super.onKeyUp(keyCode, event);
        }
        recordKeyState(event);
        return keyHandler.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * The hardware keyboard's handler: full keyboard, phone keypad, or the keypad in a number
     * field. Null while no keyboard is shown and without a hardware keyboard. System keys (back,
     * home, volume, ...) stay the system's, but for the phone keypad's back, home and menu.
     */
    private KeyHandler getKeyHandler(KeyEvent event) {
        if (!inputViewStarted || keyboardView == null || !KeyboardLayoutConfig.hasHardKeyboard) {
            return null;
        }
        int keyCode = event.getKeyCode();
        boolean phoneKey = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU;
        if (KeyboardLayoutConfig.isQwerty) {
            return event.isSystem() ? null : qwertyKeyHandler;
        }
        if (!KeyboardLayoutConfig.is12Key) {
            return null;
        }
        if (event.isSystem()) {
            return phoneKey ? phoneKeyHandler : null;
        }
        int inputClass = inputType & EditorInfo.TYPE_MASK_CLASS;
        return inputClass == EditorInfo.TYPE_CLASS_NUMBER || inputClass == EditorInfo.TYPE_CLASS_PHONE
                ? numberKeyHandler : phoneKeyHandler;
    }

    /** Keeps the hardware keyboard's meta state and the last key pressed. */
    public void recordKeyState(KeyEvent event) {
        ctrlPressed = event.isCtrlPressed();
        altPressed = event.isAltPressed();
        shiftPressed = event.isShiftPressed();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastKeyCode = event.getKeyCode();
        }
    }

    /** Keeps the screen reader's volume-key hot-key setting. */
    public void setVolumeKeyEnabled(boolean enabled) {
        SharedPrefsUtils.putPreferenceValue(this, "ime_config_file", Constants.HOT_KEY_PREF, enabled);
    }

    // ======== Speech ========

    /** Speaks the text at once, cutting off what is being spoken. */
    public void speak(String text) {
        KeySpeechHelper.speakText(this, text, ImeEngineManager.DEFAULT_MODE);
    }

    /** Speaks the text after what is being spoken. */
    public void announce(String text) {
        if (!TextUtils.isEmpty(text) && ImeEngineManager.getInstance().ready) {
            ImeEngineManager.getInstance().commitText(text);
        }
    }

    /** Speaks a short candidate; a word of one or two characters gets their readings. */
    public void announceInterim(String text) {
        KeySpeechHelper.speakText(this, text, KeySpeechHelper.MODE_SPELL);
    }

    public void announceDelayed(final String text) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                announce(text);
            }
        }, ANNOUNCE_DELAY_MS);
    }

    /** Speaks the focused key; a letter is followed by its place in the alphabet. */
    public void commitSpeechText(String text) {
        KeySpeechHelper.speakText(this, text, KeySpeechHelper.MODE_SPEAK);
    }

    public PhraseHelper getPhraseHelper() {
        return phraseHelper;
    }

    // ======== Editor ========

    public void commitWord(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && text != null) {
            ic.commitText(text, 1);
        }
    }

    /** Commits the text so that an undo removes it again. */
    public boolean commitWordWithRecord(String text, int newCursorPosition) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || TextUtils.isEmpty(text)) {
            return false;
        }
        editActionRecorder.recordDeletion(text);
        return ic.commitText(text, newCursorPosition);
    }

    /** Commits recognised speech. */
    public void commitText(String text) {
        commitWordWithRecord(text, 1);
    }

    /**
     * Pastes a record chosen in the clipboard screen. While that screen (this package) has the
     * input, the text waits for the editor the user comes back to.
     */
    public void pasteText(String text) {
        EditorInfo info = getCurrentInputEditorInfo();
        if (getCurrentInputConnection() == null || info == null || getPackageName().equals(info.packageName)) {
            pendingPaste = text;
            return;
        }
        pendingPaste = null;
        commitWordWithRecord(text, 1);
    }

    /** Deletes around the cursor so that an undo restores it; false when nothing was deleted. */
    public boolean deleteSurrounding(int before, int after) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        CharSequence head = ic.getTextBeforeCursor(before, 0);
        CharSequence tail = ic.getTextAfterCursor(after, 0);
        String deleted = (head == null ? "" : head.toString()) + (tail == null ? "" : tail.toString());
        if (deleted.isEmpty() || !ic.deleteSurroundingText(before, after)) {
            return false;
        }
        editActionRecorder.recordCommit(deleted);
        return true;
    }

    /** Deletes the character before the cursor and speaks it. */
    public void deleteBackward() {
        InputConnection ic = getCurrentInputConnection();
        CharSequence before = ic == null ? null : ic.getTextBeforeCursor(1, 0);
        if (TextUtils.isEmpty(before)) {
            speak(getString(R.string.no_content_cannot_del));
            return;
        }
        if (deleteSurrounding(1, 0)) {
            speak(getString(R.string.delete) + before);
        }
    }

    /** One step of the delete key: a composing letter goes first, then the editor's text. */
    public void handleCompositionCancel() {
        if (baseInterface != null && baseInterface.getComposing().length() > 0) {
            editorPanel.backspace();
        } else {
            deleteBackward();
        }
    }

    /**
     * Queues a message of the typing echo (ImeInputHandler.MSG_*), late enough for the editor to
     * have moved the cursor; a newer one replaces one still waiting.
     */
    public void sendDelayedMessage(int what) {
        typingEcho.removeMessages(what);
        typingEcho.sendEmptyMessageDelayed(what, ECHO_DELAY_MS);
    }

    // ======== Panels and windows ========

    public PanelController getComposerHelper() {
        return composerHelper;
    }

    /** The voice panel returns to the keyboard through the panel controller. */
    public PanelController getPanelSwitcher() {
        return composerHelper;
    }

    public boolean isGuideShowing() {
        return guideDialog != null;
    }

    public void dismissGuideDialog() {
        if (guideDialog != null) {
            guideDialog = null;
            if (keyboardView != null) {
                keyboardView.invalidateView();
            }
        }
    }

    public boolean isMouseMode() {
        return mouseController != null;
    }

    /** Speaks the tip and shows it in a dialog over the keyboard. */
    public void showTipDialog(String message) {
        speak(message);
        if (keyboardView == null || keyboardView.getWindowToken() == null) {
            return;
        }
        Dialog dialog = DialogUtils.buildDialog(this, null, message, getString(R.string.ok), null,
                null, null, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = keyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Audio focus while the keyboard speaks, when the screen reader's setting asks for it: other
     * audio is ducked from the start of an utterance to its end.
     */
    public class PhraseHelper implements AudioManager.OnAudioFocusChangeListener {
        private boolean enabled;
        private boolean focused;

        public void setAudioFocus(boolean enabled) {
            this.enabled = enabled;
            if (!enabled) {
                abandonFocus();
            }
        }

        public void onSpeechStarted() {
            requestFocus();
        }

        public void onSpeechFinished() {
            abandonFocus();
        }

        /** The speech stream changed; the next utterance asks for focus again. */
        public void onAudioModeChanged() {
            abandonFocus();
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                focused = false;
            }
        }

        private void requestFocus() {
            if (!enabled || focused) {
                return;
            }
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            focused = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        private void abandonFocus() {
            if (focused) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
                focused = false;
            }
        }
    }
}
