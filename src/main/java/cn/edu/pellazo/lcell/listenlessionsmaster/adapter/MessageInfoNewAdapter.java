/*
 * Binds a two-level comment list without voting or deletion: groups are top-level comments from
 * listComment, and children are each comment's replies. Rows are recycled through a ViewHolder
 * kept in the view tag. Authors and reply targets are resolved from the comment or by id through
 * the ListenContext. A group's reply button opens PostActivity with a URL chosen from type and
 * mId. No item objects or distinct ids are exposed, so the list works only by position.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.PostActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 *实现评论功能的适配器
 */
public class MessageInfoNewAdapter extends BaseExpandableListAdapter {
	/**
	 * Each group's children are that comment's own replies; listChildComment is kept as given.
	 */
	private Context context;
	private List<Comment> listComment,listChildComment;
	private ListenContext mMap;
	/**
	 * type picks the reply URL pattern, and mId is the object id placed in that URL.
	 */
	private String type;
	private String mId;

	public MessageInfoNewAdapter(Context context, List<Comment> comment,List<Comment> childComment,
			ListenContext mMap, String type, String mId) {
		super();
		this.context = context;
		this.listComment = comment;
		this.listChildComment=childComment;
		this.mMap = mMap;
		this.type = type;
		this.mId = mId;
	}

	@Override
	public int getGroupCount() {
		return listComment.size();
	}

	/**
	 * A group's child count is the number of its comment's replies, 0 when it has none.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		List<Comment> replies = listComment.get(groupPosition).getReplies();
		return replies != null ? replies.size() : 0;
	}

	/**
	 * No item object is exposed. Rows are built directly from listComment and its replies.
	 */
	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	/**
	 * Every id is 0, matching hasStableIds returning false, so rows cannot be told apart by id.
	 */
	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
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

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An embedded creator wins over an id lookup in mMap, and the lookup result is used as is.
		User user1 = new User();
		if (listComment.get(groupPosition).getCreator() != null) {
			user1 = listComment.get(groupPosition).getCreator();
		} else {
			user1 = mMap.findUser(listComment.get(groupPosition).getCreatorId());
		}

		// The avatar is loaded only when a photo URL exists; otherwise the image view keeps
		// whatever it already showed.
		if (user1.getPhotoMedium() != null) {
			Glide.with(context).load(user1.getPhotoMedium())
					.placeholder(R.drawable.ic_default_user)
					.error(R.drawable.ic_default_user).into(viewHolder.iv);
		}
		// The name falls back realname, nickname, username, name in that order, then "无".
		String name = "无";
		if (user1.getRealname() != null) {
			name = user1.getRealname();
		} else if (user1.getNickname() != null) {
			name = user1.getNickname();
		} else if (user1.getUsername() != null) {
			name = user1.getUsername();
		} else if (user1.getName() != null) {
			name = user1.getName();
		}
		viewHolder.tvName.setText(name);
		// Time and content are written only when present; otherwise the field keeps the text it
		// already had.
		if (listComment.get(groupPosition).getCreated() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.tvTime.setText(sdf.format(listComment.get(groupPosition)
					.getCreated()));
		}

		if (listComment.get(groupPosition).getContent() != null) {
			viewHolder.tvContent.setText(listComment.get(groupPosition)
					.getContent());
		}

		// 一级点击回复
		viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PostActivity.class);
				String url = "";
				// Lesson and reflection target the tapped comment's replies, e.g. mId 42 and
				// comment 7 under "reflection" give
				// "/common/shangke/42@reflection/comments/7/replies"; the other three types target
				// the object's replies, and an unknown type sends an empty url.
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
				// The "boo" flag is passed as false alongside the URL.
				intent.putExtra("boo", false);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});
		return convertView;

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
		// The child is the group's own reply at childPosition.
		Comment comment = listComment.get(groupPosition).getReplies().get(childPosition);

		if (comment.getCreated() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.tvTime.setText(sdf.format(comment.getCreated()));
		}

		// 获取评论人
		User user_child = null;
		User userTo = null;

		// Target and author are each looked up by id first and fall back to the embedded object
		// only when the id is null.
		if (comment.getToId() != null) {
			userTo = mMap.findUser(comment.getToId());
		} else if (comment.getTo() != null) {
			userTo = comment.getTo();
		}

		if (comment.getCreatorId() != null) {

			user_child = mMap.findUser(comment.getCreatorId());

		} else if (comment.getCreator() != null) {
			user_child = comment.getCreator();
		}

		// "无" marks a name that could not be resolved, and the label choice below tests for it.
		String strUser = "无";
		String strUser_child = "无";
		if (user_child != null) {

			if (user_child.getPhotoMedium() != null) {
				Glide.with(context).load(user_child.getPhotoMedium())
						.placeholder(R.drawable.ic_default_user)
						.error(R.drawable.ic_default_user).into(viewHolder.iv);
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

		// With author A and target B the label is "A 回复 B："; with author A alone it is "A："; with
		// neither it is "匿名用户："; an unknown author with known target B gives "无 回复 B：", since only
		// the first two cases are tested.
		if (strUser.equals("无") && strUser_child.equals("无")) {
			viewHolder.tvName.setText("匿名用户：");
		} else if (strUser_child.equals("无")) {
			viewHolder.tvName.setText(strUser+"：");
		}else{
		    viewHolder.tvName.setText(strUser + " 回复 " + strUser_child + "：");
		}
		if (comment.getContent() != null) {
			viewHolder.tvContent.setText(comment.getContent());
		}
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
	 * Holds one row's widgets; both row layouts fill all five fields.
	 */
	class ViewHolder {
		private CircleImageView iv;
		private TextView tvName;
		private TextView tvContent;
		private ImageView ivHuifu;
		private TextView tvTime;
	}

}
