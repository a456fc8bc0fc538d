/*
 * Builds the Swing options tab for the Merge PDFs node and copies values between its widgets and a
 * MergePdfsNodeSettings instance. loadSettingsFrom reads KNIME settings into that instance and
 * pushes them into the widgets. saveSettingsTo pulls the widget values back, validates them, then
 * writes them. Each optional parameter has an enable checkbox, and updateComponents greys out the
 * value widget while its box is cleared. Rows follow a three-column grid: label, enable checkbox
 * or blank, then value widget.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergepdfs;

import com.bratavan.nodes.stirlingpdf.v1.ArrayInput;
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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class MergePdfsNodeDialog extends NodeDialogPane {

	/**
	 * Acts as a buffer between the widgets and the KNIME settings. It is separate from the model's
	 * own settings instance.
	 */
	private final MergePdfsNodeSettings nodeSettings = new MergePdfsNodeSettings();

	/**
	 * Holds a list of file paths, which becomes a String array in the settings.
	 */
	private ArrayInput fileInput;
	private JComboBox<String> sortType;
	private JCheckBox sortTypeEnabled;
	private JCheckBox removeCertSign;
	private JCheckBox removeCertSignEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * createOptionsPanel runs here, so every widget field exists before KNIME calls
	 * loadSettingsFrom.
	 */
	MergePdfsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell. Each row therefore resets gridx,
		// weightx, fill and anchor so the values from the previous row do not leak in.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the enable column for required rows, keeping the value widgets
		// aligned in column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileInput = ArrayInput.filePickers();
		panel.add(fileInput, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton sortTypeLabel = new LabelButton("Sort Type:");
		panel.add(sortTypeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		sortTypeEnabled = new JCheckBox();
		// Toggling the checkbox at once enables or disables the matching value widget.
		sortTypeEnabled.addActionListener(e -> {
			updateComponents();
		});
		// Clicking the label flips the checkbox. setSelected fires no ActionEvent, so
		// updateComponents must be called explicitly.
		sortTypeLabel.addActionListener(e -> {
			sortTypeEnabled.setSelected(!sortTypeEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortTypeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The sort choices come from MergePdfsNodeSettings.SORT_TYPE_VALUES.
		sortType = new JComboBox<String>(MergePdfsNodeSettings.SORT_TYPE_VALUES);
		panel.add(sortType, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton removeCertSignLabel = new LabelButton("Remove Cert Sign:");
		panel.add(removeCertSignLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		removeCertSignEnabled = new JCheckBox();
		removeCertSignEnabled.addActionListener(e -> {
			updateComponents();
		});
		removeCertSignLabel.addActionListener(e -> {
			removeCertSignEnabled.setSelected(!removeCertSignEnabled.isSelected());
			updateComponents();
		});
		panel.add(removeCertSignEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// This checkbox is the parameter's value itself. The separate enable box decides whether
		// the model sends it.
		removeCertSign = new JCheckBox("true");
		panel.add(removeCertSign, c);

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
		// The items are the shared MAPPERS instances. That lets loadSettingsFrom select the stored
		// mapper object directly, while the renderer supplies its display text.
		resultFormat = new JComboBox<>(MergePdfsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	/**
	 * Disabling only greys a widget out. Its value is still read and saved in saveSettingsTo.
	 */
	private void updateComponents() {
		sortType.setEnabled(sortTypeEnabled.isSelected());
		removeCertSign.setEnabled(removeCertSignEnabled.isSelected());

	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

		// All values are copied before validation. If validateSettings throws, saving stops and
		// nothing is written to the KNIME settings.
		nodeSettings.fileInput(fileInput.getValues());
		nodeSettings.sortType((String) sortType.getSelectedItem());
		nodeSettings.sortTypeEnabled(sortTypeEnabled.isSelected());
		nodeSettings.removeCertSign(removeCertSign.isSelected());
		nodeSettings.removeCertSignEnabled(removeCertSignEnabled.isSelected());
		// Only the mapper's identifier is stored. getResponseMapper maps it back to the object on
		// load.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		fileInput.setValues(nodeSettings.fileInput());
		sortType.setSelectedItem(nodeSettings.sortType());
		sortTypeEnabled.setSelected(nodeSettings.sortTypeEnabled());
		removeCertSign.setSelected(nodeSettings.removeCertSign());
		removeCertSignEnabled.setSelected(nodeSettings.removeCertSignEnabled());
		// getResponseMapper returns an instance from MAPPERS, the same objects the combo box
		// holds, so setSelectedItem finds it.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// This runs after the checkboxes are set, so the enabled states reflect the loaded flags.
		updateComponents();
	}
}
