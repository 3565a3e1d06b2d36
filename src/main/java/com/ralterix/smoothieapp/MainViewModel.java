/*
 * Holds two LiveData flags, both false at first: the pro flag, set from the host's isPro by
 * initializeMainViewModel or directly by setProUpgradeFlag, and splashStarted, set by startSplash.
 * Only the pro flag is exposed, and only as read-only LiveData.
 */
package com.ralterix.smoothieapp;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shares the pro flag with the app's screens and notes when the splash starts.
 */
public class MainViewModel extends ViewModel {

    private final MutableLiveData<Boolean> proUpgradeFlag = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> splashStarted = new MutableLiveData<>(false);

    public void initializeMainViewModel(InterfaceMain main) {
        // LiveData.setValue must run on the main thread, so call this from the UI thread.
        proUpgradeFlag.setValue(main.isPro());
    }

    public void setProUpgradeFlag(boolean pro) {
        proUpgradeFlag.setValue(pro);
    }

    public void startSplash() {
        splashStarted.setValue(true);
    }

    public LiveData<Boolean> getProUpgradeFlag() {
        return proUpgradeFlag;
    }
}
