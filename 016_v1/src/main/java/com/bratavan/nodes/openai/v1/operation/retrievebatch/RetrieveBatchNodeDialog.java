/*
 * Builds a two-row Swing options tab for entering a batch id and choosing a result format, and
 * moves those values to and from the node settings. Loading reads the stored settings into a
 * private settings object and pushes them into the text field and combo box. Saving copies the
 * widget values back into that object, validates them, then writes them out, so an empty id makes
 * saving fail with an InvalidSettingsException. The combo box holds the mapper objects themselves
 * and is synchronised through the mapper that the settings resolve from the stored identifier.
 */
package com.bratavan.nodes.openai.v1.operation.retrievebatch;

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

class RetrieveBatchNodeDialog extends NodeDialogPane {

    /**
     * Scratch instance used only to carry values between the widgets and the NodeSettings; every
     * load overwrites its state.
     */
    private final RetrieveBatchNodeSettings nodeSettings = new RetrieveBatchNodeSettings();
    
    private JTextField batchId;
    private JComboBox<ResponseMapper> resultFormat;

    RetrieveBatchNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so weightx, fill and anchor changed for
        // one cell carry over unless they are reset at the start of the next row.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Row 0: batch id
        c.gridy = 0;
       	// Label of parameter
       	c.gridx = 0;
       	// The label column takes no extra width and sits right-aligned against its field.
       	c.weightx = 0;
       	c.fill = GridBagConstraints.NONE;
       	c.anchor = GridBagConstraints.EAST;
       	LabelButton batchIdLabel = new LabelButton("Batch Id:");
       	panel.add(batchIdLabel, c);
       	// Separator in column
       	c.gridx++;
       	c.anchor = GridBagConstraints.WEST;
       	panel.add(new JLabel(""), c);
       	// Dialog component
       	c.gridx++;
       	// A weight of 1 gives all spare horizontal width to the input column only.
       	c.weightx = 1;
       	c.fill = GridBagConstraints.HORIZONTAL;
       	batchId = new JTextField(30);
       	panel.add(batchId, c);

        // The second row repeats the three-column pattern, resetting weightx and fill because the
        // previous cell left them at 1 and HORIZONTAL.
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
       	// Items are the shared MAPPERS instances, the same objects getResponseMapper returns,
       	// which lets setSelectedItem in loadSettingsFrom find them.
       	resultFormat = new JComboBox<>(RetrieveBatchNodeSettings.MAPPERS);
       	resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
       	
        c.gridy++;
        
        return panel;
    }
    
    private void updateComponents() {
    }
    
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.batchId(batchId.getText());
        // A combo box built from a non-empty array selects its first item by default, so the
        // selection is not null here.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validating before writing means an empty id throws and nothing reaches the settings
        // object passed in.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults in the settings class: a null id and the format
        // "raw_response".
        nodeSettings.loadSettingsFrom(settings);
        
        batchId.setText(nodeSettings.batchId());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // mapper in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
