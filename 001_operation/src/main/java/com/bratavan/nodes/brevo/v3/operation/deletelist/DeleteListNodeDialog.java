/*
 * Builds a single "Options" tab with a list id spinner and a result format combo box, and moves
 * values between those widgets and a DeleteListNodeSettings instance. On load, stored settings are
 * read into the held settings object and then pushed into the widgets. On save, widget values are
 * written into that object, validated, then stored. The combo box offers the settings' MAPPERS
 * array, but only the chosen mapper's identifier is kept.
 */
package com.bratavan.nodes.brevo.v3.operation.deletelist;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "DeleteList" node of Brevo.
 */
class DeleteListNodeDialog extends NodeDialogPane {

    /**
     * One settings object is reused for every load and save, so it acts as the buffer between the
     * store and the widgets.
     */
    private final DeleteListNodeSettings nodeSettings = new DeleteListNodeSettings();

    private JSpinner listId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteListNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three columns: a right-aligned label, an empty spacer label, and the input.
     * Only the input takes extra width (weightx 1) and stretches horizontally. The same
     * constraints object is reused for every cell, so each cell resets the fields it depends on.
     */
    private Component createOptionsPanel() {
        final JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton listIdLabel = new LabelButton("List Id:");
        
        p.add(listIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum come from the settings as null, which SpinnerNumberModel treats
        // as no bound, so any int can be entered; the step is 1.
        listId = new JSpinner(new SpinnerNumberModel(
                DeleteListNodeSettings.LIST_ID_DEFAULT_VALUE,
                DeleteListNodeSettings.LIST_ID_MINIMUM_VALUE,
                DeleteListNodeSettings.LIST_ID_MAXIMUM_VALUE,
                Integer.valueOf(1)
                ));
        p.add(listId, c);

        c.gridy++;
        
        
        // These values are reset because the shared constraints still hold the input column's
        // weight, fill and anchor from the previous row.
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        p.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the mapper objects themselves, and the renderer decides the text shown for
        // each one.
        resultFormat = new JComboBox<>(DeleteListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        p.add(resultFormat, c);

        c.gridy++;

        return p;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so the cast unboxes straight into the int
        // setter.
        nodeSettings.listId((Integer)listId.getValue());
        // Only the identifier string is stored; getResponseMapper resolves it back to a mapper
        // when it is needed.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before saving makes the save throw InvalidSettingsException when the result
        // format is empty, so invalid values are not stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        listId.setValue(nodeSettings.listId());
        // The mapper is looked up by the stored identifier; getResponseMapper throws
        // NoSuchElementException if no entry in MAPPERS has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
