/*
 * Builds the single-tab Swing dialog for the file deletion node and moves values between its two
 * inputs and a DeleteFileNodeSettings holder. Loading reads the stored settings into that holder,
 * then copies the id into the text field and selects the matching mapper in the combo box. Saving
 * goes the other way: it fills the holder from the components, validates it, and writes it out, so
 * an empty id makes the save fail with InvalidSettingsException.
 */
package com.bratavan.nodes.openai.v1.operation.deletefile;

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

/**
 * Dialog for node: Delete file
 */
class DeleteFileNodeDialog extends NodeDialogPane {
    /**
     * Working copy used by both load and save; each call overwrites the values it touches.
     */
    private final DeleteFileNodeSettings nodeSettings;

    private JTextField fileId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteFileNodeDialog() {
        super();

        this.nodeSettings = new DeleteFileNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each row uses three columns: a right-aligned label, an empty spacer label, and the
        // input. Only the input gets horizontal weight, so it takes all extra width when the
        // dialog is resized.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("File Id:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileId = new JTextField(30);
        panel.add(fileId, c);
        // Moving to the next row; gridx is reset to 0 before the next label is added.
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
        // Options come straight from the settings' MAPPERS array, so loading can select the exact
        // instance that getResponseMapper returns.
        resultFormat = new JComboBox<>(DeleteFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    @SuppressWarnings({"checkstyle:UnnecessaryParentheses", "unused"})
    private void updateComponents() {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileId(fileId.getText());
        // The combo box holds ResponseMapper objects, but only the mapper's identifier string is
        // stored.
        nodeSettings.resultFormat(((ResponseMapper) (resultFormat.getSelectedItem())).identifier());
        // Validation runs before writing, so a rejected value aborts the save and nothing is
        // written.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileId.setText(nodeSettings.fileId());
        // getResponseMapper throws NoSuchElementException when the stored format matches no
        // MAPPERS identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
