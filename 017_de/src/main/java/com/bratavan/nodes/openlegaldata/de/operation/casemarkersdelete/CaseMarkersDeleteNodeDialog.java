/*
 * Builds a one-tab Swing dialog for a numeric id and a result format, and moves their values
 * through a CaseMarkersDeleteNodeSettings holder. On load the holder is filled from the stored
 * settings first, and then the spinner and combo box take their values from it. On save the widget
 * values are pushed into the holder, validated, and only then written out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersdelete;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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

class CaseMarkersDeleteNodeDialog extends NodeDialogPane {

    /**
     * Working copy of the settings that sits between the widgets and the stored keys, so reading
     * and writing use one set of key names and defaults.
     */
    private final CaseMarkersDeleteNodeSettings nodeSettings = new CaseMarkersDeleteNodeSettings();
    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;

    CaseMarkersDeleteNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows on a three-column grid: a right-aligned label, an empty middle cell, and a
     * field with weightx 1 so it takes all extra width.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so the field lines up in the third column, like
        // rows that hold an enable checkbox there.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Both bounds come from the settings as null, so the spinner has no lower or upper limit;
        // it starts at 0 and steps by 1.
        id = new JSpinner(new SpinnerNumberModel(CaseMarkersDeleteNodeSettings.ID_DEFAULT_VALUE,
                CaseMarkersDeleteNodeSettings.ID_MINIMUM_VALUE,
                CaseMarkersDeleteNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);
        // Starts the next row: gridx goes back to 0, and weight, fill and anchor go back to the
        // label-cell values.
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
        resultFormat = new JComboBox<>(CaseMarkersDeleteNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Called after loading; neither field depends on the other, so there is nothing to refresh.
     */
    private void updateComponents() { /* NOOP */ }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast unboxes safely because the spinner model was built from Integer values, so
        // getValue returns an Integer.
        nodeSettings.id((int) id.getValue());
        // Only the mapper's identifier is stored; the mapper object is looked up again from it by
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so if the result format is empty
        // InvalidSettingsException is thrown and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The holder must be filled before the widgets, because the widgets read their values from
        // it; missing keys fall back to its defaults.
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        // Selects the mapper whose identifier matches the stored one; getResponseMapper throws if
        // no mapper has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
