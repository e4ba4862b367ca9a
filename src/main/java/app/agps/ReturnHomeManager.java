/*
 * Sends a return-home command whose target is the aircraft's own position (mode 0) or a point read
 * from the map (any other mode), then reports the outcome with a toast. The request carries the
 * aircraft's current altitude and the map zoom, and nothing happens until the map reports it is
 * ready.
 */
package app.agps;

import android.widget.Toast;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.core2.DroneHub;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.network.BaseManager;
import com.briritor.widget.X8ToastUtil;

public class ReturnHomeManager extends BaseManager {
    public static String message ="";

    public static void returnHome(final X8sMainActivity activity, final int mode) {

        // Returns silently, with no toast, while the map is not ready, since both the zoom and the
        // bounds below are read from it.
        if (!activity.getMainPanelController().getMapView().isMapReady()) {
            return;
        }

        float altitude = DroneHub.getInstance().getAircraft().getPosition().getAltitude();
        double tarLatitude;
        double tarLongitude;

        // The map zoom level is what is passed as the towards argument of the command.
        float towards = activity.getMainPanelController().getMapView().getZoom();

        if (mode == 0) {
            tarLatitude = DroneHub.getInstance().getAircraft().getLatitude();
            tarLongitude = DroneHub.getInstance().getAircraft().getLongitude();

        } else {
            // Elements 0 and 1 of this array are used as the target latitude and longitude; a null
            // array shows the failure toast and sends no command.
            double[] targetLocation = activity.getMainPanelController().getMapView().getBounds();

            if (targetLocation == null) {
                X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_person_failed), Toast.LENGTH_SHORT);
                return;
            }

            tarLatitude = targetLocation[0];
            tarLongitude = targetLocation[1];
        }


        activity.getFlightDataManager().sendReturnHome(altitude, tarLatitude, tarLongitude, mode, towards, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object datas) {
                // On success the toast text depends on mode: any non-zero mode shows the person
                // message, mode 0 the drone message.
                if (result.isSuccess()) {

                    if(mode!=0){
                        X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_person), Toast.LENGTH_SHORT);

                    }else {
                        X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_drone), Toast.LENGTH_SHORT);
                    }
                } else {
                    // A failed result that carries data shows no toast; only a failure with null
                    // data shows the generic failure message.
                    if(datas!=null){
                        return;
                    }

                    X8ToastUtil.showToast(activity, activity.getString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
