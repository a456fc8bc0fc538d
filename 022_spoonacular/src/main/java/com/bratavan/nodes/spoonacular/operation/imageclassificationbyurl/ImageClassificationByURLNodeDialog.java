/*
 * Builds the configuration dialog for the image classification request: one Options tab with a
 * text field for the image URL and a combo box over ImageClassificationByURLNodeSettings.MAPPERS.
 * The dialog keeps its own settings instance as a go-between. Loading copies stored settings into
 * it and then into the widgets. Saving copies widget values back into it, validates them and
 * writes them out.
 */
package com.bratavan.nodes.spoonacular.operation.imageclassificationbyurl;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

/**
 * Node dialog of the "ImageClassificationByURL" node.
 */
class ImageClassificationByURLNodeDialog extends NodeDialogPane {

	private final ImageClassificationByURLNodeSettings nodeSettings =
			new ImageClassificationByURLNodeSettings();

	private JTextField imageUrl;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog for the ImageClassificationByURLNode. It allows the user to set
	 * the image URL and the result format.
	 */
	ImageClassificationByURLNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One GridBagConstraints is reused for every cell. Each row puts a right-aligned label in
		// column 0, an empty spacer label in column 1 and a field in column 2. Only the field gets
		// weightx 1 and fills horizontally, so only the fields grow with the dialog.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton imageUrlLabel = new LabelButton("Image Url:");
		panel.add(imageUrlLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		imageUrl = new JTextField(30);
		panel.add(imageUrl, c);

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
		resultFormat = new JComboBox<>(ImageClassificationByURLNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {

	}

	/** {@inheritDoc} */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.imageUrl(imageUrl.getText());
		// The combo box holds only MAPPERS entries, so the cast holds; what gets stored is the
		// mapper's identifier, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validating before writing means an empty image URL makes the dialog's save fail with the
		// settings' error message instead of being stored.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		imageUrl.setText(nodeSettings.imageUrl());
		// getResponseMapper returns the same MAPPERS instance the combo box was built from, so the
		// selection matches by identity; it throws if the stored identifier names no mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
