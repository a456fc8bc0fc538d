/*
 * Builds a single "Options" tab with four rows of label, spacer and input (OpenAI Beta choice,
 * thread id, run id, result format) and copies values between those widgets and a
 * GetRunNodeSettings instance. saveSettingsTo moves widget values into the settings object,
 * validates them and only then writes them out, so a missing id stops the save with an
 * InvalidSettingsException. loadSettingsFrom runs the other way, filling the widgets from stored
 * settings.
 */
package com.bratavan.nodes.openai.v1.operation.getrun;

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
 * <code>NodeDialog</code> for the "GetRun" Node.
 * Send an HTTP GET request. HTTP status codes from 200 to 299 are treated as successful.
 *
 */
class GetRunNodeDialog extends NodeDialogPane {
	
	/**
	 * Private staging copy of the settings, used only to carry values between the widgets and the
	 * NodeSettings passed in by the framework.
	 */
	private final GetRunNodeSettings nodeSettings = new GetRunNodeSettings();
	
    private JComboBox<String> openAIBeta;
	private JTextField threadId;
	private JTextField runId;
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node.
     */
	GetRunNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row must reset gridx, weightx,
		// fill and anchor, which the previous row left at column 2, weight 1.0, HORIZONTAL and
		// WEST.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		// Label column is right-aligned and does not stretch.
		c.anchor = GridBagConstraints.EAST;
		
		final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
		panel.add(openAIBetaLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty label fills the middle column so every input lands at gridx 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		// Only the input column gets weight 1.0, so extra dialog width goes to the fields.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Choices come from the same array whose first entry is the settings default.
		openAIBeta = new JComboBox<String>(GetRunNodeSettings.OPEN_AI_BETA_VALUES);
		panel.add(openAIBeta, c);
		c.gridx = 0;
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton threadIdLabel = new LabelButton("Thread Id:");
		panel.add(threadIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		threadId = new JTextField(30);
		panel.add(threadId, c);
		c.gridx = 0;
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton runIdLabel = new LabelButton("Run Id:");
		panel.add(runIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		runId = new JTextField(30);
		panel.add(runId, c);
		c.gridx = 0;
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The mapper objects themselves are the combo items; the custom renderer decides how they
		// are shown.
		resultFormat = new JComboBox<>(GetRunNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridx = 0;
		c.gridy++;

		return panel;
	}

	/**
	 * Called at the end of loading; it currently has no effect.
	 */
	private void updateComponents() {
		// nothing to update yet
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
		nodeSettings.threadId(threadId.getText());
		nodeSettings.runId(runId.getText());
		// Only the mapper's identifier string is stored; GetRunNodeSettings.getResponseMapper
		// later resolves it back by matching identifiers.
		nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
		// Validation precedes writing, so an empty thread or run id aborts the save and nothing
		// reaches settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
		threadId.setText(nodeSettings.threadId());
		runId.setText(nodeSettings.runId());
		// Selection uses the mapper object resolved from the stored identifier, which is an
		// element of the same MAPPERS array the combo was built from.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
