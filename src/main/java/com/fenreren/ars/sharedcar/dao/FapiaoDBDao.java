/*
 * Keeps invoice records in the invoices table in step with Fapiao objects. add and update copy six
 * fields into a row, findAll copies each row back, find checks whether an id is present, and the
 * delete methods remove one user's rows or all rows. Each method gets a handle from the shared
 * helper, runs one statement and closes the handle, so calls share no open connection. Rows are
 * updated by m_id but looked up by id.
 */
package com.fenreren.ars.sharedcar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.ars.sharedcar.entity.Fapiao;
import com.fenreren.ars.sharedcar.util.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FapiaoDBDao {
	
	private Context context;
	/**
	 * Built once in the constructor; every method gets its own handle from it and closes that
	 * handle.
	 */
	MyDBOpenHelper dbOpenHelper;
	
	/**
	 * @param context 上下文对象
	 */
	public FapiaoDBDao(Context context){
		this.context=context;
		dbOpenHelper = new MyDBOpenHelper(this.context);
	}
	
	
	/**
	 * 添加发票
	 * @param fapiao 发票对象
	 */
	
	public void add(Fapiao fapiao){
		
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Nothing is inserted and no error is raised when the handle is not open.
		if(db.isOpen()){
			//内容提供者
			ContentValues values = new ContentValues();
			
			values.put("id", fapiao.getId());
			values.put("user_id", fapiao.getUserId());
			values.put("order_id", fapiao.getOrderId());
			values.put("money", fapiao.getMoney());
			values.put("invoice_title", fapiao.getInvoiceTitle());
			// m_id is not written, so on insert its value comes from the database rather than from
			// the Fapiao object.
			values.put("create_time", fapiao.getCreateTime());
			
			//将values插入 表中
			db.insert("invoices", null, values);
			//关闭数据库
			db.close();
		}
	}
	
	/**
	 * 发票表中根据user_id删除记录
	 * @param userId 用户id
	 */
	public void delete(int userId){
		SQLiteDatabase db=dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			// userId is bound as text, so 7 becomes "7". All invoices of that user are removed,
			// and an unknown user removes nothing.
			db.delete("invoices", "user_id=?", new String[]{String.valueOf(userId)});
			db.close();
		}
	}
	
	/**
	 * 删除发票表中所有元素
	 */
	public void deleteAll(){
		SQLiteDatabase db=dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			// The empty where clause leaves out WHERE entirely, which clears the whole invoices
			// table.
			db.delete("invoices", "", new String[]{});
			db.close();
		}
	}
	
	/**
	 * 更新发票表
	 * @param fapiao 发票对象
	 */
	public void update(Fapiao fapiao){
		SQLiteDatabase db=dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values=new ContentValues();
			
			//添加字段
			values.put("id", fapiao.getId());
			values.put("user_id", fapiao.getUserId());
			values.put("order_id", fapiao.getOrderId());
			values.put("money", fapiao.getMoney());
			values.put("invoice_title", fapiao.getInvoiceTitle());
			values.put("create_time", fapiao.getCreateTime());
			
			//更新表
			db.update("invoices", values, "m_id=?",new String[]{String.valueOf(fapiao.getmId())});
			db.close();	
		}
	}
	
	/**
	 * 根据id查找是否存在
	 * @param id 发票id
	 * @return 是否存在
	 */
	public boolean find(int id){
		boolean result=false;
		SQLiteDatabase db=dbOpenHelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor=db.query("invoices", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
			// True as soon as one row carries the id; the row contents are not read.
			if(cursor.moveToFirst()){ 
				result=true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}
	
	/**
	 * 查找发票表中所有元素
	 * @return 发票集合对象
	 */
	public List<Fapiao> findAll(){
		// Null is returned only when the handle is not open; an empty table yields an empty list.
		List<Fapiao> fapiaos = null;
		
		SQLiteDatabase  db= dbOpenHelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor=db.query("invoices", null, null, null, null, null, null);
			fapiaos=new ArrayList<Fapiao>();
			while(cursor.moveToNext()){
				Fapiao fapiao=new Fapiao();
				//查询m_id
				int m_id=cursor.getInt(cursor.getColumnIndex("m_id"));
				fapiao.setmId(m_id);
				
				//查询id
				int id=cursor.getInt(cursor.getColumnIndex("id"));
				fapiao.setId(id);
				
				//查询用户UserId
				int user_id=cursor.getInt(cursor.getColumnIndex("user_id"));
				fapiao.setUserId(user_id);
				
				//查询订单Id
				int order_id=cursor.getInt(cursor.getColumnIndex("order_id"));
				fapiao.setOrderId(order_id);
				
				//查询发票金额
				String money=cursor.getString(cursor.getColumnIndex("money"));
				// money is read as a string and handed on without conversion, just as add stored
				// it.
				fapiao.setMoney(money);
				
				//查询发票抬头
				String invoice_title=cursor.getString(cursor.getColumnIndex("invoice_title"));
				fapiao.setInvoiceTitle(invoice_title);
				
				//查询创建时间
				String create_time=cursor.getString(cursor.getColumnIndex("create_time"));
				fapiao.setCreateTime(create_time);
				
				//将发票对象添加到集合对象中
				fapiaos.add(fapiao);
			}
			//关闭游标
			cursor.close();
			//关闭数据库
			db.close();
		}
		return fapiaos;
	}
}
