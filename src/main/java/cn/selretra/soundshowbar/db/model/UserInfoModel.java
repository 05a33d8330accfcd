/*
 * Maps one row of the user_info SQLite table to a Java object and back. CREATE_TABLE holds the
 * schema, and the USER_INFO_* constants name each column. toContentValues turns the fields into a
 * ContentValues map for an insert or update, and parse builds a new object from the current row of
 * a Cursor. Both directions look columns up through the same name constants, so a constant, its
 * CREATE_TABLE column and the two mapping methods must be changed together. The select flag lives
 * only in memory and is neither written nor read by either method.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class UserInfoModel extends AbstractModel<UserInfoModel> implements Serializable {

    public final static String TABLE_NAME = "user_info";
    /**
     * Schema for the table; IF NOT EXISTS makes running it again on an existing database do
     * nothing. SQLite fills in _id on insert. The count columns, gender, isfans, isfollowing and
     * stauts get their DEFAULT only when an insert leaves them out, which toContentValues never
     * does, because it puts every field.
     */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " "
            + " ("
            + " _id  INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " uid  BIGINT NOT NULL,"
            + " username  NVARCHAR,"
            + " birthday  NVARCHAR,"
            + " likecount  BIGINT NOT NULL DEFAULT 0,"
            + " phone  BIGINT,"
            + " thirdpart  NVARCHAR,"
            + " did  NVARCHAR,"
            + " avatar  NVARCHAR,"
            + " followcount  BIGINT NOT NULL DEFAULT 0,"
            + " bgimg  NVARCHAR,"
            + " fanscount  BIGINT NOT NULL DEFAULT 0,"
            + " email  NVARCHAR,"
            + " ugccount  BIGINT NOT NULL DEFAULT 0,"
            + " gender  SMALLINT NOT NULL DEFAULT 1,"
            + " isfans  SMALLINT NOT NULL DEFAULT 0,"
            + " isfollowing  SMALLINT NOT NULL DEFAULT 0,"
            + " stauts  SMALLINT NOT NULL DEFAULT 0,"
            + " coolid  NVARCHAR"
            + ");";

    /***************************************** 表的行定义 ***************************************/
    public static final String USER_INFO_BASE_ID = "_id";// id
    /**
     * Each value must match the column name written in CREATE_TABLE exactly, because
     * toContentValues and parse find columns only by these strings.
     */
    public static final String USER_INFO_UID = "uid";// uid
    public static final String USER_INFO_USERNAME = "username";// 用户名
    public static final String USER_INFO_BIRTHDAY = "birthday";// 出生日期
    public static final String USER_INFO_LIKECOUNT = "likecount";// 赞过的数量
    public static final String USER_INFO_PHONE = "phone";// 绑定的手机号
    public static final String USER_INFO_THIRDPART = "thirdpart";// 绑定的第三方登录
    public static final String USER_INFO_DID = "did";// 设备ID
    public static final String USER_INFO_AVATAR = "avatar";// 用户头像
    public static final String USER_INFO_FOLLOWCOUNT = "followcount";// 关注的人的数量
    public static final String USER_INFO_BGIMG = "bgimg";// 用户背景图片
    public static final String USER_INFO_FANSCOUNT = "fanscount";// 粉丝数
    public static final String USER_INFO_EMAIL = "email";// 邮箱
    public static final String USER_INFO_UGCCOUNT = "ugccount";// 用户创作数量
    public static final String USER_INFO_GENDER = "gender";// 性别
    public static final String USER_INFO_COOLID = "coolid";// 酷耳ID
    /**
     * The value is "stauts", as CREATE_TABLE spells the column, and it must stay equal to that
     * text even though the constant and field say status.
     */
    public static final String USER_INFO_STATUS = "stauts";// 用户身份认证
    public static final String USER_INFO_ISFANS = "isfans";// 是否是目标用户的粉丝
    public static final String USER_INFO_ISFOLLOWING = "isfollowing";// 是否关注目标用户

    /**
     * Projection of the 18 data columns; _id is left out, so a query using this array returns rows
     * without the row id, and parse reads no _id anyway.
     */
    public static final String[] COLUMNS = new String[]{
            USER_INFO_UID,
            USER_INFO_USERNAME,
            USER_INFO_BIRTHDAY,
            USER_INFO_LIKECOUNT,
            USER_INFO_PHONE,
            USER_INFO_THIRDPART,
            USER_INFO_DID,
            USER_INFO_AVATAR,
            USER_INFO_FOLLOWCOUNT,
            USER_INFO_BGIMG,
            USER_INFO_FANSCOUNT,
            USER_INFO_EMAIL,
            USER_INFO_UGCCOUNT,
            USER_INFO_GENDER,
            USER_INFO_COOLID,
            USER_INFO_STATUS,
            USER_INFO_ISFANS,
            USER_INFO_ISFOLLOWING
    };

    //是否选中
    private int select = 0;

    /**
     * Sets an in-memory selection flag that appears in neither CREATE_TABLE, toContentValues nor
     * parse, so it is lost when the model is stored and reads back as 0 from parse.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }


    /**
     * One field per data column, typed as the SQL type maps to Java: BIGINT to long, SMALLINT to
     * int and NVARCHAR to String; there is no field for _id.
     */
    private long uid;
    private String username;
    private String birthday;
    private long likeCount;
    private long phone;
    private String thirdPart;
    private String did;// 设备
    private String avatar;
    private long followCount;
    private String bgimg;
    private long fansCount;
    private String email;
    private long ugcCount;
    /**
     * A newly built object holds 0 here, while the table default for gender is 1, so a model
     * stored without calling setGender writes 0.
     */
    private int gender;
    private String coolid;
    private int status;
    private int isFans;
    private int isFollowing;

    /**
     * These accessors are final, so subclasses cannot change how the persisted fields are read or
     * set; the isFans, isFollowing and select accessors are not final.
     */
    public final long getUid() {
        return uid;
    }

    public final void setUid(long uid) {
        this.uid = uid;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final long getLikeCount() {
        return likeCount;
    }

    public final void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public final long getPhone() {
        return phone;
    }

    public final void setPhone(long phone) {
        this.phone = phone;
    }

    public final String getThirdPart() {
        return thirdPart;
    }

    public final void setThirdPart(String thirdPart) {
        this.thirdPart = thirdPart;
    }

    public final String getDid() {
        return did;
    }

    public final void setDid(String did) {
        this.did = did;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final long getFollowCount() {
        return followCount;
    }

    public final void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public final String getBgimg() {
        return bgimg;
    }

    public final void setBgimg(String bgimg) {
        this.bgimg = bgimg;
    }

    public final long getFansCount() {
        return fansCount;
    }

    public final void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final long getUgcCount() {
        return ugcCount;
    }

    public final void setUgcCount(long ugcCount) {
        this.ugcCount = ugcCount;
    }

    public final int getGender() {
        return gender;
    }

    public final void setGender(int gender) {
        this.gender = gender;
    }

    public final String getCoolid() {
        return coolid;
    }

    public final void setCoolid(String coolid) {
        this.coolid = coolid;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public void setIsFans(int isFans) {
        this.isFans = isFans;
    }

    public int getIsFans() {
        return isFans;
    }

    public void setIsFollowing(int isFollowing) {
        this.isFollowing = isFollowing;
    }

    public int getIsFollowing() {
        return isFollowing;
    }

    /**
     * Puts all 18 fields under their column names and leaves _id out, so an insert lets SQLite
     * assign it and an update never changes it. Null strings are put as null, which the NVARCHAR
     * columns accept. uid is a primitive, so its NOT NULL rule always holds, with 0 if it was
     * never set.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(USER_INFO_UID, uid);
        cv.put(USER_INFO_USERNAME, username);
        cv.put(USER_INFO_BIRTHDAY, birthday);
        cv.put(USER_INFO_LIKECOUNT, likeCount);
        cv.put(USER_INFO_PHONE, phone);
        cv.put(USER_INFO_THIRDPART, thirdPart);
        cv.put(USER_INFO_DID, did);
        cv.put(USER_INFO_AVATAR, avatar);
        cv.put(USER_INFO_FOLLOWCOUNT, followCount);
        cv.put(USER_INFO_BGIMG, bgimg);
        cv.put(USER_INFO_FANSCOUNT, fansCount);
        cv.put(USER_INFO_EMAIL, email);
        cv.put(USER_INFO_UGCCOUNT, ugcCount);
        cv.put(USER_INFO_GENDER, gender);
        cv.put(USER_INFO_COOLID, coolid);
        cv.put(USER_INFO_STATUS, status);
        cv.put(USER_INFO_ISFANS, isFans);
        cv.put(USER_INFO_ISFOLLOWING, isFollowing);
        return cv;
    }


    /**
     * Builds a model from the row the cursor points at and returns null for a null cursor. It
     * never moves the cursor, so the caller must first move it to a row and is also in charge of
     * iterating and closing it. Columns are found by name, so the cursor may hold any subset in
     * any order. For example, a query that projects only uid and username fills just those two
     * fields.
     */
    public static UserInfoModel parse(Cursor cursor) {
        // Stays null only when the cursor is null; otherwise it is given the filled model at the
        // end.
        UserInfoModel existModel = null;
        if (cursor == null) {
            existModel = null;
        } else {
            UserInfoModel model = new UserInfoModel();
            int columnIndex = cursor.getColumnIndex(USER_INFO_UID);
            // getColumnIndex gives -1 for a column the cursor lacks, and the field then keeps its
            // Java default of 0 or null, not the table DEFAULT; so gender stays 0, not 1, when its
            // column is missing.
            if (columnIndex != -1) {
                model.setUid(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_USERNAME);
            if (columnIndex != -1) {
                model.setUsername(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_BIRTHDAY);
            if (columnIndex != -1) {
                model.setBirthday(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_LIKECOUNT);
            if (columnIndex != -1) {
                model.setLikeCount(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_PHONE);
            if (columnIndex != -1) {
                model.setPhone(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_THIRDPART);
            if (columnIndex != -1) {
                model.setThirdPart(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_DID);
            if (columnIndex != -1) {
                model.setDid(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_AVATAR);
            if (columnIndex != -1) {
                model.setAvatar(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_FOLLOWCOUNT);
            if (columnIndex != -1) {
                model.setFollowCount(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_BGIMG);
            if (columnIndex != -1) {
                model.setBgimg(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_FANSCOUNT);
            if (columnIndex != -1) {
                model.setFansCount(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_EMAIL);
            if (columnIndex != -1) {
                model.setEmail(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_UGCCOUNT);
            if (columnIndex != -1) {
                model.setUgcCount(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_GENDER);
            if (columnIndex != -1) {
                model.setGender(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_COOLID);
            if (columnIndex != -1) {
                model.setCoolid(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_STATUS);
            if (columnIndex != -1) {
                model.setStatus(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_ISFANS);
            if (columnIndex != -1) {
                model.setIsFans(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex(USER_INFO_ISFOLLOWING);
            if (columnIndex != -1) {
                model.setIsFollowing(cursor.getInt(columnIndex));
            }
            existModel = model;
        }
        return existModel;
    }
}
