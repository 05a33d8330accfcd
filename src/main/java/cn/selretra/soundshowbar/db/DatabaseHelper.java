/*
 * Owns the app's local SQLite store: one helper and one writable connection are created lazily,
 * kept in static fields and handed to every caller of getDatabase. The first getDatabase call
 * fixes the file name as its dbName plus .db. Opening that file makes SQLiteOpenHelper run
 * onCreate on a new file, or onUpgrade when the stored schema version is below 33; onUpgrade drops
 * most tables and calls onCreate again. deleteDataBase clears the cached helper and connection, so
 * the next getDatabase starts over with its own dbName. The static context is set by the
 * constructor and used only for logging.
 */
package cn.selretra.soundshowbar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.selretra.soundshowbar.utils.LogUtils;

/**
 * 数据库操作类
 *
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The single shared connection. Once set, getDatabase returns it to every caller whatever
	 * dbName they pass, until deleteDataBase clears it.
	 */
	private static SQLiteDatabase sDb;
	/**
	 * Helper behind sDb, built at most once between resets by getInstance.
	 */
	private static DatabaseHelper sDbHelper;
	/**
	 * Monitor for the first creation of sDbHelper and of sDb, so two threads racing on an empty
	 * cache open one database, not two.
	 */
	private static Object sObjLock = new Object();
	/**
	 * Context of the most recently built helper, passed to every LogUtils call in this class.
	 */
	private static  Context sContext;

	/**
	 * Private, so instances come only from getInstance. strUserId becomes the file name; for
	 * example, an id of 42 opens 42.db.
	 */
	private DatabaseHelper(Context context, String strUserId) {
		// 33 is the schema version stored in the file. Raising it makes the next open of an older
		// file run onUpgrade; a file stored with a higher number goes to onDowngrade instead,
		// which by default throws.
		super(context, strUserId + ".db", null, 33);
		sContext = context;
	}

	/**
	 * Double-checked creation: the outer test skips the lock once a helper exists, and the inner
	 * test stops a thread that waited on the lock from building a second one. Only the first
	 * dbName counts, so a later call with another name still gets the helper for the first file.
	 */
	private static DatabaseHelper getInstance(Context context, String dbName) {
		if (sDbHelper == null) {
			synchronized (sObjLock) {
				if (sDbHelper == null) {
					sDbHelper = new DatabaseHelper(context, dbName);
				}
			}
		}
		return sDbHelper;
	}

	/**
	 * 获取数据库实例
	 *
	 * @param context
	 * @param dbName 存储的数据库名字
	 * @return SQLiteDatabase
	 */
	public static SQLiteDatabase getDatabase(Context context, String dbName) {
		// Reuses the connection already open without taking sObjLock; dbName is ignored on this
		// path.
		if (sDb != null) {
			// Polls in 10 ms steps while another thread holds the database lock. An interrupt
			// is logged, the interrupt status is kept and polling stops.
			while (sDb.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					LogUtils.e(sContext, "数据库被占用，请求等待10ms失败", e);
					Thread.currentThread().interrupt();
					break;
				}
			}
		} else {
			// Re-checks sDb under the lock, so a thread that waited behind another one's creation
			// returns that connection instead of opening a second one.
			synchronized (sObjLock) {
				if (sDb == null) {
					// getWritableDatabase opens or creates the file and runs onCreate or onUpgrade
					// before returning. If it throws, the exception leaves getDatabase, sDb stays
					// null and the next call tries again.
					sDb = getInstance(context, dbName).getWritableDatabase();
				}
			}
		}
		return sDb;
	}

	/**
	 * SQLiteOpenHelper runs this once per new file inside a transaction, so if any CREATE fails
	 * every table is rolled back and no version is recorded.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.i(sContext, "创建数据库");
		/* HOME VIEW_PAGE */
		StringBuilder hvbSql = new StringBuilder();
		hvbSql.append("\t");
		// Each fragment carries its own spaces so that tokens don't fuse. Without the trailing
		// space of "vid " and the leading one of " INTEGER", SQLite would still accept the text
		// and quietly create a typeless column named vidINTEGER.
		hvbSql.append("CREATE TABLE IF NOT EXISTS home_view_pager");
		hvbSql.append("  ");
		// INTEGER PRIMARY KEY makes _id an alias of the rowid, and AUTOINCREMENT keeps SQLite from
		// reusing the id of a deleted row.
		hvbSql.append("( _id INTEGER PRIMARY KEY AUTOINCREMENT,");
		hvbSql.append("vid ");
		hvbSql.append(" INTEGER NOT NULL, title");
		// SQLite maps declared types by substring: NVARCHAR contains CHAR and gets text affinity,
		// while BIGINT, SMALLINT and TINYINT contain INT and get integer affinity. These names
		// therefore fix the storage class, not a size limit.
		hvbSql.append("  NVARCHAR, text NVARCHAR, imageurl ");
		hvbSql.append(" NVARCHAR, url ");
		hvbSql.append(" NVARCHAR, type ");
		hvbSql.append(" SMALLINT NOT NULL ");
		hvbSql.append(");");
		db.execSQL(hvbSql.toString());
		LogUtils.i(sContext, "创建【首页轮播图数据表】");

		/* 个人信息数据表*/
		StringBuilder  usSql = new StringBuilder();
		usSql.append("CREATE TABLE IF NOT EXISTS user_info");
		usSql.append("  ( _id ");
		usSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		usSql.append(" uid ");
		usSql.append(" BIGINT NOT NULL, " );
		usSql.append("username ");
		usSql.append(" NVARCHAR, ");
		usSql.append("birthday ");
		usSql.append(" NVARCHAR, likecount ");
		// NOT NULL DEFAULT 0 lets an insert omit these counters, but an insert that passes an
		// explicit null for one of them fails.
		usSql.append(" BIGINT NOT NULL DEFAULT 0, phone ");
		usSql.append(" BIGINT, thirdpart ");
		usSql.append(" NVARCHAR, did ");
		usSql.append(" NVARCHAR, avatar");
		usSql.append("  NVARCHAR, followcount ");
		usSql.append(" BIGINT NOT NULL DEFAULT 0, bgimg ");
		usSql.append(" NVARCHAR, fanscount ");
		usSql.append(" BIGINT NOT NULL DEFAULT 0, email ");
		usSql.append(" NVARCHAR, ugccount ");
		usSql.append(" BIGINT NOT NULL DEFAULT 0, gender  ");
		// An insert without gender stores 1, not 0 as for the flags that follow.
		usSql.append("SMALLINT NOT NULL DEFAULT 1, isfans ");
		usSql.append(" SMALLINT NOT NULL DEFAULT 0, isfollowing  ");
		usSql.append("SMALLINT NOT NULL DEFAULT 0, stauts ");
		usSql.append(" SMALLINT NOT NULL DEFAULT 0, coolid ");
		usSql.append(" NVARCHAR);");
		db.execSQL(usSql.toString());
		LogUtils.i(sContext, "创建【个人信息表】");

		/* UGC评论信息表*/
		StringBuilder ucSql = new StringBuilder();
		ucSql.append(" CREATE TABLE IF NOT EXISTS ugc_comment ");
		ucSql.append("( _id ");
		ucSql.append("INTEGER PRIMARY KEY AUTOINCREMENT,");
		ucSql.append(" ugcid BIGINT NOT NULL, ");
		ucSql.append("cid BIGINT NOT NULL, ");
		ucSql.append("comment NVARCHAR, time ");
		ucSql.append("BIGINT, touid BIGINT, ");
		ucSql.append("uid BIGINT);");
		db.execSQL(ucSql.toString());
		LogUtils.i(sContext, "创建【ugc评论信息表】");

		/* 个人消息表*/
		StringBuilder pmSql = new StringBuilder();
		pmSql.append("CREATE TABLE IF NOT EXISTS msg_person  ");
		pmSql.append(" (  _id ");
		pmSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		pmSql.append("  msgid");
		pmSql.append("  BIGINT NOT NULL, ");
		pmSql.append(" sendid ");
		pmSql.append(" BIGINT NOT NULL, type ");
		pmSql.append(" SMALLINT NOT NULL DEFAULT 0, ugcid ");
		pmSql.append(" BIGINT , ugcimg ");
		pmSql.append(" NVARCHAR, text ");
		pmSql.append(" NVARCHAR, time ");
		// net_read_flag and local_read_flag default to 0 here, whereas in msg_private and
		// msg_system they have no default and stay null when omitted.
		pmSql.append(" BIGINT, net_read_flag ");
		pmSql.append(" SMALLINT NOT NULL DEFAULT 0, local_read_flag ");
		pmSql.append(" SMALLINT NOT NULL DEFAULT 0);");
		db.execSQL(pmSql.toString());
		LogUtils.i(sContext, "创建【个人消息表】");


		/* 私聊消息表*/
		StringBuilder psSql = new StringBuilder();
		psSql.append("CREATE TABLE  IF NOT EXISTS msg_private ");
		psSql.append(" ( _id ");
		psSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		psSql.append(" msgid ");
		psSql.append(" BIGINT, otheruid ");
		psSql.append(" BIGINT, oriention ");
		// oriention is the only NOT NULL column of msg_private, so every insert must supply it.
		psSql.append(" SMALLINT NOT NULL, type ");
		psSql.append(" SMALLINT, thumb ");
		psSql.append(" NVARCHAR, picurl ");
		psSql.append(" NVARCHAR, text ");
		psSql.append(" NVARCHAR, time ");
		psSql.append(" BIGINT, state ");
		psSql.append(" SMALLINT, net_read_flag ");
		psSql.append(" SMALLINT, local_read_flag ");
		psSql.append(" SMALLINT);");
		db.execSQL(psSql.toString());
		LogUtils.i(sContext, "创建【私聊消息表】");

		/* 系统消息表*/
		StringBuilder smSql = new StringBuilder();
		smSql.append("CREATE TABLE  IF NOT EXISTS msg_system");
		smSql.append("  ( _id ");
		smSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		smSql.append(" msgid ");
		smSql.append(" BIGINT NOT NULL, datatype ");
		smSql.append(" SMALLINT, data ");
		smSql.append(" NVARCHAR,text ");
		smSql.append(" NVARCHAR,time ");
		smSql.append(" BIGINT, type ");
		smSql.append(" SMALLINT,net_read_flag ");
		smSql.append(" SMALLINT,local_read_flag ");
		smSql.append(" SMALLINT);");
		db.execSQL(smSql.toString());
		LogUtils.i(sContext, "创建【系统消息表】");

		// 私聊消息最新会话表
		StringBuilder psnSql = new StringBuilder();
		// The leading space of the next fragment is what separates EXISTS from the table name.
		psnSql.append("CREATE TABLE IF NOT EXISTS");
		psnSql.append(" msg_private_session ");
		psnSql.append(" ( _id ");
		psnSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		psnSql.append(" msgid ");
		psnSql.append(" BIGINT, otherid ");
		psnSql.append(" BIGINT); ");
		db.execSQL(psnSql.toString());
		LogUtils.i(sContext, "创建【私聊消息会话表】");

		// 用户好友黑名单表
		StringBuilder ubSql = new StringBuilder();
		ubSql.append(" CREATE TABLE IF NOT EXISTS user_black_list ");
		ubSql.append("( _id ");
		ubSql.append("  INTEGER PRIMARY KEY AUTOINCREMENT,");
		ubSql.append(" block_id ");
		ubSql.append("  BIGINT NOT NULL ");
		ubSql.append(");");
		db.execSQL(ubSql.toString());
		LogUtils.i(sContext, "创建【用户好友黑名单表】");

		/* 举报原因表*/
		StringBuilder reSql = new StringBuilder();
		reSql.append("\t");
		reSql.append("CREATE TABLE IF NOT EXISTS report_reason ");
		reSql.append(" ");
		// No _id column here: rows are keyed only by SQLite's hidden rowid, so the same reason_id
		// can be stored twice.
		reSql.append("( reason_id ");
		reSql.append(" BIGINT,  reason ");
		reSql.append(" NVARCHAR);");
		db.execSQL(reSql.toString());
		LogUtils.i(sContext, "创建【举报原因表】");

		/* UGC类别表*/
		StringBuilder ugcSql = new StringBuilder();
		ugcSql.append("CREATE TABLE IF NOT EXISTS ugc_category  ");
		ugcSql.append(" ( uid   ");
		ugcSql.append("BIGINT, ugcid   ");
		ugcSql.append("BIGINT, type   ");
		ugcSql.append("TINYINT); ");
		db.execSQL(ugcSql.toString());
		LogUtils.i(sContext, "创建【UGC业务类别维护表】");

		/* UGC元数据表*/
		StringBuilder usdSql = new StringBuilder();
		usdSql.append("\t");
		usdSql.append("CREATE TABLE IF NOT EXISTS ugc_content");
		usdSql.append("  ");
		// id is a plain INTEGER column, not a primary key, so SQLite neither fills it in nor keeps
		// it unique.
		usdSql.append("( id  ");
		usdSql.append("INTEGER, ugcid");
		usdSql.append("  BIGINT, type");
		usdSql.append("  TINYINT, url  ");
		usdSql.append("NVARCHAR,sequence  ");
		usdSql.append("TINYINT, pointx  ");
		usdSql.append("INTEGER, pointy  ");
		usdSql.append("INTEGER, width  ");
		usdSql.append("INTEGER, height  ");
		usdSql.append("INTEGER, time  ");
		usdSql.append("BIGINT, duration  ");
		usdSql.append("INTEGER, supporttype  ");
		usdSql.append("NVARCHAR);");
		db.execSQL(usdSql.toString());
		LogUtils.i(sContext, "创建【UGC内容元数据表】");

		/* UGC信息表*/
		StringBuilder  ufSql = new StringBuilder();
		ufSql.append("CREATE TABLE IF NOT EXISTS ugc_info  ");
		ufSql.append("( _id ");
		ufSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		ufSql.append(" ugcid  ");
		// UNIQUE on ugcid makes a second insert with the same value fail with a constraint error,
		// unless the caller picks a conflict strategy such as replace.
		ufSql.append("BIGINT UNIQUE NOT NULL , uid ");
		ufSql.append(" BIGINT NOT NULL ,title ");
		ufSql.append(" NVARCHAR, text  ");
		ufSql.append("NVARCHAR, tags  ");
		ufSql.append("NVARCHAR, time  ");
		ufSql.append("BIGINT, longtitude  ");
		ufSql.append("BIGINT, latitude  ");
		ufSql.append("BIGINT, location  ");
		ufSql.append("NVARCHAR, nation  ");
		ufSql.append("NVARCHAR, province  ");
		ufSql.append("NVARCHAR, city  ");
		ufSql.append("NVARCHAR, area  ");
		ufSql.append("NVARCHAR, likecount  ");
		ufSql.append("BIGINT, sharecount  ");
		ufSql.append("BIGINT, commentcount  ");
		ufSql.append("BIGINT, islike  ");
		ufSql.append("TINYINT, shareurl  ");
		ufSql.append("NVARCHAR, cids  ");
		ufSql.append("NVARCHAR, cuids ");
		ufSql.append("NVARCHAR,status ");
		ufSql.append(" TINYINT, privacy  ");
		ufSql.append("TINYINT, likeuids  ");
		ufSql.append("NVARCHAR);");
		db.execSQL(ufSql.toString());
		LogUtils.i(sContext, "创建【UGC信息表】");


		/* 用户关系维护表*/
		StringBuilder  reuSql = new StringBuilder();
		reuSql.append("CREATE TABLE IF NOT EXISTS user_category  ");
		reuSql.append(" ( uid  ");
		reuSql.append(" BIGINT, rid   ");
		reuSql.append("BIGINT, type   ");
		reuSql.append("TINYINT); ");
		db.execSQL(reuSql.toString());
		LogUtils.i(sContext, "创建【用户关系维护表】");

		/* UGC内容元数据草稿箱信息表*/
		StringBuilder  ucDSql = new StringBuilder();
		ucDSql.append("\t");
		// onUpgrade never drops ugc_content_draft or ugc_info_draft. After an upgrade, IF NOT
		// EXISTS therefore finds them present and leaves their old columns and rows untouched.
		ucDSql.append("CREATE TABLE IF NOT EXISTS ugc_content_draft");
		ucDSql.append("  ");
		ucDSql.append("( id  ");
		ucDSql.append("INTEGER, ugcid");
		ucDSql.append("  BIGINT, type");
		ucDSql.append("  TINYINT, path  ");
		ucDSql.append("NVARCHAR,sequence  ");
		ucDSql.append("TINYINT, pointx  ");
		ucDSql.append("INTEGER, pointy  ");
		ucDSql.append("INTEGER, width  ");
		ucDSql.append("INTEGER, height  ");
		ucDSql.append("INTEGER, duration  ");
		ucDSql.append("INTEGER, bg_type TINYINT, bg_online_id INTEGER, state  ");
		ucDSql.append("TINYINT);");
		db.execSQL(ucDSql.toString());
		LogUtils.i(sContext, "创建【UGC内容元草稿箱信息表】");

		/* UGC信息草稿箱表 */
		StringBuilder  ucDJSql = new StringBuilder();
		ucDJSql.append("\t");
		ucDJSql.append("CREATE TABLE IF NOT EXISTS ugc_info_draft");
		ucDJSql.append("  ");
		ucDJSql.append("( ugcid  ");
		ucDJSql.append("INTEGER, title");
		ucDJSql.append("  NVARCHAR, text");
		ucDJSql.append("  NVARCHAR, tags  ");
		ucDJSql.append("NVARCHAR,location ");
		ucDJSql.append("NVARCHAR, nation ");
		ucDJSql.append("NVARCHAR, province ");
		ucDJSql.append("NVARCHAR, city ");
		ucDJSql.append("NVARCHAR, area ");
		ucDJSql.append("NVARCHAR, longtitude  ");
		ucDJSql.append("BIGINT, latitude  ");
		ucDJSql.append("BIGINT, atids ");
		ucDJSql.append("NVARCHAR, type ");
		ucDJSql.append(" TINYINT);");
		db.execSQL(ucDJSql.toString());
		LogUtils.i(sContext, "创建【UGC信息草稿箱信息表】");


		/* 频道信息分类表*/
		StringBuilder  ccSql = new StringBuilder();
		ccSql.append("CREATE TABLE IF NOT EXISTS channel_category  ");
		ccSql.append(" ( channelid   ");
		ccSql.append("BIGINT, name  ");
		ccSql.append("NVARCHAR, description");
		ccSql.append(" NVARCHAR, ugccount");
		ccSql.append(" NVARCHAR, accesscount");
		ccSql.append(" NVARCHAR, imgurl   ");
		ccSql.append("NVARCHAR); ");
		db.execSQL(ccSql.toString());
		LogUtils.i(sContext, "创建【频道信息分类表】");

		/* 频道下的UGC信息表*/
		StringBuilder  cuSql = new StringBuilder();
		cuSql.append("CREATE TABLE IF NOT EXISTS channel_ugc_list  ");
		cuSql.append("( _id  ");
		cuSql.append("INTEGER PRIMARY KEY AUTOINCREMENT, ugcid");
		cuSql.append("  BIGINT, title");
		cuSql.append("  NVARCHAR,likecount ");
		cuSql.append(" BIGINT, channelid  ");
		cuSql.append("BIGINT, imgurl  ");
		cuSql.append("NVARCHAR);");
		db.execSQL(cuSql.toString());
		LogUtils.i(sContext, "创建【频道下的UGC信息表】");
	}

	/**
	 * SQLiteOpenHelper calls this only with oldVersion below newVersion, inside the same
	 * transaction it uses for onCreate. The guard below therefore passes on every framework call,
	 * and a failed statement rolls back all the drops.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			LogUtils.i(sContext, "更新数据库");
			/* HOME VIEW_PAGE*/
			LogUtils.i(sContext, "删除【首页轮播图数据表】");
			StringBuilder hvbSql = new StringBuilder();
			// SQLite accepts a single-quoted name here as a table identifier. IF EXISTS turns the
			// step into a no-op when an older schema lacks the table.
			hvbSql.append("DROP TABLE IF EXISTS '");
			hvbSql.append("home_view_pager");
			hvbSql.append("'");
			db.execSQL(hvbSql.toString());

			/* 个人信息数据表*/
			LogUtils.i(sContext, "删除【个人信息表】");
			StringBuilder usSql = new StringBuilder();
			usSql.append("DROP TABLE IF EXISTS '");
			usSql.append("user_info");
			usSql.append("'");
			db.execSQL(usSql.toString());

			/* UGC评论信息表*/
			LogUtils.i(sContext, "删除【ugc评论信息表】");
			StringBuilder  ugSql = new StringBuilder();
			ugSql.append("DROP TABLE IF EXISTS '");
			ugSql.append("ugc_comment");
			ugSql.append("'");
			db.execSQL(ugSql.toString());

			/* 个人消息表*/
			LogUtils.i(sContext, "删除【个人消息表】");
			StringBuilder psSql = new StringBuilder();
			psSql.append("DROP TABLE IF EXISTS '");
			psSql.append("msg_person");
			psSql.append("'");
			db.execSQL(psSql.toString());

			/* 私聊消息表*/
			LogUtils.i(sContext, "删除【私聊消息表】");
			StringBuilder pSql = new StringBuilder();
			pSql.append("DROP TABLE IF EXISTS '");
			pSql.append("msg_private");
			pSql.append("'");
			db.execSQL(pSql.toString());

			/* 系统消息表*/
			LogUtils.i(sContext, "删除【系统消息表】");
			StringBuilder sSql = new StringBuilder();
			sSql.append("DROP TABLE IF EXISTS '");
			sSql.append("msg_system");
			sSql.append("'");
			db.execSQL(sSql.toString());

			/* 私聊消息最新会话表*/
			LogUtils.i(sContext, "删除【私聊消息最新会话表】");
			StringBuilder prSql = new StringBuilder();
			prSql.append("DROP TABLE IF EXISTS '");
			prSql.append("msg_private_session");
			prSql.append("'");
			db.execSQL(prSql.toString());

			/* 用户好友黑名单表*/
			LogUtils.i(sContext, "删除【用户好友黑名单表】");
			StringBuilder psdSql  = new StringBuilder();
			psdSql.append("DROP TABLE IF EXISTS '");
			psdSql.append("user_black_list");
			psdSql.append("'");
			db.execSQL(psdSql.toString());

			/* 举报原因表*/
			LogUtils.i(sContext, "删除【举报原因表】");
			StringBuilder ufSql = new StringBuilder();
			ufSql.append("DROP TABLE IF EXISTS '");
			ufSql.append("report_reason");
			ufSql.append("'");
			db.execSQL(ufSql.toString());

			/* UGC业务类别维护表*/
			LogUtils.i(sContext, "删除【UGC业务类别维护表】");
			StringBuilder uttSql = new StringBuilder();
			uttSql.append("DROP TABLE IF EXISTS '");
			uttSql.append("ugc_category");
			uttSql.append("'");
			db.execSQL(uttSql.toString());

			/* UGC内容元数据表*/
			LogUtils.i(sContext, "删除【UGC内容元数据表】");
			StringBuilder userSql = new StringBuilder();
			userSql.append("DROP TABLE IF EXISTS '");
			userSql.append("ugc_content");
			userSql.append("'");
			db.execSQL(userSql.toString());

			/* UGC信息表*/
			LogUtils.i(sContext, "删除【UGC信息表】");
			StringBuilder uSql = new StringBuilder();
			uSql.append("DROP TABLE IF EXISTS '");
			uSql.append("ugc_info");
			uSql.append("'");
			db.execSQL(uSql.toString());

			/* 用户关系维护表*/
			LogUtils.i(sContext, "删除【用户关系维护表】");
			StringBuilder urSql = new StringBuilder();
			urSql.append("DROP TABLE IF EXISTS '");
			urSql.append("user_category");
			urSql.append("'");
			db.execSQL(urSql.toString());

			/* 频道信息分类表*/
			LogUtils.i(sContext, "删除【频道信息分类表】");
			StringBuilder cSql = new StringBuilder();
			cSql.append("DROP TABLE IF EXISTS '");
			cSql.append("channel_category");
			cSql.append("'");
			db.execSQL(cSql.toString());

			/* 频道下的UGC信息表*/
			LogUtils.i(sContext, "删除【频道下的UGC信息表】");
			StringBuilder csSql = new StringBuilder();
			csSql.append("DROP TABLE IF EXISTS '");
			csSql.append("channel_ugc_list");
			csSql.append("'");
			db.execSQL(csSql.toString());

			// Rebuilds the 15 dropped tables empty, so the rows they held are lost. The two draft
			// tables, which are never dropped, keep their data.
			onCreate(db);
		}
	}

	/**
	 * Resets only the two static references. The next getDatabase builds a new helper from its own
	 * dbName and opens a new connection, so a different name takes effect.
	 */
	public static  void deleteDataBase(Context context, long ugcid) {
		sDb = null;
		sDbHelper = null;
	}
}
