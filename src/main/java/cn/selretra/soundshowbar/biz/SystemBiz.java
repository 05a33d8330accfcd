/*
 * Turns server replies for feedback, report reasons and app version checks into entity objects,
 * and keeps report reasons in a local database through ReportDao. Each parsing method rejects
 * empty text and requires a non-null "code". On code 0 it stores the code, the message "success"
 * and any data. Otherwise it stores the code and the server's "msg", calls filterBizCodes, ignores
 * that call's return value, and still returns the entity. Callers must check the entity's code to
 * tell success from failure.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.db.dao.ReportDao;
import cn.selretra.soundshowbar.db.model.ReportResonModel;
import cn.selretra.soundshowbar.entity.AppVersionEntity;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.ReportReasonEntitiy;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class SystemBiz extends BaseBiz {

	/**
	 * Created in the constructor with the same context. It is written by getReportReasonDS and
	 * read by getReportResonDB.
	 */
	private ReportDao reportDao;
    public SystemBiz(Context context) {
        super(context);
        reportDao = new ReportDao(context);
    }

    /**
     * Parses the reply to a feedback submission. The entity carries only the code and the message,
     * no payload.
     */
    public BaseEntity sendFeedBackMsgDS(String strResponse) throws BusinessException, ReLoginException {

        if (TextUtils.isEmpty(strResponse)) {
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }

        BaseEntity entity = new BaseEntity();
        int iBizCode = 0;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(strResponse);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
            iBizCode = jsonObject.get("code").getAsInt();
        } else {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }

        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
        } else {
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            // The return value of filterBizCodes is discarded here, so the entity keeps the raw
            // server code.
            filterBizCodes(iBizCode, msg);
        }

        return entity;
    }

    /**
     * Parses the list of report reasons and, when it is non-empty, replaces the cached copy in the
     * database.
     */
    public ReportReasonEntitiy getReportReasonDS(String strResponse) throws BusinessException, ReLoginException {

        if (TextUtils.isEmpty(strResponse)) {
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }

        ReportReasonEntitiy entity = new ReportReasonEntitiy();
        int iBizCode = 0;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(strResponse);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
            iBizCode = jsonObject.get("code").getAsInt();
        } else {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }

        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            // "data" must be a JSON array. If it is missing, null or another type, the entity is
            // returned with code 0 and no model list set.
            if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull() && jsonObject.get("data").isJsonArray()) {
                List<ReportResonModel> reportResonModels = new ArrayList<>();
                JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
                for(int i=0;i<dataArray.size();i++){
                    // Every element must be a JSON object, because getAsJsonObject throws
                    // IllegalStateException on anything else.
                    JsonObject dataObject =  dataArray.get(i).getAsJsonObject();
                    ReportResonModel model = new ReportResonModel();
                    // A missing or null "id" or "reason" leaves that model field at its default,
                    // and the model is still added to the list.
                    if(dataObject.has("id") && !dataObject.get("id").isJsonNull()){
                        long id = dataObject.get("id").getAsLong();
                        model.setId(id);
                    }

                    if(dataObject.has("reason") && !dataObject.get("reason").isJsonNull()){
                        String reason = dataObject.get("reason").getAsString();
                        model.setReason(reason);
                    }
                    reportResonModels.add(model);
                }
                entity.setReportResonModels(reportResonModels);
                // Only a non-empty list touches the cache. Clearing first keeps rows from an
                // earlier fetch out of the new set. An empty array leaves the previous rows in
                // place.
                if(reportResonModels.size()>0){
                    //成功取到数据时清空原先的数据
                    reportDao.clear();
                    reportDao.save(reportResonModels);
                }
            }
        } else {
            entity.setCode(iBizCode);
            String msg = jsonObject.get("msg").getAsString();
            entity.setMsg(msg);
            // As in sendFeedBackMsgDS, the code is stored unchanged and the filter's result is
            // ignored.
            filterBizCodes(iBizCode, msg);
        }

        return entity;
    }

    /**
     * Parses an app version reply. The fields "version", "desc", "url" and "versioncode" are each
     * optional inside "data".
     */
    public AppVersionEntity getAppVersionDS(String strResponse)
            throws BusinessException, ReLoginException {

        if (TextUtils.isEmpty(strResponse)) {
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }

        AppVersionEntity entity = new AppVersionEntity();
        int iBizCode = 0;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(strResponse);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.has("code")
                && !jsonObject.get("code").isJsonNull()) {
            iBizCode = jsonObject.get("code").getAsInt();
        } else {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }

        if (iBizCode == 0) {
            entity.setCode(iBizCode);
            entity.setMsg("success");
            if (jsonObject.has("data")
                    && !jsonObject.get("data").isJsonNull()) {
                // A non-null "data" must be a JSON object. Any other type makes getAsJsonObject
                // throw IllegalStateException.
                JsonObject dataObject = jsonObject.get(
                        "data").getAsJsonObject();
                if (dataObject.has("version")
                        && !dataObject.get("version")
                        .isJsonNull()) {
                    String versionName = dataObject.get(
                            "version").getAsString();
                    entity.setVersionName(versionName);
                }

                if (dataObject.has("desc")
                        && !dataObject.get("desc")
                        .isJsonNull()) {
                    String desc = dataObject.get("desc")
                            .getAsString();
                    entity.setVersionDescription(desc);
                }

                if (dataObject.has("url")
                        && !dataObject.get("url").isJsonNull()) {
                    String url = dataObject.get("url")
                            .getAsString();
                    entity.setUrl(url);
                }

                if (dataObject.has("versioncode")
                        && !dataObject.get("versioncode").isJsonNull()) {
                    // "versioncode" is read as an int, while "version" is kept as its display
                    // string.
                    int code = dataObject.get("versioncode").getAsInt();
                    entity.setVersionCode(code);
                }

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
     * Reads the report reasons from the local database. These are the rows that getReportReasonDS
     * saves after a successful non-empty fetch.
     */
    public List<ReportResonModel> getReportResonDB(){
        return reportDao.get();
    }

}
