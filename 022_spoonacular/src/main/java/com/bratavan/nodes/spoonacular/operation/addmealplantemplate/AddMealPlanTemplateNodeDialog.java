/*
 * Builds the node's "Options" tab: four grid rows for username, hash, body and result format, each
 * made of a label, an empty spacer label and a widget that stretches sideways. loadSettingsFrom
 * fills the widgets from a private settings object. saveSettingsTo copies the widget values back
 * into that object, validates them and only then writes them out. Because validation runs on save,
 * the dialog will not save while username or hash is empty.
 */
package com.bratavan.nodes.spoonacular.operation.addmealplantemplate;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class AddMealPlanTemplateNodeDialog extends NodeDialogPane {
    /**
     * Buffer between the widgets and the framework's settings objects, so both directions go
     * through the same keys and defaults.
     */
    private final AddMealPlanTemplateNodeSettings nodeSettings = new AddMealPlanTemplateNodeSettings();

    private JTextField username;
    private JTextField hash;
    private JTextField body;
    private JComboBox<ResponseMapper> resultFormat;

    AddMealPlanTemplateNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused for every cell, so each row resets gridx, weightx,
     * fill and anchor before placing its label, and ends with gridy++ to move to the next row.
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
        // EAST anchor with NONE fill right-aligns the label in column 0, so all labels line up
        // against the inputs.
        c.anchor = GridBagConstraints.EAST;
        // required parameter 'username'
        final LabelButton usernameLabel = new LabelButton("Username:");
        panel.add(usernameLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty spacer label in column 1 keeps the input widgets in column 2 of every row.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weight 1 and horizontal fill, so all extra width goes to the
        // inputs.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        username = new JTextField(30);
        panel.add(username, c);
        c.gridy++;
        // required parameter 'hash'
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton hashLabel = new LabelButton("Hash:");
        panel.add(hashLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        hash = new JTextField(30);
        panel.add(hash, c);
        c.gridy++;
        // parameter 'body'
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        panel.add(body, c);
        c.gridy++;
        // result format selection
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
        // The choices are exactly the MAPPERS array, so the selected item is always one of those
        // instances.
        resultFormat = new JComboBox<>(AddMealPlanTemplateNodeSettings.MAPPERS);
        // The renderer controls how each mapper is shown in the list instead of its toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Hook run after loading; it has no work because no widget depends on another.
     */
    private void updateComponents() {
        // nothing to do yet
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.username(username.getText());
        nodeSettings.hash(hash.getText());
        nodeSettings.body(body.getText());
        // Only the identifier of the chosen mapper is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty username or hash throws
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        username.setText(nodeSettings.username());
        hash.setText(nodeSettings.hash());
        body.setText(nodeSettings.body());
        // Selection works because getResponseMapper returns one of the same MAPPERS instances the
        // combo box holds.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
