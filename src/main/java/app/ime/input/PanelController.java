/*
 * Keeps one nullable field per panel and treats a non-null field as an open panel. getActiveMode
 * picks one open panel by a fixed priority, and drawActivePanel draws only that panel.
 * dispatchTouch and updatePanel forward to whichever panel the caller's mode names. Toggle methods
 * either create and activate a panel or deactivate and null it. Some toggles first close every
 * other panel, while number, symbol, menu and handwriting open on top of whatever is already open.
 */
package app.ime.input;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import app.ime.panel.AiCandidatePanel;
import app.ime.panel.CandidateBar2;
import app.ime.panel.ClipboardCandidateView;
import app.ime.panel.ClipboardPanel;
import app.ime.panel.CustomPhrasesPanel;
import app.ime.panel.EmojiCandidateView;
import app.ime.panel.KeyPanel;
import app.ime.panel.KeyboardSwitchView;
import app.ime.panel.SymbolCandidateView;
import app.ime.panel.VoiceCandidateView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SystemHelper;

import local.LocalClipRepository;

public class PanelController {

    /**
     * Mode values returned by getActiveMode and taken by dispatchTouch, updatePanel and
     * isLatinMode. The numbering does not follow getActiveMode's check order, where handwriting
     * (9) is checked before voice (5).
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_NUMBER = 1;
    public static final int MODE_PINYIN = 2;
    public static final int MODE_SYMBOL = 3;
    public static final int MODE_MENU = 4;
    public static final int MODE_VOICE = 5;
    public static final int MODE_ENGLISH = 6;
    public static final int MODE_WUBI = 7;
    public static final int MODE_BIHUA = 8;
    public static final int MODE_HANDWRITING = 9;
    public static final int MODE_CAPS = 10;

    /**
     * Passed to every panel constructor and used for speech, permission checks and the keyboard
     * view's gesture mode.
     */
    public ImeService service;

    /**
     * Null means closed; getActiveMode and the draw, touch and update methods test these fields
     * directly rather than any separate flag.
     */
    public KeyPanel numberPanel;
    public KeyboardSwitchView pinyinPanel;
    public CandidateBar2 symbolPanel;
    public SymbolCandidateView menuPanel;
    public VoiceCandidateView voicePanel;
    public CustomPhrasesPanel englishPanel;
    public ClipboardPanel bihuaPanel;
    public ClipboardCandidateView wubiPanel;
    public EmojiCandidateView handwritingPanel;
    public AiCandidatePanel capsPanel;

    public PanelController(ImeService service) {
        this.service = service;
        // From the input method's start on, what is copied is recorded for the clipboard panel.
        new LocalClipRepository(service);
    }

    /**
     * Returns the first open panel in this order: number, pinyin, symbol, menu, handwriting,
     * voice, English, bihua, wubi, caps. Example: with pinyin open, toggleSymbolPanel adds a
     * symbol panel without closing pinyin, yet this still returns MODE_PINYIN until pinyin closes.
     */
    public int getActiveMode() {
        if (numberPanel != null)
            return MODE_NUMBER;

        if (pinyinPanel != null)
            return MODE_PINYIN;

        if (symbolPanel != null)
            return MODE_SYMBOL;

        if (menuPanel != null)
            return MODE_MENU;

        if (handwritingPanel != null)
            return MODE_HANDWRITING;

        if (voicePanel != null)
            return MODE_VOICE;

        if (englishPanel != null)
            return MODE_ENGLISH;

        if (bihuaPanel != null)
            return MODE_BIHUA;

        if (wubiPanel != null)
            return MODE_WUBI;

        if (capsPanel != null)
            return MODE_CAPS;
        return MODE_NONE;
    }

    /**
     * True for symbol, menu, handwriting, English, bihua, wubi and caps; false for none, number,
     * pinyin and voice, and for any other value.
     */
    public boolean isLatinMode(int mode) {
        return mode == MODE_SYMBOL || mode == MODE_MENU || mode == MODE_HANDWRITING
                || mode == MODE_ENGLISH || mode == MODE_BIHUA || mode == MODE_WUBI
                || mode == MODE_CAPS;
    }

    /**
     * Only the panel picked by getActiveMode is drawn. Other non-null panels are not drawn until
     * the ones ahead of them close.
     */
    public void drawActivePanel(Canvas canvas) {
        switch (getActiveMode()) {
            case MODE_NUMBER:
                if (numberPanel != null) {
                    numberPanel.onDraw(canvas);
                }
                break;

            case MODE_PINYIN:
                if (pinyinPanel != null) {
                    pinyinPanel.onDraw(canvas);
                }
                break;

            case MODE_SYMBOL:
                if (symbolPanel != null) {
                    symbolPanel.onDraw(canvas);
                }
                break;

            case MODE_MENU:
                if (menuPanel != null) {
                    menuPanel.onDraw(canvas);
                }
                break;

            case MODE_VOICE:
                if (voicePanel != null) {
                    voicePanel.onDraw(canvas);
                }
                break;

            case MODE_ENGLISH:
                if (englishPanel != null) {
                    englishPanel.onDraw(canvas);
                }
                break;

            case MODE_BIHUA:
                if (bihuaPanel != null) {
                    bihuaPanel.onDraw(canvas);
                }
                break;

            case MODE_WUBI:
                if (wubiPanel != null) {
                    wubiPanel.onDraw(canvas);
                }
                break;

            case MODE_HANDWRITING:
                if (handwritingPanel != null) {
                    handwritingPanel.onDraw(canvas);
                }
                break;

            case MODE_CAPS:
                if (capsPanel != null) {
                    capsPanel.onDraw(canvas);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Routes by the mode passed in, not by getActiveMode, so a caller can send touches to a panel
     * that is not being drawn. A mode whose panel is closed, or an unknown mode, drops the event,
     * and each panel type takes touches through its own method.
     */
    public void dispatchTouch(MotionEvent event, int mode) {
        switch (mode) {
            case MODE_NUMBER:
                if (numberPanel != null) {
                    numberPanel.onTouch(event);
                }
                break;

            case MODE_PINYIN:
                if (pinyinPanel != null) {
                    pinyinPanel.processTouchEvent(event);
                }
                break;

            case MODE_SYMBOL:
                if (symbolPanel != null) {
                    symbolPanel.onTouch(event);
                }
                break;

            case MODE_MENU:
                if (menuPanel != null) {
                    menuPanel.onTouchEvent(event);
                }
                break;

            case MODE_VOICE:
                if (voicePanel != null) {
                    voicePanel.handleTouch(event);
                }
                break;

            case MODE_ENGLISH:
                if (englishPanel != null) {
                    englishPanel.handleMotion(event);
                }
                break;

            case MODE_BIHUA:
                if (bihuaPanel != null) {
                    bihuaPanel.handleMotion(event);
                }
                break;

            case MODE_WUBI:
                if (wubiPanel != null) {
                    wubiPanel.onTouchEvent(event);
                }
                break;

            case MODE_HANDWRITING:
                if (handwritingPanel != null) {
                    handwritingPanel.onTouch(event);
                }
                break;

            case MODE_CAPS:
                if (capsPanel != null) {
                    capsPanel.handleTouch(event);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each close call does nothing for a panel that is already null, so this works with any mix of
     * open panels; afterwards getActiveMode returns MODE_NONE.
     */
    public void closeAllPanels() {
        closePinyinPanel();
        closeNumberPanel();
        closeSymbolPanel();
        closeMenuPanel();
        closeVoicePanel();
        closeEnglishPanel();
        closeBihuaPanel();
        closeWubiPanel();
        closeHandwritingPanel();
        closeCapsPanel();
    }

    /**
     * Resets the state or selection of the panel named by mode without opening or closing it; the
     * method called differs by panel type.
     */
    public void updatePanel(int mode) {
        switch (mode) {
            case MODE_NUMBER:
                if (numberPanel != null) {
                    numberPanel.reset();
                }
                break;

            case MODE_PINYIN:
                if (pinyinPanel != null) {
                    pinyinPanel.reset();
                }
                break;

            case MODE_SYMBOL:
                if (symbolPanel != null) {
                    symbolPanel.reset();
                }
                break;

            case MODE_MENU:
                if (menuPanel != null) {
                    menuPanel.resetSelection();
                }
                break;

            case MODE_VOICE:
                if (voicePanel != null) {
                    voicePanel.clearSelection();
                }
                break;

            case MODE_ENGLISH:
                if (englishPanel != null) {
                    englishPanel.reset();
                }
                break;

            case MODE_BIHUA:
                if (bihuaPanel != null) {
                    bihuaPanel.clearSelection();
                }
                break;

            case MODE_WUBI:
                if (wubiPanel != null) {
                    wubiPanel.clearSelection();
                }
                break;

            case MODE_HANDWRITING:
                if (handwritingPanel != null) {
                    handwritingPanel.resetSelection();
                }
                break;

            case MODE_CAPS:
                if (capsPanel != null) {
                    capsPanel.reset();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The number panel is announced by speech only when it opens, and closing is silent. Other
     * panels stay open, and the number panel comes first in getActiveMode.
     */
    public void toggleNumberPanel() {
        if (numberPanel == null) {
            numberPanel = new KeyPanel(service);
            service.speak(service.getString(R.string.number));
            numberPanel.setActive(true);
        } else {
            closeNumberPanel();
        }
    }

    /**
     * Number, phone and date fields (and password fields on special devices) type straight into
     * the editor through the number pad: opens it unless it is open already.
     */
    public void switchToDirectInput() {
        if (numberPanel == null) {
            toggleNumberPanel();
        }
    }

    /**
     * Opening closes every other panel and turns off gesture mode on the keyboard view if it is
     * on; closing affects only this panel.
     */
    public void togglePinyinPanel() {
        if (pinyinPanel == null) {
            closeAllPanels();
            if (service.keyboardView.gestureEnabled) {
                service.keyboardView.setGestureMode(false);
            }

            pinyinPanel = new KeyboardSwitchView(service);
            pinyinPanel.setActive(true);
        } else {
            closePinyinPanel();
        }
    }

    /**
     * Opens over whatever is already open, and becomes the active mode only when no number or
     * pinyin panel is open.
     */
    public void toggleSymbolPanel() {
        if (symbolPanel == null) {
            symbolPanel = new CandidateBar2(service);
            symbolPanel.setActive(true);
        } else {
            closeSymbolPanel();
        }
    }

    /**
     * Opens without closing others, and becomes active only once the number, pinyin and symbol
     * panels are all closed.
     */
    public void toggleMenuPanel() {
        if (menuPanel == null) {
            menuPanel = new SymbolCandidateView(service);
            menuPanel.setActive(true);
        } else {
            closeMenuPanel();
        }
    }

    /**
     * Also opens on top of others; in getActiveMode it ranks after menu and before voice.
     */
    public void toggleHandwritingPanel() {
        if (handwritingPanel == null) {
            handwritingPanel = new EmojiCandidateView(service);
            handwritingPanel.setActive(true);
        } else {
            closeHandwritingPanel();
        }
    }

    /**
     * Other panels close unless voice is already the active mode. Example: with a number panel
     * open over an open voice panel, the active mode is number, so closeAllPanels nulls voicePanel
     * and this call opens a new voice panel instead of closing it.
     */
    public void toggleVoicePanel(boolean isSimple) {
        if (getActiveMode() != MODE_VOICE) {
            closeAllPanels();
        }

        if (service.keyboardView.gestureEnabled) {
            service.keyboardView.setGestureMode(false);
        }

        // Recording permission is checked first, then phone state, and each missing one starts a
        // request for that permission alone and returns. closeAllPanels has always run before this
        // branch, so a missing permission leaves no panel open. With both permissions missing and
        // then granted, the panel opens on the third call.
        if (voicePanel == null) {
            if (!((service.checkSelfPermission(Manifest.permission.RECORD_AUDIO))
                    == PackageManager.PERMISSION_GRANTED)) {
                String[] permissons = new String[1];
                permissons[0] = Manifest.permission.RECORD_AUDIO;
                SystemHelper.startPermissionActivityForService(service, permissons);
                return;
            }

            if (!((service.checkSelfPermission(Manifest.permission.READ_PHONE_STATE))
                    == PackageManager.PERMISSION_GRANTED)) {
                String[] permissons = new String[1];
                permissons[0] = Manifest.permission.READ_PHONE_STATE;
                SystemHelper.startPermissionActivityForService(service, permissons);
                return;
            }


            voicePanel = new VoiceCandidateView(service, isSimple);
            voicePanel.setActive(true);
        } else {
            closeVoicePanel();
        }
    }

    /**
     * closeAllPanels runs before the null check and also nulls englishPanel, so every call ends
     * with a new, active English panel and gesture mode off.
     */
    public void toggleEnglishPanel() {
        closeAllPanels();

        if (service.keyboardView.gestureEnabled) {
            service.keyboardView.setGestureMode(false);
        }

        if (englishPanel == null) {
            englishPanel = new CustomPhrasesPanel(service);
            englishPanel.setActive(true);
        } else {
            closeEnglishPanel();
        }
    }

    /**
     * As with the English panel, closeAllPanels has already nulled bihuaPanel, so each call
     * creates and activates a new one.
     */
    public void toggleBihuaPanel() {
        closeAllPanels();

        if (bihuaPanel == null) {
            bihuaPanel = new ClipboardPanel(service);
            bihuaPanel.setActive(true);
        } else {
            closeBihuaPanel();
        }
    }

    /**
     * Same pattern: each call closes everything and then opens a new wubi panel.
     */
    public void toggleWubiPanel() {
        closeAllPanels();

        if (wubiPanel == null) {
            wubiPanel = new ClipboardCandidateView(service);
            wubiPanel.setActive(true);
        } else {
            closeWubiPanel();
        }
    }

    /**
     * Same pattern for the caps panel: everything is closed, then a new panel is created and
     * activated.
     */
    public void toggleCapsPanel() {
        closeAllPanels();

        if (capsPanel == null) {
            capsPanel = new AiCandidatePanel(service);
            capsPanel.setActive(true);
        } else {
            closeCapsPanel();
        }
    }

    /**
     * The panel gets its setActive(false) call before the reference is dropped; once the field is
     * null, getActiveMode moves on to the next open panel.
     */
    public void closePinyinPanel() {
        if (pinyinPanel != null) {
            pinyinPanel.setActive(false);
            pinyinPanel = null;
        }
    }

    public void closeNumberPanel() {
        if (numberPanel != null) {
            numberPanel.setActive(false);
            numberPanel = null;
        }
    }

    public void closeSymbolPanel() {
        if (symbolPanel != null) {
            symbolPanel.setActive(false);
            symbolPanel = null;
        }
    }

    public void closeMenuPanel() {
        if (menuPanel != null) {
            menuPanel.setActive(false);
            menuPanel = null;
        }
    }

    public void closeVoicePanel() {
        if (voicePanel != null) {
            voicePanel.setActive(false);
            voicePanel = null;
        }
    }

    public void closeEnglishPanel() {
        if (englishPanel != null) {
            englishPanel.setActive(false);
            englishPanel = null;
        }
    }

    public void closeBihuaPanel() {
        if (bihuaPanel != null) {
            bihuaPanel.setActive(false);
            bihuaPanel = null;
        }
    }

    public void closeWubiPanel() {
        if (wubiPanel != null) {
            wubiPanel.setActive(false);
            wubiPanel = null;
        }
    }

    public void closeHandwritingPanel() {
        if (handwritingPanel != null) {
            handwritingPanel.setActive(false);
            handwritingPanel = null;
        }
    }

    /**
     * The caps panel is last in getActiveMode's order, so it is active only when no other panel is
     * open.
     */
    public void closeCapsPanel() {
        if (capsPanel != null) {
            capsPanel.setActive(false);
            capsPanel = null;
        }
    }

}
