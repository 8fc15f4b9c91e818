/*
 * Loads the user's profile into the Globals singleton in two stages. getUserinfoNew requests the
 * user info and, on success, stores the name, change-reason labels and values, hospital name, id
 * number and card expiry. It then starts the dental and old total requests side by side. Each
 * total writes its value to Globals and raises the shared totalsIn count, and whichever reply
 * brings the count to 2 calls onDataprofileSuccess; any failure along the way calls
 * onDataprofileFail instead.
 */
package com.zenleza.punpop.sso.Presenter;

import android.content.Context;
import android.util.Log;

import com.zenleza.punpop.sso.Network.ApiClient;
import com.zenleza.punpop.sso.Network.ApiService;
import com.zenleza.punpop.sso.model.Globals;
import com.zenleza.punpop.sso.model.dentalInfo.DentalInfo;
import com.zenleza.punpop.sso.model.oldInfo.OldInfo;
import com.zenleza.punpop.sso.model.oldInfo.Sum;
import com.zenleza.punpop.sso.model.userInfo.ChangeReasonList;
import com.zenleza.punpop.sso.model.userInfo.Person;
import com.zenleza.punpop.sso.model.userInfo.PersonHospital;
import com.zenleza.punpop.sso.model.userInfo.UserInfoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GetUserInfoPrecenter {
    private MainCallback mainCallback ;
    /**
     * Counts the total replies received so far; both replies are observed on the main thread, so
     * the increments do not race. A total that fails does not increment the count.
     */
    private int totalsIn = 0;
    public GetUserInfoPrecenter(MainCallback mainCallback){
        this.mainCallback = mainCallback;
    }

    public void getUserinfoNew(String access_token, String refresh_token,Context context){
        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        apiService.getDataUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<UserInfoModel>() {
            @Override
            public void onSuccess(UserInfoModel userInfoModel) {
                Person person = userInfoModel.getPerson();
                PersonHospital personHospital = userInfoModel.getPersonHospital();
                List<ChangeReasonList> changeReasonList = userInfoModel.getChangeReasonList();

                // The two arrays are parallel: labels[i] and values[i] come from the same reason,
                // so a screen can show a label and use its value by index. An empty list gives
                // empty arrays, and the list must not be null.
                String[] labels = new String[changeReasonList.size()];
                String[] values = new String[changeReasonList.size()];

                for(int i =0 ; i < changeReasonList.size() ; i++){
                    ChangeReasonList reason = changeReasonList.get(i);
                    labels[i] = reason.getLabel();
                    values[i] = reason.getValue();
                }

                Globals g = Globals.getInstance();

                g.setName(person.getFirstName()+" "+person.getLastName());
                g.setChangeReason(labels);
                g.setChangeReasonValue(values);

                // An empty or null hospital name is stored as "-" so screens show a placeholder; the
                // card expiry below follows the same rule.
                if(personHospital.getHospitalName() != null && !personHospital.getHospitalName().equals("")){
                    g.setHospitalName(personHospital.getHospitalName());
                }else {
                    g.setHospitalName("-");
                }
                // The id number is stored as given, with no "-" placeholder, unlike the hospital
                // name and card expiry.
                g.setIdCard(person.getSsoNum());

                if(personHospital.getMselExpireDate() != null && !personHospital.getMselExpireDate().equals("")){
                    g.setCardEx(personHospital.getMselExpireDate());

                }else {
                    g.setCardEx("-");
                }

                // Each total is stored in Globals when its reply arrives; the second reply calls
                // onDataprofileSuccess, so the listener reads every field above and both totals.
                getDentalTotal(access_token,refresh_token,context);
                getOldTotal(access_token,refresh_token,context);

            }

            @Override
            public void onError(Throwable e) {
                // A failure here stops the chain: neither total is requested and the success
                // callback never runs.
                mainCallback.onDataprofileFail(e.getMessage());
            }
        });
    }



    public double getDentalTotal(String access_token, String refresh_token,Context context){
        // The reply arrives after this returns, so the returned value is 0; onSuccess stores the
        // real total in Globals.
        final double[] total = {0};

        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        apiService.getDataDentalInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<DentalInfo>() {
            @Override
            public void onSuccess(DentalInfo dentalInfo) {
                // The remaining balance arrives as text and is parsed, so "1500.50" becomes
                // 1500.5.
                double rbal = Double.parseDouble(dentalInfo.getYearRemainClaimBalance());
                total[0] = rbal;
                Globals.getInstance().setDentalTotal(rbal);
                // ++ runs before the comparison, so the first of the two replies, in either order,
                // raises the count to 1 and the second raises it to 2.
                if(++totalsIn == 2) mainCallback.onDataprofileSuccess();
            }

            @Override
            public void onError(Throwable e) {
                // A failed dental request leaves the count short of 2, so success is not reported
                // even if the old total arrives.
                mainCallback.onDataprofileFail(e.getMessage());
            }
        });

        return total[0];
    }

    public double getOldTotal(String access_token, String refresh_token,Context context){
        // As in getDentalTotal, the reply comes later, so this method returns the initial 0 and
        // the real total goes to Globals.
        final double[] total = {0};

        ApiService apiService = ApiClient.getClientCustomHeader(context,access_token,"Bearer "+access_token).create(ApiService.class);
        apiService.getDataOldInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<OldInfo>() {

            @Override
            public void onSuccess(OldInfo oldInfo) {
                Sum mySumOld = oldInfo.getSum();
                // getTotalPaid is already numeric, so unlike the dental balance no parsing is
                // needed.
                total[0] = mySumOld.getTotalPaid();
                Globals.getInstance().setOldTotal(total[0]);
                if(++totalsIn == 2) mainCallback.onDataprofileSuccess();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("punpop_log","getOldTotal onError : "+e.getMessage());
                // Like the dental error path, this reports failure and leaves totalsIn below 2.
                mainCallback.onDataprofileFail(e.getMessage());
            }
        });

        return total[0];
    }

    public interface MainCallback{
        void onDataprofileSuccess();
        void onDataprofileFail(String msg_error);
    }
}
