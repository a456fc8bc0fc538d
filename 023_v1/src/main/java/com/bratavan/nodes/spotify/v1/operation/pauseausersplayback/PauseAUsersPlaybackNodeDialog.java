/*
 * Builds the options tab for the pause-playback node and moves its values between the stored node
 * settings and the widgets. The tab offers an optional device id, whose text field is enabled only
 * while its checkbox is ticked, and a result format chosen from the settings' mapper list. On load
 * the dialog fills the widgets from the settings and syncs the enabled state. On save it copies
 * the widget values back, validates them and writes them out.
 */
package com.bratavan.nodes.spotify.v1.operation.pauseausersplayback;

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

class PauseAUsersPlaybackNodeDialog extends NodeDialogPane {

	/**
	 * Working copy that only carries values between the stored settings and the widgets; every
	 * load and every save overwrites its fields.
	 */
	private final PauseAUsersPlaybackNodeSettings nodeSettings = new PauseAUsersPlaybackNodeSettings();

	private JTextField deviceId;
	private JCheckBox deviceIdEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	PauseAUsersPlaybackNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);

		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		// The label also works as a button: clicking it flips the checkbox, so the user can toggle
		// the option by clicking its name.
		final LabelButton deviceIdLabel = new LabelButton("Device Id:");
		panel.add(deviceIdLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;

		deviceIdEnabled = new JCheckBox();
		deviceIdEnabled.addActionListener(e -> updateComponents());
		// Calling setSelected in code fires no action event, so updateComponents must be called
		// here to enable or disable the text field.
		deviceIdLabel.addActionListener(e -> {
			deviceIdEnabled.setSelected(!deviceIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(deviceIdEnabled, constraints);

		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		deviceId = new JTextField(30);
		panel.add(deviceId, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		panel.add(new LabelButton("Result Format:"), constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		// An empty placeholder in the checkbox column keeps the combo box lined up under the
		// device id text field.
		panel.add(new JLabel(""), constraints);

		constraints.gridx++;

		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(PauseAUsersPlaybackNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);

		constraints.gridy++;

		return panel;
	}

	private void updateComponents() {
		deviceId.setEnabled(deviceIdEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {

		nodeSettings.deviceId(deviceId.getText());
		nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
		// The combo box holds the mapper objects themselves, so the selection is cast back and
		// only its identifier string is stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before writing makes the dialog refuse to save an empty result format instead
		// of storing it.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
									final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		deviceId.setText(nodeSettings.deviceId());
		deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed because setSelected above does not trigger the checkbox listener; without it the
		// text field's enabled state could disagree with the checkbox.
		updateComponents();
	}
}
