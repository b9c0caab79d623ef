/*
 * Action that closes the input method through ImeOperations.closeIme.
 */
package ime;

import com.wellelor.input_sogou.service.ImeService;

public class CloseImeAction extends ImeAction {
    @Override
    public void execute(ImeService ime) {
        ImeOperations.closeIme(ime);
    }
}
