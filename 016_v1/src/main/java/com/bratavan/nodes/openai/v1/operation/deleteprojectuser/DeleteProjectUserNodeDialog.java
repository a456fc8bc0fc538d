/*
 * Builds the node's Options tab and moves values between its widgets and the stored node settings.
 * The panel has three rows: Project Id, User Id and a Result Format combo box. loadSettingsFrom
 * reads stored settings into the private nodeSettings instance and copies them into the widgets.
 * saveSettingsTo copies widget values back into that instance, validates them, and only then
 * writes them out. A validation failure therefore blocks saving the dialog.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectuser;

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

class DeleteProjectUserNodeDialog extends NodeDialogPane {

    /**
     * Staging object owned by this dialog alone. It holds values between the widgets and the
     * NodeSettings objects passed in by the framework.
     */
    private final DeleteProjectUserNodeSettings nodeSettings;

    private JTextField projectId;

    private JTextField userId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteProjectUserNodeDialog() {
        nodeSettings = new DeleteProjectUserNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns. Column 0 holds the right-aligned label with no extra
     * width, column 1 an empty JLabel spacer, and column 2 the input, which takes all extra width
     * (weightx 1.0) and stretches horizontally. The single GridBagConstraints object is reused, so
     * anchor, fill and weightx must be set again for every cell.
     */
    private Component createOptionsPanel() {
        final var optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var projectIdLabel = new LabelButton("Project Id:");
        optionsPanel.add(projectIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectId = new JTextField(30);
        optionsPanel.add(projectId, c);
        // Starts the next row: gridy moves down and the column and sizing fields are reset to the
        // label settings.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var userIdLabel = new LabelButton("User Id:");
        optionsPanel.add(userIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        userId = new JTextField(30);
        optionsPanel.add(userId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        optionsPanel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box offers exactly the entries of MAPPERS, and the shared renderer draws each
        // entry.
        resultFormat = new JComboBox<>(DeleteProjectUserNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        optionsPanel.add(resultFormat, c);
        c.gridy++;
        return optionsPanel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.projectId(projectId.getText());
        nodeSettings.userId(userId.getText());
        // Stores only the mapper's identifier string. getResponseMapper later matches that string
        // back to an entry in MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validates before writing. An empty Project Id or User Id raises
        // InvalidSettingsException, so nothing reaches the settings object.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        projectId.setText(nodeSettings.projectId());
        userId.setText(nodeSettings.userId());
        // Selects the MAPPERS entry found from the stored identifier. getResponseMapper throws if
        // no entry has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
