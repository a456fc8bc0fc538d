/*
 * Builds the Swing options tab for the archive-project node and copies values between its widgets
 * and an ArchiveProjectNodeSettings instance. Loading reads stored settings into that instance,
 * then fills the project id field and selects the matching mapper in the result format combo box.
 * Saving goes the other way: widget values go into the instance, are validated, and only then are
 * written to the settings store.
 */
package com.bratavan.nodes.openai.v1.operation.archiveproject;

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

class ArchiveProjectNodeDialog extends NodeDialogPane {

    /**
     * Working copy that carries values between the widgets and the settings store; every load and
     * save overwrites it.
     */
    private final ArchiveProjectNodeSettings nodeSettings = new ArchiveProjectNodeSettings();

    private JTextField projectId;

    private JComboBox<ResponseMapper> resultFormat;

    ArchiveProjectNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per option. Column 0 holds the right-aligned label and column 1 an empty
     * spacer label. Column 2 holds the input, which gets weightx 1 and horizontal fill, so only
     * the input stretches when the dialog widens.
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
        var projectIdLabel = new LabelButton("Project Id:");
        panel.add(projectIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectId = new JTextField(30);
        panel.add(projectId, c);
        // The constraints object is shared by all added components, so weight, fill and anchor
        // must be reset before the next row's label.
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
        // The combo items are the mapper objects themselves. The renderer sets their display text,
        // and saving reads identifier() from the selected item.
        resultFormat = new JComboBox<>(ArchiveProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.projectId(projectId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty project id throws InvalidSettingsException
        // and nothing reaches the settings store.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        projectId.setText(nodeSettings.projectId());
        // getResponseMapper throws if the stored identifier matches no mapper, so a stored format
        // that is not in MAPPERS fails here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
