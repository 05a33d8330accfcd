/*
 * Turns the home pager response into a HomeViewPagerEntity and mirrors the parsed items into local
 * storage, so getViewPagerDB can later return them without a network body. Parsing uses Gson. On
 * success each data element becomes a HomeViewPagerModel, the list is put on the entity, and the
 * DAO is cleared and refilled with it.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.db.dao.HomeViewPagerDao;
import cn.selretra.soundshowbar.db.model.HomeViewPagerModel;
import cn.selretra.soundshowbar.entity.HomeViewPagerEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPagerBiz extends BaseBiz {

	private HomeViewPagerDao homeViewPagerDao;

	public HomeViewPagerBiz(Context context) {
		super(context);
		homeViewPagerDao = new HomeViewPagerDao(context);
	}

	public HomeViewPagerEntity getViewPagerDS(String response) throws BusinessException, ReLoginException {

        if(TextUtils.isEmpty(response))
        {
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }

		// A fresh entity is made per call, so results from earlier calls are not affected.
		HomeViewPagerEntity entity = new HomeViewPagerEntity();

        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(response);
        JsonObject jsonObject = element.getAsJsonObject();
        if(jsonObject.has(RESPONSE_CODE) && !jsonObject.get(RESPONSE_CODE).isJsonNull())
        {
            int iBizCode = jsonObject.get(RESPONSE_CODE).getAsInt();
            if(iBizCode == 0) // success
            {
				entity.setCode(iBizCode);
				entity.setMsg("success");

                // Absent or null data leaves the entity without a model list and leaves stored
                // items unchanged. An empty array, by contrast, still clears storage and saves
                // nothing.
                if(jsonObject.has(RESPONSE_DATA) && !jsonObject.get(RESPONSE_DATA).isJsonNull())
                {
                    JsonArray modelsArray = jsonObject.get(RESPONSE_DATA).getAsJsonArray();
					List<HomeViewPagerModel> homeViewPagerModels = new ArrayList<HomeViewPagerModel>();

                    for(int i =0;i<modelsArray.size();i++)
                    {
                        JsonObject modelObject = modelsArray.get(i).getAsJsonObject();
						HomeViewPagerModel model = new HomeViewPagerModel();

						// Keys are optional, and a missing or null key keeps the model's default.
						// The id key is stored through setVid.
						if(modelObject.has("id") && !modelObject.get("id").isJsonNull())
						{
							model.setVid(modelObject.get("id").getAsInt());
						}

						if(modelObject.has("title") && !modelObject.get("title").isJsonNull())
						{
							model.setTitle(modelObject.get("title").getAsString());
						}

						if(modelObject.has("text") && !modelObject.get("text").isJsonNull())
						{
							model.setTitle(modelObject.get("text").getAsString());
						}

						if(modelObject.has("imgurl") && !modelObject.get("imgurl").isJsonNull())
						{
							model.setImgurl(modelObject.get("imgurl").getAsString());
						}

						if(modelObject.has("url") && !modelObject.get("url").isJsonNull())
						{
							model.setUrl(modelObject.get("url").getAsString());
						}

                        if(modelObject.has("type") && !modelObject.get("type").isJsonNull())
                        {
                            model.setType(modelObject.get("type").getAsInt());
                        }

						homeViewPagerModels.add(model);
                    }

					// Storage is cleared before saving, so it holds exactly the items of this
					// response rather than accumulating them across refreshes.
					entity.setPagerModels(homeViewPagerModels);

					// DB
					homeViewPagerDao.clear();
					homeViewPagerDao.save(homeViewPagerModels);
                }
            }
            else
            {
				// filterBizCodes runs before the code and message are stored. For 10001, 99999 and
				// 10002 it throws and the entity is never filled; other codes reach the setters
				// and are returned.
				String msg = jsonObject.get(RESPONSE_MSG).getAsString();
				filterBizCodes(iBizCode, msg);
				entity.setCode(iBizCode);
				entity.setMsg(msg);
            }
        }
        else
        {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }

        return entity;

	}

	/**
	 * Reads whatever the last successful parse saved.
	 */
	public List<HomeViewPagerModel> getViewPagerDB()
	{
		return homeViewPagerDao.get();
	}


}
