/*
 * Builds the one-tab options dialog for the image-removal node and moves values between its
 * widgets and the dialog's own RemoveImagesNodeSettings instance. When the dialog opens,
 * loadSettingsFrom reads the stored settings into that instance and copies the file path and
 * chosen result format into the widgets. On apply, saveSettingsTo does the reverse: it validates
 * first and writes the settings only after that check passes.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeimages;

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
 * <code>NodeDialog</code> for the "RemoveImages" Node.
 */
class RemoveImagesNodeDialog extends NodeDialogPane {

	private final RemoveImagesNodeSettings nodeSettings = new RemoveImagesNodeSettings();

	private FilePicker fileInput;
	private JComboBox<ResponseMapper> resultFormat;

	RemoveImagesNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// A single GridBagConstraints object is reused for every cell, so each row resets gridx,
		// weightx, fill and anchor before adding; otherwise a value left over from the previous
		// cell would carry into the next one.
		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;

		// file
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so every row keeps the same label, gap, field
		// layout.
		panel.add(new JLabel(""), c);

		c.gridx++;
		// Only the field column takes extra width, so widening the dialog stretches the picker
		// while the labels stay at their natural size.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, c);

		// output format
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
		// The items come from the same MAPPERS array the settings search, so a selected item's
		// identifier can always be resolved there.
		resultFormat = new JComboBox<>(RemoveImagesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty file path throws InvalidSettingsException
		// and nothing is stored.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		// The stored identifier is turned back into a mapper object because the combo box holds
		// mappers, not strings.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
