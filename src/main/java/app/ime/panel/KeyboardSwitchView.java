/*
 * Shows a grid of input-way choices, four per row, and switches to the way whose item is released
 * on. When the panel becomes visible, onVisibilityChanged rebuilds items from preferences through
 * loadItems. onDraw both paints each item and assigns its touchRect, so hit tests in
 * handleTouchKeyboard need a prior draw. Touching or hovering selects and speaks an item. Lifting
 * inside the selected item's rect plays click feedback, switches via InputWaySwitcher using the
 * item's mode, and closes all panels. currentTitle marks the active way with a highlighted pill
 * behind its label.
 */
package app.ime.panel;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.KeyboardSelectBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;

import java.util.ArrayList;

import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;
import app.ime.input.InputWaySwitcher;

/*
    选键盘
 */
public class KeyboardSwitchView extends BaseCandidatePanel {

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        // Only the part below candidateHeight, down to totalHeight, is filled.
        canvas.drawRect(new Rect(0, KeyboardLayoutConfig.candidateHeight, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight), paint);
        Rect iconRect;
        int size = (int) imeService.getResources().getDimension(R.dimen.text_middle);
        paint.setTextSize(size);
        // Each cell is a quarter of the width and half the keyboard height, and an icon's side is
        // one eighth of the smaller dimension. For example, 1080 × 600 gives cells of 270 × 300
        // and icons of 75.
        int width = KeyboardLayoutConfig.keyboardArea / 4;
        int height = KeyboardLayoutConfig.keyboardHeight / 2;
        int imageBit = Math.min(KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.keyboardHeight) / 8;
        Bitmap bitmap;
        int y = KeyboardLayoutConfig.candidateHeight + KeyboardLayoutConfig.bigMargin;
        for (int i = 0; i < items.size(); i++) {
            KeyboardSelectBean bean = items.get(i);
            int textWidth = (int) paint.measureText(bean.title);
            int textX;
            int textY;
            // Items 0 to 3 fill the upper row and later items use column i - 4 in the lower row.
            // loadItems adds at most eight items, so the two rows hold them all. In the upper row
            // the icon is raised by a quarter of its height. For i = 1 in the example, left = 270
            // + (270 - 75) / 2 = 367.
            if (i < 4) {
                int left = i * width + (width - imageBit) / 2;
                int top = y + (height - imageBit) / 2 - size;
                int bottom = top + imageBit;
                iconRect = new Rect(left, top - imageBit / 4, left + imageBit, bottom - imageBit / 4);
                textX = i * width + (width - textWidth) / 2;
                textY = bottom + size;
                // Touch targets are whole cells, set during drawing rather than in loadItems, so
                // touches before the first draw find no rect.
                bean.touchRect = new Rect(i * width, y, i * width + width, y + height);
            }else{
                int left = (i - 4) * width + (width - imageBit) / 2;
                int top = y + (height - imageBit) / 2 + height - size;
                int bottom = top + imageBit;
                iconRect = new Rect(left, top, left + imageBit, bottom);
                textX = (i - 4) * width + (width - textWidth) / 2;
                textY = bottom + KeyboardLayoutConfig.bigMargin + size;
                bean.touchRect = new Rect((i - 4) * width, y + height, (i - 4) * width + width, y + height + height);

            }
            // The active way gets a gray rounded pill that extends bigMargin past each side of its
            // label, and its label is drawn white on top.
            if (currentTitle != null && currentTitle.equals(bean.title)) {

                paint.setColor(
                        ContextCompat.getColor(imeService, R.color.gray));
                canvas.drawRoundRect(textX - KeyboardLayoutConfig.bigMargin,
                        textY - KeyboardLayoutConfig.bigMargin / 2 - size,
                        textX + KeyboardLayoutConfig.bigMargin + textWidth,
                        textY + KeyboardLayoutConfig.bigMargin / 2 + 5,
                        KeyboardLayoutConfig.cornerRadius * 10.0F, KeyboardLayoutConfig.cornerRadius * 10.0F, paint);
                paint.setColor(ContextCompat.getColor(imeService, R.color.white));
            }else {
                // For other items, a white configured colour becomes the white or gray resource
                // depending on blackTheme.
                int color = textColor;
                if (color == Color.WHITE) {
                    color = ContextCompat.getColor(imeService, KeyboardLayoutConfig.blackTheme ? R.color.white : R.color.gray );
                }
                paint.setColor(color);
            }
            canvas.drawText(bean.title, textX, textY, paint);
            // Each icon is decoded on every draw and recycled right after drawing. A null bitmap
            // simply leaves the icon out.
            bitmap = SystemHelper.decodeResourceBitmap(imeService, bean.bitmapRes);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, iconRect, paint);
                bitmap.recycle();
            }
        }
    }


    public ImeService imeService;

    /**
     * This list is rebuilt by loadItems; its order decides grid positions.
     */
    public ArrayList<KeyboardSelectBean> items = new ArrayList<>();
    public KeyboardSelectBean selectedItem;
    /**
     * Null when the current input way has no shown item, in which case no pill is drawn.
     */
    public String currentTitle;

    public KeyboardSwitchView(ImeService imeService) {
        super(imeService);
        this.imeService = imeService;
    }

    @Override
    public void clearSelection() {
        // Only the selection is dropped; no repaint is requested.
        selectedItem = null;
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Items are reloaded on every show so that preference changes made while hidden appear
            // in the grid.
            setPanelAlpha(KeyboardLayoutConfig.keyboardHeight);
            loadItems();
            imeService.keyboardView.invalidateView();
        }else{
            imeService.keyboardView.invalidateView();
        }
    }
    public final boolean handleTouchKeyboard(MotionEvent event, boolean isHover){

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Down, move and both hover events share one hit test, returning true on a hit.
        switch (action){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
            {
                for (int i = 0; i < items.size(); i++) {
                    Rect rect = items.get(i).touchRect;
                    if (rect.contains(x,y)){
                        // Speech and feedback are skipped while the hit rect overlaps the selected
                        // item's rect, so staying on one cell does not repeat them.
                        if (selectedItem == null || !selectedItem.touchRect.intersect(rect)){
                            selectedItem = items.get(i);
                            imeService.speak(items.get(i).title);
                            FeedbackManager.getInstance(imeService).play(1);
                            FeedbackHelper.getInstance(imeService).onFocus();
                        }
                        return true;
                    }
                }
                // A pointer over no cell clears the selection and repaints; a hit returns without
                // repainting.
                selectedItem = null;
                refreshKeyboard();
            }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT: {
                // A release with nothing selected does nothing further. A release outside the
                // selected rect only repaints, without switching.
                if (selectedItem == null) return true;
                if (selectedItem.touchRect.contains(x,y)){
                    FeedbackManager.getInstance(imeService).play(2);
                    FeedbackHelper.getInstance(imeService).playClickSound();
                    imeService.speak(selectedItem.title);
                    // mode is the constant loadItems stored for this item: 1, 2, 3, 5, 6, 7, 8 or
                    // 10.
                    InputWaySwitcher.getInstance(imeService).switchWay(selectedItem.mode);
                    imeService.getComposerHelper().closeAllPanels();
                }
                refreshKeyboard();
            }
            return false;
            default:
                // Any other action just repaints.
                refreshKeyboard();
                break;
        }
        return false;
    }
    public final String resString(int resId){
        return imeService.getString(resId);
    }
    /**
     * Reads eight boolean preferences whose keys are resource strings. Pinyin 9-key, pinyin
     * 26-key, English 26-key and full braille default to shown. Half braille, wubi, bihua and
     * English 9-key default to hidden. Each shown way adds one item with its title, icon and mode,
     * in this fixed order.
     */
    public final void loadItems(){
        items.clear();
        SharedPreferences preferences = ImeSettings.getInstance(imeService).getPreferences();
        String VISIBLE_2_S_HAND = resString(R.string.pref_input_way_py9);
        String VISIBLE_2_A_Z = resString(R.string.pref_input_way_py26);
        String VISIBLE_1_A_Z = resString(R.string.pref_input_way_english26);
        String PREF_KEY_INPUT_WAY_BOUNCE_HALF_BRAILLE = resString(R.string.pref_input_way_half_braille);
        String PREF_KEY_INPUT_WAY_BOUNCE_FULL_BRAILLE = resString(R.string.pref_input_way_full_braille);
        String PREF_KEY_INPUT_WAY_ENGLISH_9KEY = resString(R.string.pref_input_way_english9);
        String PREF_KEY_INPUT_WAY_WUBI = resString(R.string.pref_input_way_wubi);
        String PREF_KEY_INPUT_WAY_BIHUA = resString(R.string.pref_input_way_bihua);

        boolean SHOW_PREF_2_S_HAND_DEF = (boolean) SharedPrefsUtils.getPreferenceValueFrom(
                preferences,
                VISIBLE_2_S_HAND, Boolean.TRUE);

        boolean SHOW_PREF_2_A_Z_DEF = (boolean) SharedPrefsUtils.getPreferenceValueFrom(
                preferences,
                VISIBLE_2_A_Z,
                Boolean.TRUE);

        boolean SHOW_PREF_1_A_Z_DEF = (boolean) SharedPrefsUtils.getPreferenceValueFrom(
                preferences,
                VISIBLE_1_A_Z,
                Boolean.TRUE);
        boolean SHOW_PREF_INPUT_WAY_BOUNCE_45_HALF_BRAILLE_INPUT_DEF = (boolean)
                SharedPrefsUtils.getPreferenceValueFrom(
                        preferences,
                        PREF_KEY_INPUT_WAY_BOUNCE_HALF_BRAILLE,
                        Boolean.FALSE);
        boolean SHOW_PREF_INPUT_WAY_BOUNCE_456_FULL_BRAILLE_INPUT_DEF = (boolean)
                SharedPrefsUtils.getPreferenceValueFrom(
                        preferences,
                        PREF_KEY_INPUT_WAY_BOUNCE_FULL_BRAILLE,
                        Boolean.TRUE);
        boolean SHOW_PREF_INPUT_WAY_WUBI_DEF = (boolean) SharedPrefsUtils.getPreferenceValueFrom(
                preferences,
                PREF_KEY_INPUT_WAY_WUBI,
                Boolean.FALSE);
        boolean SHOW_PREF_INPUT_WAY_BIHUA_DEF = (boolean) SharedPrefsUtils.getPreferenceValueFrom(
                preferences,
                PREF_KEY_INPUT_WAY_BIHUA,
                Boolean.FALSE);
        boolean SHOW_PREF_INPUT_WAY_ENGLISH_9KEY_DEF = (boolean) SharedPrefsUtils.getPreferenceValueFrom(
                preferences,
                PREF_KEY_INPUT_WAY_ENGLISH_9KEY,
                Boolean.FALSE);
        // The stored current way is compared with the same constants later saved as each item's
        // mode.
        int currentWay = ImeSettings.getInstance(imeService).getCurrentInputWay();
        // currentTitle is reset first, so it stays null when the current way's item is hidden.
        currentTitle = null;
        KeyboardSelectBean bean ;
        if (SHOW_PREF_2_S_HAND_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_py9);
            if (currentWay == 1){
                currentTitle = resString(R.string.title_input_way_py9);
            }
            bean.bitmapRes = R.drawable.ime_switch_pinyin9;
            bean.mode = 1;
           items.add(bean);
        }
        if (SHOW_PREF_2_A_Z_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_py26);
            if (currentWay == 2){
                currentTitle = resString(R.string.title_input_way_py26);
            }
            bean.bitmapRes =R.drawable.ime_switch_pinyin26;
            bean.mode =2;
            items.add(bean);
        }
        if (SHOW_PREF_1_A_Z_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_english26);
            if (currentWay == 3){
                currentTitle = resString(R.string.title_input_way_english26);
            }
            bean.bitmapRes =R.drawable.ime_switch_en26;
            bean.mode =3;
            items.add(bean);
        }
        if (SHOW_PREF_INPUT_WAY_BOUNCE_45_HALF_BRAILLE_INPUT_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_half_braille);
            if (currentWay == 5){
                currentTitle = resString(R.string.title_input_way_half_braille);
            }
            bean.bitmapRes =R.drawable.ime_switch_banfang;
            bean.mode =5;
            items.add(bean);
        }
        if (SHOW_PREF_INPUT_WAY_BOUNCE_456_FULL_BRAILLE_INPUT_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_full_braille);
            if (currentWay == 6){
                currentTitle = resString(R.string.title_input_way_full_braille);
            }
            bean.bitmapRes =R.drawable.ime_switch_full;
            bean.mode =6;
            items.add(bean);
        }
        if (SHOW_PREF_INPUT_WAY_WUBI_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_wubi);
            if (currentWay == 7){
                currentTitle = resString(R.string.title_input_way_wubi);
            }
            bean.bitmapRes =R.drawable.ime_switch_wubi;
            bean.mode =7;
            items.add(bean);
        }
        if (SHOW_PREF_INPUT_WAY_BIHUA_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_bihua);
            if (currentWay == 8){
                currentTitle = resString(R.string.title_input_way_bihua);
            }
            bean.bitmapRes =R.drawable.ime_switch_bihua;
            bean.mode =8;
            items.add(bean);
        }
        if (SHOW_PREF_INPUT_WAY_ENGLISH_9KEY_DEF){
            bean = new KeyboardSelectBean();
            bean.title = resString(R.string.title_input_way_english9);
            if (currentWay == 10){
                currentTitle = resString(R.string.title_input_way_english9);
            }
            bean.bitmapRes =R.drawable.ime_switch_en26;
            bean.mode =10;
            items.add(bean);
        }
    }


    /**
     * Hover and touch go through the same handler, and the event is always reported as consumed
     * whatever the handler returns.
     */
    public boolean processTouchEvent(MotionEvent event) {
        handleTouchKeyboard(event, false);
        return true;
    }

    public void reset() {}

}
