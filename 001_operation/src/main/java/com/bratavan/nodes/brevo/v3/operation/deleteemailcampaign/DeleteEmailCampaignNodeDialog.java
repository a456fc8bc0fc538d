/*
 * Builds the Swing options tab for the delete-email-campaign node and copies values between its
 * two widgets and a private settings object. The constructor lays out the panel once.
 * loadSettingsFrom pushes stored values into the spinner and combo box, and saveSettingsTo reads
 * them back, validates them and writes them out. The settings object is only a staging area here,
 * so each save or load overwrites both of its fields.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteemailcampaign;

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

class DeleteEmailCampaignNodeDialog extends NodeDialogPane {

	private final DeleteEmailCampaignNodeSettings nodeSettings = new DeleteEmailCampaignNodeSettings();
	private JSpinner campaignId;
	private JComboBox<ResponseMapper> resultFormat;
	
	DeleteEmailCampaignNodeDialog() {

		addTab("Options", this.createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before adding, and gridy moves down by one per row.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		// Campaign Id
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			LabelButton label = new LabelButton("Campaign Id:");
			panel.add(label, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// An empty label fills the middle column so both rows keep a three-column grid with
			// the editor in column 2.
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			// Null minimum and maximum make SpinnerNumberModel unbounded, and with an Integer
			// value and step the spinner holds Integer values, which saveSettingsTo unboxes.
			campaignId = new JSpinner(new SpinnerNumberModel(DeleteEmailCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE, DeleteEmailCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE, DeleteEmailCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
			panel.add(campaignId, c);

			c.gridy++;
		}

		// Result Format
		{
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

			// The combo box holds the same mapper instances as MAPPERS, which lets
			// loadSettingsFrom select the object returned by getResponseMapper.
			resultFormat = new JComboBox<>(DeleteEmailCampaignNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);

			c.gridy++;
		}

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.campaignId((int) campaignId.getValue());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs after the widget values are copied, so an empty result format aborts the
		// save with InvalidSettingsException before anything is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		campaignId.setValue(nodeSettings.campaignId());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
