/*
 * Creates and migrates the SQLite database that holds the single t_person table of user profile
 * columns. onCreate builds the full current schema on a fresh install, and onUpgrade adds the
 * columns that older databases lack.
 */
package com.brameza.xuepay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brameza.commerce.utils.Logger;

public class UserDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so onCreate must
     * always describe the schema of this version.
     */
    private static final int VERSION = 3;
    private static final String DBNAME = "syjones_user.db";

    public UserDbHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.log("DBHelper:onCreate");
        String sql =
                "create table t_person(_id integer primary key, "
                        + "user_sno varchar, "
                        + "user_phoneNumber varchar, user_nickname varchar, user_name varchar, "
                        + "univName varchar,"
                        + " department_name varchar, department_code varchar, classname varchar, "
                        + "classcode varchar, "
                        + "userHostelName varchar, gender varchar, idno varchar, sourcetype varchar,"
                        + " user_account varchar, "
                        + "SNO varchar, "
                        + "no_str varchar, " + "user_acclist varchar"
                        + ")";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.log("DBHelper:onUpgrade:oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Each block matches one exact old version: from 1, both columns are added, and from 2
        // only no_str, since those databases already have user_name. Fresh installs never reach
        // this code, because onCreate already includes both columns.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL("alter table t_person add user_name varchar(50)");
            sqLiteDatabase.execSQL("alter table t_person add no_str varchar(50)");
        }
        if (oldVersion == 2) {
            sqLiteDatabase.execSQL("alter table t_person add no_str varchar(50)");
        }
    }
}
