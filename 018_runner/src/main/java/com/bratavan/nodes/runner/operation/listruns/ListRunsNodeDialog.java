/*
 * Builds the options tab of a KNIME node dialog for listing runs and moves values between its
 * widgets and a ListRunsNodeSettings instance. Nine optional filters (before, after, limit,
 * status, project, query, sort, cursor, executor) each get a row made of a clickable label, an
 * enable checkbox and an input. A result format combo follows, without a checkbox.
 * loadSettingsFrom reads stored settings into the settings object and copies every value and flag
 * into the widgets, while saveSettingsTo copies them back, validates and writes. updateComponents
 * makes each input editable only while its checkbox is ticked, and it has to be called after any
 * checkbox change made in code.
 */
package com.bratavan.nodes.runner.operation.listruns;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the list runs operation.
 * 
 */
class ListRunsNodeDialog extends NodeDialogPane {

    /* Holds the node's settings. */
    private final ListRunsNodeSettings nodeSettings =
        new ListRunsNodeSettings();

    /**
     * Each filter pairs a value widget with a checkbox. The checkbox only decides whether the
     * widget can be edited, and both the value and the flag are saved, so a cleared filter keeps
     * its value.
     */
    private JTextField before;
    private JCheckBox beforeEnabled;

    private JTextField after;
    private JCheckBox afterEnabled;

    /**
     * Integer spinner whose start value, bounds and step come from the settings class and the
     * model built in createOptionsPanel.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;

    /**
     * Status and sort choose from fixed string lists defined in ListRunsNodeSettings rather than
     * free text.
     */
    private JComboBox<String> status;
    private JCheckBox statusEnabled;

    private JTextField project;
    private JCheckBox projectEnabled;

    private JTextField q;
    private JCheckBox qEnabled;

    private JComboBox<String> sort;
    private JCheckBox sortEnabled;

    private JTextField cursor;
    private JCheckBox cursorEnabled;

    private JTextField executor;
    private JCheckBox executorEnabled;

    /**
     * Holds ResponseMapper objects rather than strings, and its renderer decides how each one is
     * displayed.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The whole layout is built once here, and later loads and saves only move values in and out
     * of the same widgets.
     */
    ListRunsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for all cells, and GridBagLayout copies it on each add,
        // so only the fields changed before an add affect that cell.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Every row follows the same pattern: column 0 holds the right-aligned label, column 1 the
        // checkbox, and column 2 the input, with gridy advanced once per row. For example, Before
        // lands at gridy 0, After at 1, Limit at 2, and so on, with Executor at 8 and Result
        // Format at 9.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton beforeLabel = new LabelButton("Before:");
        panel.add(beforeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.beforeEnabled = new JCheckBox();
        this.beforeEnabled.addActionListener(e -> updateComponents());
        // setSelected fires no ActionEvent, so the label listener toggles the checkbox and then
        // calls updateComponents itself.
        beforeLabel.addActionListener(e -> {
            this.beforeEnabled.setSelected(!this.beforeEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.beforeEnabled, c);
        c.gridx++;
        // Only the input column gets weight and horizontal fill, so inputs absorb extra width
        // while labels and checkboxes keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.before = new JTextField(30);
        panel.add(this.before, c);
        c.gridy++;
        // Starting the next row resets weight, fill and anchor, because the shared constraints
        // still carry the values of the input cell just added.
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.afterEnabled = new JCheckBox();
        this.afterEnabled.addActionListener(e -> updateComponents());
        afterLabel.addActionListener(e -> {
            this.afterEnabled.setSelected(!this.afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.afterEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.after = new JTextField(30);
        panel.add(this.after, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.limitEnabled = new JCheckBox();
        this.limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.limitEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Starts at the settings' default value and steps by 1 between the settings' minimum and
        // maximum.
        this.limit = new JSpinner(new SpinnerNumberModel(
            ListRunsNodeSettings.LIMIT_DEFAULT_VALUE,
            ListRunsNodeSettings.LIMIT_MINIMUM_VALUE,
            ListRunsNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(this.limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton statusLabel = new LabelButton("Status:");
        panel.add(statusLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.statusEnabled = new JCheckBox();
        this.statusEnabled.addActionListener(e -> updateComponents());
        statusLabel.addActionListener(e -> {
            this.statusEnabled.setSelected(!this.statusEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.statusEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The status choices come from ListRunsNodeSettings.STATUS_VALUES, and saveSettingsTo
        // stores the selected string as is.
        this.status = new JComboBox<>(ListRunsNodeSettings.STATUS_VALUES);
        panel.add(this.status, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.projectEnabled = new JCheckBox();
        this.projectEnabled.addActionListener(e -> updateComponents());
        projectLabel.addActionListener(e -> {
            this.projectEnabled.setSelected(!this.projectEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.projectEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.project = new JTextField(30);
        panel.add(this.project, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.qEnabled = new JCheckBox();
        this.qEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {
            this.qEnabled.setSelected(!this.qEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.qEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.q = new JTextField(30);
        panel.add(this.q, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sortEnabled = new JCheckBox();
        this.sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            this.sortEnabled.setSelected(!this.sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.sortEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Sort uses its own fixed list, SORT_VALUES, the same way status does.
        this.sort = new JComboBox<>(ListRunsNodeSettings.SORT_VALUES);
        panel.add(this.sort, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.cursorEnabled = new JCheckBox();
        this.cursorEnabled.addActionListener(e -> updateComponents());
        cursorLabel.addActionListener(e -> {
            this.cursorEnabled.setSelected(!this.cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.cursorEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.cursor = new JTextField(30);
        panel.add(this.cursor, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton executorLabel = new LabelButton("Executor:");
        panel.add(executorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.executorEnabled = new JCheckBox();
        this.executorEnabled.addActionListener(e -> updateComponents());
        executorLabel.addActionListener(e -> {
            this.executorEnabled.setSelected(!this.executorEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.executorEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.executor = new JTextField(30);
        panel.add(this.executor, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label gets no listener because the result format row has no checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the checkbox column so the format combo stays in the third
        // column, in line with the inputs above.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat =
            new JComboBox<>(ListRunsNodeSettings.MAPPERS);
        this.resultFormat
            .setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Called from every checkbox and label listener and at the end of loadSettingsFrom. Each
     * input's enabled state mirrors its checkbox, which changes only whether it can be edited, not
     * what saveSettingsTo reads.
     */
    private void updateComponents() {
        this.before.setEnabled(this.beforeEnabled.isSelected());
        this.after.setEnabled(this.afterEnabled.isSelected());
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.status.setEnabled(this.statusEnabled.isSelected());
        this.project.setEnabled(this.projectEnabled.isSelected());
        this.q.setEnabled(this.qEnabled.isSelected());
        this.sort.setEnabled(this.sortEnabled.isSelected());
        this.cursor.setEnabled(this.cursorEnabled.isSelected());
        this.executor.setEnabled(this.executorEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
        throws InvalidSettingsException {
        // Values and flags are copied pair by pair, and a disabled input still hands over its text
        // so it survives a save and reload.
        this.nodeSettings.before(this.before.getText());
        this.nodeSettings.beforeEnabled(this.beforeEnabled.isSelected());

        this.nodeSettings.after(this.after.getText());
        this.nodeSettings.afterEnabled(this.afterEnabled.isSelected());

        // The spinner value is unboxed to an int before it is stored in the settings.
        this.nodeSettings.limit(((Integer) this.limit.getValue()).intValue());
        this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());

        // The selected item is cast back to String, matching the string lists the combos were
        // built from.
        this.nodeSettings.status((String) this.status.getSelectedItem());
        this.nodeSettings.statusEnabled(this.statusEnabled.isSelected());

        this.nodeSettings.project(this.project.getText());
        this.nodeSettings.projectEnabled(this.projectEnabled.isSelected());

        this.nodeSettings.q(this.q.getText());
        this.nodeSettings.qEnabled(this.qEnabled.isSelected());

        this.nodeSettings.sort((String) this.sort.getSelectedItem());
        this.nodeSettings.sortEnabled(this.sortEnabled.isSelected());

        this.nodeSettings.cursor(this.cursor.getText());
        this.nodeSettings.cursorEnabled(this.cursorEnabled.isSelected());

        this.nodeSettings.executor(this.executor.getText());
        this.nodeSettings.executorEnabled(this.executorEnabled.isSelected());

        // Only the chosen mapper's identifier is stored, not the ResponseMapper object.
        this.nodeSettings.resultFormat(
            ((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation comes before writing, so any exception from it ends the method before the
        // target settings are written.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
        final PortObjectSpec[] specs) throws NotConfigurableException {
        // The settings object is filled first and the widgets are set from its getters afterwards,
        // so an exception while reading leaves every widget as it was.
        this.nodeSettings.loadSettingsFrom(settings);

        this.before.setText(this.nodeSettings.before());
        this.beforeEnabled.setSelected(this.nodeSettings.beforeEnabled());

        this.after.setText(this.nodeSettings.after());
        this.afterEnabled.setSelected(this.nodeSettings.afterEnabled());

        // SpinnerNumberModel.setValue does not clamp to the minimum and maximum, so the loaded
        // limit is shown as stored.
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());

        // The combo is not editable, so a status that is not among STATUS_VALUES leaves the
        // current selection unchanged.
        this.status.setSelectedItem(this.nodeSettings.status());
        this.statusEnabled.setSelected(this.nodeSettings.statusEnabled());

        this.project.setText(this.nodeSettings.project());
        this.projectEnabled.setSelected(this.nodeSettings.projectEnabled());

        this.q.setText(this.nodeSettings.q());
        this.qEnabled.setSelected(this.nodeSettings.qEnabled());

        // Sort follows the same rule: a value not in SORT_VALUES keeps the previous selection.
        this.sort.setSelectedItem(this.nodeSettings.sort());
        this.sortEnabled.setSelected(this.nodeSettings.sortEnabled());

        this.cursor.setText(this.nodeSettings.cursor());
        this.cursorEnabled.setSelected(this.nodeSettings.cursorEnabled());

        this.executor.setText(this.nodeSettings.executor());
        this.executorEnabled.setSelected(this.nodeSettings.executorEnabled());

        // The same non-editable rule applies, so the mapper returned here must be one of the
        // MAPPERS items to become selected.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // Checkboxes set in code fire no ActionEvent, so the enabled states of all nine inputs are
        // synced here explicitly.
        updateComponents();
    }
}
