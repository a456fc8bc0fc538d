/*
 * Builds the single Options tab where a user enters a project id and a service account id and
 * picks a result format, and moves those values between the Swing widgets and a private settings
 * holder. On load, the holder reads the stored settings first and the widgets are filled from it.
 * On save, the widget values are copied into the holder, checked, and only then written out, so a
 * blank id stops the save with an error. The combo box lists the settings class's shared mapper
 * array, so selecting by mapper object matches an entry in the list.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectserviceaccount;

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

class RetrieveProjectServiceAccountNodeDialog extends NodeDialogPane {

    /**
     * Working copy that only carries values between the widgets and the framework;
     * loadSettingsFrom refills it from settings and saveSettingsTo refills it from the widgets.
     */
    private final RetrieveProjectServiceAccountNodeSettings nodeSettings = new RetrieveProjectServiceAccountNodeSettings();

    private JTextField projectId;

    private JTextField serviceAccountId;

    private JComboBox<ResponseMapper> resultFormat;

    RetrieveProjectServiceAccountNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows in three columns: column 0 holds the label anchored right, column 1 an
     * empty spacer label, and column 2 the input, which gets weightx 1 and horizontal fill so it
     * takes any extra width. The one constraints object is reused for every cell, so weightx, fill
     * and anchor are reset at the start of each row; without that, the next label would inherit
     * the stretching set for the previous field.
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
        final LabelButton projectLabel = new LabelButton("Project Id:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
        
        projectId = new JTextField(30);
        panel.add(projectId, c);
        c.gridy++;
        c.gridx = 0;
        
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton serviceAccountLabel = new LabelButton("Service Account Id:");
        panel.add(serviceAccountLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
        
        serviceAccountId = new JTextField(30);
        panel.add(serviceAccountId, c);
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
        
        // The entries are the very objects in the settings' MAPPERS array, which lets
        // loadSettingsFrom select the mapper that getResponseMapper returns.
        resultFormat = new JComboBox<>(RetrieveProjectServiceAccountNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        
        
        return panel;
    }

    private void updateComponents() {
        // list any visibility, enable/disable logic or default value adjustments
        // that are best applied when users switch among different view elements
        // but not every time the model configuration changes (e.g. because this
        // would conflict with default value loading behaviour).
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.projectId(projectId.getText());
        nodeSettings.serviceAccountId(serviceAccountId.getText());
        // The combo box holds ResponseMapper objects, but only the selected mapper's identifier
        // string is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs after the holder is filled and before anything is written, so a blank
        // Project Id or Service Account Id raises InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Loading into the holder first lets its defaults cover absent keys before the values
        // reach the widgets.
        nodeSettings.loadSettingsFrom(settings);
        projectId.setText(nodeSettings.projectId());
        serviceAccountId.setText(nodeSettings.serviceAccountId());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
