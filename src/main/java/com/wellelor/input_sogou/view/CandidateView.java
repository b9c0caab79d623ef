/*
 * Lays out, draws and handles touch for a one-row candidate strip, with a pending pinyin (preedit)
 * line above a divider and a tool button at the right edge. addCandidates measures each word with
 * the shared paint and appends a rectangle to the right of the last one. It skips words that look
 * like emoticons and counts them in selectedIndex, so each stored index still matches the engine's
 * list. draw, onTouch and scrollCandidates all read or move those same rectangles. toolRect and
 * wordsRect are built lazily by drawToolButton. Committing sends the editor context to the engine
 * from AssociateConfig, commits the chosen index, then commits and may speak the resulting text
 * through the service.
 */
package com.wellelor.input_sogou.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;

import java.util.ArrayList;
import java.util.List;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;

/**
 * 候选词面板功能
 */
public class CandidateView {
    public ImeService service;
    public CandidateListener listener;

    /**
     * Shared by measuring in addCandidates and by every draw method; each user sets text size and
     * alignment itself before using it.
     */
    public Paint paint; // 绘制画笔

    public int barHeight; // 候选词部分功能按钮高度

    public String preedit = ""; // 待处理拼音

    public int dividerY; // 候选词分割线Y轴位置

    public int margin; // 候选词间的间距

    /**
     * Added to each new candidate's list position in addCandidates; reset and clearAll set it back
     * to 0.
     */
    public int selectedIndex; // 已过滤的符号表情候选词数量，用于修正候选词下标

    /**
     * Points at toolRect or at a candidate's own rect, and comparisons use only centerX, so two
     * rects with the same horizontal center count as the same target.
     */
    public Rect touchedRect; // 触摸区域

    /**
     * Null until drawToolButton builds it; clearAll sets it back to null, so the next draw
     * rebuilds it.
     */
    public Rect toolRect; // 工具按钮区域

    /**
     * Built together with toolRect and spans from x 0 to toolRect.left, so touches on words and on
     * the button never overlap.
     */
    public Rect wordsRect; // 候选词区域

    // 存储接口返回最终结果
    public ArrayList<CandidateWordBean> candidates = new ArrayList<>();

    public CandidateView(ImeService service, CandidateListener listener) {
        this.service = service;
        this.listener = listener;
        this.barHeight = (int) (service
                .getResources()
                .getDimension(R.dimen.tool_bar_height_small));
        this.margin = (int) service.getResources().getDimension(
                R.dimen.candidate_word_margin);
        // The divider sits at 35% of the strip height; for a 100 px strip it is at y 35. The
        // preedit is drawn above it and candidate rects start below it.
        dividerY = (int) (KeyboardLayoutConfig.candidateHeight * 0.35);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 滚动候选词面板
     *
     * @param indexAt 需要的候选词的索引
     * @param left    true:向左滚动
     */
    public void scrollCandidates(int indexAt, boolean left) {
        // Scrolling does nothing until drawToolButton has laid out the button, because the left
        // scroll measures against toolRect.left.
        if (null == toolRect) {
            return;
        }

        // indexAt must be a valid position in candidates.
        CandidateWordBean closestCandidate = candidates.get(indexAt);
        int distance = 0; // 需要移动的距离

        // Scrolling left moves every rect left until the target's right edge meets toolRect.left;
        // a target with right 900 and a tool left of 800 gives a distance of 100.
        if (left) {
            // A target that is already fully left of the button moves nothing, but the listener is
            // still told so it can redraw.
            if (closestCandidate.rect.right <= toolRect.left) {
                if (null != listener) {
                    listener.onCandidatesChanged();
                }
                return;
            }

            if (closestCandidate.rect.left >= KeyboardLayoutConfig.keyboardSpan) {
                distance = closestCandidate.rect.right - toolRect.left;
            } else {
                distance = closestCandidate.rect.right - toolRect.left;
            }
        } else {
            // Scrolling right: a target starting right of x 0 is already visible, so only the
            // listener is notified.
            if (closestCandidate.rect.left > 0) {
                if (null != listener) {
                    listener.onCandidatesChanged();
                }
                return;
            } else if (closestCandidate.rect.right <= 0) { // 候选词全部在左边界之外
                // Rect left -150, right -30, width 120 gives a distance of 150, which lands the
                // target at left 0.
                distance = closestCandidate.rect.width()
                        + Math.abs(closestCandidate.rect.right);
            } else if (closestCandidate.rect.left < 0
                    || closestCandidate.rect.left > margin) {
                // A target cut off on the left (left < 0, right > 0) moves right by its own width.
                distance = closestCandidate.rect.width();
            } else {
                // With left > 0 already returned, for a non-negative margin this branch is reached
                // when left is 0, so the distance is 0.
                distance = closestCandidate.rect.left;
            }
        }

        // 开始滚动
        for (int i = 0, len = candidates.size(); i < len; i++) {
            Rect rect = candidates.get(i).rect;
            rect.left = left ? rect.left - distance : rect.left + distance;
            rect.right = left ? rect.right - distance : rect.right + distance;
        }

        if (null != listener) {
            listener.onCandidatesChanged();
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Unlike clearAll, keeps preedit, toolRect and touchedRect.
        selectedIndex = 0;
        candidates.clear();
    }

    /**
     * 选择某个候选词
     *
     * @param i 候选词的下标
     */
    public void selectCandidate(int i) {
            // An index at or past the end is ignored.
            if (null != candidates && candidates.size() > i) {
                commitCandidate(candidates.get(i));
            }
    }

    /**
     * 提交候选词到编辑框中
     *
     * @param candidate 要提交的候选词
     */
    public void commitCandidate(CandidateWordBean candidate) {
        // Without an engine instance nothing is committed and the selection is not reset.
        BaseInterfaceImpl mar = AssociateConfig.getInstance(service).getImpl();
        if (mar == null) {
            return;
        }
        // The above-context is the editor text up to the cursor plus the candidate. With input
        // "abcd", cursor 2 and candidate "X", that is "abX", and the after-context is "cd". With
        // the cursor at 0, or on empty input, it is the candidate alone and the after-context is
        // empty.
        String input = ImeUtils.getInputText(service);
        int cur = ImeUtils.getCursorPosition(service);
        // Errors while setting context are printed and ignored, so the commit below still runs.
        try {
            String temp = null;
            if (!input.equals("") && cur > 0) {
                if (cur >= input.length()) {
                    temp = input + candidate.text;
                } else {
                    temp = input.substring(0, cur) + candidate.text;
                }
            } else {
                temp = candidate.text;

            }
            mar.setAboveContext(temp);
            if (cur > 0 && cur < input.length()) {
                mar.setAfterContext(input.substring(cur));
            } else {
                mar.setAfterContext("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int pageOffset = mar.getPageOffset();
        // An index below the page offset belongs to an earlier page. The code steps back one page
        // per started block of 32 indices, at least once. With offset 96 and index 0 that is 3
        // steps; with offset 64 and index 10 it is 2.
        if (candidate.index < pageOffset) {
            int previousPageCount = (pageOffset - candidate.index + 31) / 32;
            if (previousPageCount == 0) {
                previousPageCount = 1;
            }
            for (int i = 0; i < previousPageCount; i++) {
                service.editorPanel.hasPreviousPage();
            }
        }
        // The engine-side index counts filtered emoticon entries, because addCandidates added
        // selectedIndex to it.
        mar.handleAction(BaseCommons.ACTION_TYPE.COMMIT, candidate.index);
        // The refresh runs before the committed text is read, so the empty-list checks below see
        // the refreshed list and speak only when no new candidates followed.
        service.editorPanel.refreshCandidates();
        CharSequence committedText = mar.getCommittedText();

        // When the input way is 2, double pinyin is on and the candidate is exactly "3", "e" or
        // "E", the candidate's own text replaces the engine's committed text.
        int currentInputWay = ImeSettings.getInstance(service).getCurrentInputWay();
        if (candidate.text.length() == 1 && currentInputWay == 2 && (candidate.text.equals("3")
                || candidate.text.equals("e") || candidate.text.equals("E")) && ImeSettings.getInstance(service).isDoublePinyinEnabled()) {
            committedText = candidate.text;
        }
        // Empty committed text commits nothing, but the selection is still reset below.
        if(!TextUtils.isEmpty(committedText)){
            // Emoji text is converted to its unicode form before committing; if conversion throws,
            // the raw committed text is spoken and committed instead.
            if (mar.hasEmoji(committedText.toString())) {
                try {
                    String unicode = mar.getEmojiGoogleUnicodeString(mar.getEmojiCode(committedText.toString()));
                    service.commitWord(unicode);
                    if (null == candidates || candidates
                            .size() == 0) {
                        service.speak(unicode);
                    }
                } catch (Exception e) {
                    if (null == candidates || candidates
                            .size() == 0) {
                        service.speak(committedText
                                .toString());
                    }
                    service.commitWord(committedText.toString());
                }
            }
            else {
                if (null == candidates || candidates
                        .size() == 0) {
                    service.speak(committedText
                            .toString());
                }
                service.commitWord(committedText.toString());
            }
        }
        // 状态重置
        service.keyboardView.resetSelection();

    }

    /**
     * Speaks expl in place of the committed word. Both strings must be non-empty to commit, but
     * the selection is reset either way.
     */
    public void commitPair(String candidate, String expl){
        if (!TextUtils.isEmpty(candidate) && !TextUtils.isEmpty(expl)) {
            service.speak(expl);
            service.commitWord(candidate);
        }
        service.keyboardView.resetSelection();
    }

    /**
     * 绘制候选词工具条
     */
    public void draw(Canvas canvas) {
        // An empty list draws nothing, not even the preedit.
        if (candidates.size() == 0) {
            return;
        }
        drawPreedit(canvas);
        // 存在候选词代理时无需绘制候选词
        if (null == service.getComposerHelper().symbolPanel) {
            drawCandidates(canvas);
        }
        // The button is drawn last, so its background rect covers any word that runs under it.
        drawToolButton(canvas);
    }

    /**
     * 绘制候选词面板待处理键输入的缓存字符串，即占位字符
     */
    public final void drawPreedit(Canvas canvas) {
        if (!hasPreedit()) { // 没有待处理键
            return;
        }
        int pos = KeyboardLayoutConfig.bigMargin;
        paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.CENTER);
        float topFontMetrics = fontMetrics.top;
        float bottomFontMetrics = fontMetrics.bottom;
        Rect bounds = new Rect();
        paint.getTextBounds(preedit, 0, preedit.length(), bounds);
        bounds.bottom += 10;

        paint.setColor(KeyboardLayoutConfig.blackTheme ? Color.WHITE
                : Color.BLACK);
        // Center alignment at bigMargin plus half the text width makes the text start at
        // bigMargin. The baseline centers it in the band above the divider: with dividerY 35, top
        // -20 and bottom 5 it gives 17 + 10 - 2.5 = 24.5.
        canvas.drawText(preedit, KeyboardLayoutConfig.bigMargin
                        + bounds.width() / 2, dividerY / 2 - topFontMetrics / 2.0f
                        - bottomFontMetrics / 2.0f,
                paint);
        paint.setColor(Color.GRAY);
        // Underlines the preedit along the divider, as wide as its text.
        canvas.drawLine(pos, dividerY, bounds.width() + pos, dividerY, paint);
    }

    /**
     * 绘制候选词工具按钮
     */
    public final void drawToolButton(Canvas canvas) {
        // One of two icons, chosen by hasPreedit. It is decoded on every draw and recycled after
        // drawing.
        Bitmap bitmap = SystemHelper.decodeResourceBitmap(service, hasPreedit()
                ? R.drawable.cands_right
                : R.drawable.guanbi);
        paint.setTextSize(service.getResources().getDimension(
                R.dimen.text_big_candidate));
        paint.setTextAlign(Paint.Align.CENTER);

        if (null != bitmap) {
            if (null == toolRect) {
                // Built once, at the right edge, bigMargin plus two bar heights wide. With span
                // 1080, bigMargin 20 and barHeight 60 it starts at x 940, where wordsRect ends.
                toolRect = new Rect(KeyboardLayoutConfig.keyboardSpan
                        - KeyboardLayoutConfig.bigMargin - barHeight * 2,
                        dividerY + KeyboardLayoutConfig.smallMargin,
                        KeyboardLayoutConfig.keyboardSpan,
                        KeyboardLayoutConfig.candidateHeight - 5);
                wordsRect = new Rect(0, KeyboardLayoutConfig.bigMargin,
                        toolRect.left, KeyboardLayoutConfig.candidateHeight
                        - KeyboardLayoutConfig.bigMargin);
            }

            int candidateBgColor = ImeSettings.getInstance(service).getCandidateBgColor();
            // The value 0xffffffff is treated as unset and replaced by the theme's background
            // color, here and for the other setting colors below.
            if (candidateBgColor == 0xffffffff) {
                candidateBgColor = ContextCompat.getColor(service, KeyboardLayoutConfig.blackTheme ? R.color.candidate_background_black : R.color.candidate_background_white);
            }
            paint.setColor(candidateBgColor);
            canvas.drawRect(toolRect, paint);

            // Vertically centers the icon on the first candidate's rect: top 40, height 60 and
            // barHeight 40 give y 50. This relies on draw having returned early on an empty list.
            int selfY = candidates.get(0).rect.top + (candidates.get(0).rect.height() / 2 - barHeight / 2);

            // The icon is a barHeight square ending bigMargin before the right edge.
            canvas.drawBitmap(bitmap, null, new Rect(
                            KeyboardLayoutConfig.keyboardSpan
                                    - KeyboardLayoutConfig.bigMargin - barHeight,
                            selfY,
                            KeyboardLayoutConfig.keyboardSpan
                                    - KeyboardLayoutConfig.bigMargin,
                            selfY + barHeight), paint
            );

            bitmap.recycle();
        }
    }

    /**
     * 绘制候选词区域
     */
    public final void drawCandidates(Canvas canvas) {
        if (candidates.size() == 0) {
            return;
        }

        int candidateTextSelectedBgColor = ImeSettings.getInstance(service).getCandidateSelectTextBgColor();
        int candidateTextSelectedColor = ImeSettings.getInstance(service).getCandidateSelectTextColor();
        int candidateTextColor = ImeSettings.getInstance(service).getCandidateTextColor();

        if (candidateTextSelectedBgColor == 0xffffffff) {
            candidateTextSelectedBgColor = ContextCompat.getColor(service, R.color.key_background_black_click);
        }
        paint.setColor(candidateTextSelectedBgColor);
        // The highlight follows the editor panel's current index, inset by half of bigMargin on
        // each side and raised 5 px at the top and 10 px at the bottom.
        RectF rect = new RectF(candidates
                .get(service.editorPanel.getCandidateIndex())
                .rect);
        rect.left = rect.left + KeyboardLayoutConfig.bigMargin / 2;
        rect.right = rect.right - KeyboardLayoutConfig.bigMargin / 2;
        rect.top -= 5;
        rect.bottom -= 10;
        canvas.drawRoundRect(rect,
                KeyboardLayoutConfig.cornerRadius,
                KeyboardLayoutConfig.cornerRadius, paint);
        paint.setTextSize(KeyboardLayoutConfig.candidateTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float topFontMetrics = fontMetrics.top;
        float bottomFontMetrics = fontMetrics.bottom;

        for (int i = 0; i < candidates.size(); i++) {
            CandidateWordBean candidate = candidates.get(i);
            // Rects are laid out left to right, so once one starts past the keyboard width, every
            // later one does too.
            if (candidate.rect.left >= KeyboardLayoutConfig.keyboardSpan) {
                break;
            }

            if (i == service.editorPanel.candidateIndex) {
                // For the selected word, an unset color stays white; other words fall back to
                // white or black by theme.
                paint.setColor(candidateTextSelectedColor == 0xffffffff ? 0xffffffff : candidateTextSelectedColor);
            } else {
                paint.setColor(candidateTextColor == 0xffffffff ? KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK : candidateTextColor);
            }
            // The same font-metric offset as the preedit centers each word vertically on its rect.
            canvas.drawText(candidate.text, candidate.rect.centerX(),
                    candidate.rect.centerY() - topFontMetrics / 2.0f
                            - bottomFontMetrics / 2.0f,
                    paint);
        }
    }

    public CandidateWordBean getCandidate(int i) {
        // An empty list or a too-high index yields a new blank bean rather than null.
        if(null == candidates || candidates.size() == 0 || i > candidates.size() - 1) {
            return new CandidateWordBean();
        }
        return candidates.get(i);
    }

    public String getCandidateText(int i) {
        // Checks negatives too, so any out-of-range index returns an empty string.
        if(i < 0 || i > (candidates.size() - 1) ) {
            return "";
        }
        return getCandidate(i).text;
    }

    /**
     * 获取候选词
     *
     * @return 候选词
     */
    public ArrayList<CandidateWordBean> getCandidates() {
        // Returns the live list itself, so changes made through it show up directly in drawing and
        // touch handling.
        return candidates;
    }

    /**
     * 获取分割线的y值
     *
     * @return 分割线y值
     */
    public int getDividerY() {
        return dividerY;
    }

    /**
     * 获取占位字符
     *
     * @return 占位字符
     */
    public String getPreedit() {
        return preedit;
    }

    /**
     * 检测候选词面板是否存在内容
     */
    public boolean hasContent() {
        return hasPreedit() || candidates.size() > 0;
    }

    /**
     * 检测候选词面板是否有待处理键
     */
    public boolean hasPreedit() {
        // Treats both null (set by clearAll) and "" as no preedit.
        return !TextUtils.isEmpty(preedit);
    }

    /**
     * 清除触摸区域
     */
    public void clearTouch() {
        touchedRect = null;
    }

    /**
     * 候选词中是否有符号表情
     */
    public final boolean hasSpecialChar(String s) {
        // Any one of these characters marks the word; addCandidates applies this only to words of
        // two or more characters, so a lone "?" or "-" is kept.
        if (s.contains("﹏") || s.contains("⊙") || s
                .contains("￣") || s.contains("ᆺ") || s
                .contains("＾") || s.contains("=") || s
                .contains(";") || s.contains(")") || s
                .contains("^") || s.contains(">") || s
                .contains("<") || s.contains(":") || s
                .contains("?") || s.contains("_")
                || s.contains("-") || s.contains("！")) {
            return true;
        }
        return false;
    }

    /**
     * 重置候选词面板
     */
    public void clearAll() {
        // Nulling toolRect makes the next drawToolButton rebuild it and wordsRect.
        preedit = null;
        touchedRect = null;
        toolRect = null; // 工具按钮区域
        candidates.clear();
        selectedIndex = 0;
    }

    /**
     * 设置输入的拼音内容，即占位字符
     */
    public void setPreedit(String preedit) {
        this.preedit = preedit;
    }

    /**
     * 处理触摸事件
     *
     * @param realAction 未使用
     */
    public boolean onTouch(MotionEvent event, boolean realAction) {
        // With full-touch commit off, touches are ignored while a hover view is shown.
        if (!ImeSettings.getInstance(service).fullTouchCandidateCommit) { // 非全屏候选词
            if (service.inputStateManager.isHoverViewShown()) {
                return false;
            }
        }

        if (null != service.getComposerHelper().symbolPanel) {
            // 候选词的选择交给候选词代理处理
            return true;
        }

        // Down, move and hover-enter or hover-move events focus and announce a target; up and
        // hover exit act on the last focused one. So a word is committed when the finger lifts
        // after focusing it.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                if (null != touchedRect) {
                    // Targets are matched by horizontal center only.
                    if (touchedRect.centerX() == toolRect.centerX()) { // 点击的是工具按钮
                        service.speak(service
                                .getString(!hasPreedit() ? R.string.clear_candidate
                                        : R.string.candidate_more_keyboard));
                        // With a preedit, the button toggles the symbol panel; without one, it
                        // clears the input and the selection.
                        if (hasPreedit()) {
                            service.getComposerHelper().toggleSymbolPanel();
                        } else {
                            service.editorPanel.resetInput();
                            service.keyboardView.resetSelection();
                        }
                        FeedbackManager.getInstance(service).play(2);
                        FeedbackHelper.getInstance(service).playClickSound();
                        touchedRect = null;
                        return false;
                    } else {
                        for (int i = 0; i < candidates.size(); i++) {
                            CandidateWordBean candidate = candidates.get(i);
                            if (touchedRect.centerX() == candidate.rect
                                    .centerX()) {
                                commitCandidate(candidate);
                                FeedbackManager.getInstance(service).play(2);
                                FeedbackHelper.getInstance(service).playClickSound();
                                return true;
                            }
                        }
                    }
                }
                return false;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                // Touches in the top 30 px or below the strip are outside the panel.
                boolean inputPanelAreaBounds = y > 30 && y < KeyboardLayoutConfig.candidateHeight;
                if (inputPanelAreaBounds && x > toolRect.left
                        && x < toolRect.right) {
                    // Staying on the focused button returns early, so it isn't announced again on
                    // every move.
                    if (null != touchedRect
                            && touchedRect.centerX() == toolRect.centerX()) {
                        return false;
                    }
                    touchedRect = toolRect;
                    service.speak(service
                            .getString(!hasPreedit() ? R.string.clear_candidate
                                    : R.string.candidate_more_keyboard));
                    FeedbackManager.getInstance(service).play(1);
                    FeedbackHelper.getInstance(service).onFocus();
                    return true;
                }

                // 点击的是候选词
                if (inputPanelAreaBounds && x > wordsRect.left
                        && x < wordsRect.right) {
                    // A word that is already focused returns true without speaking again; a newly
                    // entered one becomes touchedRect and goes to commitWithExplanation.
                    for (int i = 0; i < candidates.size(); i++) {
                        CandidateWordBean candidate = candidates.get(i);
                        Rect rect = candidate.rect;
                        if (x > rect.left && x < rect.right) {
                            if (null == touchedRect
                                    || touchedRect.centerX() != candidate.rect
                                    .centerX()) {
                                touchedRect = candidate.rect;
                                service.editorPanel
                                        .commitWithExplanation(candidate.text);
                                FeedbackManager.getInstance(service).play(1);
                                FeedbackHelper.getInstance(service).onFocus();
                            }
                            return true;
                        }
                    }
                    return false;
                }
                // Moving outside both areas drops focus at the end, so a later up commits nothing.
                break;
            default:
                return false;
        }
        touchedRect = null;
        return false;
    }

    /**
     * 追加候选词到候选词面板
     *
     * @param candidateList 候选词列表
     */
    public void addCandidates(List<CharSequence> candidateList, boolean isAnpPrimary) {
        // Without an engine instance nothing is appended.
        BaseInterfaceImpl mar = AssociateConfig.getInstance(service).getImpl();
        if (mar == null) {
            return;
        }
        // Uses the same text size as drawCandidates, so the measured widths fit the drawn text.
        paint.setTextSize(KeyboardLayoutConfig.candidateTextSize);
        int startX = 0, specialCount = 0;
        int candIndex = candidates.size();
        if (candidates.size() != 0) {
            // Appended batches continue from the last rect's right edge, extending the strip.
            startX = candidates.get(candidates.size() - 1).rect.right;
        }
        int candListPos = candIndex;
        // candListPos counts every incoming word, skipped ones included. For an empty strip with
        // [a, ":-)", b], a gets index 0 and b index 2. selectedIndex then becomes 1, so the next
        // batch starts at 2 + 1 = 3.
        for (; candListPos < candIndex + candidateList.size(); candListPos++) {
            String candidateWord = candidateList.get(candListPos - candIndex).toString();

            try {
                // A failed emoji conversion is printed and the word is kept as received.
                if (mar.hasEmoji(candidateWord)) {
                    String unicodeS = mar.getEmojiCode(candidateWord);
                    candidateWord = mar.getEmojiGoogleUnicodeString(unicodeS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 过滤符号表情
            if (candidateWord.length() >= 2) {
                boolean hasSpecialChar = hasSpecialChar(candidateWord);
                if (hasSpecialChar) {
                    specialCount++;
                    continue;
                }
            }

            // Each slot is the text width plus margin: 48 px of text with a 20 px margin gives a
            // 68 px slot, and the next word starts at x 68.
            int textWidth = (int) paint
                    .measureText(candidateWord) + margin;
            Rect textRect = new Rect();
            textRect.left = startX;
            // Word rects start just below the divider and reach the bottom of the strip.
            textRect.top = dividerY + KeyboardLayoutConfig.smallMargin;
            startX += textWidth;
            textRect.right = startX;
            textRect.bottom = KeyboardLayoutConfig.candidateHeight;

            CandidateWordBean cwb = new CandidateWordBean();
            cwb.index = candListPos + selectedIndex;
            cwb.rect = textRect;
            cwb.text = candidateWord;
            cwb.textWidth = textWidth;
            candidates.add(cwb);
        }
        selectedIndex += specialCount;
        // Sends the first candidate of the whole list, not of this batch, whenever the list isn't
        // empty.
        if(candidates.size() > 0 && isAnpPrimary) {
            service.editorPanel.commitWithExplanation(candidates.get(0).text);
        }
    }

    /**
     * 实现此接口的类可在候选词发生变化时接到相应回调
     */
    public interface CandidateListener {
        /**
         * 候选词发生变化时回调
         */
        void onCandidatesChanged();
    }
}
