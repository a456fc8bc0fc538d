/*
 * Builds the settings dialog for the user-deletion node. It has one Options tab with a text field
 * for the user id and a combo box for the result format. Loading reads stored settings into a
 * DeleteUserNodeSettings instance and then copies them into the widgets. Saving goes the other
 * way: it reads the widgets into the same instance, validates it and writes it out. Both
 * directions share that one settings object, so it holds whatever the last load or save put there.
 */
package com.bratavan.nodes.openai.v1.operation.deleteuser;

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

class DeleteUserNodeDialog extends NodeDialogPane  {

    /**
     * Carries values between the widgets and the stored settings; created once and reused by every
     * load and save instead of being rebuilt per call.
     */
    private final DeleteUserNodeSettings nodeSettings;

    private JTextField userId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteUserNodeDialog() {
        nodeSettings = new DeleteUserNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every row. Each row resets gridx, weightx, fill and
        // anchor, then places three cells in columns 0 to 2: the label, an empty spacer label and
        // the input. gridy advances after each row.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton userIdLabel = new LabelButton("User Id:");
        panel.add(userIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets horizontal weight, so extra dialog width goes to the field
        // while the label column keeps its preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        userId = new JTextField(30);
        panel.add(userId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The options are the shared static MAPPERS instances, the same objects getResponseMapper
        // returns, which is what lets setSelectedItem in loadSettingsFrom find and select them.
        resultFormat = new JComboBox<>(DeleteUserNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty field yields an empty string, which validateSettings rejects; throwing here
        // stops the dialog from applying settings without a user id.
        nodeSettings.userId(userId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        userId.setText(nodeSettings.userId());
        // getResponseMapper throws if the stored format identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
