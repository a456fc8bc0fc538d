/*
 * Builds the Swing options tab for the node and copies values between its widgets and a
 * ListProjectApiKeysNodeSettings buffer. loadSettingsFrom fills the buffer from stored settings,
 * pushes each value into a widget and then syncs which fields are enabled. saveSettingsTo reads
 * every widget back into the buffer, validates it and writes it out. The limit and after fields
 * are optional: each has a checkbox, and updateComponents enables the field only while its box is
 * ticked, so the checkbox state, not the field contents, decides whether the value is used.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectapikeys;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("serial")
class ListProjectApiKeysNodeDialog extends NodeDialogPane {

	/**
	 * Working copy reused on every load and save; each save overwrites all six values from the
	 * widgets before writing them.
	 */
	private final ListProjectApiKeysNodeSettings nodeSettings = new ListProjectApiKeysNodeSettings();

	private JTextField projectId;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JTextField after;
	private JCheckBox afterEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	ListProjectApiKeysNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		// Each row is a three-column grid: a right-aligned label, an optional checkbox, then a
		// field that takes all extra width (weightx 1).
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton projectIdLabel = new LabelButton("Project Id:");
		panel.add(projectIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Rows without an optional value put an empty JLabel in the checkbox column so their
		// fields line up with the other rows.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectId = new JTextField(30);
		panel.add(projectId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		// Ticking the box directly fires this listener.
		limitEnabled.addActionListener((e) -> updateComponents());
		// Clicking the label toggles the box through setSelected, which fires no action event, so
		// updateComponents must be called here explicitly.
		limitLabel.addActionListener((e) -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Minimum and maximum are null in the settings, which SpinnerNumberModel treats as
		// unbounded; the step is 1 and the start value is the settings default of 20.
		limit = new JSpinner(new SpinnerNumberModel(ListProjectApiKeysNodeSettings.LIMIT_DEFAULT_VALUE,
				ListProjectApiKeysNodeSettings.LIMIT_MINIMUM_VALUE, ListProjectApiKeysNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton afterLabel = new LabelButton("After:");
		panel.add(afterLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		afterEnabled = new JCheckBox();
		afterEnabled.addActionListener((e) -> updateComponents());
		afterLabel.addActionListener((e) -> {
			afterEnabled.setSelected(!afterEnabled.isSelected());
			updateComponents();
		});
		panel.add(afterEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		after = new JTextField(30);
		panel.add(after, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(ListProjectApiKeysNodeSettings.MAPPERS);
		// Draws each mapper with ResponseMapper's own renderer instead of the default toString
		// text.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Disabling a field only greys it out; its value is kept and still saved, and only the
	 * checkbox decides whether it is used.
	 */
	private void updateComponents() {
		limit.setEnabled(limitEnabled.isSelected());
		after.setEnabled(afterEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.projectId(projectId.getText());
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.after(after.getText());
		nodeSettings.afterEnabled(afterEnabled.isSelected());
		// Stores the identifier rather than the mapper object, so getResponseMapper can look the
		// mapper up again after a reload.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before writing makes the save fail with InvalidSettingsException while
		// Project Id is empty, so incomplete settings are not stored.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		this.projectId.setText(nodeSettings.projectId());
		this.limit.setValue(nodeSettings.limit());
		this.limitEnabled.setSelected(nodeSettings.limitEnabled());
		this.after.setText(nodeSettings.after());
		this.afterEnabled.setSelected(nodeSettings.afterEnabled());
		// The mapper is found by the stored identifier; getResponseMapper throws if that
		// identifier matches no entry in MAPPERS.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed because the setSelected calls above fire no listeners, so field enablement would
		// otherwise not match the loaded checkboxes.
		updateComponents();
	}

}
