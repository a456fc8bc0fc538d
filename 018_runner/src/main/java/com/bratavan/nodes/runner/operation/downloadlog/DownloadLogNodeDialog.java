/*
 * Builds the Options tab of a node dialog with two rows, an ID text field and a result-format
 * combo box, and moves their values to and from a DownloadLogNodeSettings instance.
 * loadSettingsFrom fills the fields from the stored settings, and saveSettingsTo copies them back,
 * validates them and writes them. Both methods go through the single nodeSettings buffer.
 */
package com.bratavan.nodes.runner.operation.downloadlog;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class DownloadLogNodeDialog extends NodeDialogPane {
    /**
     * A single buffer is shared by load and save; the fields overwrite its values on every save.
     */
    private final DownloadLogNodeSettings nodeSettings = new DownloadLogNodeSettings();

    private JTextField id;
    private JComboBox<ResponseMapper> resultFormat;

    DownloadLogNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, since GridBagLayout copies it on each
        // add, so every row must reset gridx, weightx, fill and anchor.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // first line:
        c.gridy = 0;

        // input parameter "id"
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("ID:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label takes the middle column, so the controls of both rows line up in the
        // third column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // The third column alone absorbs extra width and fills horizontally.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        c.gridy++;

        // parameter "resultFormat":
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
        // Offers only the fixed MAPPERS choices, each drawn by the ResponseMapper renderer.
        resultFormat = new JComboBox<>(DownloadLogNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // The chosen mapper is stored by its identifier; the cast assumes the combo box holds the
        // ResponseMapper items it was built with.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation comes before the write, so nothing is saved unless validateSettings returns
        // normally.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
    throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        // Selects whatever mapper object getResponseMapper returns for the loaded settings.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
