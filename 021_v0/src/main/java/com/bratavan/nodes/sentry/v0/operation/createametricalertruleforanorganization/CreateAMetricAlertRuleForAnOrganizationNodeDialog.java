/*
 * Builds the node's single Options tab as a Swing grid and moves values between its widgets and
 * the node settings. Each of the three rows holds a label, an empty spacer column and an input: a
 * text field for the organization id or slug, a JSON syntax editor for the request body, and a
 * combo box of response mappers. Loading copies settings into a private settings object and then
 * into the widgets. Saving goes the other way and validates before anything is written.
 */
package com.bratavan.nodes.sentry.v0.operation.createametricalertruleforanorganization;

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

class CreateAMetricAlertRuleForAnOrganizationNodeDialog
		extends
			NodeDialogPane {

	/**
	 * A separate copy from the model's, used only to carry values between the widgets and
	 * NodeSettings; every load and save refills it.
	 */
	private final CreateAMetricAlertRuleForAnOrganizationNodeSettings nodeSettings =
			new CreateAMetricAlertRuleForAnOrganizationNodeSettings();

	private JTextField organizationIdOrSlug;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	CreateAMetricAlertRuleForAnOrganizationNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	@SuppressWarnings("serial")
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor; a value left unchanged would carry over into the next cell's layout.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// The label sits in column 0 aligned right, the spacer in column 1, and the input in
		// column 2 with weightx 1 so that it takes all spare width.
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton(
				"Organization Id or Slug:");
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
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle("text/json");
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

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
		// The items come from the shared MAPPERS array, so its first entry stays selected until
		// settings are loaded.
		resultFormat = new JComboBox<>(CreateAMetricAlertRuleForAnOrganizationNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {
		// Nothing to do yet
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		// Widget values go into the settings object before validation, because validateSettings
		// checks that object's fields and not the widgets.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.body(body.getTextArea().getText());
		// The combo holds only ResponseMapper items, so the cast holds; only the mapper's
		// identifier string is stored.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Throws on the first invalid value, so nothing reaches the settings and the dialog's
		// values are not applied.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
			final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so an
		// unknown format fails here instead of leaving an empty selection.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
