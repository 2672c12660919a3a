// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): asks the activity for permissions and
// emits whether all of them are granted. request() is called before the activity starts, as its callers do.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // An empty permission list gives true here; RxPermissions throws IllegalArgumentException
        // instead.
        if (granted) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> result = PublishSubject.create();
        activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                grants -> result.onNext(!grants.containsValue(false))).launch(permissions);
        return result;
    }
}
