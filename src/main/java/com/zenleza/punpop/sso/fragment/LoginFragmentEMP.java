/*
 * Shows the insured person's sign-in form and, on a tap, starts a login with the typed id and
 * password. The host activity is cast to LoginActivity and serves both as owner of the progress
 * bar and as the login callback. This fragment therefore only works inside a LoginActivity.
 */
package com.zenleza.punpop.sso.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenleza.punpop.sso.LoginActivity;
import com.zenleza.punpop.sso.Presenter.LoginPrecenter;
import com.zenleza.punpop.sso.R;
import com.zenleza.punpop.sso.model.Globals;

/**
 * Sign-in tab for insured persons. LoginActivity receives the outcome: Home on success, the
 * wrong-password toast on failure.
 */
public class LoginFragmentEMP extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment_emp, container, false);
        final EditText idText = (EditText) view.findViewById(R.id.login_emp_id);
        final EditText passwordText = (EditText) view.findViewById(R.id.login_emp_password);
        Button loginBtn = (Button) view.findViewById(R.id.login_emp_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity loginActivity = (LoginActivity) getActivity();
                // The bar is shown before the request goes out; hiding it is left to the
                // activity's callbacks.
                loginActivity.showProgressBar(View.VISIBLE);
                // The owner flag is cleared before the request, so an earlier employer sign-in
                // does not carry into this one.
                Globals.getInstance().setOwner(false);
                new LoginPrecenter(loginActivity).login(loginActivity, idText.getText().toString(), passwordText.getText().toString());
            }
        });
        return view;
    }
}
