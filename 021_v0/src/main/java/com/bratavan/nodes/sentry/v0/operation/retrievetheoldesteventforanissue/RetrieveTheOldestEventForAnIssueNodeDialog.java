/*
 * Builds the node's Options tab with two text fields and a result-format combo box, and moves
 * their values to and from the framework's settings through a private settings object. On load,
 * the stored settings are read into that object and then copied into the fields. On save, the
 * fields are copied into it and validated before anything is written, so an invalid entry stops
 * the save. The combo box holds the same mapper instances as the settings class's MAPPERS array,
 * which is what lets selection by object work.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetheoldesteventforanissue;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * The user interface of the node.
 */
@SuppressWarnings("serial")
class RetrieveTheOldestEventForAnIssueNodeDialog extends NodeDialogPane {

	private final RetrieveTheOldestEventForAnIssueNodeSettings nodeSettings;
	private JTextField organizationIdOrSlug;
	private JTextField issueId;
	private JComboBox<ResponseMapper> resultFormat;

	RetrieveTheOldestEventForAnIssueNodeDialog() {
		// Init managers
		this.nodeSettings = new RetrieveTheOldestEventForAnIssueNodeSettings();
		// Register tabs
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out three rows on a grid: a right-aligned label in column 0, an empty label as a spacer
	 * in column 1, and the input in column 2. Only the input gets horizontal weight and fill, so
	 * it takes the extra width when the dialog is resized. The constraints are reset at the start
	 * of each row because one GridBagConstraints object is reused for every add.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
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

		LabelButton issueIdLabel = new LabelButton("Issue Id:");
		panel.add(issueIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		issueId = new JTextField(30);
		panel.add(issueId, c);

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
		// The items are the shared MAPPERS instances, so their array order sets the list order,
		// and the renderer supplies the text shown for each.
		resultFormat = new JComboBox<ResponseMapper>(RetrieveTheOldestEventForAnIssueNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// If validation throws, nothing is written to settings and the exception message reaches
		// the user; for example, an empty Issue Id gives "Value for “Issue Id” is required."
		this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
		this.nodeSettings.issueId(this.issueId.getText());
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
		this.issueId.setText(this.nodeSettings.issueId());
		// getResponseMapper returns one of the same MAPPERS objects the combo box was filled with,
		// so the selection matches; a stored identifier that names no mapper makes it throw
		// instead. Null values from a fresh node leave the text fields empty.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		updateComponents();
	}

}
