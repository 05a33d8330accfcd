/*
 * Turns the server's JSON replies for the message screens into entity objects, caches the parsed
 * records in local tables, and reads those tables back with sender names and avatars merged in.
 * Every method ending in DS follows one path: reject an empty reply, require a non-null "code",
 * fill the entity on code 0, and on any other code read "msg" and pass both to filterBizCodes from
 * BaseBiz. The DB methods query the six DAOs built in the constructor. Session rows written here
 * carry only a peer uid and a message id, and the session readers fill text, state and time from
 * the private message table by that pair.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import cn.selretra.soundshowbar.db.dao.PersonMsgDao;
import cn.selretra.soundshowbar.db.dao.PrivateMsgDao;
import cn.selretra.soundshowbar.db.dao.PrivateSessionDao;
import cn.selretra.soundshowbar.db.dao.SystemMsgDao;
import cn.selretra.soundshowbar.db.dao.UserBlockDao;
import cn.selretra.soundshowbar.db.dao.UserInfoDao;
import cn.selretra.soundshowbar.db.model.PersonMsgModel;
import cn.selretra.soundshowbar.db.model.PrivateMsgModel;
import cn.selretra.soundshowbar.db.model.PrivateSessionModel;
import cn.selretra.soundshowbar.db.model.SystemMsgModel;
import cn.selretra.soundshowbar.db.model.UserBlackListModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.MessageCountEntity;
import cn.selretra.soundshowbar.entity.PersonMsgEntity;
import cn.selretra.soundshowbar.entity.PrivateMsgEntity;
import cn.selretra.soundshowbar.entity.SendPrivateMsgEntity;
import cn.selretra.soundshowbar.entity.SetUserBlackEntity;
import cn.selretra.soundshowbar.entity.SystemMsgEntity;
import cn.selretra.soundshowbar.entity.UserBlackListEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Each parser builds a fresh entity per call and keeps no parsed state between calls, so the only
 * shared state is the database behind the DAOs. A reply that is not valid JSON makes JsonParser
 * throw, and one that parses to something other than an object makes getAsJsonObject throw
 * IllegalStateException; neither is one of the declared checked exceptions.
 */
public class MessageFragmentBiz extends BaseBiz {
    /**
     * One DAO per local table. All are created in the constructor from the same Context and are
     * used by both the response parsers and the DB readers.
     */
    private UserInfoDao userInfoDao;
    private PersonMsgDao personMsgDao;
    private PrivateSessionDao privateSessionDao;
    private PrivateMsgDao privateMsgDao;
    private SystemMsgDao systemMsgDao;
    private UserBlockDao userBlockDao;

    /**
     * The Context goes to BaseBiz first; the getPrivateMsgDB methods later read it as the
     * inherited context field to look up the logged-in uid.
     */
    public MessageFragmentBiz(Context mContext){
        super(mContext);
        userInfoDao = new UserInfoDao(mContext);
        personMsgDao = new PersonMsgDao(mContext);
        privateSessionDao = new PrivateSessionDao(mContext);
        privateMsgDao = new PrivateMsgDao(mContext);
        systemMsgDao = new SystemMsgDao(mContext);
        userBlockDao = new UserBlockDao(mContext);
    }

    /**
     * Reads the three unread counters from the nested "data" object. Each counter is set only when
     * its key is present and non-null, so a missing key leaves that count at the entity's default.
     */
    public MessageCountEntity getUnReadMsgCountDS(String response) throws BusinessException , ReLoginException{
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }
        MessageCountEntity entity = new MessageCountEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // A reply without a code cannot be routed to success or failure, so it fails here before
        // any field is read.
        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
                // 获取数据
                JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                if ((dataObject.has("usermsg")) && !dataObject.get("usermsg").isJsonNull()) {
                    int personMsgCount = dataObject.get("usermsg").getAsInt();
                    entity.setPersonMsgCount(personMsgCount);
                }
                if ((dataObject.has("privacymsg")) && !dataObject.get("privacymsg").isJsonNull()){
                    int privateMsgCount = dataObject.get("privacymsg").getAsInt();
                    entity.setPrivateMsgCount(privateMsgCount);
                }
                if ((dataObject.has("systemmsg")) && !dataObject.get("systemmsg").isJsonNull()){
                    int systemMsgCount = dataObject.get("systemmsg").getAsInt();
                    entity.setSystemMsgCount(systemMsgCount);
                }
            }
        }else{
            // On failure filterBizCodes runs before code and msg are stored, so if it throws, the
            // caller gets the exception and no entity.
            String msg = jsonObject.get("msg").getAsString();
            filterBizCodes(iBizCode, msg);
            entity.setCode(iBizCode);
            entity.setMsg(msg);
        }

        return entity;
    }

    /**
     * Same counters as getUnReadMsgCountDS, but this reply carries them at the top level of the
     * object rather than inside "data". Moving these reads under "data" would leave every count at
     * its default.
     */
    public MessageCountEntity setMsgReadDS(String response) throws BusinessException, ReLoginException{
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }
        MessageCountEntity entity = new MessageCountEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            if ((jsonObject.has("usermsg")) && !jsonObject.get("usermsg").isJsonNull()) {
                int personMsgCount = jsonObject.get("usermsg").getAsInt();
                entity.setPersonMsgCount(personMsgCount);
            }
            if ((jsonObject.has("privacymsg")) && !jsonObject.get("privacymsg").isJsonNull()){
                int privateMsgCount = jsonObject.get("privacymsg").getAsInt();
                entity.setPrivateMsgCount(privateMsgCount);
            }
            if ((jsonObject.has("systemmsg")) && !jsonObject.get("systemmsg").isJsonNull()){
                int systemMsgCount = jsonObject.get("systemmsg").getAsInt();
                entity.setSystemMsgCount(systemMsgCount);
            }
        }else{
            String msg = jsonObject.get("msg").getAsString();
            filterBizCodes(iBizCode, msg);
            entity.setCode(iBizCode);
            entity.setMsg(msg);
        }

        return entity;
    }

    /**
     * Parses the person-message list, stores it on the entity, and writes both the messages and
     * their senders into the local tables. Nothing is saved on a failure code, or when "data" is
     * missing or is not an array.
     */
    public PersonMsgEntity getPersonMsgDS(String response) throws BusinessException, ReLoginException {
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }


        PersonMsgEntity entity = new PersonMsgEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0){
            entity.setCode(iBizCode);
            entity.setMsg("success");
            // 获取数据
            if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull() && jsonObject.get("data").isJsonArray()){
                JsonArray dataJsonArray = jsonObject.get("data").getAsJsonArray();
                List<PersonMsgModel> personMsgModels = new ArrayList<PersonMsgModel>();
                List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
                // Every element must be a JSON object, or getAsJsonObject throws. One message
                // model and one user model are added per element, so the two lists stay the same
                // length even when "uid" is absent.
                for(int i=0; i<dataJsonArray.size(); i++){
                    JsonObject dataObject = dataJsonArray.get(i).getAsJsonObject();
                    PersonMsgModel model = new PersonMsgModel();
                    UserInfoModel userInfoModel = new UserInfoModel();
                    /************************   person的消息   *******/
                    if(dataObject.has("msgid") && !dataObject.get("msgid").isJsonNull()){
                        long msgid = dataObject.get("msgid").getAsLong();
                        model.setMsgid(msgid);
                    }
                    if(dataObject.has("uid") && !dataObject.get("uid").isJsonNull()){
                        // The same uid becomes both the message's sender id and the user row key,
                        // which lets getPersonMsgDB look the sender back up by getSendid.
                        long sid = dataObject.get("uid").getAsLong();
                        model.setSendid(sid);
                        userInfoModel.setUid(sid);
                    }
                    if(dataObject.has("username") && !dataObject.get("username").isJsonNull()){
                        String uname =  dataObject.get("username").getAsString();
                        model.setUsername(uname);
                        userInfoModel.setUsername(uname);
                    }
                    if(dataObject.has("avatar") && !dataObject.get("avatar").isJsonNull()){
                        String avatar = dataObject.get("avatar").getAsString();
                        model.setAvatar(avatar);
                        userInfoModel.setAvatar(avatar);
                    }

                    if(dataObject.has("type") && !dataObject.get("type").isJsonNull()){
                        int type =  dataObject.get("type").getAsInt();
                        model.setType(type);
                    }
                    if(dataObject.has("ugcid") && !dataObject.get("ugcid").isJsonNull()){
                        long ugcid =  dataObject.get("ugcid").getAsLong();
                        model.setUgcid(ugcid);
                    }
                    if(dataObject.has("ugcimg") && !dataObject.get("ugcimg").isJsonNull()){
                        String ugcImg = dataObject.get("ugcimg").getAsString();
                        model.setUgcimg(ugcImg);
                    }
                    if(dataObject.has("text") && !dataObject.get("text").isJsonNull()){
                        String text = dataObject.get("text").getAsString();
                        model.setText(text);
                    }
                    if(dataObject.has("time") && !dataObject.get("time").isJsonNull()){
                        long time =  dataObject.get("time").getAsLong();
                        // The server time is multiplied by 1000 before it is stored, so a value of
                        // 1234 is kept as 1234000; the other parsers in this class scale time the
                        // same way.
                        model.setTime(time * 1000);
                    }
                    // Both read flags are set to 1 on every message parsed from the server.
                    model.setMsglocalreadflag(1);
                    model.setMsgnetreadflag(1);
                    personMsgModels.add(model);
                    userInfoModels.add(userInfoModel);
                    /************************  person的消息   *******/
                }

                entity.setPersonMsgModels(personMsgModels);
                // Messages are saved before their senders. The second argument to userInfoDao.save
                // is passed as given.
                personMsgDao.save(personMsgModels);
                userInfoDao.save(userInfoModels, 3);

            }

        }else{
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            filterBizCodes(iBizCode, msg);
        }
        return entity;
    }

    /**
     * Same flow as getPersonMsgDS for system messages, with no user rows to save. Optional fields
     * are copied only when present and non-null, and "time" is scaled from seconds to
     * milliseconds.
     */
    public SystemMsgEntity getSystemMsgDS(String response) throws BusinessException, ReLoginException{
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }
        SystemMsgEntity entity = new SystemMsgEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            // 获取数据
            if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull() && jsonObject.get("data").isJsonArray()) {
                JsonArray dataJsonArray = jsonObject.get("data").getAsJsonArray();
                List<SystemMsgModel> systemMsgModels = new ArrayList<SystemMsgModel>();
                for (int i = 0; i < dataJsonArray.size(); i++) {
                    JsonObject dataObject = dataJsonArray.get(i).getAsJsonObject();
                    SystemMsgModel model = new SystemMsgModel();
                    /************************   system系统消息   *******/
                    if (dataObject.has("msgid") && !dataObject.get("msgid").isJsonNull()) { //   msgid
                        long msgid = dataObject.get("msgid").getAsLong();
                        model.setMsgid(msgid);
                    }
                    if(dataObject.has("datatype") && !dataObject.get("datatype").isJsonNull()){ //data type
                        int datatype = dataObject.get("datatype").getAsInt();
                        model.setDatatype(datatype);
                    }
                    // This "data" is a per-message field read as a string, not the top-level
                    // "data" array the loop walks.
                    if(dataObject.has("data") && !dataObject.get("data").isJsonNull()){
                        String data =  dataObject.get("data").getAsString();
                        model.setData(data);
                    }
                    if(dataObject.has("text") && !dataObject.get("text").isJsonNull()){
                        String text = dataObject.get("text").getAsString();
                        model.setText(text);
                    }
                    if(dataObject.has("time") && !dataObject.get("time").isJsonNull()){
                        long time =  dataObject.get("time").getAsLong();
                        model.setTime(time * 1000);
                    }
                    if(dataObject.has("type") && !dataObject.get("type").isJsonNull()){
                        int type =  dataObject.get("type").getAsInt();
                        model.setType(type);
                    }
                    model.setMsgLocalreadflag(1);
                    model.setMsgNetreadflag(1);
                    systemMsgModels.add(model);
                    /************************  system系统消息   *******/
                }

                // The list is saved before it is attached to the entity; both only happen on code
                // 0 with an array "data".
                systemMsgDao.save(systemMsgModels);
                entity.setSystemMsgModels(systemMsgModels);
            }
        } else {
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            filterBizCodes(iBizCode, msg);
        }
        return entity;
    }

    /**
     * Parses incoming private messages, saves each message and its sender, and upserts one session
     * row per sender. It also groups the messages by sender uid in a LongSparseArray that is
     * returned on the entity.
     */
    public PrivateMsgEntity getPrivateMsgDS(String response) throws BusinessException, ReLoginException{
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }
        PrivateMsgEntity entity = new PrivateMsgEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            // 获取数据
            if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull() && jsonObject.get("data").isJsonArray()) {
                JsonArray dataJsonArray = jsonObject.get("data").getAsJsonArray();
                // Keyed by sender uid. Each list keeps the order in which the messages appeared in
                // the reply.
                LongSparseArray<List<PrivateMsgModel>> sparseArray = new LongSparseArray<>();
                List<PrivateMsgModel> privateMsgList = new ArrayList<>();
                List<UserInfoModel> userInfoModels = new ArrayList<>();
                for (int i = 0; i < dataJsonArray.size(); i++) {
                    PrivateMsgModel model = new PrivateMsgModel();
                    UserInfoModel userInfoModel = new UserInfoModel();
                    JsonObject dataObject = dataJsonArray.get(i).getAsJsonObject();
                    if(dataObject.has("msgid") && !dataObject.get("msgid").isJsonNull()){
                        long msgid = dataObject.get("msgid").getAsLong();
                        model.setMsgid(msgid);
                        // Tracks the largest msgid seen, starting from whatever getLastmsgid
                        // returns on a fresh entity. For ids 5, 9 and 7 the result is 9.
                        if(msgid > entity.getLastmsgid()){
                            entity.setLastmsgid(msgid);
                        }
                    }

                    if(dataObject.has("uid") && !dataObject.get("uid").isJsonNull()){
                        long uid =  dataObject.get("uid").getAsLong();
                        model.setUid(uid);
                        userInfoModel.setUid(uid);
                    }
                    if(dataObject.has("username") && !dataObject.get("username").isJsonNull()){
                        String userName = dataObject.get("username").getAsString();
                        model.setUname(userName);
                        userInfoModel.setUsername(userName);
                    }
                    if(dataObject.has("avatar") && !dataObject.get("avatar").isJsonNull()){
                        String avatar =  dataObject.get("avatar").getAsString();
                        model.setAvatar(avatar);
                        userInfoModel.setAvatar(avatar);
                    }

                    if(dataObject.has("picthumb") && !dataObject.get("picthumb").isJsonNull()){
                        String thumb = dataObject.get("picthumb").getAsString();
                        model.setThumb(thumb);
                    }
                    if(dataObject.has("picurl") && !dataObject.get("picurl").isJsonNull()){
                        String picurl = dataObject.get("picurl").getAsString();
                        model.setPicurl(picurl);
                    }
                    if(dataObject.has("text") && !dataObject.get("text").isJsonNull()){
                        String text =dataObject.get("text").getAsString();
                        model.setText(text);
                    }
                    if(dataObject.has("time") && !dataObject.get("time").isJsonNull()){
                        long time = dataObject.get("time").getAsLong();
                        model.setTime(time * 1000);
                    }
                    if(dataObject.has("type") && !dataObject.get("type").isJsonNull()){
                        int type = dataObject.get("type").getAsInt();
                        model.setType(type);
                    }
                    // Orientation 1 marks a received message; getPrivateMsgDB relies on it to pick
                    // the peer's avatar. State 2 and both read flags of 1 are set on every message
                    // parsed here.
                    model.setMsgOriention(1);
                    model.setState(2);
                    model.setMsgnetreadflag(1);
                    model.setMsglocalreadflag(1);
                    userInfoModels.add(userInfoModel);
                    privateMsgList.add(model);
                    // A message without "uid" groups under whatever getUid returns for an unset
                    // model.
                    List<PrivateMsgModel> privateMsgModels = sparseArray.get(model.getUid());
                    if(privateMsgModels == null){
                        List<PrivateMsgModel> newPrivateMsgModels = new ArrayList<PrivateMsgModel>();
                        newPrivateMsgModels.add(model);
                        sparseArray.put(model.getUid(), newPrivateMsgModels);
                    }else{
                        privateMsgModels.add(model);
                    }
                }
                // Messages and user rows are saved before the session rows are built, so a
                // session's msgid can be matched in the message table by the session readers.
                privateMsgDao.save(privateMsgList);
                userInfoDao.save(userInfoModels, 3);
                List<PrivateSessionModel> privateSessionModels = new ArrayList<>();

                // One session per uid takes the msgid of the last message in that uid's list, that
                // is, the last in reply order, not the largest id. If uid 7 receives msgids 10 and
                // then 8, its session points at 8.
                for (int i = 0; i < sparseArray.size(); i++){
                    PrivateSessionModel sessionModel = new PrivateSessionModel();
                    List<PrivateMsgModel> uidPrivateMsgModels = sparseArray.get(sparseArray.keyAt(i));
                    if(uidPrivateMsgModels != null && uidPrivateMsgModels.size() > 0){
                        sessionModel.setMsgid(uidPrivateMsgModels.get(uidPrivateMsgModels.size()-1).getMsgid());
                        sessionModel.setUid(sparseArray.keyAt(i));
                        privateSessionModels.add(sessionModel);
                    }
                }
                privateSessionDao.save(privateSessionModels);
                entity.setPrivateSparseArray(sparseArray);
            }
        }else {
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            filterBizCodes(iBizCode, msg);
        }
        return entity;
    }

    /**
     * Reads what the server assigned to a just-sent private message: time (scaled to
     * milliseconds), msgid and the image thumbnail and URL. The caller can then pass these to
     * updatePrivateMsgStateDB. Nothing is written to the database here.
     */
    public SendPrivateMsgEntity sendPrivateMsgDS(String response) throws BusinessException, ReLoginException{
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }
        SendPrivateMsgEntity entity = new SendPrivateMsgEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
                JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                if(dataObject.has("time") && !dataObject.get("time").isJsonNull()){
                    long time = dataObject.get("time").getAsLong();
                    entity.setMsgTime(time * 1000);
                }
                if(dataObject.has("msgid") && !dataObject.get("msgid").isJsonNull()){
                    long msgid = dataObject.get("msgid").getAsLong();
                    entity.setMsgid(msgid);
                }
                if(dataObject.has("picthumb") && !dataObject.get("picthumb").isJsonNull()){
                    String thumb = dataObject.get("picthumb").getAsString();
                    entity.setThumb(thumb);
                }
                if(dataObject.has("picurl") && !dataObject.get("picurl").isJsonNull()){
                    String picurl = dataObject.get("picurl").getAsString();
                    entity.setPicurl(picurl);
                }

            }
        }else{
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            filterBizCodes(iBizCode, msg);
        }
        return entity;
    }

    /**
     * Only the code and message are taken from this reply; it changes no local table. The local
     * blacklist is changed through addBlackUser, deleteBlackUser or getBlackListDS.
     */
    public SetUserBlackEntity setUserBlackDS(String response) throws BusinessException, ReLoginException{
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }
        SetUserBlackEntity entity = new SetUserBlackEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
        }else{
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            filterBizCodes(iBizCode, msg);
        }
        return entity;
    }

    /**
     * Replaces the local blacklist with the server's list on code 0. On any other code the local
     * table is left untouched.
     */
    public UserBlackListEntity getBlackListDS(String response) throws BusinessException, ReLoginException{
        if(TextUtils.isEmpty(response)){
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }
        UserBlackListEntity entity = new UserBlackListEntity();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(response);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("code") || jsonObject.get("code").isJsonNull()) { // 没有业务code
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }
        int iBizCode = jsonObject.get("code").getAsInt();
        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            List<UserBlackListModel> modelList = new ArrayList<>();
            if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()){
                // "data" must be an array whose elements are bare numbers; each number is read
                // with getAsLong as a blocked uid.
                JsonArray dataArray = jsonObject.getAsJsonArray("data").getAsJsonArray();
                for (int i = 0; i < dataArray.size(); i++){
                    UserBlackListModel model = new UserBlackListModel();
                    model.setBlockeduid(dataArray.get(i).getAsLong());
                    modelList.add(model);
                }
            }
            // The table is cleared before saving, so it mirrors the server: an empty or absent
            // "data" on success leaves no blocked users locally.
            userBlockDao.clear();
            if(modelList.size() > 0){
                userBlockDao.save(modelList);
            }
        }else{
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            filterBizCodes(iBizCode, msg);
        }

        return entity;
    }

    /**
     * Paged read passed straight to the DAO. Unlike the overloads below, it does not refresh names
     * from the user table.
     */
    public List<PersonMsgModel> getPersonMsgDB(long maxid, int limit){
        return personMsgDao.getPersonMsgModels(maxid, limit);
    }

    /**
     * For each message, looks up the sender's row by getSendid, asking only for the username
     * column. A cached name replaces the one on the message only when it is non-empty.
     */
    public List<PersonMsgModel> getPersonMsgDB(int limit){
        List<PersonMsgModel> models = personMsgDao.get(limit);
        if(models != null && models.size() != 0){
            for (PersonMsgModel model : models){
                String[] columns = new String[]{"username"};
                UserInfoModel infoModel = userInfoDao.get(model.getSendid(),columns);
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getUsername())){
                    model.setUsername(infoModel.getUsername());
                }
            }
        }
        return models;
    }

    /**
     * Refreshes both username and avatar from the user table. The avatar is copied only when the
     * username is non-empty, and then it is copied even if the cached avatar is empty.
     */
    public List<PersonMsgModel> getPersonMsgDB(){
        List<PersonMsgModel> models = personMsgDao.get();
        if(models != null && models.size() != 0){
            for (PersonMsgModel model : models){
                String[] columns = new String[]{"username", "avatar"};
                UserInfoModel infoModel = userInfoDao.get(model.getSendid(), columns);
                if (infoModel != null && !TextUtils.isEmpty(infoModel.getUsername()) ){
                    model.setUsername(infoModel.getUsername());
                    model.setAvatar(infoModel.getAvatar());
                }
            }
        }
        return models;
    }

    /**
     * Loads a page of sessions and builds each list row from two lookups: the peer's name and
     * avatar from the user table, and the state, type, text and time from the private message row
     * matching the session's msgid and uid.
     */
    public List<PrivateSessionModel> getPrivateSessionDB(int index, int limit){
        List<PrivateSessionModel> models = privateSessionDao.get(index, limit);
        if(models != null && models.size() != 0 ){
            for (PrivateSessionModel model : models){
                String[] columns = new String[]{"username", "avatar"};
                UserInfoModel infoModel = userInfoDao.get(model.getUid(), columns);
                // Name and avatar are checked separately, so a cached avatar is still applied when
                // the cached name is empty.
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getUsername())){
                    model.setUname(infoModel.getUsername());
                }
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getAvatar())){
                    model.setAvatar(infoModel.getAvatar());
                }

                String[] msgColumns = new String[]{"state","type","text","time"};
                // If no message row matches the pair, the session keeps whatever fields the DAO
                // returned for it.
                PrivateMsgModel msgModel = privateMsgDao.get(model.getMsgid(), model.getUid(), msgColumns);
                if(msgModel != null){
                    model.setState(msgModel.getState());
                    model.setType(msgModel.getType());
                    model.setText(msgModel.getText());
                    model.setTime(msgModel.getTime());
                }

            }
        }
        return models;
    }

    /**
     * Same join as the paged overload over all sessions, plus the last message's local_read_flag
     * column.
     */
    public List<PrivateSessionModel> getPrivateSessionDB(){
        List<PrivateSessionModel> models = privateSessionDao.get();
        if(models != null && models.size() != 0){
            for (PrivateSessionModel model : models){
                String[] columns = new String[]{"username","avatar"};
                UserInfoModel infoModel = userInfoDao.get(model.getUid(), columns);
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getUsername())){
                    model.setUname(infoModel.getUsername());
                }
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getAvatar())){
                    model.setAvatar(infoModel.getAvatar());
                }

                String[] msgColumns = new String[]{"state","type","text","time","local_read_flag"};
                PrivateMsgModel msgModel = privateMsgDao.get(model.getMsgid(), model.getUid(), msgColumns);
                if(msgModel != null){
                    model.setState(msgModel.getState());
                    model.setType(msgModel.getType());
                    model.setText(msgModel.getText());
                    model.setTime(msgModel.getTime());
                    // The read flag of that one message is copied into the unread number, so the
                    // value is that flag (for example 1), not a count of unread messages in the
                    // session.
                    model.setUnReadNum(msgModel.getMsglocalreadflag());
                }
            }
        }
        return models;
    }

    /**
     * Returns the DAO's result unchanged, including null or an empty list.
     */
    public List<SystemMsgModel> getSystemMsgDB(int limit){
        List<SystemMsgModel> models = systemMsgDao.getSystemMsgModels(limit);
        if(models != null && models.size()==0){
        }
        return models;
    }

    /**
     * Returns every cached system message as the DAO gives it, with no merge from other tables.
     */
    public List<SystemMsgModel> getSystemMsgDB(){
        List<SystemMsgModel> models = systemMsgDao.getSystemMsgModels();
        if(models != null && models.size() == 0){

        }
        return models;
    }

    /**
     * Marks person messages as read locally and returns the DAO's result.
     */
    public boolean setPersonMsgReadFlag(){
        return personMsgDao.setMsgReadFlag();
    }

    /**
     * Read marking is scoped to the conversation with one peer uid.
     */
    public boolean setPrivateMsgReadFlag(long otherid){
        return privateMsgDao.setPrivateMsgReadFlag(otherid);
    }

    /**
     * Loads the latest messages with one peer and fills names and avatars. The logged-in user's
     * avatar is looked up once before the loop, keyed by the last login uid stored in preferences.
     */
    public List<PrivateMsgModel> getPrivateMsgDB(long otherid, int limit){
        List<PrivateMsgModel> models = privateMsgDao.getPrivateMsgModels(otherid, limit);
        if(models != null && models.size()!=0){
            String[] column = new String[]{"avatar"};
            UserInfoModel selfInfoModel = userInfoDao.get(PreferencesUtils.getLastLoginUid(context), column);
            for (PrivateMsgModel model : models){
                String[] columns = new String[]{"username", "avatar"};
                UserInfoModel infoModel = userInfoDao.get(model.getUid(), columns);
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getUsername())){
                    model.setUname(infoModel.getUsername());
                }
                // 收到的消息用对方头像, 其余用自己的头像
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getAvatar()) && model.getMsgOriention() == 1){
                    model.setAvatar(infoModel.getAvatar());
                }else{
                    if(selfInfoModel!=null)
                    model.setAvatar(selfInfoModel.getAvatar());
                }

            }
        }
        return models;
    }

    /**
     * Same name and avatar merge as the overload above, for the page the DAO selects from baseid.
     */
    public List<PrivateMsgModel> getPrivateMsgDB(long otherid, int baseid, int limit){
        List<PrivateMsgModel> models = privateMsgDao.getPrivateMsgModels(otherid, baseid, limit);
        if(models != null && models.size()!=0){
            String[] column = new String[]{"avatar"};
            UserInfoModel selfInfoModel = userInfoDao.get(PreferencesUtils.getLastLoginUid(context), column);
            for (PrivateMsgModel model : models){
                String[] columns = new String[]{"username", "avatar"};
                UserInfoModel infoModel = userInfoDao.get(model.getUid(), columns);
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getUsername())){
                    model.setUname(infoModel.getUsername());
                }
                // 收到的消息用对方头像, 其余用自己的头像
                if(infoModel != null && !TextUtils.isEmpty(infoModel.getAvatar()) && model.getMsgOriention() == 1){
                    model.setAvatar(infoModel.getAvatar());
                }else{
                    if(selfInfoModel!=null)
                    model.setAvatar(selfInfoModel.getAvatar());
                }

            }
        }
        return models;
    }

    /**
     * Stores a single message row, the local copy of a message before sendPrivateMsgDS's data is
     * applied by updatePrivateMsgStateDB.
     */
    public boolean insertPrivateMsgDB(PrivateMsgModel model){
        return privateMsgDao.save(model);
    }

    /**
     * Applies the server-assigned msgid, time and a new state to the given local message through
     * the DAO.
     */
    public boolean updatePrivateMsgStateDB(PrivateMsgModel model, long msgid, long time, int state){
        return privateMsgDao.updatePrivateMsg(model, msgid, time, state);
    }

    /**
     * Checks only the local blacklist table, so the result reflects the last getBlackListDS sync
     * plus any local adds and deletes since.
     */
    public boolean isBlackUser(long uid ){
        return userBlockDao.isBlackUser(uid);
    }

    /**
     * Removes one uid from the local blacklist through the DAO's single-uid clear.
     */
    public boolean deleteBlackUser(long uid){
        return userBlockDao.clear(uid);
    }

    /**
     * Builds a row holding only the blocked uid and saves it locally; the server is not contacted
     * here.
     */
    public boolean addBlackUser(long uid){
        UserBlackListModel model = new UserBlackListModel();
        model.setBlockeduid(uid);
        return userBlockDao.save(model);
    }

    /**
     * Returns the DAO's largest message id for the conversation with this peer.
     */
    public long maxMsgId(long otherid){
        return privateMsgDao.maxMsgId(otherid);
    }

    /**
     * Removes the session row for this peer uid; message rows are not deleted by this method.
     */
    public void deletePrivateSessionMsg(long otherid){
         privateSessionDao.delete(otherid);
    }

    /**
     * Saves a session holding only the peer uid and msgid; the session readers fill the rest from
     * the user and private message tables when it is read.
     */
    public void updatePrivateSessionMsgDB(long otherid, long msgid){
        PrivateSessionModel model = new PrivateSessionModel();
        model.setUid(otherid);
        model.setMsgid(msgid);
        privateSessionDao.save(model);
    }


}
