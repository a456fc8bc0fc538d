/*
 * Builds the configuration tab for the page-size filter node and moves values between its Swing
 * widgets and a PageSizeNodeSettings instance. The constructor lays out four rows, each with a
 * label, an optional checkbox and an input. loadSettingsFrom fills the widgets from stored
 * settings, and saveSettingsTo copies them back, validates them, then writes them.
 * updateComponents keeps the comparator combo enabled only while its checkbox is ticked.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagesize;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

class PageSizeNodeDialog extends NodeDialogPane {

	/**
	 * Holds the values between load and save. The same instance is reused each time the dialog
	 * opens, so every load overwrites it from the stored settings.
	 */
	private final PageSizeNodeSettings nodeSettings;
	private FilePicker fileInput;
	private JComboBox<String> comparator;
	private JCheckBox comparatorEnabled;
	private JTextField standardPageSize;

	private JComboBox<ResponseMapper> resultFormat;

	PageSizeNodeDialog() {
		nodeSettings = new PageSizeNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row uses three grid columns: a right-aligned label in column 0, then a checkbox or an
	 * empty JLabel placeholder in column 1 that keeps the columns aligned, then the input in
	 * column 2. Only the input gets weightx 1 and horizontal fill, so it takes all extra width.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// One constraints object is shared by all rows, so every row resets gridx, weightx, fill
		// and anchor before adding its label.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton comparatorLabel = new LabelButton("Comparator:");
		panel.add(comparatorLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		comparatorEnabled = new JCheckBox();
		comparatorEnabled.addActionListener(e -> updateComponents());
		// Clicking the label text toggles the checkbox too. updateComponents is called explicitly
		// because setSelected does not fire the checkbox's action listener.
		comparatorLabel.addActionListener(e -> {
			comparatorEnabled.setSelected(!comparatorEnabled.isSelected());
			updateComponents();
		});
		panel.add(comparatorEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		comparator = new JComboBox<>(PageSizeNodeSettings.COMPARATOR_VALUES);
		panel.add(comparator, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton standardPageSizeLabel = new LabelButton("Standard Page Size:");
		panel.add(standardPageSizeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		standardPageSize = new JTextField(30);
		panel.add(standardPageSize, c);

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
		resultFormat = new JComboBox<>(PageSizeNodeSettings.MAPPERS);
		// The custom renderer is needed because the combo holds ResponseMapper objects rather than
		// strings.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Only the enabled state follows the checkbox. The combo keeps its selection either way, and
	 * that selection is saved even while the combo is disabled.
	 */
	private void updateComponents() {
		comparator.setEnabled(comparatorEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

		// Every widget is copied into the shared settings object first, so validation sees the
		// dialog's current values.
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.comparator((String) comparator.getSelectedItem());
		nodeSettings.comparatorEnabled(comparatorEnabled.isSelected());
		nodeSettings.standardPageSize(standardPageSize.getText());
		// Only the mapper's identifier string is stored, and the model resolves it back through
		// getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// This throws before anything is written when File Input, Standard Page Size or Result
		// Format is empty, so the dialog refuses to apply such values.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		fileInput.setFile(nodeSettings.fileInput());
		comparator.setSelectedItem(nodeSettings.comparator());
		comparatorEnabled.setSelected(nodeSettings.comparatorEnabled());
		standardPageSize.setText(nodeSettings.standardPageSize());

		// The selected entry is the MAPPERS instance matched by identifier. An identifier with no
		// match makes getResponseMapper throw here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// This is needed because the setSelected call above does not fire the checkbox listener,
		// so without it the combo's enabled state would not match the loaded value.
		updateComponents();
	}

}
