package com.galnotra.sdk.base.observer;

/** Hears the game's main activity resume, as the SDK's lifecycle report posts it. */
public abstract class MainActivityLifeCycleObserver extends BaseObserver {
    @Override
    public final void onUpdate(int cmd, Object[] args) {
        if (cmd == Observables.CMD_MAIN_ACTIVITY_RESUME) {
            onMainActivityResume();
        }
    }

    protected void onMainActivityResume() {
    }
}
