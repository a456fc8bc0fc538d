/*
 * Builds the settings dialog for a node that uploads one file and chooses how the reply becomes a
 * table. A single options panel holds a file picker and a combo box of the response mappers
 * declared in the settings class. Loading copies stored settings into a private settings object
 * and then into the widgets. Saving goes the other way: it writes the widgets into that object,
 * validates it, and only then stores it, so an empty file choice blocks the save.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getannotationinfo;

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
 * Dialog for node 'Get Annotation Info'.
 *
 */
class GetAnnotationInfoNodeDialog extends NodeDialogPane {

	/**
	 * Staging area between the widgets and the settings store only; the node model keeps its own
	 * separate instance and sees these values only after they are saved.
	 */
	private final GetAnnotationInfoNodeSettings nodeSettings = new GetAnnotationInfoNodeSettings();
	private FilePicker fileInput;
	private JComboBox<ResponseMapper> resultFormat;

	GetAnnotationInfoNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before adding its label; otherwise the stretch and fill of the previous row's
		// field would carry over to the next label.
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
		// The empty label fills the middle column, so every row keeps the same three-column grid
		// of label, spacer and field.
		panel.add(new JLabel(""), c);

		c.gridx++;
		// Only the field column takes extra width (weightx 1), so labels stay right-aligned at
		// their natural size while the field stretches with the dialog.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, c);


		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The options come straight from MAPPERS, so the combo lists exactly the mappers that
		// getResponseMapper can resolve from a stored identifier.
		resultFormat = new JComboBox<>(GetAnnotationInfoNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		// TODO: Update your components (enabled / disabled / value)
		//       according to the new settings.
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		// Only the mapper's identifier string is stored, not the object; loading maps it back
		// through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an InvalidSettingsException leaves the
		// settings store unchanged and the dialog reports the message instead.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		// The stored identifier is resolved to the mapper instance from MAPPERS, which is the same
		// object the combo lists, so the selection matches.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
