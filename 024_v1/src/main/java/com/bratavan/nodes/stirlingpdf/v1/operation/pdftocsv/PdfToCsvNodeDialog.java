/*
 * Builds the single "Options" tab of a KNIME node dialog where the user picks an input file, can
 * give a page selection and chooses how the server response becomes a table. The widgets are
 * created once in createOptionsPanel. loadSettingsFrom copies stored values into them, and
 * saveSettingsTo copies them back, validates and persists. The page-number field is enabled only
 * while its checkbox is ticked; updateComponents keeps the two in step after a load and on every
 * toggle.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftocsv;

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

class PdfToCsvNodeDialog extends NodeDialogPane {

	/**
	 * Working copy used only to move values between the widgets and the settings store; the node
	 * model keeps its own separate instance.
	 */
	private final PdfToCsvNodeSettings nodeSettings = new PdfToCsvNodeSettings();

	private FilePicker fileInput;
	private JTextField pageNumbers;
	private JCheckBox pageNumbersEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	PdfToCsvNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is changed and reused for every add; GridBagLayout copies it on
		// each add, so later changes don't affect components already placed.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row uses three columns: a right-aligned label in column 0, a narrow middle cell,
		// and a field in column 2 that takes all spare width through weightx 1 and horizontal
		// fill. weightx, fill and anchor carry over from the row before, so they are reset at the
		// start of each row.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the middle cell so the file picker lines up with the fields in the
		// rows that have a checkbox.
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
		final LabelButton pageNumbersLabel = new LabelButton("Page Numbers:");
		panel.add(pageNumbersLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		pageNumbersEnabled = new JCheckBox();
		pageNumbersEnabled.addActionListener(e -> updateComponents());
		// The label click flips the checkbox by hand; setSelected fires no action event, so
		// updateComponents has to be called here as well.
		pageNumbersLabel.addActionListener(e -> {
			pageNumbersEnabled.setSelected(!pageNumbersEnabled.isSelected());
			updateComponents();
		});
		panel.add(pageNumbersEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pageNumbers = new JTextField(30);
		panel.add(pageNumbers, c);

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
		// The combo box lists the same MAPPERS array the settings resolve against; because the
		// array is non-empty, its first entry starts selected.
		resultFormat = new JComboBox<>(PdfToCsvNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Only the enabled state changes; the typed text is kept, saved and restored even while the
	 * field is disabled.
	 */
	private void updateComponents() {
		pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Every widget is copied into nodeSettings before validation, so an empty file path stops
		// the save with an InvalidSettingsException. The cast relies on the combo box always
		// holding a selection.
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.pageNumbers(pageNumbers.getText());
		nodeSettings.pageNumbersEnabled(pageNumbersEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		pageNumbers.setText(nodeSettings.pageNumbers());
		pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
		// getResponseMapper returns an element of MAPPERS itself, so setSelectedItem finds that
		// entry in the list. If the stored identifier matches no mapper, NoSuchElementException
		// propagates out of this load.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Called last because setSelected on the checkbox fired no event to update the text field.
		updateComponents();
	}

}
