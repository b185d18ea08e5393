/*
 * Collects feedback text and posts it to the server when the "提交" text button in the title bar is
 * tapped. AndroidAnnotations inflates the layout and binds the views, then calls setcontent to
 * wire the listeners. The text is trimmed into feedBackContent and checked. It is then sent
 * through WaterCleanService as an RxJava Observable that runs on the io scheduler and reports on
 * the main thread.
 */
package com.bradavan.jingshuiqikl.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.result.BaseResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈界面
 */
@EActivity(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.et_feedback_content)
    EditText etFeedBackContent;
    @ViewById(R.id.btn_submit)
    Button btnSubmit;
    @ViewById(R.id.tv_save)
    TextView tvSave;
    /**
     * Filled by getFeedBackContent just before each submit and reset to null after a successful
     * one.
     */
    String feedBackContent;

    @AfterViews
    void setcontent() {
        tvTitle.setText(R.string.feedback);
        tvSave.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvSave.setText("提交");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.tv_save:
                getFeedBackContent();
                // Trimming first means text made only of spaces becomes "" and is rejected here,
                // the same as an empty box.
                if (TextUtils.isEmpty(feedBackContent)) {
                    MyToast.showToas(getResources().getString(R.string.please_input));
                    return;
                }
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        // The content goes into buildFeedbackParams with null as its second argument.
        Observable<BaseResult> feedback = service.feedback(ParamsHelper.buildFeedbackParams(feedBackContent, null));
        // subscribeOn moves the request to the io scheduler, while observeOn delivers onNext and
        // onError on the main thread, where toasts and clearing the EditText are allowed.
        feedback.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, network or parsing, shows the same net_error toast and
                        // keeps the typed text for another try.
                        MyToast.showToas(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // errcode 0 counts as success and empties the box; any other code keeps
                        // the text and shows submit_error.
                        if (baseResult.errcode == 0) {
                            MyToast.showToas(getResources().getString(R.string.submit_success));
                            etFeedBackContent.getText().clear();
                            feedBackContent = null;
                        } else {
                            MyToast.showToas(getResources().getString(R.string.submit_error));
                        }
                    }
                });
    }

    void getFeedBackContent() {
        feedBackContent = etFeedBackContent.getText().toString().trim();
    }
}
