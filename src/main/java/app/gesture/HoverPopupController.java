/*
 * Shows a full-screen, non-focusable popup over the keyboard view that takes touch and hover input
 * and passes it to the gesture handlers, but only when the signature check passes and the
 * voice-back status is 1. enableHoverMode builds the hover view and popup, registers
 * settingObserver, and posts message 5 so that showing waits until the keyboard view has a window
 * token. Touches reach touchDispatcher through the popup's touch interceptor, and hover events
 * reach hoverTracker only while it is attached as the hover listener. popupShowing, hoverView,
 * popupWindow and hoverListenerSet are shared by enableHoverMode, settingObserver and
 * dismissPopup, and dismissPopup resets the first three.
 */
package app.gesture;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.gesture.GestureLibraries;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.ScreenUtils;
import com.wellelor.input_sogou.utlis.ShakeDetector;
import com.wellelor.input_sogou.utlis.SignatureUtils;

import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import ime.ImeOperations;
import app.hover.HoverPopupWindow;
import app.hover.HoverView;

public class HoverPopupController extends GestureTouchHelper {
    public ImeService service;
    public ShakeDetector shakeDetector;
    public boolean popupShowing;
    public HoverView hoverView;
    public HoverPopupWindow popupWindow;
    public TouchGestureHandler gestureController;
    public TouchGestureDetector touchDispatcher;
    public HoverGestureListener hoverTracker;
    public int inputMode;
    /**
     * Delay in milliseconds between building the popup and handling message 5, which shows it.
     */
    public long showDelay = 100L;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // Show the popup once the keyboard view is attached to a window
                    try {
                        // This guard makes a duplicate or late message 5 do nothing: it returns if
                        // the popup was dismissed (null), is already showing, or the keyboard is
                        // hidden.
                        if (popupWindow != null && !popupWindow.isShowing() && service.keyboardView != null && service.keyboardView.isShown()) {
                            if (service.keyboardView.getWindowToken() != null) {
                                showPopupAtAnchor();
                            } else {
                                // Without a window token the anchored show cannot attach, so the
                                // show waits for attachment. The listener removes itself after the
                                // first attach that has a token, so later re-attaches do not show
                                // the popup again.
                                service.keyboardView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                    @Override
                                    public void onViewAttachedToWindow(View view) {
                                        if (view.getWindowToken() != null) {
                                            showPopupAtAnchor();
                                            view.removeOnAttachStateChangeListener(this);
                                        }
                                    }

                                    @Override
                                    public void onViewDetachedFromWindow(View view) {

                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 9:
                    // obj is the Boolean that enableHoverMode posts, and the state sent is its
                    // negation: enabling hover mode sends false.
                    boolean enable = (boolean) msg.obj;
                    ImeUtils.sendExplorationState(service, !enable);
                    break;
                case 10:
                    ImeOperations.toggleCandidateView(service);
                    break;
            }

        }
    };
    /**
     * Watches the enabled-accessibility-services setting while the popup exists; enableHoverMode
     * registers it and dismissPopup unregisters it. It re-reads inputMode and, only while the
     * popup is showing, attaches or detaches hoverTracker the same way enableHoverMode does.
     * hoverListenerSet keeps the listener from being set twice.
     */
    public ContentObserver settingObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }


        @Override
        public void onChange(boolean selfChange) {
            inputMode = DeviceUtils.getVoiceBackStatus(service);
            if (DeviceUtils.isFeatureDisabled(service)) {
                if (popupShowing && !hoverListenerSet) {
                    if (hoverView != null) {
                        hoverView.setOnHoverListener(hoverTracker);
                    }
                    hoverListenerSet = true;
                }
            } else {
                if (popupShowing && hoverListenerSet) {
                    if (hoverView != null) {
                        hoverView.setOnHoverListener(null);
                    }
                    hoverListenerSet = false;
                }
            }
            super.onChange(selfChange);
        }
    };

    /**
     * gestureController must exist before touchDispatcher and hoverTracker, because both are built
     * around it.
     */
    public HoverPopupController(ImeService service) {
        this.service = service;
        gestureController = new TouchGestureHandler(service, this);
        touchDispatcher = new TouchGestureDetector(service, gestureController, false);
        GestureLibraries.fromRawResource(service, R.raw.gestures).load();
        hoverTracker = new HoverGestureListener(service, gestureController);
        inputMode = DeviceUtils.getVoiceBackStatus(service);
    }

    public TouchGestureHandler getGestureController() {
        return gestureController;
    }

    @Override
    public MotionEvent getHoverEvent() {
        // Returns null before the hover listener has recorded a down event.
        return hoverTracker != null ? hoverTracker.lastDownEvent : null;
    }

    /**
     * The popup is sized to the full screen. It is not focusable, so the keyboard keeps input
     * focus, and clipping is off so it can extend past the screen edges. The transparent
     * ColorDrawable gives it an invisible background.
     */
    public HoverPopupWindow createPopupWindow(View contentView) {
        HoverPopupWindow pw = new HoverPopupWindow(contentView, ScreenUtils.getScreenWidth(service),
                ScreenUtils.getScreenHeight(service));
        pw.setFocusable(false);
        pw.setTouchable(true);
        pw.setClippingEnabled(false);
        pw.setOutsideTouchable(false);
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Every action except UP goes to the detector unchanged.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return touchDispatcher.onTouchEvent(event);
                // An UP while the rotor (or its menu) is showing ends the rotor's gesture here and
                // never reaches the detector.
                if (gestureController.gestureDelegate.isPaused()) {
                    gestureController.gestureDelegate.onTouchMove(event);
                    return true;
                }
                return touchDispatcher.onTouchEvent(event);
            }

        });
        pw.setInputMethodMode(HoverPopupWindow.INPUT_METHOD_NOT_NEEDED);
        return pw;

    }

    public boolean isHoverViewShown() {
        return hoverView == null ? false : hoverView.isShown();
    }

    /**
     * If an action is pending (pendingAction is not -1), or the keep-top-window setting is on with
     * screen state 1, this switches to half-screen mode instead of enabling hover mode. Otherwise
     * it enables hover mode. For example, pendingAction -1 with keep-top-window off gives
     * enableHoverMode(true).
     */
    public void toggleInputMode() {
        if (service.pendingAction != -1
                || (ImeSettings.getInstance(service).isKeepTopWindowState() && ImeSettings.getInstance(
                service).getScreenState() == 1)) {
            if (ImeSettings.getInstance(service).getScreenState() == 1) {
                ImeUtils.setHalfScreenMode(service, true);
                if (ImeSettings.getInstance(service).isKeepTopWindowState())
                    service.pendingAction = 1;
            }
        } else {
            if (ImeSettings.getInstance(service).isKeepTopWindowState())
                service.pendingAction = 0;
            enableHoverMode(true);
        }
    }

    /**
     * Clearing popupShowing and hoverView means the next enableHoverMode(true) builds a fresh view
     * and popup.
     */
    public void dismissPopup() {
        popupShowing = false;
        service.getContentResolver().unregisterContentObserver(settingObserver);
        hoverView = null;
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Reloads the text editor settings and resets the gesture delegate to its initial state.
     */
    public void refreshGestures() {
        getGestureController().textEditor.loadSettings();
        getGestureController().gestureDelegate.reset();
    }

    /**
     * The detector is created once and kept. Disabling unregisters its sensors and drops it, so a
     * later enable builds a new one.
     */
    public void setShakeListening(boolean enable) {
        if (enable) {
            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector(service);
                shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                    @Override
                    public void onShake() {
                        // A shake does nothing when the keyboard is hidden, when the
                        // shake-to-voice preference is off (it defaults to true), or when a voice
                        // panel already exists.
                        if (!service.keyboardView.isShown())
                            return;
                        boolean enable = (boolean) ImeSettings
                                .getInstance(service)
                                .getPreference(
                                        service.getString(R.string.pref_shake_start_voice),
                                        true);
                        if (enable && service.getComposerHelper().voicePanel == null) {
                            ImeUtils.vibrateRecordStart(service);
                            handler.sendEmptyMessageDelayed(10, 0);
                        }
                    }
                });
            }
        } else if (shakeDetector != null) {
            shakeDetector.unregisterSensors();
            shakeDetector.setOnShakeListener(null);
            shakeDetector = null;
        }
    }

    /**
     * Returns without any effect unless the MD5 of a fixed package's signatures matches a
     * hard-coded value. A voice-back status other than 1 dismisses the popup. When enabling, an
     * existing view is dismissed first so the popup is rebuilt. Enabling stops when TTS is off.
     * Both the enable path that reaches the end and the disable path post message 9 after 100 ms.
     */
    public void enableHoverMode(boolean enable) {
        // Requires the screen reader package to carry the expected signature
        if (!SignatureUtils.getSignaturesMd5(service, "com.wellelor.voiceback").equals("bf543a2b6e0605db4de69dc9485e7534")) {
            return;
        }
        inputMode = DeviceUtils.getVoiceBackStatus(service);
        if (inputMode != 1) {
            dismissPopup();
            return;
        }
        if (enable) {
            if (hoverView != null)
                dismissPopup();
            if (!service.ttsEnabled)
                return;
            service.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("enabled_accessibility_services"), true, settingObserver);
            if (hoverView == null) {
                hoverView = new HoverView(service);
                hoverView.setLayoutSize(ScreenUtils.getScreenWidth(service), ScreenUtils.getUsableHeight(service));
            }
            // This is reached only if hoverView was null while popupShowing was still true,
            // because a prior dismiss clears the flag.
            if (popupShowing)
                return;
            popupWindow = createPopupWindow(hoverView);
            popupShowing = true;
            // Drops any pending show so that only one message 5 is queued.
            if (handler.hasMessages(5))
                handler.removeMessages(5);
            if (!hoverView.isShown())
                handler.sendEmptyMessageDelayed(5, showDelay);
            gestureController.loadPreferences();
            if (touchDispatcher != null)
                touchDispatcher.setLongpressEnabled(true);
            if (DeviceUtils.isFeatureDisabled(service)) {
                if (!hoverListenerSet) {
                    hoverView.setOnHoverListener(hoverTracker);
                    hoverListenerSet = true;
                }
            } else if (hoverListenerSet) {
                hoverView.setOnHoverListener(null);
                hoverListenerSet = false;
            }
        } else {
            if (!popupShowing)
                return;
            dismissPopup();
        }
        Message msg = new Message();
        msg.what = 9;
        msg.obj = enable;
        handler.sendMessageDelayed(msg, 100L);
    }

    /**
     * Must run after popupWindow and hoverView are set. On each layout pass it records the hover
     * view's on-screen y as KeyboardLayoutConfig's top padding.
     */
    public final void showPopupAtAnchor() {
        popupWindow.showAsDropDown(service.keyboardView);
        hoverView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        hoverView.getLocationOnScreen(location);
                        KeyboardLayoutConfig.setPaddingTop(location[1]);
                    }
                });
    }

}
