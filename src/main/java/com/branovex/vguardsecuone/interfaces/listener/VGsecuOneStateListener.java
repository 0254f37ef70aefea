package com.branovex.vguardsecuone.interfaces.listener;

/**
 * Hears the state of the connection to the V-Guard secuOne app.
 */
public interface VGsecuOneStateListener {

	public void onVGsecuOneConnected();

	public void onVGsecuOneDisconnected();

	/**
	 * The connection dropped without stopVGuard being called.
	 */
	public void onVGsecuOneForceStopped();
}
