/*
 * Binds a two-level list of comments: each group row is a top-level Comment and its child rows are
 * the entries of that comment's reply list. Display names and avatars come from users looked up by
 * id in the shared ListenContext. In child rows, a User object carried on the reply is used
 * instead when the id is null. Both row types reuse one ViewHolder through the view tag. Each bind
 * re-sets the reply button's listener so it opens PostActivity with a replies URL for that row's
 * comment.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.StringUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

public class FansiCommentAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Comment> listComment;
	/**
	 * Shared user directory, queried with findUser for every comment creator and reply target.
	 */
	private ListenContext mMap;
	private String mId;

	public FansiCommentAdapter(Context context, List<Comment> listComments,
			ListenContext map, String id) {
		this.context = context;
		listComment = listComments;
		mMap = map;
		this.mId = id;
	}

	@Override
	public int getGroupCount() {
		return listComment.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null comment or a null reply list counts as zero children, so such a group has no
		// child rows; getChild does no such check and expects a non-null reply list.
		if (listComment.get(groupPosition) == null
				|| listComment.get(groupPosition).getReplies() == null) {
			return 0;
		}
		return listComment.get(groupPosition).getReplies().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listComment.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listComment.get(groupPosition).getReplies().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false: an id changes whenever
		// items are inserted or removed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is given; otherwise the holder stored in
		// its tag spares the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item_group, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (CircleImageView) convertView
					.findViewById(R.id.iv);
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

		// The creator is looked up by id in the shared ListenContext. When no user is found, the
		// default avatar and "无" are shown.
		User group = mMap.findUser(listComment.get(groupPosition)
				.getCreatorId());
		if (group != null) {
			User user = group;
			// With a photo URL, Glide shows the default avatar while loading and again if loading
			// fails.
			if(user.getPhotoMedium()!=null){
				Glide.with(context)
						.load(user.getPhotoMedium())
						.placeholder(R.drawable.ic_default_user)
						.error(R.drawable.ic_default_user)
						.into(viewHolder.iv);
			} else {
				// Loading the default drawable explicitly, instead of leaving the view alone,
				// replaces any avatar a recycled row still showed.
				Glide.with(context).load(R.drawable.ic_default_user).into(viewHolder.iv);
			}

			// Name fallback order is realname, then nickname, then username, then name; a user
			// with only a nickname set shows that nickname.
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
		} else {
			Glide.with(context).load(R.drawable.ic_default_user).into(viewHolder.iv);
			viewHolder.tvName.setText("无");
		}

		// A new SimpleDateFormat is made per bind; a null creation time clears the text so a
		// recycled row does not keep an older time.
		if (listComment.get(groupPosition).getCreated() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.tvTime.setText(sdf.format(listComment
					.get(groupPosition).getCreated()));
		} else {
			viewHolder.tvTime.setText("");
		}
		if (listComment.get(groupPosition).getContent() != null) {
			viewHolder.tvContent.setText(listComment.get(groupPosition)
					.getContent());
		} else {
			viewHolder.tvContent.setText("");
		}


		// Captured as final so the listener, which is replaced on every bind, refers to the
		// comment of the row being bound now.
		final Comment comment = listComment.get(groupPosition);
		viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PostActivity.class);
				intent.putExtra("boo", false);
				//			模块名/模块id@类名或函数名/comments/评论id/replies
				intent.putExtra("url","/common/"+comment.getModule()+"/"+mId+"@reflection/comments/"+listComment.get(groupPosition).getId()+"/replies");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item_child, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (CircleImageView) convertView
					.findViewById(R.id.iv);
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

		// childPosition indexes the group's reply list and is bounded by getChildrenCount.
		final Comment comment = listComment.get(groupPosition).getReplies()
				.get(childPosition);
		if (comment.getCreated() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.tvTime.setText(sdf.format(comment.getCreated()));
		}
		User toId = null;
		User creatorId = null;
		// A non-null id wins: the user is looked up in ListenContext, and the User embedded in the
		// reply is used only when the id is null, so an id with no match leaves the user null.
		if (comment.getToId() != null) {
			toId = mMap.findUser(comment.getToId());
		} else if (comment.getTo() != null) {
			toId = comment.getTo();
		}
		if (comment.getCreatorId() != null) {
			creatorId = mMap.findUser(comment.getCreatorId());
		} else if (comment.getCreator() != null) {
			creatorId = comment.getCreator();
		}

		// Unresolved users leave these as empty strings, and StringUtils.toCommentHtmlStr receives
		// them that way.
		String to = "";
		String from = "";

		if (creatorId != null) {
			User user = creatorId;
			if(user.getPhotoMedium()!=null){
				Glide.with(context)
						.load(user.getPhotoMedium())
						.placeholder(R.drawable.ic_default_user)
						.error(R.drawable.ic_default_user)
						.into(viewHolder.iv);
			} else {
				Glide.with(context).load(R.drawable.ic_default_user).into(viewHolder.iv);
			}
			if (user.getRealname() != null) {
				from = user.getRealname();
			} else if (user.getNickname() != null) {
				from = user.getNickname();
			} else if (user.getUsername() != null) {
				from = user.getUsername();
			} else if (user.getName() != null) {
				from = user.getName();
			}
		} else {
			Glide.with(context).load(R.drawable.ic_default_user).into(viewHolder.iv);
		}

		if (toId != null) {
			if (toId.getRealname() != null) {
				to = toId.getRealname();
			} else if (toId.getNickname() != null) {
				to = toId.getNickname();
			} else if (toId.getUsername() != null) {
				to = toId.getUsername();
			} else if (toId.getName() != null) {
				to = toId.getName();
			}
		}
		String strComment = StringUtils.toCommentHtmlStr(from, to,
				comment.getContent());

		// The combined string is parsed as HTML, so markup produced by toCommentHtmlStr is
		// rendered rather than shown as text.
		viewHolder.tvContent.setText(Html.fromHtml(strComment));

		viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PostActivity.class);
				intent.putExtra("boo", false);
				// Unlike group rows, both module and id come from the reply itself, so the URL
				// points at the reply's own replies.
				intent.putExtra("url","/common/"+comment.getModule()+"/"+mId+"@reflection/comments/"+comment.getId()+"/replies");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holder shared by group and child rows, whose layouts provide the same five view ids.
	 */
	class ViewHolder {
		private CircleImageView iv;
		private TextView tvName, tvTime, tvContent;
		private ImageView ivHuifu;
	}
}
