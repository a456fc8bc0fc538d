/*
 * Builds the auto-split node's options tab: a file picker, a duplex-mode value checkbox with its
 * own enable checkbox, and a result-format combo. The dialog keeps a private settings object as a
 * buffer. loadSettingsFrom fills that object from the node settings and copies it into the
 * widgets. saveSettingsTo copies the widgets back, validates, and only then writes.
 * updateComponents keeps the value checkbox editable only while its enable checkbox is ticked.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf;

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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AutoSplitPdfNodeDialog extends NodeDialogPane {

	private final AutoSplitPdfNodeSettings nodeSettings;

	private FilePicker fileInput;
	private JCheckBox duplexMode;
	private JCheckBox duplexModeEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	AutoSplitPdfNodeDialog() {
		nodeSettings = new AutoSplitPdfNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out three columns per row: a label, then an enable checkbox or a blank placeholder,
	 * then the value widget. Each new row resets gridx to 0 and advances gridy.
	 */
	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var label0 = new LabelButton("File Input:");
		panel.add(label0, c);
		c.gridx++;

		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so the picker lines up with rows that do have an
		// enable checkbox.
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
		final var label1 = new LabelButton("Duplex Mode:");
		panel.add(label1, c);
		c.gridx++;

		c.anchor = GridBagConstraints.WEST;
		duplexModeEnabled = new JCheckBox();
		duplexModeEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the enable checkbox. setSelected fires no action event, so
		// updateComponents must be called here explicitly.
		label1.addActionListener(e -> {
			duplexModeEnabled.setSelected(!duplexModeEnabled.isSelected());
			updateComponents();
		});
		panel.add(duplexModeEnabled, c);
		c.gridx++;

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The caption is fixed text. The selection state, not the caption, is what gets stored.
		duplexMode = new JCheckBox("true");
		panel.add(duplexMode, c);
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
		// Uses the settings class's shared MAPPERS array, so the combo and getResponseMapper see
		// the same objects.
		resultFormat = new JComboBox<>(AutoSplitPdfNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Disabling only blocks editing. The checkbox keeps its selection, and saveSettingsTo still
	 * stores it.
	 */
	private void updateComponents() {
		duplexMode.setEnabled(duplexModeEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.duplexMode(duplexMode.isSelected());
		nodeSettings.duplexModeEnabled(duplexModeEnabled.isSelected());

		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validates before writing, so a missing file raises InvalidSettingsException and nothing
		// is written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		fileInput.setFile(nodeSettings.fileInput());
		duplexMode.setSelected(nodeSettings.duplexMode());
		duplexModeEnabled.setSelected(nodeSettings.duplexModeEnabled());

		// Throws if the stored format matches no mapper in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed after the setSelected calls above, which do not trigger the enable checkbox's
		// action listener.
		updateComponents();
	}

}
