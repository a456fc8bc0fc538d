/*
 * Builds the node's single-tab Swing form and copies values between its inputs and a settings
 * object. The form has one row per setting: a label, a middle column and an input. The middle
 * column holds the on-off switch for the include list and is otherwise blank. Loading fills the
 * components from the stored settings and then syncs which inputs are enabled. Saving copies the
 * components back, validates them, and only then persists them, so invalid input stops the save.
 */
package com.bratavan.nodes.openai.v1.operation.getrunstep;

import com.bratavan.nodes.openai.v1.ArrayInput;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

/**
 * Node dialog of the node.
 */
class GetRunStepNodeDialog extends NodeDialogPane {

	/** Instance holding the node settings. */
	private final GetRunStepNodeSettings nodeSettings = new GetRunStepNodeSettings();

	/** Component for "OpenAI-Beta" configuration value. */
	private JComboBox<String> openAIBeta;

	/** Component for "threadId" configuration value. */
	private JTextField threadId;

	/** Component for "runId" configuration value. */
	private JTextField runId;

	/** Component for "stepId" configuration value. */
	private JTextField stepId;

	/** Component for "include" configuration value. */
	private ArrayInput include;

	/** Component for "include" on-off switch. */
	private JCheckBox includeEnabled;

	/** Component for "resultFormat" configuration value. */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New pane for configuring the node dialog.
	 */
	GetRunStepNodeDialog() {
		// The components are created here, so every field is non-null before the framework calls
		// loadSettingsFrom or saveSettingsTo.
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Creates the component for node configuration options.
	 *
	 * @return The component for node configuration options.
	 */
	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is shared by all rows. Each row block resets gridx, weightx, fill
		// and anchor because the row before it leaves weightx at 1 with horizontal fill.
		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			LabelButton openAILabel = new LabelButton("OpenAI Beta:");
			panel.add(openAILabel, c);

			++c.gridx;
			c.anchor = GridBagConstraints.WEST;

			// The empty label keeps the middle column filled, so this input lines up with the
			// include row, where the checkbox sits in that column.
			panel.add(new JLabel(""), c);

			++c.gridx;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			// Choices are limited to the fixed values array; with its single entry, that entry is
			// the only selectable value.
			openAIBeta = new JComboBox<String>(GetRunStepNodeSettings.OPEN_AI_BETA_VALUES);

			panel.add(openAIBeta, c);

			++c.gridy;
		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			LabelButton threadIdLabel = new LabelButton("Thread Id:");
			panel.add(threadIdLabel, c);

			++c.gridx;
			c.anchor = GridBagConstraints.WEST;

			panel.add(new JLabel(""), c);

			++c.gridx;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			threadId = new JTextField(30);

			panel.add(threadId, c);

			++c.gridy;
		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			LabelButton runIdLabel = new LabelButton("Run Id:");
			panel.add(runIdLabel, c);

			++c.gridx;
			c.anchor = GridBagConstraints.WEST;

			panel.add(new JLabel(""), c);

			++c.gridx;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			runId = new JTextField(30);

			panel.add(runId, c);

			++c.gridy;
		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			LabelButton stepIdLabel = new LabelButton("Step Id:");
			panel.add(stepIdLabel, c);

			++c.gridx;
			c.anchor = GridBagConstraints.WEST;

			panel.add(new JLabel(""), c);

			++c.gridx;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			stepId = new JTextField(30);

			panel.add(stepId, c);

			++c.gridy;
		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			LabelButton includeLabel = new LabelButton("Include[]:");
			panel.add(includeLabel, c);

			++c.gridx;
			c.anchor = GridBagConstraints.WEST;

			includeEnabled = new JCheckBox();
			// Toggling the switch directly re-enables or disables the list input.
			includeEnabled.addActionListener(e -> updateComponents());
			// Clicking the label flips the switch too. setSelected does not fire an ActionEvent,
			// so updateComponents must be called explicitly here.
			includeLabel.addActionListener(e -> {
				includeEnabled.setSelected(!includeEnabled.isSelected());
				updateComponents();
			});

			panel.add(includeEnabled, c);

			++c.gridx;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			include = new ArrayInput(GetRunStepNodeSettings.INCLUDE_VALUES);

			panel.add(include, c);

			++c.gridy;
		}

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			panel.add(new LabelButton("Result Format:"), c);

			++c.gridx;
			c.anchor = GridBagConstraints.WEST;

			panel.add(new JLabel(""), c);

			++c.gridx;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;

			resultFormat = new JComboBox<>(GetRunStepNodeSettings.MAPPERS);
			// The combo holds mapper objects rather than strings, so their display goes through
			// the mapper's renderer.
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

			panel.add(resultFormat, c);

			++c.gridy;
		}

		return panel;
	}

	/** Updates the components. */
	private void updateComponents() {
		// Disabling only blocks editing; the list values are still saved, and the model ignores
		// them while the switch is off.
		include.setEnabled(includeEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
		nodeSettings.threadId(threadId.getText());
		nodeSettings.runId(runId.getText());
		nodeSettings.stepId(stepId.getText());
		nodeSettings.include(include.getValues());
		nodeSettings.includeEnabled(includeEnabled.isSelected());
		// The mapper's identifier string is stored, not the object. The model later resolves it
		// back through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Text fields return "" rather than null, so an empty Thread Id, Run Id or Step Id fails
		// here. The exception keeps the dialog from saving.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Keys that are absent fall back to the defaults in the settings class. For example, a
		// fresh node shows the first beta value and empty id fields.
		nodeSettings.loadSettingsFrom(settings);
		openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
		threadId.setText(nodeSettings.threadId());
		runId.setText(nodeSettings.runId());
		stepId.setText(nodeSettings.stepId());
		include.setValues(nodeSettings.include());
		includeEnabled.setSelected(nodeSettings.includeEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Runs after includeEnabled is set, because setSelected above fires no action event to
		// refresh the list's enabled state.
		updateComponents();
	}

}
