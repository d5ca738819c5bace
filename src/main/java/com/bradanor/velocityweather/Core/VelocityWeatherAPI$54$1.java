/*
 * Merges the histories and cones gathered in the shared request state into TropicalHurricane
 * objects on a worker thread. It then posts the list through the Handler.
 */
package com.bradanor.velocityweather.Core;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

final class VelocityWeatherAPI$54$1 implements Runnable {
    final VelocityWeatherAPI$54 owner;
    final Handler handler_;
    final VelocityWeatherAPI$RequestState data_;

    VelocityWeatherAPI$54$1(VelocityWeatherAPI$54 owner, VelocityWeatherAPI$RequestState data, Handler handler) {
        this.owner = owner;
        data_ = data;
        handler_ = handler;
    }

    @Override
    public final void run() {
        List<TropicalHurricane> hurricanes = new ArrayList<>();
        // When any history exists, histories drive the list. For histories [A, B] and cones [B,
        // C], the result is A with the shared "Null Cone" and B with cone B; cone C appears
        // nowhere.
        if (!data_.histories.isEmpty()) {
            TropicalCone nullCone = new TropicalCone("Null Cone");
            for (TropicalHistory tropicalHistory : data_.histories) {
                hurricanes.add(new TropicalHurricane(tropicalHistory.getName(), tropicalHistory, nullCone));
            }
            // attach each cone to the first hurricane whose history has the same name
            for (TropicalCone cone : data_.cones) {
                for (TropicalHurricane store : hurricanes) {
                    // TextUtils.equals treats two nulls as equal. When two histories share a name,
                    // only the first gets the cone; when two cones share a name, the later one
                    // overwrites the earlier on that hurricane.
                    if (TextUtils.equals(cone.getName(), store.getHistory().getName())) {
                        store.setCone(cone);
                        break;
                    }
                }
            }
        } else {
            // With no histories, each cone becomes a hurricane and all of them share one "Null
            // History" instance; if cones are empty too, an empty list is posted.
            TropicalHistory nullHistory = new TropicalHistory("Null History");
            for (TropicalCone tropicalCone : data_.cones) {
                hurricanes.add(new TropicalHurricane(tropicalCone.getName(), nullHistory, tropicalCone));
            }
        }

        handler_.post(new VelocityWeatherAPI$54$1$1(this, hurricanes));
    }
}
