/*
 * Implements the on-screen keyboard view of the input method: it draws the candidate strip, the
 * key grid or the active panel, and turns touch and hover events into key actions, spoken hints
 * and feedback. Events enter through onTouchEvent or onHoverEvent and reach dispatchTouch, which
 * routes them to the guide dialog, the gesture helper, a composer panel or handleTouchAction.
 * handleTouchAction hit-tests keys with findKeyAt on down and move, and runs the selected key on
 * release. Long presses are timed through the view's own Handler: scheduleLongPress posts a
 * delayed message, handleLongPress acts when it fires and sets keyConsumed, and
 * handleLongPressRelease finishes the action on release instead of a normal tap. The current key
 * layout, selection, candidate paging and pending long-press flags are fields shared by all of
 * these methods.
 */
package com.wellelor.input_sogou.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.wellelor.input_sogou.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.ime.input.CapsLockState;
import app.ime.input.InputWaySwitcher;
import app.ime.input.KeyInputHandler;
import app.ime.input.ModeFactory;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.KeyboardLayoutConfig;

import app.ime.panel.PasswordKeyboardPanel;

import app.ime.input2.ImeEngineManager;

import ime.RotorUtils;

import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;

/**
 * 键盘视图类，负责处理键盘的显示、触摸事件和用户交互。
 *
 * 该类是虚拟键盘的核心，包含键盘布局管理、触摸事件分发、候选词显示和语音反馈等。
 */
public class KeyboardView extends View implements InputWaySwitcher.InputWayListener {
	/**
	 * Message codes for the handler below; clearPendingState removes both kinds, which cancels a
	 * pending long press and stops a running repeat-delete loop.
	 */
	public final int longPressMsg = 2;
	public final int repeatDeleteMsg = 3;


	/**
	 * Owning service, used for speech, text commits, the editor panel and the composer helper.
	 */
	public ImeService imeService;
	public ModeFactory keyboardFactory;
	// 当前键盘操作实例
	public KeyInputHandler keyboardAction;
	public PasswordKeyboardPanel gestureHelper;
	// 手势模式开关
	public boolean gestureEnabled;
	public KeyDrawer keyMap;
	/**
	 * Key under the finger from the last findKeyAt hit, or null when nothing is selected.
	 */
	public KeyDefinition selectedKey = null;

	// 长按与删除相关标志
	public int deleteDelay = 0;
	/**
	 * Set by handleLongPress and read by handleLongPressRelease; undoPending and lineFeedPending
	 * defer their action until the finger lifts, and keyConsumed makes that release skip the
	 * normal tap.
	 */
	public boolean undoPending;
	public boolean lineFeedPending;
	public boolean keyConsumed;
	public CustomPhrasesBean customPhrase;

	/**
	 * Set to -1 by resetSelection.
	 */
	public int selectedIndex = -1;
	// 触摸点向四周扩展的距离，用于匹配周围的按键
	public int touchRadius = 5;
	/**
	 * Rectangle of the selected key, passed to KeyDrawer.drawKeys; null means no key is
	 * highlighted.
	 */
	public Rect correctRect = null;

	// 画笔
	public Paint paint;
	public PaintFlagsDrawFilter drawFilter;

	/**
	 * pageNumber is the candidate page shown on the key row, three candidates per page;
	 * candidateIndex and candidateCount are used by scrollCandidates and the candidate-key case in
	 * handleTouchAction.
	 */
	public int pageNumber = 0;
	/**当前选到了第几个候选词*/
	public int candidateIndex;
	/**候选词数量*/
	public int candidateCount;

	/**
	 * Runs on the thread that created the view and serves as the long-press and repeat-delete
	 * timer.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case longPressMsg:
				handleLongPress(msg.arg1, (String) msg.obj);
				break;
			case repeatDeleteMsg:
				// Repeat-delete tick: while the cursor is past position 0 it deletes once, plays
				// feedback and reposts itself after deleteDelay, so the loop ends at the start of
				// the text or when clearPendingState removes the message.
				if (ImeUtils.getCursorPosition(imeService) > 0) {
					imeService.handleCompositionCancel();
					FeedbackManager.getInstance(imeService).
										play(5);
					// 继续检查是否要持续删除，如果用户是长按就要继续执行
					sendEmptyMessageDelayed(repeatDeleteMsg, deleteDelay);
				}
				break;
			}
		}
	};

	/**
	 * Builds the paint and draw filter, registers this view as the input-way listener and selects
	 * the key handler for the stored input way.
	 */
	public KeyboardView(ImeService imeService) {
		super(imeService);
		this.imeService = imeService;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		int tempWay = ImeSettings.getInstance(this.imeService)
				.getCurrentInputWay();
		// 初始化键盘工厂
		InputWaySwitcher.getInstance(this.imeService).setListener(this);
		keyboardFactory = new ModeFactory(imeService);
		// Way 9 is mapped to way 10 before asking the factory for a mode; the stored setting
		// itself is not changed here.
		if (tempWay == 9) {
			tempWay = 10;
		}
		keyboardAction = keyboardFactory.getMode(tempWay);
		InputWaySwitcher.getInstance(this.imeService).setListener(this);
		// 默认开启自动升级
		SharedPrefsUtils.putPreferenceValueTo(
				PreferenceManager.getDefaultSharedPreferences(imeService),
				imeService.getString(R.string.pref_auto_update_alive),
				Boolean.valueOf(true));
	}

	/**
	 * 更新候选词列表，并更新键盘显示。
	 * 
	 * 该方法用于在九宫键模式（T9）下显示候选词。
	 * 它设置候选词，更新键盘显示，并重新绘制视图。
	 * 
	 * @param candidatesList 候选词列表。
	 */
	public void showCandidates(List<CharSequence> candidatesList) {
		// Resets paging to the first page on every call, even when the current input way is not 1
		// or keyMap is null.
		candidateCount = candidatesList.size();
		// 候选词回到第一页
		pageNumber = 0;
		candidateIndex = 0;
		if (ImeSettings.getInstance(imeService)
				.getCurrentInputWay() == 1) {
			// 九宫格情况下才更改显示
			if (keyMap != null) {
				if (candidateCount > 0) {
					// Slot 0 becomes the previous-page key (10089), slots 1 to 3 hold candidates
					// with codes 10083 to 10085, and slot 4 becomes the next-page key (10090).
					setCandidateAt(0, "△",
							getContext().getString(com.wellelor.input_sogou.R.string.prev_page),
							10089);

					for (int j = 0, index = 1; j < Math.min(candidateCount,
							3); j++) {
						setCandidateAt(index++, candidatesList.get(j)
								.toString(), candidatesList.get(j).toString(),
								10083 + j);
					}
					// Blanks the slots without a candidate; with two candidates, slots 1 and 2
					// hold words and slot 3 is set to an empty label with code 10085.
					for (int j = Math.min(candidateCount, 3); j < 3; j++) {
						setCandidateAt(j + 1, "", "", 10083 + j);
					}
					setCandidateAt(4, "▽",
							getContext().getString(com.wellelor.input_sogou.R.string.next_page),
							10090);
				} else {
					// 当候选词列表没有数据时，显示数字展开键盘
					keyMap = KeyboardLayoutBuilder.getInstance(imeService)
							.buildT9Page();
				}
				invalidate();
			}
		}
	}

	/**
	 * 切换键盘布局。
	 * 
	 * 该方法根据指定的标志更新键盘布局。
	 * 它可以在数字键盘和字母数字键盘之间切换。
	 * 
	 * @param numericLayout 数字键盘的标志。
	 * @param showDigitBar  键盘是否显示数字栏。
	 */
	public void switchLayout(boolean numericLayout, boolean showDigitBar) {
		// true builds buildNumberPage and ignores showDigitBar; false builds buildNumericPage and
		// passes showDigitBar on.
		if (numericLayout) {
			keyMap = KeyboardLayoutBuilder.getInstance(imeService)
					.buildNumberPage();
		} else {
			keyMap = KeyboardLayoutBuilder.getInstance(imeService)
					.buildNumericPage(showDigitBar);
		}
		invalidate();
	}

	/**
	 * 处理候选词列表的翻页操作。
	 * 
	 * 该方法允许用户翻到候选词列表的下一页或上一页。
	 * 它更新当前页码，从编辑面板中检索候选词，更新候选词键，并重新绘制视图。
	 * 
	 * @param isNextPage 用户是否想要翻到下一页（true）或上一页（false）的标志。
	 */
	public final void turnPage(boolean isNextPage) {
		// Paging forward is refused when pagedCodes has no entry for the next page, and paging
		// back is refused on page 0; both cases only speak a message and keep the current keys.
		if (isNextPage) {
			if (imeService.editorPanel.pagedCodes.get(pageNumber + 1) == null) {
				imeService
						.speak(imeService.getString(com.wellelor.input_sogou.R.string.is_alread_last_page));
				return;
			}
			pageNumber++;
		} else {
			if (pageNumber == 0) {
				imeService.speak(imeService.getString(com.wellelor.input_sogou.R.string.is_alread_fist));
				return;
			}
			pageNumber--;
		}
		ArrayList<CharSequence> composingCandidates = imeService.editorPanel.pagedCodes
				.get(pageNumber);
		if (composingCandidates != null) {
			// Candidates of the page fill slots from 1 with codes 10083 upward; for a page of one
			// word, slots 2 and 3 are blanked with codes 10084 and 10085.
			for (int j = 0, index = 1; j < composingCandidates.size(); j++) {
				setCandidateAt(index++, composingCandidates.get(j).toString(),
						composingCandidates.get(j).toString(),
						10083 + j);
			}
			for (int j = composingCandidates.size(); j < 3; j++) {
				setCandidateAt(j + 1, "", "", 10083 + j);
			}
		}

		invalidate();
	}

	/**
	 * 更新键盘按键的大小写状态。
	 * 
	 * 该方法根据当前的键盘模式更新键盘按键，如全小写(CAPS_NONE)、首字母大写(CAPS_FIRST)、全大写(CAPS_LOCKED)。
	 * 
	 * @param shiftState 键盘的当前大小写状态（CAPS_NONE、CAPS_FIRST、CAPS_LOCKED）。
	 * @param inputWay   当前的输入方法。
	 */
	public void updateKeyState(int shiftState, int inputWay) {
		// Only ways 3, 7, 2, 10 and 11 rebuild keys here, and only way 3 uses shiftState; any
		// other way leaves the keys and the screen unchanged. keyMap must be non-null for the
		// listed ways.
		if (inputWay == 3) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService)
					.buildLetterKeysByMode(shiftState));
			invalidate();
		} else if (inputWay == 7) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService)
					.buildLetterKeys());
			invalidate();
		} else if (inputWay == 2) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService)
					.buildEnglishKeys());
			invalidate();
		} else if (inputWay == 10
				|| inputWay == 11) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService)
					.buildAbcKeys());
			invalidate();
		}
	}

	/**
	 * 更新键盘按键状态，并在必要时重新绘制视图。
	 */
	public final void updateAndRedraw(int shiftState, boolean needToDraw, int inputWay) {
		// updateKeyState already redraws for the ways it handles; needToDraw forces a redraw for
		// the other ways too.
		updateKeyState(shiftState, inputWay);
		if (needToDraw) {
			invalidate();
		}
	}

	/**
	 * 当输入方式改变时，更新KeyboardView的UI。
	 */
	@Override
	public void onWayChanged(KeyDrawer keyMap, int inputWay) {
		// Clearing the selection first removes any pending long-press or repeat-delete message
		// before the key handler is swapped.
		resetSelection();
		keyboardAction = keyboardFactory.getMode(inputWay);
		// Stores the new way so code reading ImeSettings, such as showCandidates and reset, sees
		// the same way.
		ImeSettings.getInstance(imeService).setCurrentInputWay(inputWay);
		this.keyMap = keyMap;
		// Ways 5 and 6 also drop the handler's pending input; way 7 forces capsMode 1; way 11
		// keeps the current caps state; every other way resets it.
		if (inputWay == 5
				|| inputWay == 6) {
			keyboardAction.clearPending();
			CapsLockState.getInstance().reset();
		} else if (inputWay == 7) {
			CapsLockState.getInstance().capsMode = 1;
		} else if (inputWay != 11) {
			CapsLockState.getInstance().reset();
		}
		invalidate();
	}

	/**
	 * 按当前输入方式重新生成按键并重绘
	 *
	 */
	public void handleCompositionCancel() {
		// Reads the way from InputWaySwitcher rather than ImeSettings; ways 2, 7, 1, 8, 10 and 3
		// rebuild their keys, and way 3 uses the stored capsMode so the shift state survives the
		// rebuild.
		int inputWay = InputWaySwitcher.getInstance(imeService).currentWay;
		if (inputWay == 2) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService).buildEnglishKeys());
			invalidate();
		} else if (inputWay == 7) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService).buildLetterKeys());
			invalidate();
		} else if (inputWay == 1) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService).buildT9Keys());
			invalidate();
		} else if (inputWay == 8) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService).buildPunctuationKeys());
			invalidate();
		} else if (inputWay == 10) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService).buildAbcKeys());
			invalidate();
		} else if (inputWay == 3) {
			keyMap.setKeys(KeyboardLayoutBuilder.getInstance(imeService)
					.buildLetterKeysByMode(CapsLockState.getInstance().capsMode));
			invalidate();
		}
	}

	/**
	 * 设置大写锁定状态并更新键盘。
	 * 
	 * 该方法设置键盘的大写锁定状态并更新键盘按键。
	 * 
	 * @param keyCode 触发大写锁定的键的键码。
	 * @param lock    是否锁定大写的标志。
	 */
	public void setCapsLock(int keyCode, boolean lock) {
		// lock sets capsMode 2 and unlock sets 0; keys are rebuilt only when the mode actually
		// changed, but key code 115 always announces the new state.
		int oldState = CapsLockState.getInstance().capsMode;
		if (lock) {
			CapsLockState.getInstance().capsMode = 2;
		} else {
			CapsLockState.getInstance().capsMode = 0;
		}
		if (oldState != CapsLockState.getInstance().capsMode) {
			updateKeyState(CapsLockState.getInstance().capsMode, InputWaySwitcher.getInstance(imeService).currentWay);
		}
		if (keyCode == 115) {
			imeService.speak(getContext().getString(
					lock ? com.wellelor.input_sogou.R.string.cap_lock_open
							: com.wellelor.input_sogou.R.string.cap_lock_close));
		}
	}

	/**
	 * 恢复键盘到初始布局并重置按键状态。
	 * 
	 * 该方法将键盘恢复到初始布局并重置按键状态。
	 */
	public void restoreLayout() {
		// Pending input is always cleared; way 5 returns to buildNumericPage with the digit bar
		// and way 6 to buildNumberPage, while other ways keep their keys.
		int on = InputWaySwitcher.getInstance(imeService).currentWay;
		keyboardAction.clearPending();
		if (on == 5) {
			switchLayout(false, true);
		} else if (on == 6) {
			switchLayout(true, true);
		}
	}

	/**
	 * 获取键盘上的正确键矩形。
	 * 
	 * 该方法返回扫描过程中选择的正确键矩形。
	 * 
	 * @return 正确的键矩形。
	 */
	public Rect getCorrectRect() {
		// Lazily creates an empty Rect, so callers never get null even when no key is selected.
		if (correctRect == null) {
			correctRect = new Rect();
		}
		return correctRect;
	}

	@Override
	public Handler getHandler() {
		// Returns the field handler in place of the one attached to the view, so messages posted
		// through getHandler reach handleMessage above.
		return handler;
	}

	/**
	 * 获取当前选择的键的数据。
	 * 
	 * 该方法返回当前选择的键的数据。
	 * 
	 * @return 当前选择的键的数据。
	 */
	public KeyDefinition getKeyData() {
		return selectedKey;
	}

	/**
	 * 获取当前键盘键映射。
	 * 
	 * 该方法返回当前键盘键映射，该映射表示键盘的布局和状态。
	 * 
	 * @return 键盘键映射。
	 */
	public KeyDrawer getKeyMap() {
		return keyMap;
	}

	// ======== 触摸事件处理 ========
	/**
	 * 分发触摸事件。
	 * 
	 * 该方法根据当前键盘面板类型分发触摸事件。
	 * 
	 * @param me 触摸事件。
	 */
	public void dispatchTouch(MotionEvent me) {
		// Routing order: the guide dialog takes every event while shown; then mode 0 with gesture
		// mode on goes to the gesture helper; Latin modes go to the composer helper; mode 0
		// otherwise goes to handleTouchAction.
		int curHelperType = imeService.getComposerHelper().getActiveMode();
		// 引导面板显示期间，全部触摸/悬停事件直接交给引导面板
		if (imeService.isGuideShowing()) {
			imeService.guideDialog.onTouchEvent(me);
			return;
		}
		if (curHelperType == 0
				&& gestureEnabled && gestureHelper != null) {
			gestureHelper.onTouch(me);
		} else {
			if (imeService.getComposerHelper().isLatinMode(curHelperType)) {
				if (imeService.getComposerHelper() != null) {
					imeService.getComposerHelper().dispatchTouch(me,
							curHelperType);
				}
			} else {
				// 处理键盘显示模式类型（普通键盘模式）
				if (curHelperType == 0) {
					handleTouchAction(me, true);
				} else {
					// In other panel modes a touch inside the candidate strip either drives a busy
					// voice panel (mode 5) or closes the panels and is handled as a strip touch;
					// touches below the strip go to the active panel.
					if (me.getY() <= KeyboardLayoutConfig.candidateHeight) {
						if (curHelperType == 5
								&& !imeService.getComposerHelper().voicePanel.isIdle()) {
							imeService.editorPanel.clearHighlight();
							imeService.getComposerHelper().voicePanel.handleTouch(me);
						} else {
							imeService.getComposerHelper().closeAllPanels();
							// 处理首选区内部分触摸时的情况
							handleTouchAction(me, true);
						}
					} else {
						// 键盘区域的触摸交给当前面板处理
						imeService.editorPanel.clearHighlight();
						imeService.getComposerHelper().dispatchTouch(me,
								curHelperType);
					}
				}
			}
		}
	}

	public void requestRedraw() {
		invalidateView();
	}

	public void invalidateView() {
		invalidate();
	}

	// ======== 生命周期重置 ========
	public void reset() {
		// A long press still held (a panel it opened closing under the finger) keeps its release from acting as a tap.
		boolean pressConsumed = keyConsumed;
		// resetSelection clears keyConsumed through clearPendingState, so the saved value is
		// written back right after.
		resetSelection();
		keyConsumed = pressConsumed;
		// Gesture mode is turned off by dropping the helper without calling setActive(false).
		gestureEnabled = false;
		gestureHelper = null;
		handler.sendEmptyMessage(112);
		keyboardAction.clearPending();
		// Cached pages are cleared before way 1 rebuilds its T9 page, so the rebuilt page starts
		// fresh.
		KeyboardLayoutBuilder.getInstance(imeService).clearPages();
		if (ImeSettings.getInstance(imeService)
				.getCurrentInputWay() == 1) {
			keyMap = KeyboardLayoutBuilder.getInstance(imeService)
					.buildT9Page();
		}
		CapsLockState.getInstance().reset();
	}

	/**
	 * 重置键选择状态。
	 * 
	 * 该方法重置选择的键和当前键数据，表示没有选择键。
	 */
	public void resetSelection() {
		// Also cancels any pending long press and repeat delete, so a reset selection cannot fire
		// a delayed action later.
		clearPendingState();
		correctRect = null;
		selectedIndex = -1;
		selectedKey = null;
		customPhrase = null;
	}

	/** 清理长按定时器与删除重复状态。 */
	public void clearPendingState() {
		// Does not touch selectedKey, correctRect or customPhrase; resetSelection clears those.
		keyConsumed = false;
		undoPending = false;
		lineFeedPending = false;
		handler.removeMessages(longPressMsg);
		handler.removeMessages(repeatDeleteMsg);
	}

	/**
	 * 处理触摸动作事件。
	 * 
	 * 该方法处理触摸事件，包括按下、移动和抬起，并相应地更新键盘。
	 * 它将触摸坐标匹配到按键，并在抬起时执行按键。
	 * 
	 * @param me              触摸事件。
	 * @param isEventFromHand 传给候选区的触摸来源标志。
	 */
	public final boolean handleTouchAction(MotionEvent me, boolean isEventFromHand) {
		int action = me.getAction();
		int xTmp = (int) me.getX();
		int yTmp = (int) me.getY();
		// 触摸到候选区
		if (yTmp <= KeyboardLayoutConfig.candidateHeight) {
			this.resetSelection();
			invalidate();
			imeService.editorPanel.onTouch(me, isEventFromHand);
			return true;
		} else {
			// 按键盘时清空候选词
			imeService.editorPanel.getCandidateList().clearTouch();
			imeService.editorPanel.clearHighlight();
		}
		switch (action) {
		case MotionEvent.ACTION_HOVER_ENTER:
		case MotionEvent.ACTION_DOWN:
			// Down and hover enter clear old long-press state and then fall through to the move
			// case, so the first contact hit-tests like a move.
			clearPendingState();
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_HOVER_MOVE: {
			// After the space key's long press (selection cleared, press consumed) the finger does not pick a key again.
			if (keyConsumed && selectedKey == null) {
				return true;
			}
			boolean handled = false;
			if (keyMap != null) {
				handled = findKeyAt(xTmp, yTmp);
			}
			invalidate();
			return handled;

		}
		case MotionEvent.ACTION_HOVER_EXIT:
		case MotionEvent.ACTION_UP: {
			// A long press already ran for this touch: its release action runs instead of the tap,
			// and returning false marks the event as not handled as a key.
			if (keyConsumed) {
				if (selectedKey != null) {
					handleLongPressRelease(selectedKey.getKeyCode());
				}
				resetSelection();
				invalidate();
				return false;
			}
			// Cancels the long-press message (what 2) still waiting for this press, so a quick tap
			// never triggers the long-press action.
			handler.removeMessages(2);
			if (keyMap == null) {
				break;
			}
			// 如果弹出了候选词，就先关掉
			if (imeService.editorPanel.isCandidateShowing()) {
				imeService.getComposerHelper().closeSymbolPanel();
			}
			boolean handled = false;
			// 执行键盘按键事件
			if (keyboardAction != null && selectedKey != null) {
				int keyCode = selectedKey.getKeyCode();
				// Key codes 66 and 67 skip feedback sound 2; every key still gets the click sound.
				if (keyCode != 66
						&& keyCode != 67) {
					FeedbackManager.getInstance(imeService).
							play(2);
				}
				// 播放触发音效
				FeedbackHelper.getInstance(imeService).playClickSound();
				if (keyCode == 62) {
					keyboardAction.handleKeyCode(keyCode);
				} else if (keyCode == 1006) {
					// 切换联想开关
					boolean isOpen = AssociateConfig.getInstance(imeService)
							.isAssociationOpen();
					imeService.speak(keyMap.getKeys().get(30)
							.getHint());
					keyMap.getKeys().get(30)
							.setHint(!isOpen ? "关闭联想" : "开启联想");
					ImeSettings.getInstance(imeService)
							.setEnglishAssociation(!isOpen);
					if (imeService.editorPanel.isCandidateShowing()) {
						imeService.editorPanel.refreshCandidates();
					}
					handled = true;
				} else if (keyCode == 2003) {
					imeService.speak(TextUtils.isEmpty(selectedKey.getHint()) ? selectedKey
							.getLabel()
							: selectedKey.getHint());
				} else if (keyCode == 2104) {
					imeService.speak(TextUtils.isEmpty(selectedKey.getHint()) ? selectedKey
							.getLabel()
							: selectedKey.getHint());
					keyboardAction.handleKeyCode(keyCode);
				} else if (keyCode == 10022
						|| keyCode == 66
						|| keyCode == 67
						|| keyCode == 11000
						|| keyCode == 11001) {
					keyboardAction.handleKeyCode(keyCode);
				} else {
					switch (keyCode) {
					case 1000:
					case 1003:
						imeService.speak(TextUtils.isEmpty(selectedKey.getHint()) ? selectedKey
								.getLabel()
								: selectedKey.getHint());
						keyboardAction.handleKeyCode(keyCode);
						break;
					case 1001:
					case 1002:
						keyboardAction.handleKeyCode(keyCode);
						break;
					case 10082:
					case 10088:
						// 词语选择
						if (imeService.editorPanel.isCandidateShowing()) {
							int selectIndex = imeService.editorPanel.getCandidateIndex(); // 选择的第几个页码
							if (imeService.editorPanel.getCandidateList()
									.hasContent()) {
								CandidateWordBean candidateWord = imeService.editorPanel.getCandidateList()
										.getCandidate(selectIndex);
								String englishStr = keyCode == 10082
										? selectedKey.getLabel()
										: selectedKey.getValue();
								String chineseString = candidateWord.text
										+ ImeEngineManager.getInstance().engine
												.wordMap.get(englishStr);
								imeService.editorPanel.getCandidateList().commitPair(
										candidateWord.text + englishStr,
										chineseString);
								imeService.editorPanel.resetInput();
								break;
							}
							imeService.editorPanel.resetInput();
						}
						// Reached when no candidate is shown, or after the input is reset because
						// the list had no content.
						imeService.commitWord(selectedKey.getLabel());
						imeService.speak(selectedKey.getLabel());
						break;
					case 10083:
					case 10084:
					case 10085:
					case 10086:
					case 10087: {
						// 候选词按键
						int kIndex = keyMap.keys.indexOf(selectedKey);
						kIndex = kIndex > 0 ? kIndex - 1 : kIndex;
						if (pageNumber * 3 + kIndex < candidateCount) {
							filterBySyllable(pageNumber * 3 + kIndex);
						}
						resetSelection();
						invalidate();
						return true;
					}
					case 10089:
						turnPage(false);
						break;
					case 10090:
						turnPage(true);
						break;
					// Other keys are spoken by hint and passed to the key handler as a whole
					// KeyDefinition rather than by code.
					default:
						imeService.speak(selectedKey.getHint());
						keyboardAction.dispatchKeyEvent(selectedKey);
						resetSelection();
						invalidate();
						return true;
					}
				}
			}
			this.resetSelection();
			invalidate();
			return handled;
		}
		default:
			invalidate();
		}
		return false;
	}

	/**
	 * 处理 Handler 投递的按键长按。
	 */
	public final void handleLongPress(int keyCode, String targetValue) {
		// Runs when the delayed long-press message fires while the finger is still down; each
		// branch that sets keyConsumed turns the later release into handleLongPressRelease instead
		// of a tap.
		switch (keyCode) {
			case 67:
				// Marked consumed before reading the mode, so the release does not act as a tap
				// for any delete mode, including mode 2 when the cursor is already at the start.
				keyConsumed = true;
				String deleteMode = (String) SharedPrefsUtils.getPreferenceValue(
						imeService, "ime_config_file",
						imeService
								.getString(com.wellelor.input_sogou.R.string.pref_long_press_delete_function),
						"0");
				// Mode 2 repeats deletion: the chosen step is looked up in
				// delete_long_press_values and the same index of delete_long_press_time gives the
				// repeat delay. No match or a delay of 0 starts no loop.
				if (deleteMode.equals("2")) {
					if (ImeUtils.getCursorPosition(imeService) <= 0) {
						return;
					}
					String deleteStep = (String) SharedPrefsUtils
							.getPreferenceValue(
									imeService,
									"ime_config_file",
									imeService
											.getString(com.wellelor.input_sogou.R.string.pref_long_press_delete_way),
									"0");
					String[] triggerValues = getResources().getStringArray(
							com.wellelor.input_sogou.R.array.delete_long_press_values);
					int[] delayTimes = getResources().getIntArray(
							com.wellelor.input_sogou.R.array.delete_long_press_time);
					// 计算连删的时间
					for (int idx = 0; idx < triggerValues.length; idx++) {
						if (deleteStep.equals(triggerValues[idx])) {
							deleteDelay = delayTimes[idx];
							if (deleteDelay > 0) {
								// 表示立即执行一次删除操作。
								imeService.handleCompositionCancel();
								FeedbackManager.getInstance(imeService).
													play(5);
								// 进入持续删除逻辑。通过发送一个空消息，
								// 触发 Handler 中的 case repeatDeleteMsg 分支。
								// 在方法中，检查是否满足继续删除的条件（例如输入框里有内容），如果满足则再次执行删除，并继续延时发送消息，形成循环删除。
								handler.sendEmptyMessageDelayed(repeatDeleteMsg,
										deleteDelay);
							}
							break;
						}
					}
				} else if (deleteMode.equals("1")) {
					keyConsumed = true;
					undoPending = true;
					imeService.speak("撤销");
					FeedbackManager.getInstance(imeService).
										play(1);
				}
				break;
			case 66:
				// While candidates are shown the line-feed long press does nothing, so the release
				// acts as a normal tap.
				if (!imeService.editorPanel.isCandidateShowing()) {
					keyConsumed = true;
					lineFeedPending = true;
					FeedbackManager.getInstance(imeService).
										play(1);
					imeService.speak(getContext().getString(com.wellelor.input_sogou.R.string.line_feed));
				}
				break;
			case 62:
				// Clearing selectedKey and correctRect while keyConsumed stays true makes later
				// moves ignored and the release skip handleLongPressRelease, since that needs a
				// selected key.
				ImeUtils.applySpeechAreaLanguage(imeService);
				keyConsumed = true;
				correctRect = null;
				selectedKey = null;
				invalidate();
				imeService.getComposerHelper().toggleVoicePanel(true);
				break;
			default:
				// Letter and digit keys look up a custom phrase by key code and label; only when
				// one is found is the press consumed and its first entry spoken.
				if (ImeUtils.isLetterOrDigitKey(keyCode)) {
					customPhrase = ImeUtils.findCustomPhrase(imeService, keyCode, targetValue);
					if (customPhrase != null) {
						keyConsumed = true;
						imeService.speak(customPhrase.content.get(0));
					}
				}
				break;
		}
	}

	public void handleLongPressRelease(int keyCode) {
		// Exactly one deferred action runs per release, checked in the order undo, line feed,
		// custom phrase.
		if (undoPending) {
			String deleteMode = (String) SharedPrefsUtils.getPreferenceValue(
					imeService, "ime_config_file",
					imeService
							.getString(com.wellelor.input_sogou.R.string.pref_long_press_delete_function),
					"0");
			if (deleteMode.equals("1")) {
				FeedbackManager.getInstance(imeService).
									play(2);
				RotorUtils.executeRotor(imeService, 28);
			}
		} else if (lineFeedPending) {
			imeService.speak(imeService.getString(com.wellelor.input_sogou.R.string.line_feed));
			imeService.editActionRecorder.recordDeletion("\n");
			// Commits a newline followed by a space, with the cursor after them, and then sends
			// one delete key, which removes the space and leaves the newline.
			imeService.getCurrentInputConnection().commitText("\n ",
					1);
			imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			FeedbackManager.getInstance(imeService).
								play(2);
		} else if (customPhrase != null && keyCode == customPhrase.keyCode) {
			FeedbackManager.getInstance(imeService).
								play(2);
			FeedbackHelper.getInstance(imeService).playClickSound();
			imeService.speak(customPhrase.content.get(0));
			imeService.commitWord(customPhrase.content.get(0));
		}
	}

	/**
	 * 渲染键盘视图及其提示。
	 * 
	 * 该方法使用指定的画布渲染键盘视图。
	 * 它渲染键盘按键和提示，并处理键盘帮助类型的渲染。
	 * 
	 * @param canvas 画布。
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// -1 means no custom color, so the theme color (black or white background) is used.
		int keyboardBgColor = ImeSettings.getInstance(imeService)
				.getKeyboardBgColor();
		this.setBackgroundColor(keyboardBgColor == -1 ? ContextCompat
				.getColor(
						getContext(),
						KeyboardLayoutConfig.blackTheme ? com.wellelor.input_sogou.R.color.keyboard_background_black
								: com.wellelor.input_sogou.R.color.keyboard_background_white)
				: keyboardBgColor);
		canvas.setDrawFilter(drawFilter);
		int curHelperType = imeService.getComposerHelper().getActiveMode();
		// The candidate strip is drawn in every mode except the Latin modes, which handle their
		// own area.
		if (!imeService.getComposerHelper().isLatinMode(curHelperType)) {
			imeService.editorPanel.draw(canvas);
		}
		// The guide dialog draws over the strip and hides the keys and panels.
		if (imeService.isGuideShowing()) {
			imeService.guideDialog.onDraw(canvas);
			return;
		}
		if (curHelperType != 0) {
			imeService.getComposerHelper().drawActivePanel(canvas);
		} else {
			// In mode 0 the gesture helper replaces the key grid when active; otherwise keys are
			// drawn with correctRect marking the selected key.
			if (gestureEnabled && gestureHelper != null) {
				gestureHelper.onDraw(canvas);
				return;
			}
			if (keyMap != null) {
				keyMap.drawKeys(imeService, canvas, paint, correctRect);
			}
		}
	}

	// ======== View 生命周期重写 ========
	@Override
	public boolean onHoverEvent(MotionEvent me) {
		// Hover events take the same path as touches, so hover enter, move and exit act like down,
		// move and up in handleTouchAction.
		dispatchTouch(me);
		return true;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Passes the view's top y on screen to KeyboardLayoutConfig.setPaddingBottom after every
		// layout pass.
		super.onLayout(changed, left, top, right, bottom);
		int[] location = new int[2];
		getLocationOnScreen(location);
		KeyboardLayoutConfig.setPaddingBottom(location[1]);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes only from KeyboardLayoutConfig; the parent's measure specs are ignored.
		setMeasuredDimension(KeyboardLayoutConfig.keyboardArea,
				KeyboardLayoutConfig.totalHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		dispatchTouch(me);
		return true;
	}

	/**
	 * 输入法按键盘矫正方式工作
	 * 
	 * @param eventX
	 * @param eventY
	 * @return 是否命中键盘
	 */
	public final boolean findKeyAt(int eventX, int eventY) {
		LinkedList<Rect> keyRects = keyMap.getRects();
		LinkedList<KeyDefinition> keyDatas = keyMap.getKeys();
		// The touch becomes a square of side 2 * touchRadius; with radius 5, a touch at (100, 200)
		// covers (95, 195) to (105, 205), so any overlap is at most 100 pixels.
		Rect touchRect = new Rect();
		touchRect.left = eventX - touchRadius;
		touchRect.top = eventY - touchRadius;
		touchRect.right = eventX + touchRadius;
		touchRect.bottom = eventY + touchRadius;

		int maxArea = 0;
		int area;
		int keyIndex = -1;

		Rect moving = new Rect();
		Rect keyRect;
		for (int i = 0; i < keyRects.size(); i++) {
			keyRect = keyRects.get(i);
			moving.set(keyRect);
			if (moving.intersect(touchRect)) {
				area = moving.width() * moving.height();
				if (area > maxArea) {
					keyIndex = keyRects.indexOf(keyRect);
					maxArea = area;
					// The loop keeps the key with the largest overlap, so a later key that
					// overlaps more wins over an earlier one.
				}
			}
		}

		// A touch that overlaps no key clears the selection and cancels pending long-press state,
		// so sliding off a key stops its timer.
		if (maxArea == 0 || keyIndex == -1) {
			selectedKey = null;
			correctRect = null;
			clearPendingState();
			return false;
		}

		KeyDefinition tmp = keyDatas.get(keyIndex);
		// Announcing, long-press scheduling and feedback happen only when the label changes;
		// moving within the same key neither repeats speech nor restarts the long-press timer.
		if (selectedKey == null || !selectedKey.getLabel().equals(tmp.getLabel())) {
			selectedKey = tmp;
			// 朗读键盘
			if (InputWaySwitcher.getInstance(imeService).currentWay == 1) {
				switch (selectedKey.getKeyCode()) {
				case 10083:
				case 10084:
				case 10085:
				case 10086:
				case 10087:
					// 候选词按键
					ImeUtils.speakSpelledText(imeService, selectedKey.getLabel());
					break;
				default:
					imeService.speak(selectedKey.getHint());
					break;
				}
			} else {
				String numStr = selectedKey.getHint();
				imeService.commitSpeechText(numStr);
			}
			scheduleLongPress(selectedKey.getKeyCode(), selectedKey.getLabel());
			FeedbackManager.getInstance(imeService).
								play(1);
			FeedbackHelper.getInstance(imeService).onFocus();// 按键音效
		}
		// Stored for onDraw so the selected key is highlighted even when the label did not change.
		correctRect = keyRects.get(keyIndex);
		return true;
	}

	/**
	 * 处理键盘动作事件基于键码。
	 * 
	 * 该方法根据提供的键码处理键盘动作。
	 * 
	 * @param keyCode 动作的键码。
	 */
	public void handleKeyAction(int keyCode) {
		keyboardAction.handleKeyCode(keyCode);
	}

	/** 清空候选词，并在有选中按键时取消选中。 */
	public void clearKeySelection() {
		// The candidate touch state is always cleared; the selection is reset only when a key was
		// highlighted.
		imeService.editorPanel.getCandidateList().clearTouch();
		if (correctRect != null) {
			resetSelection();
			invalidate();
			imeService.editorPanel.clearHighlight();
		}
	}

	/**
	 * 设置指定索引处的候选文本。
	 * 
	 * 该方法设置候选词条目的标签、提示和键码。
	 * 
	 * @param i    候选词条目的索引。
	 * @param s    设置为候选词条目的标签。
	 * @param t    设置为候选词条目的提示。
	 * @param code 设置为候选词条目的键码。
	 */
	public void setCandidateAt(int i, String s, String t, int code) {
		// Mutates the KeyDefinition held by keyMap in place, so the change shows on the next draw;
		// i must be a valid index in keyMap.keys.
		KeyDefinition d = keyMap.keys.get(i);
		d.setLabel(s);
		d.setHint(t);
		d.setKeyCode(code);
	}

	/**
	 * 设置手势模式。
	 * 
	 * 该方法启用或禁用基于手势的输入。
	 * 它初始化或清除手势辅助类型。
	 * 
	 * @param isGestureModeOn 指示是否启用手势模式的标志。
	 */
	public void setGestureMode(boolean isGestureModeOn) {
		// Enabling creates and activates a helper only when none exists; disabling deactivates and
		// drops it, so the next enable builds a new one.
		gestureEnabled = isGestureModeOn;
		if (gestureEnabled) {
			if (gestureHelper == null) {
				gestureHelper = new PasswordKeyboardPanel(imeService);
				gestureHelper.setActive(true);
			}
		} else {
			if (gestureHelper != null) {
				gestureHelper.setActive(false);
			}
			gestureHelper = null;
		}
	}

	// ======== 键盘切换辅助 ========
	public void cycleKeyboard(boolean isClockWise) {
		ArrayList<Integer> inputList = ImeUtils.getEnabledInputWays(imeService);
		int current = ImeSettings.getInstance(imeService)
				.getCurrentInputWay();
		if (current < 0) {
			return;
		}
		// If the current way is not in the enabled list, index stays 0, so forward moves to the
		// second entry.
		int index = 0;
		int length = inputList.size();
		for (int i = 0; i < length; i++) {
			if (current == inputList.get(i)) {
				index = i;
				break;
			}
		}
		if (isClockWise) {
			index = index + 1;
		} else {
			index = index - 1;
		}
		// Wraps around: with enabled ways [1, 3, 10], forward from 10 gives index 3, which wraps
		// to 0 (way 1); backward from 1 gives -1, which wraps to 2 (way 10).
		if (index < 0) {
			index = length - 1;
		}
		if (index >= length) {
			index = 0;
		}
		// An empty list leaves index at -1 or 0 with size 0, so no switch happens.
		if (index >= 0 && inputList.size() != 0) {
			this.resetSelection();
			InputWaySwitcher.getInstance(imeService).isLowerCase = false;
			InputWaySwitcher.getInstance(imeService).switchWay(
					inputList.get(index));
		}
	}

	// ======== 候选词翻页辅助 ========
	/** 向左或向右滚动候选词。 */
	public void scrollCandidates(boolean isForward) {
		if (isForward) {
			// candidateIndex stays within 0 to candidateCount - 1, and the page follows it at
			// three per page; index 4 gives page 1 and slot position 4 - 3 = 1.
			if (candidateIndex < candidateCount - 1) {
				candidateIndex++;
			}
		} else {
			if (candidateIndex > 0) {
				candidateIndex--;
			}
		}
		pageNumber = candidateIndex / 3;
		this.invalidate();
		ArrayList<CharSequence> composingCandidates = imeService.editorPanel.pagedCodes
				.get(pageNumber);
		if (composingCandidates != null) {
			// Refills the candidate slots for the page, but slots beyond the page's size keep
			// their previous text.
			for (int j = 0, index = 1; j < composingCandidates.size(); j++) {
				setCandidateAt(index++, composingCandidates.get(j).toString(),
						composingCandidates.get(j).toString(),
						10083 + j);
			}
		}

		invalidate();
		if (composingCandidates != null) {
			ImeUtils.speakSpelledText(imeService,
					composingCandidates.get(candidateIndex - pageNumber * 3)
							.toString());
		}
	}

	public void filterBySyllable(int index) {
		// Passes the overall candidate index to the engine as a syllable filter and then reloads
		// the candidate list.
		AssociateConfig.getInstance(imeService).getInputEngine().handleAction(
				BaseCommons.ACTION_TYPE.SYLLABLE_FILTER, index);
		imeService.editorPanel.refreshCandidates();
	}

	/**
	 * 不带目标值地开始长按检测。
	 *
	 * @param keyCode 长按的键码。
	 */
	public void postLongPress(int keyCode) {
		scheduleLongPress(keyCode, "");
	}

	public void scheduleLongPress(int keyCode, String targetValue) {
		// Any phrase from an earlier press is dropped, so a release cannot commit a stale phrase.
		customPhrase = null;
		// No long press is scheduled while candidates are shown; clearPendingState is skipped in
		// that case.
		if (imeService.editorPanel.isCandidateShowing()) {
			return;
		}
		clearPendingState();

		// Index into a delay table: 0 means no long press, except for key 67, which uses its own
		// table.
		String delayIndex = "0";
		switch (keyCode) {
			case 62:
				delayIndex = (String) SharedPrefsUtils.getPreferenceValue(
						imeService, "ime_config_file",
						imeService
								.getString(com.wellelor.input_sogou.R.string.pref_long_press_space_trigger),
						"1");
				break;
			case 67:
				String deleteMode = (String) SharedPrefsUtils.getPreferenceValue(
						imeService, "ime_config_file",
						imeService
								.getString(com.wellelor.input_sogou.R.string.pref_long_press_delete_function),
						"0");
				// Delete mode 0 disables the long press entirely; other modes post the message
				// even for index 0, with trigger index 6 treated as index 0 of
				// del_long_press_delay_time.
				if (deleteMode.equals("0")) {
					return;
				}
				delayIndex = (String) SharedPrefsUtils.getPreferenceValue(
						imeService,
						"ime_config_file",
						imeService
								.getString(com.wellelor.input_sogou.R.string.pref_long_press_delete_trigger),
						"0");
				if (delayIndex.equals("6")) {
					delayIndex = "0";
				}
				int[] delayTimes = getResources().getIntArray(
						com.wellelor.input_sogou.R.array.del_long_press_delay_time);
				int deleteDelayTime = delayTimes[Integer.parseInt(delayIndex)];
				Message msg = new Message();
				msg.what = longPressMsg;
				msg.arg1 = keyCode;
				msg.obj = targetValue;
				handler.sendMessageDelayed(msg, deleteDelayTime);
				return;
			case 66:
				delayIndex = (String) SharedPrefsUtils.getPreferenceValue(
						imeService, "ime_config_file",
						imeService
								.getString(com.wellelor.input_sogou.R.string.pref_long_press_enter_trigger),
						"1");
				break;
			default:
				if (!ImeUtils.isLetterOrDigitKey(keyCode)) {
					return;
				}
				// Letter and digit keys default to index 0, so custom-phrase long presses are off
				// until configured; the keys handled above the default default to 1.
				delayIndex = (String) SharedPrefsUtils.getPreferenceValue(
						imeService, "ime_config_file",
						imeService
								.getString(com.wellelor.input_sogou.R.string.pref_custom_phrases_long_click_time_index),
						"0");
				break;
		}
		// The delay comes from key_long_press_delay_time at the stored index, and a delay of 0 or
		// less posts nothing.
		if (!delayIndex.equals("0")) {
			int delayTime = getResources().getIntArray(
					com.wellelor.input_sogou.R.array.key_long_press_delay_time)[Integer
					.parseInt(delayIndex)];
			if (delayTime > 0) {
				Message msg = new Message();
				msg.what = longPressMsg;
				msg.arg1 = keyCode;
				msg.obj = targetValue;
				handler.sendMessageDelayed(msg, delayTime);
			}
		}
	}
}
