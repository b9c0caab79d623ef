/*
 * Static helpers used by the input method service and its activities. They launch settings,
 * permission, login and web screens, check storage permission (showing the all-files-access dialog
 * on Android 11 and later), read and write the clipboard, split text into sentences or
 * fixed-length chunks, look up versions, detect the input method's status and build view
 * backgrounds. No state is kept between calls. splitSentences relies on containsChar to find
 * border characters. splitByLength computes a chunk count for splitIntoChunks, which clamps each
 * chunk through safeSubstring.
 */
package com.wellelor.input_sogou.utlis;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.PermissionActivity;
import com.wellelor.input_sogou.activity.WebViewActivity;
import com.wellelor.input_sogou.bean.SentenceBean;
import com.wellelor.input_sogou.service.ImeService;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pub.devrel.easypermissions.AppSettingsDialog;

public class SystemHelper {

    /**
     * 跳转至应用详情页面
     */
    public static void openAppSettings(Context c) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        try {
            // The package-scheme Uri targets this app's details page. Any launch failure shows a
            // toast instead of propagating.
            intent.setData(Uri.fromParts("package", c.getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(c, "打开应用信息暂不支持此款机型");
        }
    }

    public static void openVoiceBackLogin(Context c) {
        try {
            // Starts an explicit component in another installed package. If that package or
            // activity is absent, the start throws and a toast is shown instead.
            ComponentName componentName = new ComponentName("com.wellelor.voiceback", "com.wellelor.voiceback.user.UserLoginActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }catch (Exception e){
            ToastUtils.show(c, "请打开星云听读登录账号");
        }
    }

    public static void startPermissionActivity(Activity activity, String[] permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        // Uses the same extras as the service variant except type, which is activity here.
        intent.putExtra("type", "activity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void startPermissionActivityForService(ImeService mService, String[] permissions) {
        // The keyboard is closed before the permission screen starts. The flags clear any existing
        // task and skip the transition animation. The exploration state is sent only after the
        // launch.
        ime.ImeOperations.closeIme(mService);
        Intent intent = new Intent(mService, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("type", "service");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mService.startActivity(intent);
        ImeUtils.sendExplorationState(mService, true);
    }

    /**
     * Returns null when indexStart is past the end, and clamps indexEnd to the length. For
     * "abcde": 4 and 8 give "e", 5 and 8 give an empty string, and 6 and 8 give null.
     */
    public static String safeSubstring(String str, int indexStart, int indexEnd) {
        if (indexStart > str.length())
            return null;
        if (indexEnd > str.length()) {
            return str.substring(indexStart, str.length());
        } else {
            return str.substring(indexStart, indexEnd);
        }
    }

    /**
     * 对章节进行分句
     */
    public static ArrayList<SentenceBean> splitSentences(ArrayList<String> borderWords, String source) {

        // An empty or null source gives null, not an empty list.
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        int start = 0;
        int sentenceCount = 0;
        int sourcelength = source.length();
        // At most one sentence ends per character, so an array the length of the source cannot
        // overflow.
        String[] sentencesTemp = new String[sourcelength];
        for (int i = 0; i < sourcelength; i++) {
            char c = source.charAt(i);

            // A border character ends the current sentence and stays at its end. The last
            // character closes whatever remains, so text without a final border still yields a
            // sentence.
            if (containsChar(borderWords, c)) {
                try {
                    sentencesTemp[sentenceCount] = source.substring(start, i + 1);
                    start = i + 1;
                } catch (Exception e) {
                    sentencesTemp[sentenceCount] = source.substring(start, i);
                    start = i;
                }
                ++sentenceCount;
            } else if (i == sourcelength - 1) {
                try {
                    sentencesTemp[sentenceCount] = source.substring(start, i + 1);
                    start = i + 1;
                } catch (Exception e) {
                    sentencesTemp[sentenceCount] = source.substring(start, i);
                    start = i;
                }
                ++sentenceCount;
            }
        }

        ArrayList<SentenceBean> result = new ArrayList<>();
        int indexStart = 0;
        // Start and end indexes are running sums of sentence lengths. Because the sentences join
        // back into the source, these sums are positions in it. For "ab。cd" with border "。" the
        // result is "ab。" at 0 to 3 and "cd" at 3 to 5.
        for (int i = 0; i < sentenceCount; i++) {
            SentenceBean sentenceBean = new SentenceBean();
            sentenceBean.setIndex(i);
            sentenceBean.setContent(sentencesTemp[i]);

            int start2 = indexStart;
            sentenceBean.setStartIndex(start2);
            indexStart += sentencesTemp[i].length();
            sentenceBean.setEndIndex(indexStart);

            result.add(sentenceBean);
        }
        return result;
    }

    public static boolean checkStoragePermission(Activity activity) {
        // On Android 11 and later only all-files access counts; if it is missing, the explanatory
        // dialog is shown and false is returned. Earlier versions launch PermissionActivity for
        // write storage instead. True means access was already held, not that a request succeeded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            showAllFilesAccessDialog(activity);
            return false;
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            SystemHelper.startPermissionActivity(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return false;
        }
        return true;
    }

    public static void copyToClipboard(Context mContext, String words) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, while copyTextToClipboard uses the label text "label".
        ClipData clip = ClipData.newPlainText(null, words);
        clipboard.setPrimaryClip(clip);

    }

    public static double calculateAngle(float x1, float y1, float x2, float y2) {
        // atan2 receives dx first and dy second, so the angle is measured from the positive y axis
        // toward positive x, then brought into 0 to 360. dx 1, dy 0 gives 90; dx 0, dy -1 gives
        // 180; dx -1, dy 0 gives -90, which is shifted to 270.
        double angle = Math.atan2(x2 - x1, y2 - y1);
        angle = Math.toDegrees(angle);
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * 获取指定应用的版本号，未安装时返回-1
     */
    public static int getVersionCode(Context mContext, String packageName) {
        try {
            return mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static Bitmap decodeResourceBitmap(Context context, int resourceId) {
        Resources resources = context.getResources();
        if (resources != null) {
            // decodeResource itself returns null when the resource cannot be decoded, so null
            // covers both cases.
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
            return bitmap;
        }
        return null;

    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when there is no primary clip. Otherwise every item is coerced to text and
        // joined with no separator, so items "a" and "b" give "ab".
        if (!clipboardManager.hasPrimaryClip()) {
            return null;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        int count = clipData.getItemCount();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            stringBuffer.append(clipData.getItemAt(i).coerceToText(context));
        }
        return stringBuffer.toString();
    }


    /**
     * A null editor gives IME_ACTION_NONE. If the no-enter-action flag is set, the result is
     * UNSPECIFIED, so Enter is not treated as an editor action. Otherwise only the IME_MASK_ACTION
     * bits are returned.
     */
    public static int getImeActionId(EditorInfo attribute) {
        if (attribute == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        int imeOptions = attribute.imeOptions;
        if ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_UNSPECIFIED;
        } else {
            return imeOptions & EditorInfo.IME_MASK_ACTION;
        }
    }

    public static String getStackTraceString(Exception e) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each line ends in a newline: first the exception's toString, then one line per stack
        // frame. Causes are not included.
        stringBuilder.append(e.toString() + "\n");
        StackTraceElement[] traceElement = e.getStackTrace();
        int size = traceElement.length;
        for (int i = 0; i < size; i++) {
            stringBuilder.append(traceElement[i].toString() + "\n");
        }
        return stringBuilder.toString();
    }

    /**
     * 判断输入法的状态：未启用、已启用未使用、已启用已使用
     */

    public static final int getInputMethodStatus(Context ctx) {
        // Returns 0 when this package is not among the enabled input methods, 1 when it is enabled
        // but not the default, and 2 when it is the selected default.
        int UNINITILIZE = 0;
        int UNUSED = 1;
        int USED = 2;
        //检查是否启用
        InputMethodManager inputMethodService = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfos = inputMethodService
                .getEnabledInputMethodList();
        // A null list is treated as not enabled.
        if (inputMethodInfos == null) {
            return UNINITILIZE;
        }
        String packageName = ctx.getPackageName();
        boolean enabled = false;
        for (short i = 0; i < inputMethodInfos.size(); i++) {
            InputMethodInfo inputMethodInfo = inputMethodInfos.get(i);
            if (packageName.equals(inputMethodInfo.getPackageName())) {
                enabled = true;
                break;
            }
        }
        int status = enabled ? UNUSED : UNINITILIZE;
        //检查是否使用
        String keybordKey = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (keybordKey == null) {
            return status;
        }
        return keybordKey.equals(ctx.getPackageName() + "/." + "service.ImeService") ? USED
                : status;
    }

    public static String generateRandomCode() {
        Random random = new SecureRandom();
        StringBuilder authorizationCode = new StringBuilder();
        // 随机生成16个由大写字母和数字组成的字符
        for (int i = 0; i < 16; i++) {
            // Each of the 16 positions is a SecureRandom coin flip between an uppercase letter
            // ('A' plus 0 to 25) and a single digit 0 to 9.
            if (random.nextInt(2) == 0) {
                authorizationCode.append((char) (random.nextInt(26) + 'A'));
            } else {
                authorizationCode.append(random.nextInt(10));
            }
        }
        return authorizationCode.toString();
    }

    public static List<String> splitByLength(String str, int length) {
        // count is the ceiling of str.length() / length. For example, 10 characters with length 4
        // give 2 plus 1, so 3 chunks: [0,4), [4,8) and [8,10). length must be positive, and an
        // empty string gives an empty list.
        int count = str.length() / length;
        if (str.length() % length != 0) {
            count++;
        }
        return splitIntoChunks(str, length, count);
    }

    public static List<String> splitIntoChunks(String str, int length, int count) {
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Chunk i spans i*length up to (i+1)*length, and safeSubstring clamps the final end. A
            // count larger than needed adds null entries once the start goes beyond the end.
            resultList.add(safeSubstring(str, i * length, (i + 1) * length));
        }
        return resultList;
    }

    public static String[] readAssetLines(ImeService mService, String filename) {
        AssetManager assetManager = mService.getAssets();
        try (InputStream inputStream = assetManager.open(filename)) {
            // A single read into a 1000-byte buffer is decoded, so at most that many bytes of the
            // asset are split into lines, using the platform default charset. An empty asset or an
            // IOException gives null.
            byte[] buffer = new byte[1000];
            int length = inputStream.read(buffer);
            if (length != -1) {
                String fileContent = new String(buffer, 0, length);
                String[] lines = fileContent.split("\n");
                return lines;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionCodeString(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Concatenating with "" turns the int into its decimal text. Failure gives an empty
            // string.
            String version = "" + pi.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取版本名
     *
     * @return 当前应用的版本名
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // A null versionName becomes the text "null" through the concatenation.
            String version = "" + pi.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void openWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Title and url are passed as extras. No NEW_TASK flag is set, unlike the other launchers
        // in this class.
        context.startActivity(intent);

    }

    public static boolean isDigits(String str) {
        int len = str.length();
        // Scans from the last character backward, so an empty string finds no non-digit and
        // returns true. Character.isDigit also accepts non-ASCII digits.
        while (--len >= 0) {
            if (!Character.isDigit(str.charAt(len))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsChar(ArrayList<String> borderWords, char ch) {
        for (int i = 0; i < borderWords.size(); i++) {
            // Only the first character of each border word is compared. Every entry must therefore
            // be non-empty, and a multi-character entry acts as its first character.
            if (ch == borderWords.get(i).toCharArray()[0]) {
                return true;

            }
        }
        return false;
    }


    public static boolean isXiaomi() {
        // The manufacturer string is lower-cased before the substring test, so any capitalisation
        // matches.
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer != null) {
            return manufacturer.toLowerCase().contains("xiaomi");
        } else {
            return false;
        }

    }

    public static void showSettingsDialog(Activity activity, String msg) {
        new AppSettingsDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setRationale(TextUtils.isEmpty(msg) ?
                        activity.getString(R.string.permission_rationale_setting_tips, activity.getString(R.string.app_name))
                        : msg)
                .setPositiveButton(R.string.permission_rationale_setting)
                .setNegativeButton(R.string.cancel)
                .build()
                .show();
    }

    public static void showAllFilesAccessDialog(Activity activity) {
        showAllFilesAccessDialogFinish(activity, false);
    }

    public static void showAllFilesAccessDialogFinish(Activity a, boolean finishAfterStart) {

        // Confirm opens the all-files-access settings screen for this package. When
        // finishAfterStart is true, the activity finishes after confirm, after cancel and on the
        // back key.
        Dialog dialog = DialogUtils.createDialogWithButtons(a,
                a.getString(R.string.permission_title),
                "星云输入法需要允许访问所有文件权限,以保证导入和导出自造词功能、云备份恢复和恢复功能正常使用。点击确认后请选择打开授予管理权限开关",
                a.getString(R.string.permission_rationale_setting),
                a.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(android.net.Uri.fromParts("package", a.getPackageName(), null));
                        a.startActivity(intent);
                        if (finishAfterStart) a.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishAfterStart) a.finish();
                    }
                });
        // Touches outside cannot dismiss the dialog, so the user leaves through a button or back,
        // which are the paths that finish the activity when requested.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && finishAfterStart) a.finish();
                // Returning false leaves the key to the dialog's default handling, so back still
                // dismisses it.
                return false;
            }
        });
        dialog.show();
    }

    public static void copyTextToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }

    public static void setRoundedBackground(Context context, View back, int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // color is a color resource id and radius is in pixels. setRoundedBackgroundRes takes
        // radius as a dimension resource id instead.
        gradientDrawable.setColor(context.getResources().getColor(color));
        gradientDrawable.setCornerRadius(radius);
        back.setBackgroundDrawable(gradientDrawable);
    }

    public static void setRoundedBackgroundRes(Context context, View back, int color, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(context.getResources().getColor(color));
        gradientDrawable.setCornerRadius(context.getResources().getDimension(radius));
        back.setBackgroundDrawable(gradientDrawable);
    }

    public static void setStrokedBackground(Context context, View back, int backgroundColor, int strokeWidth, int strokeColor, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(context.getResources().getColor(backgroundColor));
        gradientDrawable.setCornerRadius(radius);
        // strokeWidth is a dimension resource id truncated to whole pixels, while radius is
        // already in pixels.
        gradientDrawable.setStroke((int) context.getResources().getDimension(strokeWidth), context.getResources().getColor(strokeColor));
        back.setBackgroundDrawable(gradientDrawable);
    }


}
