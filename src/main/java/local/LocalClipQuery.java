/*
 * Holds the callback type through which queryClips hands back records. It is called before
 * queryClips returns.
 */
package local;

import com.wellelor.input_sogou.clip.beans.LocalClipBean;

import java.util.List;

/**
 * Answer of LocalClipRepository.queryClips.
 */
public class LocalClipQuery {

    public interface LocalClipListener {
        void onLoaded(List<LocalClipBean> records);
    }
}
