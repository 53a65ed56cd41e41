/*
 * Binds a two-level list of comments: each group row is a top-level Comment from listComment, and
 * its children are that comment's replies. Row views are inflated once and then recycled through a
 * ViewHolder stored as the view's tag, so each bind must reset every widget it touches. Authors
 * come from the comment itself or are looked up by id in the ListenContext. Group rows also carry
 * voting, deletion and a reply button. Votes go through discussionPosts, which updates the Comment
 * in place and calls notifyDataSetChanged so the list redraws. deleteCommon reports success by
 * posting a fresh Comment on the default EventBus.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.PostActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell.CommentVote;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.StringUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MessageInfoAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Top-level comments in display order; the adapter keeps the caller's list, so group positions
	 * index it directly.
	 */
	private List<Comment> listComment;
	/**
	 * Resolves user records by id when a comment carries only creator or target ids instead of
	 * embedded users.
	 */
	private ListenContext mMap;
	/**
	 * Fixed for the adapter's lifetime: only "lesson" enables voting and deletion, and together
	 * with mId it selects the reply URL pattern.
	 */
	private String type;
	/**
	 * Id of the lesson object, inserted into every request URL built here.
	 */
	private String mId;

	public MessageInfoAdapter(Context context, List<Comment> comment,
			ListenContext mMap, String type, String mId) {
		super();
		this.context = context;
		this.listComment = comment;
		this.mMap = mMap;
		this.type = type;
		this.mId = mId;
	}

	@Override
	public int getGroupCount() {
		return listComment.size();
	}

	/**
	 * Returns 0 when the group's comment or its replies list is null, so such a group shows no
	 * children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		Log.e("TAG", "groupPosition:" + groupPosition);
		int size = 0;
		if (listComment.get(groupPosition) != null
				&& listComment.get(groupPosition).getReplies() != null) {
			size = listComment.get(groupPosition).getReplies().size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return listComment.get(groupPosition);
	}

	/**
	 * Only valid when getChildrenCount reported children for this group, since the replies list is
	 * read without a null check.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listComment.get(groupPosition).getReplies().get(childPosition);
	}

	/**
	 * Ids are plain positions: group i has id i, and a child's id is its index within its own
	 * group.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Widgets are inflated and looked up only for a fresh row; a recycled row brings its
		// ViewHolder back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item_group, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (CircleImageView) convertView.findViewById(R.id.iv);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.ivHuifu = (ImageView) convertView
					.findViewById(R.id.iv_huifu);
			viewHolder.tvUpCount = (TextView) convertView
					.findViewById(R.id.tv_up_count);
			viewHolder.tvDownCount = (TextView) convertView
					.findViewById(R.id.tv_down_count);
			viewHolder.ivUp = (ImageView) convertView.findViewById(R.id.iv_up);
			viewHolder.ivDown = (ImageView) convertView
					.findViewById(R.id.iv_down);
			viewHolder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_delete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取评论人
		User user = null;
		// An embedded creator wins; otherwise the creator id is looked up, and a blank User stands
		// in when neither yields one so the getters below can be called.
		if (listComment.get(groupPosition).getCreator() != null) {
			user = listComment.get(groupPosition).getCreator();
		} else {
			user = mMap.findUser(listComment.get(groupPosition).getCreatorId());
		}

		if (user == null) {
			user = new User();
		}

		// Without a photo the default drawable is loaded explicitly, replacing any avatar left
		// over from a recycled row.
		if (user.getPhotoMedium() != null) {
			Glide.with(context).load(user.getPhotoMedium())
					.placeholder(R.drawable.ic_default_user)
					.error(R.drawable.ic_default_user).into(viewHolder.iv);
		} else {
			Glide.with(context).load(R.drawable.ic_default_user)
					.into(viewHolder.iv);
		}
		// The display name falls back realname, nickname, username, name in that order, and is "无"
		// when all four are null.
		String name = "无";
		if (user.getRealname() != null) {
			name = user.getRealname();
		} else if (user.getNickname() != null) {
			name = user.getNickname();
		} else if (user.getUsername() != null) {
			name = user.getUsername();
		} else if (user.getName() != null) {
			name = user.getName();
		}
		viewHolder.tvName.setText(name);
		// A missing timestamp or content clears the field, so a recycled row does not keep an
		// older comment's text.
		if (listComment.get(groupPosition).getCreated() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.tvTime.setText(sdf.format(listComment.get(groupPosition)
					.getCreated()));
		} else {
			viewHolder.tvTime.setText("");
		}

		if (listComment.get(groupPosition).getContent() != null) {
			viewHolder.tvContent.setText(listComment.get(groupPosition)
					.getContent());
		}else{
			viewHolder.tvContent.setText("");
		}

		final Comment comment = listComment.get(groupPosition);

		viewHolder.tvUpCount.setText("" + comment.getVotesUp());

		// Down votes show with a leading minus only when positive: 3 displays as "-3", 0 as "0".
		if (comment.getVotesDown() > 0) {
			viewHolder.tvDownCount.setText("-" + comment.getVotesDown());
		} else {
			viewHolder.tvDownCount.setText("" + comment.getVotesDown());
		}

		// Both icons are reset to gray before the current user's vote is applied, because a
		// recycled row may still show a filled icon; a positive vote fills the up icon, a negative
		// one the down icon.
		viewHolder.ivUp.setBackgroundResource(R.drawable.icon_evaluation_up_gray);
		viewHolder.ivDown
				.setBackgroundResource(R.drawable.icon_evaluation_down_gray);
		if (comment.getVote() != null) {
			if (comment.getVote().getVote() > 0) {
				viewHolder.ivUp
						.setBackgroundResource(R.drawable.icon_evaluation_up_fill);
			}
			if (comment.getVote().getVote() < 0) {
				viewHolder.ivDown
						.setBackgroundResource(R.drawable.icon_evaluation_down_fill);
			}
		}

		viewHolder.ivUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A vote is sent only while the comment has no recorded vote; after a successful
				// vote onResponse sets one, so later taps do nothing.
				if (comment.getVote() == null) {
					discussionPosts(1, 0, comment);
				}
			}
		});

		viewHolder.ivDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comment.getVote() == null) {
					discussionPosts(0, 1, comment);
				}
			}
		});

		// Because type is fixed, rows of this adapter either all hide the voting widgets or all
		// keep the layout's visibility.
		if (!type.equals("lesson")) {
			viewHolder.ivUp.setVisibility(View.GONE);
			viewHolder.ivDown.setVisibility(View.GONE);
			viewHolder.tvUpCount.setVisibility(View.GONE);
			viewHolder.tvDownCount.setVisibility(View.GONE);
		}

		// Only one's own lesson comment can be deleted: deleteCommon addresses the lesson's comments.
		boolean mine = type.equals("lesson") && ApplicationUtil.user != null
				&& ApplicationUtil.user.getId().equals(comment.getCreatorId());
		// Visibility is set on every bind because a recycled row may previously have shown another
		// author's comment.
		viewHolder.tvDelete.setVisibility(mine ? View.VISIBLE : View.GONE);
		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCommon(comment);
			}
		});
		// 回复一级评论
		viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, PostActivity.class);
				String url = "";
				// Lesson and reflection replies address the tapped comment, e.g. mId 42 and
				// comment 7 under "lesson" give "/common/shangke/42/comments/7/replies";
				// advantage, discuss and introspection address the object's replies with no
				// comment id, and any other type leaves url empty.
				switch (type) {
				case "lesson":// 讲课
					url = "/common/shangke/" + mId + "/comments/"
							+ listComment.get(groupPosition).getId()
							+ "/replies";
					break;
				case "reflection":
					url = "/common/shangke/" + mId + "@reflection/comments/"
							+ listComment.get(groupPosition).getId()
							+ "/replies";
					break;
				case "advantage":
					url = "/common/shangke/" + mId + "@advantage/replies";

					break;
				case "discuss":
					url = "/common/shangke/" + mId + "@discuss/replies";

					break;
				case "introspection":
					url = "/common/shangke/" + mId + "@introspection/replies";

					break;
				}
				// PostActivity receives the target URL together with a false "boo" flag.
				intent.putExtra("boo", false);
				intent.putExtra("url", url);

				context.startActivity(intent);
			}
		});
		return convertView;

	}

	/**
	 * Deletes through deleteAsync with the template "/common/{module}/{oid}/comments/{id}", whose
	 * placeholders are filled in order by the trailing arguments: "shangke", mId and the comment
	 * id, e.g. "/common/shangke/42/comments/7".
	 */
	private void deleteCommon(final Comment comment) {
		TemplateManager.getRestOperations().deleteAsync(
				"/common/{module}/{oid}/comments/{id}",
				new Callback<Void>() {

					@Override
					public void onResponse(Void response) {
						DialogUtils.dismiss();
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						// The empty Comment is only a signal to EventBus subscribers that the list
						// changed; this adapter does not remove the item from listComment itself.
						EventBus.getDefault().post(new Comment());
					}

					@Override
					public void onFailure(ServiceException e) {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}
				}, "shangke", mId, comment.getId());
	}

	/**
	 * Sends one vote: callers pass (1,0) for up or (0,1) for down. A nonzero flag puts its value
	 * into map and picks a URL whose query placeholder has the same key, e.g. up gives "?up={up}"
	 * with map {"up":"1"}.
	 */
	private void discussionPosts(final int up, final int down,
			final Comment comment) {
		Map<String, String> map = new HashMap<>();
		String url = "";
		if (up != 0) {
			map.put("up", up + "");
			url = "/common/shangke/" + mId + "/comments/" + comment.getId()
					+ "/vote?up={up}";
		}
		if (down != 0) {
			map.put("down", down + "");
			url = "/common/shangke/" + mId + "/comments/" + comment.getId()
					+ "/vote?down={down}";
		}

		// The empty Comment is the request body; the response body is not used.
		TemplateManager.postAsync(url, new Comment(),
				Comment.class, new Callback<Comment>() {
					@Override
					public void onResponse(Comment response) {

						// On success the local state is changed to match: a CommentVote is created
						// if missing, then up adds 1 to vote and votesUp, while down subtracts 1
						// from vote and adds 1 to votesDown. With votesUp 4, an up vote leaves
						// vote 1 and votesUp 5, which fills the up icon on the next bind.
						if (comment.getVote() == null) {
							comment.setVote(new CommentVote());
						}
						if (up != 0) {
							comment.getVote().setVote(
									comment.getVote().getVote() + 1);
							comment.setVotesUp(comment.getVotesUp() + 1);
							ToastUtils.showShortToast(context, "点赞成功");
						}
						if (down != 0) {
							comment.getVote().setVote(
									comment.getVote().getVote() - 1);
							comment.setVotesDown(comment.getVotesDown() + 1);
							ToastUtils.showShortToast(context, "反对成功");
						}
						// Redraws the list so getGroupView rereads the new counts and icons.
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(ServiceException e) {
						// The same message is shown whether an up or a down vote failed, and no
						// local state changes.
						ToastUtils.showShortToast(context, "点赞失败");
					}
				}, map);
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item_child, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (CircleImageView) convertView.findViewById(R.id.iv);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.ivHuifu = (ImageView) convertView
					.findViewById(R.id.iv_huifu);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Comment comment = listComment.get(groupPosition).getReplies()
				.get(childPosition);

		if (comment.getCreated() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.tvTime.setText(sdf.format(comment.getCreated()));
		} else {
			viewHolder.tvTime.setText("");
		}

		// 获取评论被评论人
		User user_child = null;
		User userTo = null;

		// An id lookup in mMap is tried before the embedded object, for both target and author,
		// which is the reverse of getGroupView; if an id is set but the lookup finds nothing, the
		// embedded object is not consulted.
		if (comment.getToId() != null) {
			userTo = mMap.findUser(comment.getToId());
		} else if (comment.getTo() != null) {
			userTo = comment.getTo();
			Log.e("TAG", "11");
		}

		if (comment.getCreatorId() != null) {

			user_child = mMap.findUser(comment.getCreatorId());

		} else if (comment.getCreator() != null) {
			user_child = comment.getCreator();
			Log.e("TAG", "11");
		}

		// Unresolved names stay empty; the author name uses the same four-step fallback as the
		// group row, and both names plus the content become HTML through
		// StringUtils.toCommentHtmlStr before Html.fromHtml renders them.
		String strUser = "";
		String strUser_child = "";
		if (user_child != null) {

			if (user_child.getPhotoMedium() != null) {
				Glide.with(context).load(user_child.getPhotoMedium())
						.placeholder(R.drawable.ic_default_user)
						.error(R.drawable.ic_default_user).into(viewHolder.iv);
			} else {
				Glide.with(context).load(R.drawable.ic_default_user)
						.into(viewHolder.iv);
			}

			if (user_child.getRealname() != null) {
				strUser = user_child.getRealname();
			} else if (user_child.getNickname() != null) {
				strUser = user_child.getNickname();
			} else if (user_child.getUsername() != null) {
				strUser = user_child.getUsername();
			} else if (user_child.getName() != null) {
				strUser = user_child.getName();
			}
		} else {
			// An unknown author gets the default avatar, replacing any photo left from a recycled
			// row.
			Glide.with(context).load(R.drawable.ic_default_user)
					.into(viewHolder.iv);
		}

		if (userTo != null) {
			if (userTo.getRealname() != null) {
				strUser_child = userTo.getRealname();
			} else if (userTo.getNickname() != null) {
				strUser_child = userTo.getNickname();
			} else if (userTo.getUsername() != null) {
				strUser_child = userTo.getUsername();
			} else if (userTo.getName() != null) {
				strUser_child = userTo.getName();
			}
		}
		String strContent = StringUtils.toCommentHtmlStr(strUser,
				strUser_child, comment.getContent());
		viewHolder.tvContent.setText(Html.fromHtml(strContent));

		viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Caches one row's widgets; child rows fill only iv, tvName, tvContent, ivHuifu and tvTime, so
	 * the vote and delete fields stay null in a child row's holder.
	 */
	class ViewHolder {
		private CircleImageView iv;
		private TextView tvName;
		private TextView tvContent;
		private ImageView ivHuifu;
		private TextView tvTime;
		private TextView tvUpCount;
		private TextView tvDownCount;
		private ImageView ivUp;
		private ImageView ivDown;
		private TextView tvDelete;
	}

}
