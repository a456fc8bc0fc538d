/*
 * Builds the node's Options tab, a PDF file picker and a result-format combo box, and copies
 * values between those widgets and a private settings object. Loading goes from stored settings to
 * that object to the widgets. Saving goes the other way, and it validates before writing anything.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpdfinfo;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetPdfInfoNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy of the widget values. It is refilled on every load and every save, not kept in
	 * sync while the user edits.
	 */
	private final GetPdfInfoNodeSettings nodeSettings = new GetPdfInfoNodeSettings();

	private FilePicker fileInput;
	private JComboBox<ResponseMapper> resultFormat;

	GetPdfInfoNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out two rows on a three-column grid: a right-aligned label, an empty spacer label, and
	 * a control that takes all extra width (weightx 1, horizontal fill). One constraints object is
	 * reused, so each row must reset gridx, weightx, fill and anchor before it adds cells.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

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
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The entries are exactly the mappers declared by the settings class, which holds a single
		// mapper.
		resultFormat = new JComboBox<>(GetPdfInfoNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		// Combo items are mapper objects, so the stored value is the selected mapper's identifier.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Throws before anything is written if the path is null or empty, so an incomplete
		// configuration cannot be saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		// Selects the mapper instance found from the stored identifier. The lookup throws if no
		// declared mapper has that identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
