/*
 * Shows a lesson's QR code from a Lesson passed as the "lesson" extra, usually through
 * startIntent, and lets the user share it. Entry is allowed only inside a time window: from ten
 * minutes before the teaching time until the lesson's expiry. Entering refetches the lesson from
 * the server, then a StartClassDialog opens LessonModePreviewActivity. A separate path, next(),
 * shows a full-screen popup of observation modes; each choice marks the invite as received on the
 * server, then opens the chosen screen and closes this one. An EventBus registration made in
 * initViewAction and removed in onDestroy lets a posted ShareEntity close the screen.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ShareEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.Pen611ScanActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.StartClassDialog;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CodeOkActivity extends AppCompatActivity {
	public static String CODE = "code";
	@Bind(R.id.iv_code)
	ImageView ivCode;
	@Bind(R.id.tv_share_code)
	TextView tvShareCode;
	@Bind(R.id.tv_goto_lesson)
	TextView tvGotoLesson;
    @Bind(R.id.back)
    RelativeLayout backIb;
    @Bind(R.id.rl_root)
    RelativeLayout rl_root;

	/**
	 * Starts as the passed lesson and is replaced by the server copy in goToLesson; startClass and
	 * next read whichever copy is current.
	 */
	private Lesson lesson;
	/**
	 * Taken once from the passed lesson and not refreshed when goToLesson replaces the lesson.
	 */
	private Date time;//过期时间
	/**
	 * Holds the first invite's id and stays null when the lesson has no invites; cancleCr builds
	 * its request path from it.
	 */
	private String inviteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_ok_layout);
        initViewAction();
        ApplicationUtil.getInstance().addActivity(this);
	}

    private void initViewAction() {
			EventBus.getDefault().register(this);
        // Binding must come before Glide targets ivCode, which is null until bound.
        ButterKnife.bind(this);
        // Requires the extras that startIntent sets; without a "lesson" extra, the lookups here
        // end in a null pointer failure.
        lesson = (Lesson) this.getIntent().getExtras().getSerializable("lesson");
        time = lesson.getExpired();
        if (lesson.getInvites() != null && lesson.getInvites().size() > 0) {
            inviteId = lesson.getInvites().get(0).getId();
        }
        // Glide loads the QR image asynchronously, so the view may stay empty briefly.
        Glide.with(this).load(lesson.getQrCodeUrl()).into(ivCode);
    }

    @OnClick({R.id.back, R.id.tv_share_code, R.id.tv_goto_lesson})
    public void onClick(View v) {
		switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                break;
			case R.id.tv_share_code:
				ShareCodeActivity.startIntent(this, lesson);
				break;
			case R.id.tv_goto_lesson:
				// 上课时间前 10 分钟起可进入
				Date earliestStart = new Date(lesson.getTeachingTime().getTime() - 10 * 60 * 1000);
				if (new Date().before(earliestStart)) {
					ToastUtils.showShortToast(this, "暂未到上课时间");
					return;
				}
				// Uses a strict comparison, so a tap at exactly the expiry millisecond is still
				// admitted.
				if (new Date().getTime() > time.getTime()) {
					ToastUtils.showShortToast(this,"此堂课已经过了有效时间哟");
					return;
				}
				// Uses the lesson id only; the dialog is shown after the server returns fresh
				// lesson data.
				goToLesson(lesson.getId());
				break;
		}
	}

	private void goToLesson(final String lessonId) {
		TemplateManager.getAsync("/shangke/lessons/" + lessonId,
				Lesson.class, new CallbackAdapter<Lesson>() {
					@Override
					public void onResponse(Lesson response) {
						// A null body gets the same toast as a network failure, and the stored
						// lesson is left unchanged.
						if (response != null) {
							lesson = response;
							startClass();
						} else {
							ToastUtils.showShortToast(CodeOkActivity.this, "服务器好像有问题哦..");
						}
					}

					@Override
					public void onFailure(ServiceException e) {
						ToastUtils.showShortToast(CodeOkActivity.this, "服务器好像有问题哦..");
					}
				});
	}

	/**
	 * No thread mode is given, so EventBus calls this on the posting thread. Any ShareEntity
	 * posted while registered closes the screen.
	 */
	@Subscribe
	public void OnEventMainThread(ShareEntity shareEntity) {
		finish();
	}

	private void startClass() {
		StartClassDialog dialog = new StartClassDialog(this);
		dialog.setListener(new StartClassDialog.OnDialogClickListener() {
			@Override
			public void click(View v, boolean start) {
				if (start) {
					// Only a click reported as start opens the preview, passing the refreshed
					// lesson. Otherwise the user stays on this screen.
					LessonModePreviewActivity.startIntent(CodeOkActivity.this, "code", lesson);
				}
			}

		});
		dialog.show();
	}

    public void next() {
        final Intent tingKeIntent = new Intent(this, AllLinkActivity.class);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.pop_gotoclass_layout, null);
        // The popup fills the window and is focusable. Its choices all end in cancleCr, which
        // leaves this activity.
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.MyBottomBarStyle);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (lesson.getQrCodeUrl() != null && !lesson.getQrCodeUrl().equals("")) {
            tingKeIntent.putExtra("codeUrl", lesson.getQrCodeUrl());
        }
        Bundle bundle = new Bundle();
        if (lesson.getTeacher() != null) {
            if (lesson.getTeacherInfo() != null) {
                // This mutates the lesson's own teacher object, so the cleared id and lesson time
                // stay on lesson after this call.
                lesson.getTeacher().setId(null);
            }
            if (lesson.getTeachingTime() != null) {
                lesson.getTeacher().setLessonTime(lesson.getTeachingTime());
            }
            bundle.putSerializable("user", lesson.getTeacher());

        }
        if (lesson.getId() != null) {
            bundle.putSerializable("lessonId", lesson.getId());
        }
        if (lesson.getTeacherId() != null) {
            bundle.putSerializable("teacherId", lesson.getTeacherId());
        }

        if (lesson.getPeriod() != null) {
            bundle.putSerializable("xueduanOutline", lesson.getPeriod());
        }

        if (lesson.getSubject() != null) {
            bundle.putSerializable("kemuOutline", lesson.getSubject());
        }

        if (lesson.getPublisher() != null) {
            bundle.putSerializable("chubansheOutline", lesson.getPublisher());
        }

        if (lesson.getSemester() != null) {
            bundle.putSerializable("nianjiOutline", lesson.getSemester());
        }
        if (lesson.getCatalog() != null) {
            // Only the catalog's id and name are copied into a fresh Outline for the next screen.
            Outline outlineCata = new Outline();
            outlineCata.setId(lesson.getCatalog().getId());
            outlineCata.setName(lesson.getCatalog().getName());
            bundle.putSerializable("danyuanOutline", outlineCata);
        }
        // crMode is set to 1 on every path. The buttons below add choiceMode 0, 1 or 2 to the same
        // shared intent before leaving.
        tingKeIntent.putExtra("crMode", 1);
        tingKeIntent.putExtras(bundle);

        // Tapping the popup background only dismisses it, with no request and no navigation.
        RelativeLayout rl = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.pop_rl);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView tv_Message = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_message);
        tv_Message.setText(R.string.zhuanjiaguancha);
        tv_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tingKeIntent.putExtra("choiceMode", 0);
                cancleCr(tingKeIntent);

            }
        });
        TextView tv_btn1 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn1);
        tv_btn1.setText(R.string.ketangsuiji);
        tv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tingKeIntent.putExtra("choiceMode", 1);
                cancleCr(tingKeIntent);

            }
        });
        TextView tvMedia = (TextView) popupWindow.getContentView().findViewById(R.id.tv_goto_media);
        tvMedia.setText(R.string.ketangjiaopian);
        tvMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tingKeIntent.putExtra("choiceMode", 2);
                cancleCr(tingKeIntent);
            }
        });
        TextView tvDesign = (TextView) popupWindow.getContentView().findViewById(R.id.tv_goto_design);
        tvDesign.setVisibility(View.GONE);
        TextView tv_btn2 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn2);
        // tv_btn2 is hidden but keeps its listener, so it acts only if something makes it visible
        // again.
        tv_btn2.setVisibility(View.GONE);
        tv_btn2.setText(R.string.pen_mode);
        tv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pen intents carry just a mode value, not the lesson bundle built above.
                Intent intent = new Intent(CodeOkActivity.this, Pen611ScanActivity.class);
                intent.putExtra("mode", 0x42);
                popupWindow.dismiss();
                cancleCr(intent);


            }
        });
        TextView tv_btn3 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn3);
        tv_btn3.setText(R.string.dianzhenshenbi);
        tv_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Util.isPenService returns false, nothing happens and the popup stays open.
                if (Util.isPenService(CodeOkActivity.this)) {
                    Intent intent = new Intent(CodeOkActivity.this, PenDrawActivity.class);
                    intent.putExtra("mode", 0x46);
                    popupWindow.dismiss();
                    cancleCr(intent);
                }
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.userinfo_layout, null);
        // Anchored on the bound root layout at the bottom, so this must run after
        // ButterKnife.bind.
        popupWindow.showAtLocation(rl_root, Gravity.BOTTOM, 0, 0);

    }
    /**
     * Shows a progress dialog and sends a PUT marking the invite received. Both the success and
     * the failure callback hide the dialog, start the given intent and finish, so navigation never
     * waits on the result.
     */
    public void cancleCr(final Intent intent) {
        DialogUtils.show(this);
        // 无论接受邀请是否成功都继续跳转
        TemplateManager.getRestOperations().putAsync("/tingke/invites/" + inviteId + "/receive", String.class
                , new Callback<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        DialogUtils.dismiss();
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onFailure(ServiceException e) {
                        DialogUtils.dismiss();
                        startActivity(intent);
                        finish();
                    }
                });
    }
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initViewAction, so events stop reaching this instance
		// once it is destroyed.
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
		super.onDestroy();
	}

	/**
	 * Wraps the lesson in a bundle under "lesson", the key initViewAction reads back.
	 */
	public static void startIntent(Context context,Lesson lesson) {
		Intent intent = new Intent(context,CodeOkActivity.class);
		Bundle bundle= new Bundle();
		bundle.putSerializable("lesson",lesson);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}


}
