/*
 * Caches comments in the ugc_comment table, keyed by the pair (ugcid, cid). Reads return either
 * one comment or a page ordered by cid descending, and the three-argument getComments continues a
 * page below a given cid. save probes with get and then inserts or updates on the same key. The
 * list save runs those single saves in one transaction on BaseDao's mDb.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.UGCCommentModel;

import java.util.ArrayList;
import java.util.List;

public class UGCCommentDao extends BaseDao {
	
	public UGCCommentDao(Context context) {
		super(context);
	}
	
	/**
	 * 获取单条评论
	 * @param ugcid
	 * @param cid
	 */
	public UGCCommentModel get(long ugcid,long cid){
		String strSelection = "ugcid = ? AND cid = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(cid)};
		Cursor cursor = mDb.query("ugc_comment", UGCCommentModel.COLUMN, strSelection, selectionArgs, null, null, null);

		UGCCommentModel ugcCommentModel = null;
		// Only the first matching row is parsed. No match gives null, and save relies on that null
		// to choose an insert.
		if(cursor.moveToFirst()){
			ugcCommentModel =  UGCCommentModel.parser(cursor);
		}
		
		cursor.close();
		return ugcCommentModel;
	}
	
	/**
	 * 不存在则插入，否则更新
	 * @param ugcCommentModel
	 */
	public boolean save(UGCCommentModel ugcCommentModel){
		boolean isSuccess = true;

		long irowid = -1;
		// Existence is checked by loading the row through get. The update then targets the same
		// (ugcid, cid) key, so saving a comment again replaces it instead of adding a duplicate.
		if (get(ugcCommentModel.getUgcid(),ugcCommentModel.getCId()) == null) {
			irowid = mDb.insert("ugc_comment", null, ugcCommentModel.toContentValues());
		} else {
			String strSelection = "ugcid = ? AND cid = ? ";
			String [] selectionArgs = { String.valueOf(ugcCommentModel.getUgcid()),String.valueOf(ugcCommentModel.getCId()) };
			irowid = mDb.update("ugc_comment", ugcCommentModel.toContentValues(), strSelection, selectionArgs);
		}

		// Only a failed insert yields -1; update returns a row count, so an update can't make this
		// false.
		if (irowid == -1) {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * 按cid倒序获取最新的评论
	 * @param ugcid
	 * @param num
	 */
	public List<UGCCommentModel> getComments(long ugcid,int num){
		String strSelection = "ugcid = ? ";
		String[] selectionArgs = { String.valueOf(ugcid)};
		String orderby = "cid DESC ";
		String strLimit = String.valueOf(num);
		Cursor cursor = mDb.query("ugc_comment", UGCCommentModel.COLUMN, strSelection, selectionArgs, null, null, orderby,strLimit);

		// The caller always gets a list, empty for a null cursor. Rows that parser returns as null
		// are skipped, so the list can hold fewer than num entries.
		List<UGCCommentModel> modelList = new ArrayList<UGCCommentModel>();
		if( cursor == null){
			return modelList;
		}
		
		if(cursor.moveToFirst()){
			do{
				UGCCommentModel commentModel = UGCCommentModel.parser(cursor);
				if(commentModel != null){
					modelList.add(commentModel);
				}
			}while(cursor.moveToNext());
		}

		cursor.close();
		
		return modelList;
	}
	
	
	
	/**
	 * 按cid倒序获取cid小于maxid的评论
	 * @param ugcid
	 * @param maxid
	 * @param num
	 */
	public List<UGCCommentModel> getComments(long ugcid,long maxid,int num){
		// Pass the smallest cid of the previous page as maxid. If a page held cids 50 down to 41,
		// maxid 41 returns cid 40 and below, newest first, up to num rows.
		String strSelection = "ugcid = ? AND cid < ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(maxid)};
		String orderby = "cid DESC ";
		String strLimit = String.valueOf(num);
		Cursor cursor = mDb.query("ugc_comment", UGCCommentModel.COLUMN, strSelection, selectionArgs, null, null, orderby,strLimit);

		List<UGCCommentModel> modelList = new ArrayList<UGCCommentModel>();
		if( cursor == null){
			return modelList;
		}
		
		if(cursor.moveToFirst()){
			do{
				UGCCommentModel commentModel = UGCCommentModel.parser(cursor);
				if(commentModel != null){
					modelList.add(commentModel);
				}
			}while(cursor.moveToNext());
		}

		cursor.close();
		
		return modelList;
	}
	
	/**
	 * 在一个事务中保存全部，遇到失败即停止
	 * @param ugcCommentModelList
	 */
	public boolean save(List<UGCCommentModel> ugcCommentModelList){
		// One transaction covers the whole list. The first failed save stops the loop and leaves
		// the transaction unmarked, so endTransaction rolls back everything written in it.
		boolean isSuccess = true; 
		try{ 
			mDb.beginTransaction();
			for(UGCCommentModel commentModel : ugcCommentModelList){
				isSuccess = save(commentModel);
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
	
	/***
	 * delete
	 * @param ugcid
	 * @param cid
	 */
	public void delete(long ugcid,long cid){
		// Deletes the rows matching both keys; the deleted count is not reported to the caller.
		String strSelection = "ugcid = ? AND cid = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(cid)};
		
		mDb.delete("ugc_comment", strSelection, selectionArgs);
	}
	
}
