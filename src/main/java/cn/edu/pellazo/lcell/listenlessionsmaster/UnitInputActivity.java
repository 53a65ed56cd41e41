/*
 * Searches teaching units by the text typed in. On search it sends the text as the "q" query of
 * "/textbooks". Each TextbookMap that comes back is listed as course, period, subject, publisher
 * and semester. Tapping a row posts that TextbookMap on EventBus and closes the screen.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.TextbookMap;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import org.greenrobot.eventbus.EventBus;
import org.springframework.core.ParameterizedTypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Typing the teaching unit of a lesson by hand: the units whose names hold the text are looked up
 * with where each sits in the textbooks, and the one tapped goes out as a TextbookMap.
 */
public class UnitInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The typed search text and the list of results.
     */
    private EditText etUnit;
    private ListView lvUnit;

    /**
     * Opens the screen with no extras; the result is delivered through EventBus, not as an
     * activity result.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UnitInputActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_input);
        etUnit = (EditText) findViewById(R.id.et_unit);
        lvUnit = (ListView) findViewById(R.id.lv_unit);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back and search_btn are registered with this listener, so any click other than back
        // runs a search.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        String text = etUnit.getText().toString().trim();
        // Blank or whitespace-only input is rejected before any request is sent.
        if (text.equals("")) {
            Toast.makeText(this, "请输入单元名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // The trimmed text is passed as the value for the {q} variable in the path.
        TemplateManager.getClientRestOperations().getAsync("/textbooks?q={q}", new ParameterizedTypeReference<List<TextbookMap>>() {
        }, new CallbackAdapter<List<TextbookMap>>() {
            @Override
            public void onResponse(final List<TextbookMap> response) {
                // Row labels are built in the same order as the response, so a row's position is
                // also its index in the response.
                List<String> names = new ArrayList<>();
                for (TextbookMap map : response) {
                    names.add(map.getCourse().getName() + "  " + map.getPeriod().getName() + map.getSubject().getName()
                            + " " + map.getPublisher().getName() + " " + map.getSemester().getName());
                }
                // When nothing is found, the toast appears and the empty adapter below still
                // replaces any earlier results.
                if (names.isEmpty()) {
                    Toast.makeText(UnitInputActivity.this, "没有找到该单元", Toast.LENGTH_SHORT).show();
                }
                lvUnit.setAdapter(new ArrayAdapter<>(UnitInputActivity.this, android.R.layout.simple_list_item_1, names));
                // The listener is set again for each response, so a tap always refers to the
                // latest results.
                lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped TextbookMap goes to EventBus subscribers before the screen
                        // closes.
                        EventBus.getDefault().post(response.get(position));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(ServiceException e) {
                // A failed request only shows a toast; the list keeps whatever it showed before.
                Toast.makeText(UnitInputActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
            }
        }, text);
    }
}
