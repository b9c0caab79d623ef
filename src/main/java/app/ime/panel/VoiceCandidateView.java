/*
 * Runs the voice-input panel of the input method: while recording (idle true) it shows the word
 * candidates from ImeUtils, and otherwise a result layout of punctuation, delete, settings, enter,
 * back, undo, read-aloud and continue-talk keys. Touches and D-pad keys become handler messages
 * 111 (start), 112 (stop) and 113 (result timeout), which drive the recognizer. Recognizer
 * callbacks set the shared flags idle, recognizing and suppressCommit and commit text, remembering
 * the inserted span for undo. Message 111 uses recognizer, which is only assigned in
 * setActive(true), so setActive(true) has to run before the handler processes the 111 that the
 * constructor sends.
 */
package app.ime.panel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.SpeechSettingActivity;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.VoiceReplaceInputBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.service.MusicControlService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.PermissionUtils;
import com.wellelor.input_sogou.utlis.PinyinUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import asr.AsrEngineFactory;
import asr.AsrListener;
import asr.BaseAsrEngine;
import app.audio.CloudSpeechRecognizer;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.input2.ImeEngineManager;
import feedback.FeedbackManager;
import app.ime.sound.FeedbackHelper;
import app.voice.VoiceInputHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceCandidateView extends BaseCandidatePanel implements AsrListener {
    public ImeService ime;
    public BaseAsrEngine recognizer;
    public boolean handsFree;
    public Paint paint;
    /**
     * Positions in voiceCandidates as buildVoiceCandidates fills it: 0–5 punctuation, 6 delete, 7
     * settings, 8 enter, 9 back, 10 undo, 11 read aloud, 12 continue-talk. Each item's index
     * equals its list position, so voiceCandidates.get(selectedIndex) finds the touched key.
     */
    public final int settingsIndex = 7;
    public final int deleteIndex = 6;
    public final int enterIndex = 8;
    /**
     * Start and end of the text inserted by the last commitResult; equal values mean there is
     * nothing for undoInsert to delete.
     */
    public int insertStart;
    public int insertEnd;
    /**
     * When true, the next result is normalized and stored but not committed; it is cleared after
     * every commitResult.
     */
    public boolean suppressCommit;
    public boolean busy;
    /**
     * Result layout, drawn and hit-tested while idle is false.
     */
    public ArrayList<CandidateWordBean> voiceCandidates = new ArrayList<>();
    /**
     * Listening layout, drawn and hit-tested while idle is true.
     */
    public ArrayList<CandidateWordBean> wordCandidates = new ArrayList<>();
    /**
     * Index of the key under the finger, or -1 when there is none.
     */
    public int selectedIndex = -1;
    /**
     * Becomes true once a result or error has arrived; message 113 polls it.
     */
    public boolean recognizing;
    /**
     * True while recording, which shows wordCandidates; false shows the result layout.
     */
    public boolean idle = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * message below runs on that thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Start: drops a pending timeout, resets the flags and the undo span, starts
                // MusicControlService, then starts recognition.
                case 111:
                    if (hasMessages(113)) {
                        removeMessages(113);
                    }
                    recognizing = false;
                    idle = true;
                    insertStart = 0;
                    insertEnd = 0;
                    suppressCommit = false;
                    ime.startService(new Intent(ime, MusicControlService.class));
                    recognizer.startRecognition(handsFree);
                    startTime = System.currentTimeMillis();
                    break;
                case 112:
                    // startTime goes from a timestamp to the elapsed recording time in
                    // milliseconds.
                    startTime = System.currentTimeMillis() - startTime;
                    idle = false;
                    stopMusicService();
                    recognizer.stopRecognition();
                    // If no result has arrived yet, the timeout check fires one second later.
                    if (!recognizing) {
                        sendEmptyMessageDelayed(113, 1000);// 获取结果超时
                    }
                    break;
                case 113:// results timeout
                    // Recognizers other than VoiceInputHelper are not waited for; the flags are
                    // reset at once.
                    if (!(recognizer instanceof VoiceInputHelper)) {
                        recognizing = false;
                        idle = false;
                        break;
                    }
                    // For VoiceInputHelper this polls every 300 ms until a result or error sets
                    // recognizing, then releases the engine.
                    if (recognizing) {
                        recognizing = false;
                        idle = false;
                        if (recognizer instanceof VoiceInputHelper) {
                            recognizer.release();
                        }
                    } else
                        sendEmptyMessageDelayed(113, 300);
                    break;
            }
        }
    };
    public long startTime;
    public String speechText;

    /**
     * Starts with idle false, so startListening would not queue a second start before message 111
     * has run.
     */
    public VoiceCandidateView(ImeService ime, boolean handsFree) {
        super(ime);
        // stays off until the start message has been handled
        idle = false;
        this.ime = ime;
        this.handsFree = handsFree;
        // Applies the speech language setting before the layouts are built.
        ImeUtils.applySpeechAreaLanguage(ime);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(this.ime.getResources().getDimension(R.dimen.text_big_candidate));
        buildVoiceCandidates();
        // Hands-free starts with index 1 selected, which handleIdleTouch treats as the
        // stop-and-commit key on release.
        if (handsFree)
            selectedIndex = 1;
        wordCandidates.addAll(ImeUtils.buildVoiceCandidates(this.ime, handsFree));
        refreshLayout();

        // Writes TRUE to a boolean preference whose key comes from a string resource, then queues
        // the start message.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.ime);
        String voiceKey = this.ime.getString(com.sohu.inputmethod.sdk.base.R.string.pref_auto_update_alive);
        SharedPrefsUtils.putPreferenceValueTo(sharedPrefs, voiceKey, Boolean.TRUE);
        handler.sendEmptyMessage(111);
    }

    /**
     * Fills one line_height strip at the top and one at the bottom of totalHeight, across
     * keyboardSpan, with a theme-dependent color.
     */
    public final void drawDividers(Canvas cav, Paint paint) {
        int line_height = (int) ime.getResources().getDimension(R.dimen.line_height);
        paint.setColor(ContextCompat.getColor(ime, KeyboardLayoutConfig.blackTheme ? R.color.key_background_stroke_white : R.color.keyboard_background_white));
        cav.drawRect(0, 0, KeyboardLayoutConfig.keyboardSpan, line_height, paint);
        cav.drawRect(0, KeyboardLayoutConfig.totalHeight - line_height, KeyboardLayoutConfig.keyboardSpan, KeyboardLayoutConfig.totalHeight, paint);
    }

    /**
     * Hit-tests the result layout. Entering a new key speaks its description (or text) and plays
     * focus feedback, and resting on delete or enter arms the keyboard view's long press for that
     * key code. Releasing acts on the key unless the keyboard view already consumed the gesture.
     */
    public final void handleVoiceTouch(MotionEvent event, boolean textOnly) {
        int actionID = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean findKey = false;
        switch (actionID) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                // Down and hover-enter clear leftover state, then run the same hit test as move.
                ime.keyboardView.clearPendingState();
                // falls through to the hit test
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                for (int idx = 0; idx < voiceCandidates.size(); idx++) {
                    CandidateWordBean cb = voiceCandidates.get(idx);
                    if (cb.rect.contains(x, y)) {
                        findKey = true;
                        if (selectedIndex != cb.index) {
                            selectedIndex = cb.index;
                            String descr = TextUtils.isEmpty(cb.des) ? cb.text : cb.des;
                            ime.speak(descr);

                            FeedbackManager.getInstance(ime).play(1);

                            FeedbackHelper.getInstance(ime).onFocus();
                            if (selectedIndex == deleteIndex) {
                                ime.keyboardView.postLongPress(KeyEvent.KEYCODE_DEL);
                            } else if (selectedIndex == enterIndex) {
                                ime.keyboardView.postLongPress(KeyEvent.KEYCODE_ENTER);
                            } else
                                ime.keyboardView.clearPendingState();


                        }
                    }
                }
                // Outside every key, the selection and any armed long press are dropped.
                if (!findKey) {
                    ime.keyboardView.clearPendingState();
                    selectedIndex = -1;
                }
                refreshKeyboard();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                // When the keyboard view already handled the key through its long press, release
                // only resets; otherwise the key is applied once through selectCandidate.
                if (ime.keyboardView.keyConsumed) {
                    ime.keyboardView.selectedIndex = -1;
                    ime.keyboardView.clearPendingState();
                } else if (selectedIndex != -1) {
                    CandidateWordBean cw = voiceCandidates.get(selectedIndex);
                    // Delete is not announced on release, and delete and enter skip sound 2; all
                    // keys still get the click sound.
                    if (selectedIndex != deleteIndex) {
                        String descr = TextUtils.isEmpty(cw.des) ? cw.text : cw.des;
                        ime.speak(descr);
                    }

                    if (selectedIndex != deleteIndex && selectedIndex != enterIndex) {
                        FeedbackManager.getInstance(ime).play(2);
                    }

                    FeedbackHelper.getInstance(ime).playClickSound();
                    selectCandidate(selectedIndex);
                    ime.keyboardView.clearPendingState();
                }
                selectedIndex = -1;
                refreshKeyboard();
                break;
        }

    }

    /**
     * Hit-tests the listening layout. The last candidate is focused without speech or feedback; on
     * release index 0 cancels the recording and index 1 stops it so the result gets committed.
     */
    public final void handleIdleTouch(MotionEvent event, boolean textOnly) {

        int actionID = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (actionID) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                for (int idx = 0; idx < wordCandidates.size(); idx++) {
                    CandidateWordBean cb = wordCandidates.get(idx);
                    if (cb.rect.contains(x, y)) {
                        if (selectedIndex != cb.index) {
                            selectedIndex = cb.index;
                            if (idx != wordCandidates.size() - 1) {
                                String descr = TextUtils.isEmpty(cb.des) ? cb.text : cb.des;
                                ime.speak(descr);
                                FeedbackManager.getInstance(ime).play(1);

                                FeedbackHelper.getInstance(ime).onFocus();
                            }
                        }
                    }
                }

                // In hands-free mode every selection except the last candidate becomes 0, so a
                // release anywhere else cancels.
                if (handsFree && selectedIndex != wordCandidates.size() - 1)
                    selectedIndex = 0;
                refreshKeyboard();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                // Any release stops MusicControlService, and feedback sounds only in hands-free
                // mode or when the release is below the top edge.
                stopMusicService();
                if (handsFree || event.getY() > 0) {

                    FeedbackManager.getInstance(ime).play(2);

                    FeedbackHelper.getInstance(ime).playClickSound();
                }

                if (selectedIndex == 0) {
                    ime.speak(wordCandidates.get(0).text);
                    // Cancel path: suppressCommit makes commitResult store the text without
                    // committing it, 112 stops recognition and the recognizer is cancelled.
                    if (idle) {
                        suppressCommit = true;
                        handler.sendEmptyMessage(112);
                        recognizer.cancel();
                    }
                } else if (selectedIndex == 1 && idle) {
                    if (!handsFree)
                        ime.speak(wordCandidates.get(1).text);
                    stopListening();
                }
                selectedIndex = -1;
                refreshKeyboard();
                break;
        }
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * D-pad and back keys: back or down closes the panel, up starts a new recording, center stops,
     * right reads the last text aloud, left undoes the insert.
     */
    public void handleKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ime.getPanelSwitcher().closeVoicePanel();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                startListening();
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Enter acts like center only on devices where DeviceUtils.isSpecialDevice is
                // true; elsewhere it is ignored.
                if (!DeviceUtils.isSpecialDevice())
                    return;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                stopListening();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                commitSpeech();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                undoInsert();
                break;
        }
    }

    /**
     * Builds the result layout in three zones with items numbered in the order the selectedIndex
     * constants expect. For keyboardArea 720 and keyGap 10, w is 116, so the left column covers x
     * 10–126 and the right column x 590–706. The middle zone then uses a doubled width of 232
     * offset by half of it, so it covers x 126–590 exactly between the two columns.
     */
    public final void buildVoiceCandidates() {
        voiceCandidates.clear();
        int x, y;
        int keyboardHeight = KeyboardLayoutConfig.keyboardHeight;
        int w = (KeyboardLayoutConfig.keyboardArea - 2 * KeyboardLayoutConfig.keyGap) / 6;
        final String[] punChars = {"，", "。", ",", ".", "！", "？"};
        y = KeyboardLayoutConfig.candidateHeight + KeyboardLayoutConfig.offsetY;
        // Six equal rows for the punctuation column, for example (600 − 2·12) / 6 = 96 pixels
        // each.
        int h = (keyboardHeight - 2 * KeyboardLayoutConfig.offsetY) / 6;
        for (int idx = 0; idx < 6; idx++) {
            CandidateWordBean cb = new CandidateWordBean();
            Rect rect = new Rect(KeyboardLayoutConfig.keyGap, h * idx + y, w + KeyboardLayoutConfig.keyGap, (idx + 1) * h + y);
            cb.rect = rect;
            cb.roundPaddingRect = new RectF(rect.left + KeyboardLayoutConfig.keyRowGap, rect.top + KeyboardLayoutConfig.keyRowGap,
                    rect.right - KeyboardLayoutConfig.keyRowGap, rect.bottom - KeyboardLayoutConfig.keyRowGap);

            cb.index = idx;
            cb.text = punChars[idx];
            voiceCandidates.add(cb);
        }
        // The right column has four taller rows for delete, settings, enter and back, indexes 6–9.
        h = (keyboardHeight - 2 * KeyboardLayoutConfig.offsetY) / 4;
        final String[] keys = {"删除", "设置", KeyboardLayoutBuilder.getInstance(ime).getEnterLabel(), "返回"};
        final int startIdx = voiceCandidates.size();
        for (int i = 0; i < 4; i++) {
            CandidateWordBean cb = new CandidateWordBean();
            Rect rect = new Rect(KeyboardLayoutConfig.keyGap + w * 5, h * i + y, w * 6 + KeyboardLayoutConfig.keyGap, (i + 1) * h + y);
            cb.rect = rect;
            cb.roundPaddingRect = new RectF(rect.left + KeyboardLayoutConfig.keyRowGap, rect.top + KeyboardLayoutConfig.keyRowGap,
                    rect.right - KeyboardLayoutConfig.keyRowGap, rect.bottom - KeyboardLayoutConfig.keyRowGap);
            cb.index = startIdx + i;
            cb.text = keys[i];
            voiceCandidates.add(cb);
        }

        // Settings gets a spoken description that replaces its label when it is announced.
        voiceCandidates.get(settingsIndex).des = ime.getString(R.string.title_speech_settings);

        final int startIdx1 = voiceCandidates.size();
        // Undo and read aloud share the first row of the middle zone, indexes 10 and 11.
        final String[] funChars = {"撤销", "朗读"};
        h = (keyboardHeight - 2 * KeyboardLayoutConfig.offsetY) / 4;
        w = (KeyboardLayoutConfig.keyboardArea - 2 * KeyboardLayoutConfig.keyGap) / 6 * 2;
        for (int i = 0; i < 2; i++) {
            CandidateWordBean cb = new CandidateWordBean();
            Rect rect = new Rect(KeyboardLayoutConfig.keyGap + w * i + w / 2, y, KeyboardLayoutConfig.keyGap + w * (i + 1) + w / 2, h + y);
            cb.rect = rect;
            cb.roundPaddingRect = new RectF(rect.left + KeyboardLayoutConfig.keyRowGap, rect.top + KeyboardLayoutConfig.keyRowGap,
                    rect.right - KeyboardLayoutConfig.keyRowGap, rect.bottom - KeyboardLayoutConfig.keyRowGap);
            cb.index = startIdx1 + i;
            cb.text = funChars[i];
            voiceCandidates.add(cb);
        }

        // Large continue-talk button
        final int talkBtnIdx = voiceCandidates.size();
        CandidateWordBean talkBtn = new CandidateWordBean();
        Rect talkRect = new Rect(KeyboardLayoutConfig.keyGap + w / 2, y + h, w * 2 + KeyboardLayoutConfig.keyGap + w / 2, h * 4 + y);
        talkBtn.rect = talkRect;
        talkBtn.index = talkBtnIdx;
        talkBtn.roundPaddingRect = new RectF(talkRect.left + KeyboardLayoutConfig.keyRowGap, talkRect.top + KeyboardLayoutConfig.keyRowGap,
                talkRect.right - KeyboardLayoutConfig.keyRowGap, talkRect.bottom - KeyboardLayoutConfig.keyRowGap);
        talkBtn.text = ime.getString(R.string.continue_to_talk);
        voiceCandidates.add(talkBtn);
    }

    /**
     * Sends the event to the layout currently on screen and always consumes it.
     */
    public boolean handleTouch(MotionEvent e) {
        if (idle) {
            handleIdleTouch(e, false);
        } else {
            handleVoiceTouch(e, false);
        }
        return true;
    }

    /**
     * Removes the inserted text by deleting insertEnd − insertStart characters before the cursor,
     * so it assumes the cursor still sits at the end of the insert. Collapsing the span makes a
     * second undo do nothing.
     */
    public void undoInsert() {
        if (insertStart != insertEnd) {
            ime.deleteSurrounding(insertEnd - insertStart, 0);
            ime.speak(ime.getString(R.string.deleted));
            insertEnd = insertStart;
        }
        // Clearing speechText leaves read aloud nothing to speak.
        speechText = "";
    }

    public final void refreshLayout() {
        refreshKeyboard();
    }

    /**
     * Only speaks the last recognized text; nothing is written to the editor.
     */
    public void commitSpeech() {
        if (!TextUtils.isEmpty(speechText)) {
            ime.speak(speechText);
        }
    }

    public void startListening() {
        // Ignored while already recording, so a second start cannot be queued.
        if (!idle) {
            handler.sendEmptyMessageDelayed(111, 0);
        }
    }

    public void stopListening() {
        suppressCommit = false;
        handler.sendEmptyMessage(112);
    }

    public final void stopMusicService() {
        ime.stopService(new Intent(ime, MusicControlService.class));
    }

    /**
     * Error code -101 speaks the engine's message. The panel then goes to the result layout and
     * stops, and recognizing is set so a pending 113 stops polling.
     */
    @Override
    public void onError(int errorCode, String errorMeg) {
        if (errorCode == -101 && !TextUtils.isEmpty(errorMeg)) {
            ime.speak(errorMeg);
        }
        idle = false;
        refreshKeyboard();
        handler.sendEmptyMessageDelayed(112, 0);
        if (handsFree) {
            ime.getPanelSwitcher().closeVoicePanel();
        }
        recognizing = true;
    }

    @Override
    public void onResults(String[] results) {
        // Marks the result as received before committing, so the 113 poll can release the engine;
        // results must hold at least one entry.
        recognizing = true;
        commitResult(results[0]);
    }

    @Override
    public void onFinish() {
        stopMusicService();
        idle = false;
        selectedIndex = -1;
        refreshKeyboard();
        if (handsFree) {
            ime.getPanelSwitcher().closeVoicePanel();
        }
    }

    @Override
    public void onPartialResults(String[] results) {
    }

    @Override
    public void onEngineStarted() {
        FeedbackManager.getInstance(ime).play(6);
        if (handsFree) {
            ImeUtils.vibrateRecordStart(ime);
        }
        ImeEngineManager.getInstance().resetEngine();
        idle = true;
        recognizing = false;
        refreshKeyboard();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        // Fills the key area from candidateHeight down to keyboardHeight before drawing the keys
        // of the current layout.
        canvas.drawRect(new Rect(0, KeyboardLayoutConfig.candidateHeight, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.keyboardHeight), paint);

        paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float ascent = fm.top;
        float descent = fm.bottom;
        // idle decides which layout is drawn, matching the list handleTouch hit-tests.
        ArrayList<CandidateWordBean> cands = idle ? wordCandidates : voiceCandidates;
        int numCand = cands.size();

        for (int idx = 0; idx < numCand; idx++) {
            CandidateWordBean cb = cands.get(idx);
            paint.setColor(itemBackgroundColor);
            canvas.drawRoundRect(cb.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

            // Only non-black themes get an outline stroked around each key; the paint is set back
            // to fill for the next draws.
            if (!KeyboardLayoutConfig.blackTheme) {

                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(cb.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

                paint.setColor(KeyboardLayoutConfig.keyBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }

            int color = textColor;
            // A pure white textColor is kept on the black theme and turned black otherwise, so the
            // text stays readable on the key.
            if (color == 0xffffffff) {

                if (KeyboardLayoutConfig.blackTheme) {
                    color = 0xffffffff;
                } else {
                    color = 0xff000000;
                }
            }
            paint.setColor(color);

            // The last item in either layout is drawn as an icon centered in its rect: a small
            // recording icon while listening, a large microphone on the result layout. The bitmap
            // is decoded on every draw and recycled right after.
            if (idx == numCand - 1) {
                int iconSize = (int) ime
                        .getResources()
                        .getDimension(idle ? R.dimen.icon_20 : R.dimen.icon_60);
                Bitmap btmp = SystemHelper.decodeResourceBitmap(ime, idle ? R.drawable.voice_inputing
                        : R.drawable.voice);
                int xPos = cb.rect.centerX();
                int yPos = cb.rect.centerY();
                canvas.drawBitmap(btmp, null, new Rect(xPos - iconSize / 2, yPos - iconSize / 2, xPos
                                + iconSize / 2, yPos + iconSize / 2)
                        , paint);
                btmp.recycle();
            } else {
                float rectX = cb.rect.left + cb.rect.width() / 2;
                // Baseline that centers the glyph box vertically: with top −40 and bottom 10 the
                // text is drawn 15 pixels below the rect's center.
                float rectY = cb.rect.top + cb.rect.height() / 2 - ascent / 2 - descent / 2;
                canvas.drawText(cb.text, rectX, rectY, paint);
            }
        }
        drawDividers(canvas, paint);
    }

    @Override
    public void clearSelection() {
        selectedIndex = -1;
        refreshKeyboard();
    }

    /**
     * Activation creates the recognizer with this view as listener and cancels any recognition the
     * service's asrController was running. Deactivation releases the recognizer while recording,
     * or on the result layout only a CloudSpeechRecognizer outside hands-free mode. It also drops
     * every queued 111, 112 and 113 so none fires after the panel closes.
     */
    @Override
    public void setActive(boolean actived) {
        if (actived) {

            recognizer = AsrEngineFactory.create(ime, this);
            if (ime.asrController != null)
                ime.asrController.cancel();
        } else {
            stopMusicService();
            if (!handsFree) {
                ime.speak(ime.getString(R.string.close_voice_windows));
            }

            if (idle) {
                idle = false;
                recognizer.release();
            } else {
                if (!handsFree && recognizer instanceof CloudSpeechRecognizer) {
                    recognizer.release();
                }
            }
            recognizing = false;
            handler.removeCallbacksAndMessages(null);
            ime.keyboardView.reset();
        }

    }

    /**
     * Commits one recognition result and records its span for undo. Example: cursor at 5 and the
     * final text "你好" give insertStart 5 and insertEnd 7; with suppressCommit set, insertEnd stays
     * 5 and undo has nothing to remove.
     */
    public final void commitResult(String s) {
        String result = s;
        insertStart = ImeUtils.getCursorPosition(ime);

        // Normalization runs before the user's replacement rules, so the rules see normalized
        // text.
        speechText = ImeUtils.normalizeVoiceText(ime, result);
        speechText = applyVoiceReplacements(speechText);

        insertEnd = suppressCommit ? insertStart : insertStart + speechText.length();

        if (!suppressCommit) {
            ime.commitText(speechText);
            ime.speak(speechText);
        }
        suppressCommit = false;

        idle = false;
        refreshKeyboard();
        if (handsFree) {
            ime.getPanelSwitcher().closeVoicePanel();
        }

        // The analytics event is sent only with storage access, and a fixed default label is used
        // when no engine is configured.
        boolean write = PermissionUtils.hasStorageAccess(ime);
        if (write) {
            HashMap<String, Object> maps = new HashMap<>();
            ImeSettings settings = ImeSettings.getInstance(ime);
            String engine = settings.getVoiceRecognizerEngine();
            maps.put("speech_recognizer",
                    TextUtils.isEmpty(engine) ? "sogou_by" : engine);

            maps.put("speech_input",
                    TextUtils.isEmpty(engine) ? "sogou_by" : engine);
            MobclickAgent.onEventObject(ime, "speech_input", maps);
        }
    }

    /**
     * Applies the user's replacement rules from the "voice_repace_input" preferences. Rules are on
     * unless "enable" is false, and an empty or unparsable "data" list leaves the text unchanged.
     * Enabled rules run in list order, so each one works on the output of the one before. Precise
     * rules replace every literal occurrence; the rest go through PinyinUtils, and when that
     * throws the rule is skipped and earlier replacements are kept.
     */
    public final String applyVoiceReplacements(String text) {
        String key = "voice_repace_input";
        SharedPreferences pref = SharedPrefsUtils.getPreferences(ime, key);
        boolean isCan = (Boolean) SharedPrefsUtils.getPreferenceValueFrom(pref, "enable", Boolean.TRUE);
        if (!isCan) {
            return text;
        }
        String data = (String) SharedPrefsUtils.getPreferenceValueFrom(pref, "data", "");
        if (TextUtils.isEmpty(data))
            return text;
        ArrayList<VoiceReplaceInputBean> list = JsonUtils
                .fromJsonString(data, new TypeToken<ArrayList<VoiceReplaceInputBean>>() {
                });
        if (list == null)
            return text;
        for (VoiceReplaceInputBean bean : list) {
            if (!bean.isUse) {
                continue;
            }

            if (bean.isPrecise) {
                text = text.replace(bean.sourceText, bean.replaceText);
            } else
                try {
                    text = PinyinUtils.replacePinyinPhrase(text, bean.sourceText, bean.replaceText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return text;
    }

    /**
     * Runs the action of a result-layout key by its index. Delete and enter go through the
     * keyboard view's key handling and clear speechText, so read aloud no longer repeats a text
     * that may have been edited.
     */
    public final void selectCandidate(int pos) {
        switch (pos) {
            case 6:
                ime.keyboardView.handleKeyAction(KeyEvent.KEYCODE_DEL);
                speechText = "";
                break;
            case 9:
                ime.getPanelSwitcher().closeVoicePanel();
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Punctuation keys commit their own label as text.
                ime.commitText(voiceCandidates.get(pos).text);
                break;
            case 10:
                undoInsert();// undo
                break;
            case 11:
                commitSpeech();// read aloud
                break;
            case 12:
                // Continue-talk starts a new recording through the same path as the up key.
                startListening();// start listening
                break;
            case 8:
                ime.keyboardView.handleKeyAction(KeyEvent.KEYCODE_ENTER);
                speechText = "";
                break;
            case 7:
                // Opens the speech settings in a new task, because it is started from the service
                // rather than from an activity.
                Intent i = new Intent(ime, SpeechSettingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ime.startActivity(i);
                break;
            default:
                break;
        }
    }
}
