/*
 * Builds the node's single "Options" tab as a three-row grid holding a file picker, a zoom
 * checkbox with its text field, and a result-format combo box. Loading copies the stored values
 * from a private HtmlToPdfNodeSettings into the widgets and then syncs the zoom field's enabled
 * state. Saving runs the other way: it copies the widgets into that settings object, validates it,
 * and only then writes it out. So a missing file or result format rejects the save. The zoom text
 * field stays editable only while its checkbox is ticked.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.htmltopdf;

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

class HtmlToPdfNodeDialog extends NodeDialogPane {

	/**
	 * Scratch holder shared by load and save; each call fully overwrites its four values, so it
	 * keeps no state between dialog openings that matters.
	 */
	private final HtmlToPdfNodeSettings nodeSettings = new HtmlToPdfNodeSettings();

	private FilePicker fileInput;
	private JTextField zoom;
	private JCheckBox zoomEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	HtmlToPdfNodeDialog() {
		this.addTab("Options", this.createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Every row uses three columns: a right-aligned label at column 0, a middle cell at column
		// 1, and a field at column 2. Only column 2 gets weightx 1, so it alone absorbs extra
		// width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty placeholder fills the middle column, where the zoom row has its checkbox, so the
		// picker lines up with the zoom field.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.fileInput = new FilePicker();
		panel.add(this.fileInput, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var zoomLabel = new LabelButton("Zoom:");
		panel.add(zoomLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.zoomEnabled = new JCheckBox();
		// Routing the checkbox through updateComponents keeps the text field's enabled state tied
		// to the tick.
		this.zoomEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox in code. setSelected fires no ActionEvent, so
		// updateComponents must be called here by hand.
		zoomLabel.addActionListener(e -> {
			this.zoomEnabled.setSelected(!this.zoomEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.zoomEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.zoom = new JTextField(30);
		panel.add(this.zoom, c);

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
		// Offers exactly the shared MAPPERS instances, which lets loadSettingsFrom select one by
		// identity.
		this.resultFormat = new JComboBox<>(HtmlToPdfNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		// Disabling only greys the field out; its text is still saved whatever the checkbox state.
		this.zoom.setEnabled(this.zoomEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Widgets are copied first, then validated, then written. A failed validation throws
		// before nodeSettings.saveSettingsTo, so nothing reaches the output settings.
		this.nodeSettings.fileInput(this.fileInput.getFile());
		this.nodeSettings.zoom(this.zoom.getText());
		this.nodeSettings.zoomEnabled(this.zoomEnabled.isSelected());
		// The combo holds only ResponseMapper items. Only the mapper's identifier string is
		// persisted, not the object.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.fileInput.setFile(this.nodeSettings.fileInput());
		this.zoom.setText(this.nodeSettings.zoom());
		this.zoomEnabled.setSelected(this.nodeSettings.zoomEnabled());
		// getResponseMapper resolves the stored identifier back to the same MAPPERS instance the
		// combo holds, so the selection matches. An unknown identifier makes it throw instead.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		// Needed after setSelected, which fires no ActionEvent, so the zoom field reflects the
		// loaded checkbox.
		updateComponents();
	}
}
