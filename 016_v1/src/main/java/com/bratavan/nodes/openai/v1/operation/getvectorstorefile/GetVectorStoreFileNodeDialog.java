/*
 * Builds a one-tab Swing form for the node and moves values between its four inputs and a private
 * settings object. Opening the dialog runs loadSettingsFrom, which reads the stored settings into
 * that object and then into the widgets. Applying runs saveSettingsTo, which copies the widgets
 * back, validates them, and writes them out. The settings object is the only state the two
 * directions share, and both combo boxes take their choices from static arrays on the settings
 * class.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefile;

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
 * <code>NodeDialog</code> for the "GetVectorStoreFile" Node.
 * <p>
 * Returns a vector store file.
 * </p>
 *
 */
class GetVectorStoreFileNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, refilled on each load and each save. It is a separate instance
     * from the model's, so edits reach the model only through the written NodeSettings.
     */
    private final GetVectorStoreFileNodeSettings nodeSettings = new GetVectorStoreFileNodeSettings();

    private JComboBox<String> openAIBeta;
    
    private JTextField vectorStoreId;
    
    private JTextField fileId;
    
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    GetVectorStoreFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    // -- GUI initialization --
    private Component createOptionsPanel() {
        // Each row has three columns: an east-anchored label, an empty spacer label, and the
        // input. Only the input gets weightx 1 and horizontal fill, so it takes all extra width
        // when the dialog is resized.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every add. GridBagLayout copies it at each add, but
        // every field set for one cell carries over to the next, so each row resets gridx,
        // weightx, fill and anchor before adding its label.
        GridBagConstraints c = new GridBagConstraints();

        // OpenAI Beta:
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
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<String>(GetVectorStoreFileNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        // Moves to the next row; without this the next label would be placed over row 0's cells.
        c.gridy++;
    
        // Vector Store Id:
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
        panel.add(vectorStoreIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        vectorStoreId = new JTextField(30);
        panel.add(vectorStoreId, c);

        c.gridy++;
    
        // File Id:
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileIdLabel = new LabelButton("File Id:");
        panel.add(fileIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileId = new JTextField(30);
        panel.add(fileId, c);

        c.gridy++;
        
        // Result Format:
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
        // Choices come from the settings' MAPPERS array, so each item is a ResponseMapper object
        // rather than a string, and the renderer decides how each one is displayed.
        resultFormat = new JComboBox<>(GetVectorStoreFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

		return panel;
    }

    /**
     * Empty hook run after loading; no widget here changes with another's value.
     */
    private void updateComponents() {}
    
    // -- NodeDialogPane --
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // OpenAI Beta:
        nodeSettings.openAIBeta((String)openAIBeta.getSelectedItem());
        
        // Vector Store Id:
        nodeSettings.vectorStoreId(vectorStoreId.getText());
        
        // File Id:
        nodeSettings.fileId(fileId.getText());
        
        // Result Format:
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing. An empty Vector Store Id or File Id field (getText gives
        // an empty string, not null) therefore throws InvalidSettingsException and nothing is
        // saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // Stored values pass through the scratch settings first, so keys missing from settings
        // fall back to that class's defaults before any widget is set.
        nodeSettings.loadSettingsFrom(settings);
        
        // OpenAI Beta:
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        
        // Vector Store Id:
        vectorStoreId.setText(nodeSettings.vectorStoreId());
        
        // File Id:
        fileId.setText(nodeSettings.fileId());
        
        // Result Format:
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs only after every widget holds its loaded value.
        updateComponents();
        
    }
}
