/*
 * Builds the Swing options tab for the recently-played node and moves values between its widgets
 * and a GetRecentlyPlayedNodeSettings instance. Each of limit, after and before gets a clickable
 * label, an enable checkbox and a spinner, and the checkbox decides whether that spinner can be
 * edited. loadSettingsFrom first fills the settings object from the stored settings and then
 * pushes its values into the widgets. saveSettingsTo goes the other way and validates before
 * writing. Both depend on createOptionsPanel having run in the constructor, because the widget
 * fields are null until then.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecentlyplayed;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog for the get-recently-played node.
 */
class GetRecentlyPlayedNodeDialog extends NodeDialogPane {

	/**
	 * Holds values between widgets and storage: load reads into it before filling the widgets, and
	 * save copies the widgets into it before writing.
	 */
	private final GetRecentlyPlayedNodeSettings nodeSettings;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JSpinner after;

	private JCheckBox afterEnabled;

	private JSpinner before;

	private JCheckBox beforeEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Constructor.
	 */
	GetRecentlyPlayedNodeDialog() {
		nodeSettings = new GetRecentlyPlayedNodeSettings();
		// The panel is built here so the widget fields exist before the framework calls
		// loadSettingsFrom.
		addTab("Options", createOptionsPanel());
	}

	/**
	 * @return options panel
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor that earlier cells left changed.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox in code, and setSelected fires no action event,
		// so updateComponents must be called here as well.
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Starts at the default of 20 and is bounded to 1..50 in steps of 1.
		limit = new JSpinner(new SpinnerNumberModel(GetRecentlyPlayedNodeSettings.LIMIT_DEFAULT_VALUE,
				GetRecentlyPlayedNodeSettings.LIMIT_MINIMUM_VALUE, GetRecentlyPlayedNodeSettings.LIMIT_MAXIMUM_VALUE,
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
		afterEnabled.addActionListener(e -> updateComponents());
		afterLabel.addActionListener(e -> {
			afterEnabled.setSelected(!afterEnabled.isSelected());
			updateComponents();
		});
		panel.add(afterEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The minimum and maximum are null, which SpinnerNumberModel treats as no bound, so any
		// int can be entered.
		after = new JSpinner(
				new SpinnerNumberModel(GetRecentlyPlayedNodeSettings.AFTER_DEFAULT_VALUE,
						GetRecentlyPlayedNodeSettings.AFTER_MINIMUM_VALUE, GetRecentlyPlayedNodeSettings.AFTER_MAXIMUM_VALUE,
						Integer.valueOf(1)));
		panel.add(after, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton beforeLabel = new LabelButton("Before:");
		panel.add(beforeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		beforeEnabled = new JCheckBox();
		beforeEnabled.addActionListener(e -> updateComponents());
		beforeLabel.addActionListener(e -> {
			beforeEnabled.setSelected(!beforeEnabled.isSelected());
			updateComponents();
		});
		panel.add(beforeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		before = new JSpinner(
				new SpinnerNumberModel(GetRecentlyPlayedNodeSettings.BEFORE_DEFAULT_VALUE,
						GetRecentlyPlayedNodeSettings.BEFORE_MINIMUM_VALUE, GetRecentlyPlayedNodeSettings.BEFORE_MAXIMUM_VALUE,
						Integer.valueOf(1)));
		panel.add(before, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Fills the checkbox column so that the combo box lines up with the spinners above it.
		panel.add(new JLabel(""), c); // placeholder
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are the shared MAPPERS instances, so loadSettingsFrom can select the object
		// returned by getResponseMapper.
		resultFormat = new JComboBox<>(GetRecentlyPlayedNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Update the components in the dialog.
	 */
	private void updateComponents() {
		// Only the enabled state changes here; a disabled spinner keeps its value, and that value
		// is still saved.
		limit.setEnabled(limitEnabled.isSelected());
		after.setEnabled(afterEnabled.isSelected());
		before.setEnabled(beforeEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.after((int) after.getValue());
		nodeSettings.afterEnabled(afterEnabled.isSelected());
		nodeSettings.before((int) before.getValue());
		nodeSettings.beforeEnabled(beforeEnabled.isSelected());
		// Stores the identifier, not the mapper object. The call assumes an item is selected,
		// which holds from construction because the combo box is built from a non-empty array.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an empty identifier stops the save with
		// InvalidSettingsException and nothing is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		after.setValue(nodeSettings.after());
		afterEnabled.setSelected(nodeSettings.afterEnabled());
		before.setValue(nodeSettings.before());
		beforeEnabled.setSelected(nodeSettings.beforeEnabled());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry of MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed because setSelected above fires no action event; without this call the spinners
		// would keep the enabled state from the previous load.
		updateComponents();
	}

}
