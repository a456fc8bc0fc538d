/*
 * Builds the Swing options tab for the email-campaign node and copies values between its controls
 * and a GetEmailCampaignNodeSettings instance. Each row uses a three-column grid: label, optional
 * checkbox, editor. The statistics combo box is enabled only while its checkbox is ticked, and
 * clicking the statistics label toggles that checkbox as well. saveSettingsTo validates before it
 * writes, so invalid input is not saved.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaign;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetEmailCampaignNodeDialog extends NodeDialogPane {

	private final GetEmailCampaignNodeSettings nodeSettings = new GetEmailCampaignNodeSettings();

	/**
	 * The spinner's default, bounds and step of one come from the settings constants.
	 */
	private JSpinner campaignId;

	private JComboBox<String> statistics;
	private JCheckBox statisticsEnabled;


	private JComboBox<ResponseMapper> resultFormat;

	GetEmailCampaignNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell. Each row resets gridx, weightx, fill
		// and anchor, so values from the editor column of the previous row do not carry into the
		// label column.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
		panel.add(campaignIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty placeholder fills the checkbox column in rows with no optional toggle, which
		// keeps every editor aligned in the third column.
		panel.add(new JLabel(""), c);
		c.gridx++;

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		campaignId = new JSpinner(new SpinnerNumberModel(GetEmailCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
				GetEmailCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
				GetEmailCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(campaignId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton statisticsLabel = new LabelButton("Statistics:");
		panel.add(statisticsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		statisticsEnabled = new JCheckBox();
		statisticsEnabled.addActionListener(e -> updateComponents());
		// A label click flips the checkbox and then refreshes the controls itself. setSelected
		// does not fire the checkbox's action listener, so the listener would not do it.
		statisticsLabel.addActionListener(e -> {
			statisticsEnabled.setSelected(!statisticsEnabled.isSelected());
			updateComponents();
		});
		panel.add(statisticsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		statistics = new JComboBox<>(GetEmailCampaignNodeSettings.STATISTICS_VALUES);
		panel.add(statistics, c);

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
		// The combo items are the mapper objects themselves, and the renderer supplies their
		// display text.
		resultFormat = new JComboBox<>(GetEmailCampaignNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		statistics.setEnabled(statisticsEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.campaignId((int) campaignId.getValue());
		nodeSettings.statistics((String) statistics.getSelectedItem());
		nodeSettings.statisticsEnabled(statisticsEnabled.isSelected());
		// Stores the mapper's identifier rather than the object, which matches how the settings
		// save the format.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so nothing is saved when it throws
		// InvalidSettingsException.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		campaignId.setValue(nodeSettings.campaignId());
		// The statistics value is restored even when the checkbox is off, so enabling it again
		// shows the last choice.
		statistics.setSelectedItem(nodeSettings.statistics());
		statisticsEnabled.setSelected(nodeSettings.statisticsEnabled());
		// Selection works because getResponseMapper returns an element of the same MAPPERS array
		// that fills the combo box.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed because setSelected above does not fire the checkbox listener, so the enabled
		// state of the statistics box would otherwise stay stale.
		updateComponents();
	}

}
