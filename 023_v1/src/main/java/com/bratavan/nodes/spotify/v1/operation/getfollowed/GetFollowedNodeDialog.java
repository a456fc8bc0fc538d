/*
 * Builds the single "Options" tab of the node dialog for the followed-items request: a type combo,
 * an "after" text field and a "limit" spinner that are each switched on by a checkbox, and a
 * result-format combo. Loading copies the stored settings into a private GetFollowedNodeSettings
 * and from there into the widgets. Saving runs the other way: it copies the widgets into that
 * object, validates it and writes it out. updateComponents keeps the text field and spinner
 * enabled only while their checkbox is ticked, and it has to run after every load so the enabled
 * state matches the loaded flags.
 */
package com.bratavan.nodes.spotify.v1.operation.getfollowed;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetFollowedNodeDialog extends NodeDialogPane {

	/**
	 * Staging object between widgets and stored settings: loaded values pass through it into the
	 * widgets, and on save the widget values are copied into it before validation and writing.
	 */
	private final GetFollowedNodeSettings nodeSettings = new GetFollowedNodeSettings();
	private JComboBox<String> type;
	private JTextField after;
	private JCheckBox afterEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	GetFollowedNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each braced block lays out one row. The label sits in column 0 anchored east, column 1
		// holds a checkbox or an empty placeholder, and the editor goes in column 2. Only the
		// editor gets weightx 1 and horizontal fill, so only that column widens with the dialog.
		// Each block ends by moving gridy to the next row.
		c.gridy = 0;
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			var typeLabel = new LabelButton("Type:");
			panel.add(typeLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// This row has no optional toggle, so an empty label occupies the checkbox column
			// instead.
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			type = new JComboBox<>(GetFollowedNodeSettings.TYPE_VALUES);
			panel.add(type, c);

			c.gridy++;
		}
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			var afterLabel = new LabelButton("After:");
			panel.add(afterLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			afterEnabled = new JCheckBox();
			afterEnabled.addActionListener(e -> updateComponents());
			// Clicking the label also flips the checkbox. setSelected does not fire the checkbox's
			// action listeners, so updateComponents has to be called here explicitly.
			afterLabel.addActionListener(e -> {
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
		}
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			var limitLabel = new LabelButton("Limit:");
			panel.add(limitLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			limitEnabled = new JCheckBox();
			limitEnabled.addActionListener(e -> updateComponents());
			limitLabel.addActionListener(e -> {
				limitEnabled.setSelected(!limitEnabled.isSelected());
				updateComponents();
			});
			panel.add(limitEnabled, c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			// The bounds come from the settings constants (default 20, range 1 to 50, step 1), so
			// the arrows cannot move the value outside what the settings declare.
			limit = new JSpinner(new SpinnerNumberModel(
					GetFollowedNodeSettings.LIMIT_DEFAULT_VALUE.intValue(),
					GetFollowedNodeSettings.LIMIT_MINIMUM_VALUE.intValue(),
					GetFollowedNodeSettings.LIMIT_MAXIMUM_VALUE.intValue(), 1));
			panel.add(limit, c);

			c.gridy++;
		}
		{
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

			resultFormat = new JComboBox<>(GetFollowedNodeSettings.MAPPERS);
			// The combo holds ResponseMapper objects rather than strings, so a dedicated renderer
			// decides how each entry is displayed.
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);

			c.gridy++;
		}

		return panel;
	}

	/**
	 * The enabled state only affects editing: the text and the limit value are still saved while
	 * disabled, and the model decides whether to send them by reading the enabled flags.
	 */
	private void updateComponents() {
		after.setEnabled(afterEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.type((String) type.getSelectedItem());
		nodeSettings.after(after.getText());
		nodeSettings.afterEnabled(afterEnabled.isSelected());
		// The cast to Integer holds because the spinner model was built from int values.
		nodeSettings.limit(((Integer) limit.getValue()));
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		// Only the mapper's identifier is stored; GetFollowedNodeSettings.getResponseMapper
		// resolves it back to a mapper object when needed.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so a missing type or result format raises
		// InvalidSettingsException and nothing is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		type.setSelectedItem(nodeSettings.type());
		after.setText(nodeSettings.after());
		afterEnabled.setSelected(nodeSettings.afterEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Brings the text field and spinner enabled state in line with the checkbox values just
		// loaded.
		updateComponents();
	}

}
