// Stand-in for the Yandex Metrica SDK (com.yandex.metrica), which no registry serves.
// Only the intent that binds the SDK's service.
package com.yandex.metrica;

import android.content.Context;
import android.content.Intent;

public class ay {
    /** An explicit intent for the metrica service of this application's package. */
    public static Intent c(Context context) {
        return new Intent(IMetricaService.class.getName())
                .setClassName(context.getPackageName(), "com.yandex.metrica.MetricaService");
    }
}
