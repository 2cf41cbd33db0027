/*
 * Checks the import of the strength data under Robolectric. SqliteActivity and SqliteBuilder's
 * parsers fill the Action and ActionError tables from JSON. SqliteIniter.initWecoachData, driven
 * here through the appVersion preference, restores the database file, clears the login and copies
 * the plans. Each test deletes rows, files or preference keys itself to set up the state it
 * checks.
 */
package com.eldevik.wecoachDataInit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ActionError;
import com.eldevik.wecoachData.StrengthDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    @Test
    public void sqliteActivityImportsBothFilesAndDropsErrorsOfUnknownActions() {
        // Both tables are emptied first so that the counts below come only from what the activity
        // imports.
        StrengthDatabase.get().execSQL("DELETE FROM ActionError");
        StrengthDatabase.get().execSQL("DELETE FROM Action");
        // setup() takes the activity through creation and resume. The import must be finished by
        // then, since the checks follow without waiting.
        Robolectric.buildActivity(SqliteActivity.class).setup();
        assertEquals(11, Action.selectAllActions().size());
        assertEquals("俯卧撑", Action.selectByActionId(1013).getActionName());
        assertEquals(22, ActionError.selectAllActionErrors().size());
        assertNull("action 1009 is not in Action.json", ActionError.selectByActionErrorId(124));
    }

    @Test
    public void parsingReadsNumbersFromStringsAndKeepsWhatCameBeforeABadEntry() {
        // Numbers arrive as JSON strings such as "2001" and "0.5" and must still be parsed. The
        // second entry has only an id and is rejected, while the first stays stored.
        SqliteBuilder.parseActionJson("{\"Action\":[{\"actionId\":\"2001\",\"actionName\":\"A\",\"actionFocus\":\"F\","
                + "\"actionText\":\"t\",\"actionEquipment\":1,\"actionHeatratio\":\"0.5\",\"actionVersion\":\"3\","
                + "\"actionWeartype\":\"1\"},{\"actionId\":\"2002\"}]}");
        Action action = Action.selectByActionId(2001);
        assertEquals(0.5f, action.getActionHeatratio(), 0);
        // For this version-3 action, a count of 30 is given as seconds.
        assertEquals("30秒", action.getSportCount(30));
        assertNull(Action.selectByActionId(2002));
        // Error 300 points at action 2001, stored above, and is kept. Error 301 points at 2999,
        // which does not exist, and is dropped.
        SqliteBuilder.parseActionErrorJson("{\"ActionError\":[{\"actionErrorId\":\"300\",\"actionErrorName\":\"e\","
                + "\"shipAction\":\"2001\"},{\"actionErrorId\":\"301\",\"actionErrorName\":\"e\",\"shipAction\":\"2999\"}]}");
        assertNotNull(ActionError.selectByActionErrorId(300));
        assertNull(ActionError.selectByActionErrorId(301));
    }

    @Test
    public void anUpgradeFrom10000RestoresTheDatabaseAndLogsOut() {
        SharedPreferences strength = MyApp.get().getSharedPreferences("StrengthPref", 0);
        assertEquals(10003, strength.getInt("appVersion", 0));
        // Storing 10000 makes the next init treat this start as an upgrade from that version.
        strength.edit().putInt("appVersion", 10000).commit();
        MyApp.get().getSharedPreferences("AccountPref", 0).edit().putInt("isLogin", 1).commit();
        MyApp.get().getSharedPreferences("UserinfoPref", 0).edit().putString("account", "trainer").commit();
        File db = new File(OssUtil.STRENGTH_DATABASE_DIR, SqliteIniter.DB_NAME);
        // The database is closed before its file is deleted. The later Action query must reopen it
        // from the restored file.
        StrengthDatabase.get().close();
        assertTrue(db.delete());

        // With 10000 stored and the file gone, the init must recreate the file, clear the login
        // and account, and record 10003.
        SqliteIniter.initWecoachData(MyApp.get());

        assertTrue(db.isFile());
        assertEquals(11, Action.selectAllActions().size());
        assertEquals(0, MyApp.get().getSharedPreferences("AccountPref", 0).getInt("isLogin", 1));
        assertEquals("", MyApp.get().getSharedPreferences("UserinfoPref", 0).getString("account", ""));
        assertEquals(10003, strength.getInt("appVersion", 0));
        assertTrue("the plans were copied on the first start", new File(OssUtil.STRENGTH_OSS_PLAN_DIR, "1.json").isFile());
    }

    @Test
    public void aStreamIsReadToItsEndAndAFailedFirstCopyIsTriedAgain() throws Exception {
        // available() tells only of the first part
        InputStream parts = new SequenceInputStream(new ByteArrayInputStream("{\"actionName\":".getBytes("UTF-8")),
                new ByteArrayInputStream("\"俯卧撑\"}".getBytes("UTF-8")));
        // available() covers only the first part, so a reader that relied on it would return half
        // the text. The expected string needs both parts.
        assertEquals("{\"actionName\":\"俯卧撑\"}", SqliteBuilder.getStreamString(parts));

        SharedPreferences strength = MyApp.get().getSharedPreferences("StrengthPref", 0);
        strength.edit().clear().commit();
        StrengthDatabase.get().close();
        File dir = new File(OssUtil.STRENGTH_DATABASE_DIR);
        SqliteIniter.DeleteFile(dir);
        // With the preferences cleared, the init acts as a first start. A plain file in the
        // folder's place makes the copy fail, so appVersion must stay unset and the next start
        // tries again.
        assertTrue("a file stands where the database's folder should be", dir.createNewFile());
        SqliteIniter.initWecoachData(MyApp.get());
        assertFalse(strength.contains("appVersion"));

        assertTrue(dir.delete());
        SqliteIniter.initWecoachData(MyApp.get());
        assertTrue(new File(dir, SqliteIniter.DB_NAME).isFile());
        assertEquals(10003, strength.getInt("appVersion", 0));
        assertEquals(11, Action.selectAllActions().size());
    }
}
