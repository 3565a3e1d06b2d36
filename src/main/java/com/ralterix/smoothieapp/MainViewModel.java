package com.ralterix.smoothieapp;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shares the pro flag and the start of the splash with the app's screens.
 */
public class MainViewModel extends ViewModel {

    private final MutableLiveData<Boolean> proUpgradeFlag = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> splashStarted = new MutableLiveData<>(false);

    public void initializeMainViewModel(InterfaceMain main) {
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

    public LiveData<Boolean> getSplashStarted() {
        return splashStarted;
    }
}
