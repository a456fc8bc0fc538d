/*
 * Builds the KNIME options dialog for this node: one "Options" tab with three rows, each a label,
 * a blank spacer and an input, on a GridBagLayout. Values pass through a private settings object.
 * loadSettingsFrom fills that object from the stored settings and copies its values into the
 * widgets. saveSettingsTo copies the widgets back, validates, and only then writes, so an empty
 * organization field stops the dialog from saving.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteametricalertrule;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class DeleteAMetricAlertRuleNodeDialog extends NodeDialogPane {

	/**
	 * This working copy is overwritten on every load and every save, since each one sets all three
	 * values, so nothing carries over between openings of the dialog.
	 */
	private final DeleteAMetricAlertRuleNodeSettings nodeSettings = new DeleteAMetricAlertRuleNodeSettings();

	private JTextField organizationIdOrSlug;
	private JSpinner alertRuleId;
	/**
	 * Items are ResponseMapper objects, not identifiers. Saving reads identifier() from the
	 * selected item, and loading selects the mapper object that the settings resolve.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Creates a new instance of {@link DeleteAMetricAlertRuleNodeDialog}.
	 */
	DeleteAMetricAlertRuleNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell. Each row resets gridx, weightx, fill
		// and anchor, because values left over from the previous cell would otherwise apply.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationIdLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column. The label sits east-aligned in column 0 and the
		// input takes all extra width through weightx 1 in column 2.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton alertRuleIdLabel = new LabelButton("Alert Rule Id:");
		panel.add(alertRuleIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Null minimum and maximum in SpinnerNumberModel leave the id unbounded. The spinner
		// starts at the default of 0 and steps by 1.
		alertRuleId = new JSpinner(
				new SpinnerNumberModel(DeleteAMetricAlertRuleNodeSettings.ALERT_RULE_ID_DEFAULT_VALUE,
						DeleteAMetricAlertRuleNodeSettings.ALERT_RULE_ID_MINIMUM_VALUE,
						DeleteAMetricAlertRuleNodeSettings.ALERT_RULE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(alertRuleId, c);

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
		resultFormat = new JComboBox<>(DeleteAMetricAlertRuleNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		// The spinner model is built from Integer values, so getValue returns an Integer and the
		// cast holds.
		nodeSettings.alertRuleId(((Integer) alertRuleId.getValue()).intValue());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before writing means an empty organization id or slug throws
		// InvalidSettingsException and nothing is written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		alertRuleId.setValue(Integer.valueOf(nodeSettings.alertRuleId()));
		// getResponseMapper throws NoSuchElementException when the stored format identifier
		// matches no entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
