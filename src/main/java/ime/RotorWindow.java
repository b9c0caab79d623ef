/*
 * Shows the rotor items as a circular RotorView in a popup and runs the chosen item, driven by
 * touch or by keys. A gesture end with the rotor preference on creates the view if needed, reloads
 * items, shows the popup, and replays that event as ACTION_DOWN so the rotor starts where the
 * finger is; with no event it centers instead. Later touches are forwarded to the view. The view's
 * listener, or stop after key steps through setLocked, runs the item through
 * RotorUtils.executeRotor and then calls reset, which drops the view so the next opening builds a
 * new one.
 */
package ime;

import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.view.RotorView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import feedback.FeedbackManager;

public class RotorWindow extends TouchCallback {

    public PopupWindow popup;

    public RotorView rotorView;
    public ArrayList<RotorBean> rotorBeans;
    public ImeService service;
    /**
     * Set to -1 on each opening; setLocked moves it with wrap-around, and stop runs the item at
     * this position.
     */
    public int selectedIndex;

    public RotorWindow(ImeService service) {
        this.service = service;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isPaused() {
        // Reports the view's own active state and is false when no view exists.
        return rotorView != null && rotorView.isActive();
    }

    public PopupWindow getPopup() {
        return popup;
    }

    public RotorView getRotorView() {
        return rotorView;
    }

    @Override
    public void onTouchStart(MotionEvent event) {
        rotorView.dispatchTouchEvent(event);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        rotorView.onTouchEvent(event);

    }

    @Override
    public void onTouchEnd(MotionEvent event) {
        if (!(boolean) SharedPrefsUtils.getPreferenceValue(service,
                "ime_config_file",
                service.getString(R.string.pref_rotor_enable), true)) {
            return;
        }
        FeedbackManager.getInstance(service).play(10);
        // With -1, a stop before any key step does nothing, because setMode rejects negative
        // indices.
        selectedIndex = -1;
        // The view is created before loading because the items are handed to it only after the
        // popup is shown.
        if (rotorView == null) {
            createRotorView();
        }
        loadRotorBeans();
        if (!rotorView.isShown()) {
            service.speak(service.getString(R.string.rotor_title));
            popup = service.inputStateManager.createPopupWindow(rotorView);
            // Uses the same API-level split as the menu window: bottom placement up to API 28, a
            // drop-down below the keyboard view after that.
            boolean needShow = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            if (needShow) {
                popup.showAtLocation(service.keyboardView, Gravity.BOTTOM, 0, 0);
            } else {
                popup.showAsDropDown(service.keyboardView);
            }
            rotorView.setRotorBeans(rotorBeans);
            if (event != null) {
                // The caller's event is rewritten in place to ACTION_DOWN, so the view treats the
                // gesture's end point as the start of rotor tracking.
                event.setAction(MotionEvent.ACTION_DOWN);
                rotorView.onTouchEvent(event);
            } else {
                rotorView.centerRotor();
            }
        }
    }

    @Override
    public void reset() {
        // Both fields are cleared even when no popup was open, so a view created earlier is still
        // discarded.
        if (popup != null) {
            popup.dismiss();
        }
        popup = null;
        rotorView = null;
    }

    @Override
    public void stop() {
        // Runs the key-selected item; while selectedIndex is still -1, nothing runs and no
        // feedback plays.
        setMode(selectedIndex);
    }

    @Override
    public void setMode(int mode) {
        // Valid modes are 0 to size - 1; with 5 items, mode 5 returns at once. Feedback 11 still
        // plays for an in-range mode when the rotor is closed.
        if (mode < 0 || mode > rotorBeans.size() - 1) return;
        if (rotorView != null && popup != null) {
            RotorUtils.executeRotor(service, rotorBeans.get(mode).value);
            reset();
        }
        FeedbackManager.getInstance(service).play(11);
    }


    @Override
    public void setLocked(boolean locked) {
        FeedbackManager.getInstance(service).play(12);
        // true steps forward and false steps back, wrapping at both ends. With 6 items, forward
        // from 5 gives 0, and back from the initial -1 gives -2, which wraps to 5.
        if (locked)
            selectedIndex++;
        else
            selectedIndex--;
        if (selectedIndex > rotorView.getRotorCount() - 1) {
            selectedIndex = 0;
        } else if (selectedIndex < 0) {
            selectedIndex = rotorView.getRotorCount() - 1;
        }
        rotorView.setSelectedIndex(selectedIndex);
    }

    /**
     * Follows the same rules as the menu window's loader: empty or "[]" seeds and saves the
     * selected defaults, and a null parse leaves the list empty.
     */
    public final void loadRotorBeans() {
        if (rotorBeans == null) {
            rotorBeans = new ArrayList<>();
        }
        rotorBeans.clear();
        String jsonString = (String) SharedPrefsUtils.getPreferenceValue(service,
                "ime_config_file", service.getString(R.string.pref_rotor_setting), "");
        if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("[]")) {
            ArrayList<RotorBean> beans = JsonUtils.fromJsonString(jsonString, new TypeToken<ArrayList<RotorBean>>() {
            });
            if (beans != null) {
                rotorBeans.addAll(beans);
                RotorUtils.localizeItemNames(service, rotorBeans);
            }
        } else {
            ArrayList<RotorBean> list = RotorUtils.loadDefaultRotorList(service);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).defalutSelect) {
                    list.get(i).isSelectItem = true;
                    rotorBeans.add(list.get(i));
                }
            }
            SharedPrefsUtils.putPreferenceValue(service, "ime_config_file",
                    service.getString(R.string.pref_rotor_setting), JsonUtils.toJson2((ArrayList<Object>) (ArrayList<?>) rotorBeans));
        }
    }

    /**
     * Opening plays feedback 13. Cancel closes the popup only if the view is shown, and selection
     * runs the item; both play feedback 11 whether or not the popup was open.
     */
    public void createRotorView() {
        rotorView = new RotorView(service);
        rotorView.setOnRotorUpListener(new RotorView.RotorListener() {
            @Override
            public void onRotorOpen() {
                FeedbackManager.getInstance(service).play(13);
            }

            @Override
            public void onRotorCancel() {
                if (rotorView != null && popup != null) {
                    if (rotorView.isShown()) {
                        reset();
                    }

                }
                FeedbackManager.getInstance(service).play(11);
            }

            @Override
            public void onItemSelected(RotorBean bean) {
                if (rotorView != null && popup != null) {
                    // The action runs while the popup is still open, and reset closes it
                    // afterwards.
                    RotorUtils.executeRotor(service, bean.value);
                    reset();
                }
                FeedbackManager.getInstance(service).play(11);
            }
        });
        rotorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

}
