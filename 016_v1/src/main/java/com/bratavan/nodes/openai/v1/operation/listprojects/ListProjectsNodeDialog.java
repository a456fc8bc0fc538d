/*
 * Backs the Swing configuration dialog for the list-projects node, with one tab holding a row each
 * for limit, after, include-archived and result format. Each of the first three rows pairs a value
 * widget with an enable checkbox, and clicking the row's label also flips that checkbox. Loading
 * copies stored settings through a ListProjectsNodeSettings holder into the widgets. Saving copies
 * the widgets back into the holder, validates it and writes it out, so the holder is the only
 * route between the widgets and the stored settings.
 */
package com.bratavan.nodes.openai.v1.operation.listprojects;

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

class ListProjectsNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused by both directions: loadSettingsFrom fills it from stored settings and
     * reads it, and saveSettingsTo fills it from the widgets and writes it.
     */
    private final ListProjectsNodeSettings nodeSettings = new ListProjectsNodeSettings();

    /**
     * Each optional query parameter has a value widget and an enable checkbox; resultFormat has no
     * toggle because it always applies.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JTextField after;
    private JCheckBox afterEnabled;
    private JCheckBox includeArchived;
    private JCheckBox includeArchivedEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListProjectsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a three-column grid of label, enable checkbox and value widget, where only the value
     * column takes extra width (weightx 1). The single constraints object is reused, so each row
     * resets gridx, weightx, fill and anchor before placing its cells.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> {
            updateComponents();
        });
        // Calling setSelected does not fire the checkbox's ActionListener, so the label handler
        // has to refresh the enabled state itself.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum leave the spinner unbounded; it starts at 20 and steps by
        // 1.
        this.limit = new JSpinner(new SpinnerNumberModel(ListProjectsNodeSettings.LIMIT_DEFAULT_VALUE,
            ListProjectsNodeSettings.LIMIT_MINIMUM_VALUE, ListProjectsNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(this.limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener(e -> {
            updateComponents();
        });
        afterLabel.addActionListener(e -> {
            afterEnabled.setSelected(!afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.after = new JTextField(30);
        panel.add(this.after, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton includeArchivedLabel = new LabelButton("Include Archived:");
        panel.add(includeArchivedLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        includeArchivedEnabled = new JCheckBox();
        includeArchivedEnabled.addActionListener(e -> {
            updateComponents();
        });
        includeArchivedLabel.addActionListener(e -> {
            includeArchivedEnabled.setSelected(!includeArchivedEnabled.isSelected());
            updateComponents();
        });
        panel.add(includeArchivedEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This checkbox holds the include_archived value itself, while includeArchivedEnabled only
        // decides whether the parameter is sent.
        this.includeArchived = new JCheckBox("true");
        panel.add(this.includeArchived, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder occupying the toggle column, since the result format row has no enable
        // checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the mapper objects themselves, and the renderer supplies their display
        // text.
        resultFormat = new JComboBox<>(ListProjectsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Greys out each value widget whose toggle is off. Its value is kept and is still saved, and
     * the model then leaves it out of the request.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
        includeArchived.setEnabled(includeArchivedEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast holds because the spinner model was built from Integer values.
        nodeSettings.limit((Integer)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.includeArchived(includeArchived.isSelected());
        nodeSettings.includeArchivedEnabled(includeArchivedEnabled.isSelected());
        // Only the mapper's identifier is stored; loadSettingsFrom maps it back to an object
        // through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty result format throws before anything reaches
        // the settings object.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Loading into the holder first supplies defaults for any missing keys before the widgets
        // are filled.
        nodeSettings.loadSettingsFrom(settings);
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        includeArchived.setSelected(nodeSettings.includeArchived());
        includeArchivedEnabled.setSelected(nodeSettings.includeArchivedEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches none of
        // the MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The setSelected calls above fire no action events, so the enabled state must be
        // refreshed explicitly here.
        updateComponents();
    }
}
