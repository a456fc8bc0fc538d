/*
 * Builds the single "Options" tab of the node dialog, with one row per request parameter, and
 * moves values between its widgets and a LookupEventsSingleCardNodeSettings object.
 * loadSettingsFrom fills the settings object from stored settings, copies each value into its
 * widget, then calls updateComponents so each optional field's enabled state matches its checkbox.
 * saveSettingsTo reads every widget back into the same settings object, validates it, and only
 * then writes it out. Entity id, card id and result format are plain inputs. The other five
 * parameters each have a checkbox that can also be toggled by clicking the row's label.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupeventssinglecard;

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
 * <code>NodeDialog</code> for the "Lookup Events Single Card" node.
 * The Lookup Events Single Card operation enables you to get a specified card for a specified event. Each event has a set of cards, which include information such as event_details and participants
 *
 */
class LookupEventsSingleCardNodeDialog extends NodeDialogPane {

	/**
	 * Created once and reused by both load and save as the go-between for the widgets and the
	 * stored node settings.
	 */
	private final LookupEventsSingleCardNodeSettings nodeSettings;

	/**
	 * Entity id and card id have no checkbox because the model always substitutes them into the
	 * request path.
	 */
	private JTextField entityId;
	private JTextField cardId;
	private JTextField cardFieldIds;
	/**
	 * Each *Enabled checkbox pairs with the field declared just above it; when cleared, the field
	 * is greyed out and the model leaves that query parameter out of the request.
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
     * New pane for configuring the node dialog.
     */
	LookupEventsSingleCardNodeDialog() {
		nodeSettings = new LookupEventsSingleCardNodeSettings();

		// The panel is built in the constructor, so every widget exists before the framework first
		// calls loadSettingsFrom.
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every row, so each row resets gridx, weightx, fill
		// and anchor; otherwise values left over from the previous row's input column would carry
		// into the next label.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		// Column 0 holds the right-aligned label, column 1 the checkbox or a spacer, and column 2
		// the input, which alone gets weightx 1 so it takes all extra width.
		c.weightx = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills column 1 in rows without a checkbox, keeping the inputs aligned
		// with the rows that have one.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);
		// Moving to the next grid row starts the next parameter.
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton cardIdLabel = new LabelButton("Card Id:");
		panel.add(cardIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardId = new JTextField(30);
		panel.add(cardId, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton cardFieldIdsLabel = new LabelButton("Card Field Ids:");
		panel.add(cardFieldIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		cardFieldIdsEnabled = new JCheckBox();
		// Ticking the checkbox directly re-syncs the field's enabled state.
		cardFieldIdsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox in code; setSelected does not fire the checkbox's
		// action listeners, so updateComponents has to be called here explicitly.
		cardFieldIdsLabel.addActionListener(e -> {
			cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(cardFieldIdsEnabled, c);
		c.gridx++;
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardFieldIds = new JTextField(30);
		panel.add(cardFieldIds, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.;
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
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		afterId = new JTextField(30);
		panel.add(afterId, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.;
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
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		beforeId = new JTextField(30);
		panel.add(beforeId, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.;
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
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		order = new JTextField(30);
		panel.add(order, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.;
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
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner's default, lower and upper bounds come from the settings constants, with a
		// step of 1, so the user cannot enter a limit outside that range.
		limit = new JSpinner(new SpinnerNumberModel(
				LookupEventsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE,
				LookupEventsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE,
				LookupEventsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo lists the mappers from the settings class, and the custom renderer decides how
		// each entry is labelled.
		resultFormat = new JComboBox<>(LookupEventsSingleCardNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Enabled state follows the checkboxes alone; a disabled field keeps its text and is still
	 * saved, and the model simply ignores it.
	 */
	private void updateComponents() {
		cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
		afterId.setEnabled(afterIdEnabled.isSelected());
		beforeId.setEnabled(beforeIdEnabled.isSelected());
		order.setEnabled(orderEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}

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

		// Only the selected mapper's identifier is stored; on load, getResponseMapper turns it
		// back into a mapper object for the combo.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an InvalidSettingsException stops the
		// save and leaves the stored settings unchanged.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// The settings object is filled first so that every widget below reads from a single
		// loaded state.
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

		// The selection only changes if the returned mapper matches one of the combo's items.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Must run after the checkboxes are set, since setSelected above triggers no action
		// listener that would grey out the fields.
		updateComponents();
	}
}
