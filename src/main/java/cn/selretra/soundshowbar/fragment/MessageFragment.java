/*
 * Builds a three-tab message screen. The first two tabs are child fragments in message_contents,
 * and the system tab is a view added to the same container and switched by visibility.
 * setTabSelection records currentIndex, hides both children, recolours labels and indicators, and
 * hides the chosen tab's badge. It then adds or shows the child, or for tab 2 shows the stored
 * messages and asks the server. tellChild passes this fragment's hidden state to the current
 * child, so the child's polling follows it. Every request goes through post, which adds the token
 * and turns a ReLoginException into reLogin.
 */
package cn.selretra.soundshowbar.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ExitActivity;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.adapter.SystemMsgAdapter;
import cn.selretra.soundshowbar.biz.MessageFragmentBiz;
import cn.selretra.soundshowbar.constants.Urls;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.SystemMsgModel;
import cn.selretra.soundshowbar.entity.MessageCountEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.fragment.subfragment.PersonMsgFragment;
import cn.selretra.soundshowbar.fragment.subfragment.PrivateSessionFragment;
import cn.selretra.soundshowbar.interfaces.OnTabsListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

/**
 * 消息：与我相关、私信、系统. The first two tabs are child fragments, made lazily and then only hidden
 * or shown, as they poll while shown. The system tab is a list of the system messages. Each tab label
 * carries the server's unread count.
 */
public class MessageFragment extends Fragment implements View.OnClickListener, OnTabsListener {

	public static final String TAG = "MessageFragment";

	/**
	 * All four arrays are indexed by tab (0 person, 1 private, 2 system) and must keep the same
	 * length and order.
	 */
	private static final int[] PARTS = { R.id.tab_person_msg_part, R.id.tab_private_msg_part, R.id.tab_system_msg_part };
	private static final int[] LABELS = { R.id.tab_person_msg_label, R.id.tab_private_msg_label, R.id.tab_system_msg_label };
	private static final int[] INDICATORS = { R.id.tab_person_msg_view, R.id.tab_private_msg_view, R.id.tab_system_msg_view };
	private static final int[] COUNTS = { R.id.tab_person_msg_count, R.id.tab_private_msg_count, R.id.tab_system_msg_count };

	private Context context;
	private Resources mRes;
	private MessageFragmentBiz msgFragmentBiz;
	private View contentView;
	private View systemMsgView;
	private TextView systemNoContentTv;
	private List<SystemMsgModel> systemMsgModels = new ArrayList<SystemMsgModel>();
	private SystemMsgAdapter systemMsgAdapter;

	private PersonMsgFragment personMsgFragment;
	private PrivateSessionFragment privateSessionFragment;
	/**
	 * 0 or 1 selects a child fragment. 2 is the system tab, which has none.
	 */
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mRes = getResources();
		msgFragmentBiz = new MessageFragmentBiz(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_message, null);
		for (int id : PARTS) {
			contentView.findViewById(id).setOnClickListener(this);
		}
		systemMsgView = inflater.inflate(R.layout.fragment_system_msg, null);
		systemNoContentTv = (TextView) systemMsgView.findViewById(R.id.system_msg_no_content_tv);
		systemMsgAdapter = new SystemMsgAdapter(context, systemMsgModels);
		((ListView) systemMsgView.findViewById(R.id.system_msg_list)).setAdapter(systemMsgAdapter);
		((ViewGroup) contentView.findViewById(R.id.message_contents)).addView(systemMsgView);
		// The fragment is not yet resumed here, so setTabSelection skips telling the new child,
		// and onResume tells it instead.
		setTabSelection(0);
		// Counts are fetched when the view is built and again each time the fragment is shown.
		requestUnReadMsgCount();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The children stop polling in onStop; coming back they poll again if shown.
		if (!isHidden()) {
			tellChild(false);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// hidden true stops the child's polling. Showing again restarts it and refreshes the
		// counts.
		tellChild(hidden);
		if (!hidden) {
			requestUnReadMsgCount();
		}
	}

	/**
	 * The shown child starts or stops polling with its host: a hidden host does not hide its
	 * children, and a child that was just added hears nothing.
	 */
	private void tellChild(boolean hidden) {
		Fragment child = currentIndex == 0 ? personMsgFragment : currentIndex == 1 ? privateSessionFragment : null;
		// A child with no view has not been attached yet, and is skipped.
		if (child != null && child.getView() != null) {
			child.onHiddenChanged(hidden);
		}
	}

	public void setTabSelection(int index) {
		currentIndex = index;
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (personMsgFragment != null) {
			transaction.hide(personMsgFragment);
		}
		if (privateSessionFragment != null) {
			transaction.hide(privateSessionFragment);
		}
		for (int i = 0; i < PARTS.length; i++) {
			int color = mRes.getColor(i == index ? R.color.color_F47564 : R.color.color_64727F);
			((TextView) contentView.findViewById(LABELS[i])).setTextColor(color);
			contentView.findViewById(INDICATORS[i]).setBackgroundColor(i == index ? color : mRes.getColor(R.color.color_FFFFFF));
		}
		// The badge of the tab being opened is hidden. requestUnReadMsgCount also keeps the
		// current tab's badge hidden.
		contentView.findViewById(COUNTS[index]).setVisibility(View.GONE);
		systemMsgView.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		// This must be computed before the branches below create the child, because afterwards the
		// field is no longer null.
		boolean added = index == 0 && personMsgFragment == null || index == 1 && privateSessionFragment == null;
		if (index == 0) {
			if (personMsgFragment == null) {
				personMsgFragment = PersonMsgFragment.newInstance(index);
				personMsgFragment.setOnTabsListener(this);
				transaction.add(R.id.message_contents, personMsgFragment);
			} else {
				transaction.show(personMsgFragment);
			}
		} else if (index == 1) {
			if (privateSessionFragment == null) {
				privateSessionFragment = PrivateSessionFragment.newInstance(index);
				privateSessionFragment.setOnTabsListener(this);
				transaction.add(R.id.message_contents, privateSessionFragment);
			} else {
				transaction.show(privateSessionFragment);
			}
		} else {
			// The stored list shows at once, and requestSystemMsg replaces it when the server
			// answers.
			showSystemMsg();
			requestSystemMsg();
		}
		transaction.commit();
		// Running the pending add gives the new child a view, so tellChild passes its getView
		// check. This is only done when resumed, because otherwise onResume will tell the child.
		// For example, a first tap on the private tab creates it, runs the add, and the child is
		// told hidden is false.
		if (added && isResumed()) {
			getChildFragmentManager().executePendingTransactions();
			tellChild(false);
		}
	}

	/**
	 * MainActivity calls this when a chat that the private tab opened has closed.
	 */
	public void refreshPrivateSessions() {
		if (privateSessionFragment != null) {
			privateSessionFragment.requestPrivateMsg();
		}
	}

	@Override
	public void onClick(View v) {
		// Each clicked view matches at most one part id.
		for (int i = 0; i < PARTS.length; i++) {
			if (v.getId() == PARTS[i]) {
				setTabSelection(i);
			}
		}
	}

	private void showSystemMsg() {
		systemMsgModels.clear();
		// The list is refilled in place because the adapter holds this same list object.
		systemMsgModels.addAll(msgFragmentBiz.getSystemMsgDB());
		systemMsgAdapter.notifyDataSetChanged();
		systemNoContentTv.setVisibility(systemMsgModels.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void requestUnReadMsgCount() {
		post(Urls.DataServer.UNREAD_MSG_COUNT_URL, null, new Answer() {
			@Override
			public void onAnswer(String content) throws BusinessException, ReLoginException {
				MessageCountEntity entity = msgFragmentBiz.getUnReadMsgCountDS(content);
				// The order matches COUNTS: person, private, system.
				int[] counts = { entity.getPersonMsgCount(), entity.getPrivateMsgCount(), entity.getSystemMsgCount() };
				for (int i = 0; i < COUNTS.length; i++) {
					TextView countTv = (TextView) contentView.findViewById(COUNTS[i]);
					countTv.setText(String.valueOf(counts[i]));
					// A badge shows only for a positive count on a tab that is not open. With
					// counts {3,0,5} and currentIndex 2, only tab 0 shows "3".
					countTv.setVisibility(counts[i] > 0 && i != currentIndex ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private void requestSystemMsg() {
		post(Urls.DataServer.SYSTEM_MSG_URL, null, new Answer() {
			@Override
			public void onAnswer(String content) throws BusinessException, ReLoginException {
				// Only a code of 0 re-reads the stored messages and marks them read.
				if (msgFragmentBiz.getSystemMsgDS(content).getCode() == 0) {
					showSystemMsg();
					if (!systemMsgModels.isEmpty()) {
						RequestParams params = new RequestParams();
						// Sends the first listed message's id with a null answer, so the reply is
						// ignored.
						params.put("systemmsgid", systemMsgModels.get(0).getMsgid());
						post(Urls.DataServer.SET_MSG_READ_URL, params, null);
					}
				}
			}
		});
	}

	private interface Answer {
		/**
		 * Runs on a successful reply with the body decoded using the platform's default charset.
		 * It can throw both exceptions, which post handles.
		 */
		void onAnswer(String content) throws BusinessException, ReLoginException;
	}

	/**
	 * Posts with the token; an answer that asks for a new login ends the session.
	 */
	private void post(String url, RequestParams params, final Answer answer) {
		// With no network, nothing is sent and no answer ever runs.
		if (!HttpUtils.isNetworkAvailable(context)) {
			return;
		}
		try {
			// A null params is replaced so the token can be added. Params passed in get the token
			// added to them directly.
			if (params == null) {
				params = new RequestParams();
			}
			// getToken can throw ReLoginException, which the outer catch turns into reLogin.
			params.put("token", PreferencesUtils.getToken(context));
			HttpUtils.getAsyncHttpClient(context).post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A null activity means the fragment was detached before the reply arrived, so
					// the reply is dropped.
					if (answer == null || getActivity() == null) {
						return;
					}
					try {
						answer.onAnswer(new String(responseBody));
					} catch (BusinessException e) {
						// Business errors are only logged, and the screen is left unchanged.
						e.printStackTrace();
					} catch (ReLoginException e) {
						reLogin();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		} catch (ReLoginException e) {
			reLogin();
		}
	}

	private void reLogin() {
		// Skips when the fragment is detached or its activity is already destroyed.
		if (getActivity() == null || getActivity().isDestroyed()) {
			return;
		}
		// The per-user database is deleted using the last login uid, so this must run before that
		// key is removed below.
		DatabaseHelper.deleteDataBase(getActivity(), PreferencesUtils.getLastLoginUid(getActivity()));
		PreferencesUtils.removeKey(getActivity(), "last_login_user_id");
		PreferencesUtils.removeKey(getActivity(), "last_login_user_token");
		// Closes the activities kept by ExitActivity, then opens the login screen.
		ExitActivity.getInstance().exit();
		startActivity(new Intent(getActivity(), LoginOptionActivity.class));
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
