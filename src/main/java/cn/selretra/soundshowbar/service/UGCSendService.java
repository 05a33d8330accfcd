/*
 * Uploads a saved draft post in stages as a started service. Each start intent with an
 * "upload_ugc_id" queues that id. The service then posts the draft's content items one at a time,
 * then the post's metadata with the content ids the server returned, then, if there are any, the
 * mentioned users. Every network callback posts a message to IncomingHandler, and the handler
 * decides the next step, so the chain only moves forward through the handler. The shared state is
 * upLoadugcids (posts in progress) and upLoadUGCContents (each post's content list, whose order
 * drives the chain). Progress is broadcast on "ugc_send_state_broad_action" with states 2, 3 and
 * 4, and the service stops itself once upLoadugcids is empty.
 */
package cn.selretra.soundshowbar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.model.UGCContentDraftModel;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.entity.UGCConentUploadEntity;
import cn.selretra.soundshowbar.entity.UGCInfoUpLoadEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.FileUtil;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * UGC显示条的上传service
 *
 */
public class UGCSendService extends Service
{

	/**
	 * Message codes that the upload steps post and IncomingHandler switches on to choose the next
	 * step.
	 */
	public static final int				UGC_CONTENT_UPLOAD_SUCCESS	= 0x00010;
	public static final int				UGC_CONTENT_UPLOAD_FAIL		= 0x00020;
	public static final int				UGC_INFO_UPLOAD_SUCCESS		= 0x00030;
	public static final int				UGC_INFO_UPLOAD_FAIL		= 0x00040;
	public static final int				UGC_INFO_AT_USER_FINISH		= 0x00050;

	UGCDataBiz					ugcDataBiz;
	Context						context;
	boolean						isUpload;
	Handler						handler;
	/**
	 * Last id taken from a start intent; 9999 is the default that stands for no id supplied.
	 */
	long						uploadugcid;
	/**
	 * Posts whose upload is still running; an id is removed on success or failure, and the service
	 * stops only when this list is empty.
	 */
	List<Long>					upLoadugcids;
	/**
	 * Content drafts per post id, stored when the upload starts; list order sets the upload order,
	 * and the ids stored on these models become the cntids sent with the metadata.
	 */
	LongSparseArray<List<UGCContentDraftModel>>	upLoadUGCContents;

	@Override
	public void onCreate()
	{
		context = this;
		this.uploadugcid = 9999;
		ugcDataBiz = new UGCDataBiz(context);
		isUpload = false;
		// The handler holds the service weakly and is created on the main thread, which runs
		// onCreate, so every step decision is made there.
		handler = new IncomingHandler(this);
		upLoadugcids = new ArrayList<Long>();
		upLoadUGCContents = new LongSparseArray<List<UGCContentDraftModel>>();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// 上传UGC信息
		if (intent != null && intent.hasExtra("upload_ugc_id"))
		{
			uploadugcid = intent.getLongExtra("upload_ugc_id", 9999);
			// A missing extra or the 9999 default is ignored, and nothing is started.
			if (9999 != uploadugcid)
			{
				// The id is registered before the upload begins, so stopUpLoadUGCService treats
				// the service as busy until a success or failure removes it.
				upLoadugcids.add(uploadugcid);
				startUploadUGC(uploadugcid);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		this.ugcDataBiz = null;
		super.onDestroy();
	}

	public void uploadUGCFail(long ugcId)
	{
		// Marks the stored draft state as 4 through UGCDataBiz; both failure branches of the
		// handler call this.
		ugcDataBiz.setUgcInfoDraftStateDB(ugcId, 4);
	}

	public void stopUpLoadUGCService()
	{
		// Stops only when no post is still uploading, so one post's failure does not end another
		// post's upload.
		if (upLoadugcids.size() == 0)
		{
			stopSelf();
		}
	}

	/**
	 * UGC内容上传
	 * 
	 * @param model
	 */
	public void uploadUGCContentDS(final UGCContentDraftModel model)
	{
		// Without a network the failure goes straight to the handler, which marks the draft failed
		// and broadcasts state 4.
		if (!HttpUtils.isNetworkAvailable(context))
		{
			handler.obtainMessage(UGC_CONTENT_UPLOAD_FAIL, model).sendToTarget();
		} else
		{
			try
			{
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getFileAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("type", model.getType());
				// Type 1 sends the image size and the file, with the MIME type taken from the path
				// suffix. For example, "a.png" gives image/png, and any unrecognised suffix falls
				// back to image/jpeg.
				if (model.getType() == 1)
				{
					params.put("width", model.getWidth());
					params.put("height", model.getHeight());
					if (model.getPath().endsWith(".jpg"))
					{
						params.put("uploadfile", new File(model.getPath()), "image/jpeg");
					} else if (model.getPath().endsWith(".png"))
					{
						params.put("uploadfile", new File(model.getPath()), "image/png");
					} else if (model.getPath().endsWith(".bmp"))
					{
						params.put("uploadfile", new File(model.getPath()), "image/bmp");
					} else
					{
						params.put("uploadfile", new File(model.getPath()), "image/jpeg");
					}
				} else if (model.getType() == 3)
				{
					params.put("pointx", model.getPointx());
					params.put("pointy", model.getPointy());
					params.put("order", model.getSequence());
					params.put("duration", model.getDuration());
					if (model.getPath().endsWith(".amr"))
					{
						params.put("uploadfile", new File(model.getPath()), "audio/amr");
					} else if (model.getPath().endsWith(".ogg"))
					{
						params.put("uploadfile", new File(model.getPath()), "audio/ogg");
					} else if (model.getPath().endsWith(".mp3"))
					{
						params.put("uploadfile", new File(model.getPath()), "audio/mpeg");
					} else if (model.getPath().endsWith(".wav"))
					{
						params.put("uploadfile", new File(model.getPath()), "audio/wav");
					}
				} else if (model.getType() == 2)
				{
					// For type 2, bgType 1 uploads an audio file chosen by suffix as above, while
					// bgType 2 sends only the music id and no file.
					if (model.getBgType() == 1)
					{
						if (model.getPath().endsWith(".amr"))
						{
							params.put("uploadfile", new File(model.getPath()), "audio/amr");
						} else if (model.getPath().endsWith(".ogg"))
						{
							params.put("uploadfile", new File(model.getPath()), "audio/ogg");
						} else if (model.getPath().endsWith(".mp3"))
						{
							params.put("uploadfile", new File(model.getPath()), "audio/mpeg");
						} else if (model.getPath().endsWith(".wav"))
						{
							params.put("uploadfile", new File(model.getPath()), "audio/wav");
						}
					} else if (model.getBgType() == 2)
					{
						params.put("musicid", model.getBgid());
					}
				}
				// The request runs asynchronously, so the method returns at once; the callbacks
				// pass the same model object to the handler so it can find the item's position in
				// the list.
				client.post("https://ugc.host.example/api/upload_ugc_content.do", params, new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						if (statusCode == 200)
						{
							try
							{
								UGCConentUploadEntity entity = ugcDataBiz.uploadUGCContentDS(new String(responseBody));
								if (entity != null && entity.getCode() == 0)
								{
									handler.obtainMessage(UGC_CONTENT_UPLOAD_SUCCESS, model).sendToTarget();
									// The server-assigned content id is stored on the model object
									// held in upLoadUGCContents, which is where uploadUGCInfoDS
									// later reads it for cntids.
									model.setId(entity.getUploadContentModel().getId());
								} else
								{
									handler.obtainMessage(UGC_CONTENT_UPLOAD_FAIL, model).sendToTarget();
								}
							} catch (BusinessException e)
							{
								e.printStackTrace();
								handler.obtainMessage(UGC_CONTENT_UPLOAD_FAIL, model).sendToTarget();
							} catch (ReLoginException e)
							{
								e.printStackTrace();
								handler.obtainMessage(UGC_CONTENT_UPLOAD_FAIL, model).sendToTarget();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						handler.obtainMessage(UGC_CONTENT_UPLOAD_FAIL, model).sendToTarget();
					}
				});
			} catch (ReLoginException e)
			{
				e.printStackTrace();
				handler.obtainMessage(UGC_CONTENT_UPLOAD_FAIL, model).sendToTarget();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				handler.obtainMessage(UGC_CONTENT_UPLOAD_FAIL, model).sendToTarget();
			}
		}
	}

	public void startUploadUGC(long ugcId)
	{
		// 开始上传内容文件
		List<UGCContentDraftModel> uploadUGCContent = ugcDataBiz.getUgcContentDraftModels(ugcId);
		// A null or empty content list means there is nothing to upload, so the id is dropped and
		// the service may stop.
		if (uploadUGCContent != null && uploadUGCContent.size() > 0)
		{
			// Stored before the first upload so the handler can find the next item and the
			// metadata step can collect the content ids.
			upLoadUGCContents.put(ugcId, uploadUGCContent);
			UGCContentDraftModel model = uploadUGCContent.get(0);
			Intent intent = new Intent("ugc_send_state_broad_action");
			// State 2 is broadcast once per post, when its first content item starts.
			intent.putExtra("ugc_send_state", 2);
			sendBroadcast(intent);
			// Only the first item is sent here; each later item is started by the handler after
			// the previous one succeeds.
			uploadUGCContentDS(model);
		} else
		{
			upLoadugcids.remove(ugcId);
			upLoadUGCContents.remove(ugcId);
			stopUpLoadUGCService();
		}
	}

	/**
	 * @param ugcId
	 * @return
	 */
	public UGCInfoDraftModel getUgcInfoDraftModel(long ugcId)
	{
		return ugcDataBiz.getUgcInfoDraftModel(ugcId);
	}

	/**
	 * 上传UGC信息
	 * 
	 * @param ugcInfoModel
	 */
	public void uploadUGCInfoDS(final UGCInfoDraftModel ugcInfoModel)
	{
		if (!HttpUtils.isNetworkAvailable(context))
		{
			handler.obtainMessage(UGC_INFO_UPLOAD_FAIL, ugcInfoModel).sendToTarget();
		} else
		{
			try
			{
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				// Each optional text field is added only when it is non-empty.
				if (!TextUtils.isEmpty(ugcInfoModel.getTitle()))
				{
					params.put("title", ugcInfoModel.getTitle());
				}
				if (!TextUtils.isEmpty(ugcInfoModel.getText()))
				{
					params.put("text", ugcInfoModel.getText());
				}
				// Tags are also left out when they equal the literal strings "[]" or "[null]".
				if (!TextUtils.isEmpty(ugcInfoModel.getTags()) && !ugcInfoModel.getTags().equals("[]") && !ugcInfoModel.getTags().equals("[null]"))
				{
					params.put("tags", ugcInfoModel.getTags());
				}
				if (!TextUtils.isEmpty(ugcInfoModel.getLocation()))
				{
					params.put("location", ugcInfoModel.getLocation());
				}
				// -1 marks an unset coordinate, and unset coordinates are left out of the request.
				if (ugcInfoModel.getLongtitude() != -1)
				{
					params.put("longtitude", ugcInfoModel.getLongtitude());
				}
				if (ugcInfoModel.getLatitude() != -1)
				{
					params.put("latitude", ugcInfoModel.getLatitude());
				}
				if (!TextUtils.isEmpty(ugcInfoModel.getNation()))
				{
					params.put("nation", ugcInfoModel.getNation());
				}
				if (!TextUtils.isEmpty(ugcInfoModel.getProvince()))
				{
					params.put("province", ugcInfoModel.getProvince());
				}
				if (!TextUtils.isEmpty(ugcInfoModel.getCity()))
				{
					params.put("city", ugcInfoModel.getCity());
				}
				if (!TextUtils.isEmpty(ugcInfoModel.getArea()))
				{
					params.put("area", ugcInfoModel.getArea());
				}
				String ids = "";
				// Collects the ids that the content-upload step stored on each model, in list
				// order.
				List<UGCContentDraftModel> uploadUGCContent = upLoadUGCContents.get(ugcInfoModel.getUgcid());
				if (uploadUGCContent != null)
				{
					for (UGCContentDraftModel model : uploadUGCContent)
					{
						ids += model.getId() + ",";
					}
				}
				// Drops the trailing comma: content ids 12 and 15 build "12,15," and are sent as
				// "12,15".
				params.put("cntids", ids.substring(0, ids.length() - 1));
				client.post("https://ugc.host.example/api/upload_ugc_metadata.do", params, new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						if (statusCode == 200)
						{
							try
							{
								UGCInfoUpLoadEntity entity = ugcDataBiz.uploadUGCInfoDS(new String(responseBody));
								if (entity != null)
								{
									if (entity.getCode() == 0)
									{
										// Local draft rows and the post's audio files are deleted,
										// and the id leaves the in-progress list, all while the
										// model still holds the local draft id.
										ugcDataBiz.deleteUgcInfoDraftModel(ugcInfoModel.getUgcid());
										ugcDataBiz.deleteUgcContentDraftModels(ugcInfoModel.getUgcid());
										deleteUGCContent(ugcInfoModel.getUgcid());
										upLoadugcids.remove(ugcInfoModel.getUgcid());
										// The model now carries the server's post id, which the
										// handler passes on to the mention request.
										ugcInfoModel.setUgcid(entity.getUgcid());
										handler.obtainMessage(UGC_INFO_UPLOAD_SUCCESS, ugcInfoModel).sendToTarget();
									} else
									{
										handler.obtainMessage(UGC_INFO_UPLOAD_FAIL, ugcInfoModel).sendToTarget();
									}
								} else
								{
									handler.obtainMessage(UGC_INFO_UPLOAD_FAIL, ugcInfoModel).sendToTarget();
								}
							} catch (BusinessException e)
							{
								e.printStackTrace();
								handler.obtainMessage(UGC_INFO_UPLOAD_FAIL, ugcInfoModel).sendToTarget();
							} catch (ReLoginException e)
							{
								e.printStackTrace();
								handler.obtainMessage(UGC_INFO_UPLOAD_FAIL, ugcInfoModel).sendToTarget();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						handler.obtainMessage(UGC_INFO_UPLOAD_FAIL, ugcInfoModel).sendToTarget();
					}
				});
			} catch (ReLoginException e)
			{
				e.printStackTrace();
				handler.obtainMessage(UGC_INFO_UPLOAD_FAIL, ugcInfoModel).sendToTarget();
			}
		}
	}

	/**
	 * 上传UGC人物故事时 添加@的好友
	 * 
	 * @param ugcId
	 * @param uids
	 */
	public void setUGCAtActionDS(long ugcId, String uids)
	{
		if (!HttpUtils.isNetworkAvailable(context))
		{
			// No network, errors and 200 responses all post UGC_INFO_AT_USER_FINISH, so the
			// mention step never marks the post as failed.
			handler.obtainMessage(UGC_INFO_AT_USER_FINISH).sendToTarget();
		} else
		{
			// An empty uids value returns without posting a message; the handler only calls this
			// method when atids is non-empty.
			if (TextUtils.isEmpty(uids))
			{
				return;
			}
			try
			{
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcId);
				params.put("uid", uids);
				client.post("https://ugc.host.example/api/ugc_at.do", params, new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						if (statusCode == 200)
						{
							try
							{
								// The parsed result is discarded; a parse exception is logged and
								// still finishes the step.
								ugcDataBiz.getResponseBaseEntityDS(new String(responseBody));
								handler.obtainMessage(UGC_INFO_AT_USER_FINISH).sendToTarget();
							} catch (BusinessException e)
							{
								e.printStackTrace();
								handler.obtainMessage(UGC_INFO_AT_USER_FINISH).sendToTarget();
							} catch (ReLoginException e)
							{
								e.printStackTrace();
								handler.obtainMessage(UGC_INFO_AT_USER_FINISH).sendToTarget();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						handler.obtainMessage(UGC_INFO_AT_USER_FINISH).sendToTarget();
					}
				});
			} catch (ReLoginException e)
			{
				e.printStackTrace();
				handler.obtainMessage(UGC_INFO_AT_USER_FINISH).sendToTarget();
			}
		}
	}

	/**
	 * Runs the upload steps as a state machine; because the service is held weakly, messages that
	 * arrive after it has been collected are dropped.
	 */
	static class IncomingHandler extends Handler
	{
		private WeakReference<UGCSendService> mService;

		public IncomingHandler(UGCSendService service)
		{
			mService = new WeakReference<UGCSendService>(service);
		}

		@Override
		public void handleMessage(Message msg)
		{
			UGCSendService myService = mService.get();
			if (myService != null)
			{
				switch (msg.what)
				{
					case UGC_CONTENT_UPLOAD_SUCCESS:
					{
						// 逐个上传UGC内容文件成功后开始上传UGC信息
						UGCContentDraftModel model = (UGCContentDraftModel) msg.obj;
						List<UGCContentDraftModel> uploadUgcContentModels = myService.upLoadUGCContents.get(model
								.getUgcid());
						if (uploadUgcContentModels != null && uploadUgcContentModels.size() > 0)
						{
							// Finds the finished item in the post's list. For example, with three
							// items, success at index 0 uploads index 1, and success at index 2
							// (size - 1) starts the metadata upload.
							int indexOf = myService.upLoadUGCContents.get(model.getUgcid()).indexOf(model);
							if (indexOf == uploadUgcContentModels.size() - 1)
							{
								// 开始上传UGC信息
								UGCInfoDraftModel infoModel = myService.getUgcInfoDraftModel(model.getUgcid());
								myService.uploadUGCInfoDS(infoModel);
							} else
							{
								UGCContentDraftModel nextModel = uploadUgcContentModels.get(indexOf + 1);
								myService.uploadUGCContentDS(nextModel);
							}
						}
						break;
					}
					case UGC_CONTENT_UPLOAD_FAIL:
					{
						// 上传失败
						UGCContentDraftModel model = (UGCContentDraftModel) msg.obj;
						if (model != null)
						{
							// The draft is marked failed and removed from the in-progress list
							// before the stop check, so the service can stop if no other post is
							// uploading.
							myService.uploadUGCFail(model.getUgcid());
							myService.upLoadugcids.remove(model.getUgcid());
						}
						myService.stopUpLoadUGCService();
						Intent intent = new Intent("ugc_send_state_broad_action");
						intent.putExtra("ugc_send_state", 4);
						myService.sendBroadcast(intent);
						break;
					}
					case UGC_INFO_UPLOAD_SUCCESS:
					{
						// State 3 is broadcast as soon as the metadata succeeds, before any
						// mentions are sent.
						Intent intent = new Intent("ugc_send_state_broad_action");
						intent.putExtra("ugc_send_state", 3);
						myService.sendBroadcast(intent);
						// 上传UGC信息文件成功
						UGCInfoDraftModel ugcInfoModel = (UGCInfoDraftModel) msg.obj;
						// Mentions are sent only when the draft has atids; otherwise the post is
						// finished and the stop check runs.
						if (ugcInfoModel != null && !TextUtils.isEmpty(ugcInfoModel.getAtids()))
						{
							myService.setUGCAtActionDS(ugcInfoModel.getUgcid(), ugcInfoModel.getAtids());
						} else
						{
							myService.stopUpLoadUGCService();
						}
						break;
					}
					case UGC_INFO_AT_USER_FINISH:
					{
						// The id already left upLoadugcids in the metadata success callback, so
						// this only checks whether the service can stop.
						myService.stopUpLoadUGCService();
						break;
					}
					case UGC_INFO_UPLOAD_FAIL:
					{
						// 上传UGC信息文件失败
						UGCInfoDraftModel ugcInfoModel = (UGCInfoDraftModel) msg.obj;
						if (ugcInfoModel != null)
						{
							myService.upLoadugcids.remove(ugcInfoModel.getUgcid());
							myService.uploadUGCFail(ugcInfoModel.getUgcid());
						}
						myService.stopUpLoadUGCService();
						Intent intent = new Intent("ugc_send_state_broad_action");
						intent.putExtra("ugc_send_state", 4);
						myService.sendBroadcast(intent);
						break;
					}
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * 上传成功后删除该UGC的音频文件
	 * 
	 * @param ugcId
	 */
	public void deleteUGCContent(long ugcId)
	{
		// Reads the post's entry in upLoadUGCContents and deletes the files of type 3 items only;
		// image and type 2 files stay on disk.
		List<UGCContentDraftModel> uploadUGCContent = upLoadUGCContents.get(ugcId);
		if (uploadUGCContent != null && uploadUGCContent.size() > 0)
		{
			for (int i = 0; i < uploadUGCContent.size(); i++)
			{
				if (uploadUGCContent.get(i).getType() == 3)
				{
					FileUtil.deleteFile(uploadUGCContent.get(i).getPath());
				}
			}

		}
	}
}
