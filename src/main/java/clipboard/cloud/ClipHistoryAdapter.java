/*
 * Backs a multiple-choice list view with clip records. The constructor copies the given list into
 * its own clips list, addClip and clearClips change that list, and getView shows each record's
 * text in the platform checked-row layout. Neither mutator notifies the view, so callers must call
 * notifyDataSetChanged themselves after a change.
 */
package clipboard.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelor.input_sogou.clip.beans.ClipRecordInterface;
import com.wellelor.input_sogou.clip.beans.LocalClipBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪切板历史记录适配器。
 */
public class ClipHistoryAdapter extends BaseAdapter {

	public ArrayList<ClipRecordInterface> clips = new ArrayList<>();
	/**
	 * This one flag sets the check mark of every row in getView, so rows cannot be checked one by
	 * one through it.
	 */
	public boolean checked = true;
	public Context context;

	public ClipHistoryAdapter(Context context, List<ClipRecordInterface> clips) {
		this.context = context;
		this.clips.addAll(clips);
	}

	/**
	 * position follows ArrayList.add: 0 puts the clip at the top, size() appends it, and anything
	 * outside 0..size() throws IndexOutOfBoundsException. The new record is stamped with the
	 * current time.
	 */
	public void addClip(int position, String clip) {
		LocalClipBean localClipBean = new LocalClipBean(clip,
				System.currentTimeMillis());
		clips.add(position, localClipBean);
	}

	public void clearClips() {
		clips.clear();
	}

	@Override
	public int getCount() {
		return clips != null ? clips.size() : 0;
	}

	@Override
	public ClipRecordInterface getItem(int position) {
		return clips != null && clips.size() > position ? clips.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return clips != null && clips.size() > position ? clips.get(position)
				.getId() : -1;
	}

	@Override
	@NonNull
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(
					android.R.layout.simple_list_item_multiple_choice, parent,
					false);
		}

		// Get the text view
		CheckedTextView textView;
		// If convertView is a recycled row whose view is not a CheckedTextView, the cast fails and
		// that row is returned as it is, with no text set.
		try {
			textView = (CheckedTextView) rowView;
		} catch (ClassCastException e) {
			return rowView;
		}

		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(getItem(position).getText());
		textView.setChecked(checked);

		return rowView;
	}

}
