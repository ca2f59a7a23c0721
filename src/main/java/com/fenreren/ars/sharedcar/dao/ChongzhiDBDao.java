/*
 * Stores recharge records in the recharge_record table of the database opened by MyDBOpenHelper.
 * Every method gets its own database handle, performs one insert, delete, update or query, and
 * closes the handle before returning, so no connection is kept between calls. Rows are matched on
 * different columns: delete uses user_id, update uses m_id and find uses id. When the handle is
 * not open, writes do nothing, find returns false and findAll returns null.
 */
package com.fenreren.ars.sharedcar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.ars.sharedcar.entity.Chongzhi;
import com.fenreren.ars.sharedcar.util.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ChongzhiDBDao {

	private Context context;
	MyDBOpenHelper dbOpenHelper;

	public ChongzhiDBDao(Context context) {
		this.context = context;
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	public void add(Chongzhi chongzhi) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("id", chongzhi.getId());
			values.put("user_id", chongzhi.getUserId());
			values.put("money", chongzhi.getMoney());
			values.put("category_detail", chongzhi.getCategoryDetail());
			values.put("update_time", chongzhi.getUpdateTime());
			db.insert("recharge_record", null, values);
			db.close();
		}
	}

	/**
	 * Removes every recharge record of that user, not a single record.
	 */
	public void delete(int userId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			String where = "user_id=?";
			String[] whereValue = { String.valueOf(userId) };
			db.delete("recharge_record", where, whereValue);
			db.close();
		}
	}

	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Android's delete adds no WHERE clause for an empty string, so this removes every
			// recharge row for all users.
			String where = "";
			String[] whereValue = {};
			db.delete("recharge_record", where, whereValue);
			db.close();
		}
	}


	/**
	 * Matches on m_id, so the record must carry the m_id read back by findAll. id and user_id are
	 * rewritten too, so changed values are stored.
	 */
	public void update(Chongzhi chongzhi) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("id", chongzhi.getId());
			values.put("user_id", chongzhi.getUserId());
			values.put("money", chongzhi.getMoney());
			values.put("category_detail", chongzhi.getCategoryDetail());
			values.put("update_time", chongzhi.getUpdateTime());
			
			db.update("recharge_record", values, "m_id"
					+ "=?", new String[] { String.valueOf(chongzhi.getmId()) });
			db.close();
		}
	}
	
	/**
	 * Looks up by the id column, not m_id, and returns true as soon as one matching row exists.
	 */
	public boolean find(int id){
		
		boolean result = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen())
		{
			Cursor cursor=db.query("recharge_record",null,"id=?",new String[]{String.valueOf(id)}, null, null, null);
			if(cursor.moveToFirst()){
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * Returns an empty list when the table has no rows, and null only when the database is not
	 * open. No ordering is given, so rows come in whatever order SQLite returns them.
	 */
	public List<Chongzhi> findAll() {

		List<Chongzhi> result = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("recharge_record", null, null,
					null, null, null, null);
			result = new ArrayList<Chongzhi>();
			while (cursor.moveToNext()) {

				Chongzhi chongzhi = new Chongzhi();

				// Each column is read by name, so the table must have m_id, id, user_id, money,
				// category_detail and update_time.
				int mId = cursor.getInt(cursor.getColumnIndex("m_id"));
				chongzhi.setmId(mId);
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				chongzhi.setId(id);
				int userId=cursor.getInt(cursor.getColumnIndex("user_id"));
				chongzhi.setUserId(userId);
				String money=cursor.getString(cursor.getColumnIndex("money"));
				chongzhi.setMoney(money);
				String categoryDetal=cursor.getString(cursor.getColumnIndex("category_detail"));
				chongzhi.setCategoryDetail(categoryDetal);
				String update_time=cursor.getString(cursor.getColumnIndex("update_time"));
				chongzhi.setUpdateTime(update_time);
				result.add(chongzhi);
			}
			cursor.close();
			db.close();
		}
		return result;

	}



}
