/*
 * Moves bill records between Zhangdan objects and the user_bills table. add and update write eight
 * columns, and info_id plays the role that id plays in the sibling tables. find looks bills up by
 * info_id, update picks the row by m_id, delete removes one user's bills and deleteAll empties the
 * table. findAll rebuilds a Zhangdan from every row. Each method gets a handle from the helper,
 * runs a single statement and closes the handle before returning.
 */
package com.fenreren.ars.sharedcar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.ars.sharedcar.entity.Zhangdan;
import com.fenreren.ars.sharedcar.util.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ZhangdanDBDao {

	private Context context;
	/**
	 * Built once in the constructor; every method gets its own handle from it and closes that
	 * handle.
	 */
	MyDBOpenHelper dbOpenHelper;

	/**
	 * @param context
	 *            上下文对象
	 */
	public ZhangdanDBDao(Context context) {
		this.context = context;
		dbOpenHelper = new MyDBOpenHelper(this.context);
	}

	/**
	 * Inserts one bill row built from the object's eight fields. m_id is not among them, so on
	 * insert its value comes from the database.
	 */
	public void add(Zhangdan zhangdan) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// A handle that is not open makes the call do nothing.
		if (db.isOpen()) {
			// 内容提供者
			ContentValues values = new ContentValues();

			values.put("info_id", zhangdan.getInfoId());
			values.put("user_id", zhangdan.getUserId());
			values.put("order_id", zhangdan.getOrderId());
			values.put("bill_type", zhangdan.getBillType());
			values.put("amount", zhangdan.getAmount());
			values.put("pay_type", zhangdan.getPayType());
			values.put("status", zhangdan.getStatus());
			values.put("pay_time", zhangdan.getPayTime());
	
			
			// The value that insert returns is not kept, so callers cannot learn the new row's
			// m_id from this method.
			db.insert("user_bills", null, values);
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * 账单表中根据user_id删除记录
	 * 
	 * @param userId 用户id
	 */
	public void delete(int userId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// userId 9 is bound as "9". All bills of that user are removed, or none if the user
			// has none.
			db.delete("user_bills", "user_id=?",
					new String[] { String.valueOf(userId) });
			db.close();
		}
	}

	/**
	 * 删除账单表中所有元素
	 */
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// An empty where clause adds no WHERE, so every bill row is deleted.
			db.delete("user_bills", "", new String[] {});
			db.close();
		}
	}

	/**
	 * 更新账单表
	 * 
	 * @param zhangdan 账单对象
	 */
	public void update(Zhangdan zhangdan) {
		// 获得读写数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// All eight fields are written, info_id included, so the stored info_id follows the
		// object.
		if (db.isOpen()) {
			// 内容提供者
			ContentValues values = new ContentValues();
			// 键值对方式保存
			// 添加一个字段并添加数据
			values.put("info_id", zhangdan.getInfoId());
			values.put("user_id", zhangdan.getUserId());
			values.put("order_id", zhangdan.getOrderId());
			values.put("bill_type", zhangdan.getBillType());
			values.put("amount", zhangdan.getAmount());
			values.put("pay_type", zhangdan.getPayType());
			values.put("status", zhangdan.getStatus());
			// The row is chosen by m_id below, so a bill whose m_id matches no row is left
			// unchanged without notice.
			values.put("pay_time", zhangdan.getPayTime());
	
			// 按m_id更新相应信息
			db.update("user_bills", values, "m_id=?",
					new String[] { String.valueOf(zhangdan.getmId()) });
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * 根据info_id查找是否存在
	 * 
	 * @param id 账单info_id
	 * @return 是否存在
	 */
	public boolean find(int id) {
		boolean result = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// The parameter named id is compared with info_id, the column that add fills from
			// getInfoId.
			Cursor cursor = db.query("user_bills", null,
					"info_id=?", new String[] { String.valueOf(id) }, null,
					null, null);
			// The first matching row is enough to return true.
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * 查找账单表中所有元素
	 * 
	 * @return 账单集合对象
	 */
	public List<Zhangdan> findAll() {
		// Null is returned only when the handle is not open; an empty table still yields an empty
		// list.
		List<Zhangdan> zhangdans = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("user_bills", null,
					null, null, null, null, null);
			zhangdans = new ArrayList<Zhangdan>();
			while (cursor.moveToNext()) {
				Zhangdan zhangdan = new Zhangdan();
				// 查询m_id
				int m_id = cursor.getInt(cursor.getColumnIndex("m_id"));
				zhangdan.setmId(m_id);

				// 从光标中找到info_id列
				int id = cursor.getInt(cursor.getColumnIndex("info_id"));
				// The local named id holds info_id; this mapping has no separate id column for
				// bills.
				zhangdan.setInfoId(id);

				// 查询用户id
				int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				zhangdan.setUserId(user_id);

				// 查询订单Id
				int order_id = cursor.getInt(cursor.getColumnIndex("order_id"));
				zhangdan.setOrderId(order_id);

				// 查询账单类型
				String bill_type = cursor.getString(cursor
						.getColumnIndex("bill_type"));
				zhangdan.setBillType(bill_type);

				// 账单金额
				String amount = cursor.getString(cursor
						.getColumnIndex("amount"));
				// amount stays a string here, just as add stored it, with no numeric conversion.
				zhangdan.setAmount(amount);

				// 支付类型
				String pay_type = cursor.getString(cursor
						.getColumnIndex("pay_type"));
				zhangdan.setPayType(pay_type);

				// 账单状态
				String status = cursor.getString(cursor.getColumnIndex("status"));
				zhangdan.setStatus(status);
				
				// 支付时间
				String pay_time = cursor.getString(cursor
						.getColumnIndex("pay_time"));
				zhangdan.setPayTime(pay_time);
				
				// 将账单对象添加到集合对象中
				zhangdans.add(zhangdan);
			}
			// 关闭游标
			cursor.close();
			// 关闭数据库
			db.close();
		}
		// Bills come back in the order the query returned them, since no sort order is requested.
		return zhangdans;
	}
}
