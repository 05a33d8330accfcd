/*
 * Shows a person's UGC items two per row, for a page hosted either by a PersonFragment or by a
 * PersonInfoActivity. getView binds row `position` to the item at index 2*position on the left and
 * 2*position+1 on the right. The left and right binding methods each draw an item's cover, lock
 * icon, label and capped counters, and attach a UGCItemClick. That click uses fromType, type, the
 * item's status and privacy, and whether uid is the logged-in user to pick one of three actions:
 * show a toast, offer to cancel a like through cancelUGCLike, or fetch details through
 * getUgcDetailDS. getUgcDetailDS opens either the detail screen or the disappear screen. Both
 * network calls share mDealDialog as a progress indicator: it is shown after the request is queued
 * and dismissed in the callbacks. A successful unlike removes the item from the list passed in and
 * refreshes the rows.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.PersonInfoActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.activity.UGCDisappearActivity;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.fragment.PersonFragment;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.TimeUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.RoundedImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

/**
 * 自己或他人的个人 UGC列表Adapter
 */
@SuppressLint("InflateParams")
public class PersonCenterUGCAdapter extends BaseAdapter {
	/**
	 * Used to inflate views, start activities and show toasts; it is also cast to Activity for
	 * transitions and the window manager, so it must be an Activity.
	 */
	Context mContext;

	/**
	 * Holds the same list object the caller passed in, so an unlike that removes an item here also
	 * changes the caller's list.
	 */
	List<UGCInfoModel> ugcInfoModels;
	
	UGCDataBiz ugcDataBiz;
	
	ImageLoader mImageLoader;

	DisplayImageOptions avatarDefault;

	/**
	 * Cover options: the default UGC drawable is shown while loading, for an empty URL and on
	 * failure, and covers are cached in memory and on disk.
	 */
	DisplayImageOptions ugcDefault;

	/**
	 * Progress dialog shared by the detail request and the unlike request.
	 */
	Dialog mDealDialog;

	/**
	 * Id of the user whose page is shown. Only the activity constructor sets it, so it stays 0 for
	 * the fragment; it is compared with the last login uid only on paths where fromType is 2.
	 */
	long uid;
	/**
	 * Chooses the label content (location or username) and which click rules apply; change it
	 * through setType.
	 */
	int type = 1; // 1 UGC列表 2 喜欢的UGC列表
	/**
	 * Set by whichever constructor ran; it decides which host gets results and the empty-list
	 * prompt.
	 */
	int fromType = 1; // 1 来自PersonFragment 2 来自PersonInfoActivity
	
	/**
	 * Only set and used when fromType is 1: it receives startActivityForResult and
	 * isShowLikeInfoPrompt.
	 */
	PersonFragment fragment;
	/**
	 * Only set and used when fromType is 2, for isShowLikeInfoPrompt.
	 */
	private PersonInfoActivity activity;

	/**
	 * Constructor for the fragment host; the context is the fragment's activity, so the fragment
	 * must already be attached.
	 */
	public PersonCenterUGCAdapter(PersonFragment fragment,
			List<UGCInfoModel> ugcInfoModels) {
		this.fragment = fragment;
		this.mContext = fragment.getActivity();
		this.ugcInfoModels = ugcInfoModels;
		this.ugcDataBiz = new UGCDataBiz(mContext);
		mImageLoader = ImageLoader.getInstance();
		avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.showImageOnLoading(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ugcDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc)
				.showImageOnLoading(R.drawable.defaultugc)
				.showImageOnFail(R.drawable.defaultugc)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// On the fragment page the user may cancel the progress dialog by back or by touching
		// outside it.
		mDealDialog = new CustomProgressDialog(mContext);
		mDealDialog.setCancelable(true);
		mDealDialog.setCanceledOnTouchOutside(true);
		fromType = 1;
	}

	/**
	 * Constructor for the activity host; `uid` is the owner of the page being viewed.
	 */
	public PersonCenterUGCAdapter(PersonInfoActivity activity,
			List<UGCInfoModel> ugcInfoModels, long uid) {
		this.mContext = activity;
		this.activity = activity;
		this.ugcInfoModels = ugcInfoModels;
		this.ugcDataBiz = new UGCDataBiz(mContext);
		mImageLoader = ImageLoader.getInstance();
		avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ugcDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc)
				.showImageOnFail(R.drawable.defaultugc)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mDealDialog = new CustomProgressDialog(mContext);
		// On the activity page the progress dialog cannot be cancelled by the user, so only the
		// request callbacks close it.
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		fromType = 2;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		// Rows are the item count rounded up to pairs: 5 items give (5+1)/2 = 3 rows, with the
		// right slot of the last row hidden. An empty or null list gives 0 rows.
		return ugcInfoModels == null ? 0 : (ugcInfoModels.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left item of the row; the right item is reached through index
		// 2*position+1 in showRightUGCInfoData.
		return ugcInfoModels.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and caches the child views only the first time; recycled rows reuse the cached
		// holder from the tag. Because of this, every bind must reset each view's visibility and
		// content.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_person_ugc, null);
			viewHolder = new ViewHolder();
			viewHolder.leftUgcLayout = (RelativeLayout) convertView
					.findViewById(R.id.person_ugc_item1_layout);
			viewHolder.leftUgcImage = (RoundedImageView) convertView
					.findViewById(R.id.person_ugc_item1_image);
			viewHolder.leftUgcLockImage = (ImageView) convertView
					.findViewById(R.id.person_ugc_item1_lock);
			viewHolder.leftUgcLabelText = (TextView) convertView
					.findViewById(R.id.person_ugc_item1_label);
			viewHolder.leftUgcLikeCount = (TextView) convertView
					.findViewById(R.id.person_ugc_item1_likecount);
			viewHolder.leftUgcTransmitCount = (TextView) convertView
					.findViewById(R.id.person_ugc_item1_transmitcount);
			viewHolder.leftUgcCommentCount = (TextView) convertView
					.findViewById(R.id.person_ugc_item1_commentcount);
			viewHolder.rightUgcLayout = (RelativeLayout) convertView
					.findViewById(R.id.person_ugc_item2_layout);
			viewHolder.rightUgcImage = (RoundedImageView) convertView
					.findViewById(R.id.person_ugc_item2_image);
			viewHolder.rightUgcLockImage = (ImageView) convertView
					.findViewById(R.id.person_ugc_item2_lock);
			viewHolder.rightUgcLabelText = (TextView) convertView
					.findViewById(R.id.person_ugc_item2_label);
			viewHolder.rightUgcLikeCount = (TextView) convertView
					.findViewById(R.id.person_ugc_item2_likecount);
			viewHolder.rightUgcTransmitCount = (TextView) convertView
					.findViewById(R.id.person_ugc_item2_transmitcount);
			viewHolder.rightUgcCommentCount = (TextView) convertView
					.findViewById(R.id.person_ugc_item2_commentcount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both halves are rebound on every call, since a recycled row may still show the items of
		// another row.
		showLeftUGCInfoData(viewHolder, position);

		showRightUGCInfoData(viewHolder, position);

		return convertView;
	}

	/**
	 * Binds the item at index 2*position into the left slot, or hides the slot if that index is
	 * past the end of the list.
	 */
	public void showLeftUGCInfoData(ViewHolder viewHolder, final int position) {
		final int leftIndex = position * 2;

		if (leftIndex < ugcInfoModels.size()) {
			final UGCInfoModel leftInfoModel = ugcInfoModels.get(leftIndex);
			// Visibility is reset to VISIBLE here because an earlier bind of this recycled row may
			// have hidden the slot or the label.
			viewHolder.leftUgcLayout.setVisibility(View.VISIBLE);
			viewHolder.leftUgcLabelText.setVisibility(View.VISIBLE);
			// A deleted item never loads its cover and never shows the lock, whatever the privacy
			// value.
			if (leftInfoModel.getStatus() == 4) {// 如果删除了
				viewHolder.leftUgcLockImage.setVisibility(View.GONE);
				if (type == 2) {
					viewHolder.leftUgcImage
							.setImageResource(R.drawable.ugc_deleted);
				} else {
					viewHolder.leftUgcImage
							.setImageResource(R.drawable.ugc_deleted);
				}
			} else {
				// 0为公开，1为不公开
				if (leftInfoModel.getPrivacy() == 1) {
					// Private items show the lock. In the liked list (type 2) the real cover is
					// not loaded and the default drawable is drawn instead; in the item list the
					// cover is loaded.
					viewHolder.leftUgcLockImage.setVisibility(View.VISIBLE);
					if (type == 2) {
						viewHolder.leftUgcImage
								.setImageResource(R.drawable.defaultugc);
					} else {
						mImageLoader.displayImage(leftInfoModel.getImgurl(),
								viewHolder.leftUgcImage, ugcDefault);
					}
				} else {
					mImageLoader.displayImage(leftInfoModel.getImgurl(),
							viewHolder.leftUgcImage, ugcDefault);
					viewHolder.leftUgcLockImage.setVisibility(View.GONE);
				}
			}

			// In the item list the label combines the date and the location; otherwise it combines
			// the date and the username. A time of 0 means no date. For example, a nonzero time
			// with location "Park" gives the yyyy-MM-dd text, two spaces, then "Park". A time of 0
			// with no location hides the label but keeps its space.
			if (type == 1) {
				long time = leftInfoModel.getTime();
				String location = leftInfoModel.getLocation();
				if (time == 0) {
					if (TextUtils.isEmpty(location)) {
						viewHolder.leftUgcLabelText.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.leftUgcLabelText.setText(location);
					}
				} else {
					String strTime = TimeUtils.format(time, "yyyy-MM-dd");
					if (TextUtils.isEmpty(location)) {
						viewHolder.leftUgcLabelText.setText(strTime);
					} else {
						viewHolder.leftUgcLabelText.setText(strTime + "  " + location);
					}
				}
			} else {
				long time = leftInfoModel.getTime();
				String username = leftInfoModel.getUsername();
				if (time == 0) {
					if (TextUtils.isEmpty(username)) {
						viewHolder.leftUgcLabelText.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.leftUgcLabelText.setText(username);
					}
				} else {
					String strTime = TimeUtils.format(time, "yyyy-MM-dd");
					if (TextUtils.isEmpty(username)) {
						viewHolder.leftUgcLabelText.setText(strTime);
					} else {
						viewHolder.leftUgcLabelText.setText(strTime + "  " + username);
					}
				}
			}
			
			// Counts from 1 to 98 are shown as " 42"-style text with a leading space, and 0 is
			// shown as " 0". Everything else, including 99 and any negative value, is shown as "
			// 99+". The share and comment counts below follow the same rule.
			long likeCount = leftInfoModel.getLikecount();
			if (likeCount > 0 && likeCount < 99) {
				viewHolder.leftUgcLikeCount.setText(" " + likeCount);
			} else if (likeCount == 0) {
				viewHolder.leftUgcLikeCount.setText(" 0");
			} else {
				viewHolder.leftUgcLikeCount.setText(" 99+");
			}

			long transmitcount = leftInfoModel.getSharecount();
			if (transmitcount > 0 && transmitcount < 99) {
				viewHolder.leftUgcTransmitCount.setText(" " + transmitcount);
			} else if (transmitcount == 0) {
				viewHolder.leftUgcTransmitCount.setText(" 0");
			} else {
				viewHolder.leftUgcTransmitCount.setText(" 99+");
			}

			long commentcount = leftInfoModel.getCommentcount();
			if (commentcount > 0 && commentcount < 99) {
				viewHolder.leftUgcCommentCount.setText(" " + commentcount);
			} else if (commentcount == 0) {
				viewHolder.leftUgcCommentCount.setText(" 0");
			} else {
				viewHolder.leftUgcCommentCount.setText(" 99+");
			}

			// A new listener is attached on every bind, so a recycled row always opens the item it
			// currently shows.
			viewHolder.leftUgcLayout.setOnClickListener(new UGCItemClick(
					leftInfoModel));
		} else {
			// INVISIBLE hides the slot but still reserves its space in the row layout.
			viewHolder.leftUgcLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same binding as the left slot, but for index 2*position+1. For an odd item count this index
	 * reaches the end on the last row, which hides the right slot.
	 */
	public void showRightUGCInfoData(ViewHolder viewHolder, final int position) {
		final int rightIndex = position * 2 + 1;

		if (rightIndex < ugcInfoModels.size()) {
			final UGCInfoModel rightInfoModel = ugcInfoModels.get(rightIndex);
			viewHolder.rightUgcLayout.setVisibility(View.VISIBLE);
			viewHolder.rightUgcLabelText.setVisibility(View.VISIBLE);
			if (rightInfoModel.getStatus() == 4) {// 如果删除了
				viewHolder.rightUgcLockImage.setVisibility(View.GONE);
				if (type == 2) {
					viewHolder.rightUgcImage
							.setImageResource(R.drawable.ugc_deleted);
				} else {
					viewHolder.rightUgcImage
							.setImageResource(R.drawable.ugc_deleted);
				}
			} else {
				// 0为公开，1为不公开
				if (rightInfoModel.getPrivacy() == 1) {
					viewHolder.rightUgcLockImage.setVisibility(View.VISIBLE);
					if (type == 2) {
						viewHolder.rightUgcImage
								.setImageResource(R.drawable.defaultugc);
					} else {
						mImageLoader.displayImage(rightInfoModel.getImgurl(),
								viewHolder.rightUgcImage, ugcDefault);
					}
				} else {
					mImageLoader.displayImage(rightInfoModel.getImgurl(),
							viewHolder.rightUgcImage, ugcDefault);
					viewHolder.rightUgcLockImage.setVisibility(View.GONE);
				}
			}

			if (type == 1) {
				long time = rightInfoModel.getTime();
				String location = rightInfoModel.getLocation();
				if (time == 0) {
					if (TextUtils.isEmpty(location)) {
						viewHolder.rightUgcLabelText.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.rightUgcLabelText.setText(location);
					}
				} else {
					String strTime = TimeUtils.format(time, "yyyy-MM-dd");
					if (TextUtils.isEmpty(location)) {
						viewHolder.rightUgcLabelText.setText(strTime);
					} else {
						viewHolder.rightUgcLabelText.setText(strTime + "  " + location);
					}
				}
			} else {
				long time = rightInfoModel.getTime();
				String username = rightInfoModel.getUsername();
				if (time == 0) {
					if (TextUtils.isEmpty(username)) {
						viewHolder.rightUgcLabelText.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.rightUgcLabelText.setText(username);
					}
				} else {
					String strTime = TimeUtils.format(time, "yyyy-MM-dd");
					if (TextUtils.isEmpty(username)) {
						viewHolder.rightUgcLabelText.setText(strTime);
					} else {
						viewHolder.rightUgcLabelText.setText(strTime + "  " + username);
					}
				}
			}
			
			long likeCount = rightInfoModel.getLikecount();
			if (likeCount > 0 && likeCount < 99) {
				viewHolder.rightUgcLikeCount.setText(" " + likeCount);
			} else if (likeCount == 0) {
				viewHolder.rightUgcLikeCount.setText(" 0");
			} else {
				viewHolder.rightUgcLikeCount.setText(" 99+");
			}

			long transmitcount = rightInfoModel.getSharecount();
			if (transmitcount > 0 && transmitcount < 99) {
				viewHolder.rightUgcTransmitCount.setText(" " + transmitcount);
			} else if (transmitcount == 0) {
				viewHolder.rightUgcTransmitCount.setText(" 0");
			} else {
				viewHolder.rightUgcTransmitCount.setText(" 99+");
			}

			long commentcount = rightInfoModel.getCommentcount();
			if (commentcount > 0 && commentcount < 99) {
				viewHolder.rightUgcCommentCount.setText(" " + commentcount);
			} else if (commentcount == 0) {
				viewHolder.rightUgcCommentCount.setText(" 0");
			} else {
				viewHolder.rightUgcCommentCount.setText(" 99+");
			}

			viewHolder.rightUgcLayout.setOnClickListener(new UGCItemClick(
					rightInfoModel));
		} else {
			viewHolder.rightUgcLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setUgcInfoModels(List<UGCInfoModel> ugcInfoModels) {
		this.ugcInfoModels = ugcInfoModels;
	}

	/**
	 * Does not redraw by itself; labels and click rules follow the new type only after the rows
	 * are bound again.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Fetches one item's details by id and, once the response arrives, opens either
	 * UGCDetailActivity or UGCDisappearActivity using the routing rules below. Without a network
	 * connection it shows a toast and sends nothing.
	 */
	public void getUgcDetailDS(long ugcid) {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext, "请检查您的网络连接情况");
		} else {
			try {
				// Getting the token can throw ReLoginException, which is caught by the outer
				// handler at the end of this method.
				String token = PreferencesUtils.getToken(mContext);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcid);
				client.post("https://app.sample-ugc.example/api/ugcs_detail.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								// Only status 200 is parsed. Parse exceptions close the dialog,
								// and only ReLoginException also shows a toast.
								if (arg0 == 200) {
									try {
										UGCDetailEntity entity = ugcDataBiz
												.getUGCDetailDS(new String(arg2));
										// An unparsable body, a nonzero code or a missing item
										// model all lead to the disappear screen.
										if (entity == null
												|| entity.getCode() != 0
												|| entity.getUgcInfoModel() == null) {
											if (mDealDialog != null && mDealDialog.isShowing()) {
												mDealDialog.dismiss();
											}
											Intent intent = new Intent(mContext, UGCDisappearActivity.class);
											mContext.startActivity(intent);
											((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
										} else {
											if (mDealDialog != null
													&& mDealDialog.isShowing()) {
												mDealDialog.dismiss();
											}
											Intent intent = new Intent(
													mContext,
													UGCDetailActivity.class);
											// The id passed to the detail screen comes from the
											// response, not from the clicked model.
											intent.putExtra("ugcid",
													entity.getUgcInfoModel()
															.getUgcid());
											// Item list from the fragment: the fragment itself
											// starts the detail screen, so it receives the result
											// for request code 1.
											if (type == 1) {
												if (fromType == 1) {
													fragment.startActivityForResult(intent, 1);
													((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
												} else {
													// Item list on the activity page: the owner always
													// gets the details. Another viewer is sent to the
													// disappear screen when the item is private (privacy
													// 1).
													if (uid == PreferencesUtils.getLastLoginUid(mContext)) {
														// 如果查看自己的所有UGC，点击进详情
														mContext.startActivity(intent);
														((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
													} else {
														// 查看他人的UGC
														if (entity.getUgcInfoModel().getPrivacy() == 1) {
															Intent intent2 = new Intent(
																	mContext,
																	UGCDisappearActivity.class);
															mContext.startActivity(intent2);
															((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
														} else {
															mContext.startActivity(intent);
															((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
														}
													}
												}
											} else {
												// 喜欢列表
												if (fromType == 1) {
													// Liked list from the fragment: privacy 1 leads to
													// the disappear screen, and any other value opens
													// the details.
													if (entity.getUgcInfoModel().getPrivacy() == 1) {
														Intent intent2 = new Intent(
																mContext,
																UGCDisappearActivity.class);
														mContext.startActivity(intent2);
														((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
													} else {
														mContext.startActivity(intent);
														((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
													}
												} else {
													// Liked list on the activity page, viewed by its
													// owner: privacy 1 leads to the disappear screen.
													if (uid == PreferencesUtils.getLastLoginUid(mContext)) {
														// 查看自己喜欢的UGC
														if (entity.getUgcInfoModel().getPrivacy() == 1) {
															Intent intent2 = new Intent(
																	mContext,
																	UGCDisappearActivity.class);
															mContext.startActivity(intent2);
															((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
														} else {
															mContext.startActivity(intent);
															((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
														}
													} else {
														// 查看他人喜欢的UGC
														if (entity.getUgcInfoModel().getPrivacy() == 0) {
															mContext.startActivity(intent);
															((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
														} else {
															if (entity.getUgcInfoModel()
																	.getUid() == PreferencesUtils
																	.getLastLoginUid(mContext)) {
																mContext.startActivity(intent);
																((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
															} else {
																Intent intent2 = new Intent(
																		mContext,
																		UGCDisappearActivity.class);
																mContext.startActivity(intent2);
																((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
															}
														}
													}
												}
											}
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										if (mDealDialog != null && mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (mDealDialog != null && mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
										ToastUtils.showShort(mContext, "请重新登录");
									}
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// Any failure callback shows a toast and closes the progress
								// dialog.
								ToastUtils.showShort(mContext, "获取数据失败");
								if (mDealDialog != null && mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
							}
						});
				// The dialog is shown only after the request is queued, because the response
				// callbacks arrive later and are the ones that close it.
				if (mDealDialog != null && !mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				if (mDealDialog != null && mDealDialog.isShowing()) {
					mDealDialog.dismiss();
				}
				ToastUtils.showShort(mContext, "请重新登录");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Click handler that captures the model bound at that moment, so the decision uses that item
	 * rather than the row position.
	 */
	class UGCItemClick implements OnClickListener {
		
		private UGCInfoModel model;

		public UGCItemClick(UGCInfoModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View arg0) {
			// On the activity page, a deleted or private item is handled first. On another user's
			// page it shows a toast and stops. On the owner's liked list it offers to cancel the
			// like. On the owner's item list it falls through to the detail request.
			if (fromType == 2) {
				if (model.getStatus() == 4 || model.getPrivacy() == 1) {
					// 删除或不公开的内容

					if (uid != PreferencesUtils.getLastLoginUid(mContext)) {
						// 非自己
						ToastUtils.showShort(mContext, "内容暂时无法访问");
						return;
					} else if (type == 2) {
						// 自己，喜欢列表点击进来的
						cancelUGCLike(model);
						return;
					}
				}
			}

			// Liked list from the fragment: a deleted or private item only offers to cancel the
			// like and never requests details.
			if (fromType == 1) {
				if (type == 2) {
					if (model.getStatus() == 4 || model.getPrivacy() == 1) {
						// 喜欢列表中已删除或不公开的内容，取消喜欢
						cancelUGCLike(model);
						return;
					}
				}
			}
			
			// Every case not stopped above fetches the details.
			getUgcDetailDS(model.getUgcid());
		}
	}

	/**
	 * Shows a two-button dialog: the first button cancels the like for `model`, and the second
	 * only closes the dialog; the third button is hidden.
	 */
	protected void cancelUGCLike(final UGCInfoModel model) {
		View edit_avatar_option_view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_list_option_layout, null);

		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		// The dialog is shown before setContentView, so the custom view replaces the content the
		// alert sets up when it is first shown.
		alertDialog.show();
		TextView dialog_option_1 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option1);
		TextView dialog_option_2 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option2);
		TextView dialog_option_3 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option3);
		
		dialog_option_1.setText("取消喜欢");
		dialog_option_2.setText("取消");
		dialog_option_3.setVisibility(View.GONE);

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(edit_avatar_option_view);
		// Stretches the dialog to the full display width and pins it to the bottom of the screen.
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		Point outSize = new Point();
		display.getSize(outSize);
		lp.width = outSize.x; // 设置宽度
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog_option_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the request, so the progress dialog in
				// commitUGCLikeActionDS appears on its own.
				alertDialog.dismiss();
				commitUGCLikeActionDS(model);
			}
		});

		dialog_option_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Posts action 0 for the item's id. On an accepted response it removes `model` from the shared
	 * list and redraws the rows. Without a network connection it shows a toast and sends nothing.
	 */
	public void commitUGCLikeActionDS(final UGCInfoModel model) {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext, "请检查你的网络连接情况！");
		} else {
			try {
				String token = PreferencesUtils.getToken(mContext);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", model.getUgcid());
				params.put("action", 0);
				client.post("https://app.sample-ugc.example/api/user_like.do",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								if (arg0 == 200) {
									try {
										BaseEntity entity = ugcDataBiz
												.setUgcLikeActionDS(new String(
														arg2));
										// Code 0 or 10017 is treated as a successful cancel. Any
										// other code leaves the list unchanged and shows no
										// message.
										if (entity.getCode() == 0
												|| entity.getCode() == 10017) {
											// 取消成功
											ugcInfoModels.remove(model);
											// After the removal the rows are recounted: 3 items in
											// 2 rows become 2 items in 1 row, and later items
											// shift one slot to the left.
											notifyDataSetChanged();//刷新数据
											
											// When the list becomes empty, the host chosen by
											// fromType is asked to show its empty-likes prompt.
											if (ugcInfoModels.size() == 0) {
												if (fromType == 1) {
													fragment.isShowLikeInfoPrompt();
												} else {
												activity.isShowLikeInfoPrompt();
												}
											}
										}
										// The progress dialog is closed whether or not the code
										// counted as success.
										if (mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										if (mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
										ToastUtils.showShort(mContext, "请重新登录");
									}
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// A failure only closes the progress dialog and shows no message.
								if (mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
							}
						});
				if (!mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
				ToastUtils.showShort(mContext, "请重新登录");
			}
		}
	}

	/**
	 * Caches the child views of one two-slot row: seven views for the left item and seven matching
	 * views for the right item.
	 */
	public static class ViewHolder {
		RelativeLayout leftUgcLayout;
		RoundedImageView leftUgcImage;
		ImageView leftUgcLockImage;
		TextView leftUgcLabelText;
		TextView leftUgcLikeCount;
		TextView leftUgcTransmitCount;
		TextView leftUgcCommentCount;

		RelativeLayout rightUgcLayout;
		RoundedImageView rightUgcImage;
		ImageView rightUgcLockImage;
		TextView rightUgcLabelText;
		TextView rightUgcLikeCount;
		TextView rightUgcTransmitCount;
		TextView rightUgcCommentCount;
	}
}
