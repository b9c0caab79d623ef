/*
 * Every read and change goes through ClipRecordProvider's content URI on the caller's thread,
 * including the provider's database work. A static field makes sure a given ClipboardManager gets
 * only one change listener, however many repositories are made. addClip checks the newest record
 * through a synchronous queryClips before inserting. Deletes report their row count through
 * StoreResult callbacks.
 */
package local;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.wellelor.input_sogou.clip.beans.LocalClipBean;
import com.wellelor.input_sogou.clip.local.ClipRecordProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The local clip history, read and changed through ClipRecordProvider. Calls answer on the
 * calling thread. From the first repository made in a process on, every new primary clip of the
 * system clipboard (text copied in any editor) is recorded into it.
 */
public class LocalClipRepository {
    /**
     * This field is shared by all instances, so another repository built on the same clipboard
     * manager adds no second listener.
     */
    private static ClipboardManager watchedClipboard;

    public Context context;

    public LocalClipRepository(Context context) {
        // The application context is kept so that the repository and its long-lived clipboard
        // listener do not hold on to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        watchClipboard();
    }

    private void watchClipboard() {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The check and the assignment share the class lock, so repositories made at the same time
        // register the listener at most once for a given manager.
        synchronized (LocalClipRepository.class) {
            if (clipboard == null || clipboard == watchedClipboard) {
                return;
            }
            watchedClipboard = clipboard;
        }
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    // Only the first item is recorded. coerceToText turns non-text items, such as
                    // a URI, into text as well.
                    CharSequence text = clip.getItemAt(0).coerceToText(context);
                    addClip(text == null ? null : text.toString());
                }
            }
        });
    }

    /**
     * Adds a record stamped now; empty text, or text equal to the newest record, is not added.
     * Returns whether a record was added.
     */
    public boolean addClip(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        final String[] newest = new String[1];
        // queryClips calls the listener before it returns, so newest[0] is filled before the check
        // below. The array lets the anonymous class write the result.
        queryClips(1, new LocalClipQuery.LocalClipListener() {
            @Override
            public void onLoaded(List<LocalClipBean> records) {
                newest[0] = records.isEmpty() ? null : records.get(0).getText();
            }
        });
        // Only back-to-back repeats are skipped: copying A, then B, then A adds three records.
        if (text.equals(newest[0])) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("timestamp", System.currentTimeMillis());
        // A null URI from the provider means nothing was inserted, so false is returned.
        return context.getContentResolver().insert(ClipRecordProvider.CONTENT_URI, values) != null;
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
            // Rows are ordered by _id, highest first. A limit of 1 stops after the first row, and
            // a limit of 0 or less reads every row.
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
        // The listener is called even after a query error, then with whatever rows were read,
        // possibly none.
        listener.onLoaded(records);
    }

    public void deleteRecords(ArrayList<Long> ids, StoreOperationListener.StoreOperationCallback callback) {
        if (ids == null || ids.isEmpty()) {
            // An empty id list counts as a failure with count 0 and never reaches the provider.
            callback.onFailure(new StoreResult(0));
            return;
        }
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        // There is one placeholder per id, so three ids give "_id IN (?,?,?)", with the ids passed
        // as string arguments.
        String where = "_id IN (" + TextUtils.join(",", java.util.Collections.nCopies(args.length, "?")) + ")";
        finish(context.getContentResolver().delete(ClipRecordProvider.CONTENT_URI, where, args), callback);
    }

    public void clearAll(StoreOperationListener.StoreOperationCallback callback) {
        finish(context.getContentResolver().delete(ClipRecordProvider.CONTENT_URI, null, null), callback);
    }

    private void finish(int count, StoreOperationListener.StoreOperationCallback callback) {
        // Deleting zero rows, for example when the ids are unknown or the table is empty, is
        // reported as a failure.
        if (count > 0) {
            callback.onSuccess(new StoreResult(count));
        } else {
            callback.onFailure(new StoreResult(count));
        }
    }
}
