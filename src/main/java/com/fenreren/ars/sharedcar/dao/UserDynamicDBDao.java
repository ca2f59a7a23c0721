/*
 * Keeps per-user status rows in the user_dynamic table in step with UserDynamic objects. Unlike
 * the other tables here, these rows carry no id column. add writes user_id and three more fields,
 * update targets a row by m_id, find and delete both select by user_id, and findAll returns every
 * row. There is no method to clear the whole table. Each call gets a handle from the helper, runs
 * one statement and closes the handle.
 */
package com.fenreren.ars.sharedcar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.ars.sharedcar.entity.UserDynamic;
import com.fenreren.ars.sharedcar.util.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicDBDao {

	// 上下文对象
	private Context context;
	/**
	 * Created in the constructor and reused; no handle stays open between calls.
	 */
	MyDBOpenHelper dbOpenHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public UserDynamicDBDao(Context context) {
		this.context = context;
		dbOpenHelper = new MyDBOpenHelper(this.context);
	}

	/**
	 * @param userDynamic
	 *            添加对象信息,向用户动态表中插入一条记录
	 */
	public void add(UserDynamic userDynamic) {
		// 获得写的数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// If the handle is not open, the row is silently not written.
		if (db.isOpen()) {
			// 内容提供者
			ContentValues values = new ContentValues();
			// 键值对方式保存
			// 添加一个列名并添加数据
			values.put("user_id", userDynamic.getUserId());
			// No id or m_id is written. The row is found later by user_id in find and delete, and
			// by m_id in update.
			values.put("join_status", userDynamic.getJoinStatus());
			values.put("wanshan_flg", userDynamic.getWanshanFlg());
			values.put("account_balance", userDynamic.getAccountBalance());

			// 将values插入到user_dynamic表中
			db.insert("user_dynamic", null, values);
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * @param user_id
	 *            根据user_id删除信息
	 */
	public void delete(int user_id) {
		// 获得读写数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Removes every row of that user, not just one; a user_id of 3 is bound as "3".
		if (db.isOpen()) {
			// 将用户动态表中user_id=user_id的记录删除
			db.delete("user_dynamic", "user_id=?",
					new String[] { String.valueOf(user_id) });
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * @param userDynamic
	 *            更新用户动态表的一条记录对象
	 */
	public void update(UserDynamic userDynamic) {
		// 获得读写数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// user_id is rewritten too, so an object whose user_id changed moves the row to the new
		// user, while m_id stays the key.
		if (db.isOpen()) {
			// 内容提供者
			ContentValues values = new ContentValues();
			// 键值对方式保存
			// 添加一个字段并添加数据
			values.put("user_id", userDynamic.getUserId());
			values.put("join_status", userDynamic.getJoinStatus());
			values.put("wanshan_flg", userDynamic.getWanshanFlg());
			values.put("account_balance", userDynamic.getAccountBalance());

			// 更新用户动态信息表
			db.update("user_dynamic", values,
					"m_id=?", new String[] { String.valueOf(userDynamic
							.getmId()) });
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * @param user_id
	 *            用户id  查询用户的用户动态信息
	 * @return boolean
	 */
	public boolean find(int user_id) {
		// Unlike the other find methods, this one checks by user_id, so it tells whether a user
		// already has a status row.
		boolean result = false;
		// 获得读的数据库对象
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// 按用户id进行查询
			Cursor cursor = db.query("user_dynamic",
					null, "user_id=?", new String[] { String.valueOf(user_id) },
					null, null, null);
			// One or more matching rows give true.
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * @return List对象  查询所有的用户动态信息表
	 */
	public List<UserDynamic> findAll() {
		// Null only when the handle is not open; an empty table gives an empty list.
		List<UserDynamic> userDynamics = null;
		// 获得读数据库对象
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Each of m_id, user_id, join_status, wanshan_flg and account_balance is located by name,
		// so the table must hold these columns.
		if (db.isOpen()) {
			// 查询所有获得cursor对象
			Cursor cursor = db.query("user_dynamic",
					null, null, null, null, null, null);
			// 实例化集合对象
			userDynamics = new ArrayList<UserDynamic>();
			// 遍历查询结果集
			while (cursor.moveToNext()) {
				// 查询出一条记录便实例化一个user_dynamic对象
				UserDynamic userDynamic = new UserDynamic();
				// 从光标中找到m_id列
				int m_id = cursor.getInt(cursor.getColumnIndex("m_id"));
				// 设置m_id
				userDynamic.setmId(m_id);

				// 从光标中找到user_id列
				int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				// 设置user_id
				userDynamic.setUserId(user_id);

				// 从光标中找到join_status列
				String join_status = cursor.getString(cursor
						.getColumnIndex("join_status"));
				// 设置join_status列
				userDynamic.setJoinStatus(join_status);

				// 从光标中找到wanshan_flg列
				String wanshan_flg = cursor.getString(cursor
						.getColumnIndex("wanshan_flg"));
				// 设置wanshan_flg列
				userDynamic.setWanshanFlg(wanshan_flg);

				// 从光标中找到account_balance列
				String account_balance = cursor.getString(cursor
						.getColumnIndex("account_balance"));
				// 设置账户余额列
				userDynamic.setAccountBalance(account_balance);
				// 用户动态信息对象的集合对象
				userDynamics.add(userDynamic);
			}
			// 关闭游标
			cursor.close();
			// 关闭数据库
			db.close();
		}
		// account_balance comes back as a string, exactly as stored; no parsing happens here.
		return userDynamics;
	}
}
