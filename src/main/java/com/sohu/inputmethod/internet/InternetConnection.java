package com.sohu.inputmethod.internet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.inputmethod.cloud.CloudRequestInfo;
import com.sohu.inputmethod.engine.ErrorTrace;
import com.sohu.inputmethod.internet.flx.AthenaHttpBodyProtocol;
import com.sohu.inputmethod.internet.flx.AthenaProtobufInterface;
import com.sohu.inputmethod.internet.flx.FlxAdWhiteListController;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.cloud.CloudInputProtocolParser;
import com.sohu.inputmethod.sogou.cloud.nano.CloudAssocData;
import com.sohu.inputmethod.util.FileOperator;
import com.sohu.inputmethod.util.StreamUtil;

import security.EncryptWall;

import app.http.HttpResponse;

import app.http.ResponseParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

public class InternetConnection {
    private static final String TAG = "InternetConnection";
    private static final boolean DEBUG = false;
    
    /**
     * Methods mix these constants with raw HTTP codes taken from mHc.getResponseCode(), so callers
     * have to test against both: checkResponse, for example, returns 200 on success, the server's
     * code itself (such as 404) on a non-OK reply, and INTERNET_CONNECTION_CANCELED,
     * INTERNET_CONNECTION_INVALID or PARSE_XML_ERROR for local failures. Every constant below 100
     * cannot be confused with an HTTP status, which starts at 100.
     */
    public  static final int INTERNET_CONNECTION_INVALID = -1;
    public  static final int INTERNET_CONNECTION_FAIL = 0;
    public  static final int NEED_UPGRADE_SOFTWARE = 1;
    public  static final int UPGRADE_SOFTWARE_SUCCESS = 2;
    public  static final int UPGRADE_SOFTWARE_FAIL = 3;
    public  static final int UPGRADE_DICTIONARY_SUCCESS = 4;
    public  static final int UPGRADE_DICTIONARY_FAIL = 5;
    public  static final int DOWNLOADING = 6;
    public  static final int INTERNET_CONNECTION_SUCCESS = 7;
    public  static final int REGISTER_SUCCESS = 8;
    public  static final int REGISTER_FAIL = 9;
    public  static final int LOGIN_SUCCESS = 10;
    public  static final int LOGIN_FAIL = 11;
    public  static final int UPLOAD_SUCCESS = 12;
    public  static final int UPLOAD_FAIL = 13;
    public  static final int UPLOAD_PARTIAL = 14;
    public  static final int USER_DICTIONARY_UPLOADED = 15;
    public  static final int DOWNLOAD_USER_DICT_FAIL = 16;
    public  static final int DOWNLOAD_USER_DICT_SUCCESS = 17;
    public  static final int DOWNLOAD_DATA_SUCCESS = 35;
    public  static final int DOWNLOAD_DATA_FAIL = 36;
    public  static final int DOWNLOAD_FILE_SUCCESS = 24;
    public  static final int DOWNLOAD_FILE_FAIL = 25;
    
    public  static final int INTERNET_CONNECTION_CANCELED = 18;
    public  static final int NO_NEED_TO_UPGRADE_SOFTWARE = 19;
    public  static final int USER_DICIONARY_ERROR = 20;
    public  static final int USER_PC_DICT_MERGE_ERROR = 21;
    public  static final int USER_PC_DICT_MERGE_SUCCESS = 22;
    public  static final int USER_DICT_NO_EXIST = 23;
    public  static final int NEED_DOWNLOAD_THEME = 26;
    public  static final int NO_NEED_DOWNLOAD_THEME = 27;
    public  static final int NEED_DOWNLOAD_THEME_ADVERTISEMENT = 28;
    public  static final int NO_NEED_DOWNLOAD_THEME_ADVERTISEMENT = 29;
    public  static final int NO_NEW_THEME_WIDGET_RES = 31;
    public  static final int UPGRADE_DICTIONARY_VAIN = 30;
    public  static final int CONN_TIMEOUT = 33;
    public  static final int SERVER_BUSY = 32;
    public  static final int USER_MULTIMEDIA_ERROR = 33;
    public  static final int USER_MULTIMEDIA_NO_EXIST = 34;
    public  static final int PARSE_XML_ERROR = 37;        
    public  static final int UNKNOWNHOST_ERROR = 38;       
    public  static final int UPDATE_RECOMMEND_APP_INFO_SUCCESS = 39;   
    public  static final int UPDATE_RECOMMEND_APP_INFO_FAIL = 40;   
    public  static final int DOWNLOAD_RECOMMEND_APP_SUCCESS = 41;
    public  static final int DOWNLOAD_RECOMMEND_APP_FAIL = 42;
    public  static final int DOWNLOAD_RECOMMEND_AD_SUCCESS = 43;
    public  static final int DOWNLOAD_RECOMMEND_AD_FAIL = 44;
    public  static final int NO_NEED_UPDATE_OPEN_PLATFORM_DATA = 45;
    public  static final int USER_INPUT_ERROR = 45;        
    public  static final int UPDATE_OPEN_PLATFORM_DATA_SUCCESS = 46;
    public  static final int UPDATE_OPEN_PLATFORM_DATA_FAIL = 47;
    public  static final int UPDATE_PLATFORM_APP_INFO_SUCCESS = 48;
    public  static final int UPDATE_PLATFORM_APP_INFO_FAIL = 49;
    public  static final int DOWNLOAD_PLATFORM_APP_SUCCESS = 50;
    public  static final int DOWNLOAD_PLATFORM_APP_FAIL = 51;
    public  static final int DOWNLOAD_PLATFORM_AD_SUCCESS =  52;
    public  static final int DOWNLOAD_PLATFROM_AD_FAIL = 53;
    public  static final int DOWNLOAD_BIGRAM_SUCCESS = 54;
    public  static final int DOWNLOAD_BIGRAM_FAIL = 55;
    public  static final int DOWNLOAD_BIGRAM_CANCEL = 56;
    public  static final int NEW_EXPRESSION_SEARCH_INFO = 67;
    public  static final int NO_NEW_EXPRESSION_KEYWORDS = 68;
    public  static final int NEW_EXPRESSION_KEYWORDS = 69;
    public  static final int GET_PRODUCTINFO_SUCCESS= 70;
    public  static final int GET_PLATFORM_PHANTOMRECOMMEND_APP_INFO_SUCCESS = 72;
    public  static final int GET_PLATFORM_PHANTOMRECOMMEND_APP_INFO_FAIL = 73;
    public  static final int GET_QQ_EXPRESSION_INFO_SUCCESS = 74;
    public  static final int GET_QQ_EXPRESSION_INFO_FAIL = 75;
    public  static final int GET_QQ_EXPRESSION_PACKAGE_SUCCESS = 76;
    public  static final int GET_QQ_EXPRESSION_PACKAGE_FAIL = 77;
    public  static final int UPDATE_EXPRESSION_REPO_SUCCESS = 60;
    public  static final int UPDATE_EXPRESSION_REPO_FAIL = 61;
    public  static final int WITHOUT_SDCARD = 65;
    public	static final int PATCH_APKFILE_FAIL=64;
    public  static final int INSUFFICIENT_STORAGE = 127;
    public  static final int SAVE_FILE_FAIL = 63;
    public  static final int DOWNLOAD_FILE_INTERRUPT = 62;
    public  static final int RECOMMEND_DATA_NOT_EXIST=66;
    public  static final int UPDATE_SYMBOL_LIST_SUCCESS = 124;
    public  static final int UPDATE_SYMBOL_LIST_FAIL = 125;
    public  static final int NEW_THEME_INFO=57;
    public  static final int NEW_THEME_KEYWORDS=58;
    public static final int  UPDATE_EXPRESSION_KEYBOARD_RECOMMEND_INFO_SUCCESS = 116;
    public static final int  UPDATE_EXPRESSION_KEYBOARD_RECOMMEND_INFO_FAIL = 117;
    public   static final int NO_NEW_THEME_KEYWORDS = 59;
    public   static final int GET_PERSONCENTER_INFO_SUCCESS = 78;  
    public   static final int GET_PERSONCENTER_INFO_FAIL = 79;
    public   static final int SYNC_DICT_SUCCESS = 80;  
    public   static final int SYNC_DICT_VAIN = 82;
    public   static final int SYNC_DICT_FAIL = 81;
    public   static final int GET_QQ_FRIEND_INFO_RE_AUTHORISE = 83;
    public   static final int GET_QQ_FRIEND_INFO_FAIL = 84;
    public static final int NEED_DOWNLOAD_SOGOU_WALLPAPER = 90;  
    public static final int NO_NEED_DOWNLOAD_SOGOU_WALLPAPER = 100;
    public static final int UPDATE_ENTRANCE_RECOMMEND_SUCCESS = 101;
    public static final int UPDATE_ENTRANCE_RECOMMEND_FAILED = 102;
    public static final int GET_SKIN_DOWNLOAD_RANK_INFO_SUCCESS = 103;
    public static final int GET_SKIN_DOWNLOAD_RANK_INFO_FAIL = 104;
    public static final int GET_SKIN_DOWNLOAD_RANK_INFO_VAIN = 105;
    public static final int UPDATE_EXPRESSION_RECOMMEND_XML_SUCCESS = 106;
    public static final int UPDATE_EXPRESSION_RECOMMEND_XML_FAIL = 107;
    public static final int UPDATE_EXPRESSION_SPECIALTY_XML_SUCCESS = 108;
    public static final int UPDATE_EXPRESSION_SPECIALTY_XML_FAIL = 109;
    public static final int GET_EXPRESSION_DETAIL_XML_SUCCESS = 110;
    public static final int GET_EXPRESSION_DETAIL_XML_FAIL = 111;
    public static final int GET_EXPRESSION_AUTHOR_INFO_XML_SUCCESS = 112;
    public static final int GET_EXPRESSION_AUTHOR_INFO_XML_FAIL = 113;
    public static final int NO_RESULT = 114;
    public static final int GET_WEB_THEME_INFO_FAIL = 115;
    public static final int GET_MCD_COOPER_INFO_SUCCESS = 118;
    public static final int GET_MCD_COOPER_INFO_FAIL = 119;
    public static final int SGID_OUT_OF_VALIDITY = 130;
    public static final int SMART_SEARCH_REQUEST_BLOCKED_BY_WHITE_LIST = 85;
    public static final int SMART_SEARCH_REQUEST_NO_RESULT = 86;
    public static final int SMART_SEARCH_REQUEST_SUCCESS = 87;
    public static final int SMART_SEARCH_REQUEST_ERROR = 88;
    public static final int PARSE_JSON_ERROR = 126;
    public final static int  ERROR_DIMPRODUCTPK = 71;
    /**
     * Selects how uploadContext(String, String, int) handles the reply: XML is parsed into the
     * message fields, JSON is only saved to mReceiveXMLTempFile, and NO_CONTENT returns the bare
     * status. Any other value makes that overload return INTERNET_CONNECTION_INVALID after the
     * request has already been sent.
     */
    public static final int RESPONSE_TYPE_XML =  1001;
    public static final int RESPONSE_TYPE_JSON = 1002;
    public static final int RESPONSE_TYPE_NO_CONTENT = 1003;
       public static final int DOWNLOAD_PATCH_SUCCESS = 122;//下载补丁更新包成功
    public static final int DOWNLOAD_PATCH_FAIL = 123;//下载补丁更新包失败
       public static final int NEED_UPGRADE_PATCH= 120;//补丁更新的配置中需要更新
    public static final int NO_NEED_UPGRADE_PATCH = 121;//补丁更新的配置中无需更新
	public static final int UPDATE_EMOJI_UPDATE_SUCCESS = 128;	   
	public static final int UPDATE_EMOJI_UPDATE_FAIL = 129;
	public static final int UPDATE_SYMBOL_PREVIEW_FAIL = 125;
	public static final int UPDATE_SYMBOL_PREVIEW_SUCCESS = 124;
    /**
     * Together with message and wordList, these hold what the last successful SAX parse produced.
     * They are assigned only after parse() returns without throwing, so after a failed parse the
     * getters still hand back the previous request's values, or null if nothing has been parsed
     * yet.
     */
    private ArrayList<BaseXMLHandler.ThemeWidget> themeWidgetList;
    private BaseXMLHandler.URLMessage urlMessage;
    
    /**
     * The one HTTP client behind every request on this object. Each method first calls setURL and
     * then an openConnection variant on it, so calls on the same InternetConnection share its URL
     * and connection state and have to run one after another.
     */
    public HttpClients mHc;
    private BaseXMLHandler mHandler;
    /**
     * Stays null if the factory fails in the constructor. In checkResponse the resulting
     * NullPointerException falls into the generic Exception catch and becomes PARSE_XML_ERROR.
     */
    public SAXParser mSaxparser;
    public HashMap<String, String> message;
    private HashMap<String, ArrayList<String>> wordList;
    /**
     * Set to true at the start of a request and cleared by disConnect(), by cancelDownload(), and
     * by the check* methods once they finish successfully. A check* call that finds it false
     * closes the connection and returns INTERNET_CONNECTION_CANCELED instead of reading the body.
     */
    public boolean mConnectFlag;
    /**
     * One file path reused for every response body. Each checked request overwrites it, and
     * parseThemeWidgetXml and parseURLMessageXML re-read whatever the last request left there.
     */
    public String mReceiveXMLTempFile;
    /**
     * The fan-out listener. It is given to mHandler for word callbacks and fed by the size
     * listener on mHc, and it forwards each callback to every listener in mDownloadListeners.
     */
    private WordDownloadListener mWordDownloadLister ;
    /**
     * A raw HashSet guarded by synchronizing on the set itself, both when adding and when taking a
     * copy to dispatch. Registering the same listener twice has no effect.
     */
    private Set mDownloadListeners;
    /**
     * Written through DownloadEvent.setSize, so it holds the latest size set on any event created
     * by this connection rather than a separate value per event.
     */
    private int mDownLoadSize;
    /**
     * Set only by downloadSpeechOfflineFile, from the reply's content length, or 0 when the length
     * is unknown. getFileTotalSize reports it.
     */
    private int mFileTotalSize;
    private Context mContext;
    /**
     * When true, the download methods open the connection at mStartOffset instead of 0 so an
     * interrupted transfer can resume. Both values persist across calls until they are changed
     * through the setters near the end of the class.
     */
    private boolean mUsingBreakTransfer;
    private int mStartOffset;
    /**
     * mHandler is constructed with this field while it still has its default value of 0. Because
     * an int is passed by value, later assignments to mCategory do not reach the existing handler.
     */
    public int mCategory;
    public static boolean isWriteDBWordList = false;
    

	/**
	 * The fan-out listener is built first because both mHandler and the size listener on mHc refer
	 * to it. mDownloadListeners is assigned before the constructor returns, and its dispatch
	 * methods synchronize on that set.
	 */
	public InternetConnection(Context context,String receiveXMLTempFile) {
    	mWordDownloadLister=new WordDownloadListener() {
			
			@Override
			public void onWordComing(BaseXMLHandler.WordPair word) {
				// The listener set is copied while the lock is held and then iterated outside the
				// lock. A listener added during dispatch therefore causes no
				// ConcurrentModificationException and only receives later events, and the
				// callbacks run without blocking addDownloadListener.
				Iterator iterator ;
				synchronized(mDownloadListeners){
					iterator=new HashSet(mDownloadListeners).iterator();
				}
				while(iterator.hasNext()){
					((WordDownloadListener)iterator.next()).onWordComing(word);
				}
			}
			
			@Override
			public void onLastWord() {
				Iterator iterator ;
				synchronized(mDownloadListeners){
					iterator=new HashSet(mDownloadListeners).iterator();
				}
				while(iterator.hasNext()){
					((WordDownloadListener)iterator.next()).onLastWord();
				}
			}
			
			@Override
			public void onFirstWord() {
				Iterator iterator ;
				synchronized(mDownloadListeners){
					iterator=new HashSet(mDownloadListeners).iterator();
				}
				while(iterator.hasNext()){
					((WordDownloadListener)iterator.next()).onFirstWord();
				}
			}
			
			@Override
			public void onDownload(DownloadEvent event) {
				Iterator iterator ;
				synchronized(mDownloadListeners){
					iterator=new HashSet(mDownloadListeners).iterator();
				}
				while(iterator.hasNext()){
					((WordDownloadListener)iterator.next()).onDownload(event);
				}
				
			}
		};
        mContext = context;
        mHc = new HttpClients(mContext);
        mHandler = new BaseXMLHandler(mCategory);
        mHandler.setWordDownloadListener(mWordDownloadLister);
        mReceiveXMLTempFile = receiveXMLTempFile;
        mDownloadListeners=new HashSet();
        // Converts each HttpClients.SizeEvent into a DownloadEvent, whose source is this anonymous
        // SizeListener, and forwards it through the fan-out listener to every registered download
        // listener.
        mHc.addSizeListener(new HttpClients.SizeListener() {
			@Override
			public void onSizeChanged(HttpClients.SizeEvent event) {
				DownloadEvent downEvent=new DownloadEvent(this);
				downEvent.setSize(event.getSize());
				downEvent.setTotalSize(event.getTotalSize());
				mWordDownloadLister.onDownload(downEvent);
				LOGD("ssss");
				LOGD(String.valueOf(event.getSize()));
			}
		});
        // A parser configuration failure is only printed. The object is still constructed with
        // mSaxparser left null.
        try {
            SAXParserFactory saxf = SAXParserFactory.newInstance();
            mSaxparser = saxf.newSAXParser();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * DEBUG is a compile-time false, so nothing is logged, but the message strings are still built
     * at each call site.
     */
    private void LOGD(String msg) { if(DEBUG)Log.d(TAG, msg); }
    /**
     * Sends a request with openConnection(0) to the URL configured for the type. Type 32 returns
     * the raw status without reading the body, and every other type goes through checkResponse,
     * which parses the XML reply. For example, updateSoftware (type 4) yields 200 with
     * getMessages() filled in, while a server 404 is returned unchanged.
     */
    private int processInternetByType(int type) {
        String url;
        mConnectFlag = true;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(type);
        mHc.setURL(url);
        mHc.openConnection(0);
        if( type == 32){
        	mHc.disConnect();
        	mConnectFlag=false;
        	return mHc.getResponseCode();
        }
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * Shortcut for the JSON path with no URL suffix and the body saved to mReceiveXMLTempFile.
     */
    private int processJsonInternetByType(int type) {
        return processJsonInternetByType(type, null, true);
    }
    
    private int processJsonInternetByType(int type, String urlSuffix) {
        return processJsonInternetByType(type, urlSuffix, true);
    }
    
    // needCheckJson为false时只返回响应码
    private int processJsonInternetByType(int type, String urlSuffix, boolean needCheckJson) {
        String url;
        mConnectFlag = true;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(type);
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (null != urlSuffix) {
            sb.append(urlSuffix);
            LOGD("final url:" + sb.toString());
        }
        mHc.setURL(sb.toString());
        mHc.openConnection(0);
        if (needCheckJson) {
            return checkJsonResponse(mHc.getResponseCode());
        } else {
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
    }
    
    /**
     * Same flow as processInternetByType(int), except that mHc is asked to add its gzip header
     * before the URL is set and the connection opened.
     */
    private int processGzipInternetByType(int type) {
        String url;
        mConnectFlag = true;
        mHc.addGzipHeader();
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(type);
        mHc.setURL(url);
        mHc.openConnection(0);
        if( type == 32){
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * params is appended directly to the configured URL, so callers supply the leading separator
     * and any encoding themselves. getWebThemeInfo, for instance, passes "&id=" followed by the
     * raw text. When needCheckResponse is false the body is never read.
     */
    private int processInternetByTypeWithParam(int type, String params, boolean needCheckResponse) {
        String url;
        mConnectFlag = true;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(type);
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (null != params) {
            sb.append(params);
            LOGD("final url:" + sb.toString());
        }
        mHc.setURL(sb.toString());
        mHc.openConnection(0);
        if (needCheckResponse) {
            return checkResponse(mHc.getResponseCode());
        } else {
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
    }

    /**
     * The URL is built from the type, a long index and two ints. updateCellRecoInfo and its
     * siblings pass skip and limit in the mcc and mnc positions. Apart from type 32, the reply
     * goes through checkJsonResponse, so it is saved to mReceiveXMLTempFile but not parsed.
     */
    private int processInternetForCell(int type, long index, int mcc, int mnc){
        String url;
        mConnectFlag = true;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(type, index, mcc, mnc);
        mHc.setURL(url);
        mHc.openConnection(0);
        if(type ==  32){
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
        return checkJsonResponse(mHc.getResponseCode());
    }
    
    /**
     * Reads in 2048-byte chunks. A 5000-byte body, for example, arrives as 2048 + 2048 + 904
     * bytes, giving total 5000 and a 5000-byte array. It returns null for a null stream, an empty
     * stream or an I/O error, and it closes the given stream in every case, so the caller must not
     * use it afterwards.
     */
    public byte[] readInputStreamToByte(InputStream in){
        if(in == null){
            return null;
        }
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            bis = new BufferedInputStream(in);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int c;
            int total = 0;
            while ((c = bis.read(buffer)) != -1) {
                if (c > 0) {
                    bos.write(buffer, 0, c);
                    total += c;
                }
            }
            return total > 0 && total == bos.size() ? bos.toByteArray() : null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeStream(bis);
            StreamUtil.closeStream(bos);
            StreamUtil.closeStream(in);
        }
        return null;
    }
    
    // 读取用户词库文件，并在内容前加上cookie行
    private byte[] getUserDictByte(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            bos = new ByteArrayOutputStream();
            bos.write((NetWorkSettingInfoManager.getInstance(mContext).getS_COOKIEWhetherEncrypt(false) + "\r\n").getBytes());
            byte[] buffer = new byte[1024];
            int c;
            while ((c = in.read(buffer)) > 0) {
                bos.write(buffer, 0, c);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtil.closeStream(bos);
            StreamUtil.closeStream(in);
        }
    }
    
    /**
     * The flag is cleared before the connection is closed. A check* method running on another
     * thread then sees false and returns INTERNET_CONNECTION_CANCELED instead of reading from a
     * closed connection.
     */
    public void disConnect() {
        LOGD("disconnect");
        mConnectFlag = false;
        mHc.disConnect();
    }
    
    /**
     * Posts the text with openConnection(String) to the URL of type 64, and the XML reply is
     * parsed by checkResponse.
     */
    public int sendInputMethodStatus(String text) {
        String url;
        mConnectFlag = true;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(64);
        mHc.setURL(url);
        mHc.openConnection(text);
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * A null filePath passes a null File on to mHc, while a path to a missing file returns
     * UPLOAD_FAIL without touching the network. The reply body is never read: the connection is
     * closed right away and the raw status is returned.
     */
    private int uploadHwDataGzipFile(String filePath, String url)
    {
    	   mConnectFlag = true;
           File filename = null;
           if (filePath != null) {
               filename = new File(filePath);
               if (!filename.exists())
                   return UPLOAD_FAIL;
           }
           mHc.setURL(url);
           mHc.openConnection(filename,true);
           mHc.disConnect();
           mConnectFlag = false;

          return mHc.getResponseCode();
    }
    
    /**
     * Same preconditions as uploadHwDataGzipFile, but the reply is checked and parsed as XML.
     */
    private int uploadGzipFile(String filePath, String url)
    {
        mConnectFlag = true;
        File filename = null;
        if (filePath != null) {
            filename = new File(filePath);
            if (!filename.exists())
                return UPLOAD_FAIL;
        }
        mHc.setURL(url);
        mHc.openConnection(filename,true);
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * The uploadContext overloads differ in whether the body is a String or a Map and in how the
     * reply is handled. These first two always parse it as XML.
     */
    private int uploadContext(String url, String text)
    {
        mConnectFlag = true;
        mHc.setURL(url);
        mHc.openConnection(text);
        return checkResponse(mHc.getResponseCode());
    }
    
    private int uploadContext(String url, Map<String, String> text)
    {
        mConnectFlag = true;
        mHc.setURL(url);
        mHc.openConnection(text);
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * When needCheckResponse is false the connection is closed at once and only the status is
     * returned. Otherwise the XML reply is parsed.
     */
    private int uploadContext(String url, Map<String, String> text, boolean needCheckResponse)
    {
        mConnectFlag = true;
        mHc.setURL(url);
        mHc.openConnection(text);
        if (needCheckResponse) {
            return checkResponse(mHc.getResponseCode());
        } else {
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
    }
    
    /**
     * needCheckResponse is passed only to mHc.openConnection. This overload runs checkResponse
     * afterwards whatever the flag's value, so getWordNotation's false still ends in an XML parse.
     */
    private int uploadContext(String url, String text, boolean needCheckResponse)
    {
        mConnectFlag = true;
        mHc.setURL(url);
        mHc.openConnection(text, needCheckResponse);
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * Dispatches on responseType. NO_CONTENT returns the bare status after closing the connection.
     */
    private int uploadContext(String url, String text, int responseType)
    {
        mConnectFlag = true;
        mHc.setURL(url);
        mHc.openConnection(text);
        if (responseType == RESPONSE_TYPE_XML) {
            return checkResponse(mHc.getResponseCode());
        } else if (responseType == RESPONSE_TYPE_JSON) {
            return checkJsonResponse(mHc.getResponseCode());
        } else if (responseType == RESPONSE_TYPE_NO_CONTENT) {
            mHc.disConnect();
            mConnectFlag = false;
            return mHc.getResponseCode();
        }
        
        return INTERNET_CONNECTION_INVALID;
    }
    
    /**
     * The steps run in a fixed order: cancellation, HTTP status, response validity, then writing
     * the body to mReceiveXMLTempFile. The connection is closed before the parse so it is released
     * even if parsing throws. Each early return closes the connection but leaves mConnectFlag
     * unchanged; the flag is cleared only when the parse succeeds. Unlike parseThemeWidgetXml and
     * parseURLMessageXML, this method does not call mHandler.reset() before parsing.
     */
    public int checkResponse(int responseCode){
        if(!mConnectFlag){
            mHc.disConnect();
            return INTERNET_CONNECTION_CANCELED;
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            mHc.disConnect();
            return responseCode;
        }
        if(!mHc.isValidResponse()) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        if ( mHc.receiveXMLFile(mReceiveXMLTempFile) != 0) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        mHc.disConnect();
        // AbstractMethodError and ExceptionInInitializerError are Errors, not Exceptions, so they
        // need their own catch clauses to be turned into PARSE_XML_ERROR as well.
        try {
            mSaxparser.parse(new File(mReceiveXMLTempFile), mHandler);
            message = mHandler.getMessage();//获取响应消息
            wordList = mHandler.getWordList();
            themeWidgetList = mHandler.getThemeWidgetList();
            urlMessage = mHandler.getURLMessage();
        }catch(AbstractMethodError e){
            e.printStackTrace();
            return PARSE_XML_ERROR;
        }catch(ExceptionInInitializerError e){
            e.printStackTrace();
            return PARSE_XML_ERROR;
        }catch(Exception e){
            LOGD(e.toString());
            e.printStackTrace();
            return PARSE_XML_ERROR;
        }
        mConnectFlag = false;
        return responseCode;
    }
    
    /**
     * Same checks as checkResponse, but the body is only written to mReceiveXMLTempFile. The
     * caller reads and interprets the JSON from that file after a 200.
     */
    public int checkJsonResponse(int responseCode){
        if(!mConnectFlag){
            mHc.disConnect();
            return INTERNET_CONNECTION_CANCELED;
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            mHc.disConnect();
            return responseCode;
        }
        
        //cookie令牌判断
        if(!mHc.isValidResponse()) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        
        //解析成文件
        if ( mHc.receiveXMLFile(mReceiveXMLTempFile) != 0) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        mHc.disConnect();
        mConnectFlag = false;
        
        return responseCode;
    }
    
    /**
     * 接收并解码响应，code非空时再按XML解析
     */
    public int checkResponseWithDecode(int responseCode, String code){
        if(!mConnectFlag){
            mHc.disConnect();
            return INTERNET_CONNECTION_CANCELED;
        }
        if (responseCode != HttpURLConnection.HTTP_OK) {
            mHc.disConnect();
            return responseCode;
        }
        if(!mHc.isValidResponse()) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        if ( mHc.receiveXMLFileWithDecode(mReceiveXMLTempFile, code) != 0) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        mHc.disConnect();
        if(code!=null&&!code.equals("")){
            try {
                mSaxparser.parse(new File(mReceiveXMLTempFile), mHandler);
                message = mHandler.getMessage();//获取响应消息
                wordList = mHandler.getWordList();
                themeWidgetList = mHandler.getThemeWidgetList();
                urlMessage = mHandler.getURLMessage();
            }catch(AbstractMethodError e){
                e.printStackTrace();
                return PARSE_XML_ERROR;
            }catch(ExceptionInInitializerError e){
                e.printStackTrace();
                return PARSE_XML_ERROR;
            }catch(Exception e){
                e.printStackTrace();
                return PARSE_XML_ERROR;
            }
        }
        mConnectFlag = false;
        return responseCode;
        
    }
    
    /**
     * JSON counterpart of checkResponseWithDecode: the decoded body is saved to
     * mReceiveXMLTempFile and never parsed.
     */
    public int checkJsonRespWithDecode(int responseCode, String code) {
        if(!mConnectFlag){
            mHc.disConnect();
            return INTERNET_CONNECTION_CANCELED;
        }
        if(responseCode!=HttpURLConnection.HTTP_OK){
            mHc.disConnect();
            return responseCode;
        }
        if ( !mHc.isValidResponse() ) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        //解析成文件
        if (mHc.receiveXMLFileWithDecode(mReceiveXMLTempFile, code) != 0) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        mHc.disConnect();
        mConnectFlag=false;
        return responseCode;
    }

    /**
     * Returns the map from the most recent successful parse, or null before any parse has
     * succeeded.
     */
    public HashMap<String, String> getMessages() {
        return message;
    }
    
    public HashMap<String, ArrayList<String>> getUpdatedWordList() {
        return wordList;
    }
    
    public ArrayList<BaseXMLHandler.ThemeWidget> getThemeWidgetList() {
        return themeWidgetList;
    }
    
    public BaseXMLHandler.URLMessage getURLMessage() {
        return urlMessage;
    }
    
    /**
     * Uses the one-argument URLEncoder.encode, which encodes with the platform's default charset;
     * "a b", for example, becomes "a+b". The result is appended straight to the URL of type 25.
     */
    public int getURLMessage(String text) {
        mConnectFlag = true;
        String encoded = URLEncoder.encode(text);
        mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(25) + encoded);
        mHc.openConnection(0);
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * A non-200 status returns 0, which equals INTERNET_CONNECTION_FAIL, not a DOWNLOAD_FILE_*
     * value. Only 200 is accepted here, so a 206 reply to a resumed request counts as a failure,
     * unlike in breakDownloadFile.
     */
    public int downloadFile(String url, String filePath) {
        HttpResponse response;
        LOGD("=========> downloadFile from server, url = " + url + "  to local path = " + filePath);
        mHc.setURL(url);
        if (!mUsingBreakTransfer) {
            response = mHc.openConnection(0);
        } else {
            response = mHc.openConnection(mStartOffset);
        }
        mHc.postRequest(null);
        
        int status = mHc.getResponseCode();
        LOGD("retrurn status code = " + status);
        if (status != HttpURLConnection.HTTP_OK) {
                mHc.disConnect();
                return 0;
        }
        LOGD("[[downloadFile]] download file from local now, path = " + filePath);
        // mHc.downloadFile reports 0 for success; any other value maps to DOWNLOAD_FILE_FAIL.
        int result=mHc.downloadFile(response,filePath, this.mUsingBreakTransfer);
        mHc.disConnect();
        return result == 0 ? DOWNLOAD_FILE_SUCCESS : DOWNLOAD_FILE_FAIL;
    }
    
    /**
     * Accepts 200 or 206 so that a ranged resume from mStartOffset can proceed. Any other status
     * returns 0.
     */
    public int breakDownloadFile(String url, String filePath, Request request) {
        HttpResponse response;
        LOGD("=========> downloadFile2 from server, url = " + url + "  to local path = " + filePath);
        mHc.setURL(url);
        if (!mUsingBreakTransfer) {
            response = mHc.openConnection(0);
        } else {
            response = mHc.openConnection(mStartOffset);
        }
        mHc.postRequest(null);
        
        int status = mHc.getResponseCode();
        LOGD("retrurn status code = " + status);
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
            mHc.disConnect();
            return 0;
        }
        LOGD("[[downloadFile]] download file from local now, path = " + filePath);
        int result = mHc.breakDownloadFile(response, filePath, this.mUsingBreakTransfer, request, mStartOffset);
        mHc.disConnect();
        // 0: 成功, 2: 被中断
        return result == 0 ? DOWNLOAD_FILE_SUCCESS
                : result == 2 ? DOWNLOAD_FILE_INTERRUPT
                : request.mType == 37 ? SAVE_FILE_FAIL : DOWNLOAD_FILE_FAIL;
    }
    
    /**
     * Hands the open response and the Request to mHc.downloadFileMultiThread. A non-200 status
     * returns 0.
     */
    public int downloadFileMulti(String url, String filePath, Request request) {
        HttpResponse response;
        LOGD("=========> downloadFile from server, url = " + url + "  to local path = " + filePath);
        mHc.setURL(url);
        if (!mUsingBreakTransfer) {
            response=mHc.openConnection(0);
        } else {
            response=mHc.openConnection(mStartOffset);
        }
        mHc.postRequest(null);
        
        int status = mHc.getResponseCode();
        LOGD("retrurn status code = " + status);
        if (status != HttpURLConnection.HTTP_OK) {
                return 0;
        }
        LOGD("[[downloadFile]] download file from local now, path = " + filePath);
        int result=mHc.downloadFileMultiThread(response, filePath, this.mUsingBreakTransfer,request);
        mHc.disConnect();
        return result == 0 ? DOWNLOAD_FILE_SUCCESS : DOWNLOAD_FILE_FAIL;
    }
    
    /**
     * The size check comes before the status check. An unknown length (-1) is stored as 0 and
     * therefore always passes. For example, a declared 10 MB body with 8 MB free returns
     * INSUFFICIENT_STORAGE (127) after the connection is closed.
     */
    public int downloadSpeechOfflineFile(String url, String filePath) {
        HttpResponse response;
        LOGD("=========> downloadFile from server, url = " + url);
        mHc.setURL(url);
        if (!mUsingBreakTransfer) {
            response = mHc.openConnection(0);
        } else {
            response = mHc.openConnection(mStartOffset);
        }
        mHc.postRequest(null);
        mFileTotalSize = response.getContentLength() != -1 ? response.getContentLength() : 0;
        if (mFileTotalSize > Environment.getSDCardFreeSize()) {
            mHc.disConnect();
            return INSUFFICIENT_STORAGE;
        }
        
        int status = mHc.getResponseCode();
        LOGD("retrurn status code = " + status);
        if (status != HttpURLConnection.HTTP_OK) {
            return 0;
        }
        LOGD("[[downloadFile]] download file from local now, path = " + filePath);
        int result = mHc.downloadFile(response, filePath, this.mUsingBreakTransfer);
        mHc.disConnect();
        return result == 0 ? DOWNLOAD_FILE_SUCCESS : DOWNLOAD_FILE_FAIL;
    }
    
    /**
     * Only opens the connection, at 0 or at mStartOffset, and reports the status. It does not call
     * disConnect or read the body.
     */
    public int prepareDownloadFile(String url, String filePath) {
        LOGD("=========> prepare downloadFile from server, url = " + url + "  to local path = " + filePath);
        mHc.setURL(url);
        if (!mUsingBreakTransfer) {
            mHc.openConnection(0);
        } else {
            mHc.openConnection(mStartOffset);
        }
        return mHc.getResponseCode();
    }
    
    /**
     * Returns the declared content length, or 0 when the server does not send one. The body is not
     * read and the connection is not closed here.
     */
    public int checkDataSize(String url) {
        HttpResponse response;
        mHc.setURL(url);
        if (!mUsingBreakTransfer) {
            response = mHc.openConnection(0);
        } else {
            response = mHc.openConnection(mStartOffset);
        }
        return response.getContentLength() != -1 ? response.getContentLength() : 0;
    }
    
    public int getFileTotalSize() {
        return mFileTotalSize;
    }
    
    public int getSogouLauncherDownloadUrl(int type) {
        String url;
        mConnectFlag = true;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(type);
        mHc.setURL(url);
        mHc.openConnection(0);
        
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * Type 46 goes through the plain XML request path.
     */
    public int checkExpressionNewPackage(){
        return processInternetByType(46);
    }
    
    public boolean getConnectFlag() {
        return mConnectFlag;
    }
    
    /**
     * With needJoinGetParam false the params go into the POST body, and with needkipCheck true the
     * decrypted reply is parsed as XML.
     */
    public int getLBSNetNotifications(EncryptWall sogouEncryptWall, String... param) {
        return processReqWithSEW(104, sogouEncryptWall, false, true, param);
    }
    
    public int getLBSDictProInfo(String sac) {
        return processJsonInternetByType(103, sac);
    }
    
    /**
     * isUrlSE decides where param goes: true puts it in the GET query, false in the POST body.
     * When savePath is set the reply is written even if it is empty, and parseAfterSave is then
     * unboxed, so it must not be null. For example, with a parser and a non-empty reply that
     * parses, the result is 1; with an empty reply it is 4.
     */
    public int processInternetWithJson(int urlType, EncryptWall sogouEncryptWall, boolean isUrlSE,
            ResponseParser responseParser, String savePath, Boolean parseAfterSave, String... param) {
        mConnectFlag = true;
        String reqGet;
        String reqPost;
        if (isUrlSE) {
            reqGet = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(urlType, param);
            reqPost = NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(urlType);
        } else {
            reqGet = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(urlType);
            reqPost = NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(urlType, param);
        }
        String uploadContent = sogouEncryptWallEncryptRequest(urlType, sogouEncryptWall, reqPost, reqGet);
        LOGD("responseStr : " + uploadContent);
        if (savePath != null) {
            FileOperator.writeStringToFile(uploadContent, savePath);
            // 5: 已保存非空响应, 6: 响应为空
            int parseResult = uploadContent != null && uploadContent.length() != 0 ? 5 : 6;
            if (!parseAfterSave) {
                mHc.disConnect();
                mConnectFlag = false;
                return parseResult;
            }
        }
        // 1: 解析成功, 2: 解析失败, 3: 无解析器, 4: 响应为空
        int status = 1;
        if (responseParser != null && uploadContent != null && uploadContent.length() != 0) {
            if (!responseParser.parseString(uploadContent)) {
                status = 2;
            }
        } else if (uploadContent != null && uploadContent.length() != 0) {
            status = 3;
        } else {
            status = 4;
        }
        
        LOGD("status : " + status);
        mHc.disConnect();
        mConnectFlag = false;
        return status;
    }
    
    /**
     * With a wall, the real URL, the query and the body are packed by encrypt() into one key that
     * is posted to the URL of type 107. The reply is read as a String, decrypted from its
     * default-charset bytes, and "" is returned when the reply is empty, decrypt returns null or
     * decryption throws. Without a wall, this is a plain request to url?query with postData as the
     * body.
     */
    private String sogouEncryptWallEncryptRequest(int urlType, EncryptWall sogouEncryptWall, String getRequest, byte[] postData) {
        String url = NetWorkSettingInfoManager.getInstance(mContext).getURL(urlType);
        if (null != sogouEncryptWall) {
            mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(107));
            String key = sogouEncryptWall.encrypt(url, getRequest, postData);
            HttpResponse response = mHc.openConnectionWithSogouEncryptWall(key, null);
            String tmpResponseStr = mHc.getResponseString(response);
            if (tmpResponseStr != null && !"".equals(tmpResponseStr)) {
                try {
                    byte[] decryptBuf = sogouEncryptWall.decrypt(tmpResponseStr.getBytes());
                    if (decryptBuf != null)
                        return new String(decryptBuf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        } else {
            if (!TextUtils.isEmpty(getRequest)) {
                mHc.setURL(url + "?" + getRequest);
            } else {
                mHc.setURL(url);
            }
            HttpResponse response = mHc.openConnection(postData, null);
            return mHc.getResponseString(response);
        }
    }
    
    // requests[0]为POST内容, requests[1]为GET参数
    private String sogouEncryptWallEncryptRequest(int urlType, EncryptWall sogouEncryptWall, String... requests) {
        String url = NetWorkSettingInfoManager.getInstance(mContext).getURL(urlType);
        if (null != sogouEncryptWall) {
            mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(107));
            String key = sogouEncryptWall.encrypt(url, requests[1], requests[0].getBytes());
            HttpResponse response = mHc.openConnectionWithSogouEncryptWall(key, null);
            String tmpResponseStr = mHc.getResponseString(response);
            if (tmpResponseStr != null && !"".equals(tmpResponseStr)) {
                try {
                    byte[] decryptBuf = sogouEncryptWall.decrypt(tmpResponseStr.getBytes());
                    if (decryptBuf != null)
                        return new String(decryptBuf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        } else {
            if (requests != null && requests[1] != null && !"".equals(requests[1])) {
                mHc.setURL(url + "?" + requests[1]);
            } else {
                mHc.setURL(url);
            }
            HttpResponse response = mHc.openConnection(requests != null ? requests[0].getBytes() : null, null);
            return mHc.getResponseString(response);
        }
    }
    
    /**
     * URL type 155. The params become the POST parameters, and the decrypted reply is parsed as
     * XML.
     */
    public int sendContactWithSogouEncryptWall(EncryptWall sogouEncryptWall, String... param) {
        return uploadContextWithSogouEncryptWall(155, sogouEncryptWall, param);
    }
    
    public int updateSoftwareStatisticWithSogouEncryptWall(EncryptWall sogouEncryptWall, String... param) {
        return uploadContextWithSogouEncryptWall(7, sogouEncryptWall, param);
    }
    
    /**
     * needJoinGetParam puts param in the query when true and in the POST body when false.
     * needkipCheck chooses an XML parse (true) or saving the JSON to the temp file (false).
     * getEmojiUpdateInfo, for example, passes true and false, so its params travel in the query
     * and its reply is only saved. Type 32 returns the bare status.
     */
    private int processReqWithSEW(int typeNFCORLBS, EncryptWall sogouEncryptWall, boolean needJoinGetParam, 
            boolean needkipCheck, String... param) {
        mConnectFlag = true;
        String reqGet = needJoinGetParam ? NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(typeNFCORLBS, param) : NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(typeNFCORLBS);
        String reqPost = needJoinGetParam ? NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(typeNFCORLBS) : NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(typeNFCORLBS, param);
        String retStr = sogouEncryptWallEncryptRequest(typeNFCORLBS, sogouEncryptWall, reqPost, reqGet);
        if(typeNFCORLBS ==  32){
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
        return needkipCheck ? checkResponseWithDecode(mHc.getResponseCode(), retStr) : checkJsonRespWithDecode(mHc.getResponseCode(), retStr);
    }
    
    /**
     * The params go into the query, and the decrypted reply is saved as JSON without parsing.
     */
    public int searchCellInfo(EncryptWall sogouEncryptWall, String... param) {
        return processReqWithSEW(114, sogouEncryptWall, true, false, param);
    }
    
    public int updateAliveInfoWithSogouEncryptWall(EncryptWall sogouEncryptWall, String... param) {
        return processInternetByTypeWithEncryptWall(32, sogouEncryptWall, param);
    }
    
    /**
     * Both this method and updateAliveAppWithSogouEncryptWall pass needCheckResponse false, so
     * they get only the status back and the decrypted content is discarded.
     */
    public int updateAliveInputWithSogouEncryptWall(EncryptWall sogouEncryptWall, String... param) {
        return processInternetByTypeWithParamWithSogouEncryptWall(84, sogouEncryptWall, false, param);
    }
    
    public int updateAliveAppWithSogouEncryptWall(EncryptWall sogouEncryptWall, String... param) {
        return processInternetByTypeWithParamWithSogouEncryptWall(85, sogouEncryptWall, false, param);
    }
    
    /**
     * The configured GET parameters go into the query and param into the POST body. With
     * needCheckResponse true, the decrypted content is checked and parsed as XML.
     */
    private int processInternetByTypeWithParamWithSogouEncryptWall(int type, EncryptWall sogouEncryptWall, boolean needCheckResponse, String... param) {
        mConnectFlag = true;
        String url = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(type);
        String content = sogouEncryptWallEncryptRequest(type, sogouEncryptWall, NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(type, param), url);
        
        if (needCheckResponse) {
            return checkResponseWithDecode(mHc.getResponseCode(), content);
        } else {
            mHc.disConnect();
            mConnectFlag = false;
            return mHc.getResponseCode();
        }
    }
    
    /**
     * Same layout as the method above, but it always parses the decrypted reply as XML, except for
     * type 32, which returns only the status.
     */
    private int processInternetByTypeWithEncryptWall(int type, EncryptWall sogouEncryptWall, String... param) {
        mConnectFlag = true;
        String url = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(type);
        String content = sogouEncryptWallEncryptRequest(type, sogouEncryptWall, NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(type, param), url);
        if(type ==32){
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
        return checkResponseWithDecode(mHc.getResponseCode(), content);
    }
    
    /**
     * The URL is built by the settings manager from four values. Callers pass skip and limit, or
     * sort and resultNum, in the two int positions.
     */
    private int processInternetByType(int type, String params, int second, int delta) {
        String url;
        mConnectFlag = true;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(type, params, second, delta);
        mHc.setURL(url);
        mHc.openConnection(0);
        if(type ==  32){
            mHc.disConnect();
            mConnectFlag=false;
            return mHc.getResponseCode();
        }
        return checkResponse(mHc.getResponseCode());
    }

    /**
     * prefetchBytes is the request body and dataBytes receives the reply. The URL of type 107 is
     * used only when encryptWall is non-null.
     */
    public int downloadQuickTypeData(byte[] prefetchBytes, byte[] dataBytes, EncryptWall encryptWall){
        return downloadByte(NetWorkSettingInfoManager.getInstance(mContext).getURL(107), 
                prefetchBytes, dataBytes, encryptWall, 132);
    }
    
    //无EncryptWall时直接POST requestBytes，否则经加密墙发送
    public int downloadByte(String postUrl, byte[] requestBytes, byte[] responseBytes, EncryptWall encryptWall, int urlType) {
        HttpResponse response;
        int result = DOWNLOAD_DATA_FAIL;
        if(null != responseBytes && null != requestBytes){
            String surl = NetWorkSettingInfoManager.getInstance(mContext).getURL(urlType);
            String encryptJsonObject = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(urlType);;
            if (urlType == 20) {
                StatisticsData.mDurTotalBegin = System.currentTimeMillis();
            }
            if (null == encryptWall) {
                mHc.setURL(surl + "?" + encryptJsonObject);
                response=mHc.openConnection(requestBytes, null);
            } else {
                mHc.setURL(postUrl);
                String tk = encryptWall.encrypt(surl, encryptJsonObject, requestBytes);
                response=mHc.openConnectionWithSogouEncryptWall(tk, null);
            }
            mHc.postRequest(null);
            int status = mHc.getResponseCode();
           
            if (status != HttpURLConnection.HTTP_OK) {
                   mHc.disConnect();
                   return 0;
           }
           int resultDown = mHc.downloadByte(response, responseBytes, encryptWall, urlType);
           mHc.disConnect();
           
           if (urlType == 20) {
               StatisticsData.mDurTotalEnd = System.currentTimeMillis();
           }
           
           result = resultDown == 0 ? DOWNLOAD_DATA_SUCCESS : result;
        }
        
        return result;
    }
    
    /**
     * Returns DOWNLOAD_DATA_FAIL without a request if reqInfo or responseBody is null, or if
     * serializing the request fails. The HTTP status is not checked here; mHc.downloadResponseBody
     * fills responseBody in place, and its result of 0 alone decides success. Both StatisticsData
     * timestamps are set on every path that reaches the request.
     */
    public int downloadCloudInputDate(CloudRequestInfo reqInfo,
            Bundle extraData, CloudAssocData.ServerResponseBody responseBody, EncryptWall encryptWall) {
        if (null == reqInfo || null == responseBody) {
            return DOWNLOAD_DATA_FAIL;
        }
        int result = DOWNLOAD_DATA_FAIL;
        CloudAssocData.ClientRequestBody requestBody = 
                CloudInputProtocolParser.parseRequestBody(reqInfo, mContext, extraData);
        // getSerializedSize sizes the buffer exactly, because writeTo fails on a buffer that is
        // too small for the message.
        byte[] data = new byte[requestBody.getSerializedSize()];
        try {
            requestBody.writeTo(CodedOutputByteBufferNano.newInstance(data));
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        String params = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(20);
        StatisticsData.mDurTotalBegin = System.currentTimeMillis();
        HttpResponse response = getResponseWithEncryptWallRequest(20, encryptWall, params, data);
        int downloadResult = mHc.downloadResponseBody(response, encryptWall, 20, responseBody);
        mHc.disConnect();
        StatisticsData.mDurTotalEnd = System.currentTimeMillis();
        result = downloadResult == 0 ? DOWNLOAD_DATA_SUCCESS : result;
        
        return result;
    }
    
    /**
     * For type 20, a non-null HttpClients.setTestUrl replaces the configured URL. This method sets
     * mConnectFlag but neither reads the body nor closes the connection; the caller does both with
     * the returned response.
     */
    public HttpResponse getResponseWithEncryptWallRequest(int urlType, EncryptWall encryptWall, String params, byte[] data) {
        String url = NetWorkSettingInfoManager.getInstance(mContext).getURL(urlType);
        if (HttpClients.setTestUrl !=  null && urlType == 20) {
            url = "http://" + HttpClients.setTestUrl + "/web_ime/mobile_pb.php";
        }
        
        mConnectFlag = true;
        HttpResponse response;
        if (null != encryptWall) {
            mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(107));
            String key = encryptWall.encrypt(url, params, data);
            response = mHc.openConnectionWithSogouEncryptWall(key, null);
        } else {
            if (!TextUtils.isEmpty(params)) {
                mHc.setURL(url + "?" + params);
            } else {
                mHc.setURL(url);
            }
            response = mHc.openConnection(data, null);
        }
        return response;
    }
    
    /**
     * An inner (non-static) class: setSize and getSize go through the enclosing connection's
     * mDownLoadSize, while the total size is kept in each event.
     */
    public class DownloadEvent extends EventObject {
        private int mTotalSize;
        
        public DownloadEvent(Object source) {
            super(source);
        }
        
        public int getSize() {
            return mDownLoadSize;
        }

        public int getTotalSize() {
            return mTotalSize;
        }
        
        public void setSize(int size) {
            mDownLoadSize=size;
        }
        
        public void setTotalSize(int totalSize){
            mTotalSize=totalSize;
        }
    };

    /**
     * Listeners registered here stay for the lifetime of this object, since the class has no
     * method to remove them.
     */
    public  void addDownloadListener(WordDownloadListener listener) {
        synchronized(mDownloadListeners){
            mDownloadListeners.add(listener);
        }
    }
    
    
    
    public void addTestMobileNetUpListener(HttpClients.TestMobileNetUpListener testMobileNetUpListener){
    	mHc.setTestMobileNetUpListener(testMobileNetUpListener);
    }
    
    public void addTestMobileNetDownListener( HttpClients.TestMobileNetDownListener testMobileNetDownListener){
    	mHc.setTestMobileNetDownListener(testMobileNetDownListener);
    }
    
    /**
     * Asks mHc to stop the transfer first and then calls disConnect(), which clears mConnectFlag
     * so any check in progress reports INTERNET_CONNECTION_CANCELED.
     */
    public void cancelDownload() {
        LOGD("cancelDownload");
        mHc.cancelDownload();
        disConnect();
    }
    // send test mobile net speed data to server.
    public int uploadTestMobileNetData(String text)
    {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(22), text);
    }

    public int uploadSpeechRecoStatistics(String text) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(29), text);
    }

    public int uploadContactData(String url, String text)
    {
        return uploadContext(url, text);
    }
    public int uploadServiceStatisticsData(EncryptWall jetEncrypt, String content)
    {
        return uploadContextWithSogouEncryptWallNoCheckResponse(154, jetEncrypt, content);
    }

    /**
     * The decrypted reply is discarded; the connection is closed at once and the status is the
     * only result.
     */
    private int uploadContextWithSogouEncryptWallNoCheckResponse(int type, EncryptWall sogouEncryptWall, String... params) {
        mConnectFlag = true;
        String extraParams = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(type);
        sogouEncryptWallEncryptRequest(type, sogouEncryptWall, NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(type, params), 
                extraParams);
        mHc.disConnect();
        mConnectFlag = false;
        return mHc.getResponseCode();
    }
    
    /**
     * Unlike the method above, the decrypted reply is passed to checkResponseWithDecode, which
     * parses it as XML when it is non-empty.
     */
    private int uploadContextWithSogouEncryptWall(int type, EncryptWall sogouEncryptWall, String... params) {
        mConnectFlag = true;
        String extraParams = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(type);
        String response = sogouEncryptWallEncryptRequest(type, sogouEncryptWall, NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(type, params), 
                extraParams);
        return checkResponseWithDecode(mHc.getResponseCode(), response);
    }
    
    /**
     * Uploads to the URL of type 5. A missing file returns USER_DICIONARY_ERROR without touching
     * the network.
     */
    public int uploadUserDictionary(String filePath) {
        return uploadUserDictionary(filePath, NetWorkSettingInfoManager.getInstance(mContext).getURL(5));
    }

    private int uploadUserDictionary(String filePath, String url) {
        mConnectFlag = true;
        File filename = null;
        if (filePath != null) {
            filename = new File(filePath);
            if (!filename.exists())
                return USER_DICIONARY_ERROR;
        }
        mHc.setURL(url);
        // This upload passes false as openConnection's second argument, while the other file
        // uploads in this class pass true.
        mHc.openConnection(filename,false);
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * A missing file returns USER_INPUT_ERROR without a request. Otherwise the file is uploaded
     * and the XML reply parsed.
     */
    private int uploadUserInput(String filePath, String url) {
        mConnectFlag = true;
        File filename = null;
        if (filePath != null) {
            filename = new File(filePath);
            if (!filename.exists())
                return USER_INPUT_ERROR;
        }
        mHc.setURL(url);
        mHc.openConnection(filename,true);
        return checkResponse(mHc.getResponseCode());
    }
    
    /**
     * Uses RESPONSE_TYPE_JSON, so the reply is left in mReceiveXMLTempFile for the caller.
     */
    public int getQQExpressionList(String text) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(69), text, RESPONSE_TYPE_JSON);
    }
    
    public int getRecommendPopwindowInfo(String text) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(61), text);
    }
    
    public int getRecommendTextViewInfo(String text) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).
            getURL(67), text);
    }
    public int getExpressionSearchKeyWords() {
        return processInternetByType(47);
    }
    
    public int getExpressionSearchDetail(String params, int skip, int limit) {
        return this.processInternetByType(
                45,
                params, skip, limit);
    }
    public int getGamePhrasesInfo(EncryptWall sogouEncryptWall, String... param) {
        return processInternetByTypeWithEncryptWall(138, sogouEncryptWall, param);
    }
    
    /**
     * The map is sent through the Map overload of openConnection, and the XML reply fills the
     * message fields. register and feedBack below follow the same path with types 0 and 2.
     */
    public int login(Map<String, String> map)
    {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(1), map);
    }
    
    public int register(Map<String, String> map)
    {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(0), map);
        
    }
    
    public int feedBack(Map<String, String> map) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(2), map);
    }

    public int getWebThemeInfo(String text) {
        // The text is appended unencoded after "&id=". getExpressionDetailInfo and
        // getExpressionAuthorInfo below do the same with their own parameter names.
        return processInternetByTypeWithParam(98, "&id="+text, true);
    }
    
    public int getExpressionDetailInfo(String text) {
        return processInternetByTypeWithParam(95, "&package_id=" + text, true);
    }
    public int getExpressionAuthorInfo(String text) {
        return processInternetByTypeWithParam(96, "&author_name=" + text, true);
    }
    
    public int getWordNotation(String text) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(78), text, false);
    }
    
    public void interruptUpload(){
        this.mHc.interruptUpload();
    }
    
    public int updateSoftware() {
        return processInternetByType(4);
    }
    public int updateSoftwareManually(){
        return processInternetByType(21);
    }
    
    public int downloadAPK() {
        return processInternetByType(13);
    }
    
    public int updateWords(EncryptWall sogouEncryptWall, String text) {
        return uploadContextWithSogouEncryptWall(3, sogouEncryptWall, text);
    }
    
    /**
     * The local file is deleted only after a 200, so a failed upload leaves it in place for the
     * next attempt. The reply body is never read.
     */
    public int uploadOfflineSpeechPingback() {
        mConnectFlag = true;
        String logPath = Environment.VOICE_RAW_PATH + "offlinespeechpb.gz";
        File filename = new File(logPath);
        if (!filename.exists()) {
            return UPLOAD_FAIL;
        }
        String url = NetWorkSettingInfoManager.getInstance(mContext).getURL(77);
        mHc.setURL(url);
        mHc.openConnection(filename,true);
        int statusCode = mHc.getResponseCode();
        mHc.disConnect();
        mConnectFlag = false;
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // 删除文件
            filename.delete();
        }
        return statusCode;
    }
    
    public int getSkinDownloadRankInfo(){
        return processInternetByType(88);
    }
    
    public int updateExpressionRecommendXML(){
        return processInternetByType(93);
    }
    
    public int updateExpressionSpecialtyXML(){
        return processInternetByType(94);
    }
    
    public int updateNetSwitch(){
        return processInternetByType(28);
    }
    
    /**
     * Unlike the overload with isUrlSE, param always goes into the POST body, and a non-empty
     * reply is given to responseParser.parseJson through a JSONTokener rather than to parseString.
     */
    public int processInternetWithJson(int urlType, EncryptWall sogouEncryptWall,
            ResponseParser responseParser, String savePath, Boolean parseAfterSave, String... param) {
        mConnectFlag = true;
        String url = NetWorkSettingInfoManager.getInstance(mContext).jointGetParams(urlType);
        String uploadContent = sogouEncryptWallEncryptRequest(urlType, sogouEncryptWall, 
                NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(urlType, param), url);
        LOGD("responseStr : " + uploadContent);
        if (savePath != null) {
            FileOperator.writeStringToFile(uploadContent, savePath);
            // 5: 已保存非空响应, 6: 响应为空
            int parseResult = uploadContent != null && uploadContent.length() != 0 ? 5 : 6;
            if (!parseAfterSave) {
                mHc.disConnect();
                mConnectFlag = false;
                return parseResult;
            }
        }
        // 1: 解析成功, 2: 解析失败, 3: 无解析器, 4: 响应为空
        int status = 1;
        if (responseParser != null && uploadContent != null && uploadContent.length() != 0) {
            if (!responseParser.parseJson(new JSONTokener(uploadContent))) {
                status = 2;
            }
        } else if (uploadContent != null && uploadContent.length() != 0) {
            status = 3;
        } else {
            status = 4;
        }
        
        LOGD("status : " + status);
        mHc.disConnect();
        mConnectFlag = false;
        return status;
    }
    
    public int getExpressionPackageAdInfo() {
        return processInternetByType(92);
    }

    public int getSkinPreviewAdInfo(String text) {
    	return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(87), text);
    }
    
    public int getExpressionRecommendPicInfo(){
        return processInternetByType(102);
    }
    
    public int getExpressionVirtualRecoInfo(){
        return processInternetByType(97);
    }
    
    public int sendDefakeInfo(String sendCotentStr){
        // The NO_CONTENT response type means the reply is not read; only the status comes back.
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(99), sendCotentStr, RESPONSE_TYPE_NO_CONTENT);
    }
    
    public int sendPapayaClick(String params){
        return processInternetByTypeWithParam(36, params, true);
    }
    
    public int getSymbolExpressionInfo(){
        return processInternetByType(100);
    }
    
    public int getSymbolHotExpressionInfo(){
        return processInternetByType(101);
    }
    
    /**
     * No extra params are passed, so only the configured GET and POST parameters for the type are
     * sent. The decrypted reply is parsed as XML.
     */
    public int getShortcutphrasesRecommendInfo(EncryptWall encryptWall){
        return processReqWithSEW(125, encryptWall, false, true);
    }
    
    public int getShortcutphrasesInnerInfo(EncryptWall encryptWall){
        return processReqWithSEW(126, encryptWall, false, true);
    }
    
    public int getEmojiUpdateInfo(EncryptWall encryptWall, String... param) {
        return processReqWithSEW(151, encryptWall, true, false, param);
    }
    
    /**
     * updateObstacleFree and updatePlugin send the same request to URL type 129 with
     * parseAfterSave TRUE and no save path, so their results are the 1 to 4 parse codes.
     */
    public int updateObstacleFree(EncryptWall encryptWall, ResponseParser responseParser, String param){
        return processInternetWithJson(129, encryptWall, responseParser, null, Boolean.TRUE, param);
    }
    
    public int updatePlugin(EncryptWall encryptWall, ResponseParser responseParser, String param){
        return processInternetWithJson(129, encryptWall, responseParser, null, Boolean.TRUE, param);
    }
    
    public int updatePatch(EncryptWall encryptWall, ResponseParser responseParser, String param){
        return processInternetWithJson(121, encryptWall, responseParser, null, Boolean.TRUE, param);
    }
    
    public int updatePublicKey(EncryptWall encryptWall, String... param){
        return processInternetByTypeWithEncryptWall(118, encryptWall, param);
    }
    
    /**
     * The index is fixed at 0, and skip and limit fill the two int slots of the cell URL builder.
     */
    public int updateCellRecoInfo(int skip, int limit){
        return processInternetForCell(111, 0L, skip, limit);
    }

    /**
     * Opens a request to the URL of type 49 with Content appended verbatim. It returns without
     * reading the reply or closing the connection, and mConnectFlag stays true.
     */
    public void processInternetForZhuShou(String Content) {
        String url = NetWorkSettingInfoManager.getInstance(mContext).getURL(49);
        mConnectFlag = true;
        mHc.setURL(url + Content);
        mHc.openConnection(0);
    }
    public int updateCellProlInfo(int skip, int limit){
        return processInternetForCell(112, 0L, skip, limit);
    }
    
    /**
     * categoryId is widened to the long index argument of processInternetForCell.
     */
    public int updateCellCateListlInfo(int categoryId, int skip, int limit){
        return processInternetForCell(113, categoryId,  skip, limit);
    }
    
    public int updateRecommendAppInfo(String packlist){
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(23), packlist);
    }
    
    public int updatePlatformAppInfo(){
        return processInternetByType(31);
    }
    
    public int updateThemeWidget(){
        return processInternetByType(16);
    }
    
    public int checkThemeRecommend() {
        return processGzipInternetByType(42);
    }

    /**
     * A 404 is passed through while every other non-200 status becomes 0, so a caller can tell a
     * missing server-side file from other failures. For example, 500 becomes 0 and 404 stays 404.
     */
    public int downloadUserDictFile(String url, String filePath) {
        HttpResponse response;
        mHc.setURL(url);
        if (!mUsingBreakTransfer) {
            response = mHc.openConnection(0);
        } else {
            response = mHc.openConnection(mStartOffset);
        }
        mHc.postRequest(null);
       
        int status = mHc.getResponseCode();
        LOGD("downloadUserDictFile return status code = " + status);
        if (status != HttpURLConnection.HTTP_OK) {
            int retValue = status == HttpURLConnection.HTTP_NOT_FOUND ? HttpURLConnection.HTTP_NOT_FOUND : 0;
            mHc.disConnect();
            return retValue;
        }
        LOGD("[[downloadUserDictFile]] download file from local now, path = " + filePath);
        int result=mHc.downloadFile(response,filePath, this.mUsingBreakTransfer);
        mHc.disConnect();
        return result == 0 ? DOWNLOAD_FILE_SUCCESS : DOWNLOAD_FILE_FAIL;
    }
    
    /**
     * A null byte result returns DOWNLOAD_FILE_FAIL. Otherwise the outcome of
     * FileOperator.writeByteToFile decides between success and failure.
     */
    public int downloadUserDictBySEW(EncryptWall encryptWall, String postUrl, String filePath){
        byte[] result = obtainUserDictByte(encryptWall, postUrl);
        if(null == result){
            return DOWNLOAD_FILE_FAIL;
        }
        try {
            new JSONObject(new String(result));
        } catch (Exception e) {
        }
        if(FileOperator.writeByteToFile(result, filePath)){
            return DOWNLOAD_FILE_SUCCESS;
        }else{
            return DOWNLOAD_FILE_FAIL;
        }
    }
    
    /**
     * The URL is split at '?': "path?a=1&b=2", for example, gives surl "path" and query "a=1&b=2",
     * and text after a second '?' is dropped. Without a wall, the POST parameters for type 152 are
     * posted to the full postUrl. With a wall, they are encrypted together with surl and the
     * query, sent to the URL of type 107, and the reply is decrypted. It returns null for an empty
     * postUrl or when no reply bytes arrive.
     */
    public byte[] obtainUserDictByte(EncryptWall encryptWall, String postUrl){
        if(TextUtils.isEmpty(postUrl)){
            return null;
        }
        String url = NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(152);
        HttpResponse response;
        String surl = postUrl;
        String encryptJsonObject = "";
        if(surl.contains("?")){
            String[] urlTokens = surl.split("\\?");
            if(null!=urlTokens){
                if(urlTokens.length > 0 ){
                    surl = urlTokens[0];
                }
                if(urlTokens.length > 1){
                    encryptJsonObject = urlTokens[1];
                }
            }
        }
        if (null == encryptWall) {
            mHc.setURL(postUrl);
            response=mHc.openConnection(NetWorkSettingInfoManager.getInstance(mContext).jointPostParams(152));
        } else {
            mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(107));
            String key = encryptWall.encrypt(surl, encryptJsonObject, url.getBytes());
            response=mHc.openConnectionWithSogouEncryptWall(key, null);
        }
        byte[] retByte = mHc.getResponseByteArray(response);
        if(null!=encryptWall){
            return null==retByte? null:encryptWall.decrypt(retByte);
        }
        return retByte;
    }
    /**
     * Posts the text to the URL of type 83 and parses the XML reply. checkCurrentLocationLBSDict
     * below does the same with type 53.
     */
    public int checkCurrentLBSInfo(String text) {
        mConnectFlag = true;
        String url;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(83);
        mHc.setURL(url);
        mHc.openConnection(text);

        return checkResponse(mHc.getResponseCode());
    }

    public int checkCurrentLocationLBSDict(String text) {
        mConnectFlag = true;
        String url;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(53);
        mHc.setURL(url);
        mHc.openConnection(text);

        return checkResponse(mHc.getResponseCode());
    }

    /**
     * The code goes into the settings manager's URL builder, with the two int arguments fixed at
     * 0.
     */
    public int checkProvinceLBSInfo(String code) {
        mConnectFlag = true;
        String url;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(57, code, 0,0);
        mHc.setURL(url);
        mHc.openConnection(0);

        return checkResponse(mHc.getResponseCode());
    }

    public void setDownloadListener(HttpClients.Interfaces.TransferListener downloadListener){
        mHc.setDownloadListener(downloadListener);
    }
    /**
     * Re-reads the last saved reply from mReceiveXMLTempFile after resetting the handler, without
     * any network access. It updates only message and themeWidgetList, and returns null when the
     * file is missing or parsing throws.
     */
    public ArrayList<BaseXMLHandler.ThemeWidget> parseThemeWidgetXml(){
        try{
            File xmlFile = new File(this.mReceiveXMLTempFile);
            if(!xmlFile.exists()){
                return null;
            }
            this.mHandler.reset();
            mSaxparser.parse(new File(mReceiveXMLTempFile), this.mHandler);
            message = mHandler.getMessage();//获取响应消息
            themeWidgetList = mHandler.getThemeWidgetList();
            return themeWidgetList ;
        }
        catch(SAXException e){
            e.printStackTrace();
        }
        catch(AbstractMethodError e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        catch(Exception e){
        }
        return null;
    }
    
    /**
     * Same re-parse as parseThemeWidgetXml, but it refreshes message and urlMessage and returns
     * the URL message.
     */
    public BaseXMLHandler.URLMessage parseURLMessageXML() {
        try {
            File xmlFile = new File(this.mReceiveXMLTempFile);
            if (!xmlFile.exists()) {
                return null;
            }
            mHandler.reset();
            mSaxparser.parse(new File(mReceiveXMLTempFile), this.mHandler);
            message = mHandler.getMessage();// 获取响应消息
            urlMessage = mHandler.getURLMessage();
            return urlMessage;
        } catch (SAXException e) {
        	e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

     /**
      * These break-transfer values must be set before calling a download method and are not reset
      * afterwards, so later downloads keep resuming from the same offset until the flag is
      * cleared.
      */
     public int getBreakTransferStartOffset() {
       return this.mStartOffset;
   }

   public void setBreakTransferFlag(boolean flag) {
       this.mUsingBreakTransfer = flag;
   }

   public void setBreakTransferStartOffset(int offset) {
       this.mStartOffset = offset;
   }
    /**
     * Returns -1 when no crash log exists. Otherwise the whole file is read into a String and sent
     * as the POST parameter through URL type 54, and the file is deleted only when the result is
     * 200.
     */
    public int sendNativeCrashLogWithSogouEncryptWall(EncryptWall sogouEncryptWall) {
        File file = new File(ErrorTrace.NATIVE_CRASH_LOG_PATH);
        if (file.exists()) {
            int tmpRet = uploadContextWithSogouEncryptWall(54, sogouEncryptWall, FileOperator.readFileToString(file));
            if (HttpURLConnection.HTTP_OK == tmpRet)
                file.delete();
            return tmpRet;
        }
        return -1;
    }
    
    /**
     * Returns -1 when the log is missing or the copy could not be made. After a 200 both files are
     * deleted; after any other result only the copy is deleted, so the original stays for the next
     * attempt.
     */
    public int sendCoreLogWithSogouEncryptWall(EncryptWall sogouEncryptWall) {
        File file = new File(ErrorTrace.CORE_LOG_MINIFILE_PATH);
        if (file.exists()) {
            //上传过程中不干扰最新的Mini文件生存，每次上传时拷贝一份出来
            File tmpFile = new File(ErrorTrace.CORE_LOG_MINIFILE_PATH + ".bak");
            FileOperator.copyFile(file, tmpFile);
            if (!tmpFile.exists())
                return -1;
            int tmpRet = uploadContextWithSogouEncryptWall(131, sogouEncryptWall, 
                                                                              FileOperator.readFileToString(tmpFile));
            if (HttpURLConnection.HTTP_OK == tmpRet) {
                tmpFile.delete();
                file.delete();
            }
            else
                tmpFile.delete();
            return tmpRet;
        }
        return -1;

    }
    /**
     * Files of 512 bytes or less, or missing files, are not uploaded and return -1. A 400-byte
     * file, for example, stays on disk, while a 600-byte file is uploaded to URL type 52 and
     * deleted on a 200.
     */
    public int sendDimProductDataKP() {
        int tmpRet = -1;
        String kpFileName = "productkp.gz";
        File tmpFile = new File(Environment.DIMPRODUCT_UPLOAD_FILE+ kpFileName);
        long size = tmpFile.exists() ? tmpFile.length() : 0;
        if (size > 512) {
            tmpRet = uploadDimPKP(Environment.DIMPRODUCT_UPLOAD_FILE + kpFileName, NetWorkSettingInfoManager.getInstance(mContext).getURL(52));
            if (HttpURLConnection.HTTP_OK == tmpRet)
                tmpFile.delete();
        }
        return tmpRet;
    }
    /**
     * A missing file returns ERROR_DIMPRODUCTPK without a request. Otherwise the file is uploaded
     * and the XML reply parsed.
     */
    private int uploadDimPKP(String filePath, String url)
    {
        mConnectFlag = true;
        File filename = null;
        if (filePath != null) {
            filename = new File(filePath);
            if (!filename.exists())
                return ERROR_DIMPRODUCTPK;
        }
        mHc.setURL(url);
        mHc.openConnection(filename,true);
        return checkResponse(mHc.getResponseCode());
    }
    /**
     * Unlike sendDimProductDataKP there is no size threshold. The raw status from
     * uploadHwDataGzipFile decides whether the file is deleted.
     */
    public int sendHwDataCollection() {
        int tmpRet = -1;
        String kpFileName = "hwdata.gz";
        File tmpFile = new File(Environment.HW_DATA_UPLOAD_FILE+ kpFileName);
        if (tmpFile.exists()) {
            tmpRet = uploadHwDataGzipFile(Environment.HW_DATA_UPLOAD_FILE + kpFileName, NetWorkSettingInfoManager.getInstance(mContext).getURL(66));
            if (HttpURLConnection.HTTP_OK == tmpRet)
                tmpFile.delete();
        }
        return tmpRet;
    }

    /**
     * Builds an upstream protobuf with one config (name, current version, location 1) and an extra
     * string carrying the device id, channel and version name. It serializes and encrypts that
     * message and posts it with explicit Host and Connection headers. The reply is decrypted and
     * parsed, checked, and its data written to the whitelist file.
     */
    public FlxAdWhiteListController.DownloadResult downloadFlxAdvertisementWhiteList(
            String url, String uploadUrlSuffix, int currentVersion) {
        AthenaHttpBodyProtocol.UpStreamBody upBody = new AthenaHttpBodyProtocol.UpStreamBody();
        AthenaHttpBodyProtocol.UpStream upStream = new AthenaHttpBodyProtocol.UpStream();
        upStream.name = uploadUrlSuffix;
        upStream.version = currentVersion;//当前使用的白名单版本号
        upStream.location = 1;//协议约定
        // A freshly built body has no configs, so a one-slot array is created to hold the single
        // upstream entry.
        if(upBody.configs == null || upBody.configs.length == 0){
            upBody.configs = new AthenaHttpBodyProtocol.UpStream[1];
        }
        upBody.configs[0] = upStream;
        upBody.extra = "h=" + SettingManager.getInstance(mContext).getAndroidID()
                + "&r=" + SettingManager.getInstance(mContext).getChannel()
                + "&v=" + SettingManager.getInstance(mContext).getVersionName();

        byte[] data = new byte[upBody.getSerializedSize()];
        try {
            upBody.writeTo(CodedOutputByteBufferNano.newInstance(data));
            data = AthenaProtobufInterface.encryptProto(data, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return FlxAdWhiteListController.DownloadResult.BUILD_UPLOAD_DATA_FAILED;
        }
        mHc.setURL(url);
        mHc.getRequestBuilder().addHeader("Host", "service.example");
        mHc.getRequestBuilder().addHeader("Connection", "close");
        HttpResponse response = mHc.openConnection(data, "flxAdvertisementWhiteList");
        int statusCode = mHc.getResponseCode();
        if (statusCode != HttpURLConnection.HTTP_OK) {
            mHc.disConnect();
            return FlxAdWhiteListController.DownloadResult.CONNECTION_FAILED;
        }
        // Only a positive declared length is accepted. A reply without a length (-1) or an empty
        // one returns DOWNLOAD_DATA_NULL without reading the body.
        if (response.getContentLength() > 0) {
            AthenaHttpBodyProtocol.DownStreamBody downStreamBody;
            try {
               downStreamBody = AthenaHttpBodyProtocol.DownStreamBody.parseFrom(
                        CodedInputByteBufferNano.newInstance(AthenaProtobufInterface.decryptProto(readInputStreamToByte(response.getInputStream()))));
                // The reply must hold exactly one config, and its version must be newer than the
                // current one. For example, two configs give DOWNLOAD_DATA_NUM_WRONG, and version
                // 5 against a current version of 5 gives VERSION_WRONG.
                if (downStreamBody.configs.length != 1) {
                    mHc.disConnect();
                    return FlxAdWhiteListController.DownloadResult.DOWNLOAD_DATA_NUM_WRONG;
                }
                AthenaHttpBodyProtocol.DownStream config = downStreamBody.configs[0];
                if (config != null
                        && config.version <= currentVersion) {
                    mHc.disConnect();
                    return FlxAdWhiteListController.DownloadResult.VERSION_WRONG;
                }
                int targetVersion = config.version;//白名单的版本号
                File dirTempFlxDir = new File(Environment.FLX_INTERNAL_TEMPLATE_STORE_PATH);
                File whiteListFile = new File(Environment.FLX_INTERNAL_TEMPLATE_STORE_PATH + Environment.FLX_WHITE_LIST_FILE);
                if(!dirTempFlxDir.exists()){
                    dirTempFlxDir.mkdirs();
                }
                if(!whiteListFile.exists()){
                    whiteListFile.createNewFile();
                }
                // Opening with append false truncates any earlier whitelist, so the file always
                // holds just the latest data. A failure while writing maps to
                // CREATE_WHITE_LIST_FILE_FAILED, and the outer catch maps decrypt, parse and
                // file-creation failures to the same result.
                FileOutputStream fos = new FileOutputStream(whiteListFile,false);
                try{
                    fos.write(downStreamBody.configs[0].data);
                    fos.flush();
                }catch (Exception e){
                    e.printStackTrace();
                    mHc.disConnect();
                    return  FlxAdWhiteListController.DownloadResult.CREATE_WHITE_LIST_FILE_FAILED;
                }finally {
                    StreamUtil.closeStream(fos);
                }
                FlxAdWhiteListController.DownloadResult result = FlxAdWhiteListController.DownloadResult.DOWNLOAD_SUCCESS;
                result.setVersion(targetVersion);
                mHc.disConnect();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                mHc.disConnect();
                return FlxAdWhiteListController.DownloadResult.CREATE_WHITE_LIST_FILE_FAILED;
            }
        } else {
            mHc.disConnect();
            return FlxAdWhiteListController.DownloadResult.DOWNLOAD_DATA_NULL;
        }
    }
    
    /**
     * file must not be null, since its absolute path is taken before anything else. A path that
     * does not exist returns RECOMMEND_DATA_NOT_EXIST.
     */
    public int sendRecommendData(File file){
        return uploadRecommendData(file.getAbsolutePath(), NetWorkSettingInfoManager.getInstance(mContext).getURL(44));
    }
    
    private int uploadRecommendData(String filePath, String url)
    {
        mConnectFlag = true;
        File filename = null;
        if (filePath != null) {
            filename = new File(filePath);
            if (!filename.exists())
                return RECOMMEND_DATA_NOT_EXIST;
        }
        mHc.setURL(url);
        mHc.openConnection(filename,true);
        return checkResponse(mHc.getResponseCode());
    }
    
    public int checkRecommendData(String text)
    {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(43), text);
    }
    /**
     * Returns the raw reply only when it is JSON with a "status" field equal to "ok". A null
     * argument, a non-200 status, a missing or different status, or a JSONException all give null.
     */
    public String sendMapCollectorData(String pingbackurl, String content) {
        if (pingbackurl != null && content != null) {
            mHc.setURL(pingbackurl);
            HttpResponse response = mHc.openConnectionNoTestSpeed(content);
            mHc.postRequest(null);
            
            int status = mHc.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                mHc.disConnect();
                return null;
            }
            String ret = mHc.getResponseString(response);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                //{"status":"ok"}
                if (!jsonObject.isNull("status")) {
                    if(jsonObject.getString("status").equals("ok")){
                        mHc.disConnect();
                        return ret;
                    }else{
                        mHc.disConnect();
                        return null;
                    }
                } else {//{"error":"error","info":null}
                    mHc.disConnect();
                    return null;
                }
            } catch (JSONException e) {
                mHc.disConnect();
                return null;
            }
        }
        return null;
    }
    
    /**
     * params is appended verbatim to the URL of type 68 that is selected by id.
     */
    public int downloadSmartSuggestion(Map<String, String> map, DefaultHandler handler, int id, String params) {
        return downloadSuggestionInfo(NetWorkSettingInfoManager.getInstance(mContext).getURLByID(68, id) + params, map,
                handler, id);
    }
    
    /**
     * Statuses other than 200, 404 and 501 give SMART_SEARCH_REQUEST_ERROR straight away. On a
     * 200, mHc.downloadSuggestion feeds the reply to the handler and its return value replaces the
     * status, which is then checked in the same chain. A direct 404 gives NO_RESULT and a 501
     * gives BLOCKED_BY_WHITE_LIST, while a 0 from downloadSuggestion gives SUCCESS.
     */
    public int downloadSuggestionInfo(String url, Map<String, String> map, DefaultHandler handler, int id) {
        if (map == null || handler == null) {
            return SMART_SEARCH_REQUEST_ERROR;
        }
        mHc.setURL(url);
        HttpResponse response = mHc.openSmartConnection(map, true, false, id);
        int status = mHc.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NOT_FOUND
                && status != HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
            return SMART_SEARCH_REQUEST_ERROR;
        }
        if (status == HttpURLConnection.HTTP_OK) {
            status = mHc.downloadSuggestion(response, handler);
        }
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            return SMART_SEARCH_REQUEST_NO_RESULT;
        }
        if (status == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
            return SMART_SEARCH_REQUEST_BLOCKED_BY_WHITE_LIST;
        }
        return status == 0 ? SMART_SEARCH_REQUEST_SUCCESS : SMART_SEARCH_REQUEST_ERROR;
    }
    
    /**
     * Runs the same checks as checkJsonResponse, but the body is written to the caller's filePath
     * instead of mReceiveXMLTempFile. It returns 200 on success.
     */
    public int updateSmartSearchConfig(String filePath, int id) {
        mConnectFlag = true;
        mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURLByID(62, id));
        mHc.openConnectionByType(62, null);
        if (!mConnectFlag) {
            mHc.disConnect();
            return INTERNET_CONNECTION_CANCELED;
        }
        if (mHc.getResponseCode() != HttpURLConnection.HTTP_OK) {
            mHc.disConnect();
            return mHc.getResponseCode();
        }
        if (!mHc.isValidResponse()) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        if (mHc.receiveXMLFile(filePath) != 0) {
            mHc.disConnect();
            return INTERNET_CONNECTION_INVALID;
        }
        mHc.disConnect();
        mConnectFlag = false;
        return mHc.getResponseCode();
    }
    
    public void setBreakDownloadListener(HttpClients.BreakTransferListener breaklistener) {
        mHc.setBreakDownloadListener(breaklistener);
    }

    public void setDoDowload() {
        mHc.setDoDownload();
    }


    public void setUploadListener(HttpClients.UploadListener listener) {
        mHc.setUploadListener(listener);
    }
    
    public int uploadPersoncenterData(String text){
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(72), text);
    }

    /**
     * Every branch sends a request and returns the raw status without reading the reply. Case 63
     * requires map and returns -1 without it. Cases 106, 117 and 134 require non-empty data and
     * post it, plain or encrypted. Case 128 sends params as a query, adding the unencrypted cookie
     * when a wall is used. Cases 149, 159 and 160 add the query only when params is non-empty. The
     * default appends params directly to the URL.
     */
    public int sendPingback(int requestType, String params, Map<String, String> map, byte[] data, EncryptWall sogouEncryptWall) {
        //拼接参数
        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        String url;
        switch(requestType){
            case 63:
                // A null map returns -1 before any request is made; params is appended without a
                // separator, as in the default branch.
                if (map == null) {
                    return -1;
                }
                sb.append(NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType));
                if (null != params) {
                    sb.append(params);
                }
                mConnectFlag = true;
                mHc.setURL(sb.toString());
                mHc.openSmartConnection(map, true, true, -1);
                mHc.disConnect();
                mConnectFlag = false;
                return mHc.getResponseCode();
            case 106:
            case 117:
            case 134:
                if(data == null || data.length ==0 ){
                    return -1;
                }
                if (null == sogouEncryptWall) {
                    url = NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType);
                    if (null != params) {
                        mHc.setURL(url+"?"+params);
                    } else {
                        mHc.setURL(url);
                    }
                    mHc.openConnection(data, null);
                } else {
                    sb.append(NetWorkSettingInfoManager.getInstance(mContext).getURL(107));
                    mConnectFlag=true;
                    mHc.setURL(sb.toString());
                    String key=sogouEncryptWall.encrypt(NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType), params, data);
                    mHc.openConnectionWithSogouEncryptWall(key, null);
                }
                mHc.disConnect();
                mConnectFlag = false;
                return mHc.getResponseCode();
            case 128:
                if (null == sogouEncryptWall) {
                    sb.append(NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType));
                    if (null != params) {
                        sb.append("?");
                        sb.append(params);
                    }
                    mConnectFlag = true;
                    mHc.setURL(sb.toString());
                    mHc.openConnection(0);
                } else {
                    sb.append(NetWorkSettingInfoManager.getInstance(mContext).getURL(107));
                    mConnectFlag = true;
                    mHc.setURL(sb.toString());
                    // With a wall, the GET string sent is params plus "&" plus the unencrypted
                    // cookie, and no body is encrypted.
                    String key = sogouEncryptWall.encrypt(NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType),
                            params + "&" + NetWorkSettingInfoManager.getInstance(mContext).getS_COOKIEWhetherEncrypt(false),
                            null);
                    mHc.openConnectionWithSogouEncryptWall(key, null);
                }
                mHc.disConnect();
                mConnectFlag = false;
                return mHc.getResponseCode();
            case 149:
            case 159:
            case 160:
                if (null == sogouEncryptWall) {
                    sb.append(NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType));
                    if (!TextUtils.isEmpty(params)) {
                        sb.append("?");
                        sb.append(params);
                    }
                    mConnectFlag = true;
                    mHc.setURL(sb.toString());
                    mHc.openConnection(0);
                } else {
                    mConnectFlag = true;
                    mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(107));
                    String key = sogouEncryptWall.encrypt(NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType), params, data);
                    mHc.openConnectionWithSogouEncryptWall(key, null);
                }
                mHc.disConnect();
                mConnectFlag = false;
                return mHc.getResponseCode();
            default:
                sb.append(NetWorkSettingInfoManager.getInstance(mContext).getURL(requestType));
                if (null != params) {
                    sb.append(params);
                }
                mConnectFlag = true;
                mHc.setURL(sb.toString());
                mHc.openConnection(0);
                mHc.disConnect();
                mConnectFlag = false;
                return mHc.getResponseCode();
        }
    }
    
    public int getExpressionPopInfo(String text) {
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(74), text);
    }
    public int showRecommendAppsPage(){
        // With needCheckResponse false and no params, only the status of the request to URL type
        // 26 is returned.
        return processInternetByTypeWithParam(26, null, false);
    }
    public int showHotdictPage(String text){
        return uploadContext(NetWorkSettingInfoManager.getInstance(mContext).getURL(17), text);
    }

    public int getMoreThemes(){
        return processInternetByType(10);
    }
    public int getThemeAdvertisement(){
        return processInternetByType(15);
    }
    public int getThemeRecommend(){
        return processInternetByType(14);
    }
    public int getThemeRecommendNew() {
        return processInternetByType(37);
    }
    
    public int getThemeSort() {
        return processInternetByType(33);
    }
    
    public int getThemeSearchKeywords() {
        return processInternetByType(35);
    }
    
    /**
     * Both theme detail queries pass the params, the sort value and the result count to the
     * four-argument URL builder; the sort query uses type 33 and the search query type 34.
     */
    public int getThemeSearchDetail(String params,int sort,int resultNum) {
        return processInternetByType(34,params,sort,resultNum);
    }
    public int getThemeSortDetail(String params,int sort,int resultNum) {
        return processInternetByType(33,params,sort,resultNum);
    }
    public int getNewThemeRecommendNew() {
        return processInternetByType(89);
    }
    public int getSogouWallpaperNew() {
        return processInternetByType(80);
    }
    
    public int getNetNotifications(){
    	return processInternetByType(48);
    }
    
    /**
     * Unlike the no-argument version, this one posts the text to the URL of type 48 before parsing
     * the XML reply.
     */
    public int getNetNotifications(String text){
    	mConnectFlag=true;
    	mHc.setURL(NetWorkSettingInfoManager.getInstance(mContext).getURL(48));
    	mHc.openConnection(text);
    	return checkResponse(mHc.getResponseCode());
    }
    public int checkOpenPlatformNewApps(){
    	return processInternetByType(38);
    }
    
    /**
     * The text goes into the URL builder for type 59 with both int arguments fixed at 0, and the
     * reply is parsed as XML.
     */
    public int checkDownloadURLByShortCut(String text){
        mConnectFlag = true;
        String url;
        url = NetWorkSettingInfoManager.getInstance(mContext).getURL(59, text, 0,0);
        mHc.setURL(url);
        mHc.openConnection(0);

        return checkResponse(mHc.getResponseCode());
    }
}
