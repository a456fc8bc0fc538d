/*
 * Builds the Swing options tab for the member-provisioning node and moves values between its
 * widgets and a private settings object. loadSettingsFrom fills the settings from KNIME, then
 * pushes them into the text field, the JSON editor and the format combo box. saveSettingsTo reads
 * the widgets back and validates, and only then writes to KNIME. The widgets are created in the
 * constructor, so both methods rely on createOptionsPanel having run first.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionaneworganizationmember;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog for the "Provision a New Organization Member" node.
 * 
 */
class ProvisionANewOrganizationMemberNodeDialog extends NodeDialogPane {

	/** In memory representation of the node settings. */
	private final ProvisionANewOrganizationMemberNodeSettings nodeSettings = new ProvisionANewOrganizationMemberNodeSettings();

	/** Organization Id or Slug */
	private JTextField organizationIdOrSlug;

	/** Body */
	private RTextScrollPane body;

	/** Result Format */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Constructor.
	 */
	ProvisionANewOrganizationMemberNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Create the options panel.
	 * 
	 * @return The component.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before placing its components.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		// Organization Id or Slug
		c.gridx = 0;
		// Column 0 holds the right-aligned label at its natural width, column 1 holds an empty
		// label as a spacer, and column 2 takes all extra width and stretches horizontally.
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		// Body
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		// The body editor gets JSON highlighting and folding and sits inside a scroll pane, whose
		// preferred size of 400 by 300 sets the initial height of this row.
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

		// Result Format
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
		// The items are the shared MAPPERS instances themselves, so the combo starts on the first
		// mapper, and setSelectedItem later matches the same objects that getResponseMapper
		// returns.
		resultFormat = new JComboBox<>(ProvisionANewOrganizationMemberNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Empty hook called at the end of loading; no widget here depends on another widget's value.
	 */
	private void updateComponents() {
		// empty
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Every widget is copied into nodeSettings before validation, so the checks see what the
		// user typed rather than what was last loaded.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// An InvalidSettingsException here stops the save, so nothing is written when the
		// organization, body or format is missing or the body fails its schema.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws NoSuchElementException if the stored format identifier matches
		// no entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
