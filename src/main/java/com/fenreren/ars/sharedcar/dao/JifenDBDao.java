/*
 * Maps points records between Jifen objects and the user_points table. add and update write six
 * fields, findAll rebuilds a Jifen from every row, find reports whether an id exists, and the
 * delete methods clear either one user's rows or the whole table. Every call gets its own handle
 * from the shared helper and closes it before returning. update picks the row by m_id, and find
 * picks it by id.
 */
package com.fenreren.ars.sharedcar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.ars.sharedcar.entity.Jifen;
import com.fenreren.ars.sharedcar.util.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class JifenDBDao {

	private Context context;
	/**
	 * Created in the constructor and reused by every method, each of which opens and closes its
	 * own handle.
	 */
	MyDBOpenHelper dbOpenHelper;
	
	/**
	 * @param context
	 *            上下文对象
	 */
	public JifenDBDao(Context context) {
		this.context = context;
		dbOpenHelper = new MyDBOpenHelper(this.context);
	}

	/**
	 * 添加积分记录
	 * 
	 * @param jifen 积分对象
	 */
	public void add(Jifen jifen) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// When the handle is not open, the record is dropped without notice.
		if (db.isOpen()) {
			// 内容提供者
			ContentValues values = new ContentValues();

			values.put("id", jifen.getId());
			values.put("user_id", jifen.getUserId());
			values.put("notes", jifen.getNotes());
			values.put("type", jifen.getType());
			values.put("points", jifen.getPoints());
			// m_id is left out of the values, so it is set by the database on insert and later
			// serves as the key for update.
			values.put("add_time", jifen.getAddTime());

			// 将values插入 表中
			db.insert("user_points", null, values);
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * 积分表中根据user_id删除记录
	 * 
	 * @param user_id 用户id
	 */
	public void delete(int user_id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes every points row of the user; an int such as 15 is bound as "15".
			db.delete("user_points", "user_id=?",
					new String[] { String.valueOf(user_id) });
			db.close();
		}
	}

	/**
	 * 删除积分表中所有元素
	 */
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// With an empty where clause no WHERE is added, so all rows of user_points are
			// deleted.
			db.delete("user_points", "", new String[] {});
			db.close();
		}
	}

	/**
	 * 更新积分表
	 * 
	 * @param jifen 积分对象
	 */
	public void update(Jifen jifen) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();

			values.put("id", jifen.getId());
			values.put("user_id", jifen.getUserId());
			values.put("notes", jifen.getNotes());
			values.put("type", jifen.getType());
			values.put("points", jifen.getPoints());
			values.put("add_time", jifen.getAddTime());

			// 更新表
			db.update("user_points", values, "m_id=?",
					new String[] { String.valueOf(jifen.getmId()) });
			db.close();
		}
	}

	/**
	 * 根据id查找是否存在
	 * 
	 * @param id 积分记录id
	 * @return 是否存在
	 */
	public boolean find(int id) {
		boolean result = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("user_points", null,
					"id=?", new String[] { String.valueOf(id) }, null, null,
					null);
			// Any matching row makes the result true, however many there are.
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * 查找积分表中所有元素
	 * 
	 * @return 积分集合对象
	 */
	public List<Jifen> findAll() {
		// Stays null when the handle is not open; otherwise the list is created even if no rows
		// follow.
		List<Jifen> jifens = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("user_points", null,
					null, null, null, null, null);
			jifens = new ArrayList<Jifen>();
			while (cursor.moveToNext()) {
				Jifen jifen = new Jifen();
				// 查询m_id
				int m_id = cursor.getInt(cursor.getColumnIndex("m_id"));
				jifen.setmId(m_id);

				// 查询id
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				jifen.setId(id);

				// 用户Id
				int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				jifen.setUserId(user_id);

				// 备注
				String notes = cursor.getString(cursor.getColumnIndex("notes"));
				jifen.setNotes(notes);

				// 类型
				String type = cursor.getString(cursor.getColumnIndex("type"));
				jifen.setType(type);

				// 积分
				int points = cursor.getInt(cursor.getColumnIndex("points"));
				// points is read with getInt like the ids, while notes, type and add_time are kept
				// as strings.
				jifen.setPoints(points);

				// 添加时间
				String addTime = cursor.getString(cursor.getColumnIndex("add_time"));
				jifen.setAddTime(addTime);

				// 将积分对象添加到集合对象中
				jifens.add(jifen);
			}
			// 关闭游标
			cursor.close();
			// 关闭数据库
			db.close();
		}
		return jifens;
	}
}
