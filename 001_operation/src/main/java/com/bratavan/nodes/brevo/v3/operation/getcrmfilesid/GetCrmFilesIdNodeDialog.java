/*
 * Provides the Options tab for the single-file request node, with an Id text field and a Result
 * Format combo box. Both controls sit in a three-column grid of label, spacer and control.
 * loadSettingsFrom fills a private settings object from the stored settings and pushes its values
 * into the controls. saveSettingsTo does the reverse and validates before writing, so an empty Id
 * stops the dialog from saving.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmfilesid;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

class GetCrmFilesIdNodeDialog extends NodeDialogPane {
    
    /**
     * Shared by both directions: load fills it before the controls are set, and save fills it from
     * the controls before it is written out.
     */
    private final GetCrmFilesIdNodeSettings nodeSettings = new GetCrmFilesIdNodeSettings();
    
    // Component for parameter id
    private JTextField id;
    
    // Component for result format
    private JComboBox<ResponseMapper> resultFormat;
    
    GetCrmFilesIdNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Each row is label, empty spacer, control. Only the control column gets horizontal weight, so
     * it absorbs any extra width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        // The constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before it places the label.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label0 = new LabelButton("Id:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied so that the controls of every row line up in
        // column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        
        // Starts the second row. The settings from the first row's control would otherwise carry
        // over to this label.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the same MAPPERS instances that getResponseMapper returns, so a loaded
        // mapper is an item of this model.
        resultFormat = new JComboBox<>(GetCrmFilesIdNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        // Advances past the last row; nothing more is placed after it.
        c.gridy++;
        
        return panel;
    }
    
    /**
     * Called at the end of every load. The controls depend on nothing else, so there is nothing to
     * refresh.
     */
    private void updateComponents() {
        // nothing to do
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // The cast holds because the model contains only ResponseMapper items. The identifier
        // string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Runs before anything is written, so an empty Id or missing format throws
        // InvalidSettingsException and the outgoing settings stay untouched.
        nodeSettings.validateSettings();
        
        nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // If the stored format matches no mapper, getResponseMapper throws NoSuchElementException
        // while the dialog opens.
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        updateComponents();
    }
}
