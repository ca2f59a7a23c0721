/*
 * Stores contact rows, each holding a name, tel and relationship for a user, in the contact table.
 * Each call opens its own handle, does one operation and closes it, so nothing stays open between
 * calls. delete and find match on user_id, while update matches on m_id. An unopened handle makes
 * writes do nothing, find return false and findAll return null.
 */
package com.fenreren.ars.sharedcar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreren.ars.sharedcar.entity.Contact;
import com.fenreren.ars.sharedcar.util.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDBDao {

	private Context context;
	MyDBOpenHelper dbOpenHelper;

	public ContactDBDao(Context context) {
		this.context = context;
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	public void add(Contact contact) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("id", contact.getId());
			values.put("user_id", contact.getUserId());
			values.put("name", contact.getName());
			values.put("tel", contact.getTel());
			values.put("relationship", contact.getRelationship());
			db.insert("contact", null, values);
			db.close();
		}
	}

	/**
	 * Removes every contact of that user, not a single contact.
	 */
	public void delete(int userId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			String where = "user_id=?";
			String[] whereValue = { String.valueOf(userId) };
			db.delete("contact", where, whereValue);
			db.close();
		}
	}

	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// An empty where string makes delete remove all rows of the contact table.
			String where = "";
			String[] whereValue = {};
			db.delete("contact", where, whereValue);
			db.close();
		}
	}

	/**
	 * Writes id, user_id, name and tel to the row with the given m_id. relationship is not in the
	 * values, so its stored value stays as it was.
	 */
	public void update(Contact contact) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("id", contact.getId());
			values.put("user_id", contact.getUserId());
			values.put("name", contact.getName());
			values.put("tel", contact.getTel());
			db.update("contact", values, "m_id"
					+ "=?", new String[] { String.valueOf(contact.getmId()) });
			db.close();
		}
	}
	
	/**
	 * Answers whether the user has at least one contact, matching on user_id rather than a record
	 * id.
	 */
	public boolean find(int userId){
		
		boolean result = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen())
		{
			Cursor cursor=db.query("contact",null,"user_id =?",new String[]{String.valueOf(userId)}, null, null, null);
			if(cursor.moveToFirst()){
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	public List<Contact> findAll() {

		// Stays null if the database is not open. Otherwise an empty list means there are no
		// contacts.
		List<Contact> result = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("contact", null, null,
					null, null, null, null);
			result = new ArrayList<Contact>();
			while (cursor.moveToNext()) {

				Contact contact = new Contact();

				// Columns are read by name, so the table must have m_id, id, user_id, name, tel
				// and relationship.
				int mId = cursor.getInt(cursor.getColumnIndex("m_id"));
				contact.setmId(mId);
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				contact.setId(id);
				int userId=cursor.getInt(cursor.getColumnIndex("user_id"));
				contact.setUserId(userId);
				String name=cursor.getString(cursor.getColumnIndex("name"));
				contact.setName(name);
				String tel=cursor.getString(cursor.getColumnIndex("tel"));
				contact.setTel(tel);
				String relationship=cursor.getString(cursor.getColumnIndex("relationship"));
				contact.setRelationship(relationship);
				result.add(contact);
			}
			cursor.close();
			db.close();
		}
		return result;

	}



}
