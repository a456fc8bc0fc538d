/*
 * Builds the single "Options" tab of the node's configuration dialog and moves values between its
 * two widgets and a private settings object. The constructor lays out one grid row for the
 * campaign id spinner and one for the result format combo box. On load, stored settings are read
 * into the settings object and then pushed into the widgets. On save, widget values are copied
 * back into that object, validated and written out, so an invalid choice stops the save.
 */
package com.bratavan.nodes.brevo.v3.operation.getabtestcampaignresult;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog to define the options for the "Get A/B Test Campaign Result" operation.
 */
class GetAbTestCampaignResultNodeDialog extends NodeDialogPane {

	/**
	 * Dialog-local copy of the settings, used only as a staging area between the widgets and the
	 * NodeSettings objects passed in by the framework.
	 */
	private final GetAbTestCampaignResultNodeSettings nodeSettings = new GetAbTestCampaignResultNodeSettings();

	private JSpinner campaignId;

	private JComboBox<ResponseMapper> resultFormat;

	GetAbTestCampaignResultNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Each row follows the same pattern: an east-anchored label in column 0, an empty label as
		// a spacer in column 1, and the widget in column 2 with weightx 1 so it takes the extra
		// width.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var campaignIdLabel = new LabelButton("Campaign Id:");
		panel.add(campaignIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The minimum and maximum are null in the settings class, which SpinnerNumberModel treats
		// as no bound, so any int can be entered, in steps of 1 starting from 0.
		campaignId = new JSpinner(new SpinnerNumberModel(GetAbTestCampaignResultNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
				GetAbTestCampaignResultNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
				GetAbTestCampaignResultNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(campaignId, c);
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
		resultFormat = new JComboBox<>(GetAbTestCampaignResultNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The spinner yields Integer values because its model was built from an Integer default
		// and an Integer step.
		nodeSettings.campaignId(((Integer) campaignId.getValue()).intValue());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		campaignId.setValue(nodeSettings.campaignId());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
