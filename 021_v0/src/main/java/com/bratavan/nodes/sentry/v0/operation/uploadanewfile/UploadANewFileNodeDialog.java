/*
 * Builds the configuration dialog for the upload node as a single Options tab with two text
 * fields, a file picker and a result-format combo box in a four-row grid. The dialog keeps its own
 * settings object as a staging area. Loading copies stored values from that object into the
 * widgets. Saving copies widget values back, validates them, and only then writes them to the
 * KNIME settings, so an incomplete form is rejected before anything is stored.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewfile;

import com.bratavan.nodes.sentry.v0.FilePicker;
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

class UploadANewFileNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy of the options; all four of its fields are reassigned on every load and every
	 * save.
	 */
	private final UploadANewFileNodeSettings nodeSettings = new UploadANewFileNodeSettings();

	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private FilePicker file;
	private JComboBox<ResponseMapper> resultFormat;

	UploadANewFileNodeDialog() {
		addTab("Options", createOptionsPanel());
	}


	/**
	 * Each row follows the same three-column pattern: a right-aligned label that does not stretch,
	 * an empty spacer label, then the input, which takes all extra width (weightx 1, horizontal
	 * fill). The single constraints object is reused because GridBagLayout copies it on each add.
	 * Weightx, fill and anchor must therefore be reset at the start of every row, or the previous
	 * input's values would carry over onto the next label.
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
		LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");

		panel.add(organizationLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);

		panel.add(organizationIdOrSlug, c);
		

		// Move to the next row and back to the first column before laying out the project row.
		c.gridy++;
		c.gridx = 0;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton projectLabel = new LabelButton("Project Id or Slug:");

		panel.add(projectLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);

		panel.add(projectIdOrSlug, c);
		

		c.gridy++;
		c.gridx = 0;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton fileLabel = new LabelButton("File:");

		panel.add(fileLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		file = new FilePicker();

		panel.add(file, c);
		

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
		// The choices are the shared MAPPERS array, so the combo box holds the same instances that
		// the settings class later matches by identifier.
		resultFormat = new JComboBox<ResponseMapper>(UploadANewFileNodeSettings.MAPPERS);

		// A custom renderer replaces the default toString display of each mapper.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}


	private void updateComponents() {
	}


	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		nodeSettings.file(file.getFile());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}


	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		file.setFile(nodeSettings.file());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
