/*
 * Builds a one-tab Swing form for a single-card investments lookup and moves its values to and
 * from a LookupInvestmentsSingleCardNodeSettings instance. Each row has a label, a middle cell and
 * an input; optional rows put a checkbox in the middle cell that enables the input, and clicking
 * the label toggles that checkbox. Saving copies every component into nodeSettings, validates,
 * then writes. Loading reads into nodeSettings, fills the components, then calls updateComponents
 * so enabled states match the restored checkboxes.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupinvestmentssinglecard;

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

class LookupInvestmentsSingleCardNodeDialog extends NodeDialogPane {

	/**
	 * Reused in both directions as the staging object between the components and the framework's
	 * settings.
	 */
	private final LookupInvestmentsSingleCardNodeSettings nodeSettings = new LookupInvestmentsSingleCardNodeSettings();

	private JTextField entityId;

	private JTextField cardId;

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

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Every component is created here, before any load, so loadSettingsFrom and saveSettingsTo can
	 * rely on the fields being non-null.
	 */
	LookupInvestmentsSingleCardNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is mutated and reused for every cell, with 2-pixel insets set
		// once for all of them. Each row therefore resets gridx, weightx, fill and anchor;
		// otherwise the input's weightx of 1 and HORIZONTAL fill from the row above would carry
		// over to the next label.
		final GridBagConstraints c = new GridBagConstraints();

		/* Entity Id */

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
		// Empty placeholder in the checkbox column, so required rows keep the same three-column
		// layout as optional ones.
		panel.add(new JLabel(""), c);

		c.gridx++;
		// Only the input column takes extra width, so labels and checkboxes stay at their
		// preferred size when the dialog widens.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);

		/* Card Id */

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

		/* Card Field Ids */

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
		// Both the checkbox and its label lead to updateComponents. setSelected on a checkbox
		// fires no ActionEvent, so the label handler calls updateComponents itself after flipping
		// the state.
		cardFieldIdsEnabled.addActionListener(e -> updateComponents());
		cardFieldIdsLabel.addActionListener(e -> {
			cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(cardFieldIdsEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardFieldIds = new JTextField(30);
		panel.add(cardFieldIds, c);

		/* After Id */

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
		afterIdLabel.addActionListener(e -> {
			afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(afterIdEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		afterId = new JTextField(30);
		panel.add(afterId, c);

		/* Before Id */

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
		beforeIdLabel.addActionListener(e -> {
			beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(beforeIdEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		beforeId = new JTextField(30);
		panel.add(beforeId, c);

		/* Order */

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
		orderLabel.addActionListener(e -> {
			orderEnabled.setSelected(!orderEnabled.isSelected());
			updateComponents();
		});
		panel.add(orderEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		order = new JTextField(30);
		panel.add(order, c);

		/* Limit */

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
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Step is 1 and the bounds come from the settings class; a null minimum or maximum in
		// SpinnerNumberModel means no bound on that side. The value stays an Integer, which the
		// cast in saveSettingsTo relies on.
		limit = new JSpinner(new SpinnerNumberModel(
			LookupInvestmentsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
			LookupInvestmentsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
			LookupInvestmentsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE,
			Integer.valueOf(1)
		));
		panel.add(limit, c);

		/* Result Format */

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
		// The items are the mapper objects themselves, not their identifiers. The renderer decides
		// how they display, and the save and load methods convert between a mapper and its
		// identifier.
		resultFormat = new JComboBox<>(LookupInvestmentsSingleCardNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Only the five optional inputs follow their checkboxes; the two ids and the result format
	 * stay editable. Disabled inputs keep their contents, and those contents are still saved.
	 */
	private void updateComponents() {
		cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
		afterId.setEnabled(afterIdEnabled.isSelected());
		beforeId.setEnabled(beforeIdEnabled.isSelected());
		order.setEnabled(orderEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}

	/**
	 * getText returns an empty string for a blank field, so blank required ids reach
	 * validateSettings as empty. Validation runs before anything is written, so when it throws,
	 * this call adds nothing to the framework's settings.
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
		// The spinner model was built from Integer values, so this cast holds.
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * setText with a null value clears a field. updateComponents runs last because setSelected
	 * fires no action listener, and without it the inputs would keep their previous enabled state.
	 */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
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
		// Selection uses the mapper object that nodeSettings resolves from the stored format,
		// matched against the combo's items.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
