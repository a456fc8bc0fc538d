/*
 * Builds the node's Options tab: a Category Id text field, Limit and Offset spinners that are each
 * switched on by a checkbox or by clicking their label, and a Result Format combo. The dialog
 * keeps its own settings object as a buffer. loadSettingsFrom reads the stored settings into that
 * object and pushes each value into a widget, then syncs which spinners are enabled.
 * saveSettingsTo goes the other way: it copies every widget into the object, validates it and
 * writes it out.
 */
package com.bratavan.nodes.spotify.v1.operation.getacategoriesplaylists;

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

class GetACategoriesPlaylistsNodeDialog extends NodeDialogPane {

	/**
	 * saveSettingsTo overwrites all six fields before writing, so no value left over from an
	 * earlier load reaches a save.
	 */
	private final GetACategoriesPlaylistsNodeSettings nodeSettings
			= new GetACategoriesPlaylistsNodeSettings();

	private JTextField categoryId;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	GetACategoriesPlaylistsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor, because values carry over from the previous cell. Column 0 holds the
		// right-aligned label, column 1 a checkbox or placeholder, and column 2 the input, which
		// stretches.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton categoryIdLabel
				= new LabelButton("Category Id:");
        panel.add(categoryIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills column 1 so the text field sits in column 2, lined up with the
		// spinners below.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		categoryId = new JTextField(30);
        panel.add(categoryId, c);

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
		limitEnabled.addActionListener(e -> updateComponents());
		// JCheckBox.setSelected fires no ActionEvent, so toggling from the label has to call
		// updateComponents itself.
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner runs from 1 to 50 in steps of 1 and starts at 20. The bounds are the same
		// constants the settings class declares.
		limit = new JSpinner(new SpinnerNumberModel(
				GetACategoriesPlaylistsNodeSettings.LIMIT_DEFAULT_VALUE,
				GetACategoriesPlaylistsNodeSettings.LIMIT_MINIMUM_VALUE,
				GetACategoriesPlaylistsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> updateComponents());
		offsetLabel.addActionListener(e -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// A SpinnerNumberModel with null minimum and maximum is unbounded, so any integer can be
		// entered, negatives included.
		offset = new JSpinner(new SpinnerNumberModel(
				GetACategoriesPlaylistsNodeSettings.OFFSET_DEFAULT_VALUE,
				GetACategoriesPlaylistsNodeSettings.OFFSET_MINIMUM_VALUE,
				GetACategoriesPlaylistsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(
				GetACategoriesPlaylistsNodeSettings.MAPPERS);
		// The combo holds the shared MAPPERS instances, and this renderer decides the text shown
		// for each one.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * A disabled spinner still keeps its value and saveSettingsTo still stores it; the enable
	 * flags decide whether the model sends it.
	 */
	private void updateComponents() {
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
	}

    @Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		nodeSettings.categoryId(categoryId.getText());
		// The cast holds because the spinner model was built from Integer values.
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset((Integer) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		// Only the mapper's identifier is stored; getResponseMapper turns it back into an instance
		// later.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat
				.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an empty Category Id throws and no
		// settings are saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

    @Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
			final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		categoryId.setText(nodeSettings.categoryId());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		// getResponseMapper returns one of the MAPPERS instances, the same objects the combo
		// holds, so setSelectedItem finds it. An identifier with no matching mapper throws
		// NoSuchElementException before this point.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// This runs last so the spinners' enabled state matches the restored checkboxes.
		updateComponents();
	}

}
