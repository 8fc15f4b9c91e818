/*
 * Shows the employer's sign-in form and acts as its own login callback. A tap starts
 * LoginPrecenter with the typed id and password. Success marks the session as an employer one in
 * Globals and opens Home with "isOwner". Failure shows the given reason in a long toast.
 */
package com.zenleza.punpop.sso.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenleza.punpop.sso.Home;
import com.zenleza.punpop.sso.Presenter.LoginPrecenter;
import com.zenleza.punpop.sso.R;
import com.zenleza.punpop.sso.model.Globals;

/**
 * Sign-in tab for employers. On success Home opens in its employer form ("isOwner" = true).
 */
public class LoginFragmentOwner extends Fragment implements LoginPrecenter.MainCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment_owner, container, false);
        final EditText idText = (EditText) view.findViewById(R.id.login_owner_id);
        final EditText passwordText = (EditText) view.findViewById(R.id.login_owner_password);
        Button loginBtn = (Button) view.findViewById(R.id.login_owner_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the insured tab, no progress bar is shown here, because this fragment,
                // not LoginActivity, receives the outcome.
                new LoginPrecenter(LoginFragmentOwner.this).login(getActivity(), idText.getText().toString(), passwordText.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onLoginSuccess() {
        // The flag is set before Home starts, so Home sees an employer session from its first
        // read.
        Globals.getInstance().setOwner(true);
        Intent intent = new Intent(getActivity(), Home.class);
        intent.putExtra("isOwner", true);
        startActivity(intent);
    }

    @Override
    public void onLoginFail(String reason) {
        // The reason text from LoginPrecenter is shown as given.
        Toast.makeText(getActivity().getApplicationContext(), reason, Toast.LENGTH_LONG).show();
    }
}
