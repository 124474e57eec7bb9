package dalravex.cardrec;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the device's orientation (0, 90, 180 or 270 degrees) in the capture screen's state and
 * redraws the viewfinder when it turns.
 */
final class RotationListener extends OrientationEventListener {
	private final CaptureActivity activity;

	RotationListener(Context context, CaptureActivity activity, int rate) {
		super(context, rate);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		int rounded = ((orientation + 45) / 90 % 4) * 90;
		if (rounded != activity.state) {
			activity.state = rounded;
			if (activity.getViewfinder() != null) {
				activity.getViewfinder().postInvalidate();
			}
		}
	}
}
