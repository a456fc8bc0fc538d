/*
 * Builds the node's single Options tab as a Swing form with a file picker and a result-format
 * combo box, and moves values between these widgets and a ProcessPdfToHTMLNodeSettings instance.
 * On load the settings are read first and then pushed into the widgets. On save the widgets are
 * copied into the settings, which are validated before being written, so an incomplete form is
 * rejected. The combo box holds the same ResponseMapper objects that the settings class searches,
 * so a stored identifier selects its mapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftohtml;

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

/**
 * <code>NodeDialog</code> for the "StirlingPdf" Node.
 */
class ProcessPdfToHTMLNodeDialog extends NodeDialogPane {

    /**
     * Working copy shared by load and save; widget values are mirrored into it and out of it.
     */
    private final ProcessPdfToHTMLNodeSettings nodeSettings;
	private FilePicker fileInput;
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates a new dialog.
     */
    ProcessPdfToHTMLNodeDialog() {
        super();
		nodeSettings = new ProcessPdfToHTMLNodeSettings();
		addTab("Options", createOptionsPanel());
    }

	private Component createOptionsPanel() {
		// Each row has three columns: a right-aligned label, an empty spacer label, and the input.
		// Only the input gets horizontal weight, so it takes all extra width.
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);

		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		final LabelButton fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, constraints);

		// Start the next row and restore the label-column constraints, because the previous row
		// left fill and weight set for the input column.
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Filled from the shared MAPPERS array, so the items are the very instances
		// getResponseMapper returns and setSelectedItem can match them.
		resultFormat = new JComboBox<>(ProcessPdfToHTMLNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);


		constraints.gridy++;
		return panel;
	}

	private void updateComponents() {
		// TODO enable/disable and change availability of components
	}

    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
		// Widgets are copied into the settings before validating, so validation sees what the user
		// entered; an empty file path makes validateSettings throw and nothing is written.
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
    }

    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		// Selects the mapper object found for the stored identifier; getResponseMapper throws if
		// no mapper has that identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
    }
}
