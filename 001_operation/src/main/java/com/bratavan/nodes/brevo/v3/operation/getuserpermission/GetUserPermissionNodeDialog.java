/*
 * Builds the single Options tab of the user permission settings dialog: an email text field and a
 * combo box of the response mappers. Both sit in a three-column grid of label, empty placeholder
 * and input. loadSettingsFrom fills the dialog's own settings object from the stored settings and
 * copies its values into the widgets. saveSettingsTo copies the widget values back, checks them
 * and writes them out, so an empty email makes saving fail with InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.getuserpermission;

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

class GetUserPermissionNodeDialog extends NodeDialogPane {

    /**
     * Separate from the model's settings object; values reach the model only through the settings
     * written in saveSettingsTo.
     */
    private final GetUserPermissionNodeSettings nodeSettings = new GetUserPermissionNodeSettings();

    private JTextField email;

    private JComboBox<ResponseMapper> resultFormat;

    GetUserPermissionNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var constraints = new GridBagConstraints();
        // Column 0 holds the right-aligned label, column 1 an empty placeholder and column 2 the
        // input, which stretches horizontally with weightx 1.
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;

        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var emailLabel = new LabelButton("Email:");
        panel.add(emailLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Keeps column 1 filled so that inputs line up in column 2 on each row.
        panel.add(new JLabel(""), constraints); // placeholder
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        email = new JTextField(30);
        panel.add(email, constraints);

        // The constraints object is reused, so each new row resets gridx, weight, fill and anchor
        // left over from the previous input.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints); // placeholder
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The items are the mapper objects themselves; the renderer decides how each one is shown.
        resultFormat = new JComboBox<>(GetUserPermissionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    /**
     * Empty, because no widget depends on the state of another.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.email(email.getText());
        // The combo is filled only from MAPPERS, so the cast holds and the stored value is that
        // mapper's identifier.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Checking runs before writing, so settings that fail validation are not saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        email.setText(nodeSettings.email());
        // getResponseMapper throws NoSuchElementException if the stored format matches no mapper,
        // and that happens while the dialog is being opened.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
