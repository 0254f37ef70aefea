/*
 * App-side callback that receives each reported rooting finding.
 */
package com.branovex.vguardsecuone.interfaces.listener;

import com.branovex.vguardsecuone.interfaces.threatmodel.RootingData;

public interface RootingDetectedListener {

	public void onRootingDetected(RootingData rootingData);
}
