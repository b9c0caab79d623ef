/*
 * Holds what every candidate panel shares: the ImeService, four colours resolved from user
 * settings with theme fallbacks, and redraw and lifecycle hooks. setActive and reset route through
 * onVisibilityChanged and clearSelection, which subclasses override.
 */
package app.ime.panel;

import android.graphics.Canvas;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;

public abstract class BaseCandidatePanel {
    public int backgroundColor;
    public int textColor;
    public int itemBackgroundColor;
    public int strokeColor;

    public ImeService imeService;

    public abstract void clearSelection();

    public BaseCandidatePanel(ImeService imeService) {
        this.imeService = imeService;
        int keyboardBgColor = ImeSettings.getInstance(this.imeService).getKeyboardBgColor();
        this.backgroundColor = keyboardBgColor;
        // A stored value of −1 means no custom colour, so the light or dark theme colour is used
        // instead.
        this.backgroundColor = keyboardBgColor == -1 ? ContextCompat.getColor(this.imeService, KeyboardLayoutConfig.blackTheme ? R.color.keyboard_background_black : R.color.keyboard_background_white) : keyboardBgColor;
        this.textColor = ImeSettings.getInstance(this.imeService).getKeyTextColor();
        int keyBgColor = ImeSettings.getInstance(this.imeService).getKeyBgColor();
        this.itemBackgroundColor = keyBgColor;
        this.itemBackgroundColor = keyBgColor == -1 ? ContextCompat.getColor(this.imeService, KeyboardLayoutConfig.blackTheme ? R.color.candidate_background_black : R.color.candidate_background_white) : keyBgColor;
        int keyFrameColor = ImeSettings.getInstance(this.imeService).getKeyFrameColor();
        this.strokeColor = keyFrameColor;
        // The stroke fallback uses the white-theme colour regardless of the active theme.
        this.strokeColor = keyFrameColor == -1 ? ContextCompat.getColor(this.imeService, R.color.key_background_stroke_white) : keyFrameColor;
    }

    public abstract void onDraw(Canvas canvas);

    public void setPanelAlpha(int i) {
    }

    /**
     * Only invalidates the keyboard view, so state changes show on its next draw pass.
     */
    public void refreshKeyboard() {
        this.imeService.keyboardView.invalidateView();
    }

    public void resetInputView() {
        ImeSettings.getInstance(this.imeService).isKeepTopWindowState();
        this.imeService.inputStateManager.toggleInputMode();
    }

    /**
     * PanelController opens (true) and closes (false) a panel through this; a panel that needs no
     * more than a show/hide step overrides onVisibilityChanged instead.
     */
    public void setActive(boolean active) {
        // Delegates straight to onVisibilityChanged with the same flag.
        onVisibilityChanged(active);
    }

    public void onVisibilityChanged(boolean z) {
    }

    /**
     * Puts the open panel back to its first state without recreating it (PanelController.updatePanel).
     */
    public void reset() {
        clearSelection();
    }

}
