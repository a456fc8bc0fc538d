/*
 * Builds the Options tab for the user-modification node and moves values between three Swing
 * widgets and a ModifyUserNodeSettings object. The constructor lays out the user id, body and
 * result-format rows once. loadSettingsFrom fills the settings object from stored settings and
 * then the widgets from it. saveSettingsTo copies the widgets back, runs the settings validation
 * and only then writes, so a bad value stops the save.
 */
package com.bratavan.nodes.openai.v1.operation.modifyuser;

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
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

// This class defines the configuration dialog (Option tab) for the node
class ModifyUserNodeDialog extends NodeDialogPane {
    
    /**
     * Go-between for the widgets and NodeSettings only; every load and save overwrites all three
     * of its values.
     */
    private final ModifyUserNodeSettings nodeSettings = new ModifyUserNodeSettings();
    
    // Configuration components
    private JTextField userId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;
    
    
    
    ModifyUserNodeDialog() {
        
        // Create and add options panel to the dialog
        addTab("Options", createOptionsPanel());
    }
    
    
    
    // Method to create and configure the options panel
    private Component createOptionsPanel() {
        
        // Each row has a right-aligned label, an empty JLabel spacer, then the input, which alone
        // has weightx 1 and takes the spare width.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // The same constraints object is reused for every add; GridBagLayout copies it on add, so
        // each cell must reset weightx, fill and anchor itself.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        
        
        
        // All Parameters
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton userIdLabel = new LabelButton("User Id:");
        panel.add(userIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        userId = new JTextField(30);
        panel.add(userId, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The editor highlights and folds JSON, but only its raw text is stored; schema checking
        // happens in validateSettings on save.
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // Fixes the editor's requested size at 400 by 300; with no vertical weight in any row, it
        // is never stretched taller.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        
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
        resultFormat = new JComboBox<>(ModifyUserNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        
        
        return panel;
    }
    
    
    
    // Method to update interactive components in the dialog based on the current configuration
    private void updateComponents() {
    }
    
    
    
    // Method to save configured options in the dialog
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        
        // An empty field becomes an empty string here, which validateSettings rejects as a missing
        // User Id.
        nodeSettings.userId(userId.getText());
        
        nodeSettings.body(body.getTextArea().getText());
        
        // getSelectedItem returns Object. The combo box holds only ResponseMapper items and starts
        // with the first one selected, so the cast and the identifier call have a value.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Runs before writing, so an InvalidSettingsException leaves the NodeSettings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }
    
    
    
    // Method to load and display saved configuration options from the settings
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        
        nodeSettings.loadSettingsFrom(settings);
        
        userId.setText(nodeSettings.userId());
        
        body.getTextArea().setText(nodeSettings.body());
        
        // Matches because the combo box holds the same MAPPERS instances that getResponseMapper
        // returns. getResponseMapper throws NoSuchElementException if the stored identifier
        // matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        updateComponents();
    }
}
