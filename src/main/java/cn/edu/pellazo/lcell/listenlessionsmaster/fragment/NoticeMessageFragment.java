/*
 * Shows a paged list of unread friend notices from the server: verification notices when the type
 * is 1, plain notices for any other type. newInstance puts the type and a list into the arguments,
 * and onCreate reads them back. initView binds the adapter to mMessageList and loads page 1.
 * Pull-to-refresh starts again at page 1, while load-more asks for mPage as long as it is within
 * mTotalPages. Each response is appended, sender names and photos are filled in from the users in
 * the response, and the empty view is toggled. Tapping a Notice item marks it read and, for
 * comment operations, opens the comment screen.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.edu.pellazo.lcell.listenlessionsmaster.MessageCommentActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.MessageAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeMessage;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NoticeMessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NoticeMessageFragment extends Fragment {
	private static final String ARG_TYPE = "param1";
	private static final String ARG_LIST = "param2";

	/**
	 * 1 selects verification notices and any other value selects plain notices; it is also passed
	 * to the adapter and, as mode, to the comment screen.
	 */
	private int mType;

	private SwipeMenuListView menuListView;
	private SmartRefreshLayout smartRefreshLayout;
	private RelativeLayout rlEmpty;
	private MessageAdapter mAdapter;
	/**
	 * The adapter is built on this same list object, so the clear and addAll calls in getData
	 * change what it shows.
	 */
	private List<NoticeMessage> mMessageList = new ArrayList<>();

	/**
	 * The next page to request, starting at 1; it goes up by one after each successful response.
	 */
	private int mPage = 1;
	private int mTotalPages = 1;

    private ParameterizedTypeReference<Page<NoticeMessage>> mPageType = new ParameterizedTypeReference<Page<NoticeMessage>>() {};

	public static NoticeMessageFragment newInstance(int mType, List<NoticeMessage> list) {
		NoticeMessageFragment fragment = new NoticeMessageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, mType);
		// The cast requires a list implementation that is Serializable, otherwise it throws
		// ClassCastException.
		args.putSerializable(ARG_LIST, (Serializable) list);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mType = getArguments().getInt(ARG_TYPE);
			mMessageList = (List<NoticeMessage>) getArguments().getSerializable(ARG_LIST);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice_message, container, false);
		rlEmpty = view.findViewById(R.id.rl_notice_empty);
		smartRefreshLayout = view.findViewById(R.id.srl_notice_message);

		menuListView = (SwipeMenuListView) view.findViewById(R.id.sml_notice_message);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so the list, refresh layout and empty view are already found.
		initView();
	}

	private void initView() {
		mAdapter = new MessageAdapter(getContext(), mMessageList, mType);
		menuListView.setAdapter(mAdapter);
		smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
		// 加载更多
		smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Example: after page 1 arrives with 2 total pages, mPage is 2 and page 2 is
				// fetched; after that mPage is 3, which exceeds 2, so no more data is reported.
				if (mPage <= mTotalPages) {
					getData(mPage);
				} else {
					smartRefreshLayout.finishLoadMoreWithNoMoreData();
				}
			}
		});
		// 刷新数据
		smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// Refresh reloads from the first page, and getData clears the list for page 1.
				mPage = 1;
				getData(mPage);
			}
		});

		// This first load asks for page 1, which clears any list passed in through the arguments
		// before the server response arrives.
		getData(mPage);



		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes mMessageList directly, which matches the adapter's
				// list.
				NoticeMessage message = mMessageList.get(position);
				// Items whose type is not Notice are ignored on click.
				if ("Notice".equals(message.getType())) {
					// Marks the item read before looking at the operation, so malformed items are
					// marked read as well.
					updateIsRead(position, message.getId());

					switch (message.getOperation()) {
						case "comment": // 评论

							// The comment screen needs extras carrying a post id; without one it
							// shows a format toast instead.
							if (message.getExtras() == null || message.getExtras().getPostId() == null) {
								ToastUtils.showShortToast(getContext(), "数据格式不正确");
								return;
							}

							Intent intent = new Intent(getContext(), MessageCommentActivity.class);
							intent.putExtra("extras", mMessageList.get(position).getExtras());
							intent.putExtra("mode", mType );
							getContext().startActivity(intent);

							break;
						// Apply, pass and reject do nothing beyond marking the item read.
						case "apply":  // 申请

							break;
						case "pass": // 通过

							break;
						case "reject": // 拒绝

							break;
						default:
							ToastUtils.showShortToast(getContext(), "数据格式不正确");
							break;
					}
				}
			}
		});
	}

	private void getData(int page) {

		// Clearing and notifying right away removes the old items before the first page arrives.
		if (page == 1) {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}

		String url;
		if (mType == 1) {
			url = "/notices?unread=true&module=friend&type=verification&page=" + page;
		} else {
			url = "/notices?unread=true&module=friend&type=notice&page=" + page;
		}
		TemplateManager.getAsync(url, mPageType, new Callback<Page<NoticeMessage>>() {
			@Override
			public void onResponse(Page<NoticeMessage> response) {
				// Both are finished because either a refresh or a load-more may have started this
				// request.
				smartRefreshLayout.finishLoadMore();
				smartRefreshLayout.finishRefresh();
				mTotalPages = response.getTotalPages();
				// Increments whichever page was loaded; after a refresh it goes from 1 to 2.
				mPage++;
				// 通知
				List<NoticeMessage> listMessage = response.getContent();
				List<User> users;
				// With no context in the response, an empty user list is used and no sender
				// details are attached.
				if (response.getContext() != null) {
					users = response.getContext().getUsers();
				} else {
					users = new ArrayList<>();
				}
				handleUserData(listMessage, users);
				// Always appended, which is why page 1 depends on the clear done before the
				// request.
				mMessageList.addAll(listMessage);
				updateUi();
			}

			@Override
			public void onFailure(ServiceException e) {
				smartRefreshLayout.finishLoadMore();
				smartRefreshLayout.finishRefresh();
				if (getContext() != null) {
					ToastUtils.showShortToast(getContext(), "加载失败");
				}
			}
		});
	}

	private void updateUi() {
		// An empty list shows the empty view; otherwise it is hidden. The adapter is always notified.
		if (mMessageList == null || mMessageList.size() == 0) {
			rlEmpty.setVisibility(View.VISIBLE);
		} else {
			rlEmpty.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加用户属性
	 */
	private void handleUserData(List<NoticeMessage> messageList, List<User> userList) {
		// Users are keyed by id; if two users share an id, the later one wins.
		Map<String, User> userMap = new HashMap<>();
		for (User user : userList) {
			userMap.put(user.getId(), user);
		}
		for (NoticeMessage message : messageList) {
			// A sender missing from the map keeps whatever nickname and image the message already
			// had.
			User user = userMap.get(message.getSenderId());
			if (user != null) {
				message.setNickName(Util.getUserName(user));
				message.setSenderImage(user.getPhotoUrl());
			}
		}
	}

	public void updateListData(List<NoticeMessage> list) {

	}

	/**
	 * 修改消息已读
	 */
	private void updateIsRead(final int position, String id) {
		// The endpoint takes an array of ids; a non-numeric id throws NumberFormatException here.
		long[] arrIds = new long[]{Long.valueOf(id)};
		TemplateManager.postAsync("/notices/read", arrIds, Boolean.class, new Callback<Boolean>() {
			@Override
			public void onResponse(Boolean response) {
				// Only a true reply sets the local read flag and redraws the list.
				if (response) {
					mMessageList.get(position).setRead(true);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(ServiceException e) {
				// A failure is only logged, and the item stays unread locally.
				e.printStackTrace();
			}
		});
	}
}
