/*
 * Builds the node's single "Options" tab and moves values between its Swing widgets and a settings
 * object. The panel is a three-column grid: a label, an optional checkbox, and an input, one row
 * per parameter. Before Id, After Id, Limit and Deleted at Order each have a checkbox that enables
 * its input through updateComponents. Collection Id and Result Format have an empty placeholder in
 * place of a checkbox. saveSettingsTo copies every widget into nodeSettings, validates it and
 * writes it out. loadSettingsFrom does the reverse and then refreshes which inputs are enabled.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentitiesforacollectionid;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

class RetrieveDeletedEntitiesForACollectionIdNodeDialog
		extends NodeDialogPane {

	/**
	 * Holds values only briefly during a save or load: each call overwrites it from the widgets or
	 * from the incoming settings before it is read.
	 */
	private final RetrieveDeletedEntitiesForACollectionIdNodeSettings nodeSettings =
			new RetrieveDeletedEntitiesForACollectionIdNodeSettings();

	/**
	 * All widget fields are assigned by createOptionsPanel, which the constructor runs, so they
	 * are non-null by the time the framework calls load or save.
	 */
	private JTextField collectionId;
	private JTextField beforeId;
	private JCheckBox beforeIdEnabled;
	private JTextField afterId;
	private JCheckBox afterIdEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JComboBox<String> deletedAtOrder;
	private JCheckBox deletedAtOrderEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	RetrieveDeletedEntitiesForACollectionIdNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each row must reset gridx, weightx,
		// fill and anchor before adding its label, or it inherits the previous row's values.
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton collectionIdLabel = new LabelButton("Collection Id:");
		panel.add(collectionIdLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		// The empty label fills the checkbox column, so the text field still lands in column 2 and
		// lines up with the gated inputs below.
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		collectionId = new JTextField(30);
		panel.add(collectionId, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton beforeIdLabel = new LabelButton("Before Id:");
		panel.add(beforeIdLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		beforeIdEnabled = new JCheckBox();
		// Only the checkbox's own action events reach this listener; changing the selection with
		// setSelected does not fire an ActionEvent.
		beforeIdEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox in code, which fires no action event, so
		// updateComponents must be called here explicitly.
		beforeIdLabel.addActionListener(e -> {
			beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(beforeIdEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		beforeId = new JTextField(30);
		panel.add(beforeId, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton afterIdLabel = new LabelButton("After Id:");
		panel.add(afterIdLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		afterIdEnabled = new JCheckBox();
		afterIdEnabled.addActionListener(e -> updateComponents());
		afterIdLabel.addActionListener(e -> {
			afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(afterIdEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		afterId = new JTextField(30);
		panel.add(afterId, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Bounds and default come from the settings constants, and the step of 1 moves the value
		// one whole number per arrow click.
		limit = new JSpinner(new SpinnerNumberModel(
				RetrieveDeletedEntitiesForACollectionIdNodeSettings.LIMIT_DEFAULT_VALUE,
				RetrieveDeletedEntitiesForACollectionIdNodeSettings.LIMIT_MINIMUM_VALUE,
				RetrieveDeletedEntitiesForACollectionIdNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)
		));
		panel.add(limit, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton deletedAtOrderLabel = new LabelButton("Deleted at Order:");
		panel.add(deletedAtOrderLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		deletedAtOrderEnabled = new JCheckBox();
		deletedAtOrderEnabled.addActionListener(e -> updateComponents());
		deletedAtOrderLabel.addActionListener(e -> {
			deletedAtOrderEnabled.setSelected(!deletedAtOrderEnabled.isSelected());
			updateComponents();
		});
		panel.add(deletedAtOrderEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		deletedAtOrder = new JComboBox<>(
				RetrieveDeletedEntitiesForACollectionIdNodeSettings.DELETED_AT_ORDER_VALUES
		);
		panel.add(deletedAtOrder, constraints);
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		// Result Format has no checkbox and so is always sent; the empty label below keeps its
		// combo box in column 2.
		panel.add(new LabelButton("Result Format:"), constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(
				RetrieveDeletedEntitiesForACollectionIdNodeSettings.MAPPERS
		);
		// A custom renderer is needed because the items are ResponseMapper objects rather than
		// strings.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);
		constraints.gridy++;
		return panel;
	}

	/**
	 * Sets each gated input's enabled state from its checkbox. It does not clear the input's
	 * value, so text typed into a disabled field is kept and saved.
	 */
	private void updateComponents() {
		beforeId.setEnabled(beforeIdEnabled.isSelected());
		afterId.setEnabled(afterIdEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		deletedAtOrder.setEnabled(deletedAtOrderEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.collectionId(collectionId.getText());
		// The value is saved even when its checkbox is off, so turning an option off and on again
		// restores what was typed.
		nodeSettings.beforeId(beforeId.getText());
		nodeSettings.beforeIdEnabled(beforeIdEnabled.isSelected());
		nodeSettings.afterId(afterId.getText());
		nodeSettings.afterIdEnabled(afterIdEnabled.isSelected());
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.deletedAtOrder((String) deletedAtOrder.getSelectedItem());
		nodeSettings.deletedAtOrderEnabled(deletedAtOrderEnabled.isSelected());
		// Only the mapper's identifier is stored; loadSettingsFrom turns it back into a mapper
		// through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// If validation throws, saveSettingsTo below is skipped and the settings are not written,
		// even though nodeSettings already holds the new values.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		collectionId.setText(nodeSettings.collectionId());
		beforeId.setText(nodeSettings.beforeId());
		beforeIdEnabled.setSelected(nodeSettings.beforeIdEnabled());
		afterId.setText(nodeSettings.afterId());
		afterIdEnabled.setSelected(nodeSettings.afterIdEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		// For a non-editable JComboBox, a value that is not among DELETED_AT_ORDER_VALUES leaves
		// the current selection unchanged.
		deletedAtOrder.setSelectedItem(nodeSettings.deletedAtOrder());
		deletedAtOrderEnabled.setSelected(nodeSettings.deletedAtOrderEnabled());
		// The selection only changes if getResponseMapper returns an element that equals one of
		// MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// The setSelected calls above fire no action events, so the enabled state has to be
		// refreshed here to match the loaded flags.
		updateComponents();
	}
}
