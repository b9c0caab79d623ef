/*
 * Lists installed text-to-speech engines. queryTtsEngines asks PackageManager for services
 * handling the TTS intent and turns each into a TtsEngineInfo through toEngineInfo, skipping
 * entries without a ServiceInfo. TTS_ENGINE_ORDER can sort that list, but it is not applied here,
 * so results keep the query order.
 */
package app.tts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.input_sogou.bean.TtsEngineInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TtsEngines {

    public static boolean isSystemService(ServiceInfo service) {
        ApplicationInfo app = service.applicationInfo;
        // A null applicationInfo counts as non-system.
        return app != null && (app.flags & 0x1) != 0; // FLAG_SYSTEM
    }

    public static TtsEngineInfo toEngineInfo(ResolveInfo resolveInfo, PackageManager pm) {
        ServiceInfo service = resolveInfo.serviceInfo;
        if (service == null) return null;

        TtsEngineInfo engine = new TtsEngineInfo();
        engine.name = service.packageName;

        CharSequence label = service.loadLabel(pm);
        // An empty or null label falls back to the service's class name.
        engine.label = TextUtils.isEmpty(label) ? service.name : label.toString();
        engine.icon = service.getIconResource();
        engine.priority = resolveInfo.priority;
        engine.system = isSystemService(service);
        return engine;
    }

    public static ArrayList<TtsEngineInfo> queryTtsEngines(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        List<ResolveInfo> services =
                pm.queryIntentServices(intent, PackageManager.GET_SERVICES);

        ArrayList<TtsEngineInfo> engines = new ArrayList<>(services.size());
        for (ResolveInfo ri : services) {
            TtsEngineInfo e = toEngineInfo(ri, pm);
            if (e != null) engines.add(e);
        }
        return engines;
    }

    /**
     * Ordered by (1) system vs non-system (system first), then (2) priority descending.
     */
    public static final Comparator<TtsEngineInfo> TTS_ENGINE_ORDER =
            (e1, e2) -> {
                // Example: a system engine with priority 0 sorts before a non-system one with
                // priority 100. Between two non-system engines with priorities 5 and 2, 2 − 5 = −3
                // puts the 5 first.
                if (e1.system && !e2.system) return -1;
                if (e2.system && !e1.system) return 1;
                return e2.priority - e1.priority;
            };
}
