/*
 * Lists a record's media grouped by section and lets the user open, play or delete each item, with
 * a playback bar and timer. getData builds one group per section number from the media in the
 * intent, so group positions equal section numbers, and setAdapter shows every group expanded.
 * Tapping an item offers view or delete: videos open another screen, photos and doodles go to an
 * external app, and audio plays here through one MediaPlayer. Deleting removes the media both from
 * the shared record in PenCheckActivity.courseRecord and from the local group. The player and
 * recorder are released in onDestroy, and the recorder also in stopMedia.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PenMediaExAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 笔记列表
 */

public class PenMediaActivity extends BaseActivity implements View.OnClickListener,ExpandableListView.OnChildClickListener {

    /**
     * Playback label, whose text is set in playMedia.
     */
    private TextView tvLuyin;
    private ImageView mIvBack, luyinStartorStop, luyinFinsh;
    private ExpandableListView mListView;
    private Chronometer chronometer;
    /**
     * Playback bar, hidden until a clip starts and hidden again on completion, on finish or on
     * back.
     */
    private RelativeLayout luyinRl;

    /**
     * Groups indexed by section number: entry n holds the media whose section number is n, and an
     * entry may be empty.
     */
    private List<PenMediaEntity> mList;
    /**
     * Flat media list, replaced in getData by the intent extra.
     */
    private List<Media> mListMedia;

    private PenMediaExAdapter mAdapter;
    /**
     * Replaced by a fresh player on each playMedia call and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Created in initView, then only stopped and released in this class.
     */
    private MediaRecorder mMediaRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_media_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Frees both media objects. The null checks cover a recorder that stopMedia has already
        // released.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mMediaRecord != null) {
            mMediaRecord.release();
            mMediaRecord = null;
        }
        super.onDestroy();
    }

    private void initView()
    {
        mIvBack = (ImageView) findViewById(R.id.back);
        mListView = (ExpandableListView) findViewById(R.id.ex_listview);

        chronometer = (Chronometer) findViewById(R.id.audio_chronometer);
        luyinRl = (RelativeLayout) findViewById(R.id.luyin_rl);
        luyinFinsh = (ImageView) findViewById(R.id.sw_finsh);
        tvLuyin = (TextView) findViewById(R.id.zhengzailuyin);

        mIvBack.setOnClickListener(this);
        mListView.setOnChildClickListener(this);
        luyinRl.setOnClickListener(this);
        luyinFinsh.setOnClickListener(this);
        mListView.setGroupIndicator(null);

        mMediaRecord = new MediaRecorder();
        mMediaPlayer = new MediaPlayer();
        luyinRl.setVisibility(View.GONE);
        chronometer.setFormat("时长:%s");
        // The timer is reset to now so it reads zero until playback starts it.
        chronometer.setBase(SystemClock.elapsedRealtime());

        mList = new ArrayList<>();
        mListMedia = new ArrayList<>();
        // Groups must exist before setAdapter, which expands one group per entry.
        getData();
        setAdapter();
    }

    private void setAdapter()
    {
        mAdapter = new PenMediaExAdapter(PenMediaActivity.this,mList);
        mListView.setAdapter(mAdapter);
        // Every group is expanded so each section's items show without tapping.
        for (int i = 0; i < mList.size(); i++)
        {
            mListView.expandGroup(i);
        }

    }

    private void getData() {

        // The intent is expected to carry a serializable List of Media under 'listMedia'.
        mListMedia  = (List<Media>) getIntent().getSerializableExtra("listMedia");
        // Finds the highest section number, and groups are then made for 0 through max inclusive.
        // Missing sections become empty groups: media in sections 0 and 2 give three groups, with
        // group 1 empty. An empty list still yields one empty group 0.
        int max = 0;
        for(Media m:mListMedia)
        {
            if(m.getSectionNumber()>max)
            {
                max = m.getSectionNumber();
            }
        }

        // The full list is scanned once per section, and each group keeps its media in list order.
        for(int a = 0; a <= max;a++)
        {
            PenMediaEntity mPenMediaEntity = new PenMediaEntity();
            List<Media> mlis = new ArrayList<Media>();
            mPenMediaEntity.setMedia(mlis);
            for(Media media : mListMedia)
            {
                if(media.getSectionNumber() == a)
                {
                    mPenMediaEntity.getMedia().add(media);
                }
            }
            mList.add(mPenMediaEntity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back stops any playback before closing.
            case R.id.back:
                stopLuyin();
                finish();
                break;
            // The finish icon stops playback and hides the bar without leaving the screen.
            case R.id.sw_finsh:
                stopLuyin();
                break;
        }
    }

    /**
     * stopMedia releases the recorder and resets the timer, while stopPlay only stops the player,
     * which playMedia later replaces.
     */
    private void stopLuyin() {
        stopMedia();
        stopPlay();
    }


    private void stopMedia() {
        try {
            // Hidden before stop(), so the bar disappears even when stop throws, e.g.
            // when nothing is recording.
            luyinRl.setVisibility(View.GONE);
            mMediaRecord.stop();
        } catch (Exception e) {
            Log.e("TAG","" +e.getMessage(),e);
        }
        // The recorder is released whether or not stop succeeded.
        if (mMediaRecord != null) {
            mMediaRecord.release();
            mMediaRecord = null;
        }
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();

    }

    private void stopPlay() {
        // Hides the bar only when something was playing. When called through stopLuyin, stopMedia
        // has already hidden it.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            luyinRl.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, final View v, final int groupPosition, final int childPosition, long id) {

        // Group position is the section number (see getData), and child position is the index
        // within that section.
        final Media media = mList.get(groupPosition).getMedia().get(childPosition);

        AlertDialog.Builder dialog = new AlertDialog.Builder(PenMediaActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("请选择");
        dialog.setPositiveButton("查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Types are compared as exact strings, so any other type does nothing on 'view'.
                if (media.getType().equals("video"))
                {
                    Intent intent = new Intent(PenMediaActivity.this, ShowCheckPhotoActivity.class);
                    intent.putExtra("media",media);
                    intent.putExtra("type",media.getType());
                    intent.putExtras(intent);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
                }
                else if (media.getType().equals("audio"))
                {
                    // Plays the local file, passing its creation time so the label can show the
                    // offset from the record start.
                    playLuyin(media.getFile().getPath(),media.getCreated());
                }
                else if(media.getType().equals("doodle") || media.getType().equals("photo"))
                {
                    //开启系统默认应用或者选项列表
                    startActivity(FileUtil.openFile(media.getFile().getAbsolutePath()));
                }
            }
        });

        dialog.setNegativeButton("刪除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int i = 0;
                // Removes, from each record of that section in the record being checked, the first
                // media whose section and id both match.
                for (Record record : PenCheckActivity.courseRecord.getSections().get(groupPosition).getRecords())
                for(Iterator<Media> iterMedia = (record.getMedia() == null ? new ArrayList<Media>() : record.getMedia()).iterator();iterMedia.hasNext();){
                    Media mediaTag = iterMedia.next();
                    if(groupPosition == mediaTag.getSectionNumber() && mediaTag.getId().equals(media.getId()))
                    {
                        iterMedia.remove();
                        i--;
                        // break leaves only the inner loop, so the other records of the section
                        // are still scanned.
                        break;
                    }
                    i++;
                }

                // The item is then dropped from the local group by position and the list redrawn.
                // This runs even when no record held the media.
                mList.get(groupPosition).getMedia().remove(childPosition);
                mAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
        // Returning false leaves the click unconsumed.
        return false;
    }

    /**
     * When ApplicationUtil.isAudio is false, asks for confirmation first: 'yes' calls
     * ApplicationUtil.showNotification and then plays, 'no' does nothing. When it is true, the
     * clip plays at once.
     */
    private void playLuyin(final String fileName,final Date date) {
        if (!ApplicationUtil.isAudio)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(PenMediaActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("您当前正在进行其他录音操作,是否结束并播放此录音?");
            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApplicationUtil.showNotification(3, 0, new Date(), false);
                    playMedia(fileName, date);
                }
            });
            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
        else
        {
            playMedia(fileName, date);
        }
    }

    /**
     * Each call discards the previous player, so only one clip plays at a time.
     */
    private void playMedia(String fileName,Date date) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(fileName);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            luyinRl.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // From the start of the record being checked. Any exception in this block, including
            // a bad file path, is only logged.
            String startText = sdf.format(PenCheckActivity.courseRecord.getStartTime());
            String clipText = sdf.format(date);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and parsing with whole seconds drops milliseconds from both times before
            // they are subtracted.
            Date d1 = df.parse(clipText);//结束时间
            Date d2 = df.parse(startText);//开始时间  相减得出时间差

            // Gives the clip's offset within the record in milliseconds. A record started at
            // 10:00:00 and a clip created at 10:05:30 give 330000.
            long continueFinalTime = (d1.getTime() - d2.getTime());
            tvLuyin.setText("正在播放...开始于:" + TimeUtil.getmmssStrlongTime(continueFinalTime));

            // The timer counts from the moment playback starts.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();

            // When the clip ends, the bar is hidden.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    luyinRl.setVisibility(View.GONE);
                }

            });
        } catch (Exception e) {
            Log.e("tag","" +e.getMessage(),e);
        }
    }

    /**
     * Holds one section group, the list of media the adapter shows under it. It is a non-static
     * inner class, so each instance is tied to the activity.
     */
    public class PenMediaEntity
    {
        List<Media> media;

        public List<Media> getMedia()
        {
            return media;
        }

        public void setMedia(List<Media> media)
        {
            this.media = media;
        }
    }

}
