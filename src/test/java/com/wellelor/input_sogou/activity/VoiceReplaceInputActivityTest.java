/*
 * Tests the voice replacement rule screens against rules stored as a JSON list under the data key
 * of their own preference file. store and saved write and read that list directly, so a test can
 * seed rules before a screen starts and inspect the result afterwards. Before each test the
 * replacement folder on mounted storage is emptied, because export and import both use files in
 * it. Export writes a text file there. Import goes through the folder picker screen, whose chosen
 * file returns to the list screen in a result Intent.
 */
package com.wellelor.input_sogou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.reflect.TypeToken;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.voice.VoiceNewReplaceInputActivity;
import com.wellelor.input_sogou.activity.voice.VoiceReplaceInputActivity;
import com.wellelor.input_sogou.bean.VoiceReplaceInputBean;
import com.wellelor.input_sogou.utlis.Constants;
import com.wellelor.input_sogou.utlis.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Voice replacement rules, their text file format and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class VoiceReplaceInputActivityTest {

    /**
     * The replacement folder, emptied before each test so that counts of files and listed entries
     * start from zero.
     */
    private File folder;

    @Before
    public void storage() {
        // A mounted shared storage volume that the app may manage (all-files access).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        folder = new File(Constants.VOICE_REPLACE_DIR);
        folder.mkdirs();
        File[] old = folder.listFiles();
        // Removes files left by earlier tests. The null check lets the loop skip when listFiles
        // finds no readable directory.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    private static SharedPreferences rules() {
        return Screens.context().getSharedPreferences("voice_repace_input", Context.MODE_PRIVATE);
    }

    private static ArrayList<VoiceReplaceInputBean> saved() {
        return JsonUtils.fromJsonString(rules().getString("data", ""),
                new TypeToken<ArrayList<VoiceReplaceInputBean>>() {});
    }

    /**
     * Builds a rule with both flags set explicitly, so the exported yes/no columns can be
     * predicted.
     */
    private static VoiceReplaceInputBean rule(String source, String replace, boolean use, boolean precise) {
        VoiceReplaceInputBean bean = new VoiceReplaceInputBean();
        bean.sourceText = source;
        bean.replaceText = replace;
        bean.isUse = use;
        bean.isPrecise = precise;
        return bean;
    }

    private static void store(VoiceReplaceInputBean... beans) {
        List<VoiceReplaceInputBean> list = new ArrayList<>();
        for (VoiceReplaceInputBean bean : beans) list.add(bean);
        // Written with commit, so the rules are on disk before a screen starts and reads them.
        rules().edit().putString("data", JsonUtils.toJson2(list)).commit();
    }

    @Test
    public void ruleAddedInTheEditorIsStoredForVoiceInput() {
        VoiceReplaceInputActivity list = Robolectric.buildActivity(VoiceReplaceInputActivity.class).setup().get();
        // Add starts the editor. Its Intent is later replayed to the list together with the
        // editor's result Intent.
        list.findViewById(R.id.mBtAdd).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();

        VoiceNewReplaceInputActivity editor = Robolectric.buildActivity(VoiceNewReplaceInputActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.mEtOld)).setText("在吗");
        ((EditText) editor.findViewById(R.id.mEtReplace)).setText("在么");
        ((Switch) editor.findViewById(R.id.mCbAvailable)).setChecked(true);
        // Only the source, replacement and enabled switch are set, so the stored rule must leave
        // the precise flag false.
        editor.findViewById(R.id.mBtSave).performClick();
        // Result code 1 is the code that is replayed to the list screen next.
        assertEquals(1, shadowOf(editor).getResultCode());

        shadowOf(list).receiveResult(edit, 1, shadowOf(editor).getResultIntent());
        VoiceReplaceInputBean added = saved().get(0);
        assertEquals("在吗", added.sourceText);
        assertEquals("在么", added.replaceText);
        assertTrue(added.isUse);
        assertFalse(added.isPrecise);
        // After the result, the list screen's in-memory list must also hold the new rule.
        assertEquals(1, list.allList.size());
    }

    @Test
    public void exportWritesOneLinePerRuleWithTwoSpacesAndYesNo() throws Exception {
        // One rule is enabled and not precise, the other is the reverse, so both yes/no columns
        // are checked each way.
        store(rule("星河", "银河", true, false), rule("a", "b", false, true));
        VoiceReplaceInputActivity list = Robolectric.buildActivity(VoiceReplaceInputActivity.class).setup().get();
        list.findViewById(R.id.mBtExport).performClick();

        // Export must write exactly one file into the emptied folder, named with a fixed prefix
        // and ending in .txt.
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("替换输入") && files[0].getName().endsWith(".txt"));
        List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        // The first line starts with two spaces. Each rule line then holds source, replacement,
        // enabled and precise, joined by two spaces, with 是 for true and 否 for false.
        assertTrue(lines.get(0).startsWith("  "));
        assertEquals("星河  银河  是  否", lines.get(1));
        assertEquals("a  b  否  是", lines.get(2));
        assertEquals(3, lines.size());
    }

    @Test
    public void importThroughThePickerAddsOnlyWellFormedNewRules() throws Exception {
        // One existing rule is seeded, so a line in the file that repeats its source can be
        // rejected.
        store(rule("星河", "银河", true, false));
        File file = new File(folder, "rules.txt");
        // Four lines: a five-field line starting with two spaces, a valid four-field rule, a line
        // with three fields and a line whose source already exists. Only the valid rule should be
        // added.
        String text = "  说明行  不是  规则  而是  五段\n"
                + "新词  旧词  是  是\n"
                + "只有  三段  是\n"
                + "星河  重复  否  否\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // A file that is not .txt in the same folder must be left out of the picker's list.
        new File(folder, "other.doc").createNewFile();

        VoiceReplaceInputActivity list = Robolectric.buildActivity(VoiceReplaceInputActivity.class).setup().get();
        list.findViewById(R.id.mBtImport).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();

        DesignatedFolderActivity picker = Robolectric.buildActivity(DesignatedFolderActivity.class, pick).setup().get();
        ListView files = picker.findViewById(R.id.mLvList);
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // Tapping the only entry must finish the picker with result code 2 and the chosen file in
        // its result Intent.
        assertEquals(2, shadowOf(picker).getResultCode());

        shadowOf(list).receiveResult(pick, 2, shadowOf(picker).getResultIntent());
        ArrayList<VoiceReplaceInputBean> rules = saved();
        // The existing rule must stay first and unchanged, with the new rule appended and both of
        // its flags read as true.
        assertEquals(2, rules.size());
        assertEquals("新词", rules.get(1).sourceText);
        assertEquals("旧词", rules.get(1).replaceText);
        assertTrue(rules.get(1).isUse);
        assertTrue(rules.get(1).isPrecise);
        assertEquals("银河", rules.get(0).replaceText);
    }
}
