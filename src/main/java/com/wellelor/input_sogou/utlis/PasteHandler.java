/*
 * Types a string into the editor one character at a time through commitWordWithRecord, with one
 * queued message per character. The first message fires after 100 ms and the rest 500 ms apart.
 * Each committed character is spoken; after the last one, a success message is spoken instead. A
 * failed commit speaks a failure message and ends the run.
 */
package com.wellelor.input_sogou.utlis;

import android.os.Handler;
import android.os.Message;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;

import java.lang.ref.WeakReference;

/**
 * 逐个字符提交文本并朗读提交结果
 */
public class PasteHandler extends Handler {
	public static final long DELAY_START_MS = 100L;
	public static final long DELAY_CHAR_MS = 500L;
	public static final int MSG_PASTE_CHAR = 1;
	/**
	 * Held weakly, so a pending message does not keep the service alive; once the service is
	 * collected, handleMessage returns and the run stops.
	 */
	public WeakReference<ImeService> serviceRef;
	public String text;
	public int index;

	public PasteHandler(ImeService service) {
		this.serviceRef = new WeakReference<ImeService>(service);
	}

	public void startPaste(String content) {
		// A paste started again drops the earlier one's pending character.
		removeMessages(MSG_PASTE_CHAR);
		text = content;
		index = 0;
		if (text != null && text.length() > 0) {
			sendEmptyMessageDelayed(MSG_PASTE_CHAR, DELAY_START_MS);
		}
	}

	public boolean isServiceAlive() {
		return serviceRef != null && serviceRef.get() != null;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (!isServiceAlive()) {
			return;
		}
		ImeService service = serviceRef.get();
		if (msg.what == MSG_PASTE_CHAR) {
			String c = String.valueOf(text.charAt(index));
			if (service.commitWordWithRecord(c, 1)) {
				index++;
				// Example "ab": "a" is committed at 100 ms and spoken, then "b" at 600 ms triggers
				// the success message with "b".
				if (index < text.length()) {
					service.speak(c);
					sendEmptyMessageDelayed(MSG_PASTE_CHAR, DELAY_CHAR_MS);
				} else {
					service.speak(service.getString(R.string.sms_paste_sucessful, c));
				}
			} else {
				service.speak(service.getString(R.string.sms_paste_failure, c));
			}
		}
	}
}
