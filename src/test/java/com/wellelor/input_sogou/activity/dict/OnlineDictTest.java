/*
 * Runs the online cell dictionary list against StubServerRule, then imports a tapped dictionary
 * into the input engine and checks that its words become candidates. The list load and the import
 * both finish outside the test thread. Both waits therefore sleep and drain the main looper until
 * the expected state appears or 250 rounds of 20 ms, about five seconds, pass. candidates() resets
 * the engine, types a pinyin string key by key and returns the first page of suggestions.
 */
package com.wellelor.input_sogou.activity.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.DictBriefInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServerRule;

/** Online cell dictionaries: a category's list page, and a tapped dictionary imported into the engine. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDictTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void categoryListsItsDictionariesAndATappedOneGivesCandidates() throws Exception {
        DictBriefInfoBean category = new DictBriefInfoBean();
        category.cateId = "2";
        category.showName = "自然科学";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineCellDictListActivity.class)
                .putExtra("type", 0).putExtra("data", category);
        OnlineCellDictListActivity page = Robolectric.buildActivity(OnlineCellDictListActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.mLvDict);
        // Polls until rows arrive, idling the looper each round so the posted list update can
        // apply.
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle);
        // The row title combines the dictionary name with a bracketed number, both taken from the
        // stub's response.
        assertEquals("数学词汇（2）", row.getText().toString());

        BaseInterfaceImpl engine = BaseInterfaceImpl.getInstance(page);
        engine.setIMEMode(BaseCommons.IME_MODE.PY_QWERTY);
        // Before the import the phrase must be absent, so the later check shows that the import
        // added it.
        assertFalse(candidates(engine, "gougudingli").contains("勾股定理"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        for (int i = 0; i < 250 && !"导入成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());

        List<String> words = candidates(engine, "gougudingli");
        assertTrue(words.toString(), words.contains("勾股定理"));
    }

    private static List<String> candidates(BaseInterfaceImpl engine, String keys) {
        // The two realValue flags are OR-ed together to reset both the core and the suggestions,
        // so earlier input cannot leak into this lookup.
        engine.reset(BaseCommons.RESET_TYPE.RESET_CORE.realValue | BaseCommons.RESET_TYPE.RESET_SUGGESTION.realValue);
        for (char c : keys.toCharArray()) {
            engine.handleInput(c);
        }
        // Suggestions are read only after the first page has been prepared.
        engine.prepareFirstPageSuggestions();
        List<String> words = new ArrayList<>();
        for (CharSequence s : engine.getSuggestions(false)) {
            words.add(s.toString());
        }
        return words;
    }
}
