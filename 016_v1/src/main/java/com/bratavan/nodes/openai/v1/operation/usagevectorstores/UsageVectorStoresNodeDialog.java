/*
 * Builds a one-tab Swing dialog for a vector-store usage query and copies values between its
 * widgets and a UsageVectorStoresNodeSettings instance. createOptionsPanel lays out one row per
 * option: a clickable label, an enable checkbox where the option is optional, and the input.
 * Clicking the label or the checkbox flips the flag and calls updateComponents, which enables each
 * optional input only while its checkbox is ticked. loadSettingsFrom fills the widgets from stored
 * settings, and saveSettingsTo reads them back, validates them, then writes.
 */
package com.bratavan.nodes.openai.v1.operation.usagevectorstores;

import com.bratavan.nodes.openai.v1.ArrayInput;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class UsageVectorStoresNodeDialog extends NodeDialogPane {

    /**
     * A single settings object is reused for every load and save, as both the staging area for
     * widget values and the writer to the store, so its fields reflect whichever of the two ran
     * last.
     */
    private final UsageVectorStoresNodeSettings nodeSettings = new UsageVectorStoresNodeSettings();

    private JSpinner startTime;

    private JSpinner endTime;

    private JCheckBox endTimeEnabled;

    private JComboBox<String> bucketWidth;

    private JCheckBox bucketWidthEnabled;

    private ArrayInput projectIds;

    private JCheckBox projectIdsEnabled;

    private ArrayInput groupBy;

    private JCheckBox groupByEnabled;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    private JTextField page;

    private JCheckBox pageEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Building the panel here is what assigns every widget field, so all of them are non-null
     * before loadSettingsFrom or saveSettingsTo can run.
     */
    UsageVectorStoresNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each cell resets the fields it
        // relies on. Column 0 holds right-aligned labels, column 1 the checkbox and column 2 the
        // input, and gridy advances once per row.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        // Label and checkbox cells get weight 0, so all extra width goes to the inputs in column
        // 2, which get weight 1 and horizontal fill.
        c.weightx = 0;
        c.fill =  GridBagConstraints.NONE;
        c.anchor =  GridBagConstraints.LINE_END;
        final var label0 = new LabelButton("Start Time:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        // Start time is not optional, so an empty label takes the checkbox column and keeps the
        // spinner in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum leave the spinner unbounded. The Integer value and step of
        // 1 keep getValue returning an Integer, which saveSettingsTo casts.
        this.startTime = new JSpinner(new SpinnerNumberModel(UsageVectorStoresNodeSettings.START_TIME_DEFAULT_VALUE,
            UsageVectorStoresNodeSettings.START_TIME_MINIMUM_VALUE,
            UsageVectorStoresNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.startTime, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var label1 = new LabelButton("End Time:");
        panel.add(label1, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        this.endTimeEnabled = new JCheckBox();
        this.endTimeEnabled.addActionListener(e -> updateComponents());
        // Calling setSelected on a checkbox fires none of its action listeners, so the label
        // handler must call updateComponents itself after flipping the box.
        label1.addActionListener(e -> {
            this.endTimeEnabled.setSelected(!this.endTimeEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.endTimeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.endTime = new JSpinner(new SpinnerNumberModel(UsageVectorStoresNodeSettings.END_TIME_DEFAULT_VALUE,
            UsageVectorStoresNodeSettings.END_TIME_MINIMUM_VALUE,
            UsageVectorStoresNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.endTime, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var label2 = new LabelButton("Bucket Width:");
        panel.add(label2, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        this.bucketWidthEnabled = new JCheckBox();
        this.bucketWidthEnabled.addActionListener(e -> updateComponents());
        label2.addActionListener(e -> {
            this.bucketWidthEnabled.setSelected(!this.bucketWidthEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.bucketWidthEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A JComboBox is not editable by default, so only BUCKET_WIDTH_VALUES can be chosen, and a
        // stored value outside that list leaves the selection unchanged on load.
        this.bucketWidth = new JComboBox<>(UsageVectorStoresNodeSettings.BUCKET_WIDTH_VALUES);
        panel.add(this.bucketWidth, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var label3 = new LabelButton("Project Ids:");
        panel.add(label3, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        this.projectIdsEnabled = new JCheckBox();
        this.projectIdsEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            this.projectIdsEnabled.setSelected(!this.projectIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.projectIdsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.projectIds = new ArrayInput();
        panel.add(this.projectIds, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var label4 = new LabelButton("Group By:");
        panel.add(label4, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        this.groupByEnabled = new JCheckBox();
        this.groupByEnabled.addActionListener(e -> updateComponents());
        label4.addActionListener(e -> {
            this.groupByEnabled.setSelected(!this.groupByEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.groupByEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Unlike the project ids input, the group-by input is built with the settings'
        // GROUP_BY_VALUES.
        this.groupBy = new ArrayInput(UsageVectorStoresNodeSettings.GROUP_BY_VALUES);
        panel.add(this.groupBy, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var label5 = new LabelButton("Limit:");
        panel.add(label5, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        this.limitEnabled = new JCheckBox();
        this.limitEnabled.addActionListener(e -> updateComponents());
        label5.addActionListener(e -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.limit = new JSpinner(new SpinnerNumberModel(UsageVectorStoresNodeSettings.LIMIT_DEFAULT_VALUE,
            UsageVectorStoresNodeSettings.LIMIT_MINIMUM_VALUE, UsageVectorStoresNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(this.limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final var label6 = new LabelButton("Page:");
        panel.add(label6, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        this.pageEnabled = new JCheckBox();
        this.pageEnabled.addActionListener(e -> updateComponents());
        label6.addActionListener(e -> {
            this.pageEnabled.setSelected(!this.pageEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.pageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 sets the preferred width in columns; with horizontal fill the field still
        // stretches with the panel.
        this.page = new JTextField(30);
        panel.add(this.page, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        // Result format has no checkbox and no entry in updateComponents, so it stays enabled at
        // all times.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(UsageVectorStoresNodeSettings.MAPPERS);
        // The combo holds ResponseMapper objects themselves, and the renderer decides how each is
        // shown; saveSettingsTo stores only the selected mapper's identifier.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Only the six optional inputs are toggled, and start time and result format are never
     * disabled. Disabling an input does not clear it, so its value is still saved.
     */
    private void updateComponents() {
        this.endTime.setEnabled(this.endTimeEnabled.isSelected());
        this.bucketWidth.setEnabled(this.bucketWidthEnabled.isSelected());
        this.projectIds.setEnabled(this.projectIdsEnabled.isSelected());
        this.groupBy.setEnabled(this.groupByEnabled.isSelected());
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.page.setEnabled(this.pageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Each cast matches the widget's content type: Integer from the number spinners, String
        // from the bucket combo and ResponseMapper from the result format combo.
        this.nodeSettings.startTime((Integer)this.startTime.getValue());
        this.nodeSettings.endTime((Integer)this.endTime.getValue());
        this.nodeSettings.endTimeEnabled(this.endTimeEnabled.isSelected());
        this.nodeSettings.bucketWidth((String)this.bucketWidth.getSelectedItem());
        this.nodeSettings.bucketWidthEnabled(this.bucketWidthEnabled.isSelected());
        this.nodeSettings.projectIds(this.projectIds.getValues());
        this.nodeSettings.projectIdsEnabled(this.projectIdsEnabled.isSelected());
        this.nodeSettings.groupBy(this.groupBy.getValues());
        this.nodeSettings.groupByEnabled(this.groupByEnabled.isSelected());
        this.nodeSettings.limit((Integer)this.limit.getValue());
        this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());
        // An empty text field yields an empty string here, not null.
        this.nodeSettings.page(this.page.getText());
        this.nodeSettings.pageEnabled(this.pageEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so if it throws InvalidSettingsException, nothing is
        // written to the given settings.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // The settings object applies its defaults for missing keys first, and the widgets are
        // then filled from it, not from the raw settings.
        this.nodeSettings.loadSettingsFrom(settings);
        this.startTime.setValue(this.nodeSettings.startTime());
        this.endTime.setValue(this.nodeSettings.endTime());
        this.endTimeEnabled.setSelected(this.nodeSettings.endTimeEnabled());
        this.bucketWidth.setSelectedItem(this.nodeSettings.bucketWidth());
        this.bucketWidthEnabled.setSelected(this.nodeSettings.bucketWidthEnabled());
        this.projectIds.setValues(this.nodeSettings.projectIds());
        this.projectIdsEnabled.setSelected(this.nodeSettings.projectIdsEnabled());
        this.groupBy.setValues(this.nodeSettings.groupBy());
        this.groupByEnabled.setSelected(this.nodeSettings.groupByEnabled());
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        // A null page clears the field, because setText treats null as empty text.
        this.page.setText(this.nodeSettings.page());
        this.pageEnabled.setSelected(this.nodeSettings.pageEnabled());
        // setSelectedItem compares with equals against the MAPPERS entries the combo was built
        // from; when none matches, the non-editable combo keeps its current selection.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // This call is needed because the setSelected calls above fire no action events; without
        // it, the inputs would keep their previous enabled state.
        updateComponents();
    }
}
