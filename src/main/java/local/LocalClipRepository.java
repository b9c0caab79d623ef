package local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.wellelor.input_sogou.clip.beans.LocalClipBean;
import com.wellelor.input_sogou.clip.local.ClipRecordProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The local clip history, read and changed through ClipRecordProvider. Calls answer on the
 * calling thread.
 */
public class LocalClipRepository {
    public Context context;

    public LocalClipRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Newest first; a limit of 0 or less returns every record.
     */
    public void queryClips(int limit, LocalClipQuery.LocalClipListener listener) {
        List<LocalClipBean> records = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ClipRecordProvider.CONTENT_URI, new String[]{"_id", "text", "timestamp"},
                    null, null, "_id DESC");
            while (cursor != null && cursor.moveToNext() && (limit <= 0 || records.size() < limit)) {
                records.add(new LocalClipBean(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        listener.onLoaded(records);
    }

    public void deleteRecords(ArrayList<Long> ids, StoreOperationListener.StoreOperationCallback callback) {
        if (ids == null || ids.isEmpty()) {
            callback.onFailure(new StoreResult(0));
            return;
        }
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        String where = "_id IN (" + TextUtils.join(",", java.util.Collections.nCopies(args.length, "?")) + ")";
        finish(context.getContentResolver().delete(ClipRecordProvider.CONTENT_URI, where, args), callback);
    }

    public void clearAll(StoreOperationListener.StoreOperationCallback callback) {
        finish(context.getContentResolver().delete(ClipRecordProvider.CONTENT_URI, null, null), callback);
    }

    private void finish(int count, StoreOperationListener.StoreOperationCallback callback) {
        if (count > 0) {
            callback.onSuccess(new StoreResult(count));
        } else {
            callback.onFailure(new StoreResult(count));
        }
    }
}
