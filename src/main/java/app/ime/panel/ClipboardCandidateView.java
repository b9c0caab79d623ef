/*
 * Shows a clipboard panel for the input method, with tab, lock, paging and back buttons on the
 * left and bottom, and up to six clip entries per page on the right. Entries come from a local
 * repository or from two cloud loaders; whichever tab is active copies its list into localClips,
 * which computePageCount, buildPage and layoutPageItems turn into the visible pageItems. Touch or
 * hover moves a single selection between buttons and entries with spoken and haptic feedback.
 * Lifting the finger commits the selection, either running a button action or committing the clip
 * text.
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
import com.wellelor.input_sogou.clip.beans.CloudClipBean;
import com.wellelor.input_sogou.clip.beans.CloudFavoriteBean;
import com.wellelor.input_sogou.clip.beans.LocalClipBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import clipboard.cloud.CloudClipLoader;
import clipboard.cloud.CloudFavoriteLoader;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.sound.FeedbackHelper;
import local.LocalClipQuery;
import local.LocalClipRepository;
import feedback.FeedbackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪切板候选视图
 */
public class ClipboardCandidateView extends BaseCandidatePanel {
    /**
     * Cache of cloud clip entries; it is filled on each successful fetch, whether or not the cloud
     * tab is showing, so switching to that tab later can reuse it without a new request.
     */
    public ArrayList<CandidateWordBean> cloudClips = new ArrayList<>();
    /**
     * Cache of cloud favorite entries, filled the same way as cloudClips and reused by loadTab
     * when the favorites tab is chosen.
     */
    public ArrayList<CandidateWordBean> cloudFavorites = new ArrayList<>();

    /**
     * Left column buttons followed by the bottom row buttons; their positions in this list are the
     * indices that handleAction switches on.
     */
    public ArrayList<CandidateWordBean> leftCandidates = new ArrayList<>();
    public LocalClipRepository localClipLoader;
    public ArrayList<CandidateWordBean> localClips = new ArrayList<>();//当前分类下的全部剪切板内容
    /**
     * Slice of localClips for the current page, rebuilt by buildPage; onDraw and handleTouch index
     * into this list, not into localClips.
     */
    public ArrayList<CandidateWordBean> pageItems = new ArrayList<>();
    /**
     * Matches the six equal row slots that layoutPageItems divides the entry area into.
     */
    public final int pageSize = 6;
    public int tabMode = 0; // 0local 1cloud 2 favorite
    public int pageIndex;
    public int pageCount;

    public int selectedLeftIndex = -1;//记录当前手指落点的左侧的按钮的index
    public int selectedItemIndex = -1;//记录当前手指落点的命中右侧的候选项的index
    /**
     * Set once the finger leaves every button and entry, so the outside feedback plays once per
     * exit rather than on every move event.
     */
    public boolean outsideTouched = false;
    /**
     * When true, committing an entry keeps the panel open for further picks.
     */
    public boolean locked = false;

    public int horizontalPadding;

    public ClipboardCandidateView(ImeService imeService) {
        super(imeService);
        this.localClipLoader = new LocalClipRepository(imeService);
        horizontalPadding = KeyboardLayoutConfig.bigMargin;
        layoutButtons();
        loadTab(tabMode);
        refreshKeyboard();
        loadCloudClips();
        loadCloudFavorites();
    }
    /****************** 触屏事件 ******************/
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getY()<0){
            outsideTouched=false;
            clearSelection();
            refreshKeyboard();
            return true;
        }

        handleTouch(event, false);

        return true;
    }


    /**
     * 左侧按钮点中后执行的操作
     * @param index
     */
    public final void handleAction(int index) {
        switch (index) {
            case 0://local
            case 1://cloud
            case 2://favorite
                tabMode = selectedLeftIndex;
                loadTab(index);
                break;

            case 3://lock
                locked = !locked;
                imeService.speak(locked?getString2(R.string.locked):getString2(R.string.closed_lock));
                // The lock button's own label is swapped so its spoken and drawn text reflect the
                // new state.
                leftCandidates.get(index).text = locked?getString2(R.string.locked):getString2(R.string.lock);
                break;

            case 4://上一页
                if (pageIndex > 0) {
                    pageIndex--;
                    layoutPageItems();
                }
                else
                    imeService.speak(imeService.getString(R.string.is_alread_fist));
                break;

            case 5://下一页
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                    layoutPageItems();
                }
                else
                    imeService.speak(imeService.getString(R.string.is_alread_last_page));
                break;

            case 6://返回
                imeService.getComposerHelper().closeWubiPanel();
                break;

            default:
                break;
        }

    }

    /**
     * 记住是左还是右，分别提交
     */
    public void commitSelection() {
        //提交选中左侧的文字
        if (selectedLeftIndex >= 0) {
            String speakText = leftCandidates.get(selectedLeftIndex).text;
            imeService.speak(speakText);
            FeedbackManager.getInstance(imeService).play(2);
            FeedbackHelper.getInstance(imeService).playClickSound();
            handleAction(selectedLeftIndex);//处理左侧按钮点中后的动作
        }

        //提交选中右侧的文字
        if (selectedItemIndex >= 0) {
            String text = pageItems.get(selectedItemIndex).text;
            imeService.commitWord(text);
            imeService.speak(text);
            FeedbackManager.getInstance(imeService).play(2);
            FeedbackHelper.getInstance(imeService).playClickSound();
            // Closing is skipped while locked, which lets the user commit several clips in a row.
            if (!locked)
            imeService.getComposerHelper().closeWubiPanel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawRect(new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight), paint);
        paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;

        for (int i = 0; i < leftCandidates.size(); i++) {
            CandidateWordBean cwb = leftCandidates.get(i);

            // A button is highlighted when it is the active tab or is under the finger, so the
            // current tab stays marked while another button is touched.
            int bgColor = ( tabMode == i || selectedLeftIndex == i )?KeyboardLayoutConfig.keyClickColor:
                    KeyboardLayoutConfig.blackTheme?KeyboardLayoutConfig.keyBackgroundColor:KeyboardLayoutConfig.functionKeyBackgroundColor;
            paint.setColor(bgColor);
            canvas.drawRoundRect(cwb.roundPaddingRect, KeyboardLayoutConfig.cornerRadius,
                    KeyboardLayoutConfig.cornerRadius, paint);

            //白色主题描边
            if (!KeyboardLayoutConfig.blackTheme) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(cwb.roundPaddingRect, KeyboardLayoutConfig.cornerRadius,
                        KeyboardLayoutConfig.cornerRadius, paint);
                paint.setColor(( tabMode == i)?KeyboardLayoutConfig.keyClickColor:KeyboardLayoutConfig.keyBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }

            // A white text colour is kept only in the dark theme; in the light theme it becomes
            // black so it stays readable on light keys.
            int keyColor = textColor;
            if (keyColor == Color.WHITE)
                keyColor = KeyboardLayoutConfig.blackTheme?Color.WHITE:Color.BLACK;
            paint.setColor(keyColor);
            //分别绘制文字
            canvas.drawText(cwb.text,
                    cwb.rect.left + cwb.rect.width() / 2,
                    cwb.rect.top + cwb.rect.height() / 2 - top / 2F - bottom / 2F, paint);
        }

        paint.setTextSize(KeyboardLayoutConfig.englishTextSize);
        for (int i = 0; i < pageItems.size(); i++) {
            CandidateWordBean cwb = pageItems.get(i);

            paint.setColor(selectedItemIndex == i?KeyboardLayoutConfig.keyClickColor:itemBackgroundColor);
            canvas.drawRoundRect(cwb.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

            //白色主题描边
            if (!KeyboardLayoutConfig.blackTheme) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(cwb.roundPaddingRect, KeyboardLayoutConfig.cornerRadius,
                        KeyboardLayoutConfig.cornerRadius, paint);
                paint.setColor(( tabMode == i)?KeyboardLayoutConfig.keyClickColor:KeyboardLayoutConfig.keyBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }

            int keyColor = textColor;
            if (keyColor == Color.WHITE)
                keyColor = KeyboardLayoutConfig.blackTheme?Color.WHITE:Color.BLACK;
            paint.setColor(keyColor);
            //分别绘制文字
            canvas.drawText(cwb.drawText,
                    cwb.rect.left + cwb.rect.width() / 2,
                    cwb.rect.top + cwb.rect.height() / 2 - top / 2F - bottom / 2F, paint);

        }
    }
    @Override
    public void clearSelection() {
        selectedLeftIndex = -1;
        selectedItemIndex = -1;
        // Also clears the keyboard view's pending state, so no key action from the main keyboard
        // fires after a panel selection is dropped.
        imeService.keyboardView.clearPendingState();
    }
    @Override
    public void onVisibilityChanged(boolean visibility) {
        if (!visibility) {
            ImeUtils.announceInputWay(imeService);
            imeService.keyboardView.invalidateView();
        }
    }
    /**
     * Ceiling division of the clip count by pageSize, for example 13 clips give 13 / 6 = 2 with
     * remainder 1, so 3 pages, and 0 clips give 0 pages. It always returns to the first page and
     * re-lays it out.
     */
    public final void computePageCount() {
        int category = localClips.size()%pageSize;
        pageCount = localClips.size()/pageSize;
        pageIndex = 0;
        if(category != 0){pageCount++;}
        layoutPageItems();
        refreshKeyboard();
    }
    /**
     * Down and hover-enter fall through to the move handling, so every event except release runs
     * the hit test below. Release commits or cancels and returns false; a hit on a button or entry
     * returns true.
     */
    public final boolean handleTouch(MotionEvent event, boolean fromHover) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                imeService.keyboardView.clearPendingState();
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_UP:
                // If the keyboard view already consumed this press as a long press, release only
                // finishes that press and drops the selection without committing.
                if (imeService.keyboardView.keyConsumed) {
                    imeService.keyboardView.handleLongPressRelease(-1);
                    clearSelection();
                    refreshKeyboard();
                    return false;
                }

                //松开的时候分别向左或向右，选中了一个消息就退出，否则保持显示
                if (event.getY() <= KeyboardLayoutConfig.offsetY) {
                    clearSelection();
                    refreshKeyboard();
                    return false;
                }
                commitSelection();
                clearSelection();
                refreshKeyboard();
                return false;
            default:
                return false;
        }

        //设置左侧按钮被命中
        for (int i = 0, size = leftCandidates.size(); i < size; i++) {
            CandidateWordBean word = leftCandidates.get(i);
            if (word.rect.contains(x, y)) {
                outsideTouched = false;
                if (selectedLeftIndex != i) {
                    selectedLeftIndex = i;
                    selectedItemIndex = -1;
					// 第一次进入该下标才播报和震动，避免重复播报
                    imeService.speak(leftCandidates.get(selectedLeftIndex).text);
                    FeedbackManager.getInstance(imeService).play(1);
                    FeedbackHelper.getInstance(imeService).onFocus();
                    imeService.keyboardView.clearPendingState();
                    refreshKeyboard();
                }
                return true;
            }
        }

        // From here the finger is not on any button, so pending key state is dropped before
        // entries are hit tested.
        imeService.keyboardView.clearPendingState();
        int size = pageItems.size();
        for (int index = 0; index < size; ++index) {
            CandidateWordBean cwb = pageItems.get(index);
            if (cwb.rect.contains(x, y)){
                outsideTouched = false;
                if (selectedItemIndex != index) {
                    selectedItemIndex = index;
                    selectedLeftIndex = -1;
					// 第一次进入下标时播报与震动
                    imeService.speak(cwb.text);
                    FeedbackManager.getInstance(imeService).play(1);
                    FeedbackHelper.getInstance(imeService).onFocus();
                    refreshKeyboard();
                }
                return true;
            }
        }

        // The outside cue plays once on leaving all targets; outsideTouched is reset when a target
        // is hit again.
        if (!outsideTouched) {
            outsideTouched = true;
            FeedbackManager.getInstance(imeService).play(15);
            FeedbackHelper.getInstance(imeService).onFocus();
        }

        // The two indices differ only when one of them is set, so this clears and redraws just
        // when a selection actually exists.
        if (selectedLeftIndex != selectedItemIndex) {
            clearSelection();
            refreshKeyboard();
        }
        return false;
    }

    /**
     * 加载云端收藏
     */
    public final void loadCloudFavorites() {
        if(tabMode == 2)
            imeService.speak("请求中，请稍等");
        CloudFavoriteLoader loader = new CloudFavoriteLoader();
        // Results arrive in a callback, and by then the user may have switched tabs, so tabMode is
        // checked again inside onSuccess before the visible list is replaced.
        loader.fetchFavorites(imeService, 1, 100, 1, new CloudFavoriteLoader.FavoriteListCallback() {
            @Override
            public void onError(String message) {
                imeService.speak(message);
            }

            @Override
            public void onSuccess(ArrayList<CloudFavoriteBean> publishList) {
                if(publishList == null || publishList.size() == 0){
                    if(tabMode == 2)
                        imeService.speak(imeService.getString(R.string.no_data));
                }

                else{
                    // Each entry gets fresh empty rects here; real coordinates are assigned later
                    // by layoutPageItems when the entry lands on a page.
                    ArrayList<CandidateWordBean> temp = new ArrayList<>();
                    for(int o=0;o<publishList.size();o++){
                        CandidateWordBean model = new CandidateWordBean();
                        model.text = publishList.get(o).getText();
                        model.index = o;
                        model.rect = new Rect();//矩形
                        model.roundPaddingRect = new RectF();
                        temp.add(model);
                    }
                    if(tabMode == 2){
                        localClips.clear();
                        localClips.addAll(temp);
                        computePageCount();

                    }

                    // The cache is refreshed even when another tab is showing, which lets loadTab
                    // reuse it without another request.
                    cloudFavorites.clear();
                    cloudFavorites.addAll(temp);

                }
            }
        });
    }

    /**
     * 云端
     */
    public final void loadCloudClips() {
        if(tabMode == 1)
            imeService.speak("请求中，请稍等");
        CloudClipLoader loader = new CloudClipLoader();
        loader.fetchTransmitList(imeService, 1, 100, 1, new CloudClipLoader.ClipListCallback() {
            @Override
            public void onError(String message) {
                imeService.speak(message);
            }

            @Override
            public void onSuccess(ArrayList<CloudClipBean> publishList) {
                if(publishList == null || publishList.size() == 0){
                    if(tabMode == 1)
                    imeService.speak(imeService.getString(R.string.no_data));
                }

                else{
                    ArrayList<CandidateWordBean> temp = new ArrayList<>();
                    for(int o=0;o<publishList.size();o++){
                        CandidateWordBean model = new CandidateWordBean();
                        model.text = publishList.get(o).getText();
                        model.index = o;
                        model.rect = new Rect();//矩形
                        model.roundPaddingRect = new RectF();
                        temp.add(model);
                    }
                    // The same objects are added to both localClips and cloudClips, so layout
                    // changes made to displayed entries also apply to the cached ones.
                    if(tabMode == 1){
                        localClips.clear();
                        localClips.addAll(temp);
                        computePageCount();

                    }

                    cloudClips.clear();
                    cloudClips.addAll(temp);

                }
            }
        });
    }


    public final String getString2(int r){
        return imeService.getString(r);
    }
    /**
     * The parameter shadows the field of the same name, and every branch reads the parameter. The
     * visible list is cleared first so stale entries from the previous tab are not shown while
     * data loads.
     */
    public final void loadTab(int tabMode) {

        if(tabMode == 0){
            localClips.clear();
            refreshKeyboard();
            // The local query is asynchronous; the list is emptied again in the callback so a
            // result that lands after another clear does not duplicate entries.
            localClipLoader.queryClips(100, new LocalClipQuery.LocalClipListener() {
                @Override
                public void onLoaded(List<LocalClipBean> clipboardModels) {
                    if(clipboardModels.size() == 0)
                        imeService.speak("本地" + imeService.getString(R.string.no_data));
                    localClips.clear();
                    for(int o=0;o<clipboardModels.size();o++){
                        CandidateWordBean model = new CandidateWordBean();
                        model.text = clipboardModels.get(o).getText();
                        model.index = o;
                        model.rect = new Rect();//矩形
                        model.roundPaddingRect = new RectF();
                        localClips.add(model);
                    }
                    computePageCount();
                }
            });
        }

        else if(tabMode == 1){
            localClips.clear();
            // Repaginating the empty list first resets pageIndex and pageItems, so old entries
            // disappear even when the cloud fetch is still pending.
            computePageCount();
            if(cloudClips.size() > 0){
                localClips.addAll(cloudClips);
                computePageCount();
            }
            else
                loadCloudClips();
        }

        else if(tabMode == 2){
            localClips.clear();
            computePageCount();
            if(cloudFavorites.size() > 0){
                localClips.addAll(cloudFavorites);
                computePageCount();
            }
            else
                loadCloudFavorites();
        }

    }

    /**
     * Copies one page of references, for example pageIndex 2 with 13 clips takes indices 12 to 12,
     * because the end is capped at the list size.
     */
    public final void buildPage() {
        pageItems.clear();
        int startIndex = pageIndex * pageSize;
        int endIndex = Math.min(startIndex + pageSize, localClips.size());
        for (int i = startIndex; i < endIndex; i++) {
            pageItems.add(localClips.get(i));
        }
    }
    /**
     * Left buttons take a fifth of the width and share the height that remains after a fifth of
     * the usable height (totalHeight minus two offsets) is set aside for the bottom row. For
     * example, 500 usable and 4 labels give (500 - 100) / 4 = 100 each.
     */
    public final void layoutButtons() {//左侧大位按钮
        leftCandidates.clear();
        int buttonWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 5;
        String[] left = imeService.getResources().getStringArray(R.array.clipboard_left);
        int buttonHeight = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2 - (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2)/5)/left.length;
        for (int i = 0; i < left.length; i++) {
            CandidateWordBean model = new CandidateWordBean();
            model.rect = new Rect(KeyboardLayoutConfig.keyGap,KeyboardLayoutConfig.offsetY + i*buttonHeight, KeyboardLayoutConfig.keyGap + buttonWidth,KeyboardLayoutConfig.offsetY +(i+1)*buttonHeight);
            // The drawn shape is inset by keyRowGap on every side, while the larger rect is kept
            // for hit testing so touches in the gaps still count.
            model.roundPaddingRect = new RectF(model.rect.left+KeyboardLayoutConfig.keyRowGap, model.rect.top+KeyboardLayoutConfig.keyRowGap,
                    model.rect.right - KeyboardLayoutConfig.keyRowGap, model.rect.bottom - KeyboardLayoutConfig.keyRowGap);
            model.index = i;
            model.text = left[i];
            leftCandidates.add(model);
        }

        // Bottom buttons are quarter-width cells placed in the fifth of five rows, spanning the
        // full width under both columns.
        buttonWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 4;
        buttonHeight = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2)/5;
        String[] bottom = imeService.getResources().getStringArray(R.array.clipboard_bottom);
        for (int i = 0; i < bottom.length; i++) {
            // Bottom indices continue after the left ones, which keeps a single index space for
            // handleAction and handleTouch.
            int index = i+left.length;
            CandidateWordBean model = new CandidateWordBean();
            //下方按钮的位置
            model.rect = new Rect(KeyboardLayoutConfig.keyGap+(i)*buttonWidth,KeyboardLayoutConfig.offsetY+4*buttonHeight,
                    KeyboardLayoutConfig.keyGap+(i+1)*buttonWidth, KeyboardLayoutConfig.offsetY+5*buttonHeight);
            model.roundPaddingRect = new RectF(model.rect.left+KeyboardLayoutConfig.keyRowGap, model.rect.top+KeyboardLayoutConfig.keyRowGap,
                    model.rect.right- KeyboardLayoutConfig.keyRowGap, model.rect.bottom- KeyboardLayoutConfig.keyRowGap);
            model.index = index;
            model.text = bottom[i];
            leftCandidates.add(model);
        }

    }

    /**
     * Must run after layoutButtons, because the entry column starts at the width of the first
     * button and the last entry aligns with the last bottom button.
     */
    public final void layoutPageItems() { // 计算候选项布局参数
        int firstButtonWidth = leftCandidates.get(0).rect.width();
        int width = KeyboardLayoutConfig.keyboardArea - firstButtonWidth - KeyboardLayoutConfig.keyGap * 2;
        int height;  //除去底部按钮后的高度
        height = KeyboardLayoutConfig.totalHeight - (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 5;

        Paint paint = new Paint();
        paint.setTextSize(KeyboardLayoutConfig.englishTextSize);

        // Six equal slots over the height above the bottom row, matching pageSize.
        int aHeight = (height) / 6;
        buildPage();
        int cCount = pageItems.size();
        // The width of one CJK character is the unit for estimating how many characters fit.
        float pWidth = paint.measureText("你");
        for (int i = 0; i < cCount; ++i) {
            CandidateWordBean cwb = pageItems.get(i);
            String text = cwb.text;
            float textWidth = paint.measureText(text) + horizontalPadding * 2;
            // Text wider than the column, padding included, is cut to the number of character
            // widths that fit. For example, a width of 600 and a unit of 40 give 15; text longer
            // than 15 keeps 13 characters plus an ellipsis, while cuts under 12 characters drop
            // nothing extra.
            if (textWidth > width) {
                int num = (int) (width / pWidth);
                if (num < text.length()) {
                    text = text.substring(0, num >= 12 ? num - 2 : num); //过长时截断并加省略号
                    text += "...";
                }
            }

            cwb.drawText = text;
            cwb.rect.left = firstButtonWidth + KeyboardLayoutConfig.keyGap;
            cwb.rect.right = firstButtonWidth + KeyboardLayoutConfig.keyGap + width;
            cwb.rect.top = i * aHeight;
            // When the page is full, the sixth entry stretches or shrinks to meet the top of the
            // last bottom button, closing any rounding gap between the slots and the bottom row.
            if (i == cCount-1 && cCount == 6 )
                cwb.rect.bottom = leftCandidates.get(leftCandidates.size() - 1).rect.top;
            else
                cwb.rect.bottom =  (i + 1) * aHeight;
            // Unlike the buttons, the bottom is inset by only 1 pixel, so consecutive entries sit
            // almost flush vertically.
            cwb.roundPaddingRect = new RectF(cwb.rect.left + KeyboardLayoutConfig.keyRowGap, cwb.rect.top + KeyboardLayoutConfig.keyRowGap,
                    cwb.rect.right - KeyboardLayoutConfig.keyRowGap, cwb.rect.bottom - 1);
        }
    }
}
