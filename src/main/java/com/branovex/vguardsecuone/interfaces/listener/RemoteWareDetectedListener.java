/*
 * App-side callback that receives each reported list of remote-control apps, without any alert
 * flag.
 */
package com.branovex.vguardsecuone.interfaces.listener;

import com.branovex.vguardsecuone.interfaces.threatmodel.RemoteWareData;

import java.util.List;

public interface RemoteWareDetectedListener {

	public void onRemoteWareDetected(List<RemoteWareData> remoteWareDataList);
}
