/*
 * Builds the node's single "Options" tab with an email text field and a result-format combo box,
 * and moves values between those widgets and a DeleteCorporateUserRevokeEmailNodeSettings
 * instance. saveSettingsTo copies the widget values into the settings object, validates them, then
 * writes them out. loadSettingsFrom reads the stored settings first and then pushes them into the
 * widgets.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecorporateuserrevokeemail;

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

/**
 * Node dialog for the "DeleteCorporateUserRevokeEmail" node.
 */
class DeleteCorporateUserRevokeEmailNodeDialog extends NodeDialogPane {
    /**
     * A single settings object kept for the dialog's lifetime and used by both save and load as
     * the go-between for widgets and stored settings.
     */
    private final DeleteCorporateUserRevokeEmailNodeSettings nodeSettings;

    private JTextField email;

    /**
     * Lists the mappers from MAPPERS, while the settings keep only the chosen mapper's identifier
     * string.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    DeleteCorporateUserRevokeEmailNodeDialog() {
        nodeSettings = new DeleteCorporateUserRevokeEmailNodeSettings();

        // createOptionsPanel assigns the email and resultFormat fields, so it must run here before
        // any load or save touches them.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise values from the previous cell would carry over.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill  = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var emailLabel = new LabelButton("Email:");
        panel.add(emailLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so both rows keep the same three-column grid.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weight, so extra dialog width goes to the text field and not
        // to the labels.
        c.weightx = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        email = new JTextField(30);
        panel.add(email, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill  = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill  = GridBagConstraints.HORIZONTAL;
        resultFormat =  new JComboBox<ResponseMapper>(DeleteCorporateUserRevokeEmailNodeSettings.MAPPERS);
        // The custom renderer controls how each ResponseMapper entry is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.email(email.getText());
        // The combo box holds only ResponseMapper items, and only the identifier is stored; the
        // settings later use it to look the mapper up again.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty email throws
        // InvalidSettingsException and the settings stay unsaved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        email.setText(nodeSettings.email());
        // getResponseMapper returns the instance from MAPPERS, the same objects the combo box
        // holds, so the selection matches; an identifier found in no mapper makes it throw.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
