/*
 * Keeps at most one current-user row in the SQLite table t_person, through a shared singleton.
 * setCurrentUser deletes every row before it inserts, so getCurrentUser, which reads the newest
 * row by _id, sees the last user written, and clear empties the table. Each call opens its own
 * database through a fresh helper and closes it before returning.
 */
package brameza.commerce.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameza.xuepay.db.UserDbHelper;

import brameza.commerce.application.XuePayApplication;

/**
 * 当前用户，保存在 t_person 表中
 */
public final class AccountManager {
    /**
     * Created eagerly; the instance holds no state, because every call opens the database anew.
     */
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Built on every call from the application singleton, so it needs the Application's onCreate
     * to have run first.
     */
    private UserDbHelper helper() {
        return new UserDbHelper(XuePayApplication.getInstance());
    }

    /**
     * 没有用户时返回空用户
     */
    public Person getCurrentUser() {
        Person person = new Person();
        SQLiteDatabase db = helper().getReadableDatabase();
        // Ordering by _id descending with limit "1" returns only the newest row.
        Cursor cursor = db.query("t_person", new String[]{"user_account", "user_sno"},
                null, null, null, null, "_id desc", "1");
        // With no rows the Person is still returned, with null account and sno.
        if (cursor.moveToFirst()) {
            person.account = cursor.getString(0);
            person.sno = cursor.getString(1);
        }
        cursor.close();
        db.close();
        return person;
    }

    public void setCurrentUser(String account, String sno, String name) {
        SQLiteDatabase db = helper().getWritableDatabase();
        // Clearing first keeps the table to one row, so the newest-row read never picks up an
        // older user.
        db.delete("t_person", null, null);
        ContentValues values = new ContentValues();
        values.put("user_account", account);
        values.put("user_sno", sno);
        values.put("user_name", name);
        db.insert("t_person", null, values);
        db.close();
    }

    public void clear() {
        SQLiteDatabase db = helper().getWritableDatabase();
        db.delete("t_person", null, null);
        db.close();
    }

    public static class Person {
        private String account;
        private String sno;

        public String getAccount() {
            return account;
        }

        public String getUserSno() {
            return sno;
        }
    }
}
