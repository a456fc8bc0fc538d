/*
 * Builds the configuration dialog for deleting a model. It has one Options tab with a text field
 * for the model and a combo box that chooses how the response becomes a table. Loading copies the
 * stored settings into a private settings object and from there into the widgets. Saving goes the
 * other way and validates before writing, so an empty model stops the dialog from applying.
 */
package com.bratavan.nodes.openai.v1.operation.deletemodel;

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

class DeleteModelNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only to pass values between the widgets and the stored settings; the node
     * model keeps its own separate instance.
     */
    private final DeleteModelNodeSettings nodeSettings = new DeleteModelNodeSettings();

    private JTextField model;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteModelNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row has three columns: a right-aligned label, an empty spacer label, and the input.
        // Only the input gets weightx 1.0 and horizontal fill, so it takes all the extra width.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("Model:");
        panel.add(label, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        model = new JTextField(30);
        panel.add(model, c);

        // The constraints object is reused, so column, weight, fill and anchor are reset here;
        // otherwise the label on the new row would inherit the text field's stretching.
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
        // The combo box holds the same static mapper instances as the settings class, which lets
        // loadSettingsFrom select an entry by passing it the result of getResponseMapper.
        resultFormat = new JComboBox<>(DeleteModelNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.model(model.getText());
        // The cast holds because the combo only contains ResponseMapper entries. validateSettings
        // throws InvalidSettingsException for an empty model, and the settings are written only
        // when it passes.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        model.setText(nodeSettings.model());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
