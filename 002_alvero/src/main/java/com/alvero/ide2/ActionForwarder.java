/*
 * Forwards every action event to its settings panel, which then runs updateCpuOptionsEnabled.
 */
package com.alvero.ide2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
	
	final ProfilerSettingsPanel target;
	
	ActionForwarder(ProfilerSettingsPanel target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		target.updateCpuOptionsEnabled();
	}
}
