/*
 * Builds the node's single Options tab, where four optional query parameters each pair a value
 * component with an "enabled" checkbox, plus a required result-format chooser. Values pass between
 * the Swing components and a private GetSmtpTemplatesNodeSettings instance, which reads and writes
 * the KNIME NodeSettings. On load, the holder is filled first, then the components are set from
 * it, and updateComponents runs last so each value field's enabled state matches its checkbox. On
 * save, the components are copied back into the holder, the holder is validated, and then it is
 * written out.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtptemplates;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * The dialog never touches NodeSettings keys itself. It relies on the settings holder, which the
 * node model also uses, so both sides read and write the same keys.
 */
class GetSmtpTemplatesNodeDialog extends NodeDialogPane {

    /**
     * Reused each time the dialog opens. loadSettingsFrom assigns every field of the holder, so
     * nothing from an earlier session carries over.
     */
    private final GetSmtpTemplatesNodeSettings nodeSettings = new GetSmtpTemplatesNodeSettings();

    // Options
    private JCheckBox templateStatus;
    /**
     * The enable checkbox decides whether the model sends the parameter at all. updateComponents
     * greys out the value component whenever its checkbox is off.
     */
    private JCheckBox templateStatusEnabled;

    private JSpinner limit;
    private JCheckBox limitEnabled;

    private JSpinner offset;
    private JCheckBox offsetEnabled;

    private JComboBox<String> sort;
    private JCheckBox sortEnabled;

    /**
     * Has no enable checkbox, because the settings require a result format.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetSmtpTemplatesNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three GridBag columns: a right-aligned label in column 0, the enable checkbox
     * in column 1, and the value component in column 2. Only column 2 gets weightx 1 and
     * stretches. One constraints object is shared by every row, so each row must reset gridx,
     * weightx, fill and anchor before adding components, or the previous row's values leak into
     * it.
     */
    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton templateStatusLabel = new LabelButton("Template Status:");
        panel.add(templateStatusLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        templateStatusEnabled = new JCheckBox();
        templateStatusEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected fires no ActionEvent, so
        // updateComponents must be called here explicitly.
        templateStatusLabel.addActionListener(e -> {
            templateStatusEnabled.setSelected(!templateStatusEnabled.isSelected());
            updateComponents();
        });
        panel.add(templateStatusEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The value checkbox is labelled "true". When its enable box is on, selected sends true
        // and unselected sends false.
        templateStatus = new JCheckBox("true");
        panel.add(templateStatus, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The model starts at 50 with a range of 0 to 1000 and a step of 1. It keeps its value as
        // an Integer, which the cast in saveSettingsTo relies on.
        limit =
            new JSpinner(
                new SpinnerNumberModel(
                    GetSmtpTemplatesNodeSettings.LIMIT_DEFAULT_VALUE,
                    GetSmtpTemplatesNodeSettings.LIMIT_MINIMUM_VALUE,
                    GetSmtpTemplatesNodeSettings.LIMIT_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Minimum and maximum are null, so this spinner has no bounds and accepts any int,
        // including negative ones.
        offset =
            new JSpinner(
                new SpinnerNumberModel(
                    GetSmtpTemplatesNodeSettings.OFFSET_DEFAULT_VALUE,
                    GetSmtpTemplatesNodeSettings.OFFSET_MINIMUM_VALUE,
                    GetSmtpTemplatesNodeSettings.OFFSET_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers only the entries of SORT_VALUES, and the combo is not editable.
        sort = new JComboBox<>(GetSmtpTemplatesNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column so the result-format combo lines up in column
        // 2 with the other value components.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetSmtpTemplatesNodeSettings.MAPPERS);
        // Items are ResponseMapper objects, not strings, so the mapper's own renderer draws them.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Runs after every checkbox click, every label click, and at the end of loading. Loading sets
     * checkboxes with setSelected, which triggers none of the listeners.
     */
    private void updateComponents() {

        templateStatus.setEnabled(templateStatusEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // Values of disabled parameters are still saved, so they reappear unchanged when the
        // parameter is turned back on.
        nodeSettings.templateStatus(templateStatus.isSelected());
        nodeSettings.templateStatusEnabled(templateStatusEnabled.isSelected());

        nodeSettings.limit(((Integer)limit.getValue()).intValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());

        nodeSettings.offset(((Integer)offset.getValue()).intValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());

        nodeSettings.sort(((String)sort.getSelectedItem()));
        nodeSettings.sortEnabled(sortEnabled.isSelected());

        // Only the mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException here stops
        // the save with nothing written.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        templateStatus.setSelected(nodeSettings.templateStatus());
        templateStatusEnabled.setSelected(nodeSettings.templateStatusEnabled());

        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());

        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());

        // For this non-editable combo, a stored value missing from SORT_VALUES leaves the current
        // selection unchanged.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());

        // getResponseMapper returns one of the MAPPERS instances, which are the same objects the
        // combo was built from, so the selection matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must come after the checkboxes are set so that each value component's enabled state
        // follows the loaded flags.
        updateComponents();
    }
}
