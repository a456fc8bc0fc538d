/*
 * Builds the single Options tab of a KNIME node dialog and moves values between its Swing widgets
 * and a private settings object. The tab is a grid of rows. Each row has a right-aligned label, a
 * middle column holding either an enabling checkbox or an empty placeholder, and an input field
 * that stretches. Entity id, card id and result format are always active, while the other five
 * inputs are switched on and off by their checkboxes through updateComponents. loadSettingsFrom
 * fills the widgets from stored settings and then refreshes enabled states; saveSettingsTo copies
 * the widgets back, validates and writes out.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppressreferencessinglecard;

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

class LookupPressReferencesSingleCardNodeDialog extends NodeDialogPane {
	/**
	 * Working copy used as the go-between in both directions: widgets are copied into it before a
	 * save, and stored settings are read into it before a load.
	 */
	private final LookupPressReferencesSingleCardNodeSettings nodeSettings = new LookupPressReferencesSingleCardNodeSettings();
	private JTextField entityId;
	private JTextField cardId;
	private JTextField cardFieldIds;
	/**
	 * Each ...Enabled checkbox pairs with the input in the same row and is saved as its own flag,
	 * so a disabled field keeps its text; the flag, not the text, decides whether the value is
	 * used.
	 */
	private JCheckBox cardFieldIdsEnabled;
	private JTextField afterId;
	private JCheckBox afterIdEnabled;
	private JTextField beforeId;
	private JCheckBox beforeIdEnabled;
	private JTextField order;
	private JCheckBox orderEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * All widgets are created inside createOptionsPanel, so every field is non-null before any
	 * load or save call.
	 */
	LookupPressReferencesSingleCardNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	
	/**
	 * Rows are laid out top to bottom by bumping gridy and resetting gridx to 0. weightx is 0 for
	 * the label and checkbox columns and 1 for the input column, so only the inputs take extra
	 * width. The shared constraints object is mutated in place, so each row must reset fill,
	 * anchor and weightx before adding its label.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Placeholder occupies the middle column for a required field, which has no checkbox.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton cardIdLabel = new LabelButton("Card Id:");
		panel.add(cardIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardId = new JTextField(30);
		panel.add(cardId, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton cardFieldIdsLabel = new LabelButton("Card Field Ids:");
		panel.add(cardFieldIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		cardFieldIdsEnabled = new JCheckBox();
		cardFieldIdsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox as well. setSelected does not fire the checkbox's
		// action listeners, so updateComponents is called directly here.
		cardFieldIdsLabel.addActionListener(e -> { cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected()); updateComponents(); });
		panel.add(cardFieldIdsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardFieldIds = new JTextField(30);
		panel.add(cardFieldIds, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton afterIdLabel = new LabelButton("After Id:");
		panel.add(afterIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		afterIdEnabled = new JCheckBox();
		afterIdEnabled.addActionListener(e -> updateComponents());
		afterIdLabel.addActionListener(e -> { afterIdEnabled.setSelected(!afterIdEnabled.isSelected()); updateComponents(); });
		panel.add(afterIdEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		afterId = new JTextField(30);
		panel.add(afterId, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton beforeIdLabel = new LabelButton("Before Id:");
		panel.add(beforeIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		beforeIdEnabled = new JCheckBox();
		beforeIdEnabled.addActionListener(e -> updateComponents());
		beforeIdLabel.addActionListener(e -> { beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected()); updateComponents(); });
		panel.add(beforeIdEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		beforeId = new JTextField(30);
		panel.add(beforeId, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton orderLabel = new LabelButton("Order:");
		panel.add(orderLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		orderEnabled = new JCheckBox();
		orderEnabled.addActionListener(e -> updateComponents());
		orderLabel.addActionListener(e -> { orderEnabled.setSelected(!orderEnabled.isSelected()); updateComponents(); });
		panel.add(orderEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		order = new JTextField(30);
		panel.add(order, c);
		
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
		limitLabel.addActionListener(e -> { limitEnabled.setSelected(!limitEnabled.isSelected()); updateComponents(); });
		panel.add(limitEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Start value, bounds and the step of 1 come from the settings constants, so the spinner
		// keeps the limit inside that range.
		limit = new JSpinner(new SpinnerNumberModel(
				LookupPressReferencesSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
				LookupPressReferencesSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
				LookupPressReferencesSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(limit, c);
		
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
		// Choices are the settings' mapper list; the custom renderer decides how each mapper is
		// displayed.
		resultFormat = new JComboBox<>(LookupPressReferencesSingleCardNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}
	
	
	/**
	 * Syncs each optional input's enabled state with its checkbox. It is called from every
	 * checkbox and label listener and after loading, because setting checkboxes in code fires no
	 * listener.
	 */
	private void updateComponents() {
		cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
		afterId.setEnabled(afterIdEnabled.isSelected());
		beforeId.setEnabled(beforeIdEnabled.isSelected());
		order.setEnabled(orderEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}


	/**
	 * Copies every widget into nodeSettings, then validates before writing. If validateSettings
	 * throws, nothing is written and the exception propagates, so invalid values are not stored.
	 * The result format is stored as the selected mapper's identifier, not the mapper object.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.entityId(entityId.getText());
		nodeSettings.cardId(cardId.getText());
		nodeSettings.cardFieldIds(cardFieldIds.getText());
		nodeSettings.cardFieldIdsEnabled(cardFieldIdsEnabled.isSelected());
		nodeSettings.afterId(afterId.getText());
		nodeSettings.afterIdEnabled(afterIdEnabled.isSelected());
		nodeSettings.beforeId(beforeId.getText());
		nodeSettings.beforeIdEnabled(beforeIdEnabled.isSelected());
		nodeSettings.order(order.getText());
		nodeSettings.orderEnabled(orderEnabled.isSelected());
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	
	/**
	 * Reads stored settings into nodeSettings and then pushes each value into its widget.
	 * updateComponents runs last because the checkboxes were set in code. The result format is
	 * selected by the mapper object the settings return.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		entityId.setText(nodeSettings.entityId());
		cardId.setText(nodeSettings.cardId());
		cardFieldIds.setText(nodeSettings.cardFieldIds());
		cardFieldIdsEnabled.setSelected(nodeSettings.cardFieldIdsEnabled());
		afterId.setText(nodeSettings.afterId());
		afterIdEnabled.setSelected(nodeSettings.afterIdEnabled());
		beforeId.setText(nodeSettings.beforeId());
		beforeIdEnabled.setSelected(nodeSettings.beforeIdEnabled());
		order.setText(nodeSettings.order());
		orderEnabled.setSelected(nodeSettings.orderEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
