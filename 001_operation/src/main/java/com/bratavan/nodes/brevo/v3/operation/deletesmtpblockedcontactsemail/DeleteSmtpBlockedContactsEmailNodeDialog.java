/*
 * Provides the Swing options tab for a KNIME node, with an email text field and a result-format
 * combo box laid out in two GridBagLayout rows (label, empty spacer label, input). The dialog
 * keeps its own settings object as a staging buffer. On save, widget values are copied into it,
 * validated, then written to the framework's NodeSettings. On load, NodeSettings are read into it
 * first and then pushed into the widgets.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtpblockedcontactsemail;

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

class DeleteSmtpBlockedContactsEmailNodeDialog extends NodeDialogPane {

    /**
     * Dialog-local instance, separate from the model's own settings object; values move between
     * the two only through NodeSettings.
     */
    private final DeleteSmtpBlockedContactsEmailNodeSettings nodeSettings =
            new DeleteSmtpBlockedContactsEmailNodeSettings();
        

    private JTextField email;
    private JComboBox<ResponseMapper> resultFormat;


    DeleteSmtpBlockedContactsEmailNodeDialog() {
        // The panel is built in the constructor, so email and resultFormat are assigned before the
        // framework calls loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row must reset weightx, fill
        // and anchor; the previous row's input cell leaves weightx 1 and HORIZONTAL behind.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
            
            
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton emailLabel = new LabelButton("Email:");
            panel.add(emailLabel, c);
            
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills the middle column, which puts every input widget in column 2.
            panel.add(new JLabel(""), c);
            
            c.gridx++;
            // Only the input column gets weight 1, so it takes all extra horizontal space when the
            // dialog is widened.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            email = new JTextField(30);
            panel.add(email, c);
            
            // Move to the next row and back to column 0 for its label.
            c.gridy++;
            c.gridx = 0;
        }
            
            
            
            
            
        {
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
            // The combo items are the shared MAPPERS instances, so the object returned by
            // getResponseMapper at load time is one of these entries and can be selected directly.
            resultFormat = new JComboBox<>(DeleteSmtpBlockedContactsEmailNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
                
            c.gridy++;
        }
            
            
        return panel;
    }

    private void updateComponents() {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        {
            nodeSettings.email(email.getText());
        }
            
            
            
            
            
        {
            // The combo only holds MAPPERS entries, so the cast holds; only the mapper's
            // identifier string is stored, not the object.
            ResponseMapper mapper = (ResponseMapper) resultFormat.getSelectedItem();
            nodeSettings.resultFormat(mapper.identifier());
        }
            
            
            
        // Validation runs before writing, so an empty email raises InvalidSettingsException out of
        // this method instead of being saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings are read into the buffer first, so missing keys get their defaults before the
        // widgets are filled from it.
        nodeSettings.loadSettingsFrom(settings);
            

        // A null email (the default) clears the field, since JTextComponent.setText treats null as
        // empty.
        email.setText(nodeSettings.email());
            
            
            
            
            
        // getResponseMapper resolves the stored identifier against MAPPERS and throws if no entry
        // matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
            
            
        updateComponents();
    }


    

}
