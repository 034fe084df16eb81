/*
 * A main screen whose bottom radio group switches one container between three fragments (home,
 * function and my). On start it also asks for storage permission, and it exits on a second back
 * press within a second. Each fragment is created the first time its button is checked, added
 * under a tag, and after that only shown or hidden. onCreate looks the fragments up by tag, so
 * after recreation the restored instances are reused instead of added again. Checking the first
 * button in onCreate fires the listener and shows the home page.
 */
package com.example.diyiproject.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.diyiproject.R;
import com.example.diyiproject.fragment.FunctionFragment;
import com.example.diyiproject.fragment.HomeSecFragment;
import com.example.diyiproject.fragment.MyFragment;
import com.example.diyiproject.ui.PermissionUtils;

public class CommonActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{
    private RadioGroup rgBottom;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HomeSecFragment homeFragment;
    private FunctionFragment functionFragment;
    private MyFragment myFragment;

    /**
     * The same two values are passed to every fragment's newInstance.
     */
    private String param1 = "11";
    private String param2 = "22";
    /**
     * Starts at 0, so the first back press always gives a difference above 1000 and shows the
     * toast.
     */
    private long lastBackPressTime;
    private void initRadioGroup() {
        rgBottom = (RadioGroup) findViewById(R.id.rg_buttom);
        rgBottom.setOnCheckedChangeListener(this);

    }
    public void requestStoragePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The request uses request code 1. Its callback runs once onRequestPermissionsResult
        // forwards the result to PermissionUtils.
        PermissionUtils.requestPermissions(this, 1, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // 授权成功
            }

            @Override
            public void onDenied() {
                // 授权失败，引导用户到设置页面
                PermissionUtils.openAppSettings(CommonActivity.this);
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result first lets PermissionUtils call onGranted or onDenied for the
        // request made above.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A transaction can be committed only once, so a fresh one is started on every change.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (checkedId) {
            case R.id.rb_home:
                // The first visit creates, adds and tags the page; later visits only show it.
                // Either way the other existing pages are hidden, so at most one is visible. For
                // example, going home, then function, then home again shows home and hides
                // function, while my is still null and is skipped.
                if (homeFragment == null) {
                    homeFragment =   HomeSecFragment.newInstance(param1,param2);
                    fragmentTransaction.add(R.id.ll_main, homeFragment,"home");
                    if (functionFragment != null)
                        fragmentTransaction.hide(functionFragment);
                    if (myFragment != null)
                        fragmentTransaction.hide(myFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                    if (functionFragment != null)
                        fragmentTransaction.hide(functionFragment);
                    if (myFragment != null)
                        fragmentTransaction.hide(myFragment);
                }
                break;
            case R.id.rb_function:
                if (functionFragment == null) {
                    functionFragment =  FunctionFragment.newInstance(param1,param2);
                    fragmentTransaction.add(R.id.ll_main, functionFragment,"function");
                    if (homeFragment != null)
                        fragmentTransaction.hide(homeFragment);
                    if (myFragment != null)
                        fragmentTransaction.hide(myFragment);
                } else {
                    fragmentTransaction.show(functionFragment);
                    if (homeFragment != null)
                        fragmentTransaction.hide(homeFragment);
                    if (myFragment != null)
                        fragmentTransaction.hide(myFragment);
                }
                break;
            case R.id.rb_my:
                if (myFragment == null) {
                    myFragment = MyFragment.newInstance(param1,param2);
                    fragmentTransaction.add(R.id.ll_main, myFragment,"my");
                    if (homeFragment != null)
                        fragmentTransaction.hide(homeFragment);
                    if (functionFragment != null)
                        fragmentTransaction.hide(functionFragment);
                } else {
                    fragmentTransaction.show(myFragment);
                    if (homeFragment != null)
                        fragmentTransaction.hide(homeFragment);
                    if (functionFragment != null)
                        fragmentTransaction.hide(functionFragment);
                }
                break;
        }
        // commit schedules the transaction, so the views change shortly after this returns rather
        // than inside the call.
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        requestStoragePermission();
        initRadioGroup();
        // The manager must be set before the first radio button is checked, because that check
        // fires onCheckedChanged, which uses it. initRadioGroup must also run first, so the
        // listener is already attached.
        fragmentManager = getSupportFragmentManager();
        // The tags match those given to add. After recreation the restored fragments are found and
        // not added a second time, while on a first launch each lookup returns null.
        homeFragment = (HomeSecFragment) fragmentManager.findFragmentByTag("home");
        functionFragment = (FunctionFragment) fragmentManager.findFragmentByTag("function");
        myFragment = (MyFragment) fragmentManager.findFragmentByTag("my");
        ((RadioButton)rgBottom.getChildAt(0)).setChecked(true);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTimeMillis = System.currentTimeMillis();
            // For example, a press at 5000 ms with the last at 0 shows the toast and stores 5000.
            // A press at 5600 ms (a gap of 600) exits, while one at 6200 ms (a gap of 1200) would
            // toast again.
            if (currentTimeMillis - lastBackPressTime > 1000) {
                Toast.makeText(CommonActivity.this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTimeMillis;
                return true;

            } else {
                // System.exit ends the whole process rather than only finishing this activity.
                System.exit(0);
            }
        }
        // Keys other than back, and any back press that exit does not end, fall through to the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }
}
