/*
 * Shows the rotor items as a two-column grid in a near-full-screen popup over the keyboard, and
 * runs the item the user picks. A touch gesture that ends with the rotor preference on reloads the
 * items from preferences, inflates the view if none exists, and opens the popup. The fields popup
 * and menuView are shared by every path: picking an item, pressing cancel and any dismissal all go
 * through reset. reset clears them, so each opening inflates a new view and builds a new adapter.
 */
package ime;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.ScreenUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import feedback.FeedbackManager;
import app.hover.HoverPopupWindow;

public class RotorMenuWindow extends TouchCallback {

    /**
     * Assigned each time the menu opens and set back to null by reset; while it is non-null the
     * menu counts as open for reset.
     */
    public PopupWindow popup;
    /**
     * Inflated on demand by createMenuView and nulled by reset, so a closed menu never reuses its
     * old view.
     */
    public View menuView;
    public ImeService service;
    public RotorMenuAdapter adapter;
    /**
     * One list object is cleared and refilled by loadRotorBeans; the adapter and the item click
     * handler both index into it.
     */
    public ArrayList<RotorBean> rotorBeans;

    public RotorMenuWindow(ImeService service) {
        this.service = service;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isPaused() {
        // True only while the inflated menu view is attached and visible, from showing the popup
        // until reset drops it.
        return menuView != null && menuView.isShown();
    }

    @Override
    public void onTouchStart(MotionEvent event) {

    }

    @Override
    public void onTouchMove(MotionEvent event) {
        // Only an ACTION_UP passing through here reports exploration state true and removes the
        // popup's touch interceptor; other move events are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ImeUtils.sendExplorationState(service, true);
            popup.setTouchInterceptor(null);
        }
    }

    @Override
    public void onTouchEnd(MotionEvent event) {
        // An unset rotor-enable preference counts as enabled; when it is off, the gesture end
        // plays no feedback and opens nothing.
        if (!(boolean) SharedPrefsUtils.getPreferenceValue(service,
                "ime_config_file",
                service.getString(R.string.pref_rotor_enable), true)) {
            return;
        }
        // Feedback 10 plays on every enabled gesture end, even when the menu is already showing
        // and nothing else happens.
        FeedbackManager.getInstance(service).play(10);
        // Items are reloaded before the view check so that a newly inflated adapter is built over
        // the current preference list.
        loadRotorBeans();
        if (menuView == null) createMenuView();
        // A gesture ending while the menu is visible does not open a second popup.
        if (!menuView.isShown()) {
            service.speak(service.getString(R.string.menu));
            // The popup spans the full screen width and the screen height minus the status and
            // navigation bars; for example, 2400 px high with an 80 px status bar and a 120 px
            // navigation bar gives 2200 px.
            popup = new HoverPopupWindow(menuView, ScreenUtils.getScreenWidth(service),
                    ScreenUtils.getScreenHeight(service) - ScreenUtils.getStatusBarHeight(service) - ScreenUtils.getNavigationBarHeight(service));
            // Without focus the popup does not take input focus from the keyboard's window, and
            // with clipping off it may extend past the screen edges.
            popup.setFocusable(false);
            popup.setTouchable(true);
            popup.setClippingEnabled(false);
            popup.setOutsideTouchable(false);
            popup.setTouchInterceptor(null);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // Dismissals that reset did not start, such as a dismiss from the system, still report
            // exploration state false and clear the fields through this listener.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ImeUtils.sendExplorationState(service, false);
                    reset();
                }
            });
            // On API 28 and lower the popup is placed at the bottom of the keyboard view's window;
            // newer versions anchor it below the keyboard view instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                popup.showAtLocation(service.keyboardView, Gravity.BOTTOM, 0, 0);
            } else {
                popup.showAsDropDown(service.keyboardView);
            }
        }
    }

    @Override
    public void reset() {
        if (popup != null) {
            // Feedback plays only when a popup was open. The view is dropped so the next open
            // inflates a new one. The field is cleared before dismissing, so the dismiss
            // listener's own reset finds nothing to do and the feedback plays once.
            PopupWindow shown = popup;
            popup = null;
            menuView = null;
            shown.dismiss();
            FeedbackManager.getInstance(service).play(11);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void setMode(int mode) {

    }


    @Override
    public void setLocked(boolean locked) {

    }

    /**
     * Scroll events lose their item range, and window-state events lose both their text and range,
     * so neither carries grid positions or a window title; a null view is ignored.
     */
    public void suppressAccessibilityEvents(View view) {
        if (view == null) return;
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                // The default fields are filled first and then overwritten, so only the range and
                // text differ from a normal event.
                super.onInitializeAccessibilityEvent(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                    event.setFromIndex(-1);
                    event.setToIndex(-1);
                } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    event.getText().clear();
                    event.setFromIndex(-1);
                    event.setToIndex(-1);
                }
            }
        });
    }

    /**
     * Refills rotorBeans from the stored JSON. A stored value that is empty or exactly "[]" counts
     * as unset: the defaults flagged defalutSelect are marked selected, added, and written back,
     * so the next load parses them. For example, a stored "[]" results in the defaults being saved
     * in its place. If parsing returns null, the list stays empty and nothing is written.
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
                // Stored items whose name matches the custom phrases setting title get the
                // keyboard variant of that title.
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
            // The double cast only adapts the list's static type to toJson2's parameter; the list
            // itself is passed unchanged.
            SharedPrefsUtils.putPreferenceValue(service, "ime_config_file",
                    service.getString(R.string.pref_rotor_setting), JsonUtils.toJson2((ArrayList<Object>) (ArrayList<?>) rotorBeans));
        }
    }

    /**
     * Builds the grid, the cancel button and the adapter. It needs rotorBeans loaded first,
     * because the adapter and the click handler both read that list.
     */
    public void createMenuView() {
        menuView = LayoutInflater.from(service).inflate(R.layout.rotor_menu_ui, null);
        final GridView gridView = menuView.findViewById(R.id.gridView);
        suppressAccessibilityEvents(gridView);
        gridView.setNumColumns(2);
        final Button cancelButton = menuView.findViewById(R.id.mBtCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        // The bottom margin is 48 dp on tall screens and 20 dp otherwise, converted to pixels for
        // the layout params.
        layoutParams.bottomMargin = ScreenUtils.dp2px(service, ImeUtils.isTallScreen(service) ? 48 : 20);
        cancelButton.setLayoutParams(layoutParams);
        // A Handler created without a Looper posts to the calling thread's looper, so the label is
        // set to "close" about 200 ms after inflation.
        new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                cancelButton.setText(R.string.close);
            }
        }.sendEmptyMessageDelayed(0, 200);

        adapter = new RotorMenuAdapter(service, rotorBeans);
        // If the preference is unset, up-to-execute is off, which the adapter receives as
        // hover-exit-to-click false.
        boolean isEnterUp = (boolean) SharedPrefsUtils.getPreferenceValue(service,
                "ime_config_file",
                service.getString(R.string.pref_rotor_menu_up_to_execute), false);
        adapter.setHoverExitToClick(isEnterUp);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is reset before the action runs, so the action starts with the popup
                // already dismissed. The item's value, not its grid position, chooses the case in
                // executeAction.
                reset();
                RotorUtils.executeRotor(service, rotorBeans.get(position).value);
            }
        });
        menuView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

}
