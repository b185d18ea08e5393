/*
 * Collects free-text feedback and submits it when the header's save text, relabelled "提交", is
 * tapped. The click handler first copies the trimmed EditText text into feedBackContent. An empty
 * result shows a toast; otherwise submitFeedback sends the content through a WaterCleanService
 * built by ServiceGenerator. The request runs on the io scheduler, and its result is handled on
 * the main thread. An errcode of 0 clears both the input box and the field.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.result.BaseResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.tv_save)
    TextView tvSave;
    @ViewById(R.id.et_feedback_content)
    EditText etFeedBackContent;
    @ViewById(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Holds the trimmed text captured at click time, and is reset to null after a successful
     * submit.
     */
    String feedBackContent;
    @AfterViews
    void setcontent(){
        tvTitle.setText(R.string.feedback);
        tvSave.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // The header's save text is relabelled, and the tv_save case in onClick acts as the submit
        // action.
        tvSave.setText("提交");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.tv_save:
                getFeedBackContent();
                // TextUtils.isEmpty is true for null and for "", so input made only of whitespace,
                // which trims to "", is rejected as well.
                if (TextUtils.isEmpty(feedBackContent)){
                    MyToast.showToas(getResources().getString(R.string.please_input));
                }else {
                    submitFeedback();
                }
                break;
        }
    }

    private void submitFeedback() {
        WaterCleanService waterCleanService=ServiceGenerator.createService(WaterCleanService.class);
        // The second argument to the params builder is null. The request is not sent until
        // subscribe is called below.
        Observable<BaseResult> result=waterCleanService.feedback(ParamsHelper.buildFeedbackParams(feedBackContent,null));
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // lets the callbacks show toasts and clear the EditText safely.
        result.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or parsing failure shows the net_error toast; the typed
                        // text is kept, so the user can submit again.
                        MyToast.showToas(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // Only errcode 0 counts as success; any other value keeps the input and
                        // shows submit_error.
                        if (baseResult.errcode==0){
                            MyToast.showToas(getResources().getString(R.string.submit_success));
                            etFeedBackContent.getText().clear();
                            feedBackContent=null;
                        }else {
                            MyToast.showToas(getResources().getString(R.string.submit_error));
                        }
                    }
                });
    }


    /**
     * submitFeedback reads the feedBackContent field, not the EditText, so this must run right before it.
     */
    void getFeedBackContent(){
        feedBackContent = etFeedBackContent.getText().toString().trim();
    }
}
