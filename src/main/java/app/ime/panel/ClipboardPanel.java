/*
 * Shows a paged list of the user's custom phrases above a fixed bottom row of command words, and
 * lets the user pick one by touch or hover, with speech and feedback for each newly focused item.
 * The constructor lays out the bottom row, flattens the phrase groups into allCandidates and
 * computes the pages. updatePageCount, layoutCandidates and fillPage then copy the current page
 * into pageCandidates and give each entry its rectangles. handleMotion feeds handleTouch, which
 * tracks selectedBottom or selectedCandidate while the pointer moves. On release, handleTouch
 * calls commitSelection, which either runs a bottom command through handleAction or commits the
 * phrase.
 */
package app.ime.panel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.view.KeyboardView;

import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import local.LocalClipRepository;
import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;

import java.util.ArrayList;

/**
 * 剪切板面板
 */
public class ClipboardPanel extends BaseCandidatePanel {

    public ImeService imeService;
    public LocalClipRepository touchHelper;
    /**
     * When true, committing a phrase leaves the panel open; bottom command 0 toggles it.
     */
    public boolean locked;
    /**
     * Zero-based page being shown; updatePageCount resets it to 0, and bottom commands 1 and 2
     * move it within 0 to pageCount - 1.
     */
    public int currentPage;
    public int pageCount;
    public ArrayList<CustomPhrasesBean> phrases = new ArrayList<>();
    public ArrayList<CandidateWordBean> bottomWords = new ArrayList<>();
    /**
     * Every phrase from every group in order, with index numbering them straight across group
     * boundaries.
     */
    public ArrayList<CandidateWordBean> allCandidates = new ArrayList<>();
    /**
     * The slice of allCandidates for currentPage, holding at most pageSize entries; fillPage
     * rebuilds it.
     */
    public ArrayList<CandidateWordBean> pageCandidates = new ArrayList<>();
    /**
     * Selected positions in bottomWords and pageCandidates, where -1 means none; handleTouch keeps
     * at most one of them set by resetting the other whenever it sets one.
     */
    public int selectedBottom = -1;
    public int selectedCandidate = -1;
    public int textPadding;
    /**
     * Must match layoutCandidates, which divides the candidate area into six rows and checks for a
     * count of 6 to stretch the last row.
     */
    public final int pageSize = 6;
    /**
     * Set once the pointer is over no word, so the off-word feedback plays only once; hitting any
     * word or touching above the panel clears it.
     */
    public boolean edgeReached = false;

    public ClipboardPanel(ImeService service) {
        super(service);
        imeService = service;
        touchHelper = new LocalClipRepository(service);
        textPadding = KeyboardLayoutConfig.bigMargin;
        // The bottom words must exist before loadPhrases runs, because layoutCandidates reads
        // bottomWords.get(0) to place the sixth candidate of a full page.
        initBottomWords();
        loadPhrases();
        refreshKeyboard();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 绘制背景灰色长方形
        paint.setColor(backgroundColor);
        canvas.drawRect(new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight), paint);

        paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;

        // 绘制底部词
        for (int i = 0; i < bottomWords.size(); i++) {
            CandidateWordBean candidate = bottomWords.get(i);

            // 设置背景颜色
            paint.setColor(selectedBottom == i ? KeyboardLayoutConfig.keyClickColor : (KeyboardLayoutConfig.blackTheme ? KeyboardLayoutConfig.keyBackgroundColor : KeyboardLayoutConfig.functionKeyBackgroundColor));

            // 绘制圆角矩形背景
            canvas.drawRoundRect(candidate.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

            // 绘制描边
            if(!KeyboardLayoutConfig.blackTheme){
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(candidate.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            // 绘制文字（-1 表示未设置文字颜色）
            paint.setColor(this.textColor != -1 ? this.textColor : KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK);
            // The baseline is the rectangle's vertical center minus the midpoint of the font's top
            // and bottom; with top -40 and bottom 10, the text is drawn 15 pixels below center so
            // that it appears centered.
            canvas.drawText(candidate.text,
                    candidate.rect.left + candidate.rect.width() / 2,
                    candidate.rect.top + candidate.rect.height() / 2 - top / 2 - bottom / 2,
                    paint);
        }

        // 绘制候选项
        paint.setTextSize(KeyboardLayoutConfig.englishTextSize);
        for (int i = 0; i < pageCandidates.size(); i++) {
            CandidateWordBean candidate = pageCandidates.get(i);

            // 设置背景颜色
            paint.setColor(selectedCandidate == i ? KeyboardLayoutConfig.keyClickColor : itemBackgroundColor);

            // 绘制圆角矩形背景
            canvas.drawRoundRect(candidate.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
            // 绘制描边
            if(!KeyboardLayoutConfig.blackTheme){
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(candidate.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            // 绘制文字（-1 表示未设置文字颜色）
            paint.setColor(this.textColor != -1 ? this.textColor : KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK);
            // Candidates draw drawText, the possibly shortened label set by layoutCandidates,
            // while commitSelection still commits the full text.
            canvas.drawText(candidate.drawText,
                    candidate.rect.left + candidate.rect.width() / 2,
                    candidate.rect.top + candidate.rect.height() / 2 - top / 2 - bottom / 2,
                    paint);
        }
    }

    @Override
    public void clearSelection() {
        // Only resets the indexes and pending key state; callers call refreshKeyboard themselves
        // to redraw.
        selectedBottom = -1;
        selectedCandidate = -1;
        imeService.keyboardView.clearPendingState();
    }

    @Override
    public void setActive(boolean active) {
        // Only deactivation does any work here: it announces the input way and invalidates the
        // keyboard view.
        if(!active){
            ImeUtils.announceInputWay(imeService);
            imeService.keyboardView.invalidateView();
        }
    }

    /**
     *更新候选列表
     */
    public final void updatePageCount() {
        // This is a ceiling division by pageSize. For example, 13 phrases give 2 full pages plus a
        // remainder of 1, so 3 pages. No phrases give 0 pages and an empty page.
        int size = allCandidates.size() % pageSize;
        pageCount = allCandidates.size() / pageSize;
        currentPage = 0;
        if(size != 0){
            pageCount++;
        }
        layoutCandidates();
        refreshKeyboard();
    }

    /**
     * 公共的触摸/悬停处理。
     *
     * @return 是否命中了词
     */
    public final boolean handleTouch(MotionEvent event, boolean isHover) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                // There is no break here, so a press or hover entry is hit-tested exactly like a
                // move.
                imeService.keyboardView.clearPendingState();
                // 继续执行命中检测
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                // 检查底部词
                for (int i = 0; i < bottomWords.size(); i++) {
                    CandidateWordBean word = bottomWords.get(i);
                    if (word.rect.contains(x, y)) {
                        edgeReached = false;
                        // 重置边缘状态
                        if (selectedBottom != i) {
                            selectedBottom = i;
                            selectedCandidate = -1;
                            imeService.speak(bottomWords.get(i).text);
                            FeedbackManager.getInstance(imeService).play(1);
                            FeedbackHelper.getInstance(imeService).onFocus();
                            imeService.keyboardView.clearPendingState();
                            refreshKeyboard();
                        }
                        return true;
                    }
                }

                imeService.keyboardView.clearPendingState();
                // 检查候选词
                for (int i = 0; i < pageCandidates.size(); i++) {
                    CandidateWordBean candidate = pageCandidates.get(i);
                    if (candidate.rect.contains(x, y)) {
                        edgeReached = false;
                        // 重置边缘状态

                        if (selectedCandidate != i) {
                            selectedCandidate = i;
                            selectedBottom = -1;
                            imeService.speak(candidate.text);
                            FeedbackManager.getInstance(imeService).play(1);
                            FeedbackHelper.getInstance(imeService).onFocus();
                            refreshKeyboard();
                        }
                        return true;
                    }
                }
                // 未在词上，仅首次播放反馈
                if (!edgeReached) {
                    edgeReached = true;
                    FeedbackManager.getInstance(imeService).play(15);
                    FeedbackHelper.getInstance(imeService).onFocus();
                }

                // 没命中任何词，清除选择
                if (selectedBottom != selectedCandidate) {
                    clearSelection();
                    refreshKeyboard();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                KeyboardView keyboard = imeService.keyboardView;

                // 按键已被消费时不执行 commitSelection
                if (keyboard.keyConsumed) {
                    keyboard.handleLongPressRelease(-1);
                    clearSelection();
                    refreshKeyboard();
                    return false;
                }else {
                    float touchY = event.getY();
                    // A release at or above offsetY commits nothing, but it still clears the
                    // selection.
                    if (touchY > KeyboardLayoutConfig.offsetY) {
                        commitSelection();
                    }
                    clearSelection();
                    refreshKeyboard();
                    return false;
                }
            default:
        }
        return false;
    }

    /**
     * 获取对应的本地字符
     *
     * @param resId 字符ID
     * @return 字符
     */
    public final String getLocalString(int resId) {
        return imeService.getString(resId);
    }

    /**
     * 加载常用语到候选列表
     */
    public final void loadPhrases() {
        // Copies the settings' phrase list, then turns each group's entries into candidates with
        // empty rectangles for layoutCandidates to fill later.
        ArrayList<CustomPhrasesBean> phrases = new ArrayList<>(ImeSettings.getInstance(imeService).getCustomPhrases());
        allCandidates.clear();
        int index = 0;
        for (int i = 0, size = phrases.size(); i < size; i++) {
            CustomPhrasesBean phrase = phrases.get(i);
            ArrayList<String> content = phrase.content;
            // 遍历每个分组里的常用语列表
            for (int j = 0; j < content.size(); j++) {
                CandidateWordBean candidate = new CandidateWordBean();
                candidate.text = content.get(j);
                candidate.index = index++;
                candidate.rect = new Rect();
                candidate.roundPaddingRect = new RectF();
                allCandidates.add(candidate);
            }
        }
        // Rebuilding the list always returns to page 0 through updatePageCount.
        updatePageCount();
    }

    /**
     * 填充当前页的候选列表
     */
    public final void fillPage() {
        pageCandidates.clear();
        // With 13 phrases, page 2 starts at 12 and end is clamped to 13, so it holds a single
        // entry.
        int start = currentPage * pageSize;
        int end = Math.min(start + pageSize, allCandidates.size());
        for (int i = start; i < end; i++) {
            pageCandidates.add(allCandidates.get(i));
        }
    }

    /**
     * 初始化底部词
     */
    public final void initBottomWords() {
        // Splits the width between the side gaps into four equal columns; with keyboardArea 1080
        // and keyGap 20, each column is 260 wide and word 0 spans 20 to 280.
        int width = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 4;
        // The height between the top and bottom offsetY margins is split into five rows, and the
        // bottom words take the fifth row, from offsetY + 4*height to offsetY + 5*height.
        int height = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 5;
        String[] bottomTexts = imeService.getResources().getStringArray(R.array.clipboard_bottom);
        for (int i = 0; i < bottomTexts.length; i++) {
            CandidateWordBean option = new CandidateWordBean();
            Rect rect = new Rect(
                    KeyboardLayoutConfig.keyGap + i * width,
                    KeyboardLayoutConfig.offsetY + 4 * height,
                    KeyboardLayoutConfig.keyGap + (i + 1) * width,
                    KeyboardLayoutConfig.offsetY + 5 * height
            );
            option.rect = rect;
            // The drawn rounded rectangle is inset by keyRowGap on every side, while hit testing
            // uses the full rect.
            option.roundPaddingRect = new RectF(
                    rect.left + KeyboardLayoutConfig.keyRowGap,
                    rect.top + KeyboardLayoutConfig.keyRowGap,
                    rect.right - KeyboardLayoutConfig.keyRowGap,
                    rect.bottom - KeyboardLayoutConfig.keyRowGap
            );
            option.index = i;
            option.text = bottomTexts[i];
            bottomWords.add(option);
        }
    }

    /**
     * 计算候选项的范围
     */
    public final void layoutCandidates() {
        int width = KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2;
        // Each candidate row is one sixth of the height left after removing one bottom-row height;
        // with totalHeight 1000 and offsetY 50, a bottom row is 180 and a candidate row is 820 / 6
        // = 136.
        int height = (KeyboardLayoutConfig.totalHeight - (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 5) / 6;

        Paint rectPaint = new Paint();
        rectPaint.setTextSize(KeyboardLayoutConfig.englishTextSize);
        fillPage();
        int count = pageCandidates.size();
        // Truncation treats every character as being as wide as this sample character, so
        // cutLength is the number of such characters that fit in the row width.
        float chineseWidth = rectPaint.measureText("你");
        for (int i = 0; i < count; i++) {
            CandidateWordBean candidate = pageCandidates.get(i);
            String text = candidate.text;
            float textWidth = rectPaint.measureText(text) + 2 * textPadding;
            if (textWidth > width) {
                // With width 700 and a character width of 40, cutLength is 17, so a longer text
                // keeps 15 characters plus the ellipsis; when cutLength is below 12, all cutLength
                // characters are kept before the ellipsis.
                int cutLength = (int) (width/chineseWidth);
                if (cutLength < text.length()) {
                    if(cutLength >= 12){
                        candidate.drawText = text.substring(0, cutLength - 2) + "...";
                    }else {
                        candidate.drawText = text.substring(0, cutLength) + "...";
                    }
                } else {
                    candidate.drawText = text;
                }
            } else {
                candidate.drawText = text;
            }
            candidate.rect.left = KeyboardLayoutConfig.keyGap;
            candidate.rect.right = KeyboardLayoutConfig.keyGap + width;
            candidate.rect.top = i * height;
            // On a full page, the sixth row ends at the top of the bottom row instead of at 6 *
            // height; with the numbers above, that is 770 instead of 816.
            if((i == count - 1) && count == 6){
                candidate.rect.bottom = bottomWords.get(0).rect.top;
            }else {
                candidate.rect.bottom = (i + 1) * height;
            }
            // The bottom edge is inset by 1 pixel, while the other edges are inset by keyRowGap.
            candidate.roundPaddingRect = new RectF(candidate.rect.left + KeyboardLayoutConfig.keyRowGap, candidate.rect.top + KeyboardLayoutConfig.keyRowGap, candidate.rect.right - KeyboardLayoutConfig.keyRowGap, candidate.rect.bottom - 1);
        }
    }

    public boolean handleMotion(MotionEvent me) {
        float y = me.getY();

        // Y 为负值时清除选择
        if (y < 0) {
            edgeReached = false;
            clearSelection();
            refreshKeyboard();
            return true;
        }

        // 正常触摸处理
        handleTouch(me, false);
        return true;
    }

    /**
     * 处理底部功能词
     *
     * @param index 索引
     */
    public final void handleAction(int index) {
        switch (index) {
            case 0:
                // Toggles locked and relabels command 0 to match the new state.
                locked = !locked;
                imeService.speak(locked ? getLocalString(R.string.locked) : getLocalString(R.string.closed_lock));
                bottomWords.get(index).text = locked ? getLocalString(R.string.locked) : getLocalString(R.string.lock);
                break;
            case 1:
                // Page changes only redo the layout; the redraw comes from refreshKeyboard in
                // handleTouch after commitSelection returns. With pageCount 0, the next-page
                // command speaks the last-page message because 0 < -1 fails.
                if (currentPage > 0) {
                    currentPage--;
                    layoutCandidates();
                } else {
                    imeService.speak(imeService.getString(R.string.is_alread_fist));
                }
                break;
            case 2:
                if (currentPage < pageCount - 1) {
                    currentPage++;
                    layoutCandidates();
                } else {
                    imeService.speak(imeService.getString(R.string.is_alread_last_page));
                }
                break;
            case 3:
                imeService.getComposerHelper().closeBihuaPanel();
                break;
            default:
                // 其他索引不处理
        }
    }

    public void commitSelection() {
        // A bottom command runs through handleAction, and the phrase branch commits the full text;
        // since handleTouch always leaves one index at -1, only one branch runs per release.
        if (selectedBottom >= 0) {
            imeService.speak(bottomWords.get(selectedBottom).text);
            FeedbackManager.getInstance(imeService).play(2);
            FeedbackHelper.getInstance(imeService).playClickSound();
            handleAction(selectedBottom);
        }
        if (selectedCandidate >= 0) {
            String text = pageCandidates.get(selectedCandidate).text;
            imeService.commitWord(text);
            imeService.speak(text);
            FeedbackManager.getInstance(imeService).play(2);
            FeedbackHelper.getInstance(imeService).playClickSound();
            // Unless locked, committing a phrase closes the panel through closeBihuaPanel, the
            // same call bottom command 3 makes.
            if (!locked) imeService.getComposerHelper().closeBihuaPanel();
        }
    }
}
