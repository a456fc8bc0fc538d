/*
 * Shows a Swing options tab for picking an invitation action, an email address and a result
 * format, and moves those values between the widgets and a settings object. The constructor builds
 * the panel first, so the widget fields already exist when the framework calls loadSettingsFrom or
 * saveSettingsTo. Loading reads stored settings into the settings object and then pushes each
 * value into its widget. Saving goes the other way: it copies widget values into the same object,
 * validates them and only then writes them out.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporateuserinvitationactionemail;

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

class PutCorporateUserInvitationActionEmailNodeDialog extends NodeDialogPane {

    /**
     * Staging object owned by this dialog only; it holds values while they pass between the
     * widgets and the framework's settings store.
     */
    private final PutCorporateUserInvitationActionEmailNodeSettings nodeSettings;
    private JComboBox<String> action;
    private JTextField email;
    private JComboBox<ResponseMapper> resultFormat;

    PutCorporateUserInvitationActionEmailNodeDialog() {
        nodeSettings = new PutCorporateUserInvitationActionEmailNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three grid columns: a right-aligned label, an empty spacer label and a control.
     * The control gets weightx 1 and horizontal fill, so it takes all extra width. One constraints
     * object is reused for every row, so each property must be set again at the start of a row.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton actionLabel = new LabelButton("Action:");
        panel.add(actionLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        action = new JComboBox<>(PutCorporateUserInvitationActionEmailNodeSettings.ACTION_VALUES);
        panel.add(action, c);

        // gridx, weightx, fill and anchor are reset because the constraints object still holds the
        // previous row's control settings.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton emailLabel = new LabelButton("Email:");
        panel.add(emailLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        email = new JTextField(30);
        panel.add(email, c);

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
        resultFormat = new JComboBox<>(PutCorporateUserInvitationActionEmailNodeSettings.MAPPERS);
        // The mapper objects are drawn by ResponseMapper's own renderer instead of the default
        // cell renderer.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The action combo only holds the strings from ACTION_VALUES, so the selected item can be
        // cast to String.
        nodeSettings.action((String) action.getSelectedItem());
        nodeSettings.email(email.getText());
        // Only the mapper's identifier is stored; getResponseMapper later finds the mapper again
        // by comparing identifiers against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty email makes saving fail with
        // InvalidSettingsException and the stored settings stay unchanged.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // On a non-editable combo box, a stored value that is not in the list leaves the current
        // selection unchanged.
        action.setSelectedItem(nodeSettings.action());
        email.setText(nodeSettings.email());
        // getResponseMapper throws if the stored identifier matches no mapper, so loading stops
        // here in that case.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
