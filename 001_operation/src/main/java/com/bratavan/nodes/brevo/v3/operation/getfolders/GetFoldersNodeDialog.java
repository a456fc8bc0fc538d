/*
 * Builds the node's options tab as a grid of four rows and three columns. It holds spinners for
 * limit and offset, a sort direction guarded by a checkbox, and a result format selector. Values
 * pass through a private GetFoldersNodeSettings: on load, the stored settings are read into it and
 * pushed to the widgets. On save, the widgets are copied back into it, validated and written. The
 * sort combo box is only editable while its checkbox is ticked.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolders;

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

class GetFoldersNodeDialog extends NodeDialogPane {

    /**
     * Bridge between stored settings and widgets; it is overwritten on every load and refilled
     * from the widgets on every save.
     */
    private final GetFoldersNodeSettings nodeSettings = new GetFoldersNodeSettings();

    private JSpinner limit;

    private JSpinner offset;

    private JComboBox<String> sort;

    private JCheckBox sortEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetFoldersNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row puts a right-aligned label in column 0. Column 1 is empty except in the sort row,
     * where it holds the checkbox. Column 2 holds an input that takes all extra width through
     * weightx 1.0. The shared GridBagConstraints is reset at the start of every row because it
     * keeps whatever the previous add left in it.
     */
    private Component createOptionsPanel() {

        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Placeholder keeps the middle column occupied so the input lands in column 2, lined up
        // with the sort row's checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Bounds come from the settings class: default 10, range 0 to 50, step 1.
        limit = new JSpinner(new SpinnerNumberModel(
                GetFoldersNodeSettings.LIMIT_DEFAULT_VALUE,
                GetFoldersNodeSettings.LIMIT_MINIMUM_VALUE,
                GetFoldersNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offset minimum and maximum are null, which SpinnerNumberModel treats as no bound, so any
        // integer is accepted from a default of 0.
        offset = new JSpinner(new SpinnerNumberModel(
                GetFoldersNodeSettings.OFFSET_DEFAULT_VALUE,
                GetFoldersNodeSettings.OFFSET_MINIMUM_VALUE,
                GetFoldersNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        // Clicking the Sort label toggles the same checkbox state as clicking the box itself.
        sortLabel.addActionListener(
                e -> {
                    sortEnabled.setSelected(!sortEnabled.isSelected());
                    // setSelected does not fire the checkbox's action listeners
                    updateComponents();
                });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo stays populated while disabled, so its selection is still saved when sorting
        // is off.
        sort = new JComboBox<>(GetFoldersNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetFoldersNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner models were built from Integer values, so getValue returns an Integer and
        // the cast holds.
        this.nodeSettings.limit((Integer) limit.getValue());
        this.nodeSettings.offset((Integer) offset.getValue());
        this.nodeSettings.sort((String) sort.getSelectedItem());
        this.nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Only the mapper's identifier is stored; getResponseMapper later resolves it back to the
        // mapper object.
        this.nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format aborts the save with
        // InvalidSettingsException and nothing is written.
        nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.limit.setValue(this.nodeSettings.limit());
        this.offset.setValue(this.nodeSettings.offset());
        this.sort.setSelectedItem(this.nodeSettings.sort());
        this.sortEnabled.setSelected(this.nodeSettings.sortEnabled());
        // The mapper is resolved from the stored identifier by getResponseMapper, which throws if
        // no entry of MAPPERS matches.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // Needed here because loading the checkbox value does not run updateComponents on its own.
        updateComponents();
    }
}
