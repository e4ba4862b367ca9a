/*
 * Sends a return-home command to the aircraft and shows a toast with the outcome. Type 0 targets
 * the aircraft's own position, and any other type targets the person's position from the map.
 * Nothing is sent until the map view reports ready.
 */
package app.map;

import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.network.BaseManager;
import com.briritor.widget.X8ToastUtil;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.core2.DroneHub;

public class ReturnHomeManager extends BaseManager {

    public static String message = "";

    public static void requestReturn(final X8sMainActivity activity , final int type) {
        if (!activity.getMapVideoController().getMapView().isReady()) {
            return;
        }


        // The current altitude goes with the target, and the map view's accuracy value is passed
        // as the speed argument.
        float alt = DroneHub.getInstance().getAircraft().getPositionInfo().getAltitude();
        float speed = activity.getMapVideoController().getMapView().getAccuracy();
        double lat = 0;
        double lng = 0;
        // Type 0 uses the aircraft's coordinates; otherwise the map supplies [latitude,
        // longitude], and a null result shows a failure toast and sends nothing.
        if (type == 0) {
            lat = DroneHub.getInstance().getAircraft().getLatitude();
            lng = DroneHub.getInstance().getAircraft().getLongitude();

        } else {

            double[] doubles = activity.getMapVideoController().getMapView().getPersonLocation();
            if (doubles == null) {
                X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_person_failed), Toast.LENGTH_SHORT);
                return;
            }
            lat = doubles[0];
            lng = doubles[1];
        }

        activity.getControlSender().sendReturnHome(alt, lat, lng, type, speed, new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.isSuccess()) {
                    // The success toast names the target: person for nonzero types, aircraft for
                    // type 0.
                    if (type != 0) {
                        X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_person), Toast.LENGTH_SHORT);
                    } else {
                        X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_drone), Toast.LENGTH_SHORT);
                    }
                } else {
                    // On failure, a toast appears only when no response object came back; a
                    // failure with a payload shows nothing.
                    if (o == null) {
                        X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }
        });
    }


}
