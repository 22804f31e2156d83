package cm.samlac.camerbroker.androidnews;

import cm.samlac.camerbroker.CamerBroker;

/**
 * Trigger the activation of the whole app
 *
 */
public class Application extends CamerBroker {

	/**
	 * Adds no behaviour of its own beyond the CamerBroker start-up.
	 */
	@Override
    public void onCreate() {
        super.onCreate();
    }
}
