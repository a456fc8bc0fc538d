/*
 * Builds the Swing options tab for the set-repeat-mode node, with a state field, a device id field
 * behind a checkbox, and a result format combo box. All of them sit in one GridBagLayout panel. On
 * load, the dialog fills its own settings instance and copies the values into the widgets. On
 * save, it copies the widgets back, validates, and writes. updateComponents keeps the device id
 * field enabled only while its checkbox is ticked.
 */
package com.bratavan.nodes.spotify.v1.operation.setrepeatmodeonusersplayback;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SetRepeatModeOnUsersPlaybackNodeDialog extends NodeDialogPane {

	/**
	 * A working copy used only to move values between the widgets and NodeSettings. It is refilled
	 * on every load and overwritten on every save.
	 */
	private final SetRepeatModeOnUsersPlaybackNodeSettings nodeSettings = new SetRepeatModeOnUsersPlaybackNodeSettings();
	
	private JTextField state;
	private JTextField deviceId;
	private JCheckBox deviceIdEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	SetRepeatModeOnUsersPlaybackNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// One constraints object is reused for every row, so each row resets gridx, weightx, fill
		// and anchor before adding its label.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		
		// Every row has three columns: a right-aligned label, then a checkbox or a blank
		// placeholder, then a field that takes all the extra width (weightx 1).
		c.gridy = 0; 
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton stateLabel = new LabelButton("State:");
		
		
		panel.add(stateLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the checkbox column, so the state field lines up with the device
		// id field below it.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		state = new JTextField(30);
		panel.add(state, c);
		
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton deviceIdLabel = new LabelButton("Device Id:");
		
		
		panel.add(deviceIdLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		deviceIdEnabled = new JCheckBox();
		deviceIdEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox. setSelected fires no ActionEvent, so
		// updateComponents is called here directly.
		deviceIdLabel.addActionListener(e -> {
			deviceIdEnabled.setSelected(!deviceIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(deviceIdEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		deviceId = new JTextField(30);
		panel.add(deviceId, c);
		
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton resultFormatLabel = new LabelButton("Result Format:");
		
		
		panel.add(resultFormatLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// The combo box holds the mapper objects themselves, and a custom renderer draws them.
		resultFormat = new JComboBox<>(SetRepeatModeOnUsersPlaybackNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		
		c.gridy++;
		
		return panel;
	}

	private void updateComponents() {
		deviceId.setEnabled(deviceIdEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.state(state.getText());
		nodeSettings.deviceId(deviceId.getText());
		nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
		// The selected mapper is stored by its identifier string, which getResponseMapper matches
		// again on load.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before writing. An empty state throws InvalidSettingsException, and
		// nothing is saved.
		nodeSettings.validateSettings();
		
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		state.setText(nodeSettings.state());
		deviceId.setText(nodeSettings.deviceId());
		deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
		// This selects the mapper instance from MAPPERS. A stored format that matches no mapper
		// throws here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Called after setSelected, because programmatic selection does not trigger the checkbox
		// listener that enables the field.
		updateComponents();
	}
}
