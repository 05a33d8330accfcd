/*
 * Parses the channel list response into a ChannelEntity and, when asked, replaces the locally
 * stored channels with the parsed ones through ChannelDao. getChannelDs keeps one ChannelEntity
 * and its model list in a field and refills them on each call, so every call returns the same
 * object. get reads stored channels back from the DAO. Non-success codes are passed to the
 * inherited filterBizCodes.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.db.dao.ChannelDao;
import cn.selretra.soundshowbar.db.model.ChannelModel;
import cn.selretra.soundshowbar.entity.ChannelEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBiz extends BaseBiz {

    private static final String TAG = "ChannelBiz";

	private ChannelDao channelDao;

    /**
     * Created on first use and reused afterwards, so a caller holding an earlier result sees it
     * overwritten by the next call.
     */
    private ChannelEntity channelEntity;

    public ChannelBiz(Context context) {
        super(context);
		channelDao = new ChannelDao(context);

    }
    /**
     * Uses org.json, so a malformed body, a non-integer code, or a missing msg on failure surfaces
     * as JSONException rather than BusinessException. An optionType of 1 also persists the parsed
     * list.
     */
    public ChannelEntity getChannelDs(String response, int optionType) throws BusinessException, JSONException, ReLoginException {

        if(TextUtils.isEmpty(response))
        {
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }

        if(channelEntity==null)
        {
            channelEntity = new ChannelEntity();
        }
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has(RESPONSE_CODE) && !jsonObject.isNull(RESPONSE_CODE))
        {
            int iBizCode = jsonObject.getInt(RESPONSE_CODE);
            if(iBizCode == 0) // success
            {
                channelEntity.setCode(iBizCode);
                channelEntity.setMsg("success");
                if(jsonObject.has(RESPONSE_DATA) && !jsonObject.isNull(RESPONSE_DATA))
                {
                    JSONArray channelArray = jsonObject.getJSONArray(RESPONSE_DATA);

                    // The list is cleared rather than replaced, so the list object handed out
                    // before is emptied and refilled. When data is absent or null, this block is
                    // skipped and the list from the previous call is left as it was.
                    if(channelEntity.getChannelModels()==null)
                    {
                        List<ChannelModel> channelModels = new ArrayList<ChannelModel>();
                        channelEntity.setChannelModels(channelModels);
                    }
                    else
                    {
                        channelEntity.getChannelModels().clear();
                    }

                    // An empty array leaves the list empty and skips the database step below, so
                    // the stored channels stay untouched.
                    if(channelArray.length()>0)
                    {
                        for (int i =0; i<channelArray.length(); i++)
                        {
                            JSONObject channelItem = channelArray.getJSONObject(i);

                            ChannelModel channelModel = new ChannelModel();

                            // Each field is optional: a missing or null key leaves the model's
                            // default. ugccount and accesscount are read as strings, not numbers.
                            if(channelItem.has("channelid") && !channelItem.isNull("channelid"))
                            {
                                channelModel.setChannelid(channelItem.getLong("channelid"));
                            }
                            if(channelItem.has("name") && !channelItem.isNull("name"))
                            {
                                channelModel.setName(channelItem.getString("name"));
                            }

                            if(channelItem.has("description") && !channelItem.isNull("description"))
                            {
                                channelModel.setDescription(channelItem.getString("description"));
                            }

                            if(channelItem.has("ugccount") && !channelItem.isNull("ugccount"))
                            {
                                channelModel.setUgccount(channelItem.getString("ugccount"));
                            }

                            if(channelItem.has("accesscount") && !channelItem.isNull("accesscount"))
                            {
                                channelModel.setAccesscount(channelItem.getString("accesscount"));
                            }

                            if(channelItem.has("imgurl") && !channelItem.isNull("imgurl"))
                            {
                                channelModel.setImgurl(channelItem.getString("imgurl"));
                            }

                            channelEntity.getChannelModels().add(channelModel);
                        }

						// Only optionType 1 writes to the database. Stored rows are cleared first
						// and then the whole parsed list is saved, so the table ends up matching
						// this response.
						if(optionType == 1)
						{
							channelDao.cleanChannelData();
							channelDao.save(channelEntity.getChannelModels());
						}
                    }
                }
            }
            else
            {
                channelEntity.setCode(iBizCode);
                String msg = jsonObject.getString(RESPONSE_MSG);
                channelEntity.setMsg(msg);
                // Code 99999 also lands here, so unlike the base parser this method throws
                // BusinessException for it. Codes that filterBizCodes returns are kept in the
                // entity.
                filterBizCodes(iBizCode, msg);
            }
        }
        else
        {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }

        return channelEntity;
    }

	/**
	 * Delegates to ChannelDao, passing limit through unchanged.
	 */
	public List<ChannelModel> get(int limit)
	{
		return channelDao.get(limit);
	}
}
