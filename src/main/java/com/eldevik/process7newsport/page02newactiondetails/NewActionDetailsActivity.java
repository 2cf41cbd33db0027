/*
 * Shows one exercise action passed in the launching intent: its name, a looping demonstration
 * video and paged instructions with a row of indicator dots. onCreate reads the Action extra
 * first, then builds the dots and the pager pages from the same action text split on "#", so the
 * dot count matches the page count and a page position indexes straight into the dots array. The
 * activity is its own page-change listener and moves the disabled dot to the selected page. The
 * video is set up in onStart, so it restarts whenever the activity becomes visible again; the
 * close button and the back key both finish with RESULT_OK.
 */
package com.eldevik.process7newsport.page02newactiondetails;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process7newsport.page00newplansport.NewPlansportActivity;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachSDK.Storage;

import java.util.ArrayList;

public class NewActionDetailsActivity extends GroundActivity implements ViewPager.OnPageChangeListener{
    VideoView videoViewSport = null;
    /**
     * Assigned in onCreate before any setup method runs; every setup method and setVideoView
     * dereference it.
     */
    Action currentAction = null;
    ImageButton closeImg;
    ViewPager mPager;//页卡内容
    ArrayList<View> listViews;
    ImageView[] dots ; //小圆点数组
    int currentIndex;//当前页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // before it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_action_details);

        //获得跳转到当前界面时传来的动作参数
        currentAction = (Action) getIntent().getExtras().getParcelable("action");

        // initDots runs before initViewPager attaches this activity as page listener, so dots
        // already exists when onPageSelected first calls setCurDot.
        initDots();
        initViewPager();
        setActionName();
        setCloseButton();
    }

    private void setCloseButton() {
        closeImg = (ImageButton)findViewById(R.id.closeImg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击关闭按钮,返回NewPlansportActivity
                Intent aintent = new Intent(NewActionDetailsActivity.this,
                        NewPlansportActivity.class);
                // The intent is only handed back to the caller as result data; it is not started
                // here.
                setResult(RESULT_OK, aintent);
                finish();
            }
        });
    }

    private void setActionName() {
        TextView actionNameTextView = (TextView)findViewById(R.id.actionNameTextView);
        actionNameTextView.setText(currentAction.getActionName());
    }

    //when onStart,invoke setVideoView()
    @Override
    protected void onStart() {
        super.onStart();
        setVideoView();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is a page index, and since pages and dots come from the same split on "#", it
        // is a valid index into dots.
        setCurDot(position);
    }

    private void setVideoView() {
        videoViewSport = (VideoView)findViewById(R.id.videoViewSport);
        EditUserinfo editUserInfo = Storage.getUserinfo();
        int gender = editUserInfo.getGender();
        // The file name is the action id followed directly by the gender value, e.g. id 12 and
        // gender 1 give 121.mp4 under OssUtil.STRENGTH_OSS_VIDEO_DIR.
        String Name = "" + currentAction.getActionId() + gender + ".mp4";
        final String videopath= OssUtil.STRENGTH_OSS_VIDEO_DIR+"/"+Name;


        videoViewSport.setVideoPath(videopath);
        videoViewSport.setBackgroundColor(Color.WHITE);

        videoViewSport.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Setting the path again and restarting on each completion makes the video loop
                // until the activity goes away.
                videoViewSport.setVideoPath(videopath);
                videoViewSport.start();
            }
        });
        videoViewSport.setZOrderOnTop(true);
        videoViewSport.start();
    }

    private void initViewPager() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        listViews = new ArrayList<View>();
        String rawInstructions = currentAction.getActionText();
        //*变双回车,。变回车,按#分页
        rawInstructions = rawInstructions.replace("*","\n\n");
        rawInstructions = rawInstructions.replace("。","\n");
        // Example: "Stand。Lift*Hold#Lower" becomes the pages "Stand\nLift\n\nHold" and "Lower";
        // the replacements never add or remove a "#", so this split gives as many pages as the
        // plain split in initDots.
        String[] instructions = rawInstructions.split("#");

        for (int i = 0; i < instructions.length; i++) {
            TextView tv = new TextView(this);//实例化一个文本框
            tv.setLayoutParams(mParams);//设置布局参数
            tv.setTextColor(Color.parseColor("#ffffff"));//设置文本颜色
            tv.setTextSize(16);
            tv.setBackgroundColor(Color.parseColor("#1e304c"));
            tv.setText("Step" + (i + 1) + "\n\n" + instructions[i]);
            listViews.add(tv);
        }
        mPager = (ViewPager) findViewById(R.id.vPager);//实例化ViewPager，并获取其对象
        mPager.setAdapter(new ActionInstructionsAdapter(listViews));//为ViewPager配置适配器
        mPager.setCurrentItem(0);//设置ViewPager起始页
        //绑定切换监听事件
        mPager.setOnPageChangeListener(this);
    }

    private void initDots() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.guidell);
        String[] instructions = currentAction.getActionText().split("#");
        dots = new ImageView[instructions.length];
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 循环定制存放小圆点的ImageView数组
        for (int i = 0; i < instructions.length; i++) {

            // 初始化图片视图
            dots[i] = new ImageView(this);
            dots[i].setImageResource(R.drawable.page_indicator_bg);
            dots[i].setLayoutParams(mParams);
            dots[i].setPadding(10, 0, 10, 0);

            // An enabled dot means a page that is not current; only the current page's dot is
            // disabled, set below for page 0 and afterwards by setCurDot.
            dots[i].setEnabled(true);
            dots[i].setTag(i);
            ll.addView(dots[i]);
        }
        // 起始位置为0
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    private void setCurDot(int position) {
        // currentIndex must still hold the previous page here, so it is overwritten only after the
        // old dot has been re-enabled.
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    /**
     * 按下手机的返回按钮，返回NewPlansportActivity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Checking for a zero repeat count reacts only to the first press, so holding the back key
        // does not call finish again for each repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent aIntent = new Intent(NewActionDetailsActivity.this,
                    NewPlansportActivity.class);
            setResult(RESULT_OK, aIntent);
            finish();
        }
        return false;
    }
}
