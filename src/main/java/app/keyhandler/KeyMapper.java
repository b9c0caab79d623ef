/*
 * Converts a physical key code into a layout key code for a given input way, through one shared
 * instance that holds the service and a per-mode map of key lists. translateKey starts from a
 * small mapping used by every way except 0, then lets digit tables for particular ways override
 * it. Any key left unmapped yields -1. The service is read only for way 5's 9 key, whose result
 * depends on whether the editor panel is expanded.
 */
package app.keyhandler;

import android.view.KeyEvent;

import com.wellelor.input_sogou.service.ImeService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import app.ime.core.KeyDefinition;

/**
 * 该类负责按键的映射逻辑。
 */

public class KeyMapper {
    public static KeyMapper instance;

    public static final String MODE_ENPHONE = "enphone";
    public static final String MODE_PYPHONE = "pyphone";
    public static final String MODE_ZHUHE = "zhuhe";
    public static final String MODE_QB = "qb";
    public static final String MODE_HALF_QB = "half_qb";
    public static final String MODE_BIHUA = "bihua";
    public static final String MODE_NUM = "num";
    public static final String MODE_SYM = "sym";
    public static final String MODE_NONE = "NO";
    public Map<String, LinkedList<KeyDefinition>> keyListsByMode = new HashMap<String, LinkedList<KeyDefinition>>();
    public ImeService service;

    public static KeyMapper getInstance(ImeService service) {
        // Created lazily on the first call, which keeps the service passed then. Later calls with
        // a different service still get the first instance and service.
        if (instance == null) {
            instance = new KeyMapper();
            instance.service = service;
        }
        return instance;
    }


    // 按输入方式将物理按键映射为键盘布局中的键码
    public int translateKey(int inputWayType, int keyId) {
        // Way 0 maps nothing, not even L, Shift or Enter.
        if (inputWayType == 0) {
            return -1;
        }
        int newKeyId = -1;
        // Used by all other ways: L, left Shift and Enter get fixed codes. Right Shift and every
        // other key stay -1 unless a digit table below assigns one.
        switch (keyId) {
            case KeyEvent.KEYCODE_L:
                newKeyId = 1000;
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                newKeyId = 1003;
                break;
            case KeyEvent.KEYCODE_ENTER:
                newKeyId = 1002;
                break;
            default:
                break;
        }
        // Way 9 gives digits their ASCII character codes. KEYCODE_0 (7) becomes 48 ('0') and
        // KEYCODE_9 (16) becomes 57 ('9').
        if (inputWayType == 9) {
            switch (keyId) {
                case KeyEvent.KEYCODE_0:
                    newKeyId = 48;
                    break;
                case KeyEvent.KEYCODE_1:
                    newKeyId = 49;
                    break;
                case KeyEvent.KEYCODE_2:
                    newKeyId = 50;
                    break;
                case KeyEvent.KEYCODE_3:
                    newKeyId = 51;
                    break;
                case KeyEvent.KEYCODE_4:
                    newKeyId = 52;
                    break;
                case KeyEvent.KEYCODE_5:
                    newKeyId = 53;
                    break;
                case KeyEvent.KEYCODE_6:
                    newKeyId = 54;
                    break;
                case KeyEvent.KEYCODE_7:
                    newKeyId = 55;
                    break;
                case KeyEvent.KEYCODE_8:
                    newKeyId = 56;
                    break;
                case KeyEvent.KEYCODE_9:
                    newKeyId = 57;
                    break;
                default:
                    break;
            }
        }
       // Ways 1, 10 and 11 compute the same ASCII codes arithmetically. For example, KEYCODE_5 is
       // 12, and 12 - 7 + 48 = 53 ('5'). The 1 key instead returns 1000 at once.
       if (inputWayType == 11
               || inputWayType == 10
               || inputWayType == 1) {
           switch (keyId) {
               case KeyEvent.KEYCODE_0:
               case KeyEvent.KEYCODE_2:
               case KeyEvent.KEYCODE_3:
               case KeyEvent.KEYCODE_4:
               case KeyEvent.KEYCODE_5:
               case KeyEvent.KEYCODE_6:
               case KeyEvent.KEYCODE_7:
               case KeyEvent.KEYCODE_8:
               case KeyEvent.KEYCODE_9:
                   newKeyId = keyId - KeyEvent.KEYCODE_0 + 48;
                   break;
               case KeyEvent.KEYCODE_1:
                   return 1000;
               default:
                   break;
           }
       }
        // Way 5 keeps ASCII codes for 1 to 7 but reassigns 0, 8 and 9. Only one way block can
        // match, so returning early for the 1 key gives the same result as break.
        if (inputWayType == 5) {
            switch (keyId) {
                case KeyEvent.KEYCODE_0:
                    newKeyId = 62;
                    break;
                case KeyEvent.KEYCODE_1:
                    return 49;
                case KeyEvent.KEYCODE_2:
                    newKeyId = 50;
                    break;
                case KeyEvent.KEYCODE_3:
                    newKeyId = 51;
                    break;
                case KeyEvent.KEYCODE_4:
                    newKeyId = 52;
                    break;
                case KeyEvent.KEYCODE_5:
                    newKeyId = 53;
                    break;
                case KeyEvent.KEYCODE_6:
                    newKeyId = 54;
                    break;
                case KeyEvent.KEYCODE_7:
                    newKeyId = 55;
                    break;
                case KeyEvent.KEYCODE_8:
                    newKeyId = 2002;
                    break;
                case KeyEvent.KEYCODE_9:
                    // The 9 key depends on live UI state: 2000 while the editor panel is expanded,
                    // 1000 otherwise. This is the one place that needs the service stored by
                    // getInstance.
                    newKeyId = service.editorPanel.isExpanded() ? 2000 : 1000;
                    break;
                default:
                    break;
            }
        }
        // Way 8 matches way 5 except that 8 gives 1007 and 9 always gives 1000.
        if (inputWayType == 8) {
            switch (keyId) {
                case KeyEvent.KEYCODE_0:
                    newKeyId = 62;
                    break;
                case KeyEvent.KEYCODE_1:
                    return 49;
                case KeyEvent.KEYCODE_2:
                    newKeyId = 50;
                    break;
                case KeyEvent.KEYCODE_3:
                    newKeyId = 51;
                    break;
                case KeyEvent.KEYCODE_4:
                    newKeyId = 52;
                    break;
                case KeyEvent.KEYCODE_5:
                    newKeyId = 53;
                    break;
                case KeyEvent.KEYCODE_6:
                    newKeyId = 54;
                    break;
                case KeyEvent.KEYCODE_7:
                    newKeyId = 55;
                    break;
                case KeyEvent.KEYCODE_8:
                    newKeyId = 1007;
                    break;
                case KeyEvent.KEYCODE_9:
                    newKeyId = 1000;
                    break;
                default:
                    break;
            }
        }
        // Way 6 uses a rearranged table and returns each digit's code directly. For example, the 2
        // key yields 52 and the 4 key yields 50, while 3, 6 and 9 yield 2000, 1007 and 1000.
        if (inputWayType == 6) {
            switch (keyId) {
                case KeyEvent.KEYCODE_0:
                    return 62;
                case KeyEvent.KEYCODE_1:
                    return 49;
                case KeyEvent.KEYCODE_2:
                    return 52;
                case KeyEvent.KEYCODE_3:
                    return 2000;
                case KeyEvent.KEYCODE_4:
                    return 50;
                case KeyEvent.KEYCODE_5:
                    return 53;
                case KeyEvent.KEYCODE_6:
                    return 1007;
                case KeyEvent.KEYCODE_7:
                    return 51;
                case KeyEvent.KEYCODE_8:
                    return 54;
                case KeyEvent.KEYCODE_9:
                    return 1000;
                default:
                    break;
            }
        }
       // Reached for non-digit keys in every way, and for digits in ways without a table. The
       // value there is -1 unless the shared mapping set it.
       return newKeyId;
    }
}
