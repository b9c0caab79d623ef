/*
 * Shows the editor's candidate list as a paged grid of up to five rows, with a row of function
 * buttons at the bottom, and drives it by touch and hover with speech and feedback.
 * updateCandidates copies candidates from the editor's candidate view and builds the buttons.
 * onDraw lays out a page the first time it is drawn, stores each slot in the candidate beans and
 * the page range in pageInfos, and on later frames just repaints those stored rectangles.
 * handleTouch hit-tests the visible page or the buttons, and on release commits a candidate or
 * runs a button action such as turning the page. rowHeight is set in setActive before the buttons
 * are built, because both the rows and the buttons are sized from it.
 */
package app.ime.panel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import app.ime.core.AssociateConfig;
import app.ime.core.KeyboardLayoutConfig;
import feedback.FeedbackManager;
import app.ime.sound.FeedbackHelper;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidatePageInfoBean;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多行候选栏：候选词按行排列并分页显示，底部为更多功能按钮
 */
public class CandidateBar2 extends BaseCandidatePanel {

    //候选词列表
    public ArrayList<CandidateWordBean> candidates = new ArrayList<>();
    //更多功能按钮的显示区域列表
    public ArrayList<Rect> moreRects = new ArrayList<>();
    //更多功能按钮的文本列表
    public ArrayList<String> moreTexts = new ArrayList<>();
    //当前选中位置
    public int selected = -1;
    /**
     * 是否在更多模式下
     * true: 在更多按钮上
     * false: 在候选词上
     */
    public boolean moreMode;

    //当前页第一个候选词的下标
    public int pageStart;
    //当前页最后一个候选词之后的下标
    public int pageEnd;
    //当前页序号
    public int pageIndex;
    //分页信息
    public HashMap<Integer, CandidatePageInfoBean> pageInfos = new HashMap<>();
    /**
     * One paint is shared by every shape and text in onDraw. Its color, style and text size are
     * set again before each use, so leaving the style as STROKE would turn the next fill into an
     * outline.
     */
    public Paint paint;
    //文本内间距
    public int textPadding = KeyboardLayoutConfig.bigMargin;
    //最大行宽
    public int maxRowWidth = KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.offsetY * 2;
    //带间距的字符高度
    public int rowHeight;

    /**
     * The candidate text size set here is applied again on every draw, because onDraw switches to
     * the button text size after drawing the candidates.
     */
    public CandidateBar2(ImeService ime) {
        super(ime);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_big_candidate));
    }

    /**
     * 绘制候选词：新的一页最多排 5 行，之后绘制更多功能按钮
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Fills the full panel from the top down to totalHeight, so nothing from the previous page
        // stays visible.
        paint.setColor(backgroundColor);
        Rect rect = new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight);
        canvas.drawRect(rect, paint);
        paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_big_candidate));
        paint.setTextAlign(Paint.Align.CENTER);

        // Font top is negative and bottom is positive. Subtracting half of their sum from a box's
        // center puts the glyphs' middle on that center: with top -40 and bottom 10, the baseline
        // lands 15 px below center.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        int w = 0;
        int size = candidates.size();
        if (candidates.size() > 0) {
            // Equal pageStart and pageEnd mark a page that has not been laid out yet: both are 0
            // after clearCandidates, and both equal the old end after a next-page release. Layout
            // then runs from pageEnd, moves it forward row by row and stores the range. Otherwise
            // the else branch repaints the stored rectangles.
            if (pageStart == pageEnd){
                int rowIndex = 0;
                // At most five rows are laid out per page, and the loop stops early once the last
                // candidate is placed. rowHeight is a sixth of the usable height, which leaves one
                // row for the buttons.
                rowIndexLoop:
                for (int row = 0; row < 5; row++) {
                    rowIndex++;
                    int colIndex = 0;
                    // Each row starts at the first unplaced candidate. w holds the running right
                    // edge in pixels, and colIndex holds the offset of the last candidate accepted
                    // into the row.
                    int i = pageEnd;
                    while (i < size) {
                        CandidateWordBean candidate = candidates.get(i);
                        String text = candidate.text;
                        // A slot's width is the text width plus textPadding on both sides.
                        float width = paint.measureText(text) + textPadding * 2;
                        if (w - KeyboardLayoutConfig.offsetY > maxRowWidth) {
                            colIndex--;
                            break;
                        }
                        // A candidate at least as wide as a row gets a row to itself, spanning
                        // offsetY to offsetY plus maxRowWidth. It is placed only if it starts the
                        // row, so there is no spare width and colIndex 0 places only this one.
                        if (width >= maxRowWidth) {
                            //过宽的词只在行首时放置，否则留到下一行
                            if (i != pageEnd) {
                                break;
                            }
                            Rect r = candidate.rect;
                            r.left = KeyboardLayoutConfig.offsetY;

                            r.top = (rowIndex - 1) * rowHeight;

                            r.right = maxRowWidth + r.left;

                            r.bottom = rowIndex * rowHeight;
                            colIndex = 0;
                            break;
                        }
                        //候选词显示的位置
                        Rect r = candidate.rect;
                        // The first candidate in a row is indented by offsetY. Each later one
                        // starts at the previous candidate's right edge.
                        r.left = w + (i == pageEnd ? KeyboardLayoutConfig.offsetY : 0);

                        r.top = (rowIndex - 1) * rowHeight;

                        w = (int) (w + (width + (i == pageEnd ? KeyboardLayoutConfig.offsetY : 0)));
                        r.right = w;

                        r.bottom = rowIndex * rowHeight;
                        // A candidate that pushes past the row width is not counted: colIndex
                        // still points at the previous one, so this candidate starts the next row
                        // instead. Example with maxRowWidth 1000, offsetY 20 and 300 px slots:
                        // right edges are 320, 620, 920, then 1220 overflows, so the row holds
                        // three.
                        if (w - KeyboardLayoutConfig.offsetY > maxRowWidth) {
                            break;
                        }
                        colIndex = i - pageEnd;
                        // colIndex 5 means six candidates are in the row, so a row never holds
                        // more than six.
                        if (colIndex == 5) {
                            break;
                        }
                        i++;
                    }
                    // endIndex is the row's last candidate. Clamping it to size minus one covers a
                    // row that ran out of candidates.
                    int endIndex = pageEnd + colIndex;
                    endIndex = endIndex < size ? endIndex : size - 1;
                    // Spare width is the gap from the last right edge to offsetY plus maxRowWidth,
                    // split equally across the row. In the example, 1000 - 920 + 20 = 100 gives p
                    // = 33, so the slots become 20-353, 353-686 and 686-1019. Integer division can
                    // leave a few pixels unused.
                    w = maxRowWidth - candidates.get(endIndex).rect.right + KeyboardLayoutConfig.offsetY;
                    int p = w / (colIndex + 1);
                    // This second pass widens each slot by p, starts it at the previous slot's new
                    // right edge, moves the row down by offsetY, and paints it.
                    for (int j = pageEnd; j < pageEnd + colIndex + 1; j++) {
                        CandidateWordBean candidate1 = candidates.get(j);
                        int candidateWidth = candidate1.rect.width();
                        if(j != pageEnd){
                            candidate1.rect.left = candidates.get(j - 1).rect.right;
                            candidate1.rect.right = candidate1.rect.left + candidateWidth + p;
                            candidate1.rect.top = candidate1.rect.top + KeyboardLayoutConfig.offsetY;
                            candidate1.rect.bottom = candidate1.rect.bottom + KeyboardLayoutConfig.offsetY;
                        }else {
                            candidate1.rect.left = KeyboardLayoutConfig.offsetY;
                            candidate1.rect.right = KeyboardLayoutConfig.offsetY + p + candidateWidth;
                            candidate1.rect.top = candidate1.rect.top + KeyboardLayoutConfig.offsetY;
                            candidate1.rect.bottom = candidate1.rect.bottom + KeyboardLayoutConfig.offsetY;
                        }
                        // Gray marks the selected candidate only while the selection is on
                        // candidates, because selected indexes the buttons instead when moreMode
                        // is on.
                        if (!moreMode && selected == j) {
                            paint.setColor(ContextCompat.getColor(imeService, R.color.gray));
                        } else {
                            paint.setColor(itemBackgroundColor);
                        }
                        //控制候选词与边的边距
                        Rect r = candidate1.rect;
                        // The painted box is inset by keyRowGap on every side to leave gaps
                        // between slots. It is saved in roundPaddingRect so repaints of this page
                        // reuse it, while rect keeps the full slot used for touch hit-testing.
                        RectF roundRect = new RectF(r.left + KeyboardLayoutConfig.keyRowGap,
                                r.top + KeyboardLayoutConfig.keyRowGap,
                                r.right - KeyboardLayoutConfig.keyRowGap,
                                r.bottom - KeyboardLayoutConfig.keyRowGap);
                        canvas.drawRoundRect(roundRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                        candidate1.roundPaddingRect = roundRect;
                        if (!KeyboardLayoutConfig.blackTheme) {
                            paint.setColor(strokeColor);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawRoundRect(roundRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                            paint.setStyle(Paint.Style.FILL);
                        }
                        // A textColor of -1 means no theme color was given: the text is white (the
                        // int -1 as ARGB) on the black theme and black otherwise.
                        paint.setColor(textColor == -1 ? (KeyboardLayoutConfig.blackTheme ? -1 : Color.BLACK) : textColor);
                        canvas.drawText(candidate1.text, r.left + r.width() / 2, r.top + r.height() / 2 - top / 2 - bottom / 2, paint);
                    }
                    // Moves past the row's colIndex + 1 candidates and resets the running width
                    // for the next row.
                    pageEnd = pageEnd + colIndex + 1;
                    w = 0;
                    if (pageEnd == size){
                        break rowIndexLoop;
                    }
                }
                // Stores this page's range under its index so that a previous-page release can
                // restore it without laying it out again.
                CandidatePageInfoBean candidatePageInfoBean = new CandidatePageInfoBean(pageStart, pageEnd);
                pageInfos.put(pageIndex, candidatePageInfoBean);
            }else{
                // The repaint path reads the roundPaddingRect and rect values saved during layout,
                // so no measuring is done here.
                for (int i = pageStart; i < pageEnd; i++) {
                    if (!moreMode && selected == i) {
                        paint.setColor(ContextCompat.getColor(imeService, R.color.gray));
                    } else {
                        paint.setColor(itemBackgroundColor);
                    }
                    CandidateWordBean candidate = candidates.get(i);
                    canvas.drawRoundRect(candidate.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                    if (!KeyboardLayoutConfig.blackTheme) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE); //确定填充样式
                        canvas.drawRoundRect(candidate.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                        paint.setStyle(Paint.Style.FILL);
                    }
                    paint.setColor(textColor == -1 ? (KeyboardLayoutConfig.blackTheme ? -1 : Color.BLACK) : textColor);
                    String text = candidate.text;
                    canvas.drawText(text, candidate.rect.left + candidate.rect.width() / 2, candidate.rect.top + candidate.rect.height() / 2 - top / 2 - bottom / 2, paint);
                }
            }
        }

        // Buttons use their own text size, so the font metrics used for centering are read again.
        paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_big));
        Paint.FontMetrics topMetrics = paint.getFontMetrics();
        top = topMetrics.top;
        bottom = topMetrics.bottom;
        // Buttons are drawn on every frame, even when there are no candidates, from the moreRects
        // list that buildMoreButtons fills.
        for (int i = 0; i < moreRects.size(); i++) {
            //控制背景填充颜色
            if (moreMode && selected == i) {
                paint.setColor(ContextCompat.getColor(imeService, R.color.gray));
            } else {
                paint.setColor(itemBackgroundColor);
            }

            //控制按钮与边的边距
            Rect tipRect = new Rect(moreRects.get(i).left + KeyboardLayoutConfig.keyRowGap,
                    moreRects.get(i).top + KeyboardLayoutConfig.keyRowGap,
                    moreRects.get(i).right - KeyboardLayoutConfig.keyRowGap,
                    moreRects.get(i).bottom - KeyboardLayoutConfig.keyRowGap);

            canvas.drawRoundRect(new RectF(tipRect), KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
            //填充边框轮廓
            if (!KeyboardLayoutConfig.blackTheme) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(new RectF(tipRect), KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
            }

            // The style goes back to FILL after the optional outline, so the text and the next
            // button's fill are not drawn as strokes.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor == -1 ? (KeyboardLayoutConfig.blackTheme ? -1 : Color.BLACK) : textColor);
            canvas.drawText(moreTexts.get(i),
                    moreRects.get(i).left + moreRects.get(i).width() / 2,
                    moreRects.get(i).top + moreRects.get(i).height() / 2 - top / 2 - bottom / 2,
                    paint);
        }

    }

    /**
     * Removes the highlight and puts focus back on candidates, leaving the paging as it is.
     */
    @Override
    public void clearSelection() {
        selected = -1;
        moreMode = false;
    }

    /**
     * On activation, rowHeight is computed before updateCandidates, because buildMoreButtons
     * places the button row from it and onDraw sizes every candidate row with it.
     */
    @Override
    public void setActive(boolean active) {
        if (active) {
            setPanelAlpha(KeyboardLayoutConfig.keyboardHeight + KeyboardLayoutConfig.candidateHeight - imeService.editorPanel.getCandidateView().getDividerY());
            //计算带间距的字符高度
            rowHeight = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 6;
            updateCandidates();
        } else {
            // On deactivation, the local list and paging are emptied first. The editor is then
            // asked to refresh its candidates only while composing text is still pending.
            clearCandidates();
            if (!TextUtils.isEmpty(AssociateConfig.getInstance(imeService).getInputState().getComposing())) {
                imeService.editorPanel.refreshCandidates();
            }
            // When the editor panel is expanded, its first candidate's text goes to
            // commitWithExplanation; otherwise the current input way is announced.
            if (imeService.editorPanel.isExpanded()) {
                imeService.editorPanel.commitWithExplanation(imeService.editorPanel.getCandidateView().getCandidate(0).text);
            } else {
                ImeUtils.announceInputWay(imeService);
            }
            imeService.keyboardView.invalidateView();
        }
    }

    /**
     * Down, move and hover events update the selection by hit-testing, and up or hover-exit act on
     * it. Everything from the first button's top edge down counts as button area, so
     * buildMoreButtons must have filled moreRects before any touch arrives. Always returns false;
     * onTouch decides what is consumed.
     */
    public final boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_MOVE:
                if (event.getY() >= moreRects.get(0).top) {        //动作在“更多”模式
                    // Moving between candidates and buttons clears selected, because the same
                    // integer indexes two different lists.
                    if (!moreMode) {
                        selected = -1;
                    }
                    moreMode = true;
                    //判断-触摸点在那个“更多”按钮内
                    for (int i = 0; i < moreRects.size(); i++) {
                        if (moreRects.get(i).contains(x, y)) { //判断触摸点是否在当前”更多“按键上
                            // selectItem returns early when the index is already selected, so
                            // dragging within one button does not repeat speech or feedback.
                            selectItem(i);
                            return false;
                        }
                    }
                    selected = -1;
                } else {
                    if (moreMode) {
                        selected = -1;
                    }
                    moreMode = false;
                    //判断-触摸点在那个候选词内
                    int start = this.pageStart;
                    int end = pageEnd;
                    for (int i = start; i < end; i++) {      //循环候选范围，
                        CandidateWordBean candidate = candidates.get(i);
                        if (candidate.rect.contains(x, y)) {       //判断触摸点是否在当前候选词上
                            selectItem(i);
                            return false;
                        }
                    }
                    selected = -1;
                }
                refreshKeyboard();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_UP:
                // A release with nothing selected does nothing.
                if (selected == -1) {
                    break;
                }
                // Releasing inside the top offsetY margin cancels: the panel is reset and nothing
                // is committed.
                if (event.getY() <= KeyboardLayoutConfig.offsetY) {
                    this.reset();
                    refreshKeyboard();
                    break;
                }
                //有点击按钮后抬升操作
                if (moreMode) {
                    // Button 2 plays its own feedback pattern further down, so the shared release
                    // pattern is skipped for it.
                    if (selected != 2) {
                        FeedbackManager.getInstance(imeService).play(2);
                    }
                    //音效反馈
                    FeedbackHelper.getInstance(imeService).playClickSound();
                    switch (selected) {
                        case 0:
                            // Previous page lowers pageIndex and restores the range from
                            // pageInfos. On page 0 it announces that this is already the first
                            // page.
                            if (pageIndex > 0) {
                                pageIndex = pageIndex - 1;
                                //候选词分页信息
                                CandidatePageInfoBean candidatePageInfoBean = pageInfos.get(pageIndex);
                                if (candidatePageInfoBean != null) {
                                    pageStart = candidatePageInfoBean.start;
                                    pageEnd = candidatePageInfoBean.end;
                                }
                                imeService.speak(moreTexts.get(selected));
                            } else {
                                imeService.speak(imeService.getString(R.string.is_alread_fist));
                            }
                            break;
                        case 1:
                            boolean hasNextPage = imeService.editorPanel.hasNextPage();
                            // The last page is reached when every local candidate has been shown
                            // (pageEnd is past the final index) and the editor has no further
                            // page.
                            if (pageEnd > candidates.size() - 1 && !hasNextPage) {
                                imeService.speak(imeService.getString(R.string.is_alread_last_page));
                            } else {
                                imeService.speak(moreTexts.get(selected));
                                CandidatePageInfoBean candidatePageInfoBean = pageInfos.get(pageIndex);
                                if (candidatePageInfoBean != null) {
                                    // Setting both pageStart and pageEnd to the old end makes the
                                    // next onDraw lay out a new page starting there.
                                    pageStart = pageEnd = candidatePageInfoBean.end;
                                    pageIndex = pageIndex + 1;
                                    CandidatePageInfoBean pageInfoBean = pageInfos.get(pageIndex);
                                    // If the new page is not stored yet and the editor has more,
                                    // refreshSuggestions is called and the method returns at once,
                                    // skipping the reset and refreshKeyboard below.
                                    if (pageInfoBean == null && hasNextPage) {
                                        imeService.editorPanel.refreshSuggestions();
                                        return false;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Button 2 clears the local list and paging and sends a backspace to
                            // the editor panel. When that panel is expanded, its first candidate's
                            // text then goes to commitWithExplanation.
                            clearCandidates();
                            FeedbackManager.getInstance(imeService).play(5);
                            imeService.editorPanel.backspace();
                            if (imeService.editorPanel.isExpanded()) {
                                imeService.editorPanel.commitWithExplanation(imeService.editorPanel.getCandidateView().getCandidateText(0));
                            }
                            break;
                        case 3:
                            imeService.getComposerHelper().closeSymbolPanel();
                            break;
                    }
                } else {
                    //点击候选词处理
                    CandidateWordBean candidate = new CandidateWordBean();
                    candidate.text = candidates.get(selected).text;
                    candidate.index =candidates.get(selected).index;
                    clearCandidates();
                    imeService.editorPanel.getCandidateView().commitCandidate(candidate);
                    FeedbackManager.getInstance(imeService).play(2);
                    FeedbackHelper.getInstance(imeService).playClickSound();
                }
                this.reset();
                refreshKeyboard();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Adds one button per string in the resource array along the bottom row, each a quarter of the
     * usable width, ending keyRowGap above totalHeight. Example: keyboardArea 1080 and offsetY 20
     * give w 260, so button 1 spans 280 to 540. Both lists are cleared first so moreRects and
     * moreTexts stay index-aligned, which handleTouch and selectItem rely on.
     */
    public final void buildMoreButtons() {
        moreRects.clear();
        moreTexts.clear();

        String[] moreFunction = imeService.getResources().getStringArray(R.array.more_candidate_function);
        int w = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.offsetY * 2) / 4;

        for (int i = 0; i < moreFunction.length; i++) {
            Rect rect = new Rect(KeyboardLayoutConfig.offsetY + w * i,
                    KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.keyRowGap - rowHeight,
                    KeyboardLayoutConfig.offsetY + w * (i + 1),
                    KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.keyRowGap);
            moreRects.add(rect);
            moreTexts.add(moreFunction[i]);
        }
    }

    /**
     * 更新候选词列表并重置选中状态
     */
    public void updateCandidates() {
        // Selection goes back to candidates. An empty local list takes all of the editor's
        // candidates and restarts at page 0. Otherwise only the entries past the current count are
        // appended, so existing beans keep their stored rectangles. The editor's list must be at
        // least as long as the local one, or subList throws.
        selected = -1;
        moreMode = false;
        buildMoreButtons();
        ArrayList<CandidateWordBean> candidates1 = imeService.editorPanel.getCandidateView().getCandidates();
        if (candidates.size() == 0) {
            pageIndex = 0;
            candidates.addAll(candidates1);
        } else {
            candidates.addAll(candidates1.subList(candidates.size(), candidates1.size()));
        }
        refreshKeyboard();
    }

    /**
     * Every event is reported as consumed, whatever handleTouch returns.
     */
    public boolean onTouch(MotionEvent event) {
        if (handleTouch(event)){
            return true;
        }
        return true;
    }

    /**
     * 清空候选列表
     */
    public void clearCandidates() {
        // Zeroing both pageStart and pageEnd marks page 0 as not laid out. The stored ranges are
        // dropped along with the list they index into. moreMode is left unchanged.
        candidates.clear();
        selected = -1;
        pageStart = 0;
        pageInfos.clear();
        pageIndex = 0;
        pageEnd = 0;
    }

    /**
     * 选中指定位置的按钮或候选词并朗读
     */
    public final void selectItem(int index) {
        // Selecting the index that is already selected is ignored, so repeated move events over
        // one item stay silent. moreMode must already be set, since it decides whether the index
        // reads a button text to speak or a candidate whose text goes to commitWithExplanation.
        if (selected == index) {
            return;
        }
        selected = index;
        if (moreMode) {
            imeService.speak(moreTexts.get(index));
        } else {
            imeService.editorPanel.commitWithExplanation(candidates.get(index).text);
        }
        FeedbackManager.getInstance(imeService).play(1);
        FeedbackHelper.getInstance(imeService).onFocus();
        refreshKeyboard();
    }

}
