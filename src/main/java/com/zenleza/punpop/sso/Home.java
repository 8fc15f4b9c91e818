/*
 * Home screen shown after sign-in: it shows the member's profile summary and a menu list, and
 * sends menu taps to other screens or a web page. onCreate reads the isOwner extra, builds the
 * built-in menu (for non-owners only) and asks GetExtraMenuPrecenter for extra entries, whose
 * callbacks bind the list. It then covers the screen with a loading overlay and calls setInfo,
 * which refreshes tokens and loads the profile through the owner or the user presenter; their
 * callbacks fill the header and lift the overlay, or show a retry dialog. In parallel, the
 * Firebase instance token is sent to the server, and the Globals singleton carries tokens and
 * profile figures between these steps.
 */
package com.zenleza.punpop.sso;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zenleza.punpop.sso.Adapter.ListMenuAdapter;
import com.zenleza.punpop.sso.Presenter.GetExtraMenuPrecenter;
import com.zenleza.punpop.sso.Presenter.GetOwnerInfoPrecenter;
import com.zenleza.punpop.sso.Presenter.GetUserInfoPrecenter;
import com.zenleza.punpop.sso.Presenter.PermissionPresenter;
import com.zenleza.punpop.sso.Presenter.UpdateTokenPrecenter;
import com.zenleza.punpop.sso.core.AppFunction;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.MenuModel;
import com.zenleza.punpop.sso.model.owner.OwnerModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback target for every presenter it creates, so all network results come back
 * into this activity's methods and touch its views directly.
 */
public class Home extends AppCompatActivity
        implements GetUserInfoPrecenter.MainCallback,
        ListMenuAdapter.CallbackClickItem,
        GetExtraMenuPrecenter.ExtraMenuCallbaack,
        UpdateTokenPrecenter.MainCallback,
        PermissionPresenter.Permission1PresenterCallback,
        GetOwnerInfoPrecenter.MainCallback{
    private static final String TAG = Home.class.getName();

    /**
     * Loading overlay; setInfo shows it, and the profile or owner success callback hides it, as
     * does any failure dialog.
     */
    private RelativeLayout runView;

    /**
     * Header fields filled by onDataprofileSuccess; for owners, userNameText and vendorNameText
     * are filled by onOwnerDatainfoSuccess instead.
     */
    private TextView userNameText,vendorNameText,oldTotal,denTalTotal,cardEx;
    private ImageButton profileBtn;
    private LinearLayout empBox;

    /**
     * Menu labels, read together with menuTypeArray and menuDarawableArray by the same index, so
     * all three must keep the same length and order.
     */
    private String[] nameArray;
    private Drawable[] menuDarawableArray;


    private List<MenuModel> menuModelList ;
    private RecyclerView list_menu;

    /**
     * Holds the latest retry dialog; each failure path replaces it, and onBackPressed checks it to
     * see if one is still on screen.
     */
    private Dialog dialog;

    private GetExtraMenuPrecenter getExtraMenuPrecenter;

    private TelephonyManager manager;
    private String carrierName = "";

    /**
     * Type keys for the built-in menu, matched by onClickItem's first switch; index 0 pairs with
     * the first label and icon, and so on.
     */
    private String[] menuTypeArray = {"old_menu","self_menu","privilege_menu","dental_menu","hospital_menu","news_menu"};

    private PermissionPresenter permissionPresenter;

    /**
     * Click debounce flag: set on the first accepted menu tap and reset by a delayed runnable in
     * onClickItem.
     */
    public boolean isClick = false;
    /**
     * Taken from the launching intent's "isOwner" extra and defaults to false when there are no
     * extras; it chooses the layout, the menu contents and which profile presenter is used.
     */
    private boolean isOwner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");

        permissionPresenter = new PermissionPresenter(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            // Read before any view setup because the visibility changes and the menu build below
            // both depend on it.
            isOwner = bundle.getBoolean("isOwner",false);
        }

        nameArray = new String[]{ getResources().getString(R.string.old_menu)
                ,getResources().getString(R.string.self_menu)
                ,getResources().getString(R.string.privilege_menu)
                ,getResources().getString(R.string.dental_menu)
                ,getResources().getString(R.string.hospital_menu)
                ,getResources().getString(R.string.news_menu)};

        menuDarawableArray = new Drawable[]{
                   getResources().getDrawable(R.drawable.elder)
                ,getResources().getDrawable(R.drawable.self)
                ,getResources().getDrawable(R.drawable.privilege)
                ,getResources().getDrawable(R.drawable.dental)
                ,getResources().getDrawable(R.drawable.hospital)
                ,getResources().getDrawable(R.drawable.news)};

        runView = (RelativeLayout)findViewById(R.id.view_run) ;
        userNameText = (TextView)findViewById(R.id.userNameText) ;
        vendorNameText = (TextView)findViewById(R.id.vendorNameText) ;
        oldTotal = (TextView)findViewById(R.id.oldTotal);
        denTalTotal = (TextView)findViewById(R.id.denTalTotal) ;
        cardEx = (TextView)findViewById(R.id.cardEx);
        list_menu = (RecyclerView)findViewById(R.id.list_menu);
        empBox = (LinearLayout)findViewById(R.id.empBox);

        profileBtn = (ImageButton)findViewById(R.id.profileBtn);

        // Owners see no employee box, expiry line or profile button; the card expiry is INVISIBLE
        // rather than GONE, so it still holds its space in the layout.
        if(isOwner) {
            empBox.setVisibility(View.GONE);
            cardEx.setVisibility(View.INVISIBLE);
            profileBtn.setVisibility(View.GONE);
        }


        menuModelList = new ArrayList<>();
        // Only non-owners get the six built-in entries; an owner's list starts empty and is filled
        // only by the extra-menu response.
        if(!isOwner) {
            for (int i = 0; i < nameArray.length; i++) {
                MenuModel menuModel = new MenuModel();
                menuModel.setMenu_name(nameArray[i]);
                menuModel.setMenu_type(menuTypeArray[i]);
                menuModel.setMenu_img_drawable(menuDarawableArray[i]);
                menuModel.setMenu_img_type("drawable");
                menuModelList.add(menuModel);
            }
        }

        // The presenter reports back through onGetMenuSuccess or onGetMenuFail, and either one
        // binds the adapter, so the list appears only after that reply.
        getExtraMenuPrecenter = new GetExtraMenuPrecenter(this,this);
        getExtraMenuPrecenter.getExtraMenu(isOwner);

        findViewById(R.id.oldBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this,OldMenuActivity.class);
                startActivity(intent);
            }
        });

        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this,ProfileActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confriemLogout();
            }
        });

        // Show the loading overlay and block touches until the profile is loaded
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runView.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });

        // Called after the overlay is raised, so the screen stays blocked until a profile callback
        // runs.
        setInfo();

        // Tied to this activity as the listener's owner, so the callback is dropped if the
        // activity stops before the token arrives; only success is handled.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        Log.w(TAG, "New token received");
                        updateToken(mToken);
                    }
                });
    }



    /**
     * Sends the push token together with the device's ANDROID_ID and the user name from Globals;
     * the presenter's result is only logged in onUpdateTokenSucess or onUpdateTokenFail.
     */
    private void updateToken(String token) {
        Globals globals = Globals.getInstance();
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UpdateTokenPrecenter updateTokenPrecenter = new UpdateTokenPrecenter(this);
        updateTokenPrecenter.saveToken(Home.this,androidId,token,globals.getUserName());
    }

    /**
     * Checks and refreshes the stored access token, then loads the owner or user profile with the
     * token returned by the callback. The retry buttons call it again, which is why it re-shows
     * the overlay itself.
     */
    private void setInfo(){
        runView.setVisibility(View.VISIBLE);

        Globals globals = Globals.getInstance();
        String accessToken = globals.getAccessToken();
        String refreshToken = globals.getRefresToken();
        Date tokenExDate = globals.getTokenEx();
        AppFunction appFunction = new AppFunction();
        appFunction.checkUpdateToken(accessToken, refreshToken, tokenExDate, this, new AppFunction.onTokenUpdate() {
            @Override
            public void call(final String accessToken, final String refresToken) {
                // An empty access token from checkUpdateToken is treated as failure, so no profile
                // request is made and the user gets the retry dialog instead.
                if(accessToken.equals("")){
                    Log.e("punpop_log","setInfo : TokenNotEx");
                    dialog = new Dialog(Home.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_cancel_accept);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Not cancelable, so the user must pick retry or the external login page; the
                    // back key alone won't close it.
                    dialog.setCancelable(false);
                    TextView button_confirm = (TextView) dialog.findViewById(R.id.button_confirm);
                    TextView button_cancel = (TextView) dialog.findViewById(R.id.button_cancel);
                    TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
                    text_message.setText(getResources().getString(R.string.server_maintain));
                    // Retry runs setInfo again before dismissing, so the overlay is already back
                    // up when the dialog goes.
                    button_confirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            setInfo();
                            dialog.dismiss();

                        }
                    });

                    button_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sso.go.th/wpr/main/login"));

                            startActivity(intent);
                        }
                    });

                    // A dialog can't be shown on an activity that is finishing, because its window
                    // token is going away; the asynchronous token callback may arrive after that
                    // point.
                    if(!isFinishing())
                    {
                        runView.setVisibility(View.GONE);
                        if(!isFinishing())dialog.show();

                        // The width and height are set after show(), so the dialog's displayed
                        // window spans the screen width and fits its content height.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                    }
                }
                else{
                    // The same refreshed token feeds either presenter; the owner call passes only
                    // the access token, while the user call also takes the refresh token.
                    if(isOwner){
                        GetOwnerInfoPrecenter getOwnerInfoPrecenter = new GetOwnerInfoPrecenter(Home.this);
                        getOwnerInfoPrecenter.getOwnerInfo(Home.this,accessToken);

                    }
                    else{
                        GetUserInfoPrecenter getUserInfoPrecenter = new GetUserInfoPrecenter(Home.this);
                        getUserInfoPrecenter.getUserinfoNew(accessToken, refresToken, Home.this);
                    }
                }
            }
        });

    }

    /**
     * super.onBackPressed is never called, so back never closes this screen directly; it always
     * ends in the exit prompt.
     */
    @Override
    public void  onBackPressed(){
        Log.e("punpop_log","onBackPressed");
        // If a retry dialog is showing, it is closed and the logout prompt opened; the exit prompt
        // below is still built and shown too.
        if(dialog !=null&&dialog.isShowing()){
            dialog.dismiss();
            confriemLogout();
        }

        // Exit confirmation with Thai text; the negative button has no listener and only closes
        // the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setTitle(Html.fromHtml("<font>ปิดโปรแกรม</font>"));
        builder.setMessage("คุณต้องการออกจากโปรแกรม ใช่หรือไม่");
        builder.setNegativeButton(Html.fromHtml("<font>ยกเลิก</font>"), null);
        builder.setPositiveButton (Html.fromHtml("<font>ใช่</font>"), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialogInterface, int which) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                // Bringing up the launcher first and then finishAffinity closes every activity of
                // this task's affinity, so returning to the app starts fresh.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finishAffinity();
            }

        });
        builder.create().show();
    }

    /**
     * Asks for confirmation, then clears the stored credentials and returns to LoginActivity,
     * finishing this screen so back can't return to it.
     */
    public void confriemLogout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setTitle(Html.fromHtml("<font>ออกจากระบบ</font>"));
        builder.setMessage("คุณต้องการออกจากระบบ ใช่หรือไม่");
        builder.setNegativeButton(Html.fromHtml("<font>ยกเลิก</font>"), null);
        builder.setPositiveButton (Html.fromHtml("<font>ใช่</font>"), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialogInterface, int which) {
                // Overwrites the four keys with empty strings rather than removing them; commit
                // writes synchronously before the login screen starts.
                SharedPreferences apu_data = getSharedPreferences("SSO",MODE_PRIVATE);
                SharedPreferences.Editor editor = apu_data.edit();
                editor.putString("User", "");
                editor.putString("Password", "");
                editor.putString("access_token", "");
                editor.putString("refresh_token", "");
                editor.commit();
                Intent intent = new Intent(Home.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }

        });
        builder.create().show();
    }

    /**
     * Reads every figure from Globals, which the user-info presenter is expected to have filled
     * before calling back; the overlay and touch block are lifted last.
     */
    @Override
    public void onDataprofileSuccess() {
        Globals globals = Globals.getInstance();
        userNameText.setText(globals.getName());
        vendorNameText.setText("โรงพยาบาล"+globals.getHospitalName());

        // The US currency format gives grouping and two decimals, then the dollar sign is stripped
        // and a baht sign prefixed, e.g. 1234.5 becomes "$1,234.50", then "฿ 1,234.50".
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);

        double oldtt = globals.getOldTotal();
        double deTT = globals.getDentalTotal();

        oldTotal.setText("฿ "+(formatter.format(oldtt)).replace("$",""));
        denTalTotal.setText("฿ "+(formatter.format(deTT)).replace("$",""));

        cardEx.setText("บัตรหมดอายุ : "+globals.getCardEx());

        // Clearing FLAG_NOT_TOUCHABLE is posted to the UI thread, undoing the flag set in onCreate
        // so taps reach the screen again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runView.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    @Override
    public void onDataprofileFail(String mag) {
        Log.e("punpop_log","onDataprofileFail : "+mag);

        dialog = new Dialog(Home.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_cancel_accept);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        TextView button_confirm = (TextView) dialog.findViewById(R.id.button_confirm);
        TextView button_cancel = (TextView) dialog.findViewById(R.id.button_cancel);
        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
        text_message.setText(getResources().getString(R.string.server_maintain));
        button_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setInfo();
                dialog.dismiss();

            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sso.go.th/wpr/main/login"));

                startActivity(intent);
            }
        });

        // Unlike the setInfo path, dialog.show is not checked again inside this block.
        if(!isFinishing())
        {
            runView.setVisibility(View.GONE);
            dialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Maps the entry's type string to an index, then the index to a target; entries with an
     * unknown type fall to -1 and open nothing, but still start the debounce.
     */
    @Override
    public void onClickItem(MenuModel menuModel) {
        // Taps that arrive while isClick is still true are only logged, which drops double taps
        // that would open two screens.
        if(!isClick){
            isClick = true;
            Intent intent = null;
            String menu_type = menuModel.getMenu_type();
            int t = -1 ;

            // Two steps keep the string keys in one place; "web_view" is the only type that can
            // come solely from the server, since menuTypeArray has no such key.
            switch (menu_type){
                case "old_menu":
                    t = 0;
                    break;
                case "self_menu":
                    t = 1;
                    break;
                case "privilege_menu":
                    t = 2;
                    break;
                case "dental_menu":
                    t = 3;
                    break;
                case "hospital_menu":
                    t = 4;
                    break;
                case "news_menu":
                    t = 5;
                    break;
                case "web_view":
                    t = 6;
                    break;
                default:
                    t = -1;
            }

            switch (t){
                case 0:
                    intent = new Intent(Home.this,OldMenuActivity.class);
                    break;
                case 1:
                    intent = new Intent(Home.this,SelfMenuActivity.class);
                    break;
                case 2:
                    intent = new Intent(Home.this,PrivilegeMenuActivity.class);
                    break;
                case 3:
                    intent = new Intent(Home.this,DentalMenuActivity.class);
                    break;
                case 4:
                    intent = new Intent(Home.this,HospitalMenuActivity.class);
                    break;
                case 5:
                    intent = new Intent(Home.this,NewsMenuActivity.class);
                    break;
                // The web view path starts its own activity and leaves intent null, so the else
                // branch below logs and no second activity starts.
                case 6:
                    openWebView(menuModel.getMenu_url());
                    Log.e(TAG,"openWebView : "+menuModel.getMenu_url());
                    break;
            }

            if(intent!=null){
                startActivity(intent);
            }
            else{
                Log.e(TAG,"punpop_log"+" : Goto WebView");
            }

            // Debounce: accept the next menu click after 2 seconds
            Handler handler = new Handler();
            // Posted on a Handler built without a looper argument, so it runs on the calling
            // thread's looper once the 2000 ms have passed.
            Runnable r = new Runnable() {
                public void run() {
                    isClick = false;
                }
            };
            handler.postDelayed(r, 2000);
        }
        else{
            Log.e(TAG,"punpop_log : isClick : "+isClick);
        }
    }

    /**
     * Chooses the external browser or the in-app WebViewExtraMenu by the network operator name,
     * which is trimmed and lowercased before comparison.
     */
    public void openWebView(String url){
        Globals globals = Globals.getInstance();
        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = manager.getNetworkOperatorName();
        // AIS subscribers get the link in the external browser instead of the in-app WebView
        if(carrierName.trim().toLowerCase().equals("ais")){
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(intent);
        }
        else{
            // The in-app viewer gets the URL and the current access token from Globals as "url"
            // and "token" extras.
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            bundle.putString("token",globals.getAccessToken());
            Intent intent = new Intent(Home.this,WebViewExtraMenu.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Remote entries are appended after the built-in six, so for non-owners the built-ins stay on
     * top; a new adapter and layout manager are set on each call.
     */
    @Override
    public void onGetMenuSuccess(List<MenuModel> DatamenuModelList) {
        menuModelList.addAll(DatamenuModelList);
        ListMenuAdapter listMenuAdapter = new ListMenuAdapter(this,menuModelList,this);
        RecyclerView.LayoutManager rm = new LinearLayoutManager(this);
        list_menu.setAdapter(listMenuAdapter);
        list_menu.setLayoutManager(rm);
    }

    /**
     * On failure the list still shows whatever is already in menuModelList, which means the
     * built-in entries for non-owners and nothing for owners.
     */
    @Override
    public void onGetMenuFail(String mag) {
        ListMenuAdapter listMenuAdapter = new ListMenuAdapter(this,menuModelList,this);
        RecyclerView.LayoutManager rm = new LinearLayoutManager(Home.this);
        list_menu.setAdapter(listMenuAdapter);
        list_menu.setLayoutManager(rm);
    }

    @Override
    public void onUpdateTokenSucess(String mag) {
        Log.e(TAG,"onUpdateTokenSucess : "+mag);
    }

    @Override
    public void onUpdateTokenFail(String mag) {
        Log.e(TAG,"onUpdateTokenFail : "+mag);
    }

    /**
     * Both permission callbacks ask for camera access again through the presenter as long as it is
     * still not granted.
     */
    @Override
    public void onPermission1Success(String permission) {
        if(!checkCameraPermissions()) permissionPresenter.onPermssion1(this, Manifest.permission.CAMERA);
    }

    @Override
    public void onPermission1Fail() {
        if(!checkCameraPermissions()) permissionPresenter.onPermssion1(this, Manifest.permission.CAMERA);
    }

    /**
     * Checks fine location permission only; it returns true just when the grant state is
     * PERMISSION_GRANTED.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkCameraPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Explains why permissions are needed and offers the app's system settings page; Cancel only
     * closes the dialog.
     */
    private void showSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings(activity);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Opens this package's application details page by building a "package:" URI from the
     * activity's package name; 101 is the request code reported back to the activity.
     */
    private void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri newUri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(newUri);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Owners get their member name in the first header line and their SSO number in the line used
     * for the hospital name elsewhere.
     */
    @Override
    public void onOwnerDatainfoSuccess(OwnerModel ownerModel) {
        userNameText.setText(ownerModel.getMemberTokenBean().getMemberName());
        vendorNameText.setText(ownerModel.getMemberTokenBean().getSsoNo());

        runView.setVisibility(View.GONE);
        // Called directly, not posted with runOnUiThread as in onDataprofileSuccess.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Same retry dialog as onDataprofileFail, including its log tag text, so both failures look
     * alike in the log.
     */
    @Override
    public void onOwnerDatainfoFail(String mag) {
        Log.e("punpop_log","onDataprofileFail : "+mag);

        dialog = new Dialog(Home.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_cancel_accept);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        TextView button_confirm = (TextView) dialog.findViewById(R.id.button_confirm);
        TextView button_cancel = (TextView) dialog.findViewById(R.id.button_cancel);
        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
        text_message.setText(getResources().getString(R.string.server_maintain));
        // Retry goes back through setInfo, which again chooses the owner presenter because isOwner
        // does not change.
        button_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setInfo();

                dialog.dismiss();

            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sso.go.th/wpr/main/login"));

                startActivity(intent);
            }
        });

        if(!isFinishing())
        {
            runView.setVisibility(View.GONE);
            dialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
