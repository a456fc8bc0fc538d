/*
 * Builds the configuration dialog for deleting a project API key. It has one Options tab with text
 * fields for the project id and the key id and a combo box for the result format. Loading copies
 * stored settings into a private settings object and then into the widgets. Saving copies the
 * widget values back, validates them, and only then writes them, so either id left empty blocks
 * applying the dialog.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectapikey;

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

class DeleteProjectApiKeyNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only to move values between the widgets and the stored settings; the node
     * model holds a separate instance.
     */
    private final DeleteProjectApiKeyNodeSettings nodeSettings = new DeleteProjectApiKeyNodeSettings();

    private JTextField projectId;

    private JTextField keyId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteProjectApiKeyNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Every row uses three columns: a right-aligned label, an empty spacer label, and the
        // input. Only the input receives weightx 1.0 and horizontal fill, so it absorbs all the
        // extra width.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectIdLabel = new LabelButton("Project Id:");
        panel.add(projectIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectId = new JTextField(30);
        panel.add(projectId, c);

        // The shared constraints object still carries the previous field's weight, fill and
        // anchor, so each new row resets them before adding its label.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton keyIdLabel = new LabelButton("Key Id:");
        panel.add(keyIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        keyId = new JTextField(30);
        panel.add(keyId, c);

        // Third row, laid out the same way as the two id rows.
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
        // The combo box is filled from the static MAPPERS array, so its entries are the same
        // objects that getResponseMapper returns, and selection by object works on load.
        resultFormat = new JComboBox<>(DeleteProjectApiKeyNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.projectId(projectId.getText());
        nodeSettings.keyId(keyId.getText());
        // The cast holds because the combo contains only ResponseMapper entries. validateSettings
        // checks the project id, then the key id, then the format, and reports only the first
        // failure.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        projectId.setText(nodeSettings.projectId());
        keyId.setText(nodeSettings.keyId());
        // If the stored format matches no mapper, getResponseMapper throws NoSuchElementException
        // here, before any widget state is updated for the format.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
