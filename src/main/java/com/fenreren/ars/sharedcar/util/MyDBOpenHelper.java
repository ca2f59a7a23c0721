/*
 * Creates the local SQLite database "sharedCar.db", which holds cached contacts, cards, invoices,
 * recharge records, points, user status and bills. onCreate runs only when the database file does
 * not yet exist. It builds every table with its own autoincrement m_id key, separate from the id
 * and user_id columns.
 */
package com.fenreren.ars.sharedcar.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

	public MyDBOpenHelper(Context context) {
		// Schema version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing databases
		// instead of onCreate.
		super(context, "sharedCar.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE IF NOT EXISTS contact (m_id integer primary key autoincrement,"
				+ "id integer, user_id integer,name varchar(20), tel varchar(15), relationship varchar(10))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS credit (m_id integer primary key autoincrement,"
				+ "id integer, user_id integer,bank varchar(20), card_no varchar(20), validaty_peroid varchar(10),quata varchar(10),state varchar(2))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS invoices (m_id integer primary key autoincrement,"
				+ "id integer, user_id integer,order_id integer, money varchar(20), invoice_title varchar(200),create_time varchar(20))");
		
		
		
		db.execSQL("CREATE TABLE IF NOT EXISTS recharge_record (m_id integer primary key autoincrement,"
				+ "id integer, user_id integer,money integer, update_time varchar(20))");
		// Adds category_detail straight after the table is created, so on a fresh database the
		// recharge_record table ends up with this extra column.
		db.execSQL("ALTER TABLE recharge_record ADD COLUMN category_detail varchar(50)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS user_points (m_id integer primary key autoincrement,"
				+ "id integer, user_id integer,type varchar(20),notes varchar(20), points integer, add_time varchar(20))");
		
		
		db.execSQL("CREATE TABLE IF NOT EXISTS user_dynamic (m_id integer primary key autoincrement,"
				+ "user_id integer,join_status varchar(4), wanshan_flg varchar(2), account_balance varchar(20), score integer)");
		
		// status, bill_type and pay_type are stored as short strings, while amount is an integer.
		db.execSQL("CREATE TABLE IF NOT EXISTS user_bills (m_id integer primary key autoincrement,"
				+ "user_id integer,info_id integer,order_id integer,bill_type varchar(4), amount integer, pay_type varchar(4), status varchar(4),pay_time varchar(20) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
