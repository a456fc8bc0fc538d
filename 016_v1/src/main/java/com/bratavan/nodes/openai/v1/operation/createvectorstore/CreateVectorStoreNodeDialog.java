/*
 * Builds the node's one "Options" tab and copies values between its controls and a private
 * settings object. The tab has three rows in a GridBagLayout: an OpenAI-Beta combo box, a JSON
 * editor for the request body, and a result-format combo box. loadSettingsFrom fills the settings
 * object from stored NodeSettings and then pushes its values into the controls. saveSettingsTo
 * reads the controls back into the settings object, validates it, and only then writes it. This
 * settings object is separate from the model's, so the two share values only through the stored
 * NodeSettings.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstore;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateVectorStoreNodeDialog extends NodeDialogPane {
	
	/**
	 * Buffer between the controls and NodeSettings; each load overwrites all three of its fields
	 * before any control is set.
	 */
	private final CreateVectorStoreNodeSettings nodeSettings = new CreateVectorStoreNodeSettings();
	
	private JComboBox<String> openAIBeta;
	/**
	 * Held as the scroll pane, so the text is always reached through getTextArea().
	 */
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;
	
	CreateVectorStoreNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; values left over from the previous cell would otherwise carry into the next
        // one.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column, so every control lands in column 2 and the three
        // rows line up.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the control column has weight, so it takes all the extra width when the dialog is
        // resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(CreateVectorStoreNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);
        
		c.gridy++;
		
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea editor = new RSyntaxTextArea();
		editor.setCodeFoldingEnabled(true);
		// Sets JSON highlighting, because the body is sent as application/json and is checked
		// against a JSON schema.
		editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		editor.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(editor);
		// The fill is HORIZONTAL only, so this preferred height of 300 pixels fixes the editor's
		// height while its width still stretches.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
		
		c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CreateVectorStoreNodeSettings.MAPPERS);
        // The combo box holds ResponseMapper objects rather than strings, so a custom renderer
        // draws each entry.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
		
        c.gridy++;
        
		return panel;
	}

	private void updateComponents() {
	}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Copies all three controls into the settings, validates them, and saves them, in that
		// order. If validation throws InvalidSettingsException, nothing is written to the
		// settings.
		nodeSettings.openAIBeta((String)openAIBeta.getSelectedItem());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // The combo box is not editable, so a stored value that is not in OPEN_AI_BETA_VALUES
        // leaves the current selection unchanged.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
	
}
