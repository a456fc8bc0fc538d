/*
 * Builds the Swing options tab for the header-extraction node and copies values between its
 * components and a settings object. Each of the three rows puts a clickable label in the first
 * grid column. The second column holds either a blank spacer or an enable checkbox, and the value
 * component stretches across the third. The optional fallback flag uses two checkboxes: the left
 * one decides whether the flag is sent at all, and updateComponents greys out the value checkbox
 * whenever it is cleared. Saving copies the components into the settings object, validates it and
 * writes it out; loading reverses that and then refreshes the enabled state.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader1;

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

/**
 * <code>NodeDialog</code> for the "Stirling PDF" Node.
 * Extract headers from PDFs and apply to filename
 *
 */
class ExtractHeader1NodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object reused by every save and load, so between those calls the Swing
	 * components, not this object, hold the dialog's current values.
	 */
	private final ExtractHeader1NodeSettings nodeSettings;

	private FilePicker fileInput;
	private JCheckBox useFirstTextAsFallback;
	private JCheckBox useFirstTextAsFallbackEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	ExtractHeader1NodeDialog() {
		super();

		this.nodeSettings = new ExtractHeader1NodeSettings();

		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.LINE_END;
		final var fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.LINE_START;
		// The empty label fills the second column so the file picker lines up with the value
		// checkbox in the fallback row below.
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, constraints);


		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.LINE_END;
		final var useFirstTextAsFallbackLabel = new LabelButton("Use First Text As Fallback:");
		panel.add(useFirstTextAsFallbackLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.LINE_START;
		useFirstTextAsFallbackEnabled = new JCheckBox();
		// Clicking the row label flips the enable checkbox as if it had been clicked itself. Both
		// paths must call updateComponents, because setSelected does not fire action listeners.
		useFirstTextAsFallbackEnabled.addActionListener(e -> updateComponents());
		useFirstTextAsFallbackLabel.addActionListener(e -> {
			useFirstTextAsFallbackEnabled.setSelected(!useFirstTextAsFallbackEnabled.isSelected());
			updateComponents();
		});
		panel.add(useFirstTextAsFallbackEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		useFirstTextAsFallback = new JCheckBox("true");
		panel.add(useFirstTextAsFallback, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.LINE_END;
		panel.add(new LabelButton("Result Format:"), constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.LINE_START;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The combo box lists the same shared mapper array that the settings object searches, so a
		// selected item's identifier can always be resolved again by getResponseMapper.
		resultFormat = new JComboBox<>(ExtractHeader1NodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);


		constraints.gridy++;
		return panel;
	}

	private void updateComponents() {
		useFirstTextAsFallback.setEnabled(useFirstTextAsFallbackEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.fileInput(fileInput.getFile());
		this.nodeSettings.useFirstTextAsFallback(useFirstTextAsFallback.isSelected());
		this.nodeSettings.useFirstTextAsFallbackEnabled(useFirstTextAsFallbackEnabled.isSelected());
		this.nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		useFirstTextAsFallback.setSelected(nodeSettings.useFirstTextAsFallback());
		useFirstTextAsFallbackEnabled.setSelected(nodeSettings.useFirstTextAsFallbackEnabled());
		// The mapper is looked up by the stored identifier, and that lookup throws if the
		// identifier matches no entry in the shared array.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Runs after both checkboxes are set, so the value checkbox's enabled state matches the
		// loaded enable flag; a stored false, for example, leaves it greyed out.
		updateComponents();
	}

}
