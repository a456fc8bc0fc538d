/*
 * Builds the node's single "Options" tab, a three-row form for the organization id or slug, the
 * alert rule id and the result format. It moves values between those widgets and a
 * RetrieveActivationsForAnAlertRuleNodeSettings instance. Loading reads the stored settings into
 * that instance and then copies them into the widgets. Saving goes the other way and validates
 * before writing, so an incomplete form is refused.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveactivationsforanalertrule;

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

class RetrieveActivationsForAnAlertRuleNodeDialog extends NodeDialogPane {

	private final RetrieveActivationsForAnAlertRuleNodeSettings nodeSettings;
	
	private JTextField organizationIdOrSlug;
	private JSpinner alertRuleId;
	private JComboBox<ResponseMapper> resultFormat;
	
	RetrieveActivationsForAnAlertRuleNodeDialog() {
		nodeSettings = new RetrieveActivationsForAnAlertRuleNodeSettings();
		
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weight, fill
		// and anchor. Any field left out of a reset would carry over from the previous cell.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		// Each row has three columns: a right-aligned label, an empty spacer label, and the input.
		// The input gets weightx 1 and horizontal fill, so it takes all the extra width.
		c.anchor = GridBagConstraints.LINE_END;
		
		LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		
		LabelButton alertRuleIdLabel = new LabelButton("Alert Rule Id:");
		panel.add(alertRuleIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner starts at an Integer default of 0 with a step of 1. The null minimum and
		// maximum leave it unbounded, and the Comparable casts select the object constructor. Its
		// value stays an Integer, which saveSettingsTo unboxes.
		alertRuleId = new JSpinner(new SpinnerNumberModel(RetrieveActivationsForAnAlertRuleNodeSettings.ALERT_RULE_ID_DEFAULT_VALUE,
				 						 (Comparable<Integer>)RetrieveActivationsForAnAlertRuleNodeSettings.ALERT_RULE_ID_MINIMUM_VALUE,
				 						 (Comparable<Integer>)RetrieveActivationsForAnAlertRuleNodeSettings.ALERT_RULE_ID_MAXIMUM_VALUE,
				 						 1));
		panel.add(alertRuleId, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are the same instances as the static MAPPERS array, so loadSettingsFrom can
		// select the object returned by getResponseMapper directly.
		resultFormat = new JComboBox<>(RetrieveActivationsForAnAlertRuleNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		
		return panel;
	}
	
	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The widgets are copied into nodeSettings first, so validateSettings checks what the user
		// entered. An empty organization field throws InvalidSettingsException, and nothing is
		// written.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.alertRuleId((int)alertRuleId.getValue());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Missing keys fall back to the settings' defaults before the widgets are filled.
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		alertRuleId.setValue(nodeSettings.alertRuleId());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
