/*
 * Stores and reads rows of the credit table through an SQLite helper that is built once per
 * instance from the given context. Every method gets a database handle, runs one insert, delete,
 * update or query, and closes the handle before it returns, so no connection is held between
 * calls. Rows are written from Credit objects and rebuilt into them column by column. Updates
 * match rows on m_id, while the existence check matches on id, so a caller needs both values to
 * work with one card. The two list queries return null, not an empty list, when the handle is not
 * open.
 */
package com.fenreren.ars.sharedcar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.ars.sharedcar.entity.Credit;
import com.fenreren.ars.sharedcar.util.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

// 信用卡dao
public class CreditDBDao {
	
	// 上下文对象
	private Context context;
	/**
	 * Shared by every method; each call asks it for a fresh handle and closes that handle itself.
	 */
	MyDBOpenHelper dbOpenHelper;
	
	/**
	 * 构造函数
	 * @param context 上下文对象
	 */
	public CreditDBDao(Context context){
		this.context = context;
		// The helper is created here, but no database is opened until a method asks for a handle.
		dbOpenHelper = new MyDBOpenHelper(this.context);
	}
	
	/**
	 * @param credit 添加对象信息,向信用卡表中插入一条信用卡信息
	 */
	public void add(Credit credit){ 
		// 获得写的数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Only an open handle is written to; otherwise the method returns without doing anything
		// and without raising an error.
		if(db.isOpen()){
			// 内容提供者
			ContentValues values = new ContentValues();
			// 键值对方式保存
			// 添加一个列并添加数据
			values.put("id", credit.getId());
			// m_id is not among the columns put here, so on insert its value comes from the
			// database and not from the Credit object.
			values.put("user_id", credit.getUserId());
			values.put("bank", credit.getBank());
			values.put("card_no", credit.getCardNo());
			values.put("validaty_peroid", credit.getValidatyPeroid());
			values.put("quata", credit.getQuata());
			values.put("state", credit.getState());

			
			// 将values插入到信用卡表中
			db.insert("credit", null, values);
			// 关闭数据库
			db.close();
		}
	}

	/**
	 * @param userId   根据用户id删除信用卡信息 
	 */
	public void delete(int userId){
		// 获得读写数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Removes every card of one user: the int is bound as text, so userId 42 becomes the
		// argument "42" for user_id=?. A user with no cards deletes zero rows.
		if(db.isOpen()){
			// 将信用卡表中user_id=userId的记录删除
			db.delete("credit", "user_id=?", new String[]{String.valueOf(userId)});
			// 关闭数据库
			db.close();
		}
	}
	
	/**
	 * 删除全部信用卡信息
	 */
	public void deleteAll(){
		// 获得读写数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// An empty where clause makes SQLiteDatabase.delete leave out the WHERE part, so every row
		// of the credit table is removed.
		if(db.isOpen()){
			// 删除信用卡表中所有记录
			db.delete("credit", "", new String[]{});
			// 关闭数据库
			db.close();
		}
	}
	
	/**
	 * @param credit 信用卡信息对象   根据mId更新对应的信用卡信息
	 */
	public void update(Credit credit){
		// 获得读写数据库对象
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// All seven data columns are written, id included, so a changed id overwrites the stored
		// one; the row itself is chosen by m_id only.
		if(db.isOpen()){
			// 内容提供者
			ContentValues values = new ContentValues();
			// 键值对方式保存
			// 添加一个字段并添加数据
			values.put("id", credit.getId());
			values.put("user_id", credit.getUserId());
			values.put("bank", credit.getBank());
			values.put("card_no", credit.getCardNo());
			values.put("validaty_peroid", credit.getValidatyPeroid());
			values.put("quata", credit.getQuata());
			// If no row has the object's m_id, the update below changes zero rows and nothing else
			// happens.
			values.put("state", credit.getState());

			
			// 更新信用卡表中m_id对应的记录
			db.update("credit", values, "m_id=?", new String[]{String.valueOf(credit.getmId())});
			// 关闭数据库
			db.close();
		}
	}
	
	/**
	 * @param id  根据id判断信用卡信息是否存在
	 * @return boolean值
	 */
	public boolean find(int id){
		boolean result = false;
		// 获得读的数据库对象
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// result stays false when the handle is not open, so a closed database reads the same as a
		// missing id.
		if(db.isOpen()){
			// 按id进行查询
			Cursor cursor = db.query("credit", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
			// moveToFirst succeeds when at least one row matches, so duplicate ids still yield
			// true; the row contents are never read.
			if(cursor.moveToFirst()){
				result = true;
			}
			// Both cursor and handle are closed on this path, so nothing stays open after the
			// method returns.
			cursor.close();
			db.close();
		}
		return result;
	}
	
	/**
	 * @param state 状态  根据状态查询信用卡信息表
	 * @return List信用卡集合对象
	 */
	public List<Credit> findByState(String state){
		// Stays null if the handle is not open, so callers must check for null as well as for an
		// empty list.
		List<Credit> credits = null;
		// 获得读数据库对象
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// state is bound as the single selection argument; a state that matches no row gives an
		// empty list rather than null.
		if(db.isOpen()){
			// 按状态查询获得cursor对象
			Cursor cursor = db.query("credit", null, "state=?", new String[]{state}, null, null, null);
			// 实例化集合对象
			credits = new ArrayList<Credit>();
			// 遍历查询结果集
			while(cursor.moveToNext()){
				// 查询出一条记录便实例化一个信用卡对象
				Credit credit = new Credit();
				// 从光标中找到m_id列
				int m_id = cursor.getInt(cursor.getColumnIndex("m_id"));
				// 设置m_id
				credit.setmId(m_id);
				// 从光标中找到id列
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				// 设置id
				credit.setId(id);
				// 从光标中找到user_id列
				int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				// 设置user_id
				credit.setUserId(user_id);
				// 从光标中找到bank列
				String bank = cursor.getString(cursor.getColumnIndex("bank"));
				// 设置列值
				credit.setBank(bank);
				// 从光标中找到card_no列
				String card_no = cursor.getString(cursor.getColumnIndex("card_no"));
				// 设置card_no列值
				credit.setCardNo(card_no);
			
				// 从光标中找到validaty_peroid列
				String validaty_peroid = cursor.getString(cursor.getColumnIndex("validaty_peroid"));
				// 设置validaty_peroid列
				credit.setValidatyPeroid(validaty_peroid);
				
				// 从光标中找到quata列
				String quata = cursor.getString(cursor.getColumnIndex("quata"));
				// 设置quata列
				credit.setQuata(quata);
				
				// 从光标中找到state列
				String state_  = cursor.getString(cursor.getColumnIndex("state"));
				// 设置state列
				credit.setState(state_);
				
				// 将信用卡对象添加到集合对象中
				credits.add(credit);
			}
			// 关闭游标
			cursor.close();
			// 关闭数据库
			db.close();
		}
		// Each element is a fresh Credit filled from one row, in the order the query returned
		// them; no sort order is requested.
		return credits;
	}
	
	/**
	 * @return List信用卡对象信息集合对象  查询所有的信用卡信息表
	 */
	public List<Credit> findAll(){
		// Same mapping as findByState but with no selection, so every row of the credit table is
		// read; null again means the handle was not open.
		List<Credit> credits = null;
		// 获得读数据库对象
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Columns are looked up by name on every row, so the loop depends on the table holding
		// m_id, id, user_id, bank, card_no, validaty_peroid, quata and state under exactly these
		// spellings.
		if(db.isOpen()){
			// 查询所有获得cursor对象
			Cursor cursor = db.query("credit", null, null, null, null, null, null);
			// 实例化集合对象
			credits = new ArrayList<Credit>();
			// 遍历查询结果集
			while(cursor.moveToNext()){
				// 查询出一条记录便实例化一个信用卡对象
				Credit credit = new Credit();
				// 从光标中找到m_id列
				int m_id = cursor.getInt(cursor.getColumnIndex("m_id"));
				// 设置m_id
				credit.setmId(m_id);
				// 从光标中找到id列
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				// 设置id
				credit.setId(id);
				// 从光标中找到user_id列
				int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				// 设置user_id
				credit.setUserId(user_id);
				// 从光标中找到bank列
				String bank = cursor.getString(cursor.getColumnIndex("bank"));
				// 设置列值
				credit.setBank(bank);
				// 从光标中找到card_no列
				String card_no = cursor.getString(cursor.getColumnIndex("card_no"));
				// 设置card_no列值
				credit.setCardNo(card_no);
			
				// 从光标中找到validaty_peroid列
				String validaty_peroid = cursor.getString(cursor.getColumnIndex("validaty_peroid"));
				// 设置validaty_peroid列
				credit.setValidatyPeroid(validaty_peroid);
				
				// 从光标中找到quata列
				String quata = cursor.getString(cursor.getColumnIndex("quata"));
				// 设置quata列
				credit.setQuata(quata);
				
				// 从光标中找到state列
				String state  = cursor.getString(cursor.getColumnIndex("state"));
				// 设置state列
				credit.setState(state);
				
				// 将信用卡对象添加到集合对象中
				credits.add(credit);
			}
			// 关闭游标
			cursor.close();
			// 关闭数据库
			db.close();
		}
		// An empty table gives an empty list; null comes back only when the handle could not be
		// used.
		return credits;
	}
}
