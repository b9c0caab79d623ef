/*
 * Sends HTTP requests through an HttpExecutor and reads the replies into files, byte arrays,
 * strings, a SAX handler or a protobuf message. A caller first sets up the shared request builder
 * (setURL, header helpers), then calls an open method. That method fills in headers or entity
 * through NetWorkSettingInfoManager, builds and executes the request, and stores the reply in
 * mHURLResponse, or null on failure. The reply then goes to a download or receive method, which
 * returns one of the SAVE_FILE status constants and reports progress to whichever listeners are
 * set. getResponseCode, getDownloadSize and receiveXMLFile read mHURLResponse, so they only make
 * sense after an open call. The two static keep-alive executors are shared by all instances.
 */
package com.sohu.inputmethod.internet;

import android.content.Context;
import android.util.Log;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.sogou.cloud.nano.CloudAssocData;
import com.sohu.inputmethod.util.ExpandableByteArray;
import com.sohu.inputmethod.util.StreamUtil;

import app.http.HttpExecutor;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.RedirectPolicy;
import codec.ByteDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.google.protobuf.nano.CodedInputByteBufferNano;

/***
 * Http上传、下载类
 */

public class HttpClients {

	private static final String TAG = "HttpClients";
	private static final boolean DEBUG = false;
	/**
	 * Passed to every HttpExecutor this class creates and to
	 * NetWorkSettingInfoManager.getInstance.
	 */
	private Context mContext;

	private static volatile HttpClients mHc;

	/**
	 * Static, so one value is shared by all instances; it is written only through setSetTestUrl.
	 */
	public static String setTestUrl;

	public static boolean useEncryptWall = true;
	
	// 下载文件最大为3M
	private static final int DOWNLOAD_FILE_MAX_SIZE = 3 * 1024 * 1024;

	// test for mobileNetTest
	private TestMobileNetUpListener mTestMobileNetUpListener;
	/**
	 * When set, the receive methods time their reads and report a speed string through it.
	 */
	private TestMobileNetDownListener mTestMobileNetDownListener;

	// 断点续传状态
	public static final int DOWNLOAD_FILE_INTERRUPT = 2;

	// 保存文件成功状态
	public static final int SAVE_FILE_SUCCESS = 0;

	// 保存文件失败状态
	public static final int SAVE_FILE_FAILED = 1;

	// 下载文件的方式
	public static final int DOWNLOAD_TYPE_DIRECT_PARSE = 0;

	public static final int DOWNLOAD_TYPE_SAVE_FILE = 1;

	/**
	 * sHURLc对象
	 */
	private HttpExecutor mSHURLc;
	/**
	 * Reply from the most recent open call; each open method overwrites it and sets it to null
	 * when anything throws.
	 */
	private HttpResponse mHURLResponse;
	private HttpURLConnection mHURLc;
	
	/**
	 * Fallback for getResponseCode when there is no reply; the shown code only ever sets it to -1.
	 */
	private int code = -1;

	private byte[] mBuffer = null;
	private byte[] mResultBuffer = null;

	/***** upload部分开始 *****/
	private boolean doUpload = false;
	/**
	 * Volatile so that a cancelDownload call from another thread is seen by the read loop in
	 * downloadFile.
	 */
	private volatile boolean doDownload = false; // 下载时是否过程中终止
	/**
	 * 上传过程监听器
	 */
	private UploadListener mUploadListener;

	public interface UploadListener extends EventListener {
		public void onStartUpload(long totalSize);

		public void onUpload(long uploadSize, long totalSize);

		public void onFinishUpload(long uploadSize, long totalSize);

		public void onUploadSpeed(long speed, long duration, long uploadSize);
	}

	/**
	 * The shown code stores the listener but never calls it.
	 */
	public void setUploadListener(UploadListener uploadListener) {
		this.mUploadListener = uploadListener;
	}

	/***** upload部分结束 *****/

	// Download Size Listener
	private Set listeners;

	/**
	 * Running byte count for receiveXMLFile and receiveXMLFileWithDecode. Only the constructor
	 * resets it, so it keeps growing across calls on the same instance.
	 */
	private int size;

	/**
	 * Locks the set because handleSizeChanged copies it under the same monitor.
	 */
	public void addSizeListener(SizeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Reports the running byte count to every registered SizeListener. The total comes from
	 * getDownloadSize, which is 0 when the reply has no Content-Length.
	 */
	private void handleSizeChanged(final int size) {
		int totalSize = getDownloadSize();
		Set listeners = null;
		synchronized (this.listeners) {
			// The listeners are copied under the lock and called outside it. A callback can then
			// add listeners without a ConcurrentModificationException and without holding the
			// lock.
			listeners = new HashSet(this.listeners);
		}

		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			SizeListener sizeListener = (SizeListener) iterator.next();
			// A new event is built for each listener, so one listener cannot change the values
			// another receives.
			SizeEvent sizeEvent = new SizeEvent(this);
			sizeEvent.setSize(size);
			sizeEvent.setTotalSize(totalSize);
			sizeListener.onSizeChanged(sizeEvent);
		}

	}

	public static interface SizeListener extends EventListener {

		/**
		 * 下载大小变化时回调
		 */
		public void onSizeChanged(final SizeEvent sizeEvent);

	}

	/**
	 * Inner (non-static) class whose source is the HttpClients that fired it; mSize is bytes so
	 * far and totalSize is the reply's length.
	 */
	public class SizeEvent extends EventObject {

		/**
		 * 构造函数
		 **************************/
		public SizeEvent(Object source) {
			super(source);
		}

		public int getSize() {
			return mSize;
		}

		public int getTotalSize() {
			return totalSize;
		}

		public void setSize(int size) {
			this.mSize = size;
		}

		public void setTotalSize(int totalSize) {
			this.totalSize = totalSize;
		}

		private int mSize;

		private int totalSize;

	}

	/**************************
	 * 功能描叙:断点传输监听器
	 **************************/
	public static interface BreakTransferListener extends EventListener {
		/**************************
		 * 功能描叙:在断点传输开始之前的准备工作
		 **************************/
		public void onPrepareTransfer();

		/**************************
		 * 功能描叙:断点传输开始，返回0时不再继续传输
		 **************************/
		public int onStartTransfer(int totalSize);

		/**************************
		 * 功能描叙:断点传输的过程
		 **************************/
		public void onTransfer(int currentSize, int totalSize);

		/**************************
		 * 功能描叙:断点传输完成时的处理
		 **************************/
		public void onFinishTransfer(int currentSize, int totalSize);

		/**************************
		 * 功能描叙:断点传输暂停时的处理
		 * @param currentSize
		 * @param totalSize
		 **************************/
		public void onPauseTransfer(int currentSize, int totalSize);

		/**************************
		 * 功能描叙:当出现错误时在这里处理
		 **************************/
		public void onErrorTransfer(int currentSize, int totalSize);

		/**************************
		 * 功能描叙:当取消断点传输动作时的处理
		 **************************/
		public void onCancelTransfer();

	}

	/**
	 * Only breakDownloadFile uses this listener.
	 */
	public void setBreakDownloadListener(final BreakTransferListener listener) {
		this.mBreakTransferListener = listener;
	}

	private BreakTransferListener mBreakTransferListener;

	/***** download部分开始 *****/
	/**
	 * 过程监听器
	 */
	public static class Interfaces {
		/**
		 * Used by downloadFile and downloadFileMultiThread; onFinishTransfer(0, 0) also signals a
		 * reply without Content-Length.
		 */
		public interface TransferListener extends EventListener {
			public void onStartTransfer(int totalSize);

			public void onTransfer(int downloadSize, int totalSize);

			public void onFinishTransfer(int downloadSize, int totalSize);
		}
	}

	/**
	 * 下载监听器
	 */
	private Interfaces.TransferListener mDownloadListener;

	public void setDownloadListener(Interfaces.TransferListener downloadListener) {
		this.mDownloadListener = downloadListener;
	}

	/***** download部分结束 *****/

	@SuppressWarnings("unchecked")
	public HttpClients(Context context) {
		// The first executor shares mRequestBuilder; most open methods later replace mSHURLc with
		// a new executor.
		mContext = context;
		size = 0;
		listeners = new HashSet();
		mRequestBuilder = new HttpRequest.HttpRequestBuilder();
		mSHURLc = new HttpExecutor(mContext, mRequestBuilder);
		try {
			// Turns off external general and parameter entities before the parser is created. If
			// setting them fails, the error is printed and the parser is still built. If
			// newSAXParser fails, mSaxParser stays null.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 禁止解析外部实体
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSaxParser = spf.newSAXParser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whatever executor the last open call installed, not necessarily the one built in the
	 * constructor.
	 */
	public HttpExecutor getSogouHttpURLConnection() {
		return mSHURLc;
	}
	
	// 打印log，用于调试
	private void LOGD(String msg) {
	}

	public static void setSetTestUrl(String url) {
		setTestUrl = url;
	}

	public static void switchFanlingxiType(int type) {
		fanlingxiDownloadType = type;
	}

	/**
	 * Returns str unchanged only when every char is an ASCII digit, otherwise "0". For example,
	 * "007" stays "007", while "12a", "-5", "" and null all give "0".
	 */
	private String validateDigit(String str) {
		if (str == null || str.length() == 0) {
			return "0";
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > '9' || c < '0') {
				return "0";
			}
		}
		return str;
	}

	private void dumpReceiveFile(String path) {
	}

	// 解决handler gzip结构的解压缩问题
	public int receiveXMLFile(String path) {
		InputStream inputStream = null;
		FileOutputStream bufferedOutput = null;
		GZIPInputStream gZipInputStream = null;
		LOGD(">>>>>>>>>>>> begin save the received xml file <<<<<<<<<");
		if (path == null) {
			return SAVE_FILE_FAILED;
		}
		try {
			// The file is created if it is missing, then truncated, because FileOutputStream opens
			// with append false.
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			bufferedOutput = new FileOutputStream(path, false);

			inputStream = mHURLResponse.getInputStream();

			boolean isZip = false;
			// Every Content-Encoding value is checked by substring, so a value such as "x-gzip"
			// also selects the GZIP path.
			List<String> contentEncode = mHURLResponse
					.getHeaders("Content-Encoding");
			if (contentEncode != null) {
				Iterator<String> it = contentEncode.iterator();
				while (it.hasNext()) {
					String str = it.next();
					if (str != null && str.contains("gzip")) {
						isZip = true;
					}
				}
			}
			// 流量测试时使用
			int sample = 1024 * 10;
			// downTime first collects the time spent on callbacks and file writes. It is later
			// subtracted from the total elapsed time, leaving roughly the time spent reading.
			long downTime = 0, downLen = 0;
			long startTime = 0, chunkStartTime = 0;
			// Timing only starts when a speed listener is set and the length is known. Otherwise
			// startTime stays 0 and no speed is reported, because downLen stays 0.
			if (mTestMobileNetDownListener != null && mHURLResponse.getContentLength() != -1) {
				startTime = System.currentTimeMillis();
				downLen = mHURLResponse.getContentLength();
			}
			int length = 0;
			if (isZip) {
				gZipInputStream = new GZIPInputStream(inputStream);
				byte[] buf = new byte[sample];
				while ((length = gZipInputStream.read(buf, 0, sample)) != -1) {
					if (mTestMobileNetDownListener != null) {
						chunkStartTime = System.currentTimeMillis();
					}
					// size is cumulative, so listeners receive the running total for this instance
					// rather than this chunk's length.
					size += length;
					handleSizeChanged(size);
					bufferedOutput.write(buf, 0, length);
					bufferedOutput.flush();
					if (mTestMobileNetDownListener != null) {
						downTime += System.currentTimeMillis() - chunkStartTime;
					}
				}
			} else {
				byte[] buf = new byte[sample];
				while ((length = inputStream.read(buf, 0, sample)) != -1) {
					if (mTestMobileNetDownListener != null) {
						chunkStartTime = System.currentTimeMillis();
					}
					size += length;
					handleSizeChanged(size);
					bufferedOutput.write(buf, 0, length);
					bufferedOutput.flush();
					if (mTestMobileNetDownListener != null) {
						downTime += System.currentTimeMillis() - chunkStartTime;
					}
				}
			}
			if (mTestMobileNetDownListener != null) {
				// Example: 2500 ms elapsed, of which 500 ms went to writes and callbacks, leaves
				// downTime 2000 ms. With downLen 20480 the speed is 20480/1024/2.0, formatted as
				// "10.000" (KB/s).
				downTime = System.currentTimeMillis() - startTime - downTime;
				if (downLen > 0) {
					DecimalFormat df = new DecimalFormat("0.000");
					String downVelocity = df.format((float) downLen / 1024.0f
							/ (float) (downTime / 1000.0f));
					LOGD("########## downLen = " + downLen + "bytes, downTime = "
							+ downTime + "ms, downVelocity = " + downVelocity);
					mTestMobileNetDownListener.setDownVelocity(downVelocity);
				}
			}

			// get response content and dump the response
			LOGD("<<<<<<<<< begin dump the received xml file >>>>>>>>>>>");
			dumpReceiveFile(path);
			return SAVE_FILE_SUCCESS;
		} catch (IOException e) {
			LOGD(e.toString());
		} catch (NullPointerException e) {
			LOGD(e.toString());
		} catch (Exception e) {
			LOGD(e.toString());
		} finally {
			// The GZIP wrapper is closed before the raw stream; StreamUtil.closeStream is applied
			// to each of the three streams.
			StreamUtil.closeStream(gZipInputStream);
			StreamUtil.closeStream(inputStream);
			StreamUtil.closeStream(bufferedOutput);
		}
		// Any exception lands here after the streams are closed; whatever was written before the
		// failure stays in the file.
		return SAVE_FILE_FAILED;
	}

	/**
	 * 将解码后的内容写入文件
	 * @param path 存储位置
	 * @param decodedContent 解码后的辞典文件
	 * @return 保存状态
	 */
	public int receiveXMLFileWithDecode(String path, String decodedContent){
		// Writes the bytes of decodedContent (from String.getBytes, which uses the platform
		// default charset) to path in 10 KB chunks, with the same size events and speed logic as
		// receiveXMLFile. A null decodedContent throws inside the try and ends as
		// SAVE_FILE_FAILED.
		if(path == null){
			return SAVE_FILE_FAILED;
		}
		FileOutputStream bufferedOutput = null;
		InputStream inputStream =null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			bufferedOutput = new FileOutputStream(path, false);
			inputStream = new ByteArrayInputStream(decodedContent.getBytes());
			// 流量测试时使用
			int sample = 1024 * 10;
			long downTime = 0, downLen = 0;
			long startTime = 0, chunkStartTime = 0;
			// The speed still uses the Content-Length of mHURLResponse, not the length of
			// decodedContent.
			if (mTestMobileNetDownListener != null && mHURLResponse.getContentLength() != -1) {
				startTime = System.currentTimeMillis();
				downLen = mHURLResponse.getContentLength();
			}
			int length = 0;
			byte[] buf = new byte[sample];
			while ((length = inputStream.read(buf, 0, sample)) != -1) {
				if (mTestMobileNetDownListener != null) {
					chunkStartTime = System.currentTimeMillis();
				}
				size += length;
				handleSizeChanged(size);
				bufferedOutput.write(buf, 0, length);
				bufferedOutput.flush();
				if (mTestMobileNetDownListener != null) {
					downTime += System.currentTimeMillis() - chunkStartTime;
				}
			}
			if (mTestMobileNetDownListener != null) {
				downTime = System.currentTimeMillis() - startTime - downTime;
				if (downLen > 0) {
					DecimalFormat df = new DecimalFormat("0.000");
					String downVelocity = df.format((float) downLen / 1024.0f
							/ (float) (downTime / 1000.0f));
					mTestMobileNetDownListener.setDownVelocity(downVelocity);
				}
			}
			// get response content and dump the response
			dumpReceiveFile(path);
			return SAVE_FILE_SUCCESS;
		} catch (IOException e) {
		} catch (NullPointerException e) {		
		} catch (Exception e) {		
		} finally {
			StreamUtil.closeStream(inputStream);
			StreamUtil.closeStream(bufferedOutput);	
		}
		return SAVE_FILE_FAILED;
	}
	
	public static int fanlingxiDownloadType;

	public void clearNofity() {
	}

	public void disConnectKeepAlive() {

	}

	/**
	 * The header is added to the shared builder, so it applies to every later request built from
	 * it.
	 */
	public void addGzipHeader() {
		mRequestBuilder.addHeader("Accept-Encoding",
				"gzip,deflate");
	}

	/**
	 * Only disconnects when the executor reports an open connection.
	 */
	public void disConnect() {
		if (mSHURLc != null) {
			if (mSHURLc.getConnection() != null) {
				mSHURLc.disconnect();
			}
		}
	}

	/**
	 * 长短连接处理
	 * 
	 * @param setEntity
	 *            post数据
	 * @param KeepAlive
	 *            是否使用长连接
	 * @param isSendPingBack
	 *            是否为发送pingback
	 * @param mode
	 *            连接模式
	 * @return HttpResponse httpResponse
	 **************************/
	private static HttpExecutor mKeepAliveHc = null;
	/**
	 * Both keep-alive executors are static and shared across instances. They are created lazily
	 * and cleared only by closeKeepAliveConnection, with both paths using the HttpClients.class
	 * monitor.
	 */
	private static HttpExecutor mPingbackKeepAliveHc = null;
	/**
	 * Set to true by openSmartConnection whenever KeepAlive is requested, even if the request
	 * fails; the shown code never sets it back to false.
	 */
	public static boolean mSmartSearchAlive=false; //标记智能查词是长连接or短连接模式

	/**
	 * Sends setEntity as a POST. Without KeepAlive it uses a fresh executor; with it, pingback
	 * requests and other requests each reuse their own static executor. Returns the reply, or null
	 * if anything throws.
	 */
	public HttpResponse openSmartConnection( Map<String, String> setEntity,boolean KeepAlive,boolean isSendPingBack,int mode ){

		if (!KeepAlive) {// 根据KeepAlive参数来决定是使用普通的连接还是KeepAlive的。
			mSHURLc = new HttpExecutor(mContext);
		} else {
			synchronized (HttpClients.class) {
				// Lazy creation inside the class lock, so two threads cannot both create the same
				// shared executor.
				if (isSendPingBack) {
					if (mPingbackKeepAliveHc == null){
						mPingbackKeepAliveHc = createKeepAliveHttpClient();
					}
					mSHURLc = mPingbackKeepAliveHc;
				} else {
					if (mKeepAliveHc == null){
						mKeepAliveHc = createThreadSafeKeepAliveHttpClient();
					}
					mSHURLc = mKeepAliveHc;
				}
			}
		}
		
		try {
			
			// The entity is applied to the shared builder before the method is set and the request
			// is built, so the built request carries it.
			NetWorkSettingInfoManager.getInstance(mContext).setEntity(mRequestBuilder,setEntity,isSendPingBack);
			mRequestBuilder.setMethod("POST");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
			mHURLResponse = null;
		} catch (Exception e) {
			mHURLResponse = null;
		} finally{
			// Runs in finally, so the flag is set even when the request threw.
			if(KeepAlive)
				mSmartSearchAlive=true;
		}

		return mHURLResponse;
	}
	
	/**
	 * 创建KeepAlive的连接对象
	 */
	private HttpExecutor createKeepAliveHttpClient() {
		// The Keep-Alive header goes onto this instance's builder, not the executor. Later
		// instances that reuse the static executor do not get the header from here.
		HttpExecutor urlClient = new HttpExecutor(
				mContext);
		/**
		 * 1.设置Connection
		 */
		mRequestBuilder.addHeader("Connection", "Keep-Alive");
		return urlClient;
	}

	/**
	 * 创建ThreadSafe的KeepAlive的连接对象
	 * 
	 * @return
	 */
	private HttpExecutor createThreadSafeKeepAliveHttpClient() {

		// Same steps as createKeepAliveHttpClient; the result is stored in mKeepAliveHc instead of
		// mPingbackKeepAliveHc.
		HttpExecutor urlClient = new HttpExecutor(
				mContext);
		/**
		 * 1.设置Connection
		 */
		mRequestBuilder.addHeader("Connection", "Keep-Alive");
		return urlClient;
	}

	/**
	 * Static synchronized, so it holds the same HttpClients.class monitor as the lazy creation in
	 * openSmartConnection. If a disconnect throws, the remaining steps are skipped and that field
	 * keeps its executor.
	 */
	public static synchronized void closeKeepAliveConnection() {
		try {
			if (mKeepAliveHc != null ) {
				mKeepAliveHc.disconnect();
				
				mKeepAliveHc=null;
			}
			if (mPingbackKeepAliveHc != null ) {
				mPingbackKeepAliveHc.disconnect();
				
				mPingbackKeepAliveHc=null;
			}
		} catch (Exception e) {			
		}
	}
	
    /**
     * Sends a GET with a fresh executor. Only type 62 has headers applied through
     * NetWorkSettingInfoManager; any other type sends the builder as it stands.
     */
    public HttpResponse openConnectionByType(int type,Map<String, String> setEntity) {
    	
    	mSHURLc = new HttpExecutor(mContext);
    	try {
			if (type==62) {
				NetWorkSettingInfoManager.getInstance(mContext).setHeaderByType(mRequestBuilder,62);
			}
			mRequestBuilder.setMethod("GET");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executeGet(connection , request);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			mHURLResponse = null;
		} catch (AbstractMethodError ex1){
			ex1.printStackTrace();
			mHURLResponse = null;
		} catch (NullPointerException e2) {
				e2.printStackTrace();
			mHURLResponse = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			mHURLResponse = null;
		}
		return mHURLResponse;
    }
    
    /**
     * Same as openConnection(String) except that false is passed as the header flag to setHeader.
     */
    public HttpResponse openConnectionNoTestSpeed(String url) {
    	mSHURLc = new HttpExecutor(mContext);
		try {
			NetWorkSettingInfoManager.getInstance(mContext).setHeader(mRequestBuilder,url,false);
			mRequestBuilder.setMethod("POST");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (Exception e) {
			e.printStackTrace();
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	/**
	 * Both branches build the same plain executor; headers are set from url through the
	 * two-argument setHeader, and the entity argument is not sent.
	 */
	public HttpResponse openConnectionWithSogouEncryptWall(String url,
			Object setEntity) {
		if (setEntity == null) {
			mSHURLc = new HttpExecutor( mContext );
		} else {
			mSHURLc = new HttpExecutor( mContext );
		}

		try {
			NetWorkSettingInfoManager.getInstance(mContext).setHeader(mRequestBuilder,url);
			mRequestBuilder.setMethod("POST");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			LOGD("[[ openConnection(byteArray) ]] "+request.getUrl());
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (NoSuchMethodError e) {
			mHURLResponse = null;
		} catch (Exception e) {
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	// 连接远程服务器
	public HttpResponse openConnection(String url) {
		mSHURLc = new HttpExecutor(mContext);
		try {
			NetWorkSettingInfoManager.getInstance(mContext).setHeader(mRequestBuilder,url,true);
			mRequestBuilder.setMethod("POST");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (IllegalStateException e) {
			code = -1;
			mHURLResponse = null;
		} catch (Exception e1) {
			code = -1;
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	/** 以POST方式发送键值对数据 */
	public HttpResponse openConnection(Map<String, String> setEntity) {
		mSHURLc = new HttpExecutor(mContext);

		try {
			NetWorkSettingInfoManager.getInstance(mContext).setHeader(mRequestBuilder,setEntity);
			mRequestBuilder.setMethod("POST");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	/**
	 * POST to url; isTestDown is passed through to setHeader as its flag.
	 */
	public HttpResponse openConnection(String url, boolean isTestDown) {
		mSHURLc = new HttpExecutor(mContext);
		try {
			NetWorkSettingInfoManager.getInstance(mContext).setHeader(mRequestBuilder,url,isTestDown);
			mRequestBuilder.setMethod("POST");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	/**
	 * 功能：服务器请求， method:POST
	 * @param content
	 * @param whiteOrBlackList
	 * @return HttpResponse
	 */
	public HttpResponse openConnection(byte[] content , String whiteOrBlackList) {
		mSHURLc = new HttpExecutor(mContext , mRequestBuilder);
		mRequestBuilder.setMethod("POST");
		NetWorkSettingInfoManager.getInstance(mContext).setHeader(mRequestBuilder,content);
		
		if ("flxAdvertisementWhiteList".equals(whiteOrBlackList)) {
			// For this one list name, a 301 or 302 is treated as a redirect only after the Host
			// header is removed from the builder, so the next hop does not carry the first
			// request's Host.
			mSHURLc.setRedirectPolicy(new RedirectPolicy() {
				
				@Override
				public boolean isRedirectRequested(HttpResponse url, Context context) {
					int responseCode = url.getStatusCode();
					if (responseCode == 301
							|| responseCode == 302) {
						mRequestBuilder.removeHeader("Host");
						return true;
					}
					return false;
				}
			});
		}
		try {
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			// Stops HttpURLConnection from following 3xx replies on its own, so redirects are left
			// to the executor and its policy.
			connection.setInstanceFollowRedirects(false);
			LOGD("[[ openConnection(byteArray) ]] "+request.getUrl());
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
			mHURLResponse = null;
		} catch (Exception e) {
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	/**
	 * Reads the whole body as text using the reader's default charset. Returns null only for a
	 * null reply; on a read error it returns whatever text was read before the error.
	 */
	public  String getResponseString(HttpResponse response) {
		if (response == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		BufferedInputStream bufferedInputStream = null;
		InputStream inputStream = null;
		try {
			byte[] cache = new byte[10 * 1024];
			inputStream = response.getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);

			int len = 0;
			InputStreamReader reader = new InputStreamReader(bufferedInputStream);
			char[] chars = new char[cache.length];
			while ((len = reader.read(chars, 0,
					chars.length)) != -1) {
				if (len > 0) {
					builder.append(chars, 0, len);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(inputStream);
		}

		return builder.toString();
	}

	/**
	 * 获取Response ByteArray
	 * 
	 * @param response
	 * @return
	 */
	public byte[] getResponseByteArray(HttpResponse response) {
		byte[] bArray = null;
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		byte[] buffer = new byte[1024 * 10];
		int count = 0;

		try {
			inputStream = response.getInputStream();
			outputStream = new ByteArrayOutputStream();

			while ((count = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, count);
			}
			bArray = outputStream.toByteArray();
		} catch (Exception e) {
			if(outputStream != null){
				bArray = outputStream.toByteArray();
			} 
		} finally {
			StreamUtil.closeStream(outputStream);
			StreamUtil.closeStream(inputStream);
		}
		return bArray;
	}

	/**
	 * 返回内容是否合理
	 **************************/

	public boolean isValidResponse() {
		// Always reports the reply as valid; no check is made.
		return true;

	}

	// 获取服务器响应状态 200 209 500
	public int getResponseCode() {
		LOGD("####  getResonseCode()......this.code ===== "+this.code);
		int resonseCode = this.code;
		if (resonseCode == -1) {
			resonseCode = -1;
		}
		if (mHURLResponse != null) {
			resonseCode = mHURLResponse.getStatusCode();
			LOGD("####  getResonseCode()......getStatusLine().getStatusCode() ===== "+resonseCode);
		}
		
		return resonseCode;
	}

	public void postRequest(String url) {
	}

	/**
	 * Clears doUpload; nothing in the shown code reads it.
	 */
	public void interruptUpload() {
		this.doUpload = false;
	}

	public void setTestMobileNetDownListener(
			TestMobileNetDownListener mMobileNetDownListener) {
		mTestMobileNetDownListener = mMobileNetDownListener;
	}

	public void setTestMobileNetUpListener(
			TestMobileNetUpListener mMobileNetUpListener) {
		mTestMobileNetUpListener = mMobileNetUpListener;
	}

	/**
	 * Receives a download speed string in KB/s with three decimals, set by the receive methods.
	 */
	public static interface TestMobileNetDownListener {
		public void setDownVelocity(String velocity);
	}

	public static interface TestMobileNetUpListener {
		public void setUpVelocity(String velocity);
	}

	/** 为服务器发送信息 */
	public HttpResponse openConnection(File file, boolean canCompress) {
		mSHURLc = new HttpExecutor(mContext);
		try {
			NetWorkSettingInfoManager.getInstance(mContext).setHeader(mRequestBuilder,file,canCompress);
			mRequestBuilder.setMethod("POST");

			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executePost(connection, request);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mHURLResponse = null;
		} catch (AbstractMethodError ex) {
			ex.printStackTrace();
			mHURLResponse = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			mHURLResponse = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	/**
	 * GET from startPos onward. For example, startPos 1000 adds "Range: bytes=1000-", while 0 or a
	 * negative value adds no Range header and asks for the whole resource.
	 */
	public HttpResponse openConnection(int startPos) {
		mSHURLc = new HttpExecutor(mContext);
		try {
			NetWorkSettingInfoManager.getInstance(mContext).setGetHeader(mRequestBuilder);
			if (startPos > 0) {
				mRequestBuilder.addHeader("Range", "bytes=" + startPos + "-");
			}
			mRequestBuilder.setMethod("GET");
			HttpRequest request = mRequestBuilder.build();
			HttpURLConnection connection = mSHURLc.createConnection(request);
			mHURLResponse = mSHURLc.executeGet(connection, request);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mHURLResponse = null;
		} catch (AbstractMethodError ex) {
			ex.printStackTrace();
			mHURLResponse = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			mHURLResponse = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			mHURLResponse = null;
		}
		return mHURLResponse;
	}

	/**
	 * Reads a reply of at most 3 MB into buffer and records the byte count in
	 * IMEInterface.mCloudDownLen. Without a decoder, a Content-Length above 0 is required. With
	 * one, the whole body is read and decoded first.
	 */
	public int downloadByte(HttpResponse response, ExpandableByteArray buffer,
			ByteDecoder decoder, int flag) {
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		long fldTotalSize = -1;
		ByteArrayOutputStream cache = null;
		int allequal = 0;
		try {
			// Flag 20 also copies the first ExtVer header value into
			// IMEInterface.mCloudExtraDictVersion.
			if (flag == 20) {
				List<String> extVer = response.getHeaders("ExtVer");
				if (extVer != null && extVer.size() > 0) {
					IMEInterface.mCloudExtraDictVersion = extVer.get(0);
				}
			}

			if (decoder == null) {

				if (response.getContentLength() != -1) {
					fldTotalSize = response.getContentLength();
					if (fldTotalSize == 0) {
						return SAVE_FILE_FAILED;
					}

					inputStream = response.getInputStream();
					bufferedInputStream = new BufferedInputStream(inputStream);

				} else {
					return SAVE_FILE_FAILED;
				}
			} else {

				byte[] content = handleStreamForByteArrayNoLimit(response
						.getInputStream());
				byte[] readFld = decoder.decode(content);

				if (readFld == null) {
					return SAVE_FILE_FAILED;
				}

				inputStream = new ByteArrayInputStream(readFld);
				bufferedInputStream = new BufferedInputStream(inputStream);

				// With a decoder, the size to read is the Content-Length when known, otherwise the
				// decoded byte count from available(). The loop below also stops at the end of the
				// decoded data, whichever comes first.
				if (response.getContentLength() == -1) {
					fldTotalSize = bufferedInputStream.available();
				} else {
					fldTotalSize = response.getContentLength();
				}

			}

			// Rejects negative sizes and anything over DOWNLOAD_FILE_MAX_SIZE (3 MB = 3145728
			// bytes).
			if (fldTotalSize < 0 || fldTotalSize > DOWNLOAD_FILE_MAX_SIZE) {
				return SAVE_FILE_FAILED;
			}

			cache = new ByteArrayOutputStream((int) fldTotalSize);

			buffer.ensureCapacity((int) fldTotalSize);
			// Reads repeat until fldTotalSize bytes arrive or the stream ends, and only the bytes
			// read are copied into cache.
			int readTotal = 0;
			int readLen;
			// Example: with fldTotalSize 25000 and reads of 8192, 8192 and 8616 bytes, readTotal
			// reaches 25000 and the loop stops. An early -1 leaves readTotal smaller.
			while (readTotal < (int) fldTotalSize
					&& (readLen = bufferedInputStream.read(buffer.array(), readTotal, (int) fldTotalSize - readTotal)) != -1) {
				readTotal += readLen;
			}
			cache.write(buffer.array(), 0, readTotal);
			cache.flush();
			// This records the number of bytes actually read.
			IMEInterface.mCloudDownLen = readTotal;

			allequal = SAVE_FILE_SUCCESS;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			allequal = SAVE_FILE_FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			allequal = SAVE_FILE_FAILED;
		} finally {
			StreamUtil.closeStream(cache);
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(inputStream);
		}

		return allequal;
	}

	/**
	 * Reads into a caller-supplied array. buffer must be non-null and at least fldTotalSize long,
	 * or the result is SAVE_FILE_FAILED.
	 */
	public int downloadByte(HttpResponse response, byte[] buffer,
			ByteDecoder decoder, int flag) {
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		long fldTotalSize = -1;
		ByteArrayOutputStream cache = null;
		int allequal = 0;
		try {
			if (flag == 20) {
				List<String> extVer = response.getHeaders("ExtVer");
				if (extVer != null && extVer.size() > 0) {
					IMEInterface.mCloudExtraDictVersion = extVer.get(0);
				}
			}

			if (decoder == null) {

				if (response.getContentLength() != -1) {
					fldTotalSize = response.getContentLength();
					if (fldTotalSize == 0) {
						return SAVE_FILE_FAILED;
					}

					inputStream = response.getInputStream();
					bufferedInputStream = new BufferedInputStream(inputStream);

				} else {
					return SAVE_FILE_FAILED;
				}
			} else {

				byte[] content = handleStreamForByteArrayNoLimit(response
						.getInputStream());
				byte[] readFld = decoder.decode(content);

				if (readFld == null) {
					return SAVE_FILE_FAILED;
				}

				inputStream = new ByteArrayInputStream(readFld);
				bufferedInputStream = new BufferedInputStream(inputStream);

				if (response.getContentLength() == -1) {
					fldTotalSize = bufferedInputStream.available();
				} else {
					fldTotalSize = response.getContentLength();
				}

			}

			if (fldTotalSize < 0 || fldTotalSize > DOWNLOAD_FILE_MAX_SIZE
					|| buffer == null || fldTotalSize > buffer.length) {
				return SAVE_FILE_FAILED;
			}

			cache = new ByteArrayOutputStream((int) fldTotalSize);

			// Only one read is issued, so the result covers what that single call returns, up to
			// fldTotalSize bytes.
			cache.write(buffer, 0,bufferedInputStream.read(buffer, 0,(int) fldTotalSize));
			cache.flush();

			allequal = SAVE_FILE_SUCCESS;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			allequal = SAVE_FILE_FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			allequal = SAVE_FILE_FAILED;
		} finally {
			StreamUtil.closeStream(cache);
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(inputStream);
		}

		return allequal;
	}

	/**
	 * 功能：多线程下载时的文件下载
	 * 
	 * @param response
	 * @param path
	 * @param isContinueLoad
	 * @param request
	 * @return 保存状态
	 */
	public int downloadFileMultiThread(HttpResponse response, String path,
			boolean isContinueLoad, Request request) {
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream outputStream = null;
		File file = new File(path);

		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			int totalSize = 0;
			if (response.getContentLength() != -1) {
				totalSize = (int) response.getContentLength();

				if (totalSize == 0) {
					if (file.exists()) {
						file.delete();
					}
					return SAVE_FILE_FAILED;
				}

				if (mDownloadListener != null) {
					mDownloadListener.onStartTransfer(totalSize);
				}

				inputStream = response.getInputStream();
				bufferedInputStream = new BufferedInputStream(inputStream);
				outputStream = new FileOutputStream(file, isContinueLoad);
			} else {
				// No Content-Length means the download is given up at once; listeners get
				// onFinishTransfer(0, 0) and the empty file is removed.
				if (mDownloadListener != null) {
					mDownloadListener.onFinishTransfer(0, 0);
				}

				if (file.exists()) {
					file.delete();
				}

				return SAVE_FILE_FAILED;
			}

			byte[] b = new byte[1024 * 10];
			int len = 0;
			int downloadedSize = 0;

			// 状态为1时表示已取消
			while ((request.getStatus() != 1)
					&& (len = bufferedInputStream.read(b, 0, b.length)) != -1) {
				outputStream.write(b, 0, len);
				outputStream.flush();

				downloadedSize += len;

				if (mDownloadListener != null) {
					mDownloadListener.onTransfer(downloadedSize, totalSize);
				}
			}

			// onFinishTransfer fires only on an exact match, not when more bytes arrived than
			// Content-Length.
			if (mDownloadListener != null && downloadedSize == totalSize) {
				mDownloadListener.onFinishTransfer(downloadedSize, totalSize);
			}

			// A cancelled or cut-short download ends here; the partial file is deleted.
			if (downloadedSize < totalSize) {
				if (file.exists()) {
					file.delete();
				}

				clearNofity();
				return SAVE_FILE_FAILED;
			}

			return SAVE_FILE_SUCCESS;
		} catch (IOException e) {
			if (file.exists()) {
				file.delete();
			}
			clearNofity();
			e.printStackTrace();
		} catch (Exception e) {
			if (file.exists()) {
				file.delete();
			}
			clearNofity();
			e.printStackTrace();
		} finally {
			StreamUtil.closeStream(outputStream);
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(inputStream);
		}

		return SAVE_FILE_FAILED;
	}

	/**
	 * 功能：下载文件
	 * 
	 * @param response
	 * @param path
	 * @param isContinueLoad
	 * @return 保存状态
	 */
	public int downloadFile(HttpResponse response, String path,
			boolean isContinueLoad) {

		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream outputStream = null;
		File file = new File(path);

		try {
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}

			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			int totalSize = 0;
			if (response.getContentLength() != -1) {
				totalSize = (int) response.getContentLength();
				LOGD("[[downloadFile]] get totalSize from header content-length ==== "+totalSize);
			} else {
				LOGD("[[downloadFile]] not exist header content-length");
				if (mDownloadListener != null) {
					mDownloadListener.onFinishTransfer(0, 0);
				}
				if (file.exists()) {
					file.delete();
				}
				return SAVE_FILE_FAILED;
			}

			if (totalSize == 0) {
				if (file.exists()) {
					file.delete();
				}
				return SAVE_FILE_FAILED;
			}

			if (mDownloadListener != null) {
				mDownloadListener.onStartTransfer(totalSize);
			}

			inputStream = response.getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(file, isContinueLoad);

			byte[] b = new byte[1024 * 10];
			int len = 0;
			int downloadedSize = 0;
			// For paths ending in ".ssf", doDownload is not set here, so setDoDownload must be
			// called first. Otherwise the loop never runs and the file is deleted as short.
			if (!path.endsWith(".ssf")) {
				this.doDownload = true;
			}

			while (this.doDownload
					&& (len = bufferedInputStream.read(b, 0, b.length)) != -1) {
				outputStream.write(b, 0, len);
				outputStream.flush();

				downloadedSize += len;

				if (mDownloadListener != null) {
					mDownloadListener.onTransfer(downloadedSize, totalSize);
				}
			}
			
			// Cleared after every run, so each later ".ssf" download needs setDoDownload again.
			this.doDownload = false;

			if (mDownloadListener != null && downloadedSize == totalSize) {
				mDownloadListener.onFinishTransfer(downloadedSize, totalSize);
			}

			if (downloadedSize < totalSize) {
				if (file.exists()) {
					file.delete();
				}

				clearNofity();
				return SAVE_FILE_FAILED;
			}

			return SAVE_FILE_SUCCESS;
		} catch (IOException e) {
			if (file.exists()) {
				file.delete();
			}
			clearNofity();
			e.printStackTrace();
		} catch (Exception e) {
			if (file.exists()) {
				file.delete();
			}
			clearNofity();
			e.printStackTrace();
		} finally {
			StreamUtil.closeStream(outputStream);
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(inputStream);
		}

		return SAVE_FILE_FAILED;
	}

	/**************************
	 * 功能描叙:断点传输
	 ***************************/
	public int breakDownloadFile(HttpResponse response, String path,
			boolean isContinueLoad, Request task, int startPos) {
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream outputStream = null;
		File file = new File(path);

		try {
			if (mBreakTransferListener != null) {
				mBreakTransferListener.onPrepareTransfer();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			int totalSize = 0;
			if (response.getContentLength() == -1) {
				return SAVE_FILE_FAILED;
			}
			totalSize = (int) response.getContentLength();
			if (totalSize == 0) {
				return SAVE_FILE_FAILED;
			}

			// When resuming, Content-Length covers only the remaining bytes. For example, startPos
			// 4000 with length 6000 gives totalSize 10000, and downloadedSize starts at 4000.
			if (isContinueLoad) {
				totalSize += startPos;
			}

			// A listener returning 0 from onStartTransfer aborts before any byte is read.
			if (mBreakTransferListener != null
					&& mBreakTransferListener.onStartTransfer(totalSize) == 0) {
				return SAVE_FILE_FAILED;
			}

			inputStream = response.getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(file, isContinueLoad);

			byte[] b = new byte[1024 * 10];
			int len = 0;
			int downloadedSize = 0;
			if (!isContinueLoad) {
				downloadedSize = 0;
			} else {
				downloadedSize = startPos;
			}
			// 状态位 1 表示取消，0x10 表示暂停
			while (((task.getStatus() & 1) == 0)
					&& ((task.getStatus() & 0x10) == 0)) {
				// Reads come from the raw stream; the buffered wrapper is only closed in finally.
				len = inputStream.read(b);
				if (len != -1) {
					outputStream.write(b, 0, len);
					outputStream.flush();
					downloadedSize += len;
					if (mBreakTransferListener != null) {
						mBreakTransferListener.onTransfer(downloadedSize,
								totalSize);
					}

				} else {
					break;
				}
			}
			// Pause is tested before cancel, so a task with both bits set is reported as paused.
			if ((task.getStatus() & 0x10) != 0) {
				if (mBreakTransferListener != null) {
					mBreakTransferListener.onPauseTransfer(downloadedSize,
							totalSize);
				}

			} else if ((task.getStatus() & 1) != 0) {
				if (mBreakTransferListener != null) {
					mBreakTransferListener.onCancelTransfer();
				}
			} else if ((downloadedSize == totalSize)) {
				if (mBreakTransferListener != null) {
					mBreakTransferListener.onFinishTransfer(downloadedSize,
							totalSize);
				}
			} else {
				if (mBreakTransferListener != null) {
					mBreakTransferListener.onErrorTransfer(downloadedSize,
							totalSize);
				}
			}

			// A pause, a cancel or an early end all return DOWNLOAD_FILE_INTERRUPT, so the caller
			// can resume from downloadedSize.
			if (downloadedSize < totalSize) {
				return DOWNLOAD_FILE_INTERRUPT;
			}

			return SAVE_FILE_SUCCESS;
		} catch (SocketTimeoutException e) {
		} catch (SocketException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeStream(outputStream);
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(inputStream);
		}

		return SAVE_FILE_FAILED;
	}

	/**************************
	 * 功能描叙:有限制取消下载动作
	 ***************************/
	public void cancelDownload() {
		// Only the read loop in downloadFile checks this flag.
		this.doDownload = false;
	}

	/**
	 * <br>
	 * 功能简述:sax 解析器
	 */
	private SAXParser mSaxParser;

	/**
	 * <br>
	 * 功能简述:联想
	 */
	public int downloadSuggestion(HttpResponse response,
			DefaultHandler defaultHandler) {
		InputStream inputStream = null;
		InputStreamReader ismroreader = null;
		try {
			inputStream = response.getInputStream();
			Log.d("HttpClients", "content length----------------------"+response.getContentLength()+" bytes");
			System.currentTimeMillis();
			boolean isZip = false;
			InputSource mInputSource = null;
			List<String> contentEncode = response
					.getHeaders("Content-Encoding");
			if (contentEncode != null && contentEncode.size() > 0) {
				if (contentEncode.get(0) != null) {
					if (contentEncode.get(0) != null&& "gzip".equals(contentEncode.get(0).toLowerCase()))
						isZip = true;
				}
			} else {
				isZip = false;
			}
			if (isZip) {
				// The wrapper replaces inputStream, so the single close in finally closes the GZIP
				// stream, and GZIPInputStream.close also closes the stream it wraps.
				inputStream = new GZIPInputStream(inputStream);
			}
			ismroreader = new InputStreamReader(inputStream,"GBK");
			mInputSource = new InputSource(ismroreader);
			mSaxParser.parse(mInputSource,
					defaultHandler);

			return SAVE_FILE_SUCCESS;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return SAVE_FILE_FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			return SAVE_FILE_FAILED;
		} catch (SAXException e) {
			e.printStackTrace();
			return SAVE_FILE_SUCCESS;
		} finally {
			StreamUtil.closeStream(inputStream);
		}

		return SAVE_FILE_FAILED;
	}

	/**
	 * 下载数据并合并到响应体中
	 * 
	 * @return 方法返回值
	 */
	public int downloadResponseBody(HttpResponse response, ByteDecoder decoder,
			int flag, CloudAssocData.ServerResponseBody serverResponseBody) {
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		long fldTotalSize = -1;
		ByteArrayOutputStream cache = null;
		try {

			if (response != null && decoder == null) {
				if (response.getContentLength() != -1) {
					fldTotalSize = response.getContentLength();
					if (fldTotalSize == 0) {
						return SAVE_FILE_FAILED;
					}

					inputStream = response.getInputStream();
					bufferedInputStream = new BufferedInputStream(
							inputStream);

				} else {
					return SAVE_FILE_FAILED;
				}
			} else {

				byte[] content = handleStreamForByteArrayNoLimit(response
						.getInputStream());
				byte[] readFld = decoder.decode(content);

				if (readFld == null) {
					return SAVE_FILE_FAILED;
				}

				inputStream = new ByteArrayInputStream(readFld);
				bufferedInputStream = new BufferedInputStream(inputStream);

				if (response.getContentLength() == -1) {
					fldTotalSize = bufferedInputStream.available();
				} else {
					fldTotalSize = response.getContentLength();
				}

			}

			if (fldTotalSize < 0 || fldTotalSize > DOWNLOAD_FILE_MAX_SIZE) {
				return SAVE_FILE_FAILED;
			}

			cache = new ByteArrayOutputStream((int) fldTotalSize);
			// The array has exactly fldTotalSize bytes, and the whole array is handed to the
			// parser after a single read.
			byte[] buffer = new byte[(int) fldTotalSize];
			cache.write(buffer, 0, bufferedInputStream.read(buffer, 0,
					(int) fldTotalSize));
			cache.flush();
			// mergeFrom adds to the message's existing contents rather than replacing them, so a
			// reused message keeps earlier fields.
			serverResponseBody.mergeFrom(CodedInputByteBufferNano
					.newInstance(buffer));

		} catch (IllegalStateException e) {
			e.printStackTrace();
			return SAVE_FILE_FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			return SAVE_FILE_FAILED;
		} finally {
			StreamUtil.closeStream(cache);
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(inputStream);
		}
		return SAVE_FILE_SUCCESS;
	}

	/**
	 * Content-Length of the last reply, cast to int, or 0 when there is no reply or the length is
	 * unknown.
	 */
	public int getDownloadSize(){
		if( mHURLResponse != null && mHURLResponse.getContentLength() != -1)
			return (int) mHURLResponse.getContentLength();
		return 0;
	}
	
	/**
	 * Reads the whole stream in 128-byte reads. It returns null if the total passes 3 MB (3145728
	 * bytes), if the stream is empty, or on any exception. For example, a 3145729-byte stream
	 * fails on the read that crosses the limit.
	 */
	public byte[] handleStreamForByteArrayWithLimit(
			final InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		ByteArrayOutputStream outputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(inputStream);
			byte[] b = new byte[128];

			int len = 0;
			int totalLen = 0;
			outputStream = new ByteArrayOutputStream();

			while ((len = bufferedInputStream.read(b)) != -1) {
				totalLen += len;
				if (totalLen > DOWNLOAD_FILE_MAX_SIZE) {// 超过最大限制
					return null;
				}

				if (len > 0) {
					outputStream.write(b, 0, len);
				}
			}

			// An empty stream gives null rather than an empty array.
			if (totalLen <= 0 || totalLen != outputStream.size()) {
				return null;
			}

			return outputStream.toByteArray();
		} catch (Exception e) {
		} finally {
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(outputStream);
		}

		return null;
	}

	/**
	 * 功能描叙:直接将流中的内容返回为二进制数组
	 **************************/
	public byte[] handleStreamForByteArrayNoLimit(final InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		ByteArrayOutputStream outputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(inputStream);
			byte[] b = new byte[128];
			int len = 0;
			int totalLen = 0;
			outputStream = new ByteArrayOutputStream();

			while ((len = bufferedInputStream.read(b)) != -1) {
				totalLen += len;

				if (len > 0) {
					outputStream.write(b, 0, len);
				}
			}

			if (totalLen <= 0 || totalLen != outputStream.size()) {
				return null;
			}

			return outputStream.toByteArray();
		} catch (Exception e) {
		} finally {
			StreamUtil.closeStream(bufferedInputStream);
			StreamUtil.closeStream(outputStream);
		}

		return null;
	}

	public void setURL(String muiltiURL) {
		String url = null;
		try {
			url = muiltiURL.replace(" ", "").replace("\n", "*").replace("\t", "");
			URL url2 = new URL(url);
			mRequestBuilder.setUrl(url2);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needed before downloadFile for ".ssf" paths, which do not set the flag themselves.
	 */
	public void setDoDownload() {
		doDownload = true;
	}
	
	/**
	 * 设置二维码APK下载时使用的UA值
	 */
	public void setQrAPKDownloadUA() {
		// Added to the shared builder, so later requests from this instance also carry this
		// User-Agent.
		mRequestBuilder.addHeader("User-Agent", "Android_QrAPKDownload");
	}
	
	/**
	 * 请求构建器
	 */
	private HttpRequest.HttpRequestBuilder mRequestBuilder;
	
	/**
	 * Returns the live builder, so changes made by the caller go into the next request any open
	 * method builds.
	 */
	public HttpRequest.HttpRequestBuilder getRequestBuilder(){
		return mRequestBuilder;
	}
}
