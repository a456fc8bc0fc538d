/*
 * Builds the settings dialog for the register node, with a JSON-highlighted body editor and a
 * result-format combo box listing RegisterNodeSettings.MAPPERS on a single Options tab.
 * loadSettingsFrom reads the stored values into the shared nodeSettings object and then into the
 * widgets. saveSettingsTo goes the other way: widget values are copied into nodeSettings,
 * validated, and only then written to KNIME's settings.
 */
package com.bratavan.nodes.runner.operation.register;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RegisterNodeDialog extends NodeDialogPane {

	/**
	 * One instance serves both loading and saving, so it holds whatever the last of those calls
	 * put into it.
	 */
	private final RegisterNodeSettings nodeSettings;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	RegisterNodeDialog() {
		nodeSettings = new RegisterNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridy = 0;

		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, constraints);
		// Each row uses three columns: a right-aligned label, an empty JLabel spacer, and the
		// field, which takes all extra width through weightx 1 and horizontal fill.
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle("text/json");
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, constraints);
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
		// A JComboBox built from a non-empty array selects its first entry, which keeps the cast
		// and identifier() call in saveSettingsTo from meeting a null selection.
		resultFormat = new JComboBox<ResponseMapper>(RegisterNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);
		constraints.gridy++;
		return panel;
	}

	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
		nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier is stored; on load, getResponseMapper turns the stored
		// value back into the object to select.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat
				.getSelectedItem()).identifier());
		// Checked before saving, so a failed validation writes nothing to the outgoing settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}


	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		body.getTextArea().setText(nodeSettings.body());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
