/*
 * Builds a one-tab Swing form for the node's two settings: an Id text field and a Result Format
 * drop-down. It moves values between those widgets and a private settings object. On load, stored
 * settings are read into that object and then copied into the widgets. On save, the widgets are
 * copied back, validated and written out, so the dialog refuses to apply an empty Id.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategoryinfo;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
 * The dialog of the node.
 */
class GetCategoryInfoNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy used only to convert between the widgets and the stored settings; each load and
     * each save overwrites its values.
     */
    private final GetCategoryInfoNodeSettings nodeSettings = new GetCategoryInfoNodeSettings();

    private JTextField id;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    GetCategoryInfoNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Creates the options tab.
     *
     * @return the parent panel that can be used in the "Options" tab.
     */
    private Component createOptionsPanel() {
        // Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
        // input. Only the input gets weightx 1 and horizontal fill, so it takes all extra width.
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);

        panel.add(id, c);
        // The same constraints object is reused for every cell, so column, weight, fill and anchor
        // must be reset for the new row.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices come from the shared MAPPERS array, the same array getResponseMapper searches.
        resultFormat = new JComboBox<>(GetCategoryInfoNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so a missing Id throws InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        // getResponseMapper returns an element of MAPPERS, the array the combo was filled from. If
        // the stored format names no mapper, it throws before the combo is touched.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
