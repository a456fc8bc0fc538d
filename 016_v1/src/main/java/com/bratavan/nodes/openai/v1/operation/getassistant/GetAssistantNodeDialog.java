/*
 * Shows an Options tab with three rows: an OpenAI Beta combo box over
 * GetAssistantNodeSettings.OPEN_AI_BETA_VALUES, an assistant-id text field and a combo box of
 * response mappers. loadSettingsFrom reads the stored settings into a private
 * GetAssistantNodeSettings and copies its values into the widgets. saveSettingsTo copies the
 * widgets back into that object, validates it and only then writes it out.
 */
package com.bratavan.nodes.openai.v1.operation.getassistant;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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
 * <code>NodeDialog</code> for the bratavan OpenAI Get assistant node.
 * 
 */
class GetAssistantNodeDialog extends NodeDialogPane {

	/**
	 * Owned by the dialog alone and separate from the model's instance; values move between them
	 * only through NodeSettings.
	 */
	private final GetAssistantNodeSettings nodeSettings = new GetAssistantNodeSettings();

	/**
	 * Holds plain strings, and the selected string is stored unchanged as the beta header value.
	 */
	private JComboBox<String> openAIBeta;

	private JTextField assistantId;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node. The dialog created here will show
	 * up when double clicking on a node.
	 */
	GetAssistantNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object serves every row: column 0 holds a right-aligned label, column 1
		// an empty spacer label, and column 2 the input, which alone gets weightx 1.0 and
		// horizontal fill.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
		panel.add(openAIBetaLabel, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc); // empty
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		openAIBeta = new JComboBox<String>(GetAssistantNodeSettings.OPEN_AI_BETA_VALUES);
		panel.add(openAIBeta, gbc);
		gbc.gridy++;
		// Each new row resets gridx, weight, fill and anchor, which the previous row left set for
		// the input column.
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		LabelButton assistantIdLabel = new LabelButton("Assistant Id:");
		panel.add(assistantIdLabel, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc); // empty
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		assistantId = new JTextField(30);
		panel.add(assistantId, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc); // empty
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(GetAssistantNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, gbc);
		gbc.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
		nodeSettings.assistantId(assistantId.getText());
		// Only the mapper's identifier string is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation precedes writing, so an empty assistant id aborts the save with
		// InvalidSettingsException and nothing is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// The combo box is not editable, so a stored value that is not in OPEN_AI_BETA_VALUES
		// leaves the current selection unchanged.
		openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
		assistantId.setText(nodeSettings.assistantId());
		// getResponseMapper throws NoSuchElementException if the loaded format matches no mapper
		// identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
