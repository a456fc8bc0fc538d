/*
 * Builds the options dialog for the account activity request. There are four optional query values
 * (start date, end date, limit and offset) and a result format choice. Each optional value gets a
 * row made of a label, an enable checkbox and an input field, and updateComponents greys out any
 * input whose checkbox is off. loadSettingsFrom copies the stored settings into the widgets.
 * saveSettingsTo copies the widgets back, validates them and writes them, so a failed validation
 * stops the settings from being applied.
 */
package com.bratavan.nodes.brevo.v3.operation.getaccountactivity;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetAccountActivityNodeDialog extends NodeDialogPane {

    /**
     * This is a separate instance from the model's. The dialog and the model share values only
     * through the NodeSettings that are saved and loaded.
     */
    private final GetAccountActivityNodeSettings nodeSettings = new GetAccountActivityNodeSettings();

    /**
     * Each value field below is paired with an enable checkbox. The checkbox decides whether the
     * model sends the value as a query parameter, while the field keeps its text either way.
     */
    private JTextField startDate;

    private JCheckBox startDateEnabled;

    private JTextField endDate;

    private JCheckBox endDateEnabled;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    private JSpinner offset;

    private JCheckBox offsetEnabled;

    /**
     * The combo box items are the ResponseMapper objects themselves, and only the identifier of
     * the selected one is stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetAccountActivityNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before it adds its label.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        // Label columns get no extra width and are right-aligned, so the labels line up against
        // the checkboxes.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label0 = new LabelButton("Start Date:");
        panel.add(label0, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        startDateEnabled = new JCheckBox();
        // A click on the checkbox itself updates the enabled state of its field.
        startDateEnabled.addActionListener(e -> updateComponents());
        // A click on the label also toggles the checkbox. setSelected does not fire action events,
        // so updateComponents has to be called explicitly.
        label0.addActionListener(e -> {
            startDateEnabled.setSelected(!startDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(startDateEnabled, c);

        c.gridx += 1;
        // Only the input column takes weight 1, so the fields absorb any extra dialog width.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        startDate = new JTextField(30);
        panel.add(startDate, c);

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label1 = new LabelButton("End Date:");
        panel.add(label1, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        endDateEnabled = new JCheckBox();
        endDateEnabled.addActionListener(e -> updateComponents());
        label1.addActionListener(e -> {
            endDateEnabled.setSelected(!endDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(endDateEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        endDate = new JTextField(30);
        panel.add(endDate, c);

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label2 = new LabelButton("Limit:");
        panel.add(label2, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        label2.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Bounds and default come from the settings class, and the step is 1. saveSettingsTo casts
        // the value back to int, so the model has to yield Integer values.
        limit = new JSpinner(new SpinnerNumberModel(GetAccountActivityNodeSettings.LIMIT_DEFAULT_VALUE,
                                                       GetAccountActivityNodeSettings.LIMIT_MINIMUM_VALUE,
                                                       GetAccountActivityNodeSettings.LIMIT_MAXIMUM_VALUE,
                                                       Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label3 = new LabelButton("Offset:");
        panel.add(label3, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(GetAccountActivityNodeSettings.OFFSET_DEFAULT_VALUE,
                                                        GetAccountActivityNodeSettings.OFFSET_MINIMUM_VALUE,
                                                        GetAccountActivityNodeSettings.OFFSET_MAXIMUM_VALUE,
                                                        Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        // This row has no checkbox, so an empty label fills that column and keeps the combo box in
        // the third column with the other inputs.
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetAccountActivityNodeSettings.MAPPERS);
        // This renderer draws the mapper entries in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy += 1;

        return panel;
    }

    /**
     * Enables each input only while its checkbox is ticked. The checkboxes themselves always stay
     * enabled.
     */
    private void updateComponents() {
        startDate.setEnabled(startDateEnabled.isSelected());
        endDate.setEnabled(endDateEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied even from disabled fields, so text entered earlier survives when a box
        // is unticked and saved.
        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // The selected item is cast to ResponseMapper, which holds because the combo box only ever
        // contains MAPPERS entries.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException stops the
        // dialog from applying incomplete settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // getResponseMapper returns the matching entry from the same MAPPERS array that fills the
        // combo box, so this selects an existing item.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // The setSelected calls above fire no action events, so the enabled states are synced here
        // once all widgets are filled.
        updateComponents();
    }
}
