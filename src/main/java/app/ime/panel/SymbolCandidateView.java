/*
 * Implements an on-screen symbol panel for the input method: a column of category and control keys
 * on the left (with a row of bottom keys) and a paged grid of symbol candidates on the right. The
 * constructor lays out the left keys, then loads and lays out the first page of recently used or
 * default symbols. Touch, hover and directional-key input update leftSelected or
 * candidateSelected, and onDraw highlights whichever is set. Releasing a finger or stepping
 * through categories runs commitSelection. That call either runs the key's action through
 * runAction or commits the chosen symbol to the service. Pages are built lazily by
 * layoutCandidates and cached in pageInfos so that paging back reuses the earlier layout.
 */
package app.ime.panel;

import static app.ime.core.KeyboardLayoutConfig.bigMargin;
import static app.ime.core.KeyboardLayoutConfig.bigTextSize;
import static app.ime.core.KeyboardLayoutConfig.blackTheme;
import static app.ime.core.KeyboardLayoutConfig.candidateHeight;
import static app.ime.core.KeyboardLayoutConfig.cornerRadius;
import static app.ime.core.KeyboardLayoutConfig.englishTextSize;
import static app.ime.core.KeyboardLayoutConfig.functionKeyBackgroundColor;
import static app.ime.core.KeyboardLayoutConfig.keyBackgroundColor;
import static app.ime.core.KeyboardLayoutConfig.keyClickColor;
import static app.ime.core.KeyboardLayoutConfig.keyGap;
import static app.ime.core.KeyboardLayoutConfig.keyRowGap;
import static app.ime.core.KeyboardLayoutConfig.keyboardArea;
import static app.ime.core.KeyboardLayoutConfig.keyboardHeight;
import static app.ime.core.KeyboardLayoutConfig.keyboardSpan;
import static app.ime.core.KeyboardLayoutConfig.offsetY;
import static app.ime.core.KeyboardLayoutConfig.screenHeight;
import static app.ime.core.KeyboardLayoutConfig.totalHeight;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidatePageInfoBean;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import app.ime.core.ImeSettings;
import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Left keys and candidates are both held as CandidateWordBean, whose rect is the hit area and
 * whose roundPaddingRect is that area inset by keyRowGap for drawing.
 */
public class SymbolCandidateView extends BaseCandidatePanel {

    /**
     * The list index of the delete key, matching action 7 in runAction, because commitSelection
     * passes the left index straight to runAction.
     */
    public final int deleteIndex = 7;
    public ImeService service;
    /**
     * Horizontal padding added on each side of a candidate's measured text width when
     * layoutCandidates sizes it.
     */
    public int padding;
    // 左侧分类及底部按键
    public ArrayList<CandidateWordBean> leftItems = new ArrayList<>();
    // 候选字
    public ArrayList<CandidateWordBean> candidates = new ArrayList<>();
    // 每一页开始和结束的索引
    public int pageStart, pageEnd;
    /**
     * Zero-based number of the candidate page on screen and the key into pageInfos; pageStart is
     * inclusive and pageEnd exclusive.
     */
    public int pageIndex;
    // 保存每一页起止索引
    public HashMap<Integer, CandidatePageInfoBean> pageInfos = new HashMap<>();
    // 是否记录输入的符号
    public boolean recordSymbols;
    /**
     * Extra top offset given only to the first left key and the first candidate row.
     */
    public int topMargin;
    // 当前左侧导航上一个高亮
    public int prevLeftIndex = 0;
    // 左侧导航选中的位置
    public int leftSelected = -1;
    // 候选选中的位置
    public int candidateSelected = -1;
    // 是否锁定符号区域，不自动跳转主键盘
    public boolean locked;


    // 双符号
    public String[] doubleSymbols;

    /**
     * The order here matters: recordSymbols must be known before the left labels and the first
     * page are built, and the left column must exist before loadSymbolPage, since layoutCandidates
     * reads leftItems.get(0).
     */
    public SymbolCandidateView(ImeService service) {
        super(service);
        this.service = service;
        padding = bigMargin;
        // Symbol recording defaults to on when the preference was never stored.
        recordSymbols = (boolean) ImeSettings.getInstance(service).getPreference(getStr(R.string.pref_record_input_symbol),true);
        topMargin = (int) service.getResources().getDimension(R.dimen.margin_smaller);
        layoutLeftColumn();
        loadSymbolPage(0);
        loadDoubleSymbols();
    }


    /**
     * Moves commitWord to the front of the space-separated recent list and removes its older copy,
     * keeping at most the first 15 old entries. For example, stored "， 。 ？" and commit "。" blank
     * the middle entry and store "。 ， ？".
     */
    public final void saveRecentSymbol(String commitWord) {
        if (!recordSymbols) return;
        StringBuilder builder = new StringBuilder();
        builder.append(commitWord);
        String[] datas = loadRecentSymbols();
        int len = datas.length;
        // 先看是否存在候选区域中，已存在需清空
        for (int i = 0; i < len; i++) {
            if (datas[i].equals(commitWord)) {
                datas[i] = "";
                break;
            }
        }
        // Blanked or empty entries are skipped so the stored string gets no double spaces.
        int size = Math.min(15, len);
        for (int i = 0; i < size; i++) {
            if (TextUtils.isEmpty(datas[i])) continue;
            builder.append(" ").append(datas[i]);
        }
        ImeSettings.getInstance(service).setRecentlySymbol(builder.toString());
    }

    /**
     * Left keys are checked first and run their action; a selected candidate is committed,
     * recorded, spoken and then the panel closes unless it is locked.
     */
    public void commitSelection() {
        if (leftSelected >= 0) {
            if (leftSelected != 7)// 不是删除的话则要语音
                service.speak(leftItems.get(leftSelected).text);
            if(leftSelected != deleteIndex){// 删除键使用不同的提示音
                FeedbackManager.getInstance(service).play(2);
            }else{
                FeedbackManager.getInstance(service).play(5);
            }
            FeedbackHelper.getInstance(service).playClickSound();
            runAction(leftSelected);
        }
        if (candidateSelected >= 0) {
            String text = candidates.get(candidateSelected).text;
            service.commitWord(text);
            saveRecentSymbol(text);
            service.speak(text);
            FeedbackManager.getInstance(service).play(2);
            FeedbackHelper.getInstance(service).playClickSound();
            // For a symbol listed in the double-symbol asset, one left arrow press moves the
            // cursor back inside the text just committed.
            if (isDoubleSymbol(text)) {
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
            if (!locked) {
                // 没锁定，需要返回软键盘模式
                service.getComposerHelper().closeMenuPanel();
            }
        }
    }


    /**
     * Draws the background, the left keys, only the candidates in [pageStart, pageEnd), and then
     * the top and bottom divider bars.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // 绘制符号页面
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawRect(new Rect(0, 0, keyboardArea, totalHeight), paint);


        // 左侧分类
        paint.setTextSize(bigTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // top、bottom为相对基线的偏移，用于文字垂直居中
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Each label's baseline is the rect's vertical center minus the mean of top and bottom,
        // which centers the glyphs; with top -30 and bottom 8 the baseline sits 11 px below
        // center.
        float top = fm.top;
        float bottom = fm.bottom;
        for (int i = 0, size = leftItems.size(); i < size; i++) {
            CandidateWordBean bean = leftItems.get(i);
            // The current category stays highlighted through prevLeftIndex even while another key
            // is only being touched.
            if (prevLeftIndex == i || leftSelected == i) {
                paint.setColor(keyClickColor);
            } else {
                paint.setColor(blackTheme ? keyBackgroundColor : functionKeyBackgroundColor);
            }
            canvas.drawRoundRect(bean.roundPaddingRect, cornerRadius, cornerRadius, paint);
            if (!blackTheme) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(bean.roundPaddingRect, cornerRadius, cornerRadius, paint);
                paint.setColor(prevLeftIndex == i ? keyClickColor : keyBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }
            // A textColor of -1 (also opaque white) falls back to white on the black theme and to
            // black otherwise.
            paint.setColor(textColor != -1 ? textColor : (blackTheme ? -1 : Color.BLACK));
            canvas.drawText(bean.text, bean.rect.left + bean.rect.width() / 2,
                    bean.rect.top + bean.rect.height() / 2 - ((top / 2) + (bottom / 2)), paint);
        }

        // 候选分类
        paint.setTextSize(englishTextSize);
        // Only the current page is drawn, even though every loaded symbol stays in candidates.
        for (int i = pageStart; i < pageEnd; i++) {
            CandidateWordBean bean = candidates.get(i);
            paint.setColor(candidateSelected == i ? keyClickColor : itemBackgroundColor);
            canvas.drawRoundRect(bean.roundPaddingRect, cornerRadius, cornerRadius, paint);
            if (!blackTheme) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(bean.roundPaddingRect, cornerRadius, cornerRadius, paint);
                paint.setColor(prevLeftIndex == i ? keyClickColor : keyBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(textColor == -1 ? (blackTheme ? -1 : Color.BLACK) : textColor);
            canvas.drawText(bean.text, bean.rect.left + bean.rect.width() / 2,
                    bean.rect.top + bean.rect.height() / 2 - ((top / 2) + (bottom / 2)), paint);
        }
        // 绘制分割线
        drawDividers(canvas, paint);
    }


    @Override
    public void clearSelection() {
        resetSelection();
    }

    /**
     * Clears both selections and any long press pending on the keyboard view, such as the
     * repeating delete posted by handleTouch.
     */
    public void resetSelection() {
        leftSelected = -1;
        candidateSelected = -1;
        service.keyboardView.clearPendingState();
    }

    /**
     * When hidden, the input mode is announced and the main keyboard redrawn so it shows again in
     * place of this panel.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            setPanelAlpha(keyboardHeight + candidateHeight);
        } else {
            ImeUtils.announceInputWay(service);
            service.keyboardView.invalidateView();
        }
    }

    /**
     * A linear scan of the double-symbol asset lines; returns false when that asset was not
     * loaded.
     */
    public boolean isDoubleSymbol(String text) {
        if (doubleSymbols == null) return false;
        for (int i = 0; i < doubleSymbols.length; i++) {
            if (doubleSymbols[i].equals(text)) return true;
        }
        return false;
    }

    /**
     * Paints two bars of the line_height dimension across the full width, one at the top edge and
     * one at the bottom.
     */
    public final void drawDividers(Canvas canvas, Paint paint) {
        int bizHeight = (int) service.getResources().getDimension(R.dimen.line_height);
        paint.setColor(ContextCompat.getColor(service, blackTheme ? R.color.key_background_stroke_white : R.color.keyboard_background_white));
        canvas.drawRect(0, 0, keyboardSpan, bizHeight, paint);
        canvas.drawRect(0, totalHeight - bizHeight, keyboardSpan, totalHeight, paint);
    }

    /**
     * Returns true only when a down or move event lands on a key or candidate; every other path
     * returns false.
     */
    public final boolean handleTouch(MotionEvent event, boolean self) {
        int x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_DOWN:
                // Deliberately no break: a new touch or hover entry clears any pending long press
                // and then runs the same hit testing as a move.
                service.keyboardView.clearPendingState();
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();
                // left
                for (int i = 0, size = leftItems.size(); i < size; i++) {
                    CandidateWordBean bean = leftItems.get(i);
                    // Feedback and speech happen only when the finger moves onto a different key,
                    // so moving within one key stays quiet.
                    if (bean.rect.contains(x, y)) {
                        if (leftSelected != i) {
                            leftSelected = i;
                            candidateSelected = -1;
                            service.speak(leftItems.get(i).text);
                            FeedbackManager.getInstance(service).play(1);
                            FeedbackHelper.getInstance(service).onFocus();
                            // Resting on the delete key posts a delete long press, so holding it
                            // keeps deleting; moving to any other key cancels it.
                            if (leftSelected == 7) {
                                service.keyboardView.postLongPress(KeyEvent.KEYCODE_DEL);
                            } else {
                                service.keyboardView.clearPendingState();
                            }
                            refreshKeyboard();
                        }
                        return true;
                    }
                }
                // Reached only when no left key was hit, so a pending delete repeat stops once the
                // finger leaves that key.
                service.keyboardView.clearPendingState();
                // 候选区域
                for (int i = pageStart; i < pageEnd; i++) {
                    CandidateWordBean bean = candidates.get(i);
                    if (bean.rect.contains(x, y)) {
                        if (candidateSelected != i) {
                            candidateSelected = i;
                            leftSelected = -1;
                            service.speak(bean.text);
                            FeedbackManager.getInstance(service).play(1);
                            FeedbackHelper.getInstance(service).onFocus();
                            refreshKeyboard();
                        }
                        return true;
                    }
                }

                // The two indexes differ only when one of them is set, so this clears a stale
                // highlight after the finger moves onto empty space.
                if (leftSelected != candidateSelected) {
                    // 这里要重置刷新
                    resetSelection();
                    refreshKeyboard();
                }
                break;
            case MotionEvent.ACTION_UP:
                // When the long press already consumed the gesture, for example by repeated
                // deletes, the release only ends it and commits nothing.
                if (service.keyboardView.keyConsumed) {
                    service.keyboardView.handleLongPressRelease(-1);
                    resetSelection();
                    refreshKeyboard();
                    return false;
                }
                // Commits only when the finger lifts below the offsetY margin.
                if (event.getY() > offsetY) {
                    commitSelection();
                }
                resetSelection();
                refreshKeyboard();
                break;
            // Ending a hover is handled like lifting a finger, so hover and touch input commit in
            // the same way.
            case MotionEvent.ACTION_HOVER_EXIT:
                if (service.keyboardView.keyConsumed) {
                    service.keyboardView.handleLongPressRelease(-1);
                    resetSelection();
                    refreshKeyboard();
                    return false;
                }
                if (event.getY() > offsetY) {
                    commitSelection();
                }
                resetSelection();
                refreshKeyboard();
                break;
        }

        return false;
    }

    /**
     * Falls back to the bundled default symbols when recording is off or nothing has been stored
     * yet.
     */
    public final String[] loadRecentSymbols() {
        if (recordSymbols) {
            String recent = ImeSettings.getInstance(service).getRecentlySymbol();
            if (TextUtils.isEmpty(recent)) {
                return SystemHelper.readAssetLines(service, "symbol_default");
            } else {
                // Stored entries are separated by single spaces, the format saveRecentSymbol
                // writes.
                return recent.split(" ");
            }
        }
        return SystemHelper.readAssetLines(service, "symbol_default");
    }

    public final String getStr(int resId) {
        return service.getString(resId);
    }

    /**
     * Maps the number keys 0 to 9 to fixed punctuation: 1 to 6 give full-width marks and 7 to 9
     * give ASCII ones.
     */
    public void commitPunctuation(int primaryCode, KeyEvent event) {
        String text = null;
        switch (primaryCode) {
            case KeyEvent.KEYCODE_0:
                text = "@";
                break;
            case KeyEvent.KEYCODE_1:
                text = "，";
                break;
            case KeyEvent.KEYCODE_2:
                text = "。";
                break;
            case KeyEvent.KEYCODE_3:
                text = "？";
                break;
            case KeyEvent.KEYCODE_4:
                text = "！";
                break;
            case KeyEvent.KEYCODE_5:
                text = "、";
                break;
            case KeyEvent.KEYCODE_6:
                text = "：";
                break;
            case KeyEvent.KEYCODE_7:
                text = ",";
                break;
            case KeyEvent.KEYCODE_8:
                text = ".";
                break;
            case KeyEvent.KEYCODE_9:
                text = ":";
                break;
        }
        // Any other key code leaves text null, so nothing is committed. Unlike commitSelection,
        // this closes the panel even when it is locked.
        if (!TextUtils.isEmpty(text)) {
            service.commitWord(text);
            service.getComposerHelper().closeMenuPanel();
            service.speak(text);
        }
    }

    /**
     * Read once at construction; isDoubleSymbol checks against this array.
     */
    public final void loadDoubleSymbols() {
        doubleSymbols = SystemHelper.readAssetLines(service, "symbol_double");
    }

    /**
     * Lays out the category keys in a column one seventh of the width wide, then the bottom keys
     * as five equal columns in the fifth of the five rows.
     */
    public final void layoutLeftColumn() {
        leftItems.clear();
        // 先左侧一列
        int keyWidth = (keyboardArea - keyGap * 2) / 7;
        // The column takes four fifths of the height inside the offsetY margins; with totalHeight
        // 500 and offsetY 10 that is 480 - 96 = 384, split evenly among the entries.
        int keyHeight = (totalHeight - offsetY * 2 - (totalHeight - offsetY * 2) / 5);
        String[] left = service.getResources().getStringArray(R.array.symbol_left);
        left[0] = getStr(recordSymbols ? R.string.recently : R.string.often_use);
        // The first label is replaced by "recent" or "often used" depending on whether symbols are
        // recorded.
        keyHeight /= left.length;
        for (int i = 0; i < left.length; i++) {
            CandidateWordBean bean = new CandidateWordBean();
            // 这里要加上预留的值
            bean.rect = new Rect(keyGap, (keyHeight * i) + offsetY + (i == 0 ? topMargin : 0), keyWidth + keyGap, keyHeight * (i + 1) + offsetY);
            bean.roundPaddingRect = new RectF(bean.rect.left + keyRowGap, bean.rect.top + keyRowGap, bean.rect.right - keyRowGap, bean.rect.bottom - keyRowGap);
            bean.index = i;
            bean.text = left[i];
            leftItems.add(bean);
        }


        // The bottom keys use a fifth of the inner width each, starting at keyGap.
        keyWidth = (keyboardArea - keyGap * 2) / 5;
        keyHeight = (totalHeight - offsetY * 2) / 5;

        String[] bottom = service.getResources().getStringArray(R.array.symbol_bottom);
        for (int i = 0; i < bottom.length; i++) {
            CandidateWordBean bean = new CandidateWordBean();
            // 这里要加上预留的值
            bean.rect = new Rect(keyGap + i * keyWidth, keyHeight * 4 + offsetY, keyGap + (i + 1) * keyWidth, keyHeight * 5 + offsetY);
            bean.roundPaddingRect = new RectF(bean.rect.left + keyRowGap, bean.rect.top + keyRowGap, bean.rect.right - keyRowGap, bean.rect.bottom - keyRowGap);
            // Bottom keys continue the numbering after the column keys, so each key's list index
            // equals its runAction code.
            bean.index = i + left.length;
            bean.text = bottom[i];
            leftItems.add(bean);
        }
    }

    /**
     * 加载符号
     *
     * @param type 0：最近使用
     *             1: 中文符号
     *             2: 英文符号
     *             3: 网络常用符号
     */
    public final void loadSymbolPage(int type) {
        // Switching category throws away all page caches and starts again at page 0 with an empty
        // range.
        candidates.clear();
        pageStart = pageEnd = pageIndex = 0;
        pageInfos.clear();
        String fileName = "";
        String[] datas = null;
        switch (type) {
            case 0:
                datas = loadRecentSymbols();
                break;
            case 1:
                fileName = "symbol_cn";
                break;
            case 2:
                fileName = "symbol_en";
                break;
            case 3:
                fileName = "symbol_web";
                break;
        }
        // Only the asset-backed categories set a file name; a missing asset leaves the previous
        // page cleared and nothing laid out.
        if (fileName.length() > 0) {
            datas = SystemHelper.readAssetLines(service, fileName);
            if (datas == null) return;
        }

        // Rects are placeholders here; layoutCandidates assigns the real ones.
        for (int i = 0, size = datas.length; i < size; i++) {
            CandidateWordBean bean = new CandidateWordBean();
            bean.text = datas[i];
            bean.index = i;
            bean.rect = new Rect();
            bean.roundPaddingRect = new RectF();
            candidates.add(bean);
        }
        // Builds only the first page; later pages are laid out on demand by runAction(6).
        layoutCandidates();
    }


    // 从 pageEnd 开始排一页候选：最多4行，每行最多4个，行内剩余宽度均分给各项
    public final void layoutCandidates() {

        // Candidates start right of the left column, using the first left key's width, so
        // leftItems must already be laid out.
        int startX = leftItems.get(0).rect.width();
        int keyboardWidth = keyboardArea - startX - keyGap * 2;
        int keyHeight = (totalHeight - offsetY * 2) / 5;

        Paint paint = new Paint();
        paint.setTextSize(englishTextSize);

        int totalSize = candidates.size();
        int row = 0;
        // Each pass fills one row from pageEnd and advances pageEnd, so a page holds at most 16
        // candidates and ends early when the list runs out.
        while (row < 4) {
            row++;
            int sumWidth = 0;
            int col = 0;
            for (int i = pageEnd; i < totalSize; i++) {
                CandidateWordBean bean = candidates.get(i);
                bean.rect = new Rect();
                float numberWidth = paint.measureText(bean.text);
                float textWidth = numberWidth + padding * 2;
                // A row that has already overflowed drops its last item by stepping col back.
                if (sumWidth > keyboardWidth) {
                    col--;
                    break;
                }
                // Positions are first computed relative to the row; the first item is shifted by
                // offsetY, and both are recomputed below.
                bean.rect.left = sumWidth + (i == pageEnd ? offsetY : 0);
                bean.rect.top = (row - 1) * keyHeight + (row == 1 ? topMargin : 0);
                sumWidth += textWidth + (i == pageEnd ? offsetY : 0);
                bean.rect.right = sumWidth;
                bean.rect.bottom = row * keyHeight;
                // An item that would bring the row within 2 * padding of the edge gets a rect but
                // is not counted, because col still holds the previous index.
                if (padding * 2 + sumWidth >= keyboardWidth) break;

                bean.roundPaddingRect = new RectF(bean.rect.left + keyRowGap, (row - 1) * keyHeight + keyRowGap, bean.rect.right - keyRowGap, bean.rect.bottom - keyRowGap);
                // col is the zero-based index within the row of the last item that fits; reaching
                // 3 means four items, the row maximum.
                col = i - pageEnd;
                if (col == 3) break;
            }
            // Clamped so a row that ends at the last candidate does not read past the list.
            int index = pageEnd + col < totalSize ? pageEnd + col : totalSize - 1;
            // Spare width is split evenly among the row's items. With keyboardWidth 400, offsetY
            // 10 and three items each 100 wide (the last ending at 310), each gains (400 - 310 +
            // 10) / 3 = 33 px.
            int averageWidth = (keyboardWidth - candidates.get(index).rect.right + offsetY) / (col + 1);
            // Items are placed side by side from startX + offsetY, each widened by averageWidth
            // and shifted down by offsetY.
            for (int i = pageEnd, size = pageEnd + col + 1; i < size; i++) {
                CandidateWordBean bean = candidates.get(i);
                int textWidth = bean.rect.width();
                if (i == pageEnd) {
                    bean.rect.left = startX + offsetY;
                    bean.rect.right = startX + textWidth + averageWidth + offsetY;
                    bean.rect.top += offsetY;
                    bean.rect.bottom += offsetY;
                } else {
                    bean.rect.left = candidates.get(i - 1).rect.right;
                    bean.rect.right = bean.rect.left + textWidth + averageWidth;
                    bean.rect.top += offsetY;
                    bean.rect.bottom += offsetY;
                }
                bean.roundPaddingRect = new RectF(bean.rect.left + keyRowGap, bean.rect.top + keyRowGap, bean.rect.right - keyRowGap, bean.rect.bottom - keyRowGap);
            }
            // The next row, or the next page, starts right after the last item placed in this one.
            pageEnd = pageEnd + col + 1;
            if (pageEnd == totalSize) break;
        }
        // Records this page's range under pageIndex so that paging back and forth reuses it
        // instead of laying it out again.
        CandidatePageInfoBean info = new CandidatePageInfoBean(pageStart, pageEnd);
        pageInfos.put(pageIndex, info);

    }

    public void onDismiss() {
    }

    /**
     * Forward and backward directional keys either step through candidates, turning the page when
     * the selection crosses a page edge, or cycle through the four category keys 0 to 3.
     */
    public void onKeyNavigation(boolean forward, int keyCode) {
        if (forward) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                int size = candidates.size();
                int pageCount = pageEnd - pageStart;
                // The last candidate of the whole list is the limit, not the page end.
                if (candidateSelected < size - 1) {
                    candidateSelected++;
                    // If the selection moves one past the page's last item, for example from 11 to
                    // 12 on page [0, 12), the next page is loaded and the selection is then its
                    // first item.
                    if (candidateSelected - pageStart == pageCount) runAction(6);
                    // 播放选中字的提示音
                    commitCurrentCandidate();
                } else {
                    service.speak(service.getString(R.string.is_alread_last_page));
                }
            } else {
                candidateSelected = -1;
                // From no selection this becomes 0 and then 1 below; from 3 it wraps to 0.
                if (leftSelected < 0) leftSelected = 0;
                if (leftSelected >= 3) {
                    leftSelected = 0;
                } else {
                    leftSelected++;
                }
                commitSelection();
            }
            refreshKeyboard();
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (candidateSelected > 0) {
                    candidateSelected--;
                    // Stepping one before pageStart turns back a page, leaving the selection on
                    // that page's last item.
                    if (candidateSelected == pageStart - 1) runAction(5);
                    commitCurrentCandidate();
                } else {
                    service.speak(service.getString(R.string.is_alread_fist));
                }
            } else {
                candidateSelected = -1;
                // commitSelection below runs the chosen category's action, so moving through
                // categories also reloads the candidates.
                if (leftSelected <= 0) {
                    // Stepping back from the first category, or from no selection, wraps to the last one (3).
                    leftSelected = 3;
                } else {
                    leftSelected--;
                }
                commitSelection();
            }
            refreshKeyboard();
        }
    }

    /**
     * Only announces the selected candidate with speech, sound and focus feedback; nothing is
     * committed.
     */
    public final void commitCurrentCandidate() {
        // 播放选中字的提示音
        service.speak(candidates.get(candidateSelected).text);
        FeedbackManager.getInstance(service).play(1);
        FeedbackHelper.getInstance(service).onFocus();
    }


    /**
     * Always reports the event handled, whatever handleTouch returns.
     */
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event, false);
        return true;
    }

    // 0 近期使用 1 中文符号 2 英文符号 3 网络常用 4 锁定 5 前一页 6 后一页 7 删除 8 返回键盘
    public final void runAction(int action) {
        switch (action) {
            case 0: // 近期使用
            case 1: // 中文符号
            case 2: // 英文符号
            case 3: // 网络常用
                // Remembering the chosen category keeps its key highlighted after the selection is
                // cleared.
                prevLeftIndex = leftSelected;
                loadSymbolPage(action);
                break;
            case 4: // 锁定
                // While locked, commitSelection keeps the panel open after a candidate is
                // committed.
                locked = !locked;
                service.speak(locked ? getStr(R.string.locked) : getStr(R.string.closed_lock));
                // The action code 4 doubles as the lock key's index, so its label changes with the
                // lock state.
                leftItems.get(action).text = locked ? getStr(R.string.locked) : getStr(R.string.lock);

                break;
            case 5: // 前一页
                // Paging back always uses the cached range; a missing entry leaves the current
                // page as it is.
                if (pageIndex > 0) {
                    pageIndex--;
                    CandidatePageInfoBean info = pageInfos.get(pageIndex);
                    if (info != null) {
                        pageStart = info.start;
                        pageEnd = info.end;
                    }
                } else {
                    service.speak(service.getString(R.string.is_alread_fist));
                }
                break;
            case 6: // 后一页
                // pageEnd equal to the candidate count means the current page already reaches the
                // end of the list.
                if (pageEnd > candidates.size() - 1) {
                    service.speak(service.getString(R.string.is_alread_last_page));
                } else {
                    pageIndex++;
                    CandidatePageInfoBean info = pageInfos.get(pageIndex);
                    // A page seen before reuses its cached range; otherwise a new page is laid out
                    // starting where the current one ends.
                    if (info != null) {
                        pageStart = info.start;
                        pageEnd = info.end;
                    } else {
                        pageStart = pageEnd;
                        layoutCandidates();
                    }
                }
                break;
            case 7: // 删除
                // A single backward delete; holding the delete key repeats through the long press
                // posted in handleTouch.
                service.deleteBackward();
                break;
            case 8: // 返回键盘
                service.getComposerHelper().closeMenuPanel();
                break;
        }
    }


}
