// Stand-in for the Yandex Metrica SDK (com.yandex.metrica), which no registry serves.
// Analytics are not rebuilt: the activity reports go nowhere.
package com.yandex.metrica;

import android.app.Activity;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void onResumeActivity(Activity activity) {
    }

    public static void onPauseActivity(Activity activity) {
    }
}
