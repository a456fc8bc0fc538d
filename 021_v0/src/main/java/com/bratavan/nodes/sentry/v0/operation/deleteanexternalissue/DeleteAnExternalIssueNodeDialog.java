/*
 * Builds the configuration tab where a user enters the Uuid and External Issue Id that name the
 * external issue to delete, and picks a result format. Each row of the form has a right-aligned
 * label, an empty spacer label and a text field or combo box that stretches to the panel's width.
 * When the dialog opens, stored values are loaded into a private settings object and copied into
 * the widgets. When it closes, the widgets are copied back into that object, checked, and then
 * written out.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanexternalissue;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

@SuppressWarnings("restriction")
class DeleteAnExternalIssueNodeDialog extends NodeDialogPane {

    /**
     * Dialog-local copy of the settings that sits between the widgets and the stored node
     * settings; it is refilled on every load and save.
     */
    private final DeleteAnExternalIssueNodeSettings nodeSettings = new DeleteAnExternalIssueNodeSettings();

    private JTextField uuid;

    private JTextField externalIssueId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAnExternalIssueNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Column 0 holds the label anchored east, column 1 an empty spacer label, and column 2 the
        // input; only column 2 gets horizontal weight, so it alone grows when the dialog widens.
        c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        LabelButton uuidLabel = new LabelButton("Uuid:");
        panel.add(uuidLabel, c);
        c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        uuid = new JTextField(30);
        panel.add(uuid, c);
        c.gridy++;

        c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        LabelButton externalIssueIdLabel = new LabelButton("External Issue Id:");
        panel.add(externalIssueIdLabel, c);
        c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        externalIssueId = new JTextField(30);
        panel.add(externalIssueId, c);
        c.gridy++;

        c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the settings' shared mapper list, so the combo's items are the same
        // objects that getResponseMapper returns, and setSelectedItem on load can match them.
        resultFormat = new JComboBox<>(DeleteAnExternalIssueNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.uuid(uuid.getText());
        nodeSettings.externalIssueId(externalIssueId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty Uuid or External Issue Id raises
        // InvalidSettingsException and no settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        uuid.setText(nodeSettings.uuid());
        externalIssueId.setText(nodeSettings.externalIssueId());

        // getResponseMapper looks up the stored identifier in the mapper list and throws if no
        // mapper has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
