/*
 * Builds the Swing options form for a node that updates a release file, and moves values between
 * that form and a settings object. Each field is one GridBagLayout row of three columns: a label,
 * an empty spacer and the input. The JSON body gets a syntax-highlighting editor and the result
 * format gets a combo box of the settings class's mappers. On save the widget values are copied
 * into nodeSettings, validated and only then written out, so an invalid entry surfaces as an
 * InvalidSettingsException and nothing is written. On load the stored settings are read first and
 * then pushed into the widgets.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationreleasefile;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateAnOrganizationReleaseFileNodeDialog extends NodeDialogPane {

	/**
	 * Sits between the widgets and the KNIME settings, so the dialog reuses the settings class's
	 * validation and key names instead of repeating them.
	 */
	private final UpdateAnOrganizationReleaseFileNodeSettings nodeSettings = new UpdateAnOrganizationReleaseFileNodeSettings();

	private JTextField organizationIdOrSlug;
	private JTextField version;
	private JTextField fileId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateAnOrganizationReleaseFileNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every add, so each row must reset the gridx,
		// weightx, fill and anchor values that the previous row changed.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
// start from line 0
		c.gridy = 0;
// ------Organization Id or Slug-----------------------
		c.gridx = 0;
		// Label and spacer cells get weight 0 and the input gets weight 1, so all extra horizontal
		// space goes to the input column.
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
// empty spacer in the middle column
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
// ------Version-----------------------
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var versionLabel = new LabelButton("Version:");
		panel.add(versionLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
// empty spacer in the middle column
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		version = new JTextField(30);
		panel.add(version, c);
// ------File Id-----------------------
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var fileIdLabel = new LabelButton("File Id:");
		panel.add(fileIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
// empty spacer in the middle column
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileId = new JTextField(30);
		panel.add(fileId, c);
// ------Body-----------------------
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
// empty spacer in the middle column
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		final var bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		// The text/json style gives JSON highlighting, and together with code folding lets objects
		// and arrays in the body be collapsed.
		bodyTextArea.setSyntaxEditingStyle("text/json");
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// A preferred size of 400 by 300 pixels makes the body row much taller than the
		// single-line rows.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
// ------Result--------
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
// empty spacer in the middle column
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo holds the MAPPERS instances themselves, so on load the mapper resolved from
		// the stored identifier can be selected directly.
		resultFormat = new JComboBox<>(UpdateAnOrganizationReleaseFileNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.version(version.getText());
		nodeSettings.fileId(fileId.getText());
		nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier string is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so a failure leaves the outgoing settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		version.setText(nodeSettings.version());
		fileId.setText(nodeSettings.fileId());
		body.getTextArea().setText(nodeSettings.body());
		// Selects the mapper resolved from the stored identifier rather than the raw string,
		// because the combo's items are mappers.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
