/*
 * Provides the configuration dialog for the deploy-creation node: one Options tab with text fields
 * for the organization id or slug and the version, a JSON editor for the request body, and a combo
 * box that chooses how the response becomes a table. The dialog keeps its own settings object as a
 * go-between. loadSettingsFrom reads stored settings into it and then into the widgets, while
 * saveSettingsTo copies the widgets back into it, validates them and writes them out. The widget
 * fields are created in createOptionsPanel, which the constructor runs, so both transfer methods
 * depend on construction having finished.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewdeployforanorganization;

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

@SuppressWarnings("serial")
class CreateANewDeployForAnOrganizationNodeDialog extends NodeDialogPane {

	/**
	 * This instance is separate from the model's and only buffers values during load and save, so
	 * the model sees edits only through the saved settings.
	 */
	private final CreateANewDeployForAnOrganizationNodeSettings nodeSettings = new CreateANewDeployForAnOrganizationNodeSettings();
	private JTextField organizationIdOrSlug;
	private JTextField version;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	CreateANewDeployForAnOrganizationNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays out four rows on a GridBagLayout, reusing and resetting one constraints object per row:
	 * column 0 holds a right-aligned label, column 1 an empty spacer label, and column 2 the
	 * input, which alone gets weightx 1 and horizontal fill so it takes the extra width.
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
		LabelButton versionLabel = new LabelButton("Version:");
		panel.add(versionLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		version = new JTextField(30);
		panel.add(version, c);
		c.gridy++;
		

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// The scroll pane gets a preferred size of 400 by 300 so the JSON editor opens large,
		// while the text inputs size from their 30-column width.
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
		
		// The combo lists the shared MAPPERS array in order, so the first mapper, which is the
		// default format, shows first.
		resultFormat = new JComboBox<>(CreateANewDeployForAnOrganizationNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		return panel;
	}

	private void updateComponents() {
		// left empty

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.version(version.getText());
		nodeSettings.body(body.getTextArea().getText());
		// The selection is stored by its identifier string; the cast holds because the combo is
		// filled only with ResponseMapper entries.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an empty required field or a body that fails the JSON
		// schema throws InvalidSettingsException and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		version.setText(nodeSettings.version());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper looks up the loaded identifier among MAPPERS and throws if none
		// matches, so an unknown stored format fails here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}
