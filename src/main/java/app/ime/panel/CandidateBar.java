/*
 * Draws and drives a panel that shows the composing text in an upper area and one button per
 * candidate string in a bottom row. buildCandidateBeans lays these regions out into
 * candidateBeans, with the option buttons first and the composing-text area last. Both onDraw and
 * handleTouch read that list, so setCandidates rebuilds it whenever the candidates change. Touch
 * or hover moves set selectedIndex and speak the entry under the pointer. Lifting inside the
 * content area commits through commitSelected and then clears the selection.
 */
package app.ime.panel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import java.util.ArrayList;

import app.ime.core.KeyDefinition;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;

/**
 * Panel that shows the composing text in a large area, with a row of
 * option buttons below it. Selection follows touch and hover events.
 */
public class CandidateBar extends BaseCandidatePanel {

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is painted while composing text is null or empty, so the panel stays blank until
        // setComposingText supplies text.
        if (TextUtils.isEmpty(composingText)){
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawRect(new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.keyboardHeight), paint);
        paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // These metrics are taken at bigTextSize and are not recomputed after the text size
        // changes. They are used only to centre single-line labels vertically.
        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;
        int total = candidateBeans.size();
        for (int i = 0; i < total; i++) {
            CandidateWordBean candidateWordBean = candidateBeans.get(i);
            if (selectedIndex == i) {
                paint.setColor(KeyboardLayoutConfig.keyClickColor);
            }else{
                paint.setColor(KeyboardLayoutConfig.blackTheme ? KeyboardLayoutConfig.keyBackgroundColor : KeyboardLayoutConfig.functionKeyBackgroundColor);
            }
            canvas.drawRoundRect(candidateWordBean.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

            // White is swapped for black unless blackTheme is set; any other configured colour is
            // used unchanged.
            int textColor = this.textColor;
            if (textColor == Color.WHITE) {
                textColor = KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK;
            }
            paint.setColor(textColor);
            // The last bean is the composing-text area. Its text is refreshed from composingText,
            // with newlines removed, on every draw, because buildCandidateBeans copied it only
            // once.
            if (i == total - 1) {
                candidateWordBean.text = composingText.replace("\n","");
            }
            // Texts over ten characters are wrapped into centred rows. The font shrinks as
            // composingText grows: under 100 characters uses text_big_candidate_2, 100 to 199 uses
            // text_big_candidate, and 200 or more uses text_bigger.
            if (candidateWordBean.text.length() > 10) {
                if (composingText.length() < 200 && composingText.length() >= 100) {
                    paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_big_candidate));
                } else if (composingText.length() < 100) {
                    paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_big_candidate_2));
                } else {
                    paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_bigger));
                }

                //每行最多可显示的汉字数量

                float width = paint.measureText("你");
                // One character's measured width sets the row capacity. For example, an area of
                // 1080 with a gap of 20 and a width of 52 gives 1040 / 52 = 20 characters per row.
                int maxEachRowCharCount = (int) ((KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / width);
                String[] text = ImeUtils.splitByLength(candidateWordBean.text, maxEachRowCharCount);

                for (int i1 = 0; i1 < text.length; i1++) {
                    // The baseline of row i1 sits (i1 + 2) character widths below the canvas top,
                    // so the first row lands at 2 × width. Rows stop once a baseline passes the
                    // padded rect's bottom, so extra text is cut off instead of reaching the
                    // button row.
                    float height = (width * (i1 + 2));
                    if (height > candidateWordBean.roundPaddingRect.bottom) {
                        break;
                    }
                    canvas.drawText(text[i1], KeyboardLayoutConfig.keyboardArea / 2, (height), paint);
                }
            }else {

                paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
                paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
                // Subtracting half of top plus bottom (top is negative) puts the glyphs' visual
                // middle on the rect's centre rather than on the baseline.
                canvas.drawText(candidateWordBean.text, candidateWordBean.rect.left + candidateWordBean.rect.width() / 2, candidateWordBean.rect.top + candidateWordBean.rect.height() / 2 - top / 2 - bottom / 2, paint);
            }
        }
    }

    public ImeService imeService;

    public String[] candidates;
    /**
     * Starting empty keeps onDraw returning early until text is set.
     */
    public String composingText = "";
    public CandidateCallback listener;

    /**
     * onCandidateSelected receives selectedIndex as it stands, so it may equal candidates.length
     * when the composing area was chosen.
     */
    public interface CandidateCallback {
        void onCandidateSelected(int index);

        void onBack();

        void cancel();
    }

    /**
     * The entry at index i holds candidate i. The final entry, at index candidates.length, is the
     * composing-text area.
     */
    public ArrayList<CandidateWordBean> candidateBeans =  new ArrayList<>();
    public KeyDefinition selectedRegion;
    /**
     * -1 means nothing is selected; commitSelected forwards whatever value is held here.
     */
    public int selectedIndex = -1;
    public CandidateBar(ImeService imeService) {
        super(imeService);
        this.imeService = imeService;
        // candidates is still null here, so the first layout uses the single default label with
        // empty composing text.
        buildCandidateBeans();
    }

    public static ImeService imeOf(CandidateBar bar) {
        return bar.imeService;
    }

    public void onDismiss() {
        clearSelection();
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            // On hiding, the input way is announced only when the composer's active mode is 0; the
            // keyboard view is repainted either way.
            if (imeService.getComposerHelper().getActiveMode() == 0) {
                ImeUtils.announceInputWay(imeService);
            }
            imeService.keyboardView.invalidateView();
        }
    }

    public void finishInput() {
        imeService.dismissGuideDialog();
    }

    public final boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action){
            case MotionEvent.ACTION_DOWN:
            // Down and hover-enter first clear the keyboard view's pending state, then fall
            // through to the same hit test as moves.
            case MotionEvent.ACTION_HOVER_ENTER:
                imeService.keyboardView.clearPendingState();
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
            {
                for (int i = 0; i < candidateBeans.size(); i++) {
                    CandidateWordBean candidateWordBean = candidateBeans.get(i);
                    if (candidateWordBean.rect.contains(x,y)){
                        // Speech and feedback fire only on entering a different entry, so moving
                        // inside one rect does not repeat them. A pointer outside every rect
                        // leaves the previous selection in place.
                        if (selectedIndex != i){
                            selectedIndex = i;
                            imeService.speak(candidateBeans.get(i).text);
                            FeedbackManager.getInstance(imeService).play(1);
                            FeedbackHelper.getInstance(imeService).onFocus();
                            imeService.keyboardView.clearPendingState();
                            refreshKeyboard();
                        }
                        return true;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT: {
                // When the keyboard view consumed a long press, the release ends that press and
                // the selection is dropped without committing.
                if (imeService.keyboardView.keyConsumed) {
                    imeService.keyboardView.handleLongPressRelease(-1);
                    onDismiss();
                    refreshKeyboard();
                    return false;
                }

                // A release at or above offsetY lies outside the content area and cancels without
                // committing.
                if (event.getY() <= KeyboardLayoutConfig.offsetY){
                    onDismiss();
                    refreshKeyboard();
                    return false;
                }
                commitSelected();
                onDismiss();
                refreshKeyboard();
                return false;
            }
        }
        return false;
    }

    /**
     * textViewH is one sixth of the height between the offsetY margins. The composing area fills
     * the first five sixths and the buttons share the sixth. For example, totalHeight 600 and
     * offsetY 30 give 540 / 6 = 90, so the buttons span y 480 to 570. With keyboardArea 1080,
     * keyGap 20 and two candidates, each button is 1040 / 2 = 520 wide.
     */
    public final void buildCandidateBeans(){
        candidateBeans.clear();
        if (candidates == null){
            candidates = new String[]{"知道了"};
        }
        int length = candidates.length;
        int textViewW = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / length;
        int textViewH = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 6;
        int padding;
        for (int i = 0; i < candidates.length; i++){
            CandidateWordBean candidateWordBean = new CandidateWordBean();
            Rect rect = new Rect(
                    KeyboardLayoutConfig.keyGap + i * textViewW,
                    KeyboardLayoutConfig.offsetY +  5 * textViewH,
                    KeyboardLayoutConfig.keyGap + (i + 1) * textViewW,
                    KeyboardLayoutConfig.offsetY +  6 * textViewH);
            candidateWordBean.rect = rect;
            padding = KeyboardLayoutConfig.keyRowGap;
            // roundPaddingRect is rect inset by keyRowGap on every side and is the area that gets
            // filled. rect stays the touch target, so the gaps between buttons still respond to
            // touch.
            candidateWordBean.roundPaddingRect = new RectF(rect.left + padding , rect.top + padding , rect.right - padding , rect.bottom - padding);
            candidateWordBean.index = i;
            candidateWordBean.text = candidates[i];
            candidateBeans.add(candidateWordBean);
        }
        CandidateWordBean candidateWordBean = new CandidateWordBean();
        Rect rect = new Rect(KeyboardLayoutConfig.keyGap, KeyboardLayoutConfig.offsetY,
                KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap,
                KeyboardLayoutConfig.offsetY + textViewH * 5);
        candidateWordBean.rect = rect;
        padding = KeyboardLayoutConfig.keyRowGap;
        candidateWordBean.roundPaddingRect = new RectF(rect.left + padding , rect.top + padding , rect.right - padding , rect.bottom - padding);
        candidateWordBean.index = candidates.length;
        candidateWordBean.text = composingText;
        candidateBeans.add(candidateWordBean);
    }


    /**
     * Back reaches onBack and any other key reaches cancel. The guide dialog is dismissed even
     * when no listener is set.
     */
    public void handleKeyCode(int keyCode) {
        if (listener != null){
            if (keyCode == KeyEvent.KEYCODE_BACK){
                listener.onBack();
            }else{
                listener.cancel();
            }
        }
        imeService.dismissGuideDialog();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Negative y lies above the view and clears the selection. The method returns true in
        // every case so the view keeps receiving the gesture.
        if (event.getY() < 0){
            onDismiss();
            refreshKeyboard();
            return true;
        }
        handleTouch(event);
        return true;
    }

    public final void clearSelection() {
        selectedRegion = null;
        selectedIndex = -1;
        refreshKeyboard();
    }


    public void setCandidates(String[] candidates) {
        this.candidates = candidates;
        buildCandidateBeans();
    }

    public void setComposingText(String text) {
        this.composingText = text;
        // The handler announces the text captured at call time 100 ms later, while the repaint
        // below happens immediately.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                imeOf(CandidateBar.this).announce(text);
            }
        };
        handler.sendEmptyMessageDelayed(0,100);
        refreshKeyboard();
    }

    public void setListener(CandidateCallback listener) {
        this.listener = listener;
    }



    /**
     * With no listener, only finishing input and feedback remain. They run whenever the selection
     * is not the composing area, which includes selectedIndex -1, since -1 never equals size - 1.
     */
    public void commitSelected() {
        if (listener == null) {
            if (selectedIndex != candidateBeans.size() - 1){
                FeedbackManager.getInstance(imeService).play(1);
                FeedbackHelper.getInstance(imeService).onFocus();
                finishInput();
            }
            return;
        }
        listener.onCandidateSelected(selectedIndex);
        if (selectedIndex != candidateBeans.size() - 1){
            FeedbackManager.getInstance(imeService).play(1);
            FeedbackHelper.getInstance(imeService).onFocus();
            finishInput();
        }
    }
}
