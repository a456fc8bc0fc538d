/*
 * Presents a Swing options tab with a file picker and a result-format combo box, and copies values
 * between those widgets and a staged GetPageDimensionsNodeSettings object. On load, stored
 * settings are read into the settings object first, so defaults fill any missing keys, and are
 * then pushed into the widgets. On save, the widgets are read back into the same object, which is
 * validated before it is written, so incomplete input fails the save.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagedimensions;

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
 * @see GetPageDimensionsNodeFactory
 */
class GetPageDimensionsNodeDialog extends NodeDialogPane {

	/**
	 * Staging object shared by load and save; on save the widgets, not this object's earlier
	 * state, are the source of truth.
	 */
	private final GetPageDimensionsNodeSettings nodeSettings = new GetPageDimensionsNodeSettings();

	private FilePicker fileInput;
	private JComboBox<ResponseMapper> resultFormat;

	GetPageDimensionsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// A single constraints object is reused for every cell, so each new row resets gridx,
		// weightx, fill and anchor to stop values carrying over from the previous cell.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row has three columns: a right-aligned label, an empty spacer, and an input that
		// takes all extra width because its weightx is 1.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label keeps the middle column occupied so both rows line up on the same three
		// columns.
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
		// The combo box lists the same MAPPERS array that getResponseMapper searches, so any
		// selected item's identifier resolves back to a mapper.
		resultFormat = new JComboBox<>(GetPageDimensionsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Widget values are copied first and validated next; an empty file field throws
		// InvalidSettingsException before anything is written to settings.
		nodeSettings.fileInput(fileInput.getFile());
		// The combo box holds only ResponseMapper items, so the cast holds; only the identifier
		// string is stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		fileInput.setFile(nodeSettings.fileInput());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
