package com.bratavan.nodes.sentry.v0.operation.updateanorganization;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * <code>NodeDialog</code> for the "Update an Organization" Node.
 * 
 *
 * This node dialog derives from {@link NodeDialogPane} and allows 
 * the usage of customized components. 
 * Components can be registered with the dialog by adding them to the 
 * panel returned by {@link #getPanel()}.
 * When the dialog is opened, {@link #loadSettingsFrom(NodeSettingsRO, PortObjectSpec[])} 
 * is called and it is expected that components read their settings from the 
 * node settings and update their view accordingly.
 * If the user presses the OK or the apply button, the dialog calls the 
 * {@link #saveSettingsTo(NodeSettingsWO)} method to allow components to write their
 * settings into the {@link org.knime.core.node.NodeSettings} object.
 * If the user presses cancel, then no further action is performed.
 */
class UpdateAnOrganizationNodeDialog extends NodeDialogPane {

	/**
	 * The dialog keeps its own settings instance as a buffer. Values are copied into it,
	 * validated, and only then written out.
	 */
	private final UpdateAnOrganizationNodeSettings nodeSettings = new UpdateAnOrganizationNodeSettings();

	private JTextField organizationIdOrSlug;
	private RTextScrollPane body;
	private JCheckBox bodyEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateAnOrganizationNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row has three grid columns: label, optional checkbox, and editor. Only the third column
	 * has weightx 1, so only the editors stretch when the dialog widens.
	 */
	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		int rows = 0;

		c.gridy = rows;
		//
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		//
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the checkbox column, so rows without a checkbox stay aligned.
		panel.add(new JLabel(""), c);
		//
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		rows++;
		c.gridy = rows;
		//
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		//
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		//
		bodyEnabled = new JCheckBox();
		bodyEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox. setSelected does not fire an ActionEvent, so
		// updateComponents has to be called here explicitly.
		bodyLabel.addActionListener(e -> {
			bodyEnabled.setSelected(!bodyEnabled.isSelected());
			updateComponents();
		});
		panel.add(bodyEnabled, c);
		//
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

		rows++;
		c.gridy = rows;
		//
		c.weightx = 0;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);
		//
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		//
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The list shows entries in MAPPERS order.
		resultFormat = new JComboBox<>(UpdateAnOrganizationNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		rows++;
		c.gridy = rows;

		return panel;
	}

	/**
	 * Disabling the editor only blocks editing. Its text is still saved, together with the
	 * checkbox state.
	 */
	private void updateComponents() {
		body.setEnabled(bodyEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.bodyEnabled(bodyEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so invalid input throws and leaves the
		// settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		body.getTextArea().setText(nodeSettings.body());
		bodyEnabled.setSelected(nodeSettings.bodyEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Called last, so the editor's enabled state reflects the checkbox that was just loaded.
		updateComponents();
	}

}
