/*
 * Draws one notice per row from the given list: sender name and avatar, a fixed phrase chosen by
 * the notice's operation, the object's text and its time. type is fixed at construction and only
 * changes the phrase for an apply notice. The list is read as given, so the caller owns it and
 * must notify the adapter after changing it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeExtras;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeMessage;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The notices of one tab (type 1 notices, 2 verifications): sender, what happened, the object
 * and when; unread ones in bold.
 */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<NoticeMessage> messages;
    private final int type;

    public MessageAdapter(Context context, List<NoticeMessage> messages, int type) {
        this.context = context;
        this.messages = messages;
        this.type = type;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so every bind looks the views up again. Every field
        // is set on each pass, so nothing from an earlier notice carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_message, parent, false);
        }
        NoticeMessage message = messages.get(position);
        NoticeExtras extras = message.getExtras();
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(message.getNickName() == null ? "" : message.getNickName());
        // Fake bold is set both on and off, so a recycled row from an unread notice becomes normal
        // again when it shows a read one.
        name.getPaint().setFakeBoldText(!message.isRead());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(describe(message.getOperation()));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(extras == null || extras.getObjectContent() == null ? "" : extras.getObjectContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(extras == null || extras.getTime() == 0 ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(extras.getTime())));
        Glide.with(context).load(message.getSenderImage()).placeholder(R.drawable.ic_default_user)
                .error(R.drawable.ic_default_user).into((ImageView) convertView.findViewById(R.id.iv_touxiang));
        return convertView;
    }

    /**
     * Maps an operation to its phrase. A null or unknown operation gives an empty string, and
     * apply gives a different phrase when type is 2.
     */
    private String describe(String operation) {
        if ("comment".equals(operation)) {
            return "评论了你";
        }
        if ("apply".equals(operation)) {
            return type == 2 ? "申请查看你的听课记录" : "发来申请";
        }
        if ("pass".equals(operation)) {
            return "通过了你的申请";
        }
        if ("reject".equals(operation)) {
            return "拒绝了你的申请";
        }
        return "";
    }
}
