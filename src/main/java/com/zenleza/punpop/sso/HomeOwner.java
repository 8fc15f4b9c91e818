/*
 * Home screen activity for a signed-in owner. In onCreate it asks for camera and fine-location
 * access, hides some views, loads an extra menu list from GetExtraMenuPrecenter, and covers the
 * screen with a touch-blocking loading view. While that view is up, setInfo refreshes the access
 * token through AppFunction and then asks GetOwnerInfoPrecenter for the owner's details. Success
 * fills the header and restores touch; failure offers retry or logout. In parallel, the Firebase
 * instance token is sent to UpdateTokenPrecenter. Tokens and the user name are shared through the
 * Globals singleton, and menu taps are routed by menu type to other activities or a web view.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenleza.punpop.sso.Adapter.ListMenuAdapter;
import com.zenleza.punpop.sso.Presenter.GetExtraMenuPrecenter;
import com.zenleza.punpop.sso.Presenter.GetOwnerInfoPrecenter;
import com.zenleza.punpop.sso.Presenter.PermissionPresenter;
import com.zenleza.punpop.sso.Presenter.UpdateTokenPrecenter;
import com.zenleza.punpop.sso.core.AppFunction;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.MenuModel;
import com.zenleza.punpop.sso.model.owner.OwnerModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the callback interfaces of five presenters and of the menu adapter, so each of them
 * reports results back to this single activity instance.
 */
public class HomeOwner extends AppCompatActivity implements GetOwnerInfoPrecenter.MainCallback,
        ListMenuAdapter.CallbackClickItem, GetExtraMenuPrecenter.ExtraMenuCallbaack,
        UpdateTokenPrecenter.MainCallback, PermissionPresenter.Permission1PresenterCallback {
    /**
     * Menu list; it gets an adapter in both onGetMenuSuccess and onGetMenuFail, so it is populated
     * whether or not the menu fetch works.
     */
    private RecyclerView list_menu;
    private String[] nameArray;
    private Drawable[] menuDarawableArray;
    /**
     * Accumulates menu entries across calls to onGetMenuSuccess; it is never cleared in this
     * class.
     */
    private List<MenuModel> menuModelList;
    private static final String TAG = HomeOwner.class.getName();
    private TextView userNameText, vendorNameText, oldTotal, denTalTotal, cardEx;
    /**
     * Loading overlay; it stays visible from onCreate until owner info arrives or a failure dialog
     * replaces it.
     */
    private RelativeLayout runView;
    private LinearLayout empBox;
    private ImageButton profileBtn;
    /**
     * Filled only inside openWebView, each time a web menu is opened.
     */
    private TelephonyManager manager;
    private String carrierName = "";
    Dialog dialog;
    /**
     * Its callbacks, onPermission1Success and onPermission1Fail, both re-request camera access if
     * it is still missing.
     */
    private PermissionPresenter permissionPresenter;

    // punpop MENU TYPE //
    private String[] menuTypeArray = {
        "old_menu",
        "self_menu",
        "privilege_menu",
        "dental_menu",
        "hospital_menu",
        "news_menu",
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here: the layout must be set before any findViewById, and the views must
        // be bound before setInfo and the menu callbacks touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ReplaceFont.replaceDefaultFont(this, "DEFAULT", "prompt_regular.ttf");
        permissionPresenter = new PermissionPresenter(this);
        // Multiple insurance_permission
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(new MultiplePermissionsListener() {
            // Acts only when a permission was permanently denied, since the system dialog can no
            // longer be shown then; granted results and ordinary denials do nothing here.
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // show alert dialog navigating to Settings
                    showSettingsDialog(HomeOwner.this);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();
        // Built in the same order as the drawables below, so index i of both arrays refers to the
        // same menu entry.
        nameArray = new String[]{
                //Menu name
                getResources().getString(R.string.old_menu),
                getResources().getString(R.string.self_menu),
                getResources().getString(R.string.privilege_menu),
                getResources().getString(R.string.dental_menu),
                getResources().getString(R.string.hospital_menu),
                getResources().getString(R.string.news_menu)
        };

        menuDarawableArray = new Drawable[]{
                getResources().getDrawable(R.drawable.elder)
                , getResources().getDrawable(R.drawable.self)
                , getResources().getDrawable(R.drawable.privilege)
                , getResources().getDrawable(R.drawable.dental)
                , getResources().getDrawable(R.drawable.hospital)
                , getResources().getDrawable(R.drawable.news)
        };

        runView = findViewById(R.id.view_run);
        userNameText = findViewById(R.id.userNameText);
        vendorNameText = findViewById(R.id.vendorNameText);
        oldTotal = findViewById(R.id.oldTotal);
        denTalTotal = findViewById(R.id.denTalTotal);
        cardEx = findViewById(R.id.cardEx);
        list_menu = findViewById(R.id.list_menu);
        empBox = findViewById(R.id.empBox);
        profileBtn = findViewById(R.id.profileBtn);
        // These views start hidden, and nothing in this class makes them visible again.
        empBox.setVisibility(View.GONE);
        cardEx.setVisibility(View.INVISIBLE);
        profileBtn.setVisibility(View.GONE);
        menuModelList = new ArrayList<>();
        // The result comes back asynchronously through onGetMenuSuccess or onGetMenuFail.
        new GetExtraMenuPrecenter(this, this).getExtraMenu(true);
        findViewById(R.id.oldBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goto_old = new Intent(HomeOwner.this, OldMenuActivity.class);
                startActivity(goto_old);
            }
        });
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goto_profile = new Intent(HomeOwner.this, ProfileActivity.class);
                startActivity(goto_profile);
            }
        });
        findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confriemLogout();
            }
        });
        // Shows the overlay and makes the whole window ignore touches, so nothing can be tapped
        // until onOwnerDatainfoSuccess clears FLAG_NOT_TOUCHABLE.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runView.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
            }
        });
        setInfo();

        // GET TOKEN //
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    // Registered with this activity as scope, so the listener is removed when the
                    // activity stops and does not fire into a stopped screen.
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.w(TAG, "New token received");
                        //Update token
                        updateToken(newToken);
                    }
                });
    }
    /**
     * Pairs the device's ANDROID_ID with the new push token and the user name held in Globals; the
     * outcome reaches onUpdateTokenSucess or onUpdateTokenFail, which only log it.
     */
    private void updateToken(String newToken) {
        Globals globals = Globals.getInstance();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new UpdateTokenPrecenter(this).saveToken(this, androidId, newToken, globals.getUserName());
    }

    /**
     * Reads the current access token, refresh token and expiry from Globals.
     * AppFunction.checkUpdateToken hands back a usable access token through the callback, or an
     * empty one when it cannot get one. Choosing retry in the dialog calls setInfo again, so the
     * whole token check repeats as often as the user asks.
     */
    private void setInfo() {
        runView.setVisibility(View.VISIBLE);
        Log.e(TAG, "setInfo : TokenNotEx");
        final Globals globals = Globals.getInstance();
        String access_token = globals.getAccessToken();
        String refresh_token = globals.getRefresToken();
        Date tokenEx = globals.getTokenEx();
        new AppFunction().checkUpdateToken(access_token, refresh_token, tokenEx
                , this, new AppFunction.onTokenUpdate() {
            @Override
            public void call(@NonNull String access_token, String refresh_token) {
                // An empty access token is the only failure signal here; any other value, even an
                // invalid one, goes on to the owner-info request.
                if (access_token.equals("")) {
                    // No usable access token: offer retry or logout
                    Log.e("punpop_log", "setInfo : TokenNotEx");
                    final Dialog dialog = new Dialog(HomeOwner.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_cancel_accept);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Not cancelable, so Back or an outside tap cannot dismiss it; the user must
                    // pick retry or logout.
                    dialog.setCancelable(false);
                    TextView confirmButton = dialog.findViewById(R.id.button_confirm);
                    TextView cancelButton = dialog.findViewById(R.id.button_cancel);
                    TextView textMessage = dialog.findViewById(R.id.text_message);
                    textMessage.setText(getResources().getString(R.string.server_maintain));

                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setInfo();
                            dialog.dismiss();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confriemLogout();
                            dialog.dismiss();
                        }
                    });
                    // A dialog must not be shown for an activity that is already finishing,
                    // because its window token may no longer be valid.
                    if (!isFinishing()) {
                        runView.setVisibility(View.GONE);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                        // Applied after show() so the custom dialog spans the full screen width
                        // and wraps its content height.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                    }
                } else {
                    // Uses the token from the callback, which may be a refreshed one, rather than
                    // the value read from Globals above.
                    new GetOwnerInfoPrecenter(HomeOwner.this).getOwnerInfo
                            (HomeOwner.this, access_token);
                }
            }
        });
    }
    /**
     * Logout asks for confirmation first. It then blanks the stored user, password and both
     * tokens, using commit() so the write finishes before the login screen starts, and finishes
     * this activity.
     */
    public void confriemLogout(){
        // The negative button has no listener, so it only closes the dialog and none of the stored
        // values change.
        AlertDialog alertDialog = new AlertDialog.Builder(HomeOwner.this)
                .setTitle(Html.fromHtml("<font>\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e23\u0e30\u0e1a\u0e1a</font>"))
                .setMessage("\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e23\u0e30\u0e1a\u0e1a \u0e43\u0e0a\u0e48\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48")
                .setNegativeButton(Html.fromHtml("<font>\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01</font>"), null)
                .setPositiveButton(Html.fromHtml("<font>\u0e43\u0e0a\u0e48</font>"),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The "SSO" file name and key names must match the ones the login flow reads.
                SharedPreferences mSharePreferences = getSharedPreferences("SSO", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharePreferences.edit();
                editor.putString("User", "");
                editor.putString("Password", "");
                editor.putString("access_token", "");
                editor.putString("refresh_token", "");
                editor.commit();
                // The login screen is started before finish(), so the task never ends up with no
                // activity showing.
                Intent go_login = new Intent(HomeOwner.this, LoginActivity.class);
                startActivity(go_login);
                finish();
            }
        }).create();
        alertDialog.show();
    }
    @Override
    public void onBackPressed() {
        // Back does not pop this screen. After confirmation it sends the user to the launcher home
        // and calls finishAffinity, which closes this activity and the ones below it that share
        // its affinity; cancel just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(HomeOwner.this).setTitle(Html.fromHtml("<font>\u0e1b\u0e34\u0e14\u0e42\u0e1b\u0e23\u0e41\u0e01\u0e23\u0e21</font>"))
                .setMessage("\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e42\u0e1b\u0e23\u0e41\u0e01\u0e23\u0e21 \u0e43\u0e0a\u0e48\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48")
                .setNegativeButton(Html.fromHtml("<font>\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01</font>"), null)
                .setPositiveButton(Html.fromHtml("<font>\u0e43\u0e0a\u0e48</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finishAffinity();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Appends rather than replaces, and builds a new adapter each time. For example, two
     * successful calls of three entries each leave six rows.
     */
    @Override
    public void onGetMenuSuccess(List<MenuModel> menuMod) {
        this.menuModelList.addAll(menuMod);
        ListMenuAdapter listMenuAdapter = new ListMenuAdapter
                (this, menuModelList, this);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        list_menu.setAdapter(listMenuAdapter);
        list_menu.setLayoutManager(linear);
    }

    /**
     * The error is ignored. The adapter is still attached over whatever entries menuModelList
     * already holds, which on a first load is none.
     */
    @Override
    public void onGetMenuFail(@NonNull String error) {
        ListMenuAdapter listMenuAdapter = new ListMenuAdapter
                (this, menuModelList, this);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        list_menu.setAdapter(listMenuAdapter);
        list_menu.setLayoutManager(linear);
    }

    /**
     * Taps are debounced by isClick. A tap at 0 ms opens its target and sets the lock; a tap at
     * 1500 ms is only logged; a tap at 2100 ms works again, because the Handler has reset the lock
     * at 2000 ms.
     */
    @Override
    public void onClickItem(MenuModel menuModel) {
        // ทำระบบป้องกันการกดหลายครั้ง
        if (isClick == false) {
            isClick = true;
            Intent intent = null;

            // "web_view" opens its page directly and leaves intent null, as does any type not
            // listed. Either way nothing is started below, but the 2-second lock still applies.
            switch (menuModel.getMenu_type()) {
                case "old_menu" :
                    intent = new Intent(HomeOwner.this, OldMenuActivity.class);
                    break;
                case "web_view" :
                    openWebView(menuModel.getMenu_url());
                    Log.e(TAG, "openWebView : " + menuModel.getMenu_url());
                    break;
                case "self_menu" :
                    intent = new Intent(HomeOwner.this, SelfMenuActivity.class);
                    break;
                case "privilege_menu" :
                    intent = new Intent(HomeOwner.this, PrivilegeMenuActivity.class);
                    break;
                case "dental_menu" :
                    intent = new Intent(HomeOwner.this, DentalMenuActivity.class);
                    break;
                case "hospital_menu" :
                    intent = new Intent(HomeOwner.this, HospitalMenuActivity.class);
                    break;
                case "news_menu" :
                    intent = new Intent(HomeOwner.this, NewsMenuActivity.class);
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            } else {
                Log.e(TAG, "punpop_log : Goto WebView");
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isClick = false;
                }
            };
            // The no-argument Handler binds to the looper of the current thread, here the main
            // thread, so the reset runs on the same thread that reads isClick.
            Handler handler = new Handler();
            handler.postDelayed(runnable, 2000);
        } else {
            Log.e(TAG, "punpop_log : isClick : " + isClick);
        }

    }

    /**
     * Chooses how to open a web menu from the network operator name. That name is trimmed and
     * lowercased first, so padded or capitalised forms of the literal still match and open the URL
     * in an external viewer through ACTION_VIEW. Any other name, including an empty one when there
     * is no network, opens the in-app WebViewExtraMenu with the URL and the current access token.
     */
    public void openWebView(String urlPage) {
        Globals globals = Globals.getInstance();
        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = manager.getNetworkOperatorName();
        if (carrierName.trim().toLowerCase().equals("ais")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlPage));
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", urlPage);
            bundle.putString("token", globals.getAccessToken());
            Intent intent = new Intent(HomeOwner.this, WebViewExtraMenu.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onUpdateTokenSucess(String success) {
        Log.e(TAG, "onUpdateTokenSucess : " + success);
    }

    @Override
    public void onUpdateTokenFail(String error) {
        Log.e(TAG, "onUpdateTokenFail : " + error);
    }

    @Override
    public void onOwnerDatainfoSuccess(OwnerModel ownerModel) {
        // Shows the member's name, and its SsoNo in vendorNameText.
        this.userNameText.setText(ownerModel.getMemberTokenBean().getMemberName());
        this.vendorNameText.setText(ownerModel.getMemberTokenBean().getSsoNo());
        runView.setVisibility(View.GONE);
        // Touch is restored only here, on successful owner info; this undoes the flag set in
        // onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Shows the same retry-or-logout dialog as the empty-token path in setInfo. Retry reruns
     * setInfo from the token check, not just the owner-info request.
     */
    @Override
    public void onOwnerDatainfoFail(@NonNull String error) {
        Log.e("punpop_log", "onDataprofileFail : " + error);
        final Dialog dialog = new Dialog(HomeOwner.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_cancel_accept);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        TextView confirmButton = dialog.findViewById(R.id.button_confirm);
        TextView cancelButton = dialog.findViewById(R.id.button_cancel);
        TextView textMessage = dialog.findViewById(R.id.text_message);
        textMessage.setText(getResources().getString(R.string.server_maintain));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfo();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confriemLogout();
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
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
     * Reports only whether fine location is currently granted; no request is made.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkCameraPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Success and failure are handled the same way: camera access is requested again through the
     * presenter whenever it is still not granted.
     */
    @Override
    public void onPermission1Success(String permssion) {
        if (!checkCameraPermissions()) {
            permissionPresenter.onPermssion1(this, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermission1Fail() {
        if (!checkCameraPermissions()) {
            permissionPresenter.onPermssion1(this, Manifest.permission.CAMERA);
        }
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before leaving for the settings screen.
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

    // navigating user to app settings
    private void openSettings(final Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI with this app's name opens the settings page for this specific app rather
        // than the general settings list.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The screen is started for a result with request code 101.
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Debounce lock for onClickItem. It is set on an accepted tap and cleared 2000 ms later by a
     * Handler post on the main thread.
     */
    public boolean isClick = false;
}
