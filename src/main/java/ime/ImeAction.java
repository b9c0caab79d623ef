/*
 * Subclasses put one command in execute, which receives the running service.
 */
package ime;

import com.wellelor.input_sogou.service.ImeService;

/**
 * 作用于输入法服务的动作.
 */
public abstract class ImeAction {
    public abstract void execute(ImeService ime);
}
