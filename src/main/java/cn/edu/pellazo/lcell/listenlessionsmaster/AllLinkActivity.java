/*
 * Builds the record in one of three ways: it fetches the server's copy, takes the record passed
 * in, or assembles a new one from the intent in newRecord. open() then fills in the parts it lacks
 * and stores it in the static saveCourseRecord. From there the three pages and the notes page read
 * and edit that one object in place, with no copying back. showPages adds the pages through the
 * base class and then picks one. save() stamps the end time and keep() writes the record to its
 * JSON file, naming the file in Realm the first time, then returns to MainActivity.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.LinkListviewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.NoteGridviewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Catalog;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Evaluation;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.AllEvaluateFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.AllTeacherInfoFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.NoteBaseFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;

/**
 * The screen where a listener writes the record of a lesson: the lesson's information, the notes
 * section by section, and the evaluation. crMode 1 starts a record (new listening or a lesson
 * code), 2 starts one from an invitation, 3 edits a saved record ("courseRecord", or the server's
 * copy of "recordId"); "preview" 1 comes back from the preview to the same record.
 */
public class AllLinkActivity extends BaseActivity implements View.OnClickListener {
    /** The record being made. */
    public static CourseRecord saveCourseRecord;
    /**
     * The crMode extra (1 when absent). It is kept static next to saveCourseRecord and handed to
     * the pages' arguments and to the preview.
     */
    public static int intMode;

    private static final int[] TABS = {R.id.tv_tab_info, R.id.tv_tab_note, R.id.tv_tab_evaluate};
    /**
     * Info, notes and evaluation, in the same order as TABS. addPages may swap these for fragments
     * restored under the tags "page0" to "page2".
     */
    private final Fragment[] pages = new Fragment[3];
    /**
     * The choiceMode extra (1 when absent). A new record takes it as its mode, and it is passed on
     * to the preview.
     */
    private int choiceMode;
    /**
     * Decides whether hookChangeButtons makes the evaluation's fields editable through their
     * change buttons.
     */
    private boolean isSmart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_link_layout);
        // The scale list is initialised only when it is still null, so it is shared across screens
        // and not rebuilt on each opening.
        if (ApplicationUtil.appListScale == null) {
            ApplicationUtil.initScales();
        }
        Intent intent = getIntent();
        intMode = intent.getIntExtra("crMode", 1);
        choiceMode = intent.getIntExtra("choiceMode", 1);
        isSmart = intent.getBooleanExtra("isSmart", false);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_preview).setOnClickListener(this);
        findViewById(R.id.tv_process).setOnClickListener(this);
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        // Coming back from the preview reuses the record still held in the static field, without
        // reloading it, and opens on the notes page.
        if (intent.getIntExtra("preview", 0) == 1 && saveCourseRecord != null) {
            showPages(1);
            return;
        }
        CourseRecord given = (CourseRecord) intent.getSerializableExtra("courseRecord");
        // The server is asked only in edit mode, for a record that has no local copy, and only
        // when a recordId is given. Any other mode-3 record is opened exactly as it was passed.
        if (intMode == 3 && given != null && given.getLocal() == null && intent.getStringExtra("recordId") != null) {
            // A record on the server: its full copy, with sections and media.
            DialogUtils.show(this);
            // The dialog stays up until one of the two callbacks dismisses it. The recordId passed
            // last fills the {id} in the path.
            TemplateManager.getAsync("/tingke/course/{id}", CourseRecord.class, new CallbackAdapter<CourseRecord>() {
                @Override
                public void onResponse(CourseRecord response) {
                    DialogUtils.dismiss();
                    open(response);
                }

                @Override
                public void onFailure(ServiceException e) {
                    DialogUtils.dismiss();
                    // Without the server copy there is nothing to edit, so the screen closes.
                    Toast.makeText(AllLinkActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, intent.getStringExtra("recordId"));
        } else {
            // Modes 1 and 2 always start from a fresh record. Only mode 3 uses the one passed in.
            open(intMode == 3 ? given : newRecord(intent));
            if (intent.getBooleanExtra("isLuyin", false) && ApplicationUtil.isAudio) {
                // the lesson's recording, started as the notes page's 开始录音 starts it
                ApplicationUtil.showNotification(1, 0, new Date(), false);
            }
        }
    }

    private void open(CourseRecord record) {
        // Mode 66 is a pen record. It is handed over through PenCheckActivity's static field, and
        // this screen closes before it ever shows a page.
        if (intMode == 3 && record.getMode() == 66) {
            // a record written with the pen is checked on the pen's own screen
            PenCheckActivity.courseRecord = record;
            baseStartActivity(new Intent(this, PenCheckActivity.class));
            finish();
            return;
        }
        saveCourseRecord = record;
        // The fills below let the pages use the evaluation, its scores, the sections and the
        // process-scale list without checking for null. A record with no sections gets exactly one
        // empty section from newSection.
        if (record.getEvaluation() == null) {
            record.setEvaluation(new Evaluation());
        }
        if (record.getEvaluation().getScores() == null) {
            record.getEvaluation().setScores(new ArrayList<Score>());
        }
        if (record.getSections() == null || record.getSections().isEmpty()) {
            record.setSections(new ArrayList<CourseRecordSection>());
            record.getSections().add(newSection());
        }
        if (record.getListProcessScale() == null) {
            record.setListProcessScale(new ArrayList<ProcessScale>());
        }
        if (record.getSubject() != null) {
            // The subject id is also published through ApplicationUtil.mSubjectId for code that
            // reads it from there.
            ApplicationUtil.mSubjectId = record.getSubject().getId();
        }
        showPages(getIntent().getIntExtra("pageNum", 0));
    }

    /** A new record from what the starting screen passed: the teacher, the outlines, the lesson. */
    private CourseRecord newRecord(Intent intent) {
        CourseRecord cr = new CourseRecord();
        cr.setMode(choiceMode);
        cr.setDesignMode(intent.getIntExtra("designMode", 0));
        cr.setStartTime(System.currentTimeMillis());
        User teacher = (User) intent.getSerializableExtra("user");
        if (teacher == null) {
            teacher = new User();
        }
        cr.setTeacher(teacher);
        // The lesson time comes from the teacher's lessonTime when set; otherwise it is the moment
        // the record is built.
        cr.setLessonTime(teacher.getLessonTime() != null ? teacher.getLessonTime().getTime() : System.currentTimeMillis());
        cr.setLessonTeacher((User) intent.getSerializableExtra("lessonTeacher"));
        if (ApplicationUtil.user != null) {
            cr.setListener(ApplicationUtil.user);
            cr.setListenerId(ApplicationUtil.user.getId());
        }
        // text() turns an empty extra into null, so an empty teacherId, lessonId or listenId is
        // stored as no id at all.
        cr.setTeacherId(text(intent.getSerializableExtra("teacherId")));
        cr.setLessonId(text(intent.getSerializableExtra("lessonId")));
        cr.setTeachingDesignId(text(intent.getStringExtra("listenId")));
        // isDesign is 1 only when listenId gave a non-empty id. For example, listenId "" becomes
        // null through text(), so isDesign is 0.
        cr.setIsDesign(cr.getTeachingDesignId() != null ? 1 : 0);
        cr.setQrCodeUrl(intent.getStringExtra("codeUrl"));
        cr.setName(intent.getStringExtra("kechengming"));
        cr.setTitle(cr.getName());
        Outline period = (Outline) intent.getSerializableExtra("xueduanOutline");
        if (period != null) {
            cr.setPeriod(period);
            cr.setPeriodId(period.getId());
        }
        Outline subject = (Outline) intent.getSerializableExtra("kemuOutline");
        if (subject != null) {
            cr.setSubject(subject);
            cr.setSubjectId(subject.getId());
            // The subject outline also serves as the course, with the same id.
            cr.setCourse(subject);
            cr.setCourseId(subject.getId());
        }
        Outline publisher = (Outline) intent.getSerializableExtra("chubansheOutline");
        if (publisher != null) {
            cr.setPublisher(publisher);
            cr.setPublisherId(publisher.getId());
        }
        Outline semester = (Outline) intent.getSerializableExtra("nianjiOutline");
        if (semester != null) {
            cr.setSemester(semester);
            cr.setSemesterId(semester.getId());
        }
        // A unit outline becomes the record's catalog and teaching unit, all using the unit's id.
        // Its name then replaces the name and title taken from kechengming.
        Outline unit = (Outline) intent.getSerializableExtra("danyuanOutline");
        if (unit != null) {
            Catalog catalog = new Catalog();
            catalog.setId(unit.getId());
            catalog.setName(unit.getName());
            cr.setCatalog(catalog);
            cr.setCatalogId(unit.getId());
            cr.setTeachingUnitId(unit.getId());
            cr.setName(unit.getName());
            cr.setTitle(unit.getName());
        }
        return cr;
    }

    /** An empty id is no id. */
    private static String text(Object value) {
        // The check compares toString() exactly, so " " is kept as it is and not trimmed. A
        // non-string such as the Integer 5 becomes "5".
        return value == null || "".equals(value.toString()) ? null : value.toString();
    }

    /**
     * Builds one section holding exactly one record, with an empty media list and a start time of
     * now. NoteFragment.record() always reads that first record, so every section needs one.
     */
    static CourseRecordSection newSection() {
        CourseRecordSection section = new CourseRecordSection();
        section.setRecords(new ArrayList<Record>());
        Record record = new Record();
        record.setMedia(new ArrayList<Media>());
        record.setStartTime(new Date());
        section.getRecords().add(record);
        return section;
    }

    /**
     * All three pages get the same arguments: mode, record id, smart flag, and evaluation entry
     * mode 2.
     */
    private void showPages(int page) {
        Bundle args = new Bundle();
        args.putInt("crMode", intMode);
        args.putString("id", saveCourseRecord.getId());
        args.putBoolean("isSmart", isSmart);
        args.putInt(AllEvaluateFragment.PARAM_ENTRY_MODE, 2);
        pages[0] = new AllTeacherInfoFragment();
        pages[1] = new NoteFragment();
        pages[2] = new AllEvaluateFragment();
        addPages(pages, args);
        // This may do nothing yet, because the evaluation's views may not exist; onStart tries
        // again.
        hookChangeButtons();
        // sectionPosition, when given, becomes the notes page's chosen section. onCreateView
        // clamps it to the last section before selecting.
        String section = getIntent().getStringExtra("sectionPosition");
        if (section != null) {
            ((NoteFragment) pages[1]).selected = Integer.parseInt(section);
        }
        showPage(page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called again here because in onCreate the evaluation page's view can still be null, in
        // which case hookChangeButtons returns early.
        hookChangeButtons();
    }

    /** Back from another screen (scoring): the evaluation page is drawn again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes only when the evaluation page is the one showing. Hidden pages are redrawn by
        // showPage when they are picked.
        if (pages[2] != null && pages[2].isVisible()) {
            ((AllEvaluateFragment) pages[2]).updateUI();
        }
    }

    /** Smart mode: each change button of the evaluation turns its field to typing (once its views exist). */
    private void hookChangeButtons() {
        final AllEvaluateFragment evaluate = (AllEvaluateFragment) pages[2];
        if (!isSmart || evaluate == null || evaluate.getView() == null) {
            return;
        }
        // Indexes 0 to 2 are the evaluation's three change buttons and the edit fields that go
        // with them.
        for (int i = 0; i < 3; i++) {
            final int field = i;
            evaluate.getChangeButton(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluate.getEditText(field).setEnabled(true);
                    evaluate.getEditText(field).requestFocus();
                }
            });
        }
    }

    private void showPage(int page) {
        showPage(TABS, pages, page);
        if (page == 2 && pages[2].getView() != null) {
            // the record's scale and scores, as the info page (subject) or scoring left them
            ((AllEvaluateFragment) pages[2]).updateUI();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_tab_info:
                showPage(0);
                break;
            case R.id.tv_tab_note:
                showPage(1);
                break;
            case R.id.tv_tab_evaluate:
                showPage(2);
                break;
            case R.id.tv_preview:
                // The record itself is not put in the intent; the preview reaches it through the
                // static saveCourseRecord.
                Intent preview = new Intent(this, PreviewActivity.class);
                preview.putExtra("type", "AllLinkActivity");
                preview.putExtra("crMode", intMode);
                preview.putExtra("choiceMode", choiceMode);
                preview.putExtra("designMode", saveCourseRecord.getDesignMode());
                baseStartActivity(preview);
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_process:
                openProcessScale();
                break;
        }
    }

    /**
     * The observation tools: a single-choice scale already picked for this lesson is answered
     * again (its menu holds the history); otherwise the list of tools to pick from.
     */
    private void openProcessScale() {
        ProcessScale scale = saveCourseRecord.getProcessScale();
        // Only a scale whose type is "radio" is opened again directly. Any other type, or no scale
        // at all, leads to the list of tools.
        if (scale != null && "radio".equals(scale.getScaleType())) {
            RadioScaleActivity.startIntent(this, scale, 0);
        } else {
            ProcessScaleListActivity.startIntent(this);
        }
    }

    private void save() {
        // The end time is stamped again on every save, so it holds the time of the last save.
        saveCourseRecord.setEndTime(System.currentTimeMillis());
        keep(this, saveCourseRecord);
    }

    /**
     * Keeps the record on the device: its own JSON file, named in Realm the first time, so that the
     * home list shows it. Saving again rewrites the same file. Then the screen goes home.
     */
    static void keep(BaseActivity screen, CourseRecord record) {
        // A record with no file name, or an empty one, gets a new name built from "courseRecord"
        // and the current time to the second. Later saves reuse the stored name and overwrite that
        // file.
        String fileName = record.getFileName();
        try {
            if (fileName == null || fileName.equals("")) {
                fileName = "courseRecord" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    realm.createObject(LocalUser.class).setFileName(fileName);
                    realm.commitTransaction();
                } finally {
                    // If the commit threw, the open transaction is cancelled before closing. The
                    // exception then reaches the outer catch, which shows 保存失败 and keeps the
                    // screen open.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
                // The name is set on the record only after the Realm row was committed, so a
                // failed first save tries the whole naming again next time.
                record.setFileName(fileName);
            }
            // The file holds a list with this one record in it.
            ArrayList<CourseRecord> list = new ArrayList<>();
            list.add(record);
            new FileJsonUtil(screen, fileName).saveCourseRecords(list);
        } catch (Exception e) {
            Toast.makeText(screen, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(screen, "保存成功", Toast.LENGTH_SHORT).show();
        Intent home = new Intent(screen, MainActivity.class);
        // CLEAR_TOP goes back to the MainActivity already in the stack, closing the screens above
        // it rather than stacking a new home.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        screen.baseStartActivity(home);
        screen.finish();
    }

    /**
     * The notes page: the sections (name, duration, favourite), and for the chosen one its text and
     * media (photo, doodle, video, audio).
     */
    public static class NoteFragment extends NoteBaseFragment implements View.OnClickListener {
        /**
         * The request code for the audio recorder. It is separate from the photo modes and from
         * the video code 5 that onActivityResult checks.
         */
        private static final int REQUEST_AUDIO = 7;
        /**
         * The index of the chosen section in saveCourseRecord's sections. It is package-private so
         * the activity can set it from sectionPosition before the view is built.
         */
        int selected;
        private LinkListviewAdapter sectionAdapter;
        private NoteGridviewAdapter mediaAdapter;
        private EditText etName, etNote;
        private GridView gvMedia;
        private Button btAudio;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_all_note, container, false);
            ListView lvSection = (ListView) view.findViewById(R.id.lv_section);
            sectionAdapter = new LinkListviewAdapter(getActivity(), saveCourseRecord.getSections());
            lvSection.setAdapter(sectionAdapter);
            lvSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    select(position);
                }
            });
            etName = (EditText) view.findViewById(R.id.et_section_name);
            etNote = (EditText) view.findViewById(R.id.et_note);
            gvMedia = (GridView) view.findViewById(R.id.gv_media);
            btAudio = (Button) view.findViewById(R.id.bt_audio);
            gvMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Only a click on the cell just past the last media item, where position
                    // equals the media count, takes a photo. Clicks on the media themselves do
                    // nothing here.
                    if (position == record().getMedia().size()) {
                        startPhotoGraph(PHOTO_MODE_DEFAULT);
                    }
                }
            });
            etName.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Writes to whichever section is selected at that moment; a name with
                    // surrounding spaces is stored trimmed. The list is redrawn so the new name
                    // shows.
                    saveCourseRecord.getSections().get(selected).setName(s.toString().trim());
                    sectionAdapter.notifyDataSetChanged();
                }
            });
            etNote.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    record().setTeacherActivity(s.toString());
                }
            });
            for (int id : new int[]{R.id.bt_add_section, R.id.bt_photo, R.id.bt_doodle, R.id.bt_video, R.id.bt_audio, R.id.bt_recorder}) {
                view.findViewById(id).setOnClickListener(this);
            }
            // Clamps the section to the last one, for example when sectionPosition pointed past
            // the end of the list.
            select(Math.min(selected, saveCourseRecord.getSections().size() - 1));
            return view;
        }

        private void select(int position) {
            // selected has to change before the setText calls below. Those calls fire the
            // watchers, which write the shown text back into the selected section.
            selected = position;
            etName.setText(saveCourseRecord.getSections().get(position).getName());
            etNote.setText(record().getTeacherActivity());
            // A new adapter over the chosen record's media list, so the grid shows that section's
            // media.
            mediaAdapter = new NoteGridviewAdapter(getActivity(), record().getMedia(), 2);
            gvMedia.setAdapter(mediaAdapter);
            btAudio.setText(ApplicationUtil.isAudio ? "开始录音" : "结束录音");
        }

        /** The chosen section's record, which holds its text and media. */
        private Record record() {
            CourseRecordSection section = saveCourseRecord.getSections().get(selected);
            if (section.getRecords() == null || section.getRecords().isEmpty()) {
                section.setRecords(newSection().getRecords());
            }
            Record record = section.getRecords().get(0);
            if (record.getMedia() == null) {
                record.setMedia(new ArrayList<Media>());
            }
            return record;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_add_section:
                    // After the adapter's add, the last entry of the list is replaced with a fresh
                    // newSection, so the section selected next has a record and an empty media
                    // list.
                    sectionAdapter.add(saveCourseRecord.getSections().size() - 1);
                    saveCourseRecord.getSections().set(saveCourseRecord.getSections().size() - 1, newSection());
                    select(saveCourseRecord.getSections().size() - 1);
                    break;
                case R.id.bt_photo:
                    startPhotoGraph(PHOTO_MODE_DEFAULT);
                    break;
                case R.id.bt_doodle:
                    startPhotoGraph(PHOTO_MODE_DRAW);
                    break;
                case R.id.bt_video:
                    startVideo();
                    break;
                case R.id.bt_audio:
                    // Recording runs in the background; stopping adds it to this and later sections.
                    if (isAudioPermission()) {
                        ApplicationUtil.showNotification(1, selected, new Date(), false);
                        // Redraws the section, so the audio button's label follows the current
                        // ApplicationUtil.isAudio.
                        select(selected);
                    }
                    break;
                case R.id.bt_recorder:
                    Intent intent = new Intent(getActivity(), ShowAudioRecorderActivity.class);
                    // Recordings are written under the app's external files directory, in "audio",
                    // with a name taken from the current milliseconds plus ".m4a". mkdirs creates
                    // the folder the first time.
                    File dir = new File(getActivity().getExternalFilesDir(null), "audio");
                    dir.mkdirs();
                    intent.putExtra("filePath", new File(dir, System.currentTimeMillis() + ".m4a").getPath());
                    startActivityForResult(intent, REQUEST_AUDIO);
                    break;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            File taken = null;
            String type = null;
            int seconds = 0;
            // A photo or doodle is kept only on RESULT_OK. The file is the one the base class set
            // for the camera or drawing.
            if ((requestCode == PHOTO_MODE_DEFAULT || requestCode == PHOTO_MODE_DRAW) && resultCode == android.app.Activity.RESULT_OK) {
                taken = file;
                type = requestCode == PHOTO_MODE_DRAW ? "doodle" : "photo";
            } else if (requestCode == 5 && resultCode == android.app.Activity.RESULT_OK) {
                taken = file;
                type = "video";
                // A video's length comes from the "seconds" extra. It is 0 when no data came back.
                seconds = data == null ? 0 : data.getIntExtra("seconds", 0);
            } else if (requestCode == REQUEST_AUDIO && data != null && data.getStringExtra("data") != null) {
                // The recorder answers with result code 0 and the file in "data".
                taken = new File(data.getStringExtra("data"));
                type = "audio";
            }
            if (taken != null) {
                // The new media is added to the chosen section's record, with its size read from
                // the file on disk. The grid and the section list are then redrawn.
                record().getMedia().add(new Media(Uri.fromFile(taken), type, seconds, taken.getName(), taken.length(),
                        taken, new Date(), 1, UUID.randomUUID()));
                select(selected);
                sectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gives the two callbacks empty bodies, so each watcher above only writes afterTextChanged.
     */
    public abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
