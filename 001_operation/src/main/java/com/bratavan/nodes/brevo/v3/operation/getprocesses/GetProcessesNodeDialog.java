/*
 * Builds the Swing options tab for the process-listing node and moves values between its widgets
 * and stored node settings through a private GetProcessesNodeSettings instance. Limit, offset and
 * sort each get a row with a label, a checkbox and an input. The checkbox decides whether the
 * input can be edited, and whether the model later sends that value as a query parameter. Saving
 * copies widget values into the settings object, validates it and writes it out. Loading reads the
 * settings back, fills the widgets and then calls updateComponents so the enabled states follow
 * the restored checkboxes.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocesses;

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

class GetProcessesNodeDialog extends NodeDialogPane {

    /**
     * Used only to convert between widgets and stored settings. The node model keeps its own
     * instance, so the two exchange values only through the saved NodeSettings.
     */
    private final GetProcessesNodeSettings nodeSettings = new GetProcessesNodeSettings();

    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetProcessesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid: column 0 holds the right-aligned label, column 1 the checkbox
     * and column 2 the input. Only the input gets horizontal weight, so it takes all extra width.
     * The constraints object is shared, so each row resets gridx, weightx, fill and anchor before
     * placing its label.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also flips the checkbox. A programmatic setSelected fires no
        // ActionEvent, so updateComponents has to be called here by hand.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Integer bounds 0 to 50, step 1 and default 10, so the spinner refuses values outside
        // that range.
        limit = new JSpinner(new SpinnerNumberModel(
            GetProcessesNodeSettings.LIMIT_DEFAULT_VALUE,
            GetProcessesNodeSettings.LIMIT_MINIMUM_VALUE,
            GetProcessesNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)
        ));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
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
        // The offset minimum and maximum are null, which SpinnerNumberModel treats as no bound, so
        // any int is accepted.
        offset = new JSpinner(new SpinnerNumberModel(
            GetProcessesNodeSettings.OFFSET_DEFAULT_VALUE,
            GetProcessesNodeSettings.OFFSET_MINIMUM_VALUE,
            GetProcessesNodeSettings.OFFSET_MAXIMUM_VALUE,
            Integer.valueOf(1)
        ));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sortLabel = new LabelButton("Sort:");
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
        // Only the fixed values asc and desc can be picked.
        sort = new JComboBox<>(GetProcessesNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder that keeps the format combo in column 2. This row has no checkbox
        // because validation always requires a format.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetProcessesNodeSettings.MAPPERS);
        // The ResponseMapper renderer decides how each mapper object is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * The single place that matches editability to the three checkboxes. It is called from every
     * checkbox and label listener and again after loading.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Spinner values come back as Integer because the models were built from Integer
        // arguments.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Stores the mapper's identifier string, not the object. getResponseMapper later finds the
        // mapper again by that identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty format raises InvalidSettingsException, and the
        // dialog does not save.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // getResponseMapper returns an element of the same MAPPERS array the combo was filled
        // from, so the selection matches by identity. If no mapper has the stored identifier, this
        // throws NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The setSelected calls above fire no ActionEvent, so without this call the inputs would
        // keep their enabled state from before the load.
        updateComponents();
    }
}
