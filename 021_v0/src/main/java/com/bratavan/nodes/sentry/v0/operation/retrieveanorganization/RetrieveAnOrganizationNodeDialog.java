/*
 * Builds a one-tab Swing form for the organization id or slug and the result format, and moves
 * values between those widgets and the node's stored settings. Loading reads stored settings into
 * a private settings object and copies them into the widgets. Saving goes the other way and
 * validates before writing. This settings object is separate from the model's, so dialog and model
 * only exchange values through the stored settings.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganization;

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
 * <code>NodeDialog</code> for the node.
 */
class RetrieveAnOrganizationNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy that converts between widget values and the stored keys; it holds whatever was
	 * last loaded or saved.
	 */
	private final RetrieveAnOrganizationNodeSettings nodeSettings = new RetrieveAnOrganizationNodeSettings();

	private JTextField organizationIdOrSlug;
	private JComboBox<ResponseMapper> resultFormat;

	RetrieveAnOrganizationNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row has three columns: the label in column 0, right-aligned and not stretched; an
		// empty label as a spacer in column 1; and the input in column 2, which alone takes extra
		// width through weightx 1.
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationIdLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdLabel, c);
		++c.gridx;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		++c.gridx;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		++c.gridy;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		++c.gridx;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		++c.gridx;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers every entry of MAPPERS in array order, drawn by the mapper's own renderer.
		this.resultFormat = new JComboBox<>(RetrieveAnOrganizationNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		++c.gridy;

		return panel;
	}

	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Validation runs only after both values are copied in, so an empty id throws here and the
		// dialog refuses to apply rather than write incomplete settings.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		// Selects the mapper whose identifier equals the stored format string.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
