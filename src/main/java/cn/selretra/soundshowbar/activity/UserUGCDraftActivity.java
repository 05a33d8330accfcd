/*
 * Shows the locally stored drafts in a list and lets the user open one, or switch to an edit mode
 * to select drafts and delete them. initData loads the drafts through UGCDataBiz before initView
 * builds the list, so onCreate must keep that order. The activity and the adapter share
 * draftModels, and each model's selected flag holds its selection. Edit mode is tracked both in
 * isEdit and in the adapter, and each click handler recolours the delete button and sets its
 * clickability from those flags. Deleting removes the selected drafts from storage and reloads the
 * list.
 */
package cn.selretra.soundshowbar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.UGCDraftAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 草稿箱
 */
public class UserUGCDraftActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "UserUGCDraftActivity";

	ListView mListView;
	UGCDraftAdapter adapter;
	List<UGCInfoDraftModel> draftModels;
	UGCDataBiz ugcDataBiz;

	TextView editTextView;
	LinearLayout draftOptionLayout;
	TextView allDrafSelector;
	TextView allDraftDelete;
	View draftOptionLineView;
	Context context;
	Resources res;
	/**
	 * Mirrors adapter.isEdit(). The item click listener reads this field while onDraftEditClick
	 * reads the adapter, so both must be changed together.
	 */
	private boolean isEdit = false;
	/**
	 * Written only by onDraftAllSelectorClick. It records whether the last click there selected
	 * every draft.
	 */
	private boolean isAllSelector = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_ugc_draft);
		initData();
		initView();

	}

	public void initData() {
		context = this;
		res = getResources();
		ugcDataBiz = new UGCDataBiz(context);
		draftModels = ugcDataBiz.getUGCInfoDraftModelDB();
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);

	}

	public void initView() {
		initActionBarForLeftImageOptionAndTitle("草稿箱", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				// Reports result code 1 to the activity that started this one before closing.
				setResult(1);
				finish();
			}
		});
		editTextView = (TextView) findViewById(R.id.ugc_draft_edit);
		mListView = (ListView) findViewById(R.id.ugc_draft_list);
		mListView.setEmptyView(findViewById(R.id.empty));
		draftOptionLayout = (LinearLayout) findViewById(R.id.ugc_draft_option_layout);
		draftOptionLineView = findViewById(R.id.ugc_option_liner);
		allDrafSelector = (TextView) findViewById(R.id.ugc_draft_all_select);
		allDraftDelete = (TextView) findViewById(R.id.ugc_draft_all_delete);

		editTextView.setOnClickListener(this);
		allDrafSelector.setOnClickListener(this);
		allDraftDelete.setOnClickListener(this);

		// A null or empty result from storage is replaced by a fresh ArrayList, so the adapter and
		// the later clear/addAll in onDraftDeleteClick always get a non-null list.
		if (draftModels == null || draftModels.size() == 0) {
			draftModels = new ArrayList<UGCInfoDraftModel>();
		}

		adapter = new UGCDraftAdapter(context, draftModels);
		mListView.setAdapter(adapter);

		// The edit toggle is shown only when there is at least one draft.
		if (draftModels.size() == 0) {
			editTextView.setVisibility(View.GONE);
		} else {
			editTextView.setVisibility(View.VISIBLE);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				UGCInfoDraftModel model = draftModels.get(position);
				// Outside edit mode, a tap opens the draft by its ugcid. In edit mode it flips
				// that draft's selected flag, redraws the list, and lets deleteIsClick recolour
				// the delete button.
				if (!isEdit) {
					Intent intent = new Intent(context, UGCDraftSendActivity.class);
					intent.putExtra("ugc_draft_id", model.getUgcid());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					if (model.isSelected()) {
						model.setSelected(false);
					} else {
						model.setSelected(true);
					}
					adapter.notifyDataSetChanged();
					deleteIsClick();
				}
			}

		});
	}

	/**
	 * 草稿箱的编辑
	 */

	private void onDraftEditClick() {
		// Leaving edit mode clears every selection, so re-entering starts with nothing selected.
		// The delete button is greyed here and made unclickable when edit mode is entered.
		if (adapter.isEdit()) {
			isEdit = false;
			editTextView.setText("编辑");
			for (UGCInfoDraftModel model : draftModels) {
				model.setSelected(false);
			}
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			draftOptionLayout.setVisibility(View.GONE);
			draftOptionLineView.setVisibility(View.GONE);
			allDraftDelete.setTextColor(getResources().getColor(R.color.color_999999));
		} else {
			isEdit = true;
			editTextView.setText("完成");
			adapter.setEdit(true);
			adapter.notifyDataSetChanged();
			draftOptionLayout.setVisibility(View.VISIBLE);
			draftOptionLineView.setVisibility(View.VISIBLE);
			allDraftDelete.setClickable(false);
		}
	}

	/**
	 * Enables the delete button as soon as any draft is selected. Each unselected draft met before
	 * the first selected one greys the button, and the loop stops at the first selected draft.
	 * Example: flags [false, true] give grey, then enabled; [false, false] leave it grey. On an
	 * empty list the button is left unchanged.
	 */
	public void deleteIsClick() {
		for (UGCInfoDraftModel model : draftModels) {
			if (model.isSelected()) {
				allDraftDelete.setClickable(true);
				allDraftDelete.setTextColor(getResources().getColor(R.color.comment_send));
				break;
			}
			allDraftDelete.setClickable(false);
			allDraftDelete.setTextColor(getResources().getColor(R.color.color_999999));

		}
	}

	/**
	 * 全选或取消全选
	 */

	private void onDraftAllSelectorClick() {
		// If every draft is already selected, this click clears them all; otherwise it selects
		// them all. An empty list counts as all selected, because 0 == size. isAllSelector also
		// is recomputed from the current selections on each click.
		int num = 0;
		isAllSelector = false;
		for (UGCInfoDraftModel model : draftModels) {
			if (model.isSelected()) {
				num++;
			}
		}
		if (num == draftModels.size()) {
			isAllSelector = true;
		}
		for (UGCInfoDraftModel model : draftModels) {
			if (model.isSelected()) {
				if (!isAllSelector) {
					isAllSelector = false;
				}
				break;
			}
		}
		if (!isAllSelector) {
			for (UGCInfoDraftModel model : draftModels) {
				model.setSelected(true);
			}
			isAllSelector = true;
		} else {
			for (UGCInfoDraftModel model : draftModels) {
				model.setSelected(false);
			}
			isAllSelector = false;
		}
		adapter.notifyDataSetChanged();
		allDraftDelete.setTextColor(getResources().getColor(isAllSelector ? R.color.comment_send : R.color.color_999999));
		allDraftDelete.setClickable(isAllSelector);
	}

	/**
	 * 删除已选择的草稿
	 */

	private void onDraftDeleteClick() {
		// Each selected draft is removed from storage in two steps, first its info record and then
		// its content records, both keyed by ugcid. With nothing selected, nothing is deleted and
		// only the reload runs.
		Iterator<UGCInfoDraftModel> iterator = draftModels.iterator();
		while (iterator.hasNext()) {
			UGCInfoDraftModel model = iterator.next();
			if (model.isSelected()) {
				ugcDataBiz.deleteUgcInfoDraftModel(model.getUgcid());
				ugcDataBiz.deleteUgcContentDraftModels(model.getUgcid());
			}
		}
		// The list is reloaded in place rather than reassigned, so the same list object handed to
		// the adapter at construction is kept.
		draftModels.clear();
		draftModels.addAll(ugcDataBiz.getUGCInfoDraftModelDB());
		// With nothing left, edit mode ends and the edit toggle is hidden. Otherwise the delete button is greyed
		// again, since the reloaded drafts start unselected.
		if (draftModels.size() == 0) {
			draftOptionLayout.setVisibility(View.GONE);
			if (adapter.isEdit()) {
				onDraftEditClick();
			}
			editTextView.setVisibility(View.GONE);
		} else {
			allDraftDelete.setClickable(false);
			allDraftDelete.setTextColor(getResources().getColor(R.color.color_999999));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ugc_draft_edit:
			onDraftEditClick();
			break;
		case R.id.ugc_draft_all_select:
			onDraftAllSelectorClick();
			break;
		case R.id.ugc_draft_all_delete:
			onDraftDeleteClick();
			break;

		default:
			break;
		}

	}

}
