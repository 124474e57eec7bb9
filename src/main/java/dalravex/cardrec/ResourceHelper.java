package dalravex.cardrec;

import android.content.Context;

/**
 * Finds the capture screen's resources by name in the context the scan was started with (the
 * SDK ships without an R of its own).
 */
final class ResourceHelper {
	private ResourceHelper() {
	}

	static int getResourceId(String type, String name) {
		Context context = CardRecognizer.getInstance().getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
