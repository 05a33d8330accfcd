/*
 * Manages two tables: ugc_content for the parts of a UGC and ugc_content_draft for draft parts.
 * Each row is identified by id, ugcid and a numeric type. Type 3 rows are read in ascending
 * sequence order, type 2 rows are checked for or removed per ugcid, and the first type 1 row
 * supplies a url or a path. Each save method probes with a lookup and then inserts or updates, and
 * the list saves wrap those calls in one transaction on BaseDao's mDb.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.UGCContentDraftModel;
import cn.selretra.soundshowbar.db.model.UGCContentModel;

import java.util.ArrayList;
import java.util.List;

public class UGCContentDao extends BaseDao{

	public UGCContentDao(Context context) {
		super(context);
	}
	
	
	/**
	 * 获得ugc的内容
	 * @param cid
	 * @param ugcid
	 * @param type
	 */
	public UGCContentModel get(long cid,long ugcid,int type){
		// Matches on all three keys and returns the first row, or null when nothing matches or the
		// cursor is null.
		String strSelection = "id  = ? AND ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(cid),String.valueOf(ugcid),String.valueOf(type)};
		Cursor cursor = mDb.query("ugc_content", UGCContentModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		UGCContentModel contentModel = null;
		if(cursor != null){
			if(cursor.moveToFirst()){
				contentModel = UGCContentModel.parse(cursor);
			}
			
			cursor.close();
		}
		
		return contentModel;
	}
	
	public UGCContentModel get(long id,long ugcid){
		// Works like the three-key lookup with type fixed at 3. save(UGCContentModel) probes with
		// this, so its existence check sees only type 3 rows.
		String strSelection = "id = ? AND ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(id),String.valueOf(ugcid),String.valueOf(3)};
		Cursor cursor = mDb.query("ugc_content", UGCContentModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		UGCContentModel contentModel = null;
		if(cursor != null){
			if(cursor.moveToFirst()){
				contentModel = UGCContentModel.parse(cursor);
			}
			
			cursor.close();
		}
		
		return contentModel;
	}
	
	
	
	/**
	 * 获得所有的UGC内容
	 * @param ugcid
	 */
	public List<UGCContentModel> get(long ugcid){
		String strSelection = "ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(3)};
		// Every row here has type 3, so the rows come back in ascending sequence order. The list
		// is null only when the cursor is null.
		String orderby = "type ASC,  sequence ASC ";
		
		Cursor cursor = mDb.query("ugc_content", UGCContentModel.COLUMNS, strSelection, selectionArgs, null, null, orderby);
		List<UGCContentModel> contentModelList = null;
		if(cursor != null){
			contentModelList = new ArrayList<UGCContentModel>();
			if (cursor.moveToFirst()) {
				do{
					UGCContentModel  contentModel = UGCContentModel.parse(cursor);
					contentModelList.add(contentModel);

				}while (cursor.moveToNext());
			}
			cursor.close();
		}

		return contentModelList;
	}
	
	/**
	 * 按类型获得ugc的内容
	 * @param ugcid
	 * @param type
	 */
	public UGCContentModel get(long ugcid,int type){
		// Returns the first row with this ugcid and type, whatever its id; null when none matches.
		String strSelection = "ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(type)};
		
		Cursor cursor = mDb.query("ugc_content", UGCContentModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		UGCContentModel contentModel = null;
		if(cursor != null){
			if(cursor.moveToFirst()){
				contentModel = UGCContentModel.parse(cursor);
			}
			
			cursor.close();
		}
		
		return contentModel;
	}
	
	/**
	 * 判断ugc中是否有背景音乐
	 * @param ugcid
	 */
	public boolean haveBGVoice(long ugcid){
		// Returns true when at least one type 2 row exists for the ugcid. The row is parsed only
		// to test that one exists.
		String strSelection = "ugcid = ? AND type = ?";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(2)};
		Cursor cursor = mDb.query("ugc_content", UGCContentModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		
		UGCContentModel contentModel = null;
		if(cursor == null){
			return false;
		}
		
		if(cursor.moveToFirst()){
			contentModel = UGCContentModel.parse(cursor);
		}
		cursor.close();
		
		return (contentModel != null);
	}
	
	public String getImgUrl(long ugcid){
		String url = null; 
		String strSelection = "ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(1)};
		// Only the url column is requested. The first type 1 row's url is returned, or null when
		// no row matches or the cursor is null.
		String[] columns = {"url"};
		Cursor cursor = mDb.query("ugc_content", columns, strSelection, selectionArgs, null, null, null);
		
		UGCContentModel contentModel = null;
		if(cursor != null){
			if(cursor.moveToFirst()){
				contentModel = UGCContentModel.parse(cursor);
			}
			
			cursor.close();

			if(contentModel != null){
				url = contentModel.getUrl();
			}
		}
		return url;
	}
	
	public boolean save(UGCContentModel model){
		boolean isSuccess = true;

		long irowid = -1;
		// The probe looks only at type 3 rows, while the update below matches on id and ugcid
		// whatever the type.
		if (get(model.getId(),model.getUgcid()) == null) {
			irowid = mDb.insert("ugc_content", null, model.toContentValues());
		} else {
			String strSelection = "id = ? AND ugcid = ? ";
			String [] selectionArgs = { String.valueOf(model.getId()),String.valueOf(model.getUgcid()) };
			irowid = mDb.update("ugc_content", model.toContentValues(), strSelection, selectionArgs);
		}

		// Only a failed insert gives -1; update returns a count of changed rows.
		if (irowid == -1) {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	public boolean save(UGCContentModel model,int isWiFiUpdate){
		boolean isSuccess = true;

		long irowid = -1;
		UGCContentModel oldModel = null;
		// Chooses the probe by type: types 1 and 2 use the three-key lookup and type 3 uses the
		// fixed-type lookup. Any other type leaves oldModel null, so that model is always
		// inserted.
		if(model.getType() == 1 || model.getType() == 2){
			oldModel = get(model.getId(),model.getUgcid(), model.getType());
		}else if(model.getType() == 3){
			oldModel = get(model.getId(),model.getUgcid());
		}
		
		if (oldModel == null) {
			irowid = mDb.insert("ugc_content", null, model.toContentValues());
		} else {
			String strSelection = "id = ? AND ugcid = ? ";
			String [] selectionArgs = { String.valueOf(model.getId()),String.valueOf(model.getUgcid()) };
			// With isWiFiUpdate equal to 1, only url is replaced and type is set to 1, and the
			// other columns keep their stored values. An existing row with id 5 and ugcid 9 gets
			// the new url and type 1, while its sequence stays as stored.
			if(isWiFiUpdate == 1){
				ContentValues values = new ContentValues();
				values.put("url", model.getUrl());
				values.put("type", 1);
				irowid = mDb.update("ugc_content", values, strSelection, selectionArgs);
			}else{
				irowid = mDb.update("ugc_content", model.toContentValues(), strSelection, selectionArgs);
			}
		}

		if (irowid == -1) {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	
	
	
	/**
	 * 保存所有的UGC内容
	 * @param modelList
	 */
	public boolean save(List<UGCContentModel> modelList,int isWiFiUpdate){
		// Every model in the list is saved with the same isWiFiUpdate flag. The first failure
		// skips setTransactionSuccessful, so endTransaction rolls back the whole batch.
		boolean isSuccess = true; 
		try{
			mDb.beginTransaction();
			for(UGCContentModel model : modelList){
				isSuccess = save(model,isWiFiUpdate);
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
	 * 获得草稿内容
	 * @param cid
	 * @param ugcid
	 * @param type
	 */
	public UGCContentDraftModel getDraftModel(long cid,long ugcid,long type){
		// Matches a draft row on id, ugcid and type, and returns the first hit or null.
		String strSelection = "id = ? AND ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(cid),String.valueOf(ugcid),String.valueOf(type)};
		Cursor cursor = mDb.query("ugc_content_draft", UGCContentDraftModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		UGCContentDraftModel draftModel = null;
		if(cursor != null){
			if(cursor.moveToFirst()){
				draftModel = UGCContentDraftModel.parse(cursor);
			}
			
			cursor.close();
		}
		
		return draftModel;
	
	}
	
	/**
	 * 获得草稿
	 * @param ugcid
	 */
	public List<UGCContentDraftModel> getDraftModels(long ugcid){
		String strSelection =  "ugcid = ? ";
		String[] selectionArgs = { String.valueOf(ugcid)};
		// Returns every draft row for the ugcid, of any type, with no order clause. The list is
		// null only for a null cursor.
		Cursor cursor = mDb.query("ugc_content_draft", UGCContentDraftModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		
		List<UGCContentDraftModel> draftModelList = null;
		
		if(cursor != null){
			draftModelList = new ArrayList<UGCContentDraftModel>();

			if(cursor.moveToFirst()){
				do{
					UGCContentDraftModel draftModel = UGCContentDraftModel.parse(cursor);
					draftModelList.add(draftModel);
				}while(cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return draftModelList;
	}
	
	/**
	 * 获得录制的内容模型
	 * @param ugcid
	 */
	public List<UGCContentDraftModel> getRecordContentModels(long ugcid){
		String strSelection =  "ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(3)};
		// Only type 3 draft rows are read, ordered by ascending sequence.
		String orderby = "sequence ASC ";
		
		Cursor cursor = mDb.query("ugc_content_draft", UGCContentDraftModel.COLUMNS, strSelection, selectionArgs, null, null, orderby);
		
		List<UGCContentDraftModel> draftModelList = null;
		
		if(cursor != null){
			draftModelList = new ArrayList<UGCContentDraftModel>();

			if(cursor.moveToFirst()){
				do{
					UGCContentDraftModel draftModel = UGCContentDraftModel.parse(cursor);
					draftModelList.add(draftModel);
				}while(cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return draftModelList;
	}
	
	
	/**
	 * 获得背景音乐的内容模型，有多条时取最后一条
	 * @param ugcid
	 */
	public UGCContentDraftModel getBgMusicContentModels(long ugcid){
		String strSelection =  "ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(2)};
		
		Cursor cursor = mDb.query("ugc_content_draft", UGCContentDraftModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		
		UGCContentDraftModel bgMusicModel = null;
		
		if(cursor != null){

			// Each row overwrites the previous parse, so the row returned is the last one the
			// cursor yields. With no order clause, that follows whatever order SQLite returns the
			// rows in.
			if(cursor.moveToFirst()){
				do{
					bgMusicModel = UGCContentDraftModel.parse(cursor);
				}while(cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		return bgMusicModel;
	}
	
	/**
	 * 不存在则插入，否则更新
	 * @param draftModel
	 */
	public boolean save(UGCContentDraftModel draftModel){
		boolean isSuccess = true;

		long irowid = -1;
		// The probe and the update both match on id, ugcid and type. Draft rows that share an id
		// and ugcid but differ in type are therefore kept as separate rows.
		if (getDraftModel(draftModel.getId(),draftModel.getUgcid(),draftModel.getType()) == null) {
			irowid = mDb.insert("ugc_content_draft", null, draftModel.toContentValues());
		} else {
			String strSelection = "id = ? AND ugcid = ? AND type = ? ";
			String [] selectionArgs = { String.valueOf(draftModel.getId()),String.valueOf(draftModel.getUgcid()),String.valueOf(draftModel.getType()) };
			irowid = mDb.update("ugc_content_draft", draftModel.toContentValues(), strSelection, selectionArgs);
		}

		if (irowid == -1) {
			isSuccess = false;
		}
		
		
		return isSuccess;
	}
	
	
	
	/**
	 * 删除该ugc的所有草稿内容
	 * @param ugcid
	 * @return 删除的行数
	 */
	public int deleteUgcContentDraftModels(long ugcid){
		String strSelection = "ugcid = ? ";
		String [] selectionArgs = { String.valueOf(ugcid) };
		// Returns the number of deleted draft rows, which is 0 when the ugcid has none;
		// ugc_content is not touched.
		return mDb.delete("ugc_content_draft", strSelection, selectionArgs);
	}
	
	
	/**
	 * 在一个事务中保存全部草稿，遇到失败即停止
	 * @param draftModuList
	 */
	public boolean save(List<UGCContentDraftModel> draftModuList){
		// The first failed draft save ends the loop, and the unmarked transaction then rolls back
		// every draft written in this call.
		boolean isSuccess = true; 
		try{
			mDb.beginTransaction();
			
			for(UGCContentDraftModel draftModel : draftModuList){
				isSuccess = save(draftModel);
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
	 * 获得UGC草稿的背景图片路径
	 * @param ugcid
	 */
	public String getUgcDraftImagePath(long ugcid){
		String path = null; 
		String strSelection =  "ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(1)};
		
		// Takes the first type 1 draft row and returns its path, or null when there is no such row
		// or the cursor is null.
		Cursor cursor = mDb.query("ugc_content_draft", UGCContentDraftModel.COLUMNS, strSelection, selectionArgs, null, null, null);
		
		UGCContentDraftModel bgMusicModel = null;
		
		if(cursor != null){

			if(cursor.moveToFirst()){
				bgMusicModel = UGCContentDraftModel.parse(cursor);

			}
			
			cursor.close();
			
			if(bgMusicModel != null){
				path = bgMusicModel.getPath();
			}
		}
		
		return path;
		
	}
	
	/**
	 * 删除ugcBgMusic
	 * @param ugcid
	 */	
	public void deleteUGCBgMusic(long ugcid){
		String strSelection =  "ugcid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(ugcid),String.valueOf(2)};
		// Removes every type 2 draft row for this ugcid; type 2 rows in ugc_content are left as
		// they are.
		mDb.delete("ugc_content_draft", strSelection, selectionArgs);
	}
	
	
	
	
}
