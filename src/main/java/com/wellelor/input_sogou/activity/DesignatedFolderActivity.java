/*
 * Lists the files directly inside the directory given by the "path" extra whose lowercased names
 * end with one of the suffixes in the "type" extra, newest first, and returns the tapped one to
 * the caller. Tapping a row sets result code 2 with the file's path in a "path" extra and closes
 * the activity. An optional "hint" extra is shown in a top bar, which is hidden when the hint is
 * empty.
 */
package com.wellelor.input_sogou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class DesignatedFolderActivity extends BaseActivity {
    public ArrayList<String> fileTypes = null;
    public ArrayList<File> files = new ArrayList<>();
    public FileAdapter adapter = null;
    public ListView listView;
    public LinearLayout topLayout;
    public TextView topTextView;

    /**
     * Fills files once from the directory. Subdirectories are skipped, and the search does not
     * recurse. A missing or empty directory only shows a toast and leaves the list empty.
     */
    public final void loadFiles() {
        File rootFile = new File(getIntent().getStringExtra("path"));
        if (!rootFile.exists()) {
            ToastUtils.showToast(getApplicationContext(), "没有发现文件");
            return;
        }
        File[] fileArray = rootFile.listFiles();
        if (fileArray == null || fileArray.length == 0) {
            ToastUtils.showToast(getApplicationContext(), "没有发现文件");
            return;
        }
        for (File file : fileArray) {
            if (file.isFile()) {
                for (int i = 0; i < fileTypes.size(); i++) {
                    // The name is lowercased but the suffixes are not, so a suffix must be written
                    // in lowercase to match. The break keeps a file from being added twice when
                    // several suffixes fit, for example both ".txt" and "txt".
                    if (file.getName().toLowerCase().endsWith(fileTypes.get(i))) {
                        files.add(file);
                        break;
                    }
                }

            }
        }
        sortFiles();
    }

    public final void sortFiles() {
        files.sort(new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The arguments are reversed so that larger timestamps come first, giving
                // newest-first order.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designated_folder);
        setTitle(getString(R.string.file_list));
        fileTypes = getIntent().getStringArrayListExtra("type");
        // Runs before the adapter is attached, so the list is complete when it is first drawn.
        loadFiles();
        adapter = new FileAdapter();
        listView = (ListView) findViewById(R.id.mLvList);
        topLayout = (LinearLayout) findViewById(R.id.mLlTop);
        topTextView = (TextView) findViewById(R.id.mTvTop);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra("path", files.get(i).getPath());
                // The caller receives code 2 as the result, and the chosen path travels in the
                // Intent's "path" extra.
                setResult(2, intent);
                finish();
            }
        });
        String hint = getIntent().getStringExtra("hint");
        if (TextUtils.isEmpty(hint)) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            topTextView.setText(hint);
        }
    }

    public class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public File getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            FileViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_textview, viewGroup, false);
                holder = new FileViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textview);
                view.setTag(holder);
            } else {
                holder = (FileViewHolder) view.getTag();
            }
            holder.textView.setText(getItem(i).getName());
            return view;
        }

        public class FileViewHolder {
            public TextView textView;
        }
    }
}
