/*
 * Builds the options dialog for the symbol-sources request node and moves values between its Swing
 * fields and a RetrieveAProjectsSymbolSourcesNodeSettings object. createOptionsPanel lays out one
 * grid row per setting. loadSettingsFrom fills the fields from stored settings, and saveSettingsTo
 * copies them back, validates them and writes them. The dialog keeps its own settings object,
 * apart from the model's, so the two meet only through the NodeSettings the framework passes in.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaprojectssymbolsources;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

@SuppressWarnings("serial")
class RetrieveAProjectsSymbolSourcesNodeDialog extends NodeDialogPane {

	/**
	 * Used in both directions: loaded from the framework's settings before the fields are filled,
	 * and overwritten from the fields before saving.
	 */
	private final RetrieveAProjectsSymbolSourcesNodeSettings nodeSettings = new RetrieveAProjectsSymbolSourcesNodeSettings();
	
	private JTextField organizationIdOrSlug;

	private JTextField projectIdOrSlug;

	private JTextField id;

	/**
	 * Decides whether the optional id is sent; when cleared, the id text is still saved but the
	 * model adds no id query parameter.
	 */
	private JCheckBox idEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	RetrieveAProjectsSymbolSourcesNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row has three columns: a right-aligned label in column 0, then a checkbox or an empty
	 * JLabel in column 1 so every row lines up, then a field in column 2. Only column 2 takes
	 * extra width (weightx 1.0) and stretches. The shared constraints object is reset at the start
	 * of each row.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		idEnabled = new JCheckBox();
		idEnabled.addActionListener(e -> updateComponents());
		// Clicking the Id label toggles the checkbox in code, and setSelected fires no
		// ActionEvent, so updateComponents has to be called here as well.
		idLabel.addActionListener(e -> {
			idEnabled.setSelected(!idEnabled.isSelected());
			updateComponents();
		});
		panel.add(idEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers only the entries of MAPPERS, so the mapper that getResponseMapper later returns
		// is one of these same instances and setSelectedItem can match it.
		resultFormat = new JComboBox<>(RetrieveAProjectsSymbolSourcesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	private void updateComponents() {
		id.setEnabled(idEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		nodeSettings.id(id.getText());
		nodeSettings.idEnabled(idEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so a missing organization, project or result format
		// raises InvalidSettingsException and nothing reaches settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		id.setText(nodeSettings.id());
		idEnabled.setSelected(nodeSettings.idEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// setSelected above does not fire the checkbox listener, so the id field's enabled state
		// is refreshed here.
		updateComponents();
	}
}
