/*
 * Maps an input-mode number to its key handler.
 */
package app.ime.input;

import com.wellelor.input_sogou.service.ImeService;

public class ModeFactory {
    public static ModeFactory instance;
    public ImeService service;

    public ModeFactory(ImeService service) {
        this.service = service;
    }

    /**
     * Types 1, 2, 3 and 5 return the lazily created singletons of those classes, and 6–8 come from
     * each class's getInstance. Types 10 and 11 build a new DelayedCommitMode on every call. Any
     * other number, such as 4 or 9, returns null.
     */
    public KeyInputHandler getMode(int type) {
        KeyInputHandler handler = null;
        switch (type) {
            case 1:
                handler = ApostropheMode.getInstance(service);
                break;
            case 2:
                handler = ChineseEnglishMode.getInstance(service);
                break;
            case 3:
                handler = CapsLockMode.getInstance(service);
                break;
            case 5:
                handler = HalfBrailleMode.getInstance(service);
                break;
            case 6:
                handler = CandidateInputHandler.getInstance(service);
                break;
            case 7:
                handler = CapsLetterHandler.getInstance(service);
                break;
            case 8:
                handler = ClearKeyHandler.getInstance(service);
                break;
            case 10:
            case 11:
                handler = DelayedCommitMode.create(service);
                break;
        }
        return handler;
    }

}
