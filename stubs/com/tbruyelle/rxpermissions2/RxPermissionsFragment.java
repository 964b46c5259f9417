// Stand-in for RxPermissions 2's headless fragment (com.tbruyelle.rxpermissions2), which is not served.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * Headless fragment that asks for permissions and reports the answer to the waiting emitter.
 * Requests made before it is attached are sent once it is created.
 */
public class RxPermissionsFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 42;

    private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
    private final List<String[]> queued = new ArrayList<>();
    private final List<Integer> queuedCodes = new ArrayList<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < queued.size(); i++) {
            requestPermissions(queued.get(i), queuedCodes.get(i));
        }
        queued.clear();
        queuedCodes.clear();
    }

    void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
        // Each request gets its own code, counting up from 42; the library uses 42 for every
        // request and matches answers by permission name.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, emitter);
        if (isAdded()) {
            requestPermissions(permissions, requestCode);
        } else {
            queued.add(permissions);
            queuedCodes.add(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ObservableEmitter<Boolean> emitter = pending.get(requestCode);
        if (emitter == null) return;
        pending.remove(requestCode);
        // An interrupted request comes back with no results and counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        emitter.onNext(granted);
        emitter.onComplete();
    }
}
