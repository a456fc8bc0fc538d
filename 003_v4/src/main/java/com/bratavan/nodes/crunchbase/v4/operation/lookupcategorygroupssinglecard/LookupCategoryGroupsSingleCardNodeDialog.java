/*
 * Shows a Swing options tab for editing the settings of the category-group card lookup and moves
 * values between its widgets and a settings object. createOptionsPanel builds a grid of rows:
 * required values get a plain text field, optional ones get a checkbox that turns their input on
 * or off, and the last row picks the result format. updateComponents keeps each optional input's
 * enabled state in step with its checkbox. saveSettingsTo copies every widget into the settings
 * object, validates it and writes it out. loadSettingsFrom reads the stored settings back into the
 * widgets and then syncs the enabled states.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategorygroupssinglecard;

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

/**
 * <code>NodeDialog</code> for operation lookup (single)
 */
class LookupCategoryGroupsSingleCardNodeDialog extends NodeDialogPane {
	
	/**
	 * Working copy of the settings that the dialog fills on save and reads from on load; the
	 * widgets themselves hold the live values.
	 */
	private final LookupCategoryGroupsSingleCardNodeSettings nodeSettings = 
			new LookupCategoryGroupsSingleCardNodeSettings();
	
	/**
	 * Path values that are always sent, so they have no enabling checkbox.
	 */
	private JTextField entityId;
	private JTextField cardId;
	/**
	 * Each optional parameter pairs an input with a checkbox; the checkbox state is saved next to
	 * the value, so a value is kept even while its checkbox is cleared.
	 */
	private JTextField cardFieldIds;
	private JCheckBox cardFieldIdsEnabled;
	private JTextField afterId;
	private JCheckBox afterIdEnabled;
	private JTextField beforeId;
	private JCheckBox beforeIdEnabled;
	private JTextField order;
	private JCheckBox orderEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	/**
	 * Offers the mappers from the settings class, and the chosen one's identifier is what gets
	 * saved.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog for operation endpoint
	 */
	LookupCategoryGroupsSingleCardNodeDialog() {
		
		// The dialog has a single "Options" tab.
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays out rows of three columns: a label, then a checkbox or an empty placeholder, then the
	 * input. One GridBagConstraints object is reused throughout, and GridBagLayout copies it on
	 * each add. So every row resets gridx to 0, advances gridy, and resets weightx, fill and
	 * anchor before each column.
	 */
	private Component createOptionsPanel() {
		
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column so that required rows line up with optional
		// rows.
		panel.add(new JLabel(""), c);
		c.gridx++;
		
		// Only the input column gets horizontal weight, so it takes up all extra width when the
		// dialog is resized.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);
		c.gridy++;
		c.gridx = 0;
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton cardIdLabel = new LabelButton("Card Id:");
		panel.add(cardIdLabel, c);
		c.gridx++;
		
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardId = new JTextField(30);
		panel.add(cardId, c);
		c.gridy++;
		c.gridx = 0;
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton cardFieldIdsLabel = new LabelButton("Card Field Ids:");
		panel.add(cardFieldIdsLabel, c);
		c.gridx++;
		
		c.anchor = GridBagConstraints.WEST;
		cardFieldIdsEnabled = new JCheckBox();
		// Ticking the box directly refreshes which inputs are enabled.
		cardFieldIdsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox in code. setSelected fires no action event, so
		// updateComponents has to be called here explicitly.
		cardFieldIdsLabel.addActionListener(e -> {
			cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(cardFieldIdsEnabled, c);
		c.gridx++;
				
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardFieldIds = new JTextField(30);
		panel.add(cardFieldIds, c);
		c.gridy++;
		c.gridx = 0;
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton afterIdLabel = new LabelButton("After Id:");
		panel.add(afterIdLabel, c);
		c.gridx++;
		
		c.anchor = GridBagConstraints.WEST;
		afterIdEnabled = new JCheckBox();
		afterIdEnabled.addActionListener(e -> updateComponents());
		afterIdLabel.addActionListener(e -> {
			afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(afterIdEnabled, c);
		c.gridx++;
				
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		afterId = new JTextField(30);
		panel.add(afterId, c);
		c.gridy++;
		c.gridx = 0;
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton beforeIdLabel = new LabelButton("Before Id:");
		panel.add(beforeIdLabel, c);
		c.gridx++;
		
		c.anchor = GridBagConstraints.WEST;
		beforeIdEnabled = new JCheckBox();
		beforeIdEnabled.addActionListener(e -> updateComponents());
		beforeIdLabel.addActionListener(e -> {
			beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(beforeIdEnabled, c);
		c.gridx++;
				
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		beforeId = new JTextField(30);
		panel.add(beforeId, c);
		c.gridy++;
		c.gridx = 0;
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton orderLabel = new LabelButton("Order:");
		panel.add(orderLabel, c);
		c.gridx++;
		
		c.anchor = GridBagConstraints.WEST;
		orderEnabled = new JCheckBox();
		orderEnabled.addActionListener(e -> updateComponents());
		orderLabel.addActionListener(e -> {
			orderEnabled.setSelected(!orderEnabled.isSelected());
			updateComponents();
		});
		panel.add(orderEnabled, c);
		c.gridx++;
				
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		order = new JTextField(30);
		panel.add(order, c);
		c.gridy++;
		c.gridx = 0;
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton limitLabel = new LabelButton("Limit:");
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
				
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner's start value and bounds come from the settings class, with a step of 1. Its
		// value is therefore an Integer, which saveSettingsTo relies on when it casts.
		limit = new JSpinner(new SpinnerNumberModel(
				LookupCategoryGroupsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
				LookupCategoryGroupsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
				LookupCategoryGroupsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(limit, c);
		c.gridy++;
		c.gridx = 0;
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The custom renderer controls how each ResponseMapper entry is shown in the list.
		resultFormat = new JComboBox<>(LookupCategoryGroupsSingleCardNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		return panel;
	}
	
	/**
	 * Enables each optional input only while its checkbox is selected. It is called from every
	 * checkbox and label listener and at the end of loading.
	 */
	private void updateComponents() {
		cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
		afterId.setEnabled(afterIdEnabled.isSelected());
		beforeId.setEnabled(beforeIdEnabled.isSelected());
		order.setEnabled(orderEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}
	
	/**
	 * Copies all widgets into nodeSettings, disabled ones included. Validation runs before
	 * anything is written, so invalid input throws InvalidSettingsException and the settings are
	 * left unwritten.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		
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
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Loads the stored settings into nodeSettings first, then pushes each value into its widget.
	 */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		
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
		// The combo box selects the entry equal to the stored mapper; no entry changes if none
		// matches.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Setting checkboxes in code fires no listeners, so the enabled states must be refreshed
		// here or they would not match the loaded flags.
		updateComponents();
	}
}
