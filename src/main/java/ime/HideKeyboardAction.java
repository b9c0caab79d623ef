/*
 * Toggles the composer's pinyin panel; RotorUtils.createRotorAction can build it from its simple
 * class name.
 */
package ime;

import com.wellelor.input_sogou.service.ImeService;

public class HideKeyboardAction extends ImeAction {
    @Override
    public void execute(ImeService service) {
        service.getComposerHelper().togglePinyinPanel();
    }
}
