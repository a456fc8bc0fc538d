/*
 * Builds the node's options tab and copies values between its Swing widgets and a settings object.
 * Each row has a label in column 0, either a checkbox or an empty placeholder in column 1, and the
 * input in column 2. For each optional parameter, the checkbox decides whether its input is
 * enabled, and clicking the label toggles that checkbox. The constructor builds every widget
 * before the framework calls loadSettingsFrom, which fills the widgets and then syncs their
 * enabled state. saveSettingsTo reads the widgets back, validates, and only then writes the
 * settings.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacquisitionssinglecard;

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

class LookupAcquisitionsSingleCardNodeDialog extends NodeDialogPane {

	/**
	 * Staging object shared by load and save. Widgets are copied into it and it is validated
	 * before anything is written, so an InvalidSettingsException from validateSettings stops
	 * saveSettingsTo from being reached.
	 */
	private final LookupAcquisitionsSingleCardNodeSettings nodeSettings = new LookupAcquisitionsSingleCardNodeSettings();

	private JTextField entityId;
	private JTextField cardId;
	private JTextField cardFieldIds;
	/**
	 * Each optional field has a paired checkbox. When the box is unchecked the field is only
	 * disabled, so its text is still saved together with the false flag.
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
	 * createOptionsPanel runs here, so every widget field is non-null before the framework loads
	 * or saves settings.
	 */
	LookupAcquisitionsSingleCardNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		// The same constraints object is reused for every row, so each row resets gridx, weightx,
		// fill and anchor before adding its cells.
		c.insets = new Insets(2, 2, 2, 2);
		//entity id
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills column 1 in rows without a checkbox, so their inputs line up in
		// column 2 with the optional rows.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);
		//card id
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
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
		//card field ids
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton cardFieldIdsLabel = new LabelButton("Card Field Ids:");
		panel.add(cardFieldIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		cardFieldIdsEnabled = new JCheckBox();
		// Setting the checkbox from code does not fire its ActionListener, so the label handler
		// below calls updateComponents itself after toggling.
		cardFieldIdsEnabled.addActionListener(e -> {updateComponents();});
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
		//after id
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton afterIdLabel = new LabelButton("After Id:");
		panel.add(afterIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		afterIdEnabled = new JCheckBox();
		afterIdEnabled.addActionListener(e -> {updateComponents();});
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
		//before id
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton beforeIdLabel = new LabelButton("Before Id:");
		panel.add(beforeIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		beforeIdEnabled = new JCheckBox();
		beforeIdEnabled.addActionListener(e -> {updateComponents();});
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
		//order
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton orderLabel = new LabelButton("Order:");
		panel.add(orderLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		orderEnabled = new JCheckBox();
		orderEnabled.addActionListener(e -> {updateComponents();});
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
		//limit
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> {updateComponents();});
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner is bounded by the settings constants and steps by 1. SpinnerNumberModel
		// rejects a default that lies outside the minimum to maximum range.
		limit = new JSpinner(
				new SpinnerNumberModel(
						LookupAcquisitionsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
						LookupAcquisitionsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
						LookupAcquisitionsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE,
						Integer.valueOf(1)));
		panel.add(limit, c);
		//result format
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
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The choices come from the settings' MAPPERS, and the ResponseMapper renderer controls
		// how each choice is shown.
		resultFormat = new JComboBox<>(LookupAcquisitionsSingleCardNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Only the five optional inputs are touched: each is enabled exactly when its checkbox is
	 * selected. This runs on every toggle and after loading.
	 */
	private void updateComponents() {
		cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
		afterId.setEnabled(afterIdEnabled.isSelected());
		beforeId.setEnabled(beforeIdEnabled.isSelected());
		order.setEnabled(orderEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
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
		// The cast assumes the spinner model holds Integer values.
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		// Only the mapper's identifier is stored. On load, getResponseMapper turns it back into
		// the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before the write, so invalid input never reaches the framework's
		// settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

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
		// JComboBox selects the item only if it matches one of its entries; otherwise the
		// selection stays unchanged.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// This is called last because the checkbox setSelected calls above do not trigger the
		// listeners that would refresh the enabled state.
		updateComponents();
	}

}
