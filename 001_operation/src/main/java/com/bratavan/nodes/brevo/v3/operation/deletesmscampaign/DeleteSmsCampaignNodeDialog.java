/*
 * Builds the node's Options tab as a two-row form: a number spinner for the campaign id and a
 * combo box listing the response mappers. The dialog keeps its own settings object as a buffer
 * between the form and the node settings. `loadSettingsFrom` copies stored values into the
 * components, and `saveSettingsTo` reads them back, validates them and writes them out.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmscampaign;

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

class DeleteSmsCampaignNodeDialog extends NodeDialogPane {

    	/**
    	 * The dialog's own buffer, separate from the node model's settings. Values cross between
    	 * the two only through the `NodeSettings` that are saved and loaded.
    	 */
    	private final DeleteSmsCampaignNodeSettings nodeSettings = new DeleteSmsCampaignNodeSettings();

    	private JSpinner campaignId;

    	private JComboBox<ResponseMapper> resultFormat;

    	/**
    	 * The components are created here, so they already exist when the framework first calls
    	 * `loadSettingsFrom`.
    	 */
    	DeleteSmsCampaignNodeDialog() {
    		addTab("Options", createOptionsPanel());
    	}

    	private Component createOptionsPanel() {
    		final var panel = new JPanel(new GridBagLayout());
    		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    		// One constraints object is reused for every cell. Changes to `gridx`, `weightx`,
    		// `fill` and `anchor` carry over to later cells, which is why each row sets them
    		// again.
    		final var c = new GridBagConstraints();
    		c.insets = new Insets(2,2,2,2);

    		c.gridy=0;

    {
    			c.gridx=0;
    			c.weightx=0;
    			c.fill=GridBagConstraints.NONE;
    			c.anchor=GridBagConstraints.EAST;

    			final var campaignIdLabel = new LabelButton("Campaign Id:");
    			panel.add(campaignIdLabel, c);

    			c.gridx++;
    			c.anchor = GridBagConstraints.WEST;
    			// An empty label fills the middle column so the label and input columns line up
    			// across both rows.
    			panel.add(new JLabel(""), c);

    			c.gridx++;
    			c.weightx=1;
    			c.fill=GridBagConstraints.HORIZONTAL;
    			// In `SpinnerNumberModel`, null minimum and maximum values mean no bound. The
    			// spinner starts at 0 and steps by 1.
    			this.campaignId = new JSpinner(new SpinnerNumberModel(DeleteSmsCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,DeleteSmsCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,DeleteSmsCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE,Integer.valueOf(1)));
    			panel.add(this.campaignId, c);

    			c.gridy++;
    		}

    {
    			c.gridx=0;
    			c.weightx=0;
    			c.fill=GridBagConstraints.NONE;
    			c.anchor=GridBagConstraints.EAST;

    			final var resultFormatLabel = new LabelButton("Result Format:");
    			panel.add(resultFormatLabel, c);

    			c.gridx++;
    			c.anchor = GridBagConstraints.WEST;
    			panel.add(new JLabel(""), c);

    			c.gridx++;
    			c.weightx=1;
    			c.fill=GridBagConstraints.HORIZONTAL;
    			// The combo box lists the shared `MAPPERS` instances. That lets `loadSettingsFrom`
    			// select the exact object that `getResponseMapper` returns.
    			resultFormat = new JComboBox<>(DeleteSmsCampaignNodeSettings.MAPPERS);
    			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    			panel.add(resultFormat, c);

    			c.gridy++;
    		}
    		return panel;
    	}

    	private void updateComponents() {
		}

    	@Override
    	protected void saveSettingsTo(NodeSettingsWO settings)
    			throws InvalidSettingsException {
			nodeSettings.campaignId((Integer)campaignId.getValue());
    		// Only the mapper's identifier is stored. It is resolved back to a mapper through
    		// `getResponseMapper`.
    		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

    		// Validation runs before anything is written, so an empty result format raises
    		// `InvalidSettingsException` and no settings are saved.
    		nodeSettings.validateSettings();
    		nodeSettings.saveSettingsTo(settings);
    	}

    	@Override
    	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
    			throws NotConfigurableException {
    		nodeSettings.loadSettingsFrom(settings);
    		campaignId.setValue(nodeSettings.campaignId());
    		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    		updateComponents();
    	}
    }
