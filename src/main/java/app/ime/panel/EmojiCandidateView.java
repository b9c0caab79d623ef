/*
 * Runs the emoji panel of the input method: a strip of tab icons, a grid of 4 rows by 8 columns
 * showing one page of the current tab's emojis, and a row of bottom buttons. Touch and hover moves
 * only mark one item as pressed, speak it and give feedback. Lifting the finger, or a key event,
 * goes through commitSelection, which switches tab, runs a bottom-button action or commits an
 * emoji. Committing an emoji also saves it to a JSON list of recent emojis in ImeSettings. The
 * fields page and currentTab pick what buildCandidatePage lays out, so it must run again after
 * either of them changes.
 */
package app.ime.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.EmojiBean;
import com.wellelor.input_sogou.bean.EmojiTabBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.EmojiUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.google.gson.reflect.TypeToken;

import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import feedback.FeedbackManager;
import app.ime.sound.FeedbackHelper;

import java.util.ArrayList;

/**
 * 表情面板 候选栏
 */
public class EmojiCandidateView extends BaseCandidatePanel {
    //存储底部按钮，翻页，锁定等...
    public final int bottomCount = 4;
    /**
     * Sets the grid width and the page size (columnCount * 4 = 32 emojis per page). It also places
     * the bottom row vertically at row columnCount - 3 = 5, so changing it moves that row too.
     */
    public final int columnCount = 8;//每行个数
    /**
     * Matches case 3 in handleBottomAction. This button is not spoken on commit, vibrates with
     * pattern 5 instead of 2, and posts a KEYCODE_DEL long-press while the finger rests on it.
     */
    public final int deleteIndex = 3;//删除按钮索引
    //底部按钮
    public ArrayList<CandidateWordBean> bottomWords = new ArrayList<>();
    //候选，表情列表
    public ArrayList<CandidateWordBean> candidates = new ArrayList<>();
    //文字大小
    public int textSize;
    //底部，候选行高
    public int rowHeight;
    public ImeService service;
    /**
     * Each of the three pressed indices is -1 when nothing is selected. handleTouch sets one of
     * them and resets the other two, so at most one is non-negative after a touch.
     */
    public int pressedBottom = -1;
    public int pressedCandidate = -1;
    public int pressedTab = -1;
    /**
     * Index into service.emojiTabs.
     */
    public int currentTab = 0;
    /**
     * Zero-based page of the current tab. Page p shows items p*32 up to p*32+31.
     */
    public int page;//当前候选页
    public int marginSmall;

    /**
     * Toggled by bottom button 0. While it is true, committing an emoji leaves the panel open.
     */
    public boolean locked;//锁定状态，选择表情后不收回面板

    /**
     * rowHeight must be set before initBottomButtons and buildCandidatePage, because both place
     * their rects in multiples of it. For example, totalHeight 600 and offsetY 30 give rowHeight
     * (600-60)/6 = 90.
     */
    public EmojiCandidateView(ImeService service) {
        super(service);
        this.service = service;
        textSize = KeyboardLayoutConfig.bigMargin;
        rowHeight = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 6;
        marginSmall = (int) service.getResources().getDimension(R.dimen.margin_smaller);
        initBottomButtons();
        resetCandidates();//初始词
        refreshKeyboard();//刷新界面
    }

    /**
     * A pressed tab takes priority and returns early, switching to that tab at page 0. Otherwise a
     * pressed bottom button and a pressed candidate are handled in turn. The caller is expected to
     * clear the pressed indices afterwards, as handleTouch does through resetSelection.
     */
    public void commitSelection() {
        if (pressedTab >= 0) {//有选择按钮
            page = 0;//清0
            currentTab = pressedTab;//当前按钮
            pressedTab = -1;//按钮索引
            ImeService imeService = (ImeService) service;
            imeService.speak(imeService.emojiTabs.get(currentTab).title);
            FeedbackManager.getInstance(service).play(2);
            FeedbackHelper.getInstance(service).playClickSound();
            // Every tab except 0 calls EmojiUtils.loadEmojiFromPrefs before its page is rebuilt.
            if (currentTab != 0) {
                EmojiUtils.loadEmojiFromPrefs(service);
            }
            refreshKeyboard();//刷新界面，按钮
            buildCandidatePage();//重新构建候选
            return;
        }

        if (pressedBottom >= 0) {
            //不是删除按钮时播报
            if (pressedBottom != deleteIndex) {
                service.speak(bottomWords.get(pressedBottom).text);
            }
            //震动
            FeedbackManager.getInstance(service).play(pressedBottom != deleteIndex ? 2 : 5);
            FeedbackHelper.getInstance(service).playClickSound();
            handleBottomAction(pressedBottom);
        }

        // pressedCandidate indexes the current page's candidates list, not the tab's full list.
        if (pressedCandidate >= 0) {
            //更新候选
            CandidateWordBean bean = candidates.get(pressedCandidate);
            //提交屏幕
            String text = bean.text;//content
            // Commits the emoji text, records it as recent, then speaks its description.
            service.commitWord(text);
            //保存最近使用
            saveRecentEmoji(bean);
            service.speak(bean.des);
            FeedbackManager.getInstance(service).play(2);
            FeedbackHelper.getInstance(service).playClickSound();

            //判断是否处于锁定状态
            if (!locked) {
                //关闭表情面板
                service.getComposerHelper().closeHandwritingPanel();
            }
        }
    }

    /**
     * Draws in this order: top-strip background, bottom buttons, tab icons, the candidate area
     * background (light theme only), candidates, then the dividers last so they sit on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int candidateNormalColor = ImeSettings.getInstance(service).getCandidateBgColor();

        // A configured color of white is treated as the default, and the theme's candidate
        // background resource is used instead.
        paint.setColor(candidateNormalColor == Color.WHITE ? ContextCompat.getColor(service, KeyboardLayoutConfig.blackTheme ? R.color.candidate_background_black : R.color.candidate_background_white) : candidateNormalColor);
        Rect rect_bottom = new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, rowHeight);
        canvas.drawRect(rect_bottom, paint);//背景

        paint.setColor(backgroundColor);
        paint.setTextSize(KeyboardLayoutConfig.bigTextSize);//底部文字大小
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = metrics.top;
        float bottom = metrics.bottom;

        //绘制底部按钮
        for (int i = 0; i < bottomWords.size(); i++) {
            CandidateWordBean bean = bottomWords.get(i);
            // Only the pressed bottom button gets the click color. On the light theme each button
            // also gets an outline stroke.
            paint.setColor(pressedBottom == i ? KeyboardLayoutConfig.keyClickColor : (KeyboardLayoutConfig.blackTheme ? KeyboardLayoutConfig.keyBackgroundColor : KeyboardLayoutConfig.functionKeyBackgroundColor));
            canvas.drawRoundRect(bean.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

            if (!KeyboardLayoutConfig.blackTheme) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(bean.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

                paint.setColor(currentTab == i ? KeyboardLayoutConfig.keyClickColor : KeyboardLayoutConfig.keyBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }

            paint.setColor(textColor != Color.WHITE ? textColor : (KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK));
            // Centers the glyphs vertically: metrics.top is negative and metrics.bottom positive.
            // For example, top -40 and bottom 10 put the baseline 15 px below the rect's center.
            canvas.drawText(bean.text, bean.rect.left + bean.rect.width() / 2, bean.rect.top + bean.rect.height() / 2 - top / 2 - bottom / 2, paint);
        }

        drawTabs(canvas, paint);

        paint.setTextSize(KeyboardLayoutConfig.candidateTextSize);//候选文字大小
        if (!KeyboardLayoutConfig.blackTheme) {
            // Covers rows 1 to 4, the emoji grid below the tab strip.
            Rect rect_candidate = new Rect(0, rowHeight, KeyboardLayoutConfig.keyboardArea, rowHeight * 5);
            paint.setColor(itemBackgroundColor);
            canvas.drawRect(rect_candidate, paint);
        }

        //绘制候选
        for (int i = 0; i < candidates.size(); i++) {
            CandidateWordBean bean = candidates.get(i);
            // Only the pressed candidate gets a highlighted rounded background. The other cells
            // draw text only.
            if (pressedCandidate == i) {
                paint.setColor(pressedCandidate == i ? KeyboardLayoutConfig.keyClickColor : itemBackgroundColor);
                canvas.drawRoundRect(bean.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                if (!KeyboardLayoutConfig.blackTheme) {
                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRoundRect(bean.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                    paint.setColor(currentTab == i ? KeyboardLayoutConfig.keyClickColor : KeyboardLayoutConfig.keyBackgroundColor);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
            paint.setColor(textColor == Color.WHITE ? (KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK) : textColor);
            canvas.drawText(bean.drawText, bean.rect.left + bean.rect.width() / 2, bean.rect.top + bean.rect.height() / 2 - top / 2 - bottom / 2, paint);
        }
        drawDividers(canvas, paint);
    }

    @Override
    public void clearSelection() {
        resetSelection();
    }

    /**
     * Also clears the keyboard view's pending state, which cancels any delete long-press started
     * from the bottom row.
     */
    public void resetSelection() {
        pressedBottom = -1;
        pressedCandidate = -1;
        pressedTab = -1;
        ((ImeService) service).keyboardView.clearPendingState();
    }

    /**
     * On show the panel alpha is set for keyboard plus candidate height. On hide the input way is
     * announced and the keyboard view is redrawn.
     */
    @Override
    public void onVisibilityChanged(boolean show) {
        if (show) {
            setPanelAlpha(KeyboardLayoutConfig.keyboardHeight + KeyboardLayoutConfig.candidateHeight);
        } else {
            ImeUtils.announceInputWay(service);
            ((ImeService) service).keyboardView.invalidateView();//清除键盘上的按钮状态
        }
    }

    public void onHide() {

    }

    /**
     * When up is true, DPAD_RIGHT moves to the next emoji and any other key code switches to the
     * next tab. When up is false, DPAD_LEFT moves back and any other key code switches to the
     * previous tab.
     */
    public void onKeyEvent(boolean up, int keyCode) {

        if (up) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//向右
                pressedBottom = -1;
                int size = candidates.size();
                // Starting from -1, the first right move selects index 0. Past the last cell it
                // turns the page and selects the first cell, but only if a next page exists.
                if (pressedCandidate < size - 1) {
                    pressedCandidate++;
                    announceCandidate();
                } else {
                    if (nextPage()) {//播放下一页
                        pressedCandidate = 0;
                        announceCandidate();
                    }
                }
            } else {
                pressedCandidate = -1;
                pressedTab = currentTab;
                // Tab cycling wraps around: with 5 tabs, currentTab 4 goes to 0. commitSelection
                // then switches to it at page 0.
                if (pressedTab >= service.emojiTabs.size() - 1) {
                    pressedTab = 0;
                } else {
                    pressedTab++;
                }
                commitSelection();
            }
            refreshKeyboard();
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//向左
                pressedBottom = -1;
                if (pressedCandidate > 0) {
                    pressedCandidate--;
                    announceCandidate();
                } else {
                    if (prevPage()) {//播放上一页
                        // Index 31 is always valid here, because prevPage lands only on a page
                        // before another one, and such pages are always full.
                        pressedCandidate = columnCount * 4 - 1;
                        announceCandidate();
                    }
                }
            } else {
                pressedCandidate = -1;
                pressedTab = currentTab;
                if (pressedTab <= 0) {
                    // Wraps backwards: from tab 0 it goes to the last tab.
                    pressedTab = service.emojiTabs.size() - 1;
                } else {
                    pressedTab--;
                }
                commitSelection();
            }
            refreshKeyboard();

        }
    }

    /**
     * Requires pressedCandidate to be a valid index into candidates.
     */
    public final void announceCandidate() {
        service.speak(candidates.get(pressedCandidate).des);
        FeedbackManager.getInstance(service).play(1);
        FeedbackHelper.getInstance(service).onFocus();
    }

    public boolean onTouch(MotionEvent event) {
        int x = (int) event.getX();
        // A touch inside the keyGap strips at the left or right edge clears the selection instead
        // of hit-testing. The event is always reported as handled.
        if (x < KeyboardLayoutConfig.keyGap || x > KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap) {
            resetSelection();
            refreshKeyboard();
        } else {
            handleTouch(event, false);
        }
        return true;

    }

    /**
     * The page count is the ceiling of size / 32. For example, 70 emojis give 2 full pages plus a
     * remainder of 6, so 3 pages (0 to 2). An empty tab gives 0 pages and only speaks the
     * last-page message.
     */
    public final boolean nextPage() {
        int size = service.emojiTabs.get(currentTab).list.size();
        int total = size / (columnCount * 4);
        if (size % (columnCount * 4) > 0) total++;
        if (page < total - 1) {
            page++;
            buildCandidatePage();
            return true;
        } else {
            ImeService imeService = (ImeService) service;
            imeService.speak(imeService.getString(R.string.is_alread_last_page));
            return false;
        }
    }

    /**
     * Does nothing but speak the first-page message when already on page 0.
     */
    public final boolean prevPage() {
        if (page > 0) {
            page--;
            buildCandidatePage();
            return true;
        } else {
            ImeService imeService = (ImeService) service;
            imeService.speak(imeService.getString(R.string.is_alread_fist));
            return false;
        }
    }

    /**
     * 初始化底部按钮
     */
    public final void initBottomButtons() {
        bottomWords.clear();
        int columnWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / (bottomCount + 1);

        String[] bottomTexts = service.getResources().getStringArray(R.array.emoji_bottom);

        for (int i = 0; i < bottomTexts.length; i++) {
            CandidateWordBean bean = new CandidateWordBean();

            Rect rect = new Rect(KeyboardLayoutConfig.keyGap + i * columnWidth, KeyboardLayoutConfig.offsetY + rowHeight * (columnCount - 3), KeyboardLayoutConfig.keyGap + (i + 1) * columnWidth, KeyboardLayoutConfig.offsetY + rowHeight * (columnCount - 2));
            bean.rect = rect;
            bean.roundPaddingRect = new RectF(rect.left + KeyboardLayoutConfig.keyRowGap, rect.top + KeyboardLayoutConfig.keyRowGap, rect.right - KeyboardLayoutConfig.keyRowGap, rect.bottom - KeyboardLayoutConfig.keyRowGap);

            bean.index = i;
            bean.text = bottomTexts[i];

            bottomWords.add(bean);
        }
    }

    /**
     * Reloads the emoji lists through EmojiUtils, then lays out page 0 of the current tab.
     */
    public final void resetCandidates() {
        candidates.clear();
        page = 0;
        EmojiUtils.loadEmojiList(service);
        buildCandidatePage();
    }

    /**
     * Walks the tab's list from page*32 and stops after 32 items or at the end of the list. Each
     * item is placed by its position on the page, i % 32: column (i%32)%8 and row (i%32)/8 + 1,
     * because row 0 is the tab strip. For example, i=45 on page 1 gives 13, which is column 5 of
     * grid row 2.
     */
    public final void buildCandidatePage() {
        candidates.clear();
        int columnWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / columnCount;

        Paint paint = new Paint();
        paint.setTextSize(KeyboardLayoutConfig.candidateTextSize);

        ArrayList<EmojiBean> list = service.emojiTabs.get(currentTab).list;

        int start = page * columnCount * 4;
        start = Math.max(start, 0);

        int end = list.size();
        for (int i = start; i < end; i++) {
            EmojiBean bean = list.get(i);

            CandidateWordBean cb = new CandidateWordBean();
            cb.text = bean.content;//表情本身
            cb.drawText = bean.content;//绘制的值
            cb.des = bean.des;//描述
            Rect rect = new Rect(KeyboardLayoutConfig.keyGap + (i % (columnCount * 4)) % columnCount * columnWidth, rowHeight * ((i % (columnCount * 4)) / columnCount + 1), KeyboardLayoutConfig.keyGap + ((i % (columnCount * 4)) % columnCount + 1) * columnWidth, rowHeight * ((i % (columnCount * 4)) / columnCount + 2));
            cb.rect = rect;
            cb.roundPaddingRect = new RectF(rect.left + KeyboardLayoutConfig.keyRowGap, rect.top + KeyboardLayoutConfig.keyRowGap, rect.right - KeyboardLayoutConfig.keyRowGap, rect.bottom - KeyboardLayoutConfig.keyRowGap);// 候选的范围
            candidates.add(cb);

            if (i - start == columnCount * 4 - 1) {
                break;
            }
        }
    }

    /**
     * Case 0 flips the lock, speaks the new state and relabels the button. Cases 1 and 2 turn the
     * page, case 3 cancels composition through the service, and case 4 closes the panel.
     */
    public final void handleBottomAction(int pressedBottomIndex) {
        switch (pressedBottomIndex) {
            case 0:
                locked = !locked;
                service.speak(locked ? getLocalizedString(R.string.locked) : getLocalizedString(R.string.closed_lock));//语音播报
                // After locking, the label shows R.string.locked. After unlocking, it goes back to
                // R.string.lock, while the spoken text is R.string.closed_lock.
                bottomWords.get(pressedBottomIndex).text = locked ? getLocalizedString(R.string.locked) : getLocalizedString(R.string.lock);
                break;
            case 1:
                prevPage();
                break;
            case 2:
                nextPage();
                break;
            case 3://删除
                ((ImeService) service).handleCompositionCancel();
                break;
            case 4:
                //收回表情面板
                service.getComposerHelper().closeHandwritingPanel();
                break;

            default:
                break;
        }
    }

    /**
     * Draws one line across the very top and one along the bottom edge of row 0, separating the
     * tab strip from the grid.
     */
    public final void drawDividers(Canvas canvas, Paint paint) {
        int lineHeight = (int) service.getResources().getDimension(R.dimen.line_height);
        paint.setColor(ContextCompat.getColor(service, KeyboardLayoutConfig.blackTheme ? R.color.key_background_stroke_white : R.color.keyboard_background_white));
        canvas.drawRect(0, 0, KeyboardLayoutConfig.keyboardSpan, lineHeight, paint);
        canvas.drawRect(0, rowHeight - lineHeight, KeyboardLayoutConfig.keyboardArea, rowHeight, paint);
    }

    public final String getLocalizedString(int stringId) {
        return service.getString(stringId);
    }

    /**
     * 把选中的表情保存到最近使用列表
     */
    public final void saveRecentEmoji(CandidateWordBean mutableBean) {

        //构建 最近使用的对象
        EmojiBean recentBean = new EmojiBean();
        recentBean.content = mutableBean.text;//文字
        recentBean.des = mutableBean.des;//描述

        ArrayList<EmojiBean> recentEmoji = new ArrayList<>();//新最近使用的表情列表
        recentEmoji.add(recentBean);

        String recentEmojiString = ImeSettings.getInstance(service).getRecentlyEmoji();
        //从SP中取出
        if (TextUtils.isEmpty(recentEmojiString)) {//如果记录为空

            // With nothing stored yet, the history is seeded from a copy of tab 0's list. The
            // match is removed from that copy.
            ArrayList<EmojiBean> emojiBeans = new ArrayList<>(service.emojiTabs.get(0).list);//从默认列表中加表情
            int size = emojiBeans.size();
            for (int i = 0; i < size; i++) {
                EmojiBean oldBean = emojiBeans.get(i);
                if (oldBean.content.equals(recentBean.content)) {//删除旧当前候选
                    emojiBeans.remove(i);
                    break;
                }
            }

            recentEmoji.addAll(emojiBeans);//把表情添加到最近列表中
        } else {

            //解析成 Json 对象
            ArrayList<EmojiBean> emojiBeans = JsonUtils.fromJsonString(recentEmojiString, new TypeToken<ArrayList<EmojiBean>>() {
            });
            //判断列表中是否有当前候选
            if (emojiBeans != null) {//Json不空
                // Only the first entry with the same content is removed, so the emoji moves to the
                // front instead of appearing twice.
                int size = emojiBeans.size();
                for (int i = 0; i < size; i++) {
                    EmojiBean oldBean = emojiBeans.get(i);
                    if (oldBean.content.equals(recentBean.content)) {//删除旧当前候选
                        emojiBeans.remove(i);
                        break;
                    }
                }
                //列表满了
                while (emojiBeans.size() >= 128) {
                    emojiBeans.remove(emojiBeans.size() - 1);//删除最后一行
                }
                // If the stored JSON parses to null, this is skipped and only the new emoji is
                // saved.
                recentEmoji.addAll(emojiBeans);//把表情添加到最近列表中
            }
        }
        //保存入sp
        String json = JsonUtils.toJson2(recentEmoji);
        ImeSettings.getInstance(service).setRecentlyEmoji(json);

    }

    /**
     * Splits the width evenly among the tabs. Each draw stores the tab's hit area in
     * emojiTabBean.rect, and handleTouch tests against it, so tab hits follow the last drawn
     * layout.
     */
    public final void drawTabs(Canvas canvas, Paint paint) {
        int size = service.emojiTabs.size();
        if (size == 0) return;
        int firstLineTop = marginSmall + KeyboardLayoutConfig.offsetY;
        int buttonWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / size;
        for (int i = 0; i < size; i++) {
            EmojiTabBean emojiTabBean = service.emojiTabs.get(i);
            Rect rect = new Rect(i * buttonWidth, firstLineTop, (i + 1) * buttonWidth, rowHeight);
            emojiTabBean.rect = rect;
            // The drawn rect is shifted right by keyGap relative to the hit rect, and its bottom
            // is offsetY + rowHeight instead of rowHeight.
            rect = new Rect(i * buttonWidth + KeyboardLayoutConfig.keyGap, firstLineTop, (i + 1) * buttonWidth + KeyboardLayoutConfig.keyGap, KeyboardLayoutConfig.offsetY + rowHeight);

            if (currentTab == i || pressedTab == i) {
                paint.setColor(currentTab == i || pressedTab == i ? KeyboardLayoutConfig.keyClickColor : itemBackgroundColor);
                canvas.drawRoundRect(new RectF(rect.left + KeyboardLayoutConfig.keyRowGap, rect.top + KeyboardLayoutConfig.keyRowGap, rect.right - KeyboardLayoutConfig.keyRowGap, rect.bottom - KeyboardLayoutConfig.keyRowGap), KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                if (!KeyboardLayoutConfig.blackTheme) {
                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRoundRect(new RectF(rect.left + KeyboardLayoutConfig.keyRowGap, rect.top + KeyboardLayoutConfig.keyRowGap, rect.right - KeyboardLayoutConfig.keyRowGap, rect.bottom - KeyboardLayoutConfig.keyRowGap), KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                    paint.setColor(currentTab == i || pressedTab == i ? KeyboardLayoutConfig.keyClickColor : KeyboardLayoutConfig.keyBackgroundColor);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
            paint.setColor(textColor == Color.WHITE ? (KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK) : textColor);
            // The current or pressed tab uses its raw_select drawable name and the others use
            // raw_normal. Each is resolved by name at draw time, and getIdentifier returns 0 when
            // the name is not found, so that icon is skipped.
            int password_id = service.getResources().getIdentifier((currentTab == i || pressedTab == i) ? service.emojiTabs.get(i).raw_select : service.emojiTabs.get(i).raw_normal, "drawable", service.getPackageName());
            if (password_id > 0) {
                Bitmap bmp = BitmapFactory.decodeResource(service.getResources(), password_id);
                // The icon is a square of side width - 2*bigMargin, centered at rowHeight/2. For
                // example, width 208 and bigMargin 40 give a 128 px square. The bitmap is decoded
                // and recycled on every draw.
                canvas.drawBitmap(bmp, null, new Rect(rect.left + KeyboardLayoutConfig.bigMargin, rowHeight / 2 - (rect.right - rect.left - KeyboardLayoutConfig.bigMargin * 2) / 2, rect.right - KeyboardLayoutConfig.bigMargin, rowHeight / 2 + (rect.right - rect.left - KeyboardLayoutConfig.bigMargin * 2) / 2), null);
                bmp.recycle();
            }
        }
    }

    /**
     * Down and hover-enter clear the keyboard state, then fall through to the move handling. The
     * hit test checks bottom buttons, then tabs, then candidates, and the first hit wins. Speech
     * and feedback fire only when the hovered item changes, so moving within one item stays
     * silent. The method returns true when an item is hit during a move and false otherwise.
     */
    public final boolean handleTouch(MotionEvent event, boolean isLongPress) {
        final int e_action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (e_action) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_DOWN:
                ImeService imeService = (ImeService) service;
                imeService.keyboardView.clearPendingState();//清除 触摸键盘状态
                // 继续按移动处理
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                for (int i = 0; i < bottomWords.size(); i++) {
                    if (bottomWords.get(i).rect.contains(x, y)) {
                        if (pressedBottom != i) {
                            pressedBottom = i;
                            pressedCandidate = -1;
                            pressedTab = -1;
                            service.speak(bottomWords.get(i).text);
                            FeedbackManager.getInstance(service).play(1);
                            FeedbackHelper.getInstance(service).onFocus();
                            // Resting on the delete button posts a KEYCODE_DEL long-press to the
                            // keyboard view. Any other button clears that pending state.
                            if (pressedBottom == deleteIndex) {
                                ((ImeService) service).keyboardView.postLongPress(KeyEvent.KEYCODE_DEL);
                            } else {
                                ((ImeService) service).keyboardView.clearPendingState();//清除手指已经放上去的状态
                            }
                            refreshKeyboard();
                        }
                        return true;
                    }
                }
                ((ImeService) service).keyboardView.clearPendingState();//清除手指已经放上去的状态
                int itemsCount = service.emojiTabs.size();
                for (int i = 0; i < itemsCount; i++) {
                    EmojiTabBean emojiTabBean = service.emojiTabs.get(i);
                    if (emojiTabBean.rect.contains(x, y)) {
                        if (pressedTab != i) {
                            pressedTab = i;
                            pressedBottom = -1;
                            pressedCandidate = -1;
                            service.speak(emojiTabBean.title);
                            FeedbackManager.getInstance(service).play(1);
                            FeedbackHelper.getInstance(service).onFocus();
                            refreshKeyboard();
                        }
                        return true;
                    }
                }
                int macCount = candidates.size();
                for (int i = 0; i < macCount; i++) {
                    CandidateWordBean bean = candidates.get(i);
                    if (bean.rect.contains(x, y)) {
                        if (pressedCandidate != i) {
                            pressedCandidate = i;
                            pressedBottom = -1;
                            pressedTab = -1;
                            service.speak(bean.des);
                            FeedbackManager.getInstance(service).play(1);
                            FeedbackHelper.getInstance(service).onFocus();
                            refreshKeyboard();
                        }
                        return true;
                    }
                }
                // A point that hits no item clears the selection.
                resetSelection();
                refreshKeyboard();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_UP:
                // If the keyboard view already consumed a long-press, the release ends it without
                // committing. A lift at or above offsetY also cancels. Any other lift commits the
                // pressed item, then clears the selection.
                if (((ImeService) service).keyboardView.keyConsumed) {
                    ((ImeService) service).keyboardView.handleLongPressRelease(-1);
                    resetSelection();
                    refreshKeyboard();
                } else if (event.getY() <= KeyboardLayoutConfig.offsetY) {
                    resetSelection();
                    refreshKeyboard();
                } else {
                    commitSelection();
                    resetSelection();
                    refreshKeyboard();
                }
                break;
            default:
                break;
        }

        return false;
    }
}
