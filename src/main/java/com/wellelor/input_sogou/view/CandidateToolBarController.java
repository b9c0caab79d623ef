/*
 * Draws the input method's candidate strip and routes touches on it, showing the engine's
 * candidate list while it has content and otherwise an eight-slot tool bar built from preferences.
 * Engine state is read through imeService.baseInterface: refreshCandidates pulls the composing
 * text, the first page of suggestions and the filter codes in that order, then asks the keyboard
 * view to redraw. Selection moves through candidateIndex, which selectNext and selectPrevious step
 * while speaking each candidate, and the commit methods send text to the service before resetting.
 * Touches on the tool bar select a slot on down or move and run its action only on lift inside the
 * same slot.
 */
package com.wellelor.input_sogou.view;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateToolBarBean;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.sohu.inputmethod.sdk.base.BaseCommons;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;

import app.ime.input2.RelatedWordHelper;

import app.ime.panel.CandidateBar2;

import ime.RotorUtils;

import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;

/**
 * Draws the candidate area and handles touches on it: the candidate list
 * while there are candidates, otherwise the tool bar.
 */
public class CandidateToolBarController implements CandidateView.CandidateListener
{
	/** The service that owns this helper. */
	public ImeService imeService;

	/**
	 * Holds the candidate list; whether it has content decides between list and tool bar in draw,
	 * onTouch and isExpanded.
	 */
	public CandidateView candidateView;

	/**
	 * Read from preferences in loadConfig, defaulting to true; when false the tool bar draws
	 * nothing and swallows its touches.
	 */
	public boolean toolBarEnabled;

	/**
	 * Always eight entries after initToolBar, one per slot from left to right; a slot whose
	 * configured value matched no rotor item is null.
	 */
	public ArrayList<CandidateToolBarBean> toolBarBeans = new ArrayList<>();

	/**
	 * Position of the highlighted candidate in candidateView; reset to 0 whenever the candidates
	 * are refreshed or cleared.
	 */
	public int candidateIndex = 0;

	public int toolBarHeight, marginSize;

	/**
	 * Shared by every draw step; its colour is overwritten before each fill.
	 */
	public Paint paint;

	/**
	 * Slot under the finger since the last down or move, cleared on lift; a lift only runs the
	 * action of this slot.
	 */
	public CandidateToolBarBean selectedBean;

	/**
	 * Soft, so the helper may be reclaimed under memory pressure; commitWithExplanation rebuilds
	 * it when the reference is empty.
	 */
	public SoftReference<RelatedWordHelper> explainHelper;

	/**
	 * Page number to at most three filter codes, rebuilt by updateFilterPages and cleared by
	 * resetCandidates.
	 */
	public HashMap<Integer, ArrayList<CharSequence>> pagedCodes = new HashMap<>();

	/**
	 * Filter codes shown last time, compared against the next set to detect a repeat.
	 */
	public ArrayList<CharSequence> lastFilterCodes = new ArrayList<>();

	/**
	 * Raised by enableSingleFilter.
	 */
	public boolean singleFilterOn;

	public CandidateToolBarController(ImeService imeService)
	{
		this.imeService = imeService;
		paint = new Paint();
		// Both sizes must be read before loadConfig, because initToolBar uses them to place every
		// slot.
		toolBarHeight = (int) imeService.getResources().getDimension(R.dimen.tool_bar_height);
		marginSize = (int) imeService.getResources().getDimension(R.dimen.margin_smaller);
		loadConfig();
		// Created after loadConfig, which builds the tool bar without touching the candidate view.
		candidateView = new CandidateView(imeService, this);

	}

	/**
	 * Speaks the given candidate; longer ones are followed by an explanation
	 * of each character when that is enabled.
	 */
	public void commitWithExplanation(String imeInfo)
	{

		// One or two characters are announced as they are; for example "好" or "ab" skip the
		// explanation.
		if (imeInfo.length() <= 2)
		{
			imeService.announceInterim(imeInfo);
			return;
		}

		Boolean enableExplanation = (Boolean) ImeSettings
				.getInstance(imeService).getPreference(
						imeService.getString(R.string.pref_explain_more_word),
						Boolean.TRUE);

		if (enableExplanation)
		{
			StringBuilder contentBuilder = new StringBuilder(imeInfo);

			// Rebuilds the helper when it was never made or the soft reference was cleared.
			if (explainHelper == null || explainHelper.get() == null)
				explainHelper = new SoftReference<>(
						new RelatedWordHelper(imeService.getApplicationContext()));

			// Letters-only text is joined with a full-width comma, anything else with an
			// enumeration comma, so "abc" becomes "abc，" then each letter's description, each
			// followed by "，".
			boolean latin = imeInfo.matches("[a-zA-Z]+");

			RelatedWordHelper helper = explainHelper.get();
			contentBuilder.append(latin ? "，" : "、");
			CharSequence curInfo;
			for (int j = 0; j < imeInfo.length(); j++)
			{
				curInfo = helper.describeChar(1,
						String.valueOf(imeInfo.charAt(j)));
				// A character with no description is spoken as itself, so the list keeps one entry
				// per character.
				if (TextUtils.isEmpty(curInfo))
				{
					contentBuilder.append(imeInfo.charAt(j));
				} else
				{
					contentBuilder.append(curInfo);
				}
				contentBuilder.append(latin ? "，" : "、");
			}
			imeInfo = contentBuilder.toString();
			imeService.speak(imeInfo);
		} else
		{
			imeService.announceInterim(imeInfo);
		}
	}

	/**
	 * Builds the eight tool bar slots from the preferences.
	 */
	public void initToolBar()
	{
		toolBarBeans.clear();
		// Eight equal slots across the keyboard; with keyboardSpan 800 and toolBarHeight 40, each
		// slot is 100 wide and slot i's icon spans x 30 + 100·i to 70 + 100·i.
		int eachWidth = KeyboardLayoutConfig.keyboardSpan / 8;

		SharedPreferences sp = ImeSettings.getInstance(imeService).getPreferences();
		int toolBar1 = (int) SharedPrefsUtils
				.getPreferenceValueFrom(sp, imeService.getString(
						R.string.pref_toolbar_one),
						19);

		int toolBar2 = (int) SharedPrefsUtils
				.getPreferenceValueFrom(sp, imeService.getString(
						R.string.pref_toolbar_two),
						18);

		int toolBar3 = (int) SharedPrefsUtils
				.getPreferenceValueFrom(sp, imeService.getString(
						R.string.pref_toolbar_three),
						5);

		int toolBar4 = (int) SharedPrefsUtils
				.getPreferenceValueFrom(sp, imeService
								.getString(R.string.pref_toolbar_four),
						27);
		int toolBar5 = (int) SharedPrefsUtils
				.getPreferenceValueFrom(sp, imeService
								.getString(R.string.pref_toolbar_five),
						0);

		int toolBar6 = (int) SharedPrefsUtils.getPreferenceValueFrom(sp,
				imeService.getString(R.string.pref_toolbar_six),
				26);
		int toolBar7 = (int) SharedPrefsUtils.getPreferenceValueFrom(sp,
				imeService.getString(R.string.pref_toolbar_sever),
				17);
		int toolBar8 = (int) SharedPrefsUtils
				.getPreferenceValueFrom(sp, imeService
								.getString(R.string.pref_toolbar_eight),
						20);

		// The leading "not used" item carries -1 so a slot set to -1 still matches and is drawn
		// with the unused icon.
		ArrayList<RotorBean> rotorList = new ArrayList<>();
		RotorBean firstItem = new RotorBean();
		firstItem.itemName = imeService.getString(R.string.nonuse);
		firstItem.value = -1;
		rotorList.add(firstItem);

		rotorList.addAll(RotorUtils.loadDefaultRotorList(imeService));
		RotorUtils.refreshItemNames(imeService, rotorList);
		CandidateToolBarBean[] temps = new CandidateToolBarBean[8];

		// Each rotor item is tested against all eight slot values, so one value chosen for two
		// slots fills both, and if two items share a value the later one wins.
		for (int i = 0, count = rotorList.size(); i < count; i++)
		{
			RotorBean dataBean = rotorList.get(i);

			if (toolBar1 == dataBean.value)
			{
				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				// The touch area spans the whole slot width from the margin down to the bottom of
				// the candidate area, while the icon is centred horizontally and sits bigMargin
				// above the bottom.
				toolBarBean.touchRect = new Rect(0, marginSize, eachWidth,
						KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2,
						KeyboardLayoutConfig.candidateHeight
								- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						(eachWidth - toolBarHeight) / 2 + toolBarHeight,
						KeyboardLayoutConfig.candidateHeight
								- KeyboardLayoutConfig.bigMargin);

				temps[0] = toolBarBean;
			}

			if (toolBar2 == dataBean.value)
			{
				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				toolBarBean.touchRect = new Rect(eachWidth, marginSize,
						eachWidth * 2, KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2
						+ eachWidth, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						eachWidth + (eachWidth - toolBarHeight) / 2
								+ toolBarHeight, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin);

				temps[1] = toolBarBean;
			}

			if (toolBar3 == dataBean.value)
			{
				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				toolBarBean.touchRect = new Rect(eachWidth * 2, marginSize,
						eachWidth * 3, KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2
						+ eachWidth * 2, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						eachWidth * 2 + (eachWidth - toolBarHeight) / 2
								+ toolBarHeight, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin);

				temps[2] = toolBarBean;
			}

			if (toolBar4 == dataBean.value)
			{

				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				toolBarBean.touchRect = new Rect(eachWidth * 3, marginSize,
						eachWidth * 4, KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2
						+ eachWidth * 3, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						eachWidth * 3 + (eachWidth - toolBarHeight) / 2
								+ toolBarHeight, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin);

				temps[3] = toolBarBean;
			}

			if (toolBar5 == dataBean.value)
			{

				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				toolBarBean.touchRect = new Rect(eachWidth * 4, marginSize,
						eachWidth * 5, KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2
						+ eachWidth * 4, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						eachWidth * 4 + (eachWidth - toolBarHeight) / 2
								+ toolBarHeight, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin);

				temps[4] = toolBarBean;
			}

			if (toolBar6 == dataBean.value)
			{
				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				toolBarBean.touchRect = new Rect(eachWidth * 5, marginSize,
						eachWidth * 6, KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2
						+ eachWidth * 5, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						eachWidth * 5 + (eachWidth - toolBarHeight) / 2
								+ toolBarHeight, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin);

				temps[5] = toolBarBean;
			}

			if (toolBar7 == dataBean.value)
			{
				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				toolBarBean.touchRect = new Rect(eachWidth * 6, marginSize,
						eachWidth * 7, KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2
						+ eachWidth * 6, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						eachWidth * 6 + (eachWidth - toolBarHeight) / 2
								+ toolBarHeight, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin);

				temps[6] = toolBarBean;
			}
			if (toolBar8 == dataBean.value)
			{
				CandidateToolBarBean toolBarBean = new CandidateToolBarBean();
				toolBarBean.bean = dataBean;
				toolBarBean.touchRect = new Rect(eachWidth * 7, marginSize,
						eachWidth * 8, KeyboardLayoutConfig.candidateHeight);
				toolBarBean.iconRect = new Rect((eachWidth - toolBarHeight) / 2
						+ eachWidth * 7, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin - toolBarHeight,
						eachWidth * 7 + (eachWidth - toolBarHeight) / 2
								+ toolBarHeight, KeyboardLayoutConfig.candidateHeight
						- KeyboardLayoutConfig.bigMargin);
				temps[7] = toolBarBean;

			}
		}

		// Nulls are kept so each slot's position in the list stays equal to its index, which
		// drawToolBarIcons relies on to pick the icon.
		toolBarBeans.addAll(Arrays.asList(temps));
	}

	public void refreshCandidates()
	{
		// Order matters: the composing state read here is passed to both updates, and suggestions
		// are prepared before filter codes are paged.
		this.candidateIndex = 0;
		candidateView.reset();
		BaseCommons.COMPOSING_STATE state = updateComposing();
		updateSuggestions(state, true);
		updateFilterPages(state);
		onCandidatesChanged();
	}

	public void updateFilterPages(BaseCommons.COMPOSING_STATE state)
	{

		// Without an engine nothing is cleared or shown, so the previous filter codes stay on
		// screen.
		if (imeService.baseInterface == null)
			return;
		pagedCodes.clear();
		imeService.baseInterface.prepareFirstPageSyllableCodes(
				AssociateConfig.getInstance(imeService).getSyllableCodeCount());

		List<CharSequence> fitlerCodes = imeService.baseInterface.getFilterCodes();

		// No filter codes clears the keyboard view's row with an empty list.
		if (fitlerCodes == null || fitlerCodes.size() == 0)
		{

			imeService.keyboardView.showCandidates(new ArrayList<CharSequence>());
			return;
		}

		// With nothing being composed the codes are dropped even if the engine returned some.
		if ((state == BaseCommons.COMPOSING_STATE.STATE_EMPTY || state == BaseCommons.COMPOSING_STATE.STATE_BEING_EMPTY) && (imeService.baseInterface
				.getComposing() == null || imeService.baseInterface
				.getComposing().length() <= 0))
		{
			fitlerCodes.clear();
			imeService.keyboardView.showCandidates(fitlerCodes);
			return;
		}

		// The set counts as unchanged only when size and every code's text match the previous set.
		boolean different = lastFilterCodes.size() != fitlerCodes.size();
		if (!different)
		{
			for (int i = 0; i < lastFilterCodes.size(); i++)
			{
				if (!lastFilterCodes.get(i).toString().equals(fitlerCodes.get(i).toString()))
				{
					different = true;
					break;
				}
			}

		}
		// When the codes repeat and one of them equals the composing text, they are cleared, so no
		// pages are built and an empty row is shown.
		if (!different)
		{
			String composing = imeService.baseInterface.getComposing()
					.toString();

			boolean match = false;
			for (int i = 0; i < fitlerCodes.size(); i++)
			{
				if (composing.equals(fitlerCodes.get(i).toString()))
					match = true;
			}

			if (match)
			{
				fitlerCodes.clear();
			}
		}

		lastFilterCodes.clear();
		lastFilterCodes.addAll(fitlerCodes);
		// Group the filter codes into pages of three.
		int position;
		// Full pages first: with 7 codes, pages 0 and 1 take codes 0–2 and 3–5.
		for (int i = 0, count = fitlerCodes.size(); i < count / 3; i++)
		{
			position = i;

			ArrayList<CharSequence> data = new ArrayList<>();
			for (int j = 0; j < 3; j++)
			{
				data.add(fitlerCodes.get(position * 3 + j));

			}

			pagedCodes.put(position, data);
		}

		// The remainder goes on a final short page; with 7 codes page 2 holds only code 6.
		if (fitlerCodes.size() % 3 > 0)
		{

			ArrayList<CharSequence> data = new ArrayList<>();
			for (int j = fitlerCodes.size() / 3 * 3; j < fitlerCodes.size(); j++)
			{
				data.add(fitlerCodes.get(j));
			}
			pagedCodes.put(fitlerCodes.size() / 3, data);
		}
		imeService.keyboardView.showCandidates(fitlerCodes);

	}

	public void updateSuggestions(BaseCommons.COMPOSING_STATE state, boolean prepare)
	{
		if (imeService.baseInterface == null)
		{
			return;
		}

		// Only a fresh refresh prepares the first page; paging from selectNext passes false to
		// load further suggestions.
		if (prepare)
			imeService.baseInterface.prepareFirstPageSuggestions();

		List<CharSequence> list = imeService.baseInterface.getSuggestions(false);

		if (list != null && list.size() != 0)
		{
			String merged = imeService.baseInterface.getComposing().toString();
			// With double pinyin and composing text "3", a leading candidate "3" is moved to the
			// end of the list.
			if (merged.length() == 1 && merged.equals("3")
					&& ImeSettings.getInstance(imeService).isDoublePinyinEnabled()
					&& list.get(0).toString().equals("3"))
			{
				list.remove(0);
				list.add("3");
			}
			candidateView.addCandidates(list, prepare);
			CandidateBar2 summaryBar = imeService.getComposerHelper().symbolPanel;

			// An open symbol panel is closed when the candidate view has no preedit, and that path
			// returns before the redraw below.
			if (summaryBar != null)
			{

				if (!candidateView.hasPreedit())
				{
					imeService.getComposerHelper().closeSymbolPanel();
					return;
				}

				summaryBar.updateCandidates();
			}
		} else
		{
			// An empty or missing suggestion list clears all candidate state.
			resetCandidates();
		}
		imeService.keyboardView.invalidateView();
	}

	public final BaseCommons.COMPOSING_STATE updateComposing()
	{
		// Reports an empty state when there is no engine, so callers still get a value to pass on.
		if (imeService.baseInterface == null)
			return BaseCommons.COMPOSING_STATE.STATE_EMPTY;

		BaseCommons.COMPOSING_STATE state = imeService.baseInterface
				.prepareComposing();
		String merged = imeService.baseInterface.getComposing().toString();

		// When the current input way is 2 and double pinyin is on, the composing text "3" is shown
		// as "e" in the preedit only; the engine's composing text is unchanged.
		if (ImeSettings.getInstance(imeService).getCurrentInputWay() == 2)
		{
			if (merged.equals("3"))
			{
				if (ImeSettings.getInstance(imeService).isDoublePinyinEnabled())
				{

					merged = "e";
				}
			}
		}
		candidateView.setPreedit(merged);
		return state;
	}

	public void onCandidatesChanged(List<CharSequence> candidates,
			String candidatesDescrip)
	{
		// The list and description are ignored; any change just triggers a redraw.
		onCandidatesChanged();

	}

	/**
	 * Called when the candidate list is changed. Requests a redraw of the
	 * keyboard view.
	 */
	@Override
	public void onCandidatesChanged()
	{
		imeService.keyboardView.invalidateView();
	}

	/**
	 * Intentionally does nothing when the list becomes empty.
	 */
	public void onEmpty()
	{
	}

	public boolean hasNextPage()
	{
		if (imeService.baseInterface == null)
		{
			return false;
		}
		// Delegates to the engine, which reports whether another page exists.
		return imeService.baseInterface.getNextPage();
	}

	public boolean hasPreviousPage()
	{
		if (imeService.baseInterface == null)
		{
			return false;
		}

		return imeService.baseInterface.getPreviousPage();
	}

	/**
	 * Resets the input of the engine and clears the candidates.
	 */
	public void resetInput()
	{

		if (imeService.baseInterface == null)
		{
			return;
		}

		imeService.baseInterface.handleAction(BaseCommons.ACTION_TYPE.RESETINPUT);
		refreshCandidates();
		// The refresh after the engine reset is followed by a full clear, so the strip ends with
		// no candidates and index 0.
		resetCandidates();
	}

	public void backspace()
	{
		if (imeService.baseInterface == null)
		{
			return;
		}

		// A failing backspace is only logged; the candidates are still refreshed from whatever
		// state the engine is left in.
		try
		{
			imeService.baseInterface.handleAction(BaseCommons.ACTION_TYPE.BACKSPACE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		refreshCandidates();

	}

	public void commitEnter()
	{
		if (imeService.baseInterface == null)
		{
			return;
		}

		// The commit text is read before the enter action is handled.
		CharSequence description = imeService.baseInterface
				.getEnterCommiteText();
		imeService.baseInterface.handleAction(BaseCommons.ACTION_TYPE.COMMIT_ENTER);

		// When the engine offers no text, nothing is committed, spoken or reset.
		if (description != null)
		{
			String descrip = description.toString();

			// Same mapping as updateComposing: "3" is committed as "e" under input way 2 with
			// double pinyin on.
			if (ImeSettings.getInstance(imeService).getCurrentInputWay() == 2)
			{
				if (descrip.equals("3"))
				{
					if (ImeSettings.getInstance(imeService).isDoublePinyinEnabled())
					{
						descrip = "e";
					}
				}
			}

			imeService.commitWord(descrip);
			imeService.speak(descrip);
			this.resetInput();
		}

	}

	public void commitSelection()
	{
		if (imeService.baseInterface == null)
		{
			return;
		}

		// In the nine-key stroke mode an empty suggestion list resets instead of selecting; other
		// modes always select the current index.
		if (imeService.baseInterface.getCurrentIMEMode() == BaseCommons.IME_MODE.BIHUA_9_KEY)
		{
			List<CharSequence> list = imeService.baseInterface.getSuggestions(false);
			if (list == null || list.size() == 0)
			{
				resetCandidates();
			} else
			{
				candidateView.selectCandidate(candidateIndex);
			}
		} else
		{
			candidateView.selectCandidate(candidateIndex);
		}

		onCandidatesChanged();
	}

	public void commitFirstChar()
	{
		// For "你好吗" the first-character commit sends "你" and the last-character commit sends "吗";
		// an empty candidate commits nothing but still resets.
		String word = candidateView.getCandidateText(candidateIndex);

		if (!TextUtils.isEmpty(word))
		{
			String headChar = "" + word.charAt(0);
			imeService.speak(headChar);
			imeService.commitWord(headChar);
		}

		// Clears, then refreshes from the engine, and drops the keyboard's selection so the next
		// touch starts fresh.
		this.resetCandidates();
		refreshCandidates();
		imeService.keyboardView.resetSelection();
	}

	public void commitLastChar()
	{
		String word = candidateView.getCandidateText(candidateIndex);

		if (!TextUtils.isEmpty(word))
		{
			String lastChar = "" + word.charAt(word.length() - 1);
			imeService.speak(lastChar);
			imeService.commitWord(lastChar);
		}

		this.resetCandidates();
		refreshCandidates();
		imeService.keyboardView.resetSelection();
	}

	public void draw(Canvas c)
	{
		int bgColor = ImeSettings.getInstance(imeService).getCandidateBgColor();

		// A stored colour of -1 means none was chosen, and the theme's background is used instead.
		if (bgColor == -1)
			bgColor = ContextCompat.getColor(imeService,
					KeyboardLayoutConfig.blackTheme ? R.color.candidate_background_black
							: R.color.candidate_background_white);

		paint.setColor(bgColor);
		c.drawRect(0, 0, KeyboardLayoutConfig.keyboardSpan,
				KeyboardLayoutConfig.candidateHeight, paint);
		// Anti-aliasing is switched on after the background fill and stays on for icons and text.
		paint.setAntiAlias(true);

		if (isExpanded())
		{
			candidateView.draw(c);
		} else
		{
			drawToolBarIcons(c);
		}

		// Dividers are drawn last so they stay above the list or icons.
		drawDividers(c);

	}

	public final void drawToolBarIcons(Canvas c)
	{
		if (!toolBarEnabled)
			return;

		// Icons follow the slot position, not the configured function, so slot i always shows the
		// i-th tool bar image.
		int[] normalIds = { R.drawable.toolbar_1, R.drawable.toolbar_2,
				R.drawable.toolbar_3, R.drawable.toolbar_4,
				R.drawable.toolbar_5, R.drawable.toolbar_6,
				R.drawable.toolbar_7, R.drawable.toolbar_8 };

		Bitmap bitmap;

		for (int i = 0; i < toolBarBeans.size(); i++)
		{
			// A null slot or a slot set to -1 gets the unused icon, though a null slot has no
			// rectangle and is then not drawn.
			if (toolBarBeans.get(i) == null || toolBarBeans.get(i).bean.value == -1)
			{
				bitmap = SystemHelper.decodeResourceBitmap(imeService,
						R.drawable.toolbar_nouse);
			} else
			{
				bitmap = SystemHelper.decodeResourceBitmap(imeService,
						normalIds[i]);
			}
			if (bitmap != null && toolBarBeans.get(i) != null)
			{
				c.drawBitmap(bitmap, null, toolBarBeans.get(i).iconRect, paint);
				// Each bitmap is decoded on every draw and recycled right after use.
				bitmap.recycle();
			}
		}
	}

	public final void drawDividers(Canvas c)
	{
		// Draws a line of line_height thickness at the top and the bottom of the candidate area.
		int height = (int) imeService.getResources().getDimension(
				R.dimen.line_height);
		paint.setColor(ContextCompat.getColor(imeService,
				KeyboardLayoutConfig.blackTheme ? R.color.key_background_stroke_white
						: R.color.keyboard_background_white));
		c.drawRect(0, 0, KeyboardLayoutConfig.keyboardSpan, height, paint);
		c.drawRect(0, KeyboardLayoutConfig.candidateHeight - height,
				KeyboardLayoutConfig.keyboardSpan,
				KeyboardLayoutConfig.candidateHeight, paint);
	}

	public boolean onTouch(MotionEvent event, boolean enterMode)
	{
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		// A touch at the very top row is consumed without action.
		if (y == 0)
			return true;

		if (isExpanded())
		{
			return candidateView.onTouch(event, enterMode);
		} else if (!toolBarEnabled)
		{
			// A disabled tool bar consumes the touch so nothing beneath receives it.
			return true;
		}

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_HOVER_ENTER:
			// Down and hover-enter clear the keyboard's pending state and then fall through to the
			// move handling, so the first contact also selects a slot.
			imeService.keyboardView.clearPendingState();
		case MotionEvent.ACTION_HOVER_MOVE:
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < toolBarBeans.size(); i++)
			{
				if (toolBarBeans.get(i) != null)
				{
					Rect temp = toolBarBeans.get(i).touchRect;
					if (temp.contains(x, y))
					{
						// Feedback plays only when the finger enters a slot other than the
						// selected one; staying inside it stays silent.
						if (selectedBean == null
								|| !selectedBean.touchRect.intersect(temp))
						{
							selectedBean = toolBarBeans.get(i);

							FeedbackHelper.getInstance(imeService).onFocus();
							// A used slot is spoken by name with sound 1, an unused slot plays
							// sound 7 only.
							if (selectedBean.bean.value != -1) {
                                FeedbackManager.getInstance(imeService).play(1);
                                imeService.speak(RotorUtils.refreshItemName(imeService,
                                        selectedBean.bean).itemName);
                            }
                            else FeedbackManager.getInstance(imeService).play(7);
							return true;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
		case MotionEvent.ACTION_UP:
			// A lift with nothing selected plays the miss sounds only when it lands below the top
			// margin.
			if (selectedBean == null)
			{
				if (y > marginSize) {
                    FeedbackManager.getInstance(imeService).play(7);
                    FeedbackHelper.getInstance(imeService).playClickSound();
                }
				return true;
			}

			// The action runs only if the finger lifts inside the slot that was selected and that
			// slot is used; sliding off first cancels it.
			if (selectedBean.bean.value != -1
					&& selectedBean.touchRect.contains(x, y) )
			{
			    imeService.speak(RotorUtils.refreshItemName(imeService,
					selectedBean.bean).itemName);
                FeedbackManager.getInstance(imeService).play(2);
                FeedbackHelper.getInstance(imeService).playClickSound();
				RotorUtils.executeAction(imeService, selectedBean.bean.value,
						false);
			}
			// Selection is cleared on every lift so the next touch starts without a slot.
			clearPressedBean();
			return false;
		default:
			break;
		}
		return false;
	}

	public CandidateView getCandidateView()
	{
		return candidateView;
	}

	public int getCandidateIndex()
	{
		return candidateIndex;
	}

	/**
	 * Candidates take over the strip as soon as the view has content; the aliases below all answer
	 * this same question.
	 */
	public boolean isExpanded()
	{
		return candidateView.hasContent();
	}

	public boolean isActive() { return isExpanded(); }

	public boolean isShowing() { return isExpanded(); }

	public boolean isCandidateShowing() { return isExpanded(); }

	public void dismiss() { resetInput(); }

	public CandidateView getCandidateList() { return candidateView; }

	public void clearHighlight() { clearPressedBean(); }

	public void selectPrevious()
	{
		// Stops at the first candidate, which is spoken again instead of wrapping round.
		this.candidateIndex--;
		if (candidateIndex < 0)
		{
			candidateIndex = 0;
		}

		ArrayList<CandidateWordBean> candidateDatas = candidateView
				.getCandidates();

		commitWithExplanation(candidateDatas.get(candidateIndex).text);
		candidateView.scrollCandidates(candidateIndex, false);

	}

	public void selectNext()
	{
		this.candidateIndex++;

		ArrayList<CandidateWordBean> candidateDatas = candidateView
				.getCandidates();
		int size = candidateDatas.size();

		// Reaching the last loaded candidate while the engine has more loads further suggestions
		// before the step is clamped.
		if (candidateIndex == size - 1 && hasNextPage())
		{
			refreshSuggestions();
		}

		// Stepping past the end stays on the last candidate: with 5 candidates, moving from index
		// 4 leaves it at 4.
		if (candidateIndex == size)
		{
			candidateIndex--;
		}

		commitWithExplanation(candidateDatas.get(candidateIndex).text);
		candidateView.scrollCandidates(candidateIndex, true);
	}

	public void refreshSuggestions()
	{
		// Re-reads the composing text, then loads suggestions without preparing the first page
		// again.
		BaseCommons.COMPOSING_STATE state = updateComposing();
		updateSuggestions(state, false);
	}

	public void removeSingleFilter()
	{
		if (imeService.baseInterface == null)
			return;
		imeService.baseInterface
				.handleAction(BaseCommons.ACTION_TYPE.REMOVE_SINGLE_FILTER);
		// Refresh shows the list the engine holds once the single filter is removed.
		refreshCandidates();
	}

	public void resetCandidates()
	{
		this.candidateIndex = 0;
		imeService.getComposerHelper().closeSymbolPanel();
		if (imeService.baseInterface != null)
		{
			// Resets core, filter and suggestion state together, then re-applies the current mode
			// and a page size of 32.
			imeService.baseInterface.reset(BaseCommons.RESET_TYPE.RESET_CORE.realValue
					| BaseCommons.RESET_TYPE.RESET_FILTER.realValue | BaseCommons.RESET_TYPE.RESET_SUGGESTION.realValue);
			imeService.baseInterface.setIMEMode(imeService.baseInterface
					.getCurrentIMEMode());
			imeService.baseInterface.setSuggestionPageSize(32);

		}
		// View, paging and the last-codes cache are all cleared, so the next filter update always
		// counts as different.
		candidateView.clearAll();

		this.pagedCodes.clear();
		this.lastFilterCodes.clear();
		onCandidatesChanged();
	}

	public void clearPressedBean()
	{
		selectedBean = null;
	}

	public void loadConfig()
	{
		// Tool bar slots are rebuilt first, then the enable flag is read with true as the default.
		initToolBar();
		toolBarEnabled = (boolean) ImeSettings.getInstance(imeService)
				.getPreference(
						imeService.getString(R.string.pref_toolbar_enable),
						Boolean.TRUE);
	}

	public void enableSingleFilter()
	{
		if (imeService.baseInterface == null)
			return;
		// The flag is set before the engine applies the filter; the refresh then shows the
		// filtered list.
		singleFilterOn = true;
		imeService.baseInterface.handleAction(BaseCommons.ACTION_TYPE.SINGLE_FILTER);
		refreshCandidates();
	}
}
