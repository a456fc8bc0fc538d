/*
 * Builds a single "Options" tab with three labelled rows: a text field for the organization id or
 * slug, a JSON editor for the body and a combo box of response mappers. Loading copies stored
 * settings into a private settings object and from there into the widgets. Saving copies the
 * widgets back into that object, validates it and only then writes it out, so invalid input raises
 * InvalidSettingsException and nothing is stored.
 */
package com.bratavan.nodes.sentry.v0.operation.enablespikeprotection;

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

/**
 * <code>NodeDialog</code> for the "EnableSpikeProtection" Node.
 */
class EnableSpikeProtectionNodeDialog extends NodeDialogPane {

	/**
	 * Its own settings instance, used only as a staging area between the widgets and the KNIME
	 * settings; it is separate from the model's instance.
	 */
	private final EnableSpikeProtectionNodeSettings nodeSettings;

	private JTextField organizationIdOrSlug;
	private RTextScrollPane body;

	/**
	 * Its items are the ResponseMapper objects of MAPPERS themselves, so selection works on
	 * instances rather than on identifier strings.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	EnableSpikeProtectionNodeDialog() {
		nodeSettings = new EnableSpikeProtectionNodeSettings();

		addTab("Options", createOptionsPanel());

	}

	/**
	 * Creates the 'Options' panel.
	 */
	private Component createOptionsPanel() {
		// Every row uses three columns: a label anchored east at column 0, an empty spacer label
		// at column 1, and the input at column 2, which alone takes extra width through weightx 1.
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var organizationIdLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		// The constraints object is shared across rows, so each row resets gridx, weightx, fill
		// and anchor before adding its components.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		// JSON syntax highlighting, with code folding enabled above, for editing the request body.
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
		// Filled straight from MAPPERS, with the shared ResponseMapper renderer displaying each
		// entry.
		resultFormat = new JComboBox<>(EnableSpikeProtectionNodeSettings.MAPPERS);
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
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validating before writing makes a bad entry abort the save with InvalidSettingsException
		// instead of being stored.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		body.getTextArea().setText(nodeSettings.body());
		// Selects the mapper instance resolved from the stored identifier; an identifier that no
		// mapper matches throws NoSuchElementException here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
