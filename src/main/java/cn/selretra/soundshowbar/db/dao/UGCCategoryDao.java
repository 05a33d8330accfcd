/*
 * Stores and reads rows of the ugc_category table, which link a ugcid to a numeric category type
 * and, for type 4, also to a user id. Rows of types 1, 2 and 3, and each user's type 4 rows, are
 * read and cleared through fixed type filters. Type 3 and type 4 reads can be paged with a SQLite
 * LIMIT string. Writes go through save, which probes with exists on the same key it then inserts
 * or updates. The list save wraps those single saves in one transaction on the shared mDb handle
 * from BaseDao.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.UGCCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class UGCCategoryDao extends BaseDao{

	public UGCCategoryDao(Context context) {
		super(context);
	}

	/**
	 * Runs the given selection against ugc_category and reports whether at least one row matches;
	 * a null cursor counts as no match. Only the presence of a first row is tested, so the columns
	 * fetched don't change the result.
	 */
	private boolean exists(String strSelection, String[] selectionArgs){
		Cursor cursor = mDb.query("ugc_category", UGCCategoryModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		boolean found = false;
		if(cursor != null){
			found = cursor.moveToFirst();
			cursor.close();
		}
		return found;
	}
	
	
	/**
	 * 按ugcid和分类类型获取
	 * @param ugcid
	 * @param type
	 */
	public UGCCategoryModel get(long ugcid,int type){
		// Returns the first row matching both keys, or null when nothing matches or the cursor is
		// null. Type 4 rows for several users can share one ugcid and type, and this lookup
		// returns only one of them.
		String strSelection = "ugcid = ? AND type = ?";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(type) };
		
		Cursor cursor = mDb.query("ugc_category", UGCCategoryModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		
		UGCCategoryModel ugcCategoryModel = null;
		if(cursor != null){
			if(cursor.moveToFirst()){
				ugcCategoryModel = UGCCategoryModel.parse(cursor);
			}
			
			cursor.close();
		}
		
		return ugcCategoryModel;
	}
	
	/**
	 * 不存在则插入，否则更新
	 * @param ugcCategoryModel
	 */
	public boolean save(UGCCategoryModel ugcCategoryModel){
		// The flag turns false only when irowid is -1. Insert returns -1 on failure, but update
		// returns the number of rows changed, so an update that reaches zero rows still counts as
		// success.
		boolean isSuccess = true;

		long irowid = -1;
		String strSelection = "ugcid = ? AND type = ?";
		String [] selectionArgs = { String.valueOf(ugcCategoryModel.getUgcid()),String.valueOf(ugcCategoryModel.getType())};
		// Type 4 rows are also keyed by uid, so one ugcid can hold a separate type 4 row for each
		// user. The uid is read back from the model's own ContentValues, so the lookup key matches
		// the value being written.
		if (ugcCategoryModel.getType() == 4) {
			strSelection = "ugcid = ? AND type = ? AND uid = ?";
			selectionArgs = new String[]{ String.valueOf(ugcCategoryModel.getUgcid()),String.valueOf(ugcCategoryModel.getType()),
					ugcCategoryModel.toContentValues().getAsString("uid")};
		}
		// Looking the row up first means saving the same (ugcid, type) pair, plus uid for type 4,
		// again updates it in place instead of adding a second row.
		if (!exists(strSelection, selectionArgs)) {
			irowid = mDb.insert("ugc_category", null, ugcCategoryModel.toContentValues());
		} else {
			irowid = mDb.update("ugc_category", ugcCategoryModel.toContentValues(), strSelection, selectionArgs);
		}

		if (irowid == -1) {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * 在一个事务中保存全部，遇到失败即停止
	 * @param ugcCategoryModelList
	 */
	public boolean save(List<UGCCategoryModel> ugcCategoryModelList){
		// All saves share one transaction. The first failure stops the loop and skips
		// setTransactionSuccessful, so endTransaction in finally rolls back every row written so
		// far and the list is stored whole or not at all. An empty list commits nothing and
		// returns true.
		boolean isSuccess = true; 
		try{
			
			mDb.beginTransaction();
			for(UGCCategoryModel model : ugcCategoryModelList){
				isSuccess = save(model);
				if(!isSuccess){
					break;
				}
			}
			if(isSuccess){
				mDb.setTransactionSuccessful();
			}
			
		}finally{
			mDb.endTransaction();
		}
		return isSuccess;
	}
	
	/**
	 * 分页获取热门的UGCID
	 * @param index
	 * @param limit
	 */
	public List<UGCCategoryModel> getHotUGCID(int index,int limit){
		String strSelection = "type = ? ";
		String[] selectionArgs = { String.valueOf(3) };
		// SQLite reads this as "offset,count": index 20 and limit 10 give "20,10", which skips 20
		// rows and returns up to 10.
		String strLimit =  String.valueOf(index)+","+String.valueOf(limit);

		Cursor cursor = mDb.query("ugc_category", UGCCategoryModel.COLUMNS, strSelection, selectionArgs, null, null, null,strLimit);
		// The list stays null only when the query yields a null cursor; a query with no matches
		// gives an empty list.
		List<UGCCategoryModel> ugcCategoryModelList = null;
		if(cursor != null){
			ugcCategoryModelList = new ArrayList<UGCCategoryModel>();
			if (cursor.moveToFirst()) {
				do{
					UGCCategoryModel  ugcCategoryModel = UGCCategoryModel.parse(cursor);
					ugcCategoryModelList.add(ugcCategoryModel);

				}while (cursor.moveToNext());
			}
			cursor.close();
		}

		return ugcCategoryModelList;
	}
	
	/**
	 * 清空热门的UGCID
	 */
	public void clearHotUGCID(){
		// Removes every type 3 row, whatever its ugcid or uid.
		String strSelection = "type = ? ";
		String[] selectionArgs = { String.valueOf(3) };
		mDb.delete("ugc_category", strSelection, selectionArgs);
	}

	
	/**
	 * 获取关注的信息的UGCID
	 */
	public List<UGCCategoryModel> getFollowUGCID(){
		String strSelection = "type = ? ";
		// Unlike the type 3 read, no limit is applied, so every type 2 row is loaded in one pass.
		String[] selectionArgs = { String.valueOf(2) };
		
		Cursor cursor = mDb.query("ugc_category", UGCCategoryModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		List<UGCCategoryModel> ugcCategoryModelList = null;
		if(cursor != null){
			ugcCategoryModelList = new ArrayList<UGCCategoryModel>();
			if (cursor.moveToFirst()) {
				do{
					UGCCategoryModel  ugcCategoryModel = UGCCategoryModel.parse(cursor);
					ugcCategoryModelList.add(ugcCategoryModel);

				}while (cursor.moveToNext());
			}
			cursor.close();
		}

		return ugcCategoryModelList;
	
	}
	
	/**
	 * 清空关注的信息的UGCID
	 */
	public void clearFollowUGCID(){
		String strSelection = "type = ? ";
		// Removes every type 2 row in the table.
		String[] selectionArgs = { String.valueOf(2) };
		mDb.delete("ugc_category", strSelection, selectionArgs);

	}
	
	/**
	 * 获取已经发现的信息UGCID
	 */
	public List<UGCCategoryModel> getFindUGCID(){
		String strSelection = "type = ? ";
		// Loads every type 1 row with no paging; the list is null only for a null cursor.
		String[] selectionArgs = { String.valueOf(1) };
		
		Cursor cursor = mDb.query("ugc_category", UGCCategoryModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		List<UGCCategoryModel> ugcCategoryModelList = null;
		if(cursor != null){
			ugcCategoryModelList = new ArrayList<UGCCategoryModel>();
			if (cursor.moveToFirst()) {
				do{
					UGCCategoryModel  ugcCategoryModel = UGCCategoryModel.parse(cursor);
					ugcCategoryModelList.add(ugcCategoryModel);

				}while (cursor.moveToNext());
			}
			cursor.close();
		}

		return ugcCategoryModelList;
	}
	
	/**
	 * 清空已经发现的id
	 */
	public void clearFindUGCID(){
		String strSelection = "type = ? ";
		// Removes every type 1 row in the table.
		String[] selectionArgs = { String.valueOf(1) };
		mDb.delete("ugc_category", strSelection, selectionArgs);

	
	}
	
	/**
	 * 获取用户喜欢的UGCID
	 * @param userid
	 * @param limit
	 */
	public List<UGCCategoryModel> getUserLikeUGCID(long userid,int limit){
		// Reads only this user's type 4 rows, capped at limit rows from the start of the result. A
		// limit of 10 returns at most ten rows.
		String strSelection = "uid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(userid),String.valueOf(4)};
		String limitStr = String.valueOf(limit);
		
		Cursor cursor = mDb.query("ugc_category", UGCCategoryModel.COLUMNS, strSelection, selectionArgs, null, null, null,limitStr);
		List<UGCCategoryModel> ugcCategoryModelList = null;
		if(cursor != null){
			ugcCategoryModelList = new ArrayList<UGCCategoryModel>();
			if (cursor.moveToFirst()) {
				do{
					UGCCategoryModel  ugcCategoryModel = UGCCategoryModel.parse(cursor);
					ugcCategoryModelList.add(ugcCategoryModel);

				}while (cursor.moveToNext());
			}
			cursor.close();
		}

		return ugcCategoryModelList;
	}
	
	
	public List<UGCCategoryModel> getUserLikeUGCID(long userid,int index,int limit){
		String strSelection = "uid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(userid),String.valueOf(4)};
		// Uses the offset form "index, limit": index 0 and limit 20 return the first 20 rows, and
		// index 20 returns the next 20. A null cursor returns null before any list is built.
		String limitStr = String.valueOf(index) + ", " + String.valueOf(limit);
		
		Cursor cursor = mDb.query("ugc_category", UGCCategoryModel.COLUMNS, strSelection, selectionArgs, null, null, null,limitStr);
		List<UGCCategoryModel> ugcCategoryModelList = null;
		if(cursor == null){
			return null;
		}
		
		ugcCategoryModelList = new ArrayList<UGCCategoryModel>();
		if (cursor.moveToFirst()) {
			do{
				UGCCategoryModel  ugcCategoryModel = UGCCategoryModel.parse(cursor);
				ugcCategoryModelList.add(ugcCategoryModel);

			}while (cursor.moveToNext());
		}
		cursor.close();
		return ugcCategoryModelList;
	
	}
	
	/**
	 * 清空用户的喜欢的UGCID
	 * @param userid
	 */
	public void clearUserLikeUGCID(long userid){
		String strSelection = "uid = ? AND type = ?";
		// Deletes only this user's type 4 rows and leaves other users' rows for the same ugcid in
		// place.
		String[] selectionArgs = { String.valueOf(userid),String.valueOf(4) };
		mDb.delete("ugc_category", strSelection, selectionArgs);
	}
}
