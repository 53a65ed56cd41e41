/*
 * Fills the view fields of an STScaleActivity from its layout and clears them again, following
 * ButterKnife's ViewBinder contract. bind looks up each view by resource id through the Finder
 * against the given source, casts it to the field's declared type and stores it on the target.
 * unbind sets the same fields back to null. Both methods cover the same 25 fields, so a field
 * added to one must be added to the other, and bind must run before the activity reads any of
 * these fields.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Generic over T so the same binder also serves subclasses of STScaleActivity. It writes the
 * activity's fields directly, and those fields carry no access modifier, so this class must stay
 * in the activity's package.
 */
public class STScaleActivity$$ViewBinder<T extends STScaleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. It only carries the found view from findRequiredView
    // to castView and holds nothing that matters afterwards.
    View view;
    // The cross image comes first. The activity hides it when showing a read-only summary and
    // sends its clicks to the exit that opens AllLinkActivity.
    view = finder.findRequiredView(source, R.id.activity_st_scale_cross_img, "field 'activityStScaleCrossImg'");
    target.activityStScaleCrossImg = finder.castView(view, R.id.activity_st_scale_cross_img, "field 'activityStScaleCrossImg'");
    // Countdown text and the panel around it. While timing, the activity writes the remaining
    // seconds into this text once a second.
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_text_time, "field 'activityStScaleInsideTopTextTime'");
    target.activityStScaleInsideTopTextTime = finder.castView(view, R.id.activity_st_scale_inside_top_text_time, "field 'activityStScaleInsideTopTextTime'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_time, "field 'activityStScaleInsideTopTypeTime'");
    target.activityStScaleInsideTopTypeTime = finder.castView(view, R.id.activity_st_scale_inside_top_type_time, "field 'activityStScaleInsideTopTypeTime'");
    // The choice panel: an image and a clickable container for each of the two options, then the
    // panel itself. The activity attaches click listeners to the two containers, not to the
    // images.
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_choice_student_img, "field 'activityStScaleInsideTopTypeChoiceStudentImg'");
    target.activityStScaleInsideTopTypeChoiceStudentImg = finder.castView(view, R.id.activity_st_scale_inside_top_type_choice_student_img, "field 'activityStScaleInsideTopTypeChoiceStudentImg'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_choice_student, "field 'activityStScaleInsideTopTypeChoiceStudent'");
    target.activityStScaleInsideTopTypeChoiceStudent = finder.castView(view, R.id.activity_st_scale_inside_top_type_choice_student, "field 'activityStScaleInsideTopTypeChoiceStudent'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_choice_teacher_img, "field 'activityStScaleInsideTopTypeChoiceTeacherImg'");
    target.activityStScaleInsideTopTypeChoiceTeacherImg = finder.castView(view, R.id.activity_st_scale_inside_top_type_choice_teacher_img, "field 'activityStScaleInsideTopTypeChoiceTeacherImg'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_choice_teacher, "field 'activityStScaleInsideTopTypeChoiceTeacher'");
    target.activityStScaleInsideTopTypeChoiceTeacher = finder.castView(view, R.id.activity_st_scale_inside_top_type_choice_teacher, "field 'activityStScaleInsideTopTypeChoiceTeacher'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_choice, "field 'activityStScaleInsideTopTypeChoice'");
    target.activityStScaleInsideTopTypeChoice = finder.castView(view, R.id.activity_st_scale_inside_top_type_choice, "field 'activityStScaleInsideTopTypeChoice'");
    // The summary panel, from the totals row (count text and duration text) through the per-option
    // count and percentage rows to the panel container. All of its texts are written by the
    // activity's showSummery.
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_text_count, "field 'activityStScaleInsideTopTypeSummaryTextCount'");
    target.activityStScaleInsideTopTypeSummaryTextCount = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_text_count, "field 'activityStScaleInsideTopTypeSummaryTextCount'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_text_time, "field 'activityStScaleInsideTopTypeSummaryTextTime'");
    target.activityStScaleInsideTopTypeSummaryTextTime = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_text_time, "field 'activityStScaleInsideTopTypeSummaryTextTime'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_total, "field 'activityStScaleInsideTopTypeSummaryTotal'");
    target.activityStScaleInsideTopTypeSummaryTotal = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_total, "field 'activityStScaleInsideTopTypeSummaryTotal'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_text_student_count, "field 'activityStScaleInsideTopTypeSummaryTextStudentCount'");
    target.activityStScaleInsideTopTypeSummaryTextStudentCount = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_text_student_count, "field 'activityStScaleInsideTopTypeSummaryTextStudentCount'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_text_student_percent, "field 'activityStScaleInsideTopTypeSummaryTextStudentPercent'");
    target.activityStScaleInsideTopTypeSummaryTextStudentPercent = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_text_student_percent, "field 'activityStScaleInsideTopTypeSummaryTextStudentPercent'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_student, "field 'activityStScaleInsideTopTypeSummaryStudent'");
    target.activityStScaleInsideTopTypeSummaryStudent = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_student, "field 'activityStScaleInsideTopTypeSummaryStudent'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_text_teacher_count, "field 'activityStScaleInsideTopTypeSummaryTextTeacherCount'");
    target.activityStScaleInsideTopTypeSummaryTextTeacherCount = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_text_teacher_count, "field 'activityStScaleInsideTopTypeSummaryTextTeacherCount'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_text_teacher_percent, "field 'activityStScaleInsideTopTypeSummaryTextTeacherPercent'");
    target.activityStScaleInsideTopTypeSummaryTextTeacherPercent = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_text_teacher_percent, "field 'activityStScaleInsideTopTypeSummaryTextTeacherPercent'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary_teacher, "field 'activityStScaleInsideTopTypeSummaryTeacher'");
    target.activityStScaleInsideTopTypeSummaryTeacher = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary_teacher, "field 'activityStScaleInsideTopTypeSummaryTeacher'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top_type_summary, "field 'activityStScaleInsideTopTypeSummary'");
    target.activityStScaleInsideTopTypeSummary = finder.castView(view, R.id.activity_st_scale_inside_top_type_summary, "field 'activityStScaleInsideTopTypeSummary'");
    // The top area that holds the time, choice and summary panels bound above.
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_top, "field 'activityStScaleInsideTop'");
    target.activityStScaleInsideTop = finder.castView(view, R.id.activity_st_scale_inside_top, "field 'activityStScaleInsideTop'");
    // The bottom area: the count text and its row, the thanks text, the main action button and the
    // bottom container. The activity shows either the count row or the thanks text, never both.
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_bottom_type_count_text, "field 'activityStScaleInsideBottomTypeCountText'");
    target.activityStScaleInsideBottomTypeCountText = finder.castView(view, R.id.activity_st_scale_inside_bottom_type_count_text, "field 'activityStScaleInsideBottomTypeCountText'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_bottom_type_count, "field 'activityStScaleInsideBottomTypeCount'");
    target.activityStScaleInsideBottomTypeCount = finder.castView(view, R.id.activity_st_scale_inside_bottom_type_count, "field 'activityStScaleInsideBottomTypeCount'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_bottom_type_thanks, "field 'activityStScaleInsideBottomTypeThanks'");
    target.activityStScaleInsideBottomTypeThanks = finder.castView(view, R.id.activity_st_scale_inside_bottom_type_thanks, "field 'activityStScaleInsideBottomTypeThanks'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_bottom_button, "field 'activityStScaleInsideBottomButton'");
    target.activityStScaleInsideBottomButton = finder.castView(view, R.id.activity_st_scale_inside_bottom_button, "field 'activityStScaleInsideBottomButton'");
    view = finder.findRequiredView(source, R.id.activity_st_scale_inside_bottom, "field 'activityStScaleInsideBottom'");
    target.activityStScaleInsideBottom = finder.castView(view, R.id.activity_st_scale_inside_bottom, "field 'activityStScaleInsideBottom'");
    // The outermost container, and the only view that the activity's empty view type hides.
    view = finder.findRequiredView(source, R.id.activity_st_scale_container, "field 'activityStScaleContainer'");
    target.activityStScaleContainer = finder.castView(view, R.id.activity_st_scale_container, "field 'activityStScaleContainer'");
  }

  @Override
  public void unbind(T target) {
    target.activityStScaleCrossImg = null;
    target.activityStScaleInsideTopTextTime = null;
    target.activityStScaleInsideTopTypeTime = null;
    target.activityStScaleInsideTopTypeChoiceStudentImg = null;
    target.activityStScaleInsideTopTypeChoiceStudent = null;
    target.activityStScaleInsideTopTypeChoiceTeacherImg = null;
    target.activityStScaleInsideTopTypeChoiceTeacher = null;
    target.activityStScaleInsideTopTypeChoice = null;
    target.activityStScaleInsideTopTypeSummaryTextCount = null;
    target.activityStScaleInsideTopTypeSummaryTextTime = null;
    target.activityStScaleInsideTopTypeSummaryTotal = null;
    target.activityStScaleInsideTopTypeSummaryTextStudentCount = null;
    target.activityStScaleInsideTopTypeSummaryTextStudentPercent = null;
    target.activityStScaleInsideTopTypeSummaryStudent = null;
    target.activityStScaleInsideTopTypeSummaryTextTeacherCount = null;
    target.activityStScaleInsideTopTypeSummaryTextTeacherPercent = null;
    target.activityStScaleInsideTopTypeSummaryTeacher = null;
    target.activityStScaleInsideTopTypeSummary = null;
    target.activityStScaleInsideTop = null;
    target.activityStScaleInsideBottomTypeCountText = null;
    target.activityStScaleInsideBottomTypeCount = null;
    target.activityStScaleInsideBottomTypeThanks = null;
    target.activityStScaleInsideBottomButton = null;
    target.activityStScaleInsideBottom = null;
    target.activityStScaleContainer = null;
  }
}
