/*
 * Runs the AI panel of the input method. It loads AI functions from remote config or a bundled
 * JSON resource and shows them ten per page in a two-column grid above a row of control boxes.
 * Once a streamed answer arrives it switches to a result view. handleTouch and handleHover
 * hit-test boxes, store the focus in selectedIndex or selectedItemIndex, speak the focused label
 * and redraw. On release, onGestureUp runs a control or calls requestAi. The stream callback sets
 * resultText and hasResult, and hasResult picks which boxes onDraw paints and handleHover tests.
 */
package app.ime.panel;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.AIFunctionBean;
import com.wellelor.input_sogou.bean.AIUpdateLogBean;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.VivoImageInfoBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.FileUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyboardLayoutConfig;
import ime.ImeOperations;
import vivo.stream.StreamRequester;
import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;

public class AiCandidatePanel extends BaseCandidatePanel {

    /**
     * 每页显示条目数
     */
    public final int pageSize = 10;

    /**
     * 当前页码（从0开始）
     */
    public int pageIndex;

    /**
     * 总页数
     */
    public int pageCount;

    /**
     * 当前操作的按钮
     */
    public KeyDefinition lastSelection;

    /**
     * 当前操作的选项item
     */
    public int selectedItemIndex = -1;

    /**
     * 当前操作的候选区域下标
     */
    public int selectedIndex = -1;

    /**
     * 当前展示的候选标注
     */
    public ArrayList<CandidateWordBean> leftCandidates;

    /**
     * 当前展示的ai功能条目
     */
    public ArrayList<AIFunctionBean> pageItems;
    /**
     * 所有AI功能
     */
    public ArrayList<AIFunctionBean> allFunctions = new ArrayList<>();

    /**
     * 当前选中的AI功能
     */
    public AIFunctionBean currentFunction;

    /**
     * 文本留白
     */
    public int textPadding;

    /**
     * 结果候选标注文字
     */
    public ArrayList<CandidateWordBean> resultCandidates = new ArrayList<>();

    /**
     * Text of the last finished stream. requestAi sends it back as the assistant turn when
     * regenerating, and continueOrCommit commits it.
     */
    public String resultText;

    /**
     * 是否正确生成了结果
     */
    public boolean hasResult;

    /**
     * 结果生成完成了
     */
    public boolean resultFinished;

    /**
     * ai助手
     */
    public StreamRequester aiClient;

    /**
     * Order matters: initFunctions sets pageCount, and initLeftCandidates reads it to pick between
     * the two control label arrays.
     */
    public AiCandidatePanel(ImeService imeService) {
        super(imeService);
        leftCandidates = new ArrayList<>();
        pageItems = new ArrayList<>();
        textPadding = KeyboardLayoutConfig.bigMargin;
        //------------------------- 初始化结果候选 -------------------------
        initResultCandidates();
        //------------------------- 初始化AI功能列表和分页 -------------------------
        initFunctions();
        //------------------------- 初始化左侧候选标注 -------------------------
        initLeftCandidates();
        aiClient = new StreamRequester(imeService);
        boolean ai_gesture_alert = (boolean) SharedPrefsUtils.getPreferenceValue(imeService,
                "ime_config_file", "ai_gesture_alert", false);
        // The gesture tip is spoken once; the preference flag then stays true so later panels skip
        // it.
        if (!ai_gesture_alert) {
            imeService.showTipDialog("操作提示：全屏模式下可快捷操作左滑"
                    + "取消当前结果、右滑播报当前结果、上滑重新获取内容、下滑提交到输入框");
            SharedPrefsUtils.putPreferenceValue(imeService, "ime_config_file",
                    "ai_gesture_alert", true);
        }
        String ai_update_log = imeService.bonusChecker.getConfigValue("ai_update_log");
        if (!TextUtils.isEmpty(ai_update_log)) {
            // The update log is only considered when the gesture flag was already true on entry,
            // so the first panel ever shown gives only the gesture tip. Example: stored version 0
            // and config version 2 shows the text and stores 2; the next panel sees 2 and stays
            // silent.
            if (ai_gesture_alert) {
                Integer value = (Integer) SharedPrefsUtils.getPreferenceValue(imeService,
                        "ime_config_file", "ai_update_log", 0);
                AIUpdateLogBean aiUpdateLogBean = JsonUtils.fromJsonStringToClass(ai_update_log,
                        AIUpdateLogBean.class);
                if (aiUpdateLogBean != null) {
                    if (value < aiUpdateLogBean.version) {
                        imeService.showTipDialog(aiUpdateLogBean.des);
                        SharedPrefsUtils.putPreferenceValue(imeService, "ime_config_file",
                                "ai_update_log", aiUpdateLogBean.version);
                    }
                }
            }
        }
    }

    /**
     * A negative y means the pointer is above the panel, so focus is dropped instead of
     * hit-testing; every event is reported as consumed.
     */
    public boolean handleTouch(MotionEvent event) {
        if (event.getY() < 0) {
            clearSelection();
            refreshKeyboard();
            return true;
        }
        handleHover(event);
        return true;
    }

    /**
     * 重新生成
     */
    public void regenerate() {
        // requestAi copies resultText into the assistant turn while building the request, so
        // clearing it afterwards still sends the previous answer.
        if (hasResult) {
            hasResult = false;
            refreshKeyboard();
            requestAi(currentFunction, true);
            resultText = "";
        }
    }

    /**
     * 松手重置回选项状态
     */
    public final void resetSelection() {
        lastSelection = null;
        selectedIndex = -1;
        selectedItemIndex = -1;
        refreshKeyboard();
    }

    /**
     * Acts on the candidate's index field, not its list position: 0 speaks help, 1 and 2 move one
     * page back or forward (speaking a notice at either end), 3 closes the panel.
     */
    public final void onCandidateTapped(int maskIndex) {
        int mask = leftCandidates.get(maskIndex).index;
        switch (mask) {
            case 0:
                imeService.speak("输入法智能面板使用帮助：\n" + "1、输入法转子触摸到智能面板抬手激活后，可单指触摸到对应功能按钮抬手执行\n" + "2、返回结果后，\n单指向右滑动，重新播报生成结果。\n单指向左滑动，取消当前识别结果回到智能面板。\n单指向下滑动，确认本次生成，并送入输入框。\n单指向上滑动，从新生成一次。");
                break;
            case 1:
                if (pageIndex > 0) {
                    pageIndex--;
                } else {
                    imeService.speak("已经是第一页了");
                }
                fillPageItems();
                break;
            case 2:
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                } else {
                    imeService.speak("已经是最后一页了");
                }
                fillPageItems();
                layoutItems();
                break;
            case 3:
                imeService.getComposerHelper().closeCapsPanel();
                break;
        }
    }

    /**
     * 提交文本
     */
    public void commitResult() {
        if (hasResult) {
            imeService.speak(resultText.replace("\n", ""));
        }
    }

    /**
     * Builds a chat-style message list and streams it through aiClient; the result only becomes
     * visible when onEnd sets hasResult.
     */
    public final void requestAi(AIFunctionBean functionBean, boolean needFeedBack) {
        currentFunction = functionBean;
        String userContent = ImeUtils.getInputText(imeService);
        // An empty input is only refused when the function sets remarkEnable; then its remark is
        // spoken and nothing is sent.
        if (TextUtils.isEmpty(userContent) && functionBean.remarkEnable) {
            imeService.speak(functionBean.remark);
            return;
        }
        ArrayList<VivoImageInfoBean> requestData = new ArrayList<>();
        VivoImageInfoBean userData = new VivoImageInfoBean();
        userData.role = "user";
        // Every '#' in the template is replaced by the current input, e.g. template "Rewrite: #"
        // with input "hi" gives "Rewrite: hi".
        userData.content = functionBean.questionTerm.replace("#", userContent);
        userData.contentType = "text";
        requestData.add(userData);
        // Regeneration adds the previous answer as an assistant turn plus a user turn asking for a
        // new version, so the request has three messages instead of one.
        if (needFeedBack) {
            //把上一次生成的文案放进去
            VivoImageInfoBean aiData = new VivoImageInfoBean();
            aiData.role = "assistant";
            aiData.content = resultText;
            aiData.contentType = "text";
            requestData.add(aiData);
            VivoImageInfoBean userData2 = new VivoImageInfoBean();
            userData2.role = "user";
            userData2.content = "我对刚才生成的文案不满意，请重新帮我在撰写一份";
            userData2.contentType = "text";
            requestData.add(userData2);
        }
        // The same device id is passed for both identifier arguments of startStream.
        String uuid = ImeUtils.getOrCreateUuid(imeService);
        aiClient.startStream(requestData, uuid, uuid, new StreamRequester.StreamCallback() {
            // Each request gets its own callback and buffer, so chunks from separate requests are
            // never merged here.
            private final StringBuilder narrationBuffer = new StringBuilder();

            @Override
            public void onStart() {
                narrationBuffer.setLength(0);
            }

            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // Each chunk is announced as it arrives, without newlines, while the buffer
                    // keeps the original text.
                    imeService.announce(result.replace("\n", ""));
                    narrationBuffer.append(result);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Error code 2002 reissues the identical request with the same arguments; any
                // other code just speaks the message.
                if (code == 2002) {
                    AiCandidatePanel.this.askQuestion(functionBean, needFeedBack);
                } else {
                    imeService.speak(message);
                }
            }

            @Override
            public void onEnd() {
                // resultFinished is set before the early return below, so it can be true while
                // hasResult stays false.
                resultFinished = true;
                // For functions with value 1, an answer containing the fixed "no typos" phrase is
                // not kept: hasResult stays false and the panel remains on the function list.
                if (AiCandidatePanel.this.getCurrentFunction().value == 1) {
                    if (narrationBuffer.toString().contains("没有错别字")) {
                        return;
                    }
                }
                hasResult = true;
                resultText = narrationBuffer.toString();
                //如果有第二阶段的话，等结果生成完了之后继续请求
                if (AiCandidatePanel.this.getCurrentFunction().isSecond) {
                    continueOrCommit();
                } else {
                    refreshKeyboard();
                }
            }
        });
    }

    private AIFunctionBean getCurrentFunction() {
        return currentFunction;
    }

    private void askQuestion(AIFunctionBean functionBean, boolean needFeedBack) {
        requestAi(functionBean, needFeedBack);
    }

    /**
     * Runs the action of whatever was focused at release. In result mode selectedIndex 0, 1 and 2
     * cancel, regenerate and confirm. The large result box has the next index, so releasing on it
     * does nothing. Otherwise the focused control label is spoken and executed.
     */
    public void onGestureUp() {
        if (selectedIndex >= 0) {
            FeedbackManager.getInstance(imeService).play(1);
            FeedbackHelper.getInstance(imeService).playClickSound();
            if (hasResult) {
                switch (selectedIndex) {
                    case 0://取消
                        cancelResult();
                        break;
                    case 1://重新生成
                        regenerate();
                        break;
                    case 2://确认
                        continueOrCommit();
                        break;
                }
            } else {
                imeService.speak(leftCandidates.get(selectedIndex).text);
                //点击操作键
                onCandidateTapped(selectedIndex);
            }
        }
        // Releasing on a function item speaks its name and starts a fresh request without feedback
        // turns.
        if (selectedItemIndex >= 0) {
            String itemName = pageItems.get(selectedItemIndex).itemName;
            imeService.speak(itemName);
            FeedbackManager.getInstance(imeService).play(1);
            FeedbackHelper.getInstance(imeService).playClickSound();
            requestAi(pageItems.get(selectedItemIndex), false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Repaints the whole panel each call: the background first, then either the result boxes
        // or the control boxes plus the current page of functions, depending on hasResult.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        Rect area = new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.keyboardHeight);
        canvas.drawRect(area, paint);
        paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is centred vertically with baseline = box centre − (top + bottom) / 2; e.g. top −40
        // and bottom 10 shift the baseline 15 px below the centre.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float topS = fontMetrics.top;
        float bottomS = fontMetrics.bottom;
        // ---------------------- 画结果候选 ----------------------
        if (hasResult) {
            int resultSize = resultCandidates.size();
            for (int i = 0; i < resultSize; i++) {
                CandidateWordBean bean = resultCandidates.get(i);
                // The focused box uses the click colour; the others use a theme-dependent key
                // colour.
                paint.setColor(selectedIndex == i ? KeyboardLayoutConfig.keyClickColor :
                        KeyboardLayoutConfig.blackTheme ? KeyboardLayoutConfig.keyBackgroundColor :
                                KeyboardLayoutConfig.functionKeyBackgroundColor);
                canvas.drawRoundRect(bean.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                int drawTextColor = textColor != -1 ? textColor : KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK;
                paint.setColor(drawTextColor);
                // The last result candidate is the large answer box, so its text is refreshed from
                // resultText on every draw.
                if (i == resultSize - 1) {
                    bean.text = resultText.replace("\n", "");
                }
                //根据文字长度动态设置文字大小
                if (bean.text.length() > 10) {
                    if (resultText.length() < 200 && resultText.length() >= 100) {//100~200之间
                        paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_big_candidate));
                    } else if (resultText.length() < 100) {//100以内
                        paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_big_candidate_2));
                    } else {//200及以上
                        paint.setTextSize(imeService.getResources().getDimension(R.dimen.text_bigger));
                    }
                    // Characters per line are the usable width divided by the width of one CJK
                    // glyph; e.g. (1080 − 2×10) / 30 ≈ 35 characters.
                    float one = paint.measureText("你");
                    int needWith = KeyboardLayoutConfig.screenWidth - KeyboardLayoutConfig.keyGap * 2;
                    int maxCharCount = (int) (needWith / one);
                    String[] split = ImeUtils.splitByLength(bean.text, maxCharCount);
                    for (int j = 0; j < split.length; j++) {
                        // Line j sits at glyph height × (j + 2); lines that would fall below the
                        // answer box are dropped, not scaled.
                        float y = one * (j + 2);
                        if (y > bean.roundPaddingRect.bottom) {
                            break;
                        }
                        canvas.drawText(split[j], KeyboardLayoutConfig.screenWidth / 2, y, paint);
                    }
                } else {
                    paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
                    paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
                    canvas.drawText(bean.text, bean.rect.left + bean.rect.width() / 2, bean.rect.top + bean.rect.height() / 2 - topS / 2 - bottomS / 2, paint);
                }
            }
        } else {
            // 画左侧候选
            for (int i = 0; i < leftCandidates.size(); i++) {
                CandidateWordBean bean = leftCandidates.get(i);
                paint.setColor(selectedIndex == i ? KeyboardLayoutConfig.keyClickColor :
                        KeyboardLayoutConfig.blackTheme ? KeyboardLayoutConfig.keyBackgroundColor :
                                KeyboardLayoutConfig.functionKeyBackgroundColor);
                canvas.drawRoundRect(bean.roundPaddingRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                int drawTextColor = textColor != -1 ? textColor : KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK;
                paint.setColor(drawTextColor);
                canvas.drawText(bean.text, bean.rect.left + bean.rect.width() / 2, bean.rect.top + bean.rect.height() / 2 - topS / 2 - bottomS / 2, paint);
            }
            // ---------------------- 画功能选项 ----------------------
            paint.setTextSize(KeyboardLayoutConfig.englishTextSize);
            for (int i = 0; i < pageItems.size(); i++) {
                AIFunctionBean bean = pageItems.get(i);
                paint.setColor(selectedItemIndex == i ? KeyboardLayoutConfig.keyClickColor :
                        itemBackgroundColor);

                canvas.drawRoundRect(bean.rect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
                int drawTextColor = textColor != -1 ? textColor : KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK;
                paint.setColor(drawTextColor);
                canvas.drawText(bean.drawText, bean.rect.left + bean.rect.width() / 2, bean.rect.top + bean.rect.height() / 2 - topS / 2 - bottomS / 2, paint);
            }
        }
    }

    @Override
    public void clearSelection() {
        resetSelection();
    }

    @Override
    public void onVisibilityChanged(boolean isShown) {
        if (isShown) {
            //切换到面板时播报面板名称
            imeService.speak(imeService.getString(R.string.ai_keyboard));
        } else {
            // Hiding the panel announces the input mode, redraws the keyboard and cancels any
            // running stream.
            ImeUtils.announceInputWay(this.imeService);
            this.imeService.keyboardView.invalidateView();
            aiClient.cancel();
        }
    }

    /**
     * 取消结果
     */
    public void cancelResult() {
        // Only acts while a result is shown; it clears the text and returns to the function list.
        if (hasResult) {
            imeService.speak("已取消");
            resultText = "";
            hasResult = false;
            refreshKeyboard();
        }
    }

    /**
     * 继续或提交
     */
    public void continueOrCommit() {
        // A function with a secondQuestion chains that request instead of committing; the commit
        // happens once a result exists and no further stage remains.
        if (hasResult) {
            if (currentFunction != null) {
                if (currentFunction.secondQuestion != null) {
                    requestAi(currentFunction.secondQuestion, false);
                    return;
                }
            }
            if (currentFunction != null) {
                // Functions of type 1 call deleteTextAfterCursor before the result is committed.
                if (currentFunction.type == 1) {
                    ImeOperations.deleteTextAfterCursor(imeService);
                }
            }
            this.imeService.commitWord(resultText);
            imeService.getComposerHelper().closeCapsPanel();
        }

    }

    /**
     * Remote config "ai_json" takes precedence. The bundled raw resource is read only when the
     * remote value is empty. An unparsable remote value yields an empty list without falling back.
     */
    public ArrayList<AIFunctionBean> loadFunctions() {
        ArrayList<AIFunctionBean> out = new ArrayList<>();
        String json = imeService.bonusChecker.getConfigValue("ai_json");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<AIFunctionBean> fromJsonString = JsonUtils.fromJsonString(json,
                    new TypeToken<ArrayList<AIFunctionBean>>() {});
            if (fromJsonString != null) {
                out = new ArrayList<AIFunctionBean>(fromJsonString);
            }
        } else {
            Resources resources = imeService.getResources();
            InputStream inputStreamLocal = resources.openRawResource(R.raw.ai_json);
            try {
                String jsonContent = FileUtils.readStreamToString(inputStreamLocal);
                ArrayList<AIFunctionBean> formJsonString = JsonUtils.fromJsonString(jsonContent,
                        new TypeToken<ArrayList<AIFunctionBean>>() {});
                if (formJsonString != null) {
                    out = new ArrayList<AIFunctionBean>(formJsonString);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return out;
    }

    // 初始化全部功能
    public final void initFunctions() {
        // Replaces the list in place, so code holding allFunctions sees the new contents, then
        // recomputes paging.
        ArrayList<AIFunctionBean> all = loadFunctions();
        allFunctions.clear();
        allFunctions.addAll(all);
        updatePaging();
    }

    // 更新分页
    public final void updatePaging() {
        // Pages are the ceiling of count / pageSize, e.g. 23 functions give 2 full pages plus
        // remainder 3, so 3 pages; zero functions give 0 pages. The page index is reset to the
        // first page.
        int count = allFunctions.size();
        int mod = count % pageSize;
        pageCount = count / pageSize;
        pageIndex = 0;
        if (mod != 0) {
            pageCount += 1;
        }
        layoutItems();
        refreshKeyboard();
    }

    /**
     * Shared handler for touch and hover (accessibility) events; returns true only when a box is
     * under the pointer during a move.
     */
    public final boolean handleHover(MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (action) {
            // Entering or pressing clears the keyboard view's pending state, then falls through to
            // the same hit-test as a move.
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_DOWN:
                imeService.keyboardView.clearPendingState();
                // fall through
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                // In result mode only the result boxes are hit-tested, so function items cannot be
                // focused while an answer is shown.
                if (hasResult) {
                    //------------------------- 处理结果操作选项 -------------------------
                    int resultSize = resultCandidates.size();
                    for (int i = 0; i < resultSize; i++) {
                        if (resultCandidates.get(i).rect.contains(touchX, touchY)) {
                            // Speech, haptics and redraw only happen when focus moves to a
                            // different box, so sliding within one box stays silent.
                            if (selectedIndex != i) {
                                selectedIndex = i;
                                selectedItemIndex = -1;
                                imeService.speak(resultCandidates.get(i).text);
                                FeedbackManager.getInstance(imeService).play(1);
                                FeedbackHelper.getInstance(imeService).onFocus();
                                imeService.keyboardView.clearPendingState();
                                refreshKeyboard();
                            }
                            return true;
                        }
                    }
                } else {
                    //------------------------- 处理左侧候选选项 -------------------------
                    int leftSize = leftCandidates.size();
                    for (int i = 0; i < leftSize; i++) {
                        if (leftCandidates.get(i).rect.contains(touchX, touchY)) {
                            if (selectedIndex != i) {
                                selectedIndex = i;
                                selectedItemIndex = -1;
                                imeService.speak(leftCandidates.get(i).text);
                                FeedbackManager.getInstance(imeService).play(1);
                                FeedbackHelper.getInstance(imeService).onFocus();
                                imeService.keyboardView.clearPendingState();
                                refreshKeyboard();
                            }
                            return true;
                        }
                    }
                    //------------------------- 处理中间功能选项触摸 -------------------------
                    imeService.keyboardView.clearPendingState();
                    int size = pageItems.size();
                    for (int i = 0; i < size; i++) {
                        AIFunctionBean btn = pageItems.get(i);
                        if (btn.rect.contains(touchX, touchY)) {
                            if (selectedItemIndex != i) {
                                selectedItemIndex = i;
                                selectedIndex = -1;
                                imeService.speak(btn.itemName);
                                FeedbackManager.getInstance(imeService).play(1);
                                FeedbackHelper.getInstance(imeService).onFocus();
                                refreshKeyboard();
                            }
                            return true;
                        }
                    }
                }
                // Selecting a box always sets the other index to −1, so the two indexes differ
                // exactly when something is focused. Moving onto empty space therefore drops the
                // focus.
                if (selectedIndex != selectedItemIndex) {
                    clearSelection();
                    refreshKeyboard();
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                ImeService imageManager = imeService;
                // When the keyboard view already handled a long press, the release only ends it
                // and no action runs.
                if (imageManager.keyboardView.keyConsumed) {
                    imageManager.keyboardView.handleLongPressRelease(-1);
                    clearSelection();
                    refreshKeyboard();
                    return false;
                }
                // Releasing at or above offsetY cancels without running the focused action.
                if (event.getY() <= KeyboardLayoutConfig.offsetY) {
                    clearSelection();
                    refreshKeyboard();
                    return false;
                }
                // Selection is cleared after the action, so every gesture starts with no focus.
                onGestureUp();
                clearSelection();
                refreshKeyboard();
                return false;
            default:
                return false;
        }
    }

    /**
     * Copies one page slice of allFunctions; e.g. page 2 of 23 items takes indices 20 to 22, since
     * end is capped at the list size.
     */
    public final void fillPageItems() {
        pageItems.clear();
        int start = pageIndex * pageSize;
        int end = Math.min(start + pageSize, allFunctions.size());
        for (int i = start; i < end; i++) {
            pageItems.add(allFunctions.get(i));
        }
    }

    /**
     * Builds the bottom row of control boxes. Their labels come from one of two string arrays,
     * depending on whether there is more than one page.
     */
    public final void initLeftCandidates() {
        leftCandidates.clear();
        Resources resources = imeService.getResources();
        String[] strings = resources.getStringArray(pageCount > 1 ? R.array.ai_left :
                R.array.ai_left_2);
        int sum = strings.length;
        // The row is split evenly across the keyboard area; the panel height minus top and bottom
        // offsets is split into six rows, and this row is the sixth.
        int boxWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / sum;
        int boxHeight = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 6;
        for (int i = 0, stringsLength = strings.length; i < stringsLength; i++) {
            CandidateWordBean bean = new CandidateWordBean();
            Rect rect = new Rect(KeyboardLayoutConfig.keyGap + (i) * boxWidth, boxHeight * 5 + KeyboardLayoutConfig.offsetY, KeyboardLayoutConfig.keyGap + (i + 1) * boxWidth, boxHeight * 6 + KeyboardLayoutConfig.offsetY);
            bean.rect = rect;
            int keyRowGap = KeyboardLayoutConfig.keyRowGap;
            bean.roundPaddingRect = new RectF(rect.left + keyRowGap, rect.top + keyRowGap,
                    rect.right - keyRowGap, rect.bottom - keyRowGap);
            bean.text = strings[i];
            bean.index = i;
            // With exactly one page the shorter array is used, and entries after the first get
            // index i + 2. The second label then maps to action 3 (close) instead of page
            // navigation.
            if (pageCount == 1 && i > 0) {
                bean.index = i + 2;
            }
            leftCandidates.add(bean);
        }
    }

    /**
     * Refreshes pageItems and then assigns each item its drawText and rectangle; it must run after
     * pageIndex changes so touches match what is drawn.
     */
    public final void layoutItems() {
        fillPageItems();
        int marginTop = 0;
        int marginBottom = 0;
        int boxLeftWidth = KeyboardLayoutConfig.keyboardArea;
        int boxWidth = (boxLeftWidth - marginTop - marginBottom - KeyboardLayoutConfig.keyGap * 2) / 2;
        int boxHeight = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 6;

        Paint paint = new Paint();
        paint.setTextSize(KeyboardLayoutConfig.englishTextSize);
        int pageItemCount = pageItems.size();
        float width = paint.measureText("你");
        for (int index = 0; index < pageItemCount; index++) {
            AIFunctionBean bean = pageItems.get(index);
            String itemName = bean.itemName;
            float xWidth = paint.measureText(itemName);
            //防文字超出边界
            if (xWidth + (textPadding * 2) > boxWidth) {
                int maxChar = (int) (boxWidth / width);
                int length = itemName.length();
                if (maxChar < length) {
                    if (maxChar > 6) {
                        maxChar -= 1;
                    }
                    String substring = itemName.substring(0, maxChar);
                    bean.drawText = substring;
                } else {
                    bean.drawText = itemName;
                }
            } else {
                bean.drawText = itemName;
            }
            RectF rect = new RectF();
            // Even indexes go in the left column and odd ones in the right; index / 2 gives the
            // grid row, so ten items fill rows 0–4 and leave the sixth row for the controls.
            int row = index % 2;
            rect.left = row == 0 ? marginTop + KeyboardLayoutConfig.keyGap :
                    marginTop + KeyboardLayoutConfig.keyGap + boxWidth;
            rect.right = row == 0 ? marginTop + KeyboardLayoutConfig.keyGap + boxWidth :
                    marginTop + KeyboardLayoutConfig.keyGap + boxWidth * 2;
            int colum = index / 2;
            rect.top = boxHeight * colum;
            rect.bottom = boxHeight * (colum + 1);
            int keyRowGap = KeyboardLayoutConfig.keyRowGap;
            // The stored rectangle is inset by keyRowGap on every side, so adjacent items have a
            // visible gap and touches in that gap hit nothing.
            bean.rect = new RectF(rect.left + keyRowGap, rect.top + keyRowGap,
                    rect.right - keyRowGap, rect.bottom - keyRowGap);
        }
    }

    /**
     * Result mode reuses the bottom-row geometry for the action labels and adds one large answer
     * box above them; its index equals the number of labels.
     */
    public final void initResultCandidates() {
        resultCandidates.clear();
        Resources resources = imeService.getResources();
        String[] strings = resources.getStringArray(R.array.ai_result);
        int boxWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / strings.length;
        int boxHeight = (KeyboardLayoutConfig.totalHeight - KeyboardLayoutConfig.offsetY * 2) / 6;
        for (int i = 0; i < strings.length; i++) {
            CandidateWordBean bean = new CandidateWordBean();
            Rect rect = new Rect(KeyboardLayoutConfig.keyGap + (i) * boxWidth, boxHeight * 5 + KeyboardLayoutConfig.offsetY, KeyboardLayoutConfig.keyGap + (i + 1) * boxWidth, boxHeight * 6 + KeyboardLayoutConfig.offsetY);
            bean.rect = rect;
            int keyRowGap = KeyboardLayoutConfig.keyRowGap;
            bean.roundPaddingRect = new RectF(rect.left + keyRowGap, rect.top + keyRowGap,
                    rect.right - keyRowGap, rect.bottom - keyRowGap);
            bean.index = i;
            bean.text = strings[i];
            resultCandidates.add(bean);
        }
        CandidateWordBean bean = new CandidateWordBean();
        // The answer box spans the first five rows from offsetY down to the action row, nearly the
        // full width.
        Rect rect = new Rect(KeyboardLayoutConfig.keyGap,
                KeyboardLayoutConfig.offsetY,
                KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap,
                boxHeight * 5 + KeyboardLayoutConfig.offsetY);
        bean.rect = rect;
        int keyRowGap = KeyboardLayoutConfig.keyRowGap;
        bean.roundPaddingRect = new RectF(rect.left + keyRowGap, rect.top + keyRowGap,
                rect.right - keyRowGap, rect.bottom - keyRowGap);
        bean.index = strings.length;
        bean.text = "返回结果";
        resultCandidates.add(bean);
    }
}
