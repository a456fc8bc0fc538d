/*
 * Builds the node's single "Options" tab, a grid of three labelled rows for the OpenAI-Beta header
 * value, a JSON body editor and the result format. It moves values between those widgets and a
 * private CreateThreadAndRunNodeSettings instance. loadSettingsFrom fills that instance from
 * stored settings and then pushes its values into the widgets. saveSettingsTo goes the other way:
 * it reads the widgets into the instance, validates it and only then writes it out, so a failed
 * check stops the save with an InvalidSettingsException.
 */
package com.bratavan.nodes.openai.v1.operation.createthreadandrun;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "CreateThreadAndRun" Node.
 *
 */
class CreateThreadAndRunNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy of the settings that holds whatever was last loaded or saved; it is the only
	 * link between the widgets and the settings store.
	 */
	private final CreateThreadAndRunNodeSettings nodeSettings = new CreateThreadAndRunNodeSettings();

	private JComboBox<String> openAIBeta;
	private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New pane for configuring the node dialog.
	 */
	CreateThreadAndRunNodeDialog() {
		this.addTab("Options", this.createOptionsPanel());
	}

    /**
     * Every row uses the same three columns: a right-aligned label in column 0, an empty spacer
     * label in column 1 and the input in column 2. Only the input takes weightx 1.0, so it absorbs
     * any extra width.
     */
    private Component createOptionsPanel() {
    	var panel = new JPanel(new GridBagLayout());
    	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	// One constraints object is reused for every cell, so each row must reset gridx, weightx,
    	// fill and anchor; otherwise the stretching values of the previous row's input would carry
    	// over into the next label.
    	var constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
    	constraints.gridy = 0;

		// OpenAI Beta:
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
    	var openAIBetaLabel = new LabelButton("OpenAI Beta:");
    	panel.add(openAIBetaLabel, constraints);
    	
    	constraints.gridx++;
    	constraints.anchor = GridBagConstraints.WEST;
    	panel.add(new JLabel(""), constraints);
    	
    	constraints.gridx++;
    	constraints.weightx = 1.0;
    	constraints.fill = GridBagConstraints.HORIZONTAL;
    	openAIBeta = new JComboBox<>(CreateThreadAndRunNodeSettings.OPEN_AI_BETA_VALUES);
    	panel.add(openAIBeta, constraints);

		// Body:
    	constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
    	var bodyLabel = new LabelButton("Body:");
    	panel.add(bodyLabel, constraints);
    	
    	constraints.gridx++;
    	constraints.anchor = GridBagConstraints.WEST;
    	panel.add(new JLabel(""), constraints);
    	
    	constraints.gridx++;
    	constraints.weightx = 1.0;
    	constraints.fill = GridBagConstraints.HORIZONTAL;
    	// The editor gets JSON highlighting and code folding. The row only fills horizontally, so
    	// the scroll pane's preferred 400 by 300 size sets the editor's starting height.
    	var bodyTextArea = new RSyntaxTextArea();
    	bodyTextArea.setCodeFoldingEnabled(true);
    	bodyTextArea.setSyntaxEditingStyle("text/json");
    	bodyTextArea.setAntiAliasingEnabled(true);
    	body = new RTextScrollPane(bodyTextArea);
    	body.setPreferredSize(new Dimension(400, 300));
    	panel.add(body, constraints);

		// Result Format
    	constraints.gridy++;
    	constraints.gridx = 0;
		constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
    	panel.add(new LabelButton("Result Format:"), constraints);

    	constraints.gridx++;
    	constraints.anchor = GridBagConstraints.WEST;
    	panel.add(new JLabel(""), constraints);

    	constraints.gridx++;
    	constraints.weightx = 1.0;
    	constraints.fill = GridBagConstraints.HORIZONTAL;
    	resultFormat = new JComboBox<>(CreateThreadAndRunNodeSettings.MAPPERS);
    	// The items are ResponseMapper objects rather than strings, so how each one is shown is
    	// left to ResponseMapper.ListCellRenderer.
    	resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    	panel.add(resultFormat, constraints);

		constraints.gridy++;
    	return panel;
    }

	private void updateComponents() { }

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
		nodeSettings.body(body.getTextArea().getText());
		// The combo holds mapper objects, while the settings keep only the selected mapper's
		// identifier string.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty field or a body that fails the JSON schema
		// aborts the save and nothing is stored.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper returns an element of the same MAPPERS array this combo was built
		// from, so the stored format selects the matching existing item.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
