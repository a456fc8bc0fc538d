/*
 * Builds the node's configuration dialog: a single Options tab with an email text field and a
 * result-format combo box. Values move between these widgets and a settings object of the dialog's
 * own. On load, the settings object reads the stored values and then fills the widgets. On save,
 * the widget values are copied into that object, validated, and only then written out, so saving
 * with an empty email fails with an InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporateuserpermission;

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

class GetCorporateUserPermissionNodeDialog
    extends NodeDialogPane {

    /**
     * Buffer between the stored settings and the widgets; it is a separate instance from the node
     * model's, so the two meet only through saved settings.
     */
    private final GetCorporateUserPermissionNodeSettings nodeSettings;

    private JTextField email;

    private JComboBox<ResponseMapper> resultFormat;

    GetCorporateUserPermissionNodeDialog() {
        nodeSettings = new GetCorporateUserPermissionNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Each row uses three columns: a right-aligned label, an empty spacer label, and the input
        // widget. The widget alone gets weightx 1 and horizontal fill, so it takes all extra
        // width. Every new row resets gridx, weightx, fill and anchor before adding its label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton emailLabel = new LabelButton("Email:");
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
        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are exactly the MAPPERS array, so with its single entry the box offers one
        // option, which the renderer displays.
        resultFormat = new JComboBox<>(GetCorporateUserPermissionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        // nop
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
        throws InvalidSettingsException {
        // The selected mapper is stored by its identifier string, not as an object;
        // getResponseMapper later turns the string back into the mapper.
        nodeSettings.email(email.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a missing email stops the save and leaves
        // the previously stored settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        email.setText(nodeSettings.email());
        // The selection is resolved through getResponseMapper, which throws if the stored
        // identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
