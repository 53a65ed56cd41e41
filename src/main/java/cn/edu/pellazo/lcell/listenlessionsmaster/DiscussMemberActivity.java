/*
 * Lists a discussion group's members, one per line, in the order of the "list" extra. A member
 * whose id is a key in the "map" extra gets the 已提交听课记录 mark after their name. The screen reuses
 * the design-content layout for its title and text. With no list the text is empty; with no map
 * nobody is marked.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All members of a lesson's discussion group (extra "list"); those who wrote a record (extra
 * "map", user id to record id) are marked.
 */
public class DiscussMemberActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_content);
        ApplicationUtil.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText("讨论组成员");
        List<User> members = (List<User>) getIntent().getSerializableExtra("list");
        Map<String, String> records = (Map<String, String>) getIntent().getSerializableExtra("map");
        List<String> names = new ArrayList<>();
        if (members != null) {
            for (User member : members) {
                // Only the key matters here: a member is marked if the map holds their id,
                // whatever record id it maps to.
                boolean wrote = records != null && records.containsKey(member.getId());
                names.add(Util.getUserName(member) + (wrote ? "（已提交听课记录）" : ""));
            }
        }
        ((TextView) findViewById(R.id.tv_content)).setText(android.text.TextUtils.join("\n", names));
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
