/*
 * Drives spoken feedback for the input method service through an Android TextToSpeech engine.
 * configureEngine picks the engine package (the configured one if it is installed, else the
 * default) and createEngine builds it. onInit then creates or rebinds a SpeechSynthesizer, applies
 * rate and audio attributes, and replays text that failed during startup. speakText and speakWord
 * turn key input into phrases for speak, which maps, normalizes and chunks text and rebuilds the
 * engine on failure. state, retryCount and pendingText are shared by speak, createEngine and
 * onInit, and pitch follows the secure tts_default_pitch setting through a content observer.
 */
package app.tts2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SettingsProviderUtils;

import text.TextNormalizer;
import app.ime.input2.RelatedWordHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class TtsManager
  implements TextToSpeech.OnInitListener
{
  /**
   * Base rate set by resetSpeechRate and configureEngine; onInit applies it multiplied by
   * rateMultiplier.
   */
  public static final float FAST_RATE = 2.0F;
  /**
   * Normalized text longer than this goes through speakChunks, whose chunks are at most 511
   * characters.
   */
  public static final int MAX_CHUNK_LENGTH = 512;
  public static final int PRIORITY_LOW = 0;
  public static final int PRIORITY_NORMAL = 1;
  /**
   * speak rebuilds with the configured package only while retryCount is below this; onInit gives
   * up once retryCount exceeds it.
   */
  public static final int RETRY_LIMIT = 3;
  public static final int SPEAK_MODE_FLUSH = 2;
  public static final int SPEAK_MODE_NORMAL = 0;
  public static final int SPEAK_MODE_QUEUE = 1;
  /**
   * createEngine sets PENDING, a successful onInit sets READY, exhausted retries set FAILED, and
   * shutdown sets IDLE.
   */
  public static final int STATE_FAILED = -1;
  public static final int STATE_IDLE = 0;
  public static final int STATE_PENDING = 1;
  public static final int STATE_READY = 2;
  public boolean accessibilityUsage = false;
  public AccessibilityManager accessibilityManager;
  public boolean audibilityEnforced = false;
  /**
   * Bound to the Looper of the thread that builds this manager, so observer callbacks are
   * delivered there.
   */
  public Handler handler = new Handler();
  /**
   * Fires when the secure pitch setting changes and re-reads it through applyPitch.
   */
  public final ContentObserver settingsObserver = new ContentObserver(this.handler) {
    @Override
    public void onChange(boolean selfChange) {
		TtsManager.reloadPitch(TtsManager.this);
	}
  };
  public String enginePackage;
  public ImeService imeService;
  public boolean observerRegistered = false;
  /**
   * Text whose speak failed while state was PENDING; onInit replays it, and a successful speak
   * clears it.
   */
  public String pendingText;
  public float pitch;
  /**
   * Filled by loadDictionary; firstText is the UTF-8 decoding of firstBytes.
   */
  public byte[] firstBytes;
  public String firstText;
  public byte[] secondBytes;
  /**
   * Built by loadWordMap; speak replaces any text of at most two characters that has an entry
   * here.
   */
  public HashMap<String, String> wordMap;
  public ContentResolver resolver;
  /**
   * Passed with every utterance. speakChunks adds pitch and rate, setStreamType adds streamType,
   * and clearParams empties it.
   */
  public Bundle speechParams = new Bundle();
  public int speakMode = 0;
  /**
   * Created on the first successful onInit and rebound to each new engine afterwards; null before
   * that, so speak's call throws inside its try and the status stays -1.
   */
  public SpeechSynthesizer speaker;
  public float speechRate = 1.0F;
  /**
   * Counts engine rebuilds after failed onInit calls; createEngine(…, true) and a successful
   * onInit reset it.
   */
  public int retryCount = 0;
  public int state = 0;
  public HashMap<String, String> pronunciationCache = new HashMap();
  public ArrayList<String> textList = new ArrayList();
  public TextToSpeech tts;
  public boolean usingDefaultEngine = true;
  /**
   * The speed ratio from the settings (speed_ratio), handed to the speaker as its speed ratio.
   */
  public float volume = 1.0F;
  public float rateMultiplier = 1.0F;
  /**
   * Set by onDone and onError and cleared by onStart, so onSpeechStarted fires only for an
   * utterance that starts after a previous one finished, never for the very first.
   */
  public boolean pendingDone = false;
  public RelatedWordHelper wordHelper;

  /**
   * Fields used by configureEngine (imeService, resolver) are set before it runs. With
   * appSpeechEngine true the observer is registered again here; the flag prevents a second
   * registration, but pitch and rate are re-applied.
   */
  public TtsManager(ImeService context, boolean appSpeechEngine, boolean accessibilityMode, float volumeRatio, float rate)
  {
    this.imeService = context;
    this.accessibilityUsage = accessibilityMode;
    this.volume = volumeRatio;
    this.rateMultiplier = rate;
	context.getPhraseHelper().onAudioModeChanged();
    this.resolver = context.getContentResolver();
    this.accessibilityManager = ((AccessibilityManager)context.getSystemService("accessibility"));
    configureEngine(appSpeechEngine);
    this.wordHelper = new RelatedWordHelper(this.imeService);
    if (appSpeechEngine)
    {
	  this.registerObserver(context);
    }
  }
  
  /**
   * FLAG_AUDIBILITY_ENFORCED is added only while audibilityEnforced is set. Does nothing before an
   * engine exists; onInit calls this again.
   */
  public final void applyAudioAttributes()
  {
    int usage;
    // Accessibility mode routes speech as accessibility audio; otherwise usage is left
    // unspecified.
    if (this.accessibilityUsage) {
      usage = AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY;
    } else {
      usage = AudioAttributes.USAGE_UNKNOWN;
    }
    if (this.tts != null)
    {
      AudioAttributes.Builder builder = new AudioAttributes.Builder();
      builder.setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
      if (this.audibilityEnforced) {
        builder.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED);
      }
      this.tts.setAudioAttributes(builder.build());
    }
  }
  
  /**
   * True only for a non-null engine package under this prefix. speak uses it to decide on
   * interrupting accessibility feedback, and speakChunks to add pitch and rate params.
   */
  public final boolean isVoicebackEngine()
  {
    return (this.enginePackage != null) && (this.enginePackage.startsWith("com.wellelor."));
  }
  
  public static ImeService getImeService(TtsManager resource) {
	return resource.imeService;
  }
  
  public HashMap<String, String> getWordMap()
  {
    return this.wordMap;
  }
  
  public final List<String> listTtsPackages(PackageManager packageManager)
  {
    // Collects the package name of every service answering the TTS_SERVICE intent; a package
    // offering several such services appears once per service.
    List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(new Intent("android.intent.action.TTS_SERVICE"), PackageManager.GET_SERVICES);
    List<String> result = new ArrayList();
    Iterator<ResolveInfo> iterator = resolveInfos.iterator();
    while (true)
    {
      if (!iterator.hasNext()) {
        return result;
      }
      ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
      ServiceInfo serviceInfo = resolveInfo.serviceInfo;
      ApplicationInfo applicationInfo = serviceInfo.applicationInfo;
      String packageName = serviceInfo.packageName;
      int flags = applicationInfo.flags;
      result.add(packageName);
    }
  }
  
  public final String getPronunciation(String word)
  {
    // Returns null when the helper has no description for the word.
    CharSequence result = this.wordHelper.describeChar(1, word);
    if (result != null) {
      return result.toString();
    }
    return null;
  }

  public static void reloadPitch(TtsManager resource)
  {
	resource.applyPitch();
  }

  public static boolean isTtsServiceAvailable(Context context, String packageName)
  {
    // A null package is never available; otherwise at least one service in that package must
    // handle TTS_SERVICE.
    if (packageName == null) {
      return false;
    }
    List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(new Intent("android.intent.action.TTS_SERVICE").setPackage(packageName), PackageManager.MATCH_DEFAULT_ONLY);
    return (resolveInfos != null) && (!resolveInfos.isEmpty());
  }
  
  public final byte[] readAll(InputStream inputStream)
  {
    // Returns null for a null stream or on an IOException. The stream is read to its end in
    // 1024-byte blocks, and closing it is left to the caller.
    if (inputStream == null) {
      return null;
    }
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(49152);
    try
    {
      byte[] bytes = new byte[1024];
      int l;
      for (l = inputStream.read(bytes); l != -1; l = inputStream.read(bytes))
      {
  	    byteArrayOutputStream.write(bytes, 0, l);
      }
      bytes = byteArrayOutputStream.toByteArray();
      return bytes;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  public final void resetSpeechRate()
  {
    // The default engine receives 2.0 directly; any other engine receives 2.0 times
    // rateMultiplier, e.g. 3.0 for a multiplier of 1.5.
    this.speechRate = FAST_RATE;
    if (this.tts != null) {
      this.tts.setSpeechRate(this.usingDefaultEngine ? this.speechRate : FAST_RATE * this.rateMultiplier);
    }
  }

  public final void speak(String speakText)
  {
	int status = -1;
    // Substitution happens before normalization and only for texts of at most two characters, such
    // as single keys.
    if ((speakText.length() <= 2) && (this.wordMap != null))
    {
      String value = (String)this.wordMap.get(speakText);
      if (value != null) {
        speakText = value;
      }
    }
    speakText = TextNormalizer.normalize(speakText);
    try
    {
      if (speakText.length() > MAX_CHUNK_LENGTH)
      {
        status = speakChunks(speakText);
      }
      else
      {
        // With a non-unit speed ratio and an engine outside the prefix checked by isVoicebackEngine,
        // ongoing accessibility feedback is interrupted first.
        if ((this.volume != 1.0D) && (!isVoicebackEngine())) {
          this.accessibilityManager.interrupt();
        }
        // The utterance id is the current time in milliseconds.
        String callId = String.valueOf(System.currentTimeMillis());
        status = this.speaker.speak(speakText, this.speakMode, this.speechParams, callId);
      }
    }
    catch (Exception e) {}
    // A non-zero status (or no speaker yet) while the engine is still initialising keeps the text
    // for onInit to replay. Otherwise the engine is rebuilt after a half-second pause.
    if (status == 0)
    {
      this.pendingText = null;
    }
    else if (this.state == STATE_PENDING)
    {
      this.pendingText = speakText;
    }
    else
    {
      // On the rebuild path the caller's thread sleeps half a second, the old engine is shut down,
      // and state is left for the next onInit to set.
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      if (this.tts != null) {
        try
        {
          this.tts.shutdown();
        }
        catch (Exception e) {}
      }
      this.tts = null;
      try
      {
        // The configured package is kept only while retries remain and it still offers a TTS
        // service; otherwise the default package is used.
        if ((this.retryCount < RETRY_LIMIT) && isTtsServiceAvailable(this.imeService, this.enginePackage)) {
          this.tts = new TextToSpeech(this.imeService, this, this.enginePackage);
        }
        else {
          this.tts = new TextToSpeech(this.imeService, this, "com.wellelor.voiceback");
        }
      }
      catch (Exception e) {}
    }
  }
  
  public final int speakChunks(String text)
  {
	int i = text.length();
    ArrayList chunks = new ArrayList();
    // Each pass cuts at the last space in [j+1, j+511], or after 511 characters when there is
    // none. The next chunk starts at that space, and searching from j+1 keeps every chunk
    // non-empty. For 1000 characters with no spaces, chunks are [0,511) and [511,1000).
    for (int j = 0, i2; j < i; j = i2)
    {
      int i1 = j + MAX_CHUNK_LENGTH - 1;
      i2 = TextUtils.lastIndexOf(text, ' ', j + 1, i1);
      if (i2 < 0) {
        i2 = Math.min(i1, i);
      }
      chunks.add(TextUtils.substring(text, j, i2));
    }
    if (isVoicebackEngine())
    {
	  // Pitch and rate are sent as integer percents, e.g. pitch 1.2 gives 120 and rate 2.0 gives
	  // 200; they stay in speechParams for later utterances until clearParams.
	  this.speechParams.putInt("pitch", (int)(this.pitch * 100.0F));
	  this.speechParams.putInt("rate", (int)(this.speechRate * 100.0F));
    }
    int j = 0;
    // The first chunk uses the current speakMode and later ones use 1, the value SPEAK_MODE_QUEUE
    // names; only the last chunk's status is returned.
    for (int k = 0; k < chunks.size(); k++)
    {
		String callId = String.valueOf(System.currentTimeMillis());
		if (k == 0) {
			j = this.speaker.speak((CharSequence)chunks.get(k), this.speakMode, this.speechParams, callId);
		} else {
			j = this.speaker.speak((CharSequence)chunks.get(k), 1, this.speechParams, callId);
		}
    }
    return j;
  }
  
  public final void applyPitch()
  {
    // The setting is stored as a percentage, defaulting to 100; a value of 150 gives pitch 1.5.
    this.pitch = (Settings.Secure.getInt(this.resolver, "tts_default_pitch", 100) / 100.0F);
    if (this.tts != null) {
      this.tts.setPitch(this.pitch);
    }
  }
  
  public void clearParams()
  {
    if (this.speechParams != null) {
      this.speechParams.clear();
    }
  }
  
  public void configureEngine(boolean packageId)
  {
    // With the flag true, the engine comes from settings and falls back to the default when it is
    // not an installed TTS service, and the pitch observer is registered. With the flag false, the
    // default is used and the observer removed.
    String targetPackage = packageId ? SettingsProviderUtils.getTtsEngine(this.imeService) : DEFAULT_ENGINE_PACKAGE;
    String enginePkg = targetPackage;
    if (packageId)
    {
      List<String> packages = listTtsPackages(this.imeService.getPackageManager());
      if ((packages == null) || (!packages.contains(enginePkg))) {
        enginePkg = DEFAULT_ENGINE_PACKAGE;
      }
      registerObserver(this.imeService);
    }
    else
    {
      this.resolver.unregisterContentObserver(this.settingsObserver);
	  this.observerRegistered = false;
      enginePkg = targetPackage;
    }
    if (enginePkg != null)
    {
	  this.enginePackage = enginePkg;
	  this.usingDefaultEngine = this.enginePackage.equals(DEFAULT_ENGINE_PACKAGE);
	  this.speechRate = 2.0F;
    }
    else
    {
	  this.enginePackage = "com.wellelor.voiceback";
	  this.usingDefaultEngine = true;
    }
    // Passing true resets retryCount, since this is a fresh configuration rather than a retry.
    createEngine(this.enginePackage, true);
  }
  
  public final void createEngine(String engine, boolean sound)
  {
    // onInit passes false on its retries so retryCount keeps counting.
    if (sound) {
      this.retryCount = 0;
    }
    if (this.tts != null) {
      try
      {
        this.tts.shutdown();
      }
      catch (Exception e) {}
    }
    // The previous engine is shut down first. state stays PENDING until the new engine reports
    // through onInit.
    this.state = STATE_PENDING;
    this.tts = new TextToSpeech(this.imeService, this, engine);
  }
  
  public boolean loadDictionary(InputStream firstDict, InputStream secondDict)
  {
    try
    {
      // A null or unreadable first stream fails the load; a null second stream still returns true,
      // with secondBytes left null.
      this.firstBytes = readAll(firstDict);
      if (this.firstBytes == null) {
        return false;
      }
      this.firstText = new String(this.firstBytes, "UTF-8");
      this.secondBytes = readAll(secondDict);
      return true;
    }
    catch (UnsupportedEncodingException e)
    {
	  e.printStackTrace();
    }
	return false;
  }
  
  public boolean loadWordMap(int keyArrayId, int valueArrayId)
  {
	// The existing map is reused. Keys and values pair by index, so the value array must be at
	// least as long as the key array.
	if (this.wordMap != null) {
		this.wordMap.clear();
	} else {
		this.wordMap = new HashMap();
	}
	String[] keyArray = this.imeService.getResources().getStringArray(keyArrayId);
	String[] vauleArray = this.imeService.getResources().getStringArray(valueArrayId);
	for (int i = 0; i < keyArray.length; i++) {
		this.wordMap.put(keyArray[i], vauleArray[i]);
	}
    return true;
  }
  
  public final void registerObserver(Context context)
  {
    // The flag prevents duplicate registration; pitch and rate are re-applied on every call.
    if (!this.observerRegistered) {
      this.resolver.registerContentObserver(Settings.Secure.getUriFor("tts_default_pitch"), false, this.settingsObserver);
      this.observerRegistered = true;
    }
	applyPitch();
	resetSpeechRate();
  }
  
  public void setAccessibilityMode(boolean accessibilityMode)
  {
    // Acts only on a real change: audio attributes are rebuilt and the phrase helper is told the
    // audio mode changed.
    if (accessibilityMode != this.accessibilityUsage)
    {
	  this.accessibilityUsage = accessibilityMode;
	  applyAudioAttributes();
      this.imeService.getPhraseHelper().onAudioModeChanged();
    }
  }
  
  public void setAudibilityEnforced(boolean enforceAudibility)
  {
    // Only on a change: the new flag goes to the engine's audio attributes and, once it exists, to
    // the speaker.
    if (enforceAudibility != this.audibilityEnforced)
    {
	  this.audibilityEnforced = enforceAudibility;
	  applyAudioAttributes();
      if (this.speaker != null) {
        this.speaker.setAudibilityEnforced(this.audibilityEnforced);
      }
    }
  }
  
  public void setRateScale(float rate)
  {
	this.rateMultiplier = rate;
    // speechRate stays the base value; with speechRate 2.0 and rate 0.75 the engine gets 1.5.
    setSpeechRate(this.speechRate * this.rateMultiplier);
  }
  
  public void setSpeechRate(float speechRate)
  {
    // The rate goes to the speaker once it exists, else straight to the engine; nothing is stored
    // here.
    if (this.speaker != null) {
      this.speaker.setSpeechRate(speechRate);
    } else if (this.tts != null) {
      this.tts.setSpeechRate(speechRate);
    }
  }
  
  public void setStreamType(int streamType)
  {
    if (this.speechParams != null) {
      this.speechParams.putInt("streamType", streamType);
    }
  }
  
  public void setVolume(float volume)
  {
	this.volume = volume;
    // Also read by speak's interrupt check and passed when onInit first builds the speaker.
    if (this.speaker != null) {
      this.speaker.setSpeedRatio(this.volume);
    }
  }
  
  public void shutdown()
  {
    if (this.tts != null) {
      this.tts.shutdown();
    }
    if (this.speaker != null) {
      this.speaker.shutdown();
    }
    // Clearing pendingText stops onInit from replaying it; the observer is removed even if it was
    // never registered.
    this.state = STATE_IDLE;
	this.pendingText = null;
    this.resolver.unregisterContentObserver(this.settingsObserver);
	this.observerRegistered = false;
  }
  
  public void speakText(String text, int flush, int type)
  {
    // Type 3 speaks as a word with mode 1 and adds pronunciations; otherwise flush is passed as
    // isWord and type as speakMode.
    if (3 == type) {
      speakWord(text, 1, PRIORITY_NORMAL, true);
    } else {
      speakWord(text, flush, type, false);
    }
  }
  
  public void speakWord(String text, int isWord, int speakMode, boolean withPronunciation)
  {
	// speakMode is set before any early return, so even a null text changes the mode later speak
	// calls use.
	this.speakMode = speakMode;
    if (text == null) {
      return;
    }
    // A lone space or newline is checked before trimming and spoken as a fixed phrase.
    if (text.equals(" "))
    {
      speak("空格");
      return;
    }
    if (text.equals("\n"))
    {
      speak("换杭");
      return;
    }
    // Text with any punctuation or listed symbol is spoken untrimmed, with no pronunciation
    // lookup.
    if (Pattern.compile("[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]").matcher(text).find())
    {
      speak(text);
      return;
    }
    text = text.trim();
    if (text.length() <= 0) {
      return;
    }
    if (isWord == 1)
    {
      this.speakMode = 2;
      // A single character taking more than one byte is treated as non-ASCII; with UTF-8 a CJK
      // character takes 3 bytes. If no pronunciation is found it falls through to speaking the
      // text itself.
      isWord = text.getBytes().length;
      if ((text.length() == 1) && (isWord > 1))
      {
        String pronunciation = getPronunciation(text);
        if (pronunciation != null) {
          if (pronunciation.length() > 0)
          {
            if ((withPronunciation) && (!pronunciation.equals(text))) {
              speak(text + "," + pronunciation);
            } else {
              speak(pronunciation);
            }
            return;
          }
        }
      }
      else if (text.length() == 2)
      {
        // Each of the two characters is replaced by its pronunciation unless it is an ASCII letter
        // or has none; "ab" with withPronunciation gives "ab,ab".
        StringBuilder stringBuilder = new StringBuilder();
        if (withPronunciation) {
          stringBuilder.append(text).append(",");
        }
        String substring = text.substring(0, 1);
        String pronunciation = substring.matches("[a-zA-Z]") ? null : getPronunciation(substring);
        if ((pronunciation != null) && (pronunciation.length() > 0)) {
          stringBuilder.append(pronunciation);
        } else {
          stringBuilder.append(substring);
        }
        substring = text.substring(1);
        pronunciation = substring.matches("[a-zA-Z]") ? null : getPronunciation(substring);
        if ((pronunciation != null) && (pronunciation.length() > 0)) {
          stringBuilder.append(pronunciation);
        } else {
          stringBuilder.append(substring);
        }
        speak(stringBuilder.toString());
        return;
      }
      speak(text);
      return;
    }
    speak(text);
  }
  
  public void stopSpeaking()
  {
    // Before the first successful onInit there is no speaker, so this does nothing.
    if (this.speaker != null) {
      this.speaker.stop();
    }
  }
  
  @Override
  public void onInit(int status)
  {
    // 0 is TextToSpeech.SUCCESS. The speaker is built once, and later engines are swapped in
    // through updateEngine.
    if (status == 0)
    {
	  this.retryCount = 0;
	  this.state = STATE_READY;
	  applyAudioAttributes();
      if (this.speaker == null)
      {
        this.speaker = new SpeechSynthesizer(this.imeService, this.tts, false, this.volume, this.accessibilityUsage);
		this.speaker.setUtteranceProgressListener(new UtteranceProgressListener() {
          @Override
          public void onDone(String utteranceId) {
			pendingDone = true;
			getImeService(TtsManager.this).getPhraseHelper().onSpeechFinished();
		  }
          @Override
          public void onError(String utteranceId) { pendingDone = true; getImeService(TtsManager.this).getPhraseHelper().onSpeechFinished();}
          @Override
          public void onStart(String utteranceId) {
			// onSpeechStarted and the refresh reset happen only when a previous utterance has
			// finished.
			if (pendingDone) {
				getImeService(TtsManager.this).getPhraseHelper().onSpeechStarted();
				ImeService.getInstance().needsRefresh = false;
			}
			pendingDone = false;
		  }
        });
      }
      else
      {
		this.speaker.updateEngine(this.imeService, this.tts, false, this.volume);
      }
	  // The effective rate is re-applied because a new engine starts without the earlier setting.
	  setSpeechRate(this.speechRate * this.rateMultiplier);
      if (this.pendingText != null) {
        // If this replay fails, state is now READY, so speak takes the rebuild path instead of
        // storing the text again.
        speak(this.pendingText);
      }
    }
    else
    {
      // Retries at counts 0 through 3 make four rebuilds after the first attempt; the fifth
      // failure, at count 4, sets FAILED.
      if (this.retryCount > RETRY_LIMIT)
      {
		this.state = STATE_FAILED;
        return;
      }
      long millis = 1000L;
      try
      {
        // Waits one second on the thread delivering onInit before rebuilding.
        Thread.sleep(millis);
      }
      catch (Exception e) {}
      
      try
      {
		this.retryCount += PRIORITY_NORMAL;
		createEngine(this.enginePackage, false);
      }
      catch (Exception e) {}
    }
  }
  
  public static final char DE_CHAR = '\u7684';
  /**
   * configureEngine falls back to this package; speak's rebuild path and configureEngine's null
   * branch spell out the same literal.
   */
  public static final String DEFAULT_ENGINE_PACKAGE = "com.wellelor.voiceback";
  /**
   * Same keys that speakChunks writes into speechParams as literals.
   */
  public static final String PITCH_KEY = "pitch";
  public static final String RATE_KEY = "rate";

}
